/*
 * Single-method callback that hands its implementer the View tied to adding a note.
 */
package federico.amura.notas.interfaces;

import android.view.View;

public interface OnAgregarNotaListener {
    void onAgregarNota(View vista);
}
