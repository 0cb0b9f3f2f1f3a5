/*
 * Shows a non-cancelable, indeterminate progress dialog with the "actualizando" message, tinted
 * with the given color and themed through MiTema. It keeps the screen orientation locked from show
 * until dismiss.
 */
package federico.amura.notas.dialogo;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.support.v7.view.ContextThemeWrapper;

import com.afollestad.materialdialogs.MaterialDialog;

import federico.amura.notas.R;

public class Dialogo_Actualizando extends MaterialDialog {

    /**
     * Activity whose requested orientation is changed by show and dismiss.
     */
    Activity activity;

    /************************************
     *
     * Constructor
     *
     *************************************/
    public Dialogo_Actualizando(Activity activity, int color) {
        super(new Builder(new ContextThemeWrapper(activity, R.style.MiTema)).content(R.string.frgNota_actualizando)
                .cancelable(false)
                .progress(true, 0)
                .widgetColor(color));
        this.activity = activity;
    }

    @Override
    public void show() {
        super.show();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Sets the orientation back to following the sensor, not to whatever was requested before
        // show.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
}
