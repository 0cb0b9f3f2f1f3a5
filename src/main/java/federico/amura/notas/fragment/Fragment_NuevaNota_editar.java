/*
 * Version of Fragment_NuevaNota for editing an existing note. It works on a copy of the Nota from
 * its arguments, hides the save toolbar view, and saves through NotaDAO.actualizar, passing the
 * result to listenerEditar. When the arguments carry a bAnim bundle, the real view stays
 * transparent while a square in the note's color grows from the bAnim rectangle to fill the view.
 * The real view is revealed once the square is opaque, and the square then fades out.
 */
package federico.amura.notas.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import federico.amura.notas.DAO.NotaDAO;
import federico.amura.notas.entidad.Nota;
import federico.amura.notas.soporte.Animaciones;

public class Fragment_NuevaNota_editar extends Fragment_NuevaNota {
    /**
     * Kept so that animar does not start a second entry animation while one is running.
     */
    private AnimatorSet animEntrada;

    @Override
    protected void cargarDatos() {
        Bundle b = getArguments();
        if (b != null) {
            // Works on a Nota built from the one passed under state_nota. Without arguments, nota
            // and bAnim keep their defaults.
            nota = new Nota((Nota) b.getParcelable(state_nota));
            // bAnim holds the start rectangle under x, y, w and h; animar and
            // inicializarInterfazAnim only act when it is present.
            bAnim = b.getBundle("bAnim");
        }
    }

    @Override
    protected void inicializarInterfaz() {
        toolbarViewGuardar.setVisibility(View.GONE);
    }

    @Override
    protected void inicializarInterfazAnim() {
        if (bAnim != null) {
            // The real content stays invisible until the square has fully faded in.
            getView().setAlpha(0f);
        }
    }

    @Override
    protected boolean esSoloLectura() {
        return false;
    }

    @Override
    protected void animar() {
        // Runs only with a view, a start rectangle, and no entry animation already running.
        if (getView() != null && bAnim != null && (animEntrada == null || !animEntrada.isRunning())) {
            final int x = bAnim.getInt("x");
            final int y = bAnim.getInt("y");
            final int w = bAnim.getInt("w");
            final int h = bAnim.getInt("h");

            final LinearLayout cuadradoAnim = new LinearLayout(getActivity());
            cuadradoAnim.setBackgroundColor(nota.getColor());
            cuadradoAnim.setLayoutParams(new FrameLayout.LayoutParams(w, h));
            // The square is added to contenedor at the source rectangle's size and position,
            // invisible at first.
            contenedor.addView(cuadradoAnim);
            cuadradoAnim.setY(y);
            cuadradoAnim.setX(x);
            cuadradoAnim.setAlpha(0f);

            // Posted so the square is laid out and getView has its final width and height before
            // the target sizes are read.
            cuadradoAnim.post(new Runnable() {
                @Override
                public void run() {
                    animEntrada = new AnimatorSet();
                    // Size grows to the view's width and height while position moves to 0,0. For
                    // example, a 200x120 square at (40,300) ends as the full view at (0,0), all
                    // within 500 ms using FastOutSlowIn.
                    ValueAnimator w = Animaciones.getInstancia().cambiarWidth(getView().getWidth(), cuadradoAnim);
                    ValueAnimator h = Animaciones.getInstancia().cambiarHeight(getView().getHeight(), cuadradoAnim);
                    ObjectAnimator x = ObjectAnimator.ofFloat(cuadradoAnim, "x", 0);
                    ObjectAnimator y = ObjectAnimator.ofFloat(cuadradoAnim, "y", 0);
                    ObjectAnimator alpha = Animaciones.getInstancia().fadeIn(cuadradoAnim, new Runnable() {
                        @Override
                        public void run() {
                            // The fragment's view may be gone by the time the animation ends, so
                            // each step checks getView before using it.
                            if (getView() == null) return;
                            getView().setAlpha(1f);
                            // With the real view shown beneath it, the square fades out over 300
                            // ms and is then removed.
                            Animaciones.getInstancia().fadeOut(300, cuadradoAnim, new Runnable() {
                                @Override
                                public void run() {
                                    if (getView() != null) {
                                        ((ViewGroup) getView()).removeView(cuadradoAnim);
                                    }
                                }
                            }).start();
                        }
                    });
                    animEntrada.playTogether(w, h, x, y, alpha);
                    animEntrada.setDuration(500);
                    animEntrada.setInterpolator(new FastOutSlowInInterpolator());
                    animEntrada.start();
                }
            });
        }
    }


    @Override
    protected void guardarNota() {
        NotaDAO.getInstance().actualizar(nota, getActivity(), new NotaDAO.OnNotaActualizada() {
            @Override
            public void onNotaActualizada(Nota nota) {
                // The listener receives the Nota passed back by the DAO callback.
                listenerEditar.onNotaEditada(nota);
            }

            @Override
            public void onError(Nota nota) {

            }
        });
    }
}
