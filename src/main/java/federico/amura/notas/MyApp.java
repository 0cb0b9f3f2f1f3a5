/*
 * Keeps one static reference to the running Application so that classes with no Context of their
 * own can reach resources, preferences and the database. It also hooks MyLifecycleHandler into the
 * activity lifecycle. The reference is set in attachBaseContext and the callbacks are registered
 * in onCreate, so getContext is usable before onCreate runs.
 */
package federico.amura.notas;

import android.app.Application;
import android.content.Context;

/**
 * Aplicacion de Notas. Guarda el contexto de la aplicacion para las clases que lo toman al
 * cargarse (DBHelper, Notificar, UtilesActualizar, los widgets...) y registra MyLifecycleHandler
 * para saber si alguna actividad esta a la vista.
 */
public class MyApp extends Application {
    private static Context context;

    /**
     * El contexto se guarda al adjuntarse la aplicacion, antes de que se instancie cualquier
     * receptor del manifiesto (WidgetNotaHorizontal lo toma al cargarse su clase).
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Stores the Application itself rather than base, so the saved context lives as long as
        // the process and not as long as any single component.
        context = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new MyLifecycleHandler());
    }

    /**
     * @return el contexto de la aplicacion, disponible desde que se adjunta la aplicacion.
     */
    public static Context getContext() {
        // Returns null if called before attachBaseContext has run.
        return context;
    }
}
