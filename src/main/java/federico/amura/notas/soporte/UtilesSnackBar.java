/*
 * Shows a snackbar with an optional action button and moves a floating action button out of its
 * way. When the bar appears, the fab slides up by the bar's height over 300 ms. When the bar
 * starts to dismiss, the fab slides back to its resting place. The int-text overload first
 * resolves the string through Utiles.getString.
 */
package federico.amura.notas.soporte;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.nispok.snackbar.listeners.EventListener;

public class UtilesSnackBar {

    public static void mostrarSnackBar(Activity activity, final View fab, int texto, int action, final Runnable runAction) {
        mostrarSnackBar(activity, fab, Utiles.getString(texto), action, runAction);
    }

    public static void mostrarSnackBar(Activity activity, final View fab, String texto, int action, final Runnable runAction) {
        Snackbar snack = Snackbar.with(activity);
        snack.text(texto);
        // Passing -1 as action leaves out the button, so runAction is never run. A label with a
        // null runAction shows a button that does nothing extra.
        if (action != -1) {
            snack.actionLabel(action);
            snack.actionListener(new ActionClickListener() {
                @Override
                public void onActionClicked(Snackbar snackbar) {
                    if (runAction != null) {
                        runAction.run();
                    }
                }
            });
        }
        snack.eventListener(new EventListener() {
            @Override
            public void onShow(Snackbar snackbar) {
                if (fab != null) {
                    // A negative translationY moves the view upward. For a bar 48 pixels high, the
                    // fab ends 48 pixels above its layout position.
                    ObjectAnimator.ofFloat(fab, "translationY", -snackbar.getHeight()).setDuration(300).start();
                }
            }

            @Override
            public void onShowByReplace(Snackbar snackbar) {

            }

            @Override
            public void onShown(Snackbar snackbar) {

            }

            @Override
            public void onDismiss(Snackbar snackbar) {
                if (fab != null) {
                    ObjectAnimator.ofFloat(fab, "translationY", 0f).setDuration(300).start();
                }

            }

            @Override
            public void onDismissByReplace(Snackbar snackbar) {

            }

            @Override
            public void onDismissed(Snackbar snackbar) {

            }
        });
        SnackbarManager.show(snack);
    }
}
