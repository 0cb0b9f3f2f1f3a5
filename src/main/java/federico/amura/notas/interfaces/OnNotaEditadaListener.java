/*
 * Callback that receives the Nota after it has been edited.
 */
package federico.amura.notas.interfaces;

import federico.amura.notas.entidad.Nota;

public interface OnNotaEditadaListener {
    void onNotaEditada(Nota nota);
}
