/*
 * Callback that receives the Nota after it has been added.
 */
package federico.amura.notas.interfaces;

import federico.amura.notas.entidad.Nota;

public interface OnNotaAgregadaListener {
    void onNotaAgregada(Nota nota);
}
