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

/**
 * Read-only view of a note. Editing controls are hidden or disabled, and when bAnim is present the
 * screen opens by growing a note-coloured square out of the rectangle that bAnim describes.
 */
public class Fragment_NuevaNota_mirar extends Fragment_NuevaNota {

    private AnimatorSet animEntrada;

    @Override
    protected void cargarDatos() {
        Bundle b = getArguments();
        if (b != null) {
            nota = new Nota((Nota) b.getParcelable(state_nota));
            bAnim = b.getBundle("bAnim");
        }
    }

    @Override
    protected void inicializarInterfaz() {
        // Hidden from a posted Runnable, so it takes effect after the current work on the UI
        // thread rather than straight away.
        toolbarViewGuardar.post(new Runnable() {
            @Override
            public void run() {
                toolbarViewGuardar.setVisibility(View.GONE);
            }
        });

        toolbarItemColor.setVisible(false);
        toolbarItemEtiquetas.setVisible(false);
        toolbarItemImagen.setVisible(false);
        toolbarItemNotificacionPermanente.setEnabled(false);
        chbNotificacion.setEnabled(false);
        chbVentana.setEnabled(false);
        botonCancelarImagen.setVisibility(View.GONE);

        txtTitulo.setVisibility(View.GONE);
        txtTexto.setVisibility(View.GONE);

        // nota must already be loaded with a non-null title and text, or these equals calls throw.
        // Empty fields hide their label.
        lblTitulo.setVisibility(nota.getTitulo().equals("") ? View.GONE : View.VISIBLE);
        lblTexto.setVisibility(nota.getTexto().equals("") ? View.GONE : View.VISIBLE);
        agregarItem.setVisibility(View.GONE);
    }

    /**
     * The root stays at alpha 0 until the square's fade-in ends, so only the square is seen while
     * it grows.
     */
    @Override
    protected void inicializarInterfazAnim() {
        //Hago tranparente la raiz para mostrar el cuadrado de animacion
        if (bAnim != null)
            getView().setAlpha(0);
    }

    @Override
    protected boolean esSoloLectura() {
        return true;
    }

    @Override
    protected void animar() {
        if (bAnim != null) {
            // A second call while the set is still running would add another square, so it is
            // ignored.
            if (animEntrada != null && animEntrada.isRunning())
                //Ya se esta ejecutando la animacion!
                return;


            // The start rectangle comes from bAnim and is placed in contenedor's coordinates.
            final int x = bAnim.getInt("x");
            final int y = bAnim.getInt("y");
            final int w = bAnim.getInt("w");
            final int h = bAnim.getInt("h");

            final LinearLayout cuadradoAnim = new LinearLayout(getActivity());

            cuadradoAnim.setBackgroundColor(nota.getColor());

            cuadradoAnim.setLayoutParams(new FrameLayout.LayoutParams(w, h));
            contenedor.addView(cuadradoAnim);

            cuadradoAnim.setY(y);
            cuadradoAnim.setX(x);

            cuadradoAnim.setAlpha(0);

            //Necesito el width y heightdel frame y del root para enviar a cambiarWidth y cambiarHeight
            cuadradoAnim.post(new Runnable() {
                @Override
                public void run() {
                    if (getView() == null) return;
                    //Creo las animaciones.

                    animEntrada = new AnimatorSet();

                    // These sizes are read inside post so that getView() has a width and height. A
                    // screen closed before then has no view left to animate.
                    // The square grows to the root's full size while x and y go to 0, all over 500
                    // ms.
                    ValueAnimator w = Animaciones.getInstancia().cambiarWidth(getView().getWidth(), cuadradoAnim);
                    ValueAnimator h = Animaciones.getInstancia().cambiarHeight(getView().getHeight(), cuadradoAnim);

                    ObjectAnimator x = ObjectAnimator.ofFloat(cuadradoAnim, "x", 0);
                    ObjectAnimator y = ObjectAnimator.ofFloat(cuadradoAnim, "y", 0);

                    ObjectAnimator alpha = Animaciones.getInstancia().fadeIn(cuadradoAnim, new Runnable() {
                        @Override
                        public void run() {
                            // The real content appears under the square, and the square then fades
                            // out over 300 ms before it is removed. Nothing is left to show once the
                            // screen has been closed.
                            if (getView() == null) return;
                            getView().setAlpha(1);

                            Animaciones.getInstancia().fadeOut(300, cuadradoAnim, new Runnable() {
                                @Override
                                public void run() {
                                    if (getView() != null)
                                        ((ViewGroup) getView()).removeView(cuadradoAnim);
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

    /**
     * Only the archived and deleted flags are stored, because nothing else can change in read-only
     * mode.
     */
    @Override
    protected void guardarNota() {
        NotaDAO.getInstance().actualizarArchivado(nota);
        NotaDAO.getInstance().actualizarBorrado(nota);
        listenerEditar.onNotaEditada(nota);
    }
}
