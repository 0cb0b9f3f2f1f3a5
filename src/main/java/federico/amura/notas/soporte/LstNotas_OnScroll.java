/*
 * Scroll listener for the notes list that slides a header container up and down with the scroll.
 * While scrolling, the header moves against each dy and is held between fully shown (y 0) and
 * fully hidden (minus its height). When scrolling stops past the header's height, it snaps to
 * whichever end is closer. A shadow view, or header elevation if there is no shadow view, appears
 * whenever the list is scrolled away from the top.
 */
package federico.amura.notas.soporte;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import federico.amura.notas.R;

public class LstNotas_OnScroll extends RecyclerView.OnScrollListener {
    LinearLayout contenedorEncabezado;
    View sombraToolbar;
    Toolbar toolbar;
    int encabezado_h;

    RecyclerView lista;
    RecyclerView.LayoutManager layoutManager;

    public LstNotas_OnScroll(AppCompatActivity activity, RecyclerView lista) {
        this.lista = lista;
        this.layoutManager = lista.getLayoutManager();
        contenedorEncabezado = (LinearLayout) activity.findViewById(R.id.contenedorEncabezado);
        sombraToolbar = activity.findViewById(R.id.sombraToolbar);
        toolbar = (Toolbar) activity.findViewById(R.id.toolbarPrincipal);

        // Height is 0 before layout, so it is read after the list's next layout pass. Until then
        // encabezado_h stays 0 and the header is clamped at 0.
        lista.post(new Runnable() {
            @Override
            public void run() {
                encabezado_h = contenedorEncabezado.getHeight();
            }
        });
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // Al detenerse, el encabezado se muestra u oculta por completo según la mitad de su altura
        if (newState == RecyclerView.SCROLL_STATE_IDLE && getScrollY() > encabezado_h) {
            float y = contenedorEncabezado.getY();

            // With a height of 120, y = -50 is at least -60 and snaps to 0 (shown), while y = -80
            // snaps to -120 (hidden). The half height uses integer division.
            float yNuevo = (y >= -encabezado_h / 2) ? 0 : -encabezado_h;
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(contenedorEncabezado, "y", yNuevo);
            objectAnimator.setDuration(200).start();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        float y = contenedorEncabezado.getY();
        // Moves the header opposite to dy and clamps it. For example, with a height of 120, y =
        // -100 and dy = 30 gives -130, which is clamped to -120.
        if (y >= -encabezado_h && y <= 0) {
            float nuevoY = y - dy;
            if (nuevoY < -encabezado_h) nuevoY = -encabezado_h;
            if (nuevoY > 0) nuevoY = 0;

            contenedorEncabezado.setY(nuevoY);
        }

        mostrarSombra(getScrollY() != 0);
    }

    @SuppressLint("NewApi")
    private void mostrarSombra(boolean mostrar) {
        int visibilidad = (mostrar) ? View.VISIBLE : View.INVISIBLE;
        float elevation = (mostrar) ? Medidas.convertDpToPixel(4f) : 0f;

        // Without a separate shadow view, the header's elevation of 4 dp gives the shadow instead.
        if (sombraToolbar != null) {
            sombraToolbar.setVisibility(visibilidad);
        } else {
            contenedorEncabezado.setElevation(elevation);
        }
    }

    /**
     * Slides the header fully back into view and hides the shadow, for when the list is reset to
     * its top.
     */
    public void inicializar() {
        if (contenedorEncabezado != null) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(contenedorEncabezado, "y", 0);
            objectAnimator.setDuration(200).start();
            mostrarSombra(false);
        }
    }

    /**
     * Vertical distance the list has scrolled from its top, as reported by the RecyclerView, and 0
     * at the very top.
     */
    public int getScrollY() {
        return lista.computeVerticalScrollOffset();
    }
}
