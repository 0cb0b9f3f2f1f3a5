/*
 * Fixed palette of note colors read by index from 0, plus a helper that darkens any color by
 * scaling its red, green and blue channels.
 */
package federico.amura.notas.soporte;

import android.graphics.Color;

/**
 * Paleta de colores de las notas. Dialogo_Color los muestra en este orden, cuatro por fila.
 */
public class Colores {
    /**
     * The order here is the order the color picker shows. A note's color is one of these values,
     * so reordering the array changes which swatch sits where.
     */
    private static final int[] colores = {
            0xFFF44336, //rojo
            0xFFE91E63, //rosa
            0xFF9C27B0, //violeta
            0xFF673AB7, //violeta oscuro
            0xFF3F51B5, //indigo
            0xFF2196F3, //azul
            0xFF03A9F4, //celeste
            0xFF00BCD4, //cian
            0xFF009688, //verde azulado
            0xFF4CAF50, //verde
            0xFF8BC34A, //verde claro
            0xFFFFC107, //ambar
            0xFFFF9800, //naranja
            0xFFFF5722, //naranja oscuro
            0xFF795548, //marron
            0xFF607D8B  //gris azulado
    };

    /**
     * Upper bound for getColor indexes; the picker uses it to know how many swatches to build.
     */
    public static int getCantidadColores() {
        return colores.length;
    }

    /**
     * @param pos posicion en la paleta, de 0 a getCantidadColores() - 1.
     */
    public static int getColor(int pos) {
        return colores[pos];
    }

    /**
     * Oscurece un color multiplicando cada canal RGB por factor; el alfa no cambia.
     * Por ejemplo, con factor 0.8 un canal de 200 pasa a 160.
     */
    public static int darker(int color, float factor) {
        // The cast truncates rather than rounds: 201 * 0.8 = 160.8 becomes 160. A factor between 0
        // and 1 keeps every channel inside 0 to 255.
        return Color.argb(Color.alpha(color),
                (int) (Color.red(color) * factor),
                (int) (Color.green(color) * factor),
                (int) (Color.blue(color) * factor));
    }
}
