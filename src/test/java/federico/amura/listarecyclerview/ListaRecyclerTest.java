/*
 * Exercises the list adapters with a minimal item type that only has an id. The adapters create
 * and bind no row views and sit on a real RecyclerView with a linear layout. One test checks that
 * a header shifts by one every position the adapter reports, to data observers and to the
 * added-item listener alike. The other checks that the sorted adapter reports the position where
 * an item lands after sorting, not the order in which it was added.
 */
package federico.amura.listarecyclerview;

import android.support.v7.util.SortedList;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.util.SortedListAdapterCallback;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import federico.amura.notas.R;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * Los adaptadores de la biblioteca de listas: posiciones con encabezado y el aviso de agregado.
 */
@RunWith(RobolectricTestRunner.class)
public class ListaRecyclerTest {

    @Test
    public void listaConEncabezadoAvisaPosicionesDelAdaptador() {
        Lista lista = new Lista(recyclerView());
        // With a header at adapter position 0, the assertions below expect the first item at
        // position 1.
        lista.setHeader(R.layout.lista_item_item);
        final ArrayList<String> avisos = new ArrayList<>();
        lista.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int pos, int cantidad) {
                avisos.add(pos + "+" + cantidad);
            }
        });
        // The one-slot array is written by the listener, so after each agregar it holds the
        // position of the latest addition.
        int[] agregado = posicionAgregada(lista);

        lista.agregar(new Cosa(7));
        assertEquals(1, agregado[0]);
        lista.agregar(new ArrayList<>(Arrays.asList(new Cosa(8), new Cosa(9))));
        // The first call reports 1 item at position 1. Then 8 and 9 follow 7 and are reported as
        // one range of 2 at position 2, not as two single inserts.
        assertEquals("[1+1, 2+2]", avisos.toString());

        // Replacing the items with the adapter's own list must neither duplicate nor drop them.
        // The count stays 3, and position 2 (the second item, because of the header) still gives
        // id 8.
        lista.setItems(lista.getItems());
        assertEquals(3, lista.getCantidadItems());
        assertEquals(8, lista.getItemId(2));
    }

    @Test
    public void listaOrdenadaAvisaDondeQuedoElAgregado() {
        Ordenada lista = new Ordenada(recyclerView());
        int[] agregado = posicionAgregada(lista);
        lista.agregar(new Cosa(5));
        lista.agregar(new Cosa(3));
        lista.agregar(new Cosa(4));
        // Ids 5, 3 and 4 sort into 3, 4, 5. The last one added, 4, lands between the others at
        // index 1, and that sorted index is what the listener reports.
        assertEquals(1, agregado[0]);
    }

    /**
     * La posicion que el adaptador da a su listener al agregar, o -1 si no lo llamo.
     */
    private static int[] posicionAgregada(Adaptador<?, Cosa> lista) {
        // An array because the anonymous listener can only capture effectively final variables;
        // each addition overwrites its single slot.
        final int[] agregado = {-1};
        lista.setOnItemAddedListener(new Adaptador.OnItemAddedListener<Cosa>() {
            @Override
            public void onItemAdded(int pos, Cosa cosa) {
                agregado[0] = pos;
            }
        });
        return agregado;
    }

    private static RecyclerView recyclerView() {
        RecyclerView recyclerView = new RecyclerView(RuntimeEnvironment.getApplication());
        // A layout manager is set so the RecyclerView can host the adapter as it would in a
        // screen.
        recyclerView.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        return recyclerView;
    }

    static class Cosa extends Identificable {
        Cosa(int id) {
            // id is protected in Identificable, so the subclass assigns it directly.
            this.id = id;
        }
    }

    static class Lista extends MiAdaptador<MiItemViewHolder, Cosa> {
        Lista(RecyclerView lista) {
            super(lista);
        }

        @Override
        protected void onCargarDatosItem(MiItemViewHolder holder, int pos) {
        }

        @Override
        protected MiItemViewHolder onCreateItem(ViewGroup viewGroup) {
            // These tests only check positions and notifications, so creating and binding rows are
            // left empty.
            return null;
        }
    }

    static class Ordenada extends MiAdaptadorSort<MiItemViewHolder, Cosa> {
        Ordenada(RecyclerView lista) {
            super(lista);
            // The SortedList is built here because its callback needs this adapter to forward
            // inserts, moves and removals to it.
            items = new SortedList<>(Cosa.class, new SortedListAdapterCallback<Cosa>(this) {
                @Override
                public int compare(Cosa a, Cosa b) {
                    // Orders by ascending id; for example, compare(3, 5) gives -2, so 3 comes
                    // first.
                    return a.getId() - b.getId();
                }

                @Override
                public boolean areContentsTheSame(Cosa a, Cosa b) {
                    // Items with the same id always count as unchanged, so adding one again raises
                    // no change notification for its contents.
                    return true;
                }

                @Override
                public boolean areItemsTheSame(Cosa a, Cosa b) {
                    return a.getId() == b.getId();
                }
            });
        }

        @Override
        protected void onCargarDatosItem(MiItemViewHolder holder, int pos) {
        }

        @Override
        protected MiItemViewHolder onCreateItem(ViewGroup viewGroup) {
            return null;
        }
    }
}
