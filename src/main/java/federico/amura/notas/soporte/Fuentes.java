/*
 * Loads three Roboto typefaces from the app assets the first time each is requested and keeps each
 * in a static field. Later calls reuse the same Typeface, and the Context comes from
 * MyApp.getContext when the class loads.
 */
package federico.amura.notas.soporte;

import android.content.Context;
import android.graphics.Typeface;

import federico.amura.notas.MyApp;

public class Fuentes {
    private static Context c = MyApp.getContext();
    private static Typeface fuenteRegular;
    private static Typeface fuenteLight;
    private static Typeface fuenteMedium;

    public static Typeface getFuenteRegular() {
        if (fuenteRegular == null) fuenteRegular = Typeface.createFromAsset(c.getResources().getAssets(), "fonts/Roboto-Regular.ttf");
        return fuenteRegular;
    }
    public static Typeface getFuenteLight() {
        if (fuenteLight == null) fuenteLight = Typeface.createFromAsset(c.getResources().getAssets(), "fonts/Roboto-Light.ttf");
        return fuenteLight;
    }
    public static Typeface getFuenteMedium() {
        if (fuenteMedium == null) fuenteMedium = Typeface.createFromAsset(c.getResources().getAssets(), "fonts/Roboto-Medium.ttf");
        return fuenteMedium;
    }
}
