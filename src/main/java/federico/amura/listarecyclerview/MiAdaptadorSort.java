package federico.amura.listarecyclerview;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import java.util.ArrayList;

/**
 * SortedList-backed adapter. The list's sort order decides positions, and item changes here issue
 * no notify calls of their own.
 */
public abstract class MiAdaptadorSort<iVH extends MiItemViewHolder, Id extends Identificable>
        extends Adaptador<iVH, Id> {

    public static final String tag = MiAdaptadorSort.class.getName();
    protected SortedList<Id> items;

    public MiAdaptadorSort(RecyclerView lista) {
        super(lista);
    }

    public MiAdaptadorSort(AppCompatActivity activity, RecyclerView lista) {
        super (activity, lista);
    }

    /**
     * @return items en el orden que se encuentran.
     */
    public final SortedList<Id> getItems() {
        return items;
    }

    /**
     * @return items en el orden que se encuentran.
     */
    public final ArrayList<Id> getArrayListItems() {
        // A snapshot copy in the current sorted order. Later changes to items do not affect it.
        ArrayList<Id> list = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            list.add(items.get(i));
        }

        return list;
    }

    /**
     * Establecer los items, se borraran todos los items previos.
     */
    public final void setItems(ArrayList<Id> nuevosItems)  {
        // alSetearItems can veto the whole replacement, in which case nothing changes and no
        // listener fires.
        if (alSetearItems(nuevosItems)) {
            // Batching merges all the removals and additions into one round of change callbacks.
            items.beginBatchedUpdates();

            // Removes from the front until empty, so each index stays valid.
            while (items.size() != 0) {
                items.removeItemAt(0);
            }

            for (Id item : nuevosItems) {
                // Items land in sort order, not in the order of nuevosItems. They bypass validar
                // and alAgregar.
                items.add(item);
            }

            items.endBatchedUpdates();

            if (listenerSetItems != null) {
                listenerSetItems.onSetItems(nuevosItems);
            }
        }
    }

    /**
     * @return Obtiene un item por un id, o null si no se encuentra.
     */
    @Override
    public final Id getItemPorId(int id) {
        for (int i = 0; i < items.size(); i++) {
            Id item = items.get(i);
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * @return obtiene la posicion de un item.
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
     * Agrega una lista de items en un solo lote.
     * @param itemsNuevos lista de items agregados.
     */
    public final void addAll(ArrayList<Id> itemsNuevos) {
        // Same effect as agregar(ArrayList): every element goes through agregar inside one batch.
        items.beginBatchedUpdates();

        for (Id itemNuevo : itemsNuevos) {
            agregar(itemNuevo);
        }

        items.endBatchedUpdates();
    }

    /**
     * Elimina todos los items.
     */
    public final void clear() {
        items.beginBatchedUpdates();
        while (items.size() > 0) {
            items.remove(items.get(0));
        }

        items.endBatchedUpdates();
    }

    /**
     * Agregar un item, lo pone en el lugar correspondiente.
     * Si el objeto ya esta, lo actualiza.
     * Si la validacion del AdaptadorItem no es correcta, no lo agrega.
     */
    @Override
    public final void agregar(Id aAgregarItem) {
        int posExistente = getPos(aAgregarItem);
        if (posExistente == -1) {
            if (validar(aAgregarItem)) {
                if (alAgregar(aAgregarItem)) {
                    // The insertion position is chosen by the SortedList, not by this call.
                    int pos = items.add(aAgregarItem);

                    if (listenerItemAdded != null) {
                        listenerItemAdded.onItemAdded(pos, aAgregarItem);
                    }
                }
            }
        } else {
            actualizar(aAgregarItem);
        }
    }

    /**
     * Agregar varios items, los pone en el lugar corespondiente.
     * Si no pasa la validacion que establece el AdaptadorItem, no lo agrega.
     */
    @Override
    public final void agregar(ArrayList<Id> aAgregarItems) {
        items.beginBatchedUpdates();

        for (Id agregarItem : aAgregarItems) {
            agregar(agregarItem);
        }

        items.endBatchedUpdates();
    }

    /**
     * Actualizar un item. Si no existe el item, lo inserta en el listado usando
     * el metodo agregar
     */
    @Override
    public final void actualizar(Id itemNuevo) {
        if (itemNuevo != null) {
            int posActualizar = getPos(itemNuevo);
            if (posActualizar == -1) {
                agregar(itemNuevo);
                Log.i(tag, "no se encontro el item en el listado para actulizar, lo agrego");
            } else {
                if (alActualizar(itemNuevo)) {
                    // updateItemAt can move the item if its sort key changed. The listener still
                    // receives the index it had before the update.
                    items.updateItemAt(posActualizar, itemNuevo);
                    if (listenerItemUpdated != null) {
                        listenerItemUpdated.onItemUpdated(posActualizar, itemNuevo);
                    }
                }

                //Se quita
                if (!validar(itemNuevo)) {
                    quitar(itemNuevo);
                }
            }
        }
    }

    @Override
    public final void actualizar(ArrayList<Id> itemsActualizar) {
        // One batch for the whole list, so callbacks are merged.
        items.beginBatchedUpdates();

        for (Id itemActualizar : itemsActualizar) {
            actualizar(itemActualizar);
        }

        items.endBatchedUpdates();
    }

    /**
     * quitar un item. El item no debe ser nuevo(es decir, que ya haya pasado por una lista.
     */
    @Override
    public final void quitar(Id aQuitar) {
        int pos = getPos(aQuitar);

        if (pos == -1) {
            Log.i(tag, "No se encontro el item para quitar");
        } else if (alQuitar(aQuitar)){
            items.removeItemAt(pos);
            if (listenerItemRemoved != null) {
                listenerItemRemoved.onItemRemoved(aQuitar);
            }
        }
    }

    @Override
    public final void quitar(ArrayList<Id> itemsQuitar) {
        items.beginBatchedUpdates();

        for (Id itemQuitar : itemsQuitar) {
            quitar(itemQuitar);
        }

        items.endBatchedUpdates();
    }

    @Override
    public final Id getItem(int pos) {
        // Precondition: pos must not be the header row. With a header, position 1 maps to
        // items[0].
        return items.get(pos - (tieneHeader() ? 1 : 0));
    }

    @Override
    public final int getItemCount() {
        // Rows shown are items plus one each for header and footer.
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
                // Compares the id field directly. Returns -1 for null or when no item matches.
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
            // Each still-present selected item is marked false and then re-applied with
            // updateItemAt so its row can rebind. All of this happens in one batch.
            items.beginBatchedUpdates();
            for (int i = 0; i < seleccionados.size(); i++) {
                int id = seleccionados.keyAt(i);
                Id item = getItemPorId(id);

                if (item != null) {
                    int pos =items.indexOf(item);

                    if (pos != -1) {
                        seleccionados.put(id, false);
                        items.updateItemAt(pos, item);
                    }
                }
            }

            items.endBatchedUpdates();
            seleccionados.clear();
        }
    }
}
