/*
 * Callback that receives the list of Etiqueta objects chosen by the user.
 */
package federico.amura.notas.interfaces;

import federico.amura.notas.entidad.Etiqueta;

import java.util.ArrayList;

public interface OnSeleccionarEtiquetas {
    void onSeleccionarEtiquetas(ArrayList<Etiqueta> etiquetasSeleccionadas);
}
