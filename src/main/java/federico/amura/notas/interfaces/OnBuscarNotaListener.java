/*
 * Single-method callback that passes the starting View for a note search.
 */
package federico.amura.notas.interfaces;

import android.view.View;

public interface OnBuscarNotaListener {
    void onBuscarNota(View viewInicio);
}
