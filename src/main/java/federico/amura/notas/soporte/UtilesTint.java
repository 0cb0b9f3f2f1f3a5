/*
 * Tints drawables, either a loaded resource or an existing drawable, and every icon of a menu. All
 * tinting goes through tintDrawable, so menus and single icons get the same color filter.
 */
package federico.amura.notas.soporte;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Tiñe iconos. colorDark es para iconos sobre barras claras y colorLight para iconos sobre barras
 * oscuras o de color.
 */
public class UtilesTint {
    public static final int colorDark = 0x8A000000; //negro al 54%
    public static final int colorLight = 0xFFFFFFFF; //blanco

    /**
     * @return el drawable res teñido de color.
     */
    public static Drawable getDrawable(Context context, int res, int color) {
        return tintDrawable(ContextCompat.getDrawable(context, res), color);
    }

    /**
     * Tiñe una copia mutable del drawable, asi los demas usos del mismo recurso no cambian.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        // mutate makes this drawable stop sharing its state with other drawables loaded from the
        // same resource, so the filter does not leak to them.
        Drawable teñido = drawable.mutate();
        // SRC_IN keeps the icon's shape and transparency and replaces its colors with the given
        // one.
        teñido.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return teñido;
    }

    /**
     * Tiñe el icono de cada item del menu que tenga uno.
     */
    public static void tintMenu(Menu menu, int color) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Items without an icon are skipped, so text-only items are left alone.
            if (item.getIcon() != null)
                item.setIcon(tintDrawable(item.getIcon(), color));
        }
    }
}
