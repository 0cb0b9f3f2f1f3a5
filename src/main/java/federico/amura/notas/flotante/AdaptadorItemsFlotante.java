/*
 * Shows a list of Item rows in a RecyclerView. The rows are kept in a SortedList ordered by
 * Item.compareTo, and every insert, removal, move or change that SortedList reports is passed to
 * the matching RecyclerView notification, so the view animates only the affected rows. Each row is
 * inflated from lista_flotante_item and shows the item's text with a white checkbox image that
 * reflects its completion flag.
 */
package federico.amura.notas.flotante;

import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import federico.amura.listarecyclerview.MiAdaptadorSort;
import federico.amura.listarecyclerview.MiItemViewHolder;
import federico.amura.notas.R;
import federico.amura.notas.entidad.Item;

import java.util.ArrayList;

public class AdaptadorItemsFlotante extends MiAdaptadorSort<AdaptadorItemsFlotante.ItemVH, Item> {
    public AdaptadorItemsFlotante(RecyclerView lista, ArrayList<Item> items) {
        super(lista);
        // The callback must exist before any item is stored, because SortedList calls it during
        // every add to place items and to notify the view.
        this.items = new SortedList<>(Item.class, new SortedList.Callback<Item>() {
            @Override
            public int compare(Item o1, Item o2) {
                // Sort position comes only from Item.compareTo; items that compare as 0 are still
                // separate entries unless areItemsTheSame also matches.
                return o1.compareTo(o2);
            }

            @Override
            public void onInserted(int position, int count) {
                notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onChanged(int position, int count) {
                notifyItemRangeChanged(position, count);
            }

            @Override
            public boolean areContentsTheSame(Item oldItem, Item newItem) {
                // Always false, so an item re-added with a matching id is always reported through
                // onChanged and its row is rebound, even if nothing visible changed.
                return false;
            }

            @Override
            public boolean areItemsTheSame(Item item1, Item item2) {
                // Identity is the id alone: adding an Item whose id is already present replaces
                // that entry instead of adding a second row.
                return item1.getId() == item2.getId();
            }
        });
        // Runs only after items holds the SortedList, so the initial items are sorted and notified
        // through the callback above.
        addAll(items);
    }

    @Override
    protected void onCargarDatosItem(ItemVH vh, int pos) {
        Item item = items.get(pos);

        vh.texto.setText(item.getTexto());
        // The image follows isCompleto: checkbox_on_white when complete, checkbox_off_white
        // otherwise.
        vh.imgCheck.setImageResource(item.isCompleto() ? R.drawable.checkbox_on_white : R.drawable.checkbox_off_white);
    }

    @Override
    protected ItemVH onCreateItem(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lista_flotante_item, parent, false);
        return new ItemVH(v);
    }

    public class ItemVH extends MiItemViewHolder {
        TextView texto;
        ImageView imgCheck;

        public ItemVH(View itemView) {
            super(AdaptadorItemsFlotante.this, itemView);

            texto     = (TextView) itemView.findViewById(R.id.lblItem);
            imgCheck  = (ImageView) itemView.findViewById(R.id.imgCheckBox);
        }
    }
}
