/*
 * Shows a note's checklist Items in a RecyclerView, where rows can be dragged to reorder, ticked
 * and deleted unless the adapter was built read-only. The adapter holds one ArrayList and treats
 * Item id as identity. agregar, quitar and actualizar find an entry by a linear id search, change
 * the list, send the matching notify call and then tell any registered listener. getItemId returns
 * the Item id, so ids should be unique within the list. Holders read their Item from the adapter
 * position at click time, or from the checkbox tag.
 */
package federico.amura.notas.adaptador;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

import federico.amura.listarecyclerview.Adaptador;
import federico.amura.notas.R;
import federico.amura.notas.entidad.Item;

import java.util.ArrayList;

public class Adaptador_ListaItems extends RecyclerView.Adapter<Adaptador_ListaItems.ItemVH> implements DraggableItemAdapter<Adaptador_ListaItems.ItemVH> {


    /**
     * Fixed at construction: when true, the checkbox is disabled, the delete button is hidden and
     * no drag can start.
     */
    private final boolean soloLectura;
    /**
     * Painted as the background of every row at bind time; setColor sends no notify, so rows
     * already shown keep the old color until they are rebound.
     */
    private int color;
    private ArrayList<Item> items;
    private OnItemCheckedListener listenerChecked;
    private Adaptador.OnItemClickListener<Item> listenerClick;
    private Adaptador.OnItemAddedListener<Item> listenerAdd;
    private Adaptador.OnItemRemovedListener<Item> listenerDeleted;
    private Adaptador.OnSetItemsListener<Item> listenerSet;

