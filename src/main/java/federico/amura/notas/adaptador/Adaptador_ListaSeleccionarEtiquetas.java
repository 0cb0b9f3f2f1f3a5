package federico.amura.notas.adaptador;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.util.SortedListAdapterCallback;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import federico.amura.listarecyclerview.MiAdaptadorSort;
import federico.amura.listarecyclerview.MiItemViewHolder;
import federico.amura.notas.R;
import federico.amura.notas.entidad.Etiqueta;

import java.util.ArrayList;

/**
 * Lists tags with the selected ones sorted first. An extra row with id -1 offers to create a tag
 * from the current filter text.
 */
public class Adaptador_ListaSeleccionarEtiquetas extends MiAdaptadorSort<Adaptador_ListaSeleccionarEtiquetas.ItemVH, Etiqueta> {

    // Los items seleccionados se almacenan en esta lista
    private ArrayList<Etiqueta> itemsSeleccionados = new ArrayList<>();

    // Lista se todas las etiquetas
    private ArrayList<Etiqueta> itemsTodos = new ArrayList<>();

    // Etiqueta para mostrar el boton de agregar etiqueta
    private Etiqueta itemAgregar;

    private OnEtiquetaCheckedListener listenerChecked;

    public interface OnEtiquetaCheckedListener{
        public void onEtiquetaChecked(boolean seleccionado, int idEtiqueta, int position);
    }

