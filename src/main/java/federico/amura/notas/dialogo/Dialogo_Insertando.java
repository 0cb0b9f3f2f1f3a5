/*
 * Follows the same pattern as the updating dialog, but with the "insertando" message and the
 * library's light theme applied directly to the activity. It is a non-cancelable spinner tinted
 * with the given color that locks orientation while shown.
 */
package federico.amura.notas.dialogo;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import federico.amura.notas.R;

public class Dialogo_Insertando extends MaterialDialog {

    Activity activity;

    /************************************
     *
     * Constructor
     *
     *************************************/
    public Dialogo_Insertando(Activity activity, int color) {
        super(new Builder(activity).content(R.string.frgNota_insertando)
                .cancelable(false)
                .progress(true, 0)
                .theme(Theme.LIGHT)
                .widgetColor(color));
        this.activity = activity;
    }

    @Override
    public void show() {
        super.show();
        // Locking after super.show keeps the screen from rotating while the insert is shown;
        // dismiss releases it.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
}
