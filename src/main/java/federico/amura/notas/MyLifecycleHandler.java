/*
 * Counts, in one static counter, the activities that have started and not yet stopped.
 * onActivityStarted adds one, onActivityStopped takes one away, and the other callbacks do
 * nothing. MyApp registers a single instance of this class. isApplicationVisible reads the counter
 * without needing that instance.
 */
package federico.amura.notas;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Cuenta las actividades de la aplicacion iniciadas y aun no detenidas. La aplicacion esta a la
 * vista mientras haya alguna.
 */
public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    /**
     * Shared by every activity. For example, A starts (1), B opens over it (2), then A stops (1):
     * the app still counts as visible.
     */
    private static int iniciadas;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++iniciadas;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        --iniciadas;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * @return true mientras alguna actividad de la aplicacion este iniciada (visible).
     */
    public static boolean isApplicationVisible() {
        // Reaches 0 only once every started activity has also stopped.
        return iniciadas > 0;
    }
}
