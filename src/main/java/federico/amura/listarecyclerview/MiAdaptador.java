/*
 * Keeps a RecyclerView adapter's rows in a plain ArrayList in insertion order, and turns each add,
 * update or removal into the matching notify call. Single-item changes pass through the Adaptador
 * hooks validar, alAgregar, alActualizar and alQuitar, then tell the matching listener if one is
 * set. Items are matched by their integer id, so adding an id already present becomes an update,
 * and updating an absent id becomes an add. Adapter positions count an optional header row before
 * the items and an optional footer row after them.
 */
package federico.amura.listarecyclerview;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import java.util.ArrayList;

public abstract class MiAdaptador<iVH extends MiItemViewHolder, Id extends Identificable>
        extends Adaptador<iVH, Id> {

    public static final String tag = MiAdaptador.class.getName();
    /**
     * Holds only the data rows, not the header or footer, which is why getItem and getItemCount
     * shift by them. The field is public and getItems returns it directly, so edits made through
     * it skip every notify call.
     */
    public ArrayList<Id> items;

    public MiAdaptador(RecyclerView lista) {
        super(lista);
        items = new ArrayList<>();
    }

    public MiAdaptador(AppCompatActivity activity, RecyclerView lista) {
        super (activity, lista);
        items = new ArrayList<>();
    }

    /**
     * @return items en el orden que se encuentran.
     */
    public final ArrayList<Id> getItems() {
        return items;
    }

    /**
     * Establecer los items, se borraran todos los items previos.
     */
    public final void setItems(ArrayList<Id> nuevosItems) {
        Log.i("", "seteando items");
        // Copied first, because nuevosItems may be this same list (the one getItems returns).
        ArrayList<Id> copia = new ArrayList<>(nuevosItems);
        items.clear();
        items.addAll(copia);
        notifyDataSetChanged();

        if (listenerSetItems != null) {
            // The listener receives the argument list, not the adapter's own list.
            listenerSetItems.onSetItems(nuevosItems);
        }
    }

    /**
     * @return Obtiene un item por un id, o null si no se encuentra.
     */
    @Override
    public final Id getItemPorId(int id) {
        // Linear scan that returns the first item whose getId matches.
        for (int i = 0; i < items.size(); i++) {
            Id item = items.get(i);
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * @return obtiene la posicion de un item de acuerdo a su id.
     */
    @Override
    public final int getPosPorId(int id) {
        for (int i = 0; i < items.size(); i++) {
            Id item = items.get(i);
            if (item.getId() == id) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Agregar un item, al final de la lista.
     */
    @Override
    public final void agregar(Id aAgregarItem) {
        // An id already in the list goes to actualizar, so agregar never adds a second copy of an
        // id. actualizar calls back here only when the id is absent, so the two methods cannot
        // loop.
        int posExistente = getPos(aAgregarItem);
        if (posExistente == -1) {
            // Both validar and alAgregar must return true, otherwise the item is dropped and
            // nothing is notified.
            if (validar(aAgregarItem)) {
                if (alAgregar(aAgregarItem)) {
                    items.add(aAgregarItem);

                    int pos = arreglarPos(items.size() - 1);
                    notifyItemInserted(pos);
                    if (listenerItemAdded != null) {
                        listenerItemAdded.onItemAdded(pos, aAgregarItem);
                    }
                }
            }
        } else {
            actualizar(aAgregarItem);
        }
    }

    public final void agregarEn(int pos, Id aAgregarItem) {
        int posExistente = getPos(aAgregarItem);
        if (posExistente == -1) {
            Log.i("agregarEn", "El item no esta anteriormente, entonces lo agrego");
            if (validar(aAgregarItem)) {
                if (alAgregar(aAgregarItem)) {
                    // pos is an adapter position: with a header, adapter position 3 becomes list
                    // index 2. The same pos goes unchanged to notifyItemInserted and the listener.
                    items.add(pos - (tieneHeader() ? 1 : 0) , aAgregarItem);
                    notifyItemInserted(pos);
                    if (listenerItemAdded != null) {
                        listenerItemAdded.onItemAdded(pos, aAgregarItem);
                    }
                }
            }
        } else {
            Log.i("agregarEn", "Ya existia, lo actualizo");

            actualizar(aAgregarItem);
        }
    }

    @Override
    public final void agregar(ArrayList<Id> aAgregarItems) {
        // Index where the first new item lands, e.g. 4 when the list already holds 4 items. Unlike
        // the single-item agregar, these items skip the duplicate check, validar, alAgregar and
        // the listener.
        int posInsercion = items.size();
        items.addAll(aAgregarItems);
        notifyItemRangeInserted(arreglarPos(posInsercion), aAgregarItems.size());
    }

    /**
     * Actualizar un item. Si no existe el item, lo inserta en el listado usando
     * el metodo agregar(al final de la lista)
     */
    @Override
    public final void actualizar(Id itemNuevo) {
        if (itemNuevo != null) {
            int posActualizar = getPos(itemNuevo);
            if (posActualizar == -1) {
                agregar(itemNuevo);
            } else {
                // If alActualizar returns false the old item stays in place, but the validar check
                // below still runs.
                if (alActualizar(itemNuevo)) {
                    items.set(posActualizar, itemNuevo);
                    posActualizar = arreglarPos(posActualizar);

                    notifyItemChanged(posActualizar);

                    if (listenerItemUpdated != null) {
                        listenerItemUpdated.onItemUpdated(posActualizar, itemNuevo);
                    }
                }

                //Se quita
                if (!validar(itemNuevo)) {
                    // An update that no longer passes validar removes the item, so an update can
                    // shrink the list.
                    quitar(itemNuevo);
                }
            }
        }
    }

    @Override
    public final void actualizar(ArrayList<Id> itemsActualizar) {
        for (Id itemActualizar : itemsActualizar) {
            actualizar(itemActualizar);
        }
    }

    @Override
    public final void quitar(Id aQuitar) {
        int pos = getPos(aQuitar);
        int posOfic = arreglarPos(pos);

        if (pos == -1) {
            Log.i(tag, "No se encontro el item para quitar");
        } else if (alQuitar(aQuitar)){
            items.remove(pos);
            notifyItemRemoved(posOfic);

            if (listenerItemRemoved != null) {
                listenerItemRemoved.onItemRemoved(aQuitar);
            }
        }
    }

    @Override
    public final void quitar(ArrayList<Id> itemsQuitar) {
        for (Id itemQuitar : itemsQuitar) {
            quitar(itemQuitar);
        }
    }

    @Override
    public final Id getItem(int pos) {
        // Converts an adapter position to a list index: with a header, position 1 reads
        // items.get(0).
        return items.get(pos  - (tieneHeader() ? 1 : 0));
    }

    @Override
    public final int getItemCount() {
        // Example: 5 items with both a header and a footer give 7 rows.
        return items.size()
                + (tieneHeader() ? 1 : 0)
                + (tieneFooter() ? 1 : 0);
    }

    @Override
    public final int getCantidadItems() {
        return items.size();
    }

    @Override
    int getPos(Id id) {
        if (id != null) {
            for (int i = 0; i < getCantidadItems(); i++) {
                // Compares the id field directly, while the lookups above use getId.
                if (items.get(i).id == id.id) {
                    return i;
                }
            }
            return -1;
        }

        return -1;
    }

    /**
     * Selecciona todo.
     */
    @Override
    public final void seleccionarTodo() {
        if (esSeleccionable()) {
            // Clearing first drops ids that are no longer listed, then every current id is marked
            // true.
            seleccionados.clear();
            for (int i = 0; i < items.size(); i++) {
                int id = items.get(i).getId();
                seleccionados.put(id, true);
            }
            actionMode.actualizarTitulo();
            notifyDataSetChanged();
        }
    }

    @Override
    public final void quitarSelecciones() {
        if (esSeleccionable()) {
            for (int i = 0; i < seleccionados.size(); i++) {
                int id = seleccionados.keyAt(i);
                Id item = getItemPorId(id);

                if (item != null) {
                    int pos = items.indexOf(item);

                    if (pos != -1) {
                        seleccionados.put(id, false);

                        // Re-running actualizar on the same item calls notifyItemChanged, so its
                        // row redraws as unselected, provided alActualizar allows it.
                        actualizar(item);
                    }
                }
            }

            // The map is emptied only after the loop, because the loop reads ids from it by index.
            seleccionados.clear();
        }
    }
}
