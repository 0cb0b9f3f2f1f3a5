/*
 * Wraps one private SharedPreferences file, opened by name through MyApp's context. Each write
 * builds its own editor and commits at once.
 */
package federico.amura.notas.soporte;

import android.content.Context;
import android.content.SharedPreferences;

import federico.amura.notas.MyApp;

/**
 * Un archivo de preferencias con nombre, abierto con el contexto de MyApp.
 */
public class Preferencias {
    private SharedPreferences preferencias;

    /**
     * @param nombre nombre del archivo de preferencias.
     */
    public Preferencias(String nombre) {
        // MODE_PRIVATE keeps the file readable only by this app. Opening the same name twice gives
        // access to the same stored values.
        preferencias = MyApp.getContext().getSharedPreferences(nombre, Context.MODE_PRIVATE);
    }

    public SharedPreferences getPreferencias() {
        return preferencias;
    }

    public void guardar(String clave, int valor) {
        // commit writes synchronously, so the value is on disk when guardar returns. Its boolean
        // result is not looked at.
        preferencias.edit().putInt(clave, valor).commit();
    }

    public void guardar(String clave, boolean valor) {
        preferencias.edit().putBoolean(clave, valor).commit();
    }

    /**
     * @return el valor guardado en clave, o porDefecto si no hay ninguno.
     */
    public int recuperar(String clave, int porDefecto) {
        return preferencias.getInt(clave, porDefecto);
    }

    /**
     * @return el valor guardado en clave, o porDefecto si no hay ninguno.
     */
    public boolean recuperar(String clave, boolean porDefecto) {
        return preferencias.getBoolean(clave, porDefecto);
    }

    public void quitar(String clave) {
        preferencias.edit().remove(clave).commit();
    }
}
