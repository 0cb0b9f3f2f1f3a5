/*
 * Binds click handling for one row of an Adaptador. While the adapter is selecting, a click
 * toggles the item's selection; otherwise it forwards the position, item and view to the
 * item-click listener. On a selectable adapter, a long click marks the item selected to start
 * selection mode.
 */
package federico.amura.listarecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MiItemViewHolder<Ad extends Adaptador<?, Id>, Id extends Identificable>
        extends RecyclerView.ViewHolder {


    public MiItemViewHolder(final Ad adaptador, final View view) {
        super(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is passed as is; getItem removes the header offset.
                int pos = getAdapterPosition();
                Id item = adaptador.getItem(pos);
                int id = item.getId();

                if (adaptador.isSeleccionando()) {
                    adaptador.setSeleccionado(id, !adaptador.isSeleccionado(id));
                    view.setActivated(adaptador.isSeleccionado(id));
                } else if (adaptador.listenerItemClick != null) {
                    adaptador.listenerItemClick.onItemClick(pos, item, view);
                }
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int id = (int) getItemId();

                if (adaptador.esSeleccionable()) {
                    if (!adaptador.isSeleccionando()) {
                        adaptador.setSeleccionado(id, true);
                        view.setActivated(true);
                    }
                }

                // Returning true consumes the long press, so no click fires after it.
                return true;
            }
        });
    }
}
