/*
 * Lists tags in a sorted view filtered from a master list, todasLasEtiquetas. The add, remove,
 * set-items and update hooks mirror each change into the master list before the base class updates
 * its own data. filtrar rebuilds the visible list by a case-sensitive substring match on tag
 * names. An action mode for deleting tags is attached at construction.
 */
package federico.amura.notas.adaptador;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import federico.amura.listarecyclerview.MiAdaptadorSort;
import federico.amura.listarecyclerview.MiItemViewHolder;
import federico.amura.notas.R;
import federico.amura.notas.actionmode.ActionMode_EliminarEtiqueta;
import federico.amura.notas.entidad.Etiqueta;

import java.util.ArrayList;

public class Adaptador_ListaEtiquetas extends MiAdaptadorSort<Adaptador_ListaEtiquetas.ItemVH, Etiqueta>
{
    /**
     * Master list that filtrar reads from. Its entries are matched by Etiqueta equality in every
     * contains, indexOf and remove here.
     */
    ArrayList<Etiqueta> todasLasEtiquetas = new ArrayList<>();

    class ItemVH extends MiItemViewHolder
    {
        TextView textoEtiqueta;
        View contenedorCheckbox;

        public ItemVH(Adaptador_ListaEtiquetas ad, View view)
        {
            super(ad, view);
            contenedorCheckbox = view.findViewById(R.id.contenedorCheckbox);
            // INVISIBLE rather than GONE, so the checkbox area keeps its space and names stay
            // aligned.
            contenedorCheckbox.setVisibility(View.INVISIBLE);
            textoEtiqueta = (TextView)view.findViewById(R.id.textoEtiqueta);
        }
    }

    public Adaptador_ListaEtiquetas(AppCompatActivity activity, RecyclerView lista)
    {
        super(activity, lista);
        items = new SortedList<>(Etiqueta.class, new SortedList.Callback<Etiqueta>() {
            @Override
            public int compare(Etiqueta o1, Etiqueta o2)
            {
                return o1.compareTo(o2);
            }

            @Override
            public void onInserted(int position, int count)
            {
                notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count)
            {
                notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition)
            {
                notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onChanged(int position, int count)
            {
                notifyItemRangeChanged(position, count);
            }

            @Override
            public boolean areContentsTheSame(Etiqueta oldItem, Etiqueta newItem)
            {
                // Rows are the same tag when ids match, and need rebinding only when the name
                // differs.
                return oldItem.getNombre().equals(newItem.getNombre());
            }

            @Override
            public boolean areItemsTheSame(Etiqueta item1, Etiqueta item2)
            {
                return (item1.getId() == item2.getId());
            }
        });
        setActionMode(new ActionMode_EliminarEtiqueta(this, activity));
        // Runs after the field initializer, so the master list is empty here and the visible list
        // starts empty.
        filtrar("");
    }

    @Override
    public void onCargarDatosItem(final ItemVH vh, int pos)
    {
        Etiqueta etiqueta = getItem(pos);
        vh.textoEtiqueta.setText(etiqueta.getNombre());
    }

    @Override
    protected ItemVH onCreateItem(ViewGroup parent)
    {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lista_etiqueta_item, parent, false);
        return new ItemVH(this, v);
    }

    public ArrayList<Etiqueta> getTodasLasEtiquetas() {
        return todasLasEtiquetas;
    }

    public void setTodasLasEtiquetas(ArrayList<Etiqueta> todasLasEtiquetas) {
        this.todasLasEtiquetas = todasLasEtiquetas;
    }

    @Override
    public boolean alAgregar(Etiqueta item) {
        // Skips adding a tag already equal to one in the master list, so repeated adds do not
        // duplicate it there.
        if(!todasLasEtiquetas.contains(item))
            todasLasEtiquetas.add(item);
        return super.alAgregar(item);
    }

    @Override
    public boolean alQuitar(Etiqueta item) {
        if(todasLasEtiquetas.contains(item))
            todasLasEtiquetas.remove(item);
        return super.alQuitar(item);
    }

    @Override
    public boolean alSetearItems(ArrayList<Etiqueta> nuevosItems)
    {
        // Merges the new tags into the master list without duplicates. Tags already in the master
        // list but absent from nuevosItems are kept.
        for(Etiqueta etiqueta : nuevosItems )
        {
            if(!todasLasEtiquetas.contains(etiqueta))
                todasLasEtiquetas.add(etiqueta);
        }
        return super.alSetearItems(nuevosItems);
    }

    @Override
    public boolean alActualizar(Etiqueta item)
    {
        // Only an existing equal entry is replaced. An unknown tag is left out of the master list.
        if(todasLasEtiquetas.contains(item))
        {
            int pos = todasLasEtiquetas.indexOf(item);
            todasLasEtiquetas.set(pos, item);
        }
        return super.alActualizar(item);
    }

    /**
     * Case-sensitive: "Casa" does not match the text "casa". An empty text matches every tag, and
     * the clearing and adding are batched into merged notifications.
     */
    public void filtrar(String texto)
    {
        this.items.beginBatchedUpdates();

        while (items.size() != 0)
        {
            items.removeItemAt(0);
        }
        for(Etiqueta e : todasLasEtiquetas)
        {
            if(e.getNombre().contains(texto))
            {
                items.add(e);
            }
        }

        this.items.endBatchedUpdates();
    }
}
