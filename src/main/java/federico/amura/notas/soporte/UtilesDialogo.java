/*
 * Shows a yes/no confirmation dialog built with MaterialDialog and runs the caller's Runnable for
 * whichever button is pressed.
 */
package federico.amura.notas.soporte;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

import federico.amura.notas.R;

public class UtilesDialogo {

    /**
     * texto is a string resource id. Either Runnable may be null, in which case pressing that
     * button runs none of the caller's code.
     */
    public static void pedirConfirmacion(Context c, int texto, final Runnable runPositivo, final Runnable runNegativo) {
        new MaterialDialog.Builder(c)
                .content(texto)
                .positiveText(R.string.si)
                .negativeText(R.string.no)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        if (runPositivo != null) {
                            runPositivo.run();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        if (runNegativo != null) {
                            runNegativo.run();
                        }
                    }
                })
                .show();
    }
}