    public Adaptador_ListaItems(AppCompatActivity activity, RecyclerView lista, boolean soloLectura, int color) {
        this.soloLectura = soloLectura;
        this.color = color;
        items = new ArrayList<>();
        // Ties RecyclerView's row identity to the Item ids returned by getItemId; it is set here
        // because the call is not allowed once the adapter has observers.
        setHasStableIds(true);
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    /**
     * One more than the largest id, starting from 0: an empty list gives 1, and ids 3, 7 and 5
     * give 8.
     */
    public int getSiguienteId() {
        int id=0;
        for (Item item:items
             ) {
            if (item.getId()>id) {
                id=item.getId();
            }
        }
        return ++id;
    }

    @Override
    public ItemVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lista_item_item, parent, false);
        return new ItemVH(v);
    }

    @Override
    public void onBindViewHolder(ItemVH vh, int position) {
        Item item = items.get(position);

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        vh.lblItem.setText(item.getTexto());
        vh.chbItem.setChecked(item.isCompleto());
        // The tag carries the bound Item, so the checkbox handler changes that object directly
        // instead of indexing the list.
        vh.chbItem.setTag(item);
        vh.mContainer.setBackgroundColor(color);
    }

    public void setItems(ArrayList<Item> items) {
        // Keeps the caller's list itself, so later edits through the adapter change that same
        // list.
        this.items = items;
        notifyDataSetChanged();
        if (listenerSet != null)
            listenerSet.onSetItems(items);
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    /**
     * An unseen id is inserted at position 0, the top, and reported to the add listener; a known
     * id is replaced in place by actualizar, and the add listener is not called.
     */
    public void agregar(Item item) {
        int pos=getPos(item);
        if (pos==-1) {
            items.add(0, item);
            notifyItemInserted(0);
            if (listenerAdd != null)
                listenerAdd.onItemAdded(0, item);
        }
        else {
            actualizar(item);
        }
    }

    /**
     * An id not in the list is ignored, with no notify and no delete callback.
     */
    public void quitar(Item item) {
        int pos = getPos(item);
        if (pos != -1) {
            items.remove(pos);
            notifyItemRemoved(pos);
            if (listenerDeleted != null)
                listenerDeleted.onItemRemoved(item);
        }
    }

    /**
     * The match is by id, so the argument may be a different object from the stored one; it
     * replaces the stored entry.
     */
    public void actualizar(Item item) {
        int pos=getPos(item);
        if (pos!=-1) {
            items.set(pos, item);
            notifyItemChanged(pos);
        }
    }

    /**
     * Returns the first index whose id equals the item's id, or -1 when none does.
     */
    private int getPos(Item item) {
        for (int index=0;index<items.size();index++) {
            if (items.get(index).getId()==item.getId())
                return index;
        }
        return -1;
    }

    @Override
    public boolean onCheckCanStartDrag(ItemVH itemVH, int position, int x, int y) {
        // Position and touch coordinates are not consulted, so any part of any row can start a
        // drag when the adapter is editable.
        return !soloLectura;
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(ItemVH itemVH, int i) {
        // A null range places no limit on where a dragged item may go.
        return null;
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        if (fromPosition != toPosition) {
            // Removing first and then inserting leaves the item at toPosition: moving from 0 to 2
            // in [A,B,C,D] gives [B,C,D], then [B,C,A,D].
            items.add(toPosition, items.remove(fromPosition));
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        // Cualquier posicion acepta el item, el reordenamiento lo hace onMoveItem.
        return true;
    }

    @Override
    public void onItemDragStarted(int position) {
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        // La libreria ya llamo a onMoveItem antes de esto si el item se solto en otro lugar.
    }

    public int getCantidadItems() {
        // Tolerates a null list by returning 0.
        return items==null?0:items.size();
    }

    /**
     * Inner, not static, so its handlers can reach items, soloLectura and the adapter's listeners.
     */
    class ItemVH extends AbstractDraggableItemViewHolder {
        TextView lblItem;
        CheckBox chbItem;
        ImageButton btnBorrar;
        ViewGroup mContainer;
        private View itemClick;
        public ItemVH(View v) {
            super(v);

            mContainer=(ViewGroup) v.findViewById(R.id.container);
            itemClick=v.findViewById(R.id.itemClick);

            lblItem=(TextView) v.findViewById(R.id.lblItem);
            chbItem=(CheckBox) v.findViewById(R.id.chbItem);
            chbItem.setEnabled(!soloLectura);
            chbItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION means the holder is not bound to a position, for example while
                    // its removal animates, so the click is ignored.
                    if (getAdapterPosition()!=RecyclerView.NO_POSITION) {
                        CheckBox cb = (CheckBox) v;
                        Item it = (Item) cb.getTag();
                        // Changes the Item stored in the list without a notify, since the checkbox
                        // already shows the new state.
                        it.setCompleto(cb.isChecked());
                        if (listenerChecked != null)
                            listenerChecked.onItemChecked(it, getAdapterPosition());
                    }
                }
            });
            btnBorrar=(ImageButton) v.findViewById(R.id.btnBorrarItem);
            btnBorrar.setVisibility(soloLectura?View.GONE:View.VISIBLE);
            btnBorrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because moves and removals can change it
                    // after binding.
                    int pos=getAdapterPosition();
                    if (pos!=RecyclerView.NO_POSITION) {
                        Item item = items.get(pos);
                        // quitar finds the item again by id and fires the delete listener.
                        quitar(item);
                    }
                }
            });
            itemClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listenerClick!=null){
                        int pos=getAdapterPosition();
                        if (pos!=RecyclerView.NO_POSITION) {
                            Item item = items.get(pos);
                            // Passes the whole row view as the view argument.
                            listenerClick.onItemClick(getAdapterPosition(), item, itemView);
                        }
                    }
                }
            });
        }
    }

    public interface OnItemCheckedListener {
        /**
         * Called after the Item's completed flag has already been set from the checkbox.
         */
        void onItemChecked(Item item, int pos);
    }


    public void setOnItemCheckedListener(OnItemCheckedListener listener) {
        listenerChecked = listener;
    }

    public void setOnItemClickListener(Adaptador.OnItemClickListener<Item> listenerClick) {
        this.listenerClick = listenerClick;
    }

    public void setOnItemAddedListener(Adaptador.OnItemAddedListener<Item> listenerAdd) {
        this.listenerAdd = listenerAdd;
    }


    public void setOnItemDeletedListener(Adaptador.OnItemRemovedListener<Item> listenerDeleted) {
        this.listenerDeleted = listenerDeleted;
    }

    public void setOnSetItems(Adaptador.OnSetItemsListener<Item> listenerSet) {
        // Called after every setItems with the new list.
        this.listenerSet = listenerSet;
    }
}
