/*
 * Saves the note sort mode and the reverse-order flag in the Preferencias store named
 * "preferenciasOrdenamiento". The mode is stored as its enum ordinal and read back by indexing
 * Nota.modoOrdenamiento.values().
 */
package federico.amura.notas.soporte;

import federico.amura.notas.entidad.Nota;

public class PreferenciasOrdenamiento {
    private static final String nombre = "preferenciasOrdenamiento";

    private static final String prefModoOrdenamiento = "modoOrdenamiento";
    private static final String prefOrdenInverso = "ordenInverso";

    private static final Preferencias prefOrdenamiento = new Preferencias(nombre);

    public static Nota.modoOrdenamiento getModoOrdenamiento() {
        // Ordinal 0 is the default when nothing was saved. An out-of-range index, such as 7 when
        // the enum has fewer constants, throws and leaves porTitulo as the result.
        int modo = prefOrdenamiento.recuperar(prefModoOrdenamiento, 0);
        Nota.modoOrdenamiento modoOrdenamiento = Nota.modoOrdenamiento.porTitulo;
        try {
            modoOrdenamiento = Nota.modoOrdenamiento.values()[modo];
        } catch (Exception e) {
        }
        return modoOrdenamiento;
    }

    public static void setModoOrdenamiento(Nota.modoOrdenamiento modoOrdenamiento) {
        // Because the ordinal is what gets stored, reordering the enum constants changes which
        // mode a saved value selects.
        prefOrdenamiento.guardar(prefModoOrdenamiento, modoOrdenamiento.ordinal());
    }

    public static boolean isOrdenInverso() {
        return prefOrdenamiento.recuperar(prefOrdenInverso, false);
    }

    public static void setOrdenInverso(boolean inverso) {
        prefOrdenamiento.guardar(prefOrdenInverso, inverso);
    }
}
