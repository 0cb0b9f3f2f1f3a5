/*
 * Callback that carries the Nota to edit together with its associated View.
 */
package federico.amura.notas.interfaces;

import android.view.View;

import federico.amura.notas.entidad.Nota;

public interface OnEditarNotaListener {
    void onEditarNota(Nota nota, View vista);
}