    /****************************
     *
     * Constructor
     *
     ****************************/
    public Adaptador_ListaSeleccionarEtiquetas(AppCompatActivity activity, RecyclerView lista)
    {
        super(activity, lista);


        // Selected tags sort before unselected ones, and Etiqueta's own compareTo orders each
        // group. The order depends on itemsSeleccionados, so after any selection change, call
        // actualizar so the SortedList moves the item.
        items = new SortedList<>(Etiqueta.class, new SortedListAdapterCallback<Etiqueta>(this) {
            @Override
            public int compare(Etiqueta o1, Etiqueta o2) {

                // Si uno está seleccionado y el otro no
                if(itemsSeleccionados.contains(o1) != itemsSeleccionados.contains(o2)){
                    if(itemsSeleccionados.contains(o1))
                        return -1;
                    else
                        return 1;
                }
                else{
                    return o1.compareTo(o2);
                }
            }

            @Override
            public boolean areContentsTheSame(Etiqueta oldItem, Etiqueta newItem) {
                // Only the name is compared, so a change to any other field does not rebind the
                // row.
                return oldItem.getNombre().equals(newItem.getNombre());
            }

            @Override
            public boolean areItemsTheSame(Etiqueta item1, Etiqueta item2) {
                // Row identity is the id, so two instances with the same id count as the same row.
                return item1.getId() == item2.getId();
            }

            @Override
            public void onInserted(int position, int count) {
                // Every callback runs positions through arreglarPos before notifying the
                // RecyclerView, so raw SortedList indexes are never passed on directly.
                position = arreglarPos(position);

                notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                position = arreglarPos(position);

                notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {

                fromPosition = arreglarPos(fromPosition);
                toPosition = arreglarPos(toPosition);

                notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onChanged(int position, int count) {
                position = arreglarPos(position);

                notifyItemRangeChanged(position, count);
            }
        });

        // Id -1 is how filtrar and onCargarDatosItem recognise this row, so a real tag must never
        // use -1.
        itemAgregar = new Etiqueta();
        itemAgregar.setNombre("");
        itemAgregar.setId(-1);

        // Inicializar items
        filtrar("");
    }

    /****************************
     *
     * Filtra por nombre y muestra la etiqueta de agregar etiqueta
     *
     ****************************/
    public void filtrar(String texto){

        // Batching makes the clear and the re-adds produce one set of notifications instead of one
        // per item.
        items.beginBatchedUpdates();

        clear();

        // Seleccionar todas las etiquetas
        for (Etiqueta etiqueta : itemsTodos) {
            // Considerar el filtro
            if(etiqueta.getNombre().contains(texto)){
                // This is a case-sensitive substring match. An empty filter matches every tag,
                // because contains("") is always true.
                items.add(etiqueta);
            }
        }

        // Si no hay etiquetas que cumplan el filtro
        if(getCantidadItems() == 0){
            // Si hay texto
            if(!texto.equals("")){
                // Crear etiqueta con el texto y mostrar
                itemAgregar.setNombre(texto);

                items.add(itemAgregar);
            }
        }
        else{
            // Si la primera no es la etiqueta de crear, quitamos la etiqueta de crear
            if(items.get(0).getId() != -1){
                items.remove(itemAgregar);
            }
            // Si ya hay una etiqueta de crear la actualizamos con el
            // filtro actual.
            else {
                itemAgregar.setNombre(texto);

                // Row 0 is rebound so the create row shows the updated name.
                notifyItemChanged(0);
            }
        }

        items.endBatchedUpdates();
    }


    public ArrayList<Etiqueta> getTodasLasEtiquetas(){
        return itemsTodos;
    }

    /**
     * This keeps the caller's list itself, not a copy, so alAgregar and alSetearItems later add
     * into that same list.
     */
    public void setTodasLasEtiquetas(ArrayList<Etiqueta> etiquetas){
        itemsTodos = etiquetas;
    }


    public ArrayList<Etiqueta> getItemsSeleccionados(){
        return itemsSeleccionados;
    }

    /**
     * compare reads this list by reference. If it changes from outside, the affected items must be
     * updated to re-sort.
     */
    public void setItemsSeleccionados(ArrayList<Etiqueta> etiquetas){
        itemsSeleccionados = etiquetas;
    }


    /**
     * Keeps itemsTodos a superset of everything shown, so a later filtrar still finds tags added
     * here. contains relies on Etiqueta.equals.
     */
    @Override
    public boolean alAgregar(Etiqueta etiqueta) {
        // Si la etiqueta no está en la lista la agregamos
        if(!itemsTodos.contains(etiqueta)){
            itemsTodos.add(etiqueta);
        }

        return super.alAgregar(etiqueta);
    }

    @Override
    public boolean alSetearItems(ArrayList<Etiqueta> etiquetas) {
        // Asegurar que todas las etiquetas estén en la lista
        for (Etiqueta etiqueta : etiquetas) {
            if(!itemsTodos.contains(etiqueta))
                itemsTodos.add(etiqueta);
        }

        return super.alSetearItems(etiquetas);
    }

    /****************************
     *
     * Alterna la selección de la etiqueta si se encuentra en la lista de items.
     *
     ****************************/
    public void agregarEtiqueta(Etiqueta etiqueta) {

        // Si la etiqueta está en la lista de items
        if(items.indexOf(etiqueta) != -1) {

            // Si no se encuentra en items seleccionados
            if (!itemsSeleccionados.contains(etiqueta)) {

                // Seleccionar
                itemsSeleccionados.add(etiqueta);

            } else {
                // Quitar de items seleccionados
                itemsSeleccionados.remove(etiqueta);
            }

            // Lets the SortedList re-place the tag, moving it between the selected and unselected
            // groups.
            actualizar(etiqueta);
        }
    }

    /**
     * Unlike agregarEtiqueta, this toggles even when the tag is not in the visible list.
     */
    public void seleccionarEtiqueta(Etiqueta etiqueta){

        // Si se encuentra en items seleccionados
        if (itemsSeleccionados.contains(etiqueta)) {
            // Quitar de items seleccionados
            itemsSeleccionados.remove(etiqueta);
        } else {

            // Seleccionar
            itemsSeleccionados.add(etiqueta);
        }

        actualizar(etiqueta);
    }

    /****************************
     *
     * ITEM VH
     *
     ****************************/
    class ItemVH extends MiItemViewHolder
    {
        CheckBox chbEtiqueta;
        TextView textoEtiqueta;
        ImageView imgAgregar;

        /****************************
         *
         * Constructor
         *
         ****************************/
        public ItemVH(Adaptador_ListaSeleccionarEtiquetas ad, View view)
        {
            super(ad, view);
            chbEtiqueta = (CheckBox)view.findViewById(R.id.chbEtiqueta);
            textoEtiqueta = (TextView)view.findViewById(R.id.textoEtiqueta);
            imgAgregar = (ImageView)view.findViewById(R.id.imgAgregar);

            // Reads the Etiqueta set as the checkbox tag in onCargarDatosItem. The create row
            // hides its checkbox, so only real tags reach this listener.
            chbEtiqueta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(listenerChecked != null){
                        CheckBox cb = (CheckBox)v;

                        Etiqueta etiqueta = (Etiqueta) cb.getTag();

                        // Reports the state after the click has toggled it. The selection list is
                        // not changed here.
                        listenerChecked.onEtiquetaChecked(cb.isChecked(), etiqueta.getId(), getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    protected Adaptador_ListaSeleccionarEtiquetas.ItemVH onCreateItem(ViewGroup parent) {

        // Obtener layout y crear viewHolder
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lista_etiqueta_item, parent, false);
        return new ItemVH(this, v);
    }

    @Override
    public void onCargarDatosItem(ItemVH vh, int pos) {

        Etiqueta etiqueta = getItem(pos);

        // Both visibilities are set on every bind because recycled holders keep the previous row's
        // state.
        if(etiqueta.getId() == -1)
        {
            vh.chbEtiqueta.setVisibility(View.GONE);
            vh.imgAgregar.setVisibility(View.VISIBLE);
        }
        else
        {
            vh.chbEtiqueta.setVisibility(View.VISIBLE);
            vh.imgAgregar.setVisibility(View.GONE);

            // Si el id está en el array de seleccionadas, marcar el chb como true, si no como false
            vh.chbEtiqueta.setChecked(itemsSeleccionados.contains(etiqueta));
            // The checked state is rebuilt from itemsSeleccionados on every bind for the same
            // recycling reason.
            vh.chbEtiqueta.setTag(etiqueta);

        }

        vh.textoEtiqueta.setText(etiqueta.getNombre());
    }

    /****************************
     *
     * Método que recorre todas las etiquetas cargadas y devuelve el siguiente id
     * disponible.
     *
     ****************************/
    public int getSiguienteId(){

        // Starting at 0 means an empty list gives 1, and the create row's -1 never raises the
        // result. For example, ids 2, 5 and 3 give 6.
        int id = 0;

        // Obtener el id más grande cargado, también entre las que oculta el filtro
        for (Etiqueta etiqueta : itemsTodos) {
            if(etiqueta.getId() > id){
                id = etiqueta.getId();
            }
        }

        // Agregar uno más al mas alto cargado
        id++;

        return id;
    }

    public void setOnEtiquetaCheckedChangedListener(OnEtiquetaCheckedListener listener){listenerChecked = listener;}
}
