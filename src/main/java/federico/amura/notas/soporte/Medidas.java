/*
 * Converts dp to pixels and reads sizes of the screen, the system bars and views. Most helpers
 * take their resources from MyApp's context, so they work only after the application is attached.
 * The rest read a Context, WindowManager or View passed in.
 */
package federico.amura.notas.soporte;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import federico.amura.notas.MyApp;

/**
 * Medidas de la pantalla, las barras del sistema y las views, en pixels.
 */
public class Medidas {

    /**
     * @return los pixels que ocupan dp en la densidad de la pantalla. Por ejemplo, 150dp con
     * densidad 3 son 450 px.
     */
    public static int convertDpToPixel(float dp) {
        // density is the dp-to-px scale. Math.round gives the nearest whole pixel; for example,
        // density 1.5 turns 3dp into 4.5, which rounds to 5 px.
        float densidad = MyApp.getContext().getResources().getDisplayMetrics().density;
        return Math.round(dp * densidad);
    }

    /**
     * @return alto de la barra de estado, o 0 si el sistema no la define.
     */
    public static int getStatusBarHeight() {
        return getDimensionSistema("status_bar_height");
    }

    /**
     * @return alto de la barra de navegacion, o 0 si el sistema no la define.
     */
    public static int getNavigationBarHeight() {
        return getDimensionSistema("navigation_bar_height");
    }

    private static int getDimensionSistema(String nombre) {
        Resources resources = MyApp.getContext().getResources();
        int id = resources.getIdentifier(nombre, "dimen", "android");
        // getIdentifier returns 0 when the android package has no dimension by that name, which is
        // why a missing bar yields 0 and not an exception.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static int getAnchoPantalla(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Desde KitKat la barra de navegacion es translucida y el contenido queda debajo de ella, asi
     * que hay que dejarle lugar si la pantalla tiene una barra de navegacion abajo: es asi cuando
     * el alto real de la pantalla supera el alto que queda para la aplicacion.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean deboArreglarInterfaz(WindowManager windowManager) {
        // Checked first because Display.getRealSize only exists from API 17, so older devices
        // never reach it.
        if (!Utiles.esKitKat())
            return false;
        Display display = windowManager.getDefaultDisplay();
        Point tamañoReal = new Point();
        Point tamaño = new Point();
        display.getRealSize(tamañoReal);
        display.getSize(tamaño);
        // getSize leaves out system decorations such as the navigation bar, while getRealSize does
        // not. For example, a real height of 1920 against a usable height of 1794 means a bar
        // takes part of the height.
        return tamañoReal.y > tamaño.y;
    }

    public static double calcularDistancia(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        // Straight-line distance; for example, (0,0) to (3,4) gives 5.
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * @return true si las dos views se superponen en la pantalla.
     */
    public static boolean viewChocan(View view1, View view2) {
        // Both rectangles are in screen coordinates, so views under different parents compare
        // correctly. Rectangles that only share an edge do not count as overlapping.
        return Rect.intersects(getRectPantalla(view1), getRectPantalla(view2));
    }

    private static Rect getRectPantalla(View view) {
        int[] pos = new int[2];
        view.getLocationOnScreen(pos);
        // The right and bottom edges come from the view's current width and height, so the result
        // depends on the view having been laid out.
        return new Rect(pos[0], pos[1], pos[0] + view.getWidth(), pos[1] + view.getHeight());
    }
}
