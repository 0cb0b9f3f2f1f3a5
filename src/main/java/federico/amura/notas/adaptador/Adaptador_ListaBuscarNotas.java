/*
 * Shows search results over a set of notes, keeping every note in itemsTodos and a filtered,
 * sorted view in items. filtrar rebuilds that view from itemsTodos. It keeps notes whose title,
 * text or checklist items contain the search text, then drops those that fail validar against the
 * active filtros. Sorting reads PreferenciasOrdenamiento on every comparison, so existing rows
 * only reorder after ordenar re-inserts them. Binding fills a card with the note's title, text,
 * checklist lines, color, notification and window icons, image and up to five name-sorted tag
 * chips.
 */
package federico.amura.notas.adaptador;

import android.graphics.Typeface;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.util.SortedList;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import federico.amura.listarecyclerview.MiAdaptadorSort;
import federico.amura.listarecyclerview.MiItemViewHolder;
import federico.amura.notas.R;
import federico.amura.notas.entidad.Etiqueta;
import federico.amura.notas.entidad.Item;
import federico.amura.notas.entidad.Nota;
import federico.amura.notas.fragment.Fragment_BusquedaNota;
import federico.amura.notas.soporte.Colores;
import federico.amura.notas.soporte.Medidas;
import federico.amura.notas.soporte.PreferenciasOrdenamiento;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.apmem.tools.layouts.FlowLayout;

public class Adaptador_ListaBuscarNotas extends MiAdaptadorSort<Adaptador_ListaBuscarNotas.ItemVH, Nota>
{
    /**
     * Unfiltered set of notes that every search starts from. The set-items and update hooks keep
     * it in step with the base class's data.
     */
    private ArrayList<Nota> itemsTodos = new ArrayList<>();
    /**
     * Active filters keyed by the ordinal of a Fragment_BusquedaNota.FiltroBusqueda constant. The
     * value's type depends on the filter: a Boolean presence flag, an int color, an ArrayList of
     * Etiqueta, or a Date. An empty array makes validar defer to the base class.
     */
    SparseArray<Object> filtros = new SparseArray<>();

    /**
     * Holds the views of one note card. The menu button is always hidden in this list.
     */
    class ItemVH extends MiItemViewHolder
    {
        private int mDragStateFlags;
        CardView carta;
        ImageView imgNotificacion, imgVentana;
        View contenedorImagen;
        ImageView imgNota;
        TextView lblTitulo, lblTexto, lblItems;
        View btnMenu;
        FlowLayout contenedorTags;

        public ItemVH(Adaptador_ListaBuscarNotas ad, View view)
        {
            super(ad, view);

            carta = (CardView)view.findViewById(R.id.cardNotas);
            carta.setPreventCornerOverlap(true);
            imgNotificacion = (ImageView)view.findViewById(R.id.imgNotificacion);
            imgVentana = (ImageView)view.findViewById(R.id.imgVentana);

            contenedorImagen = view.findViewById(R.id.contenedorImagen);
            imgNota = (ImageView)view.findViewById(R.id.imgNota);

            lblTitulo = (TextView) view.findViewById(R.id.lblTitulo);
            lblTexto = (TextView) view.findViewById(R.id.lblTexto);
            lblItems = (TextView)view.findViewById(R.id.lblItems);
            // The checklist markers written during binding are drawn with this asset font, so the
            // label needs it before any text is set.
            lblItems.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/checkFont.ttf"));
            btnMenu = view.findViewById(R.id.btnMenuNota);
            btnMenu.setVisibility(View.GONE);

            contenedorTags = (FlowLayout)view.findViewById(R.id.contenedorTags);
        }
    }

    public Adaptador_ListaBuscarNotas(AppCompatActivity act, RecyclerView lista)
    {
        super(act, lista);
        // Each comparison reads the current sort mode and direction, so changing the preferences
        // does not move rows already in the list until they are re-added.
        items = new SortedList<>(Nota.class, new SortedList.Callback<Nota>()
        {
            @Override
            public int compare(Nota o1, Nota o2)
            {
                Nota.modoOrdenamiento modo = PreferenciasOrdenamiento.getModoOrdenamiento();
                boolean ordenInverso = PreferenciasOrdenamiento.isOrdenInverso();
                return o1.compareTo(o2, modo, ordenInverso);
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

            // Always false, so a re-added note that matches an existing entry is reported as
            // changed and its row is rebound.
            @Override
            public boolean areContentsTheSame(Nota oldItem, Nota newItem) {
                return false;
            }

            // Nota.equals decides identity, and so decides which stored entry an add replaces
            // instead of duplicating.
            @Override
            public boolean areItemsTheSame(Nota item1, Nota item2) {
                return item1.equals(item2);
            }
        });
    }

    @Override
    public void onCargarDatosItem(final ItemVH vh, int pos)
    {
        final Nota nota = getItem(pos);
        // Empty title or text hides its label instead of leaving a blank line in the card.
        vh.lblTitulo.setVisibility(nota.getTitulo().equals("") ? View.GONE : View.VISIBLE);
        vh.lblTitulo.setText(nota.getTitulo());
        vh.lblTexto.setVisibility(nota.getTexto().equals("") ? View.GONE : View.VISIBLE);
        vh.lblTexto.setText(nota.getTexto());

        // Sorts the note's item list in place by Item's natural order. It then writes one line per
        // item: a completed or pending marker glyph, a space, the text and a newline. Two items
        // give two lines.
        ArrayList<Item> items = nota.getItems();
        Collections.sort(items);
        vh.lblItems.setVisibility(items.size() == 0 ? View.GONE : View.VISIBLE);
        StringBuilder txtItems = new StringBuilder();
        for(int i=0; i<items.size(); i++)
        {
            Item item = items.get(i);
            txtItems.append((item.isCompleto() ? "ª":"º") + " " + item.getTexto() + "\n");
        }
        vh.lblItems.setText(txtItems.toString());

        vh.carta.setCardBackgroundColor(nota.getColor());

        vh.imgNotificacion.setVisibility((nota.isMostrandoNotificacion()) ? View.VISIBLE : View.GONE);
        vh.imgVentana.setVisibility((nota.isMostrandoVentana()) ? View.VISIBLE : View.GONE);

        // Without an image the container is hidden. Otherwise Picasso loads it into a square of
        // 150 dp converted to pixels, center-cropped.
        vh.contenedorImagen.setVisibility((nota.getImagen() == null) ? View.GONE : View.VISIBLE);
        if(nota.getImagen() != null)
        {
            int tam = Medidas.convertDpToPixel(150);
            Picasso.with(getActivity()).load(nota.getImagen()).resize(tam, tam).centerCrop().into(vh.imgNota);
        }

        // The tag container is hidden when the note has no tags, but cargarEtiquetas still runs so
        // old chips from a recycled holder are cleared.
        vh.contenedorTags.setVisibility((nota.getEtiquetas().size() == 0) ? View.GONE : View.VISIBLE);
        cargarEtiquetas(vh.contenedorTags, nota.getEtiquetas(), nota.getColor());
    }

    /**
     * Sorts the given tag list in place by name and shows at most five chips in a darker shade of
     * the note color. With seven tags, the first five by name appear plus a sixth chip reading
     * "...".
     */
    private void cargarEtiquetas(FlowLayout contenedorTags, ArrayList<Etiqueta> etiquetas, int color)
    {
        Collections.sort(etiquetas, Etiqueta.porNombre);
        int darker = Colores.darker(color, 0.8f);

        boolean hayMas = false;
        // Copies the first five into a new list so the note's own tag list is not shortened.
        if(etiquetas.size() > 5)
        {
            ArrayList<Etiqueta> recortadas = new ArrayList<>();
            for(int i=0; i<5; i++)
            {
                recortadas.add(i, etiquetas.get(i));
            }
            etiquetas = recortadas;
            hayMas= true;
        }

        // The holder is recycled between notes, so previous chips must be removed before adding
        // new ones.
        contenedorTags.removeAllViews();
        for(Etiqueta etiqueta : etiquetas)
        {
            contenedorTags.addView(cargarEtiqueta(etiqueta, darker));
        }

        if(hayMas)
        {
            // A throwaway Etiqueta used only to render the overflow chip.
            Etiqueta etiqueta = new Etiqueta();
            etiqueta.setNombre("...");
            contenedorTags.addView(cargarEtiqueta(etiqueta, darker));
        }

        contenedorTags.requestLayout();
    }

    /**
     * Inflates one chip with no parent so the caller can add it to the flow layout. The text size
     * of 10 is in the TextView default unit, scaled pixels.
     */
    private View cargarEtiqueta(Etiqueta etiqueta, int color)
    {
        CardView cardView = (CardView)LayoutInflater.from(getActivity()).inflate(R.layout.etiqueta_nota, null);
        cardView.setCardBackgroundColor(color);

        TextView textoEtiqueta = (TextView)cardView.findViewById(R.id.textoEtiqueta);
        textoEtiqueta.setTextSize(10);
        textoEtiqueta.setText(etiqueta.getNombre());

        return cardView;
    }

    @Override
    protected ItemVH onCreateItem(ViewGroup parent) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.nota_listado, parent, false);
        return new ItemVH(this, v);
    }

    @Override
    public boolean alSetearItems(ArrayList<Nota> nuevosItems)
    {
        // Keeps the given list object itself as the full set before the base class fills the
        // visible list.
        itemsTodos = nuevosItems;
        return super.alSetearItems(nuevosItems);
    }

    @Override
    public boolean alActualizar(Nota item)
    {
        // Relies on indexOf finding an equal note in the full set, then overwrites that slot so
        // later searches see the edited note.
        int pos = itemsTodos.indexOf(item);
        itemsTodos.set(pos, item);
        return super.alActualizar(item);
    }

    /**
     * Every active filter is evaluated without stopping early; ok becomes false on any mismatch
     * and never returns to true.
     */
    @Override
    public boolean validar(Nota nota)
    {
        // La nota es valida solo si cumple todos los filtros activos
        if(filtros.size() != 0)
        {
            boolean ok = true;
            for(int i=0; i<filtros.size();i++)
            {
                // The key must be a valid ordinal of the enum. Each cast below must match the type
                // stored for that filter, or a ClassCastException is thrown.
                Fragment_BusquedaNota.FiltroBusqueda filtro = Fragment_BusquedaNota.FiltroBusqueda.values()[filtros.keyAt(i)];
                Object datos = filtros.valueAt(i);

                switch (filtro)
                {
                    case titulo:
                        // For presence flags, true requires non-empty content and false requires
                        // empty. With tieneTitulo false, a note titled "Compras" gives equals("")
                        // false, which equals the flag, so it fails.
                        boolean tieneTitulo = (boolean)datos;
                        if(nota.getTitulo().equals("") == tieneTitulo)
                            ok = false;
                        break;
                    case texto:
                        boolean tieneTexto = (boolean)datos;
                        if(nota.getTexto().equals("") == tieneTexto)
                            ok = false;
                        break;
                    case items:
                        boolean tieneItems = (boolean)datos;
                        if((nota.getItems().size() == 0) == tieneItems)
                            ok = false;
                        break;
                    case color:
                        int colorSeleccionado = (int)datos;
                        if(nota.getColor() != colorSeleccionado)
                            ok = false;
                        break;
                    case imagen:
                        boolean tieneImagen = (boolean)datos;
                        if(nota.tieneImagen() != tieneImagen)
                            ok = false;
                        break;
                    case etiquetas:
                        // Every requested tag must be found among the note's tags by contains,
                        // which uses Etiqueta equality. An empty requested list always passes.
                        ArrayList<Etiqueta> etiquetas = (ArrayList<Etiqueta>)datos;
                        boolean contieneTodasLasEtiquetas = true;
                        for(Etiqueta etiqueta : etiquetas)
                        {
                            if(!nota.getEtiquetas().contains(etiqueta))
                                contieneTodasLasEtiquetas = false;
                        }
                        if(!contieneTodasLasEtiquetas)
                            ok = false;
                        break;
                    case archivado:
                        boolean esArchivado = (boolean)datos;
                        if(nota.isArchivado() != esArchivado)
                            ok = false;
                        break;
                    case borrado:
                        boolean esBorrado = (boolean)datos;
                        if(nota.isBorrado() != esBorrado)
                            ok = false;
                        break;
                    case fechaCreacion:
                        // Compares only the calendar day by year, month and day of month in the
                        // default time zone. Times of 10:00 and 23:59 on the same day match.
                        Date fechaCreacion = (Date)datos;
                        Date fechaCreacionNota = nota.getFechaCreacion();
                        if(fechaCreacion.getYear() != fechaCreacionNota.getYear() ||
                                fechaCreacion.getMonth()!= fechaCreacionNota.getMonth() ||
                                fechaCreacion.getDate()!= fechaCreacionNota.getDate())
                            ok = false;
                        break;
                    case fechaEdicion:
                        Date fechaEdicion = (Date)datos;
                        Date fechaEdicionNota = nota.getFechaEdicion();
                        if(fechaEdicion.getYear() != fechaEdicionNota.getYear() ||
                                fechaEdicion.getMonth()!= fechaEdicionNota.getMonth() ||
                                fechaEdicion.getDate()!= fechaEdicionNota.getDate())
                            ok = false;
                        break;
                    case ventana:
                        boolean tieneVentana = (boolean)datos;
                        if(nota.isMostrandoVentana() != tieneVentana)
                            ok = false;
                        break;
                    case notificacion:
                        boolean tieneNotificacion = (boolean)datos;
                        if(nota.isMostrandoNotificacion() != tieneNotificacion)
                            ok = false;
                        break;
                    case notificacionPermanente:
                        boolean notificacionPermanente = (boolean)datos;
                        if(nota.isPermanente() != notificacionPermanente)
                            ok = false;
                        break;
                    default:
                        break;
                }
            }
            return ok;
        }
        // No filters active, so the base class decides.
        return super.validar(nota);
    }

    public void filtrar(String texto, SparseArray<Object> filtros)
    {
        items.beginBatchedUpdates();
        // Stored before the loop because validar reads the field, not the parameter.
        this.filtros = filtros;
        // Clears the visible list one entry at a time. Inside the batch, these removals and the
        // later adds reach the RecyclerView as merged notifications at endBatchedUpdates.
        while (items.size() != 0)
        {
            items.removeItemAt(0);
        }
        for(Nota nota : itemsTodos)
        {
            // Case-insensitive match on title, text or any item's text. An empty search string
            // matches every note because every string contains "".
            boolean condicionTitulo = nota.getTitulo().toLowerCase().contains(texto.toLowerCase());
            boolean condicionTexto = nota.getTexto().toLowerCase().contains(texto.toLowerCase());
            boolean condicionItems = false;
            for(Item item : nota.getItems())
            {
                if(item.getTexto().toLowerCase().contains(texto.toLowerCase()))
                    condicionItems = true;
            }
            if(condicionTitulo || condicionTexto || condicionItems)
            {
                items.add(nota);
            }
            // A note that fails the filters is taken out again right after being added. For a note
            // never added, SortedList.remove returns false and changes nothing.
            if(!validar(nota))
            {
                items.remove(nota);
            }
        }
        items.endBatchedUpdates();
    }

    public ArrayList<Nota> getItemsTodos() {
        return itemsTodos;
    }

    public void setItemsTodos(ArrayList<Nota> notas)
    {
        this.itemsTodos = notas;
    }

    /**
     * Collects the visible notes before clearing, then re-adds them so the SortedList compares
     * them again under the current sort preferences.
     */
    public void ordenar()
    {
        ArrayList<Nota> copia = getArrayListItems();
        items.beginBatchedUpdates();
        while(items.size() != 0)
        {
            items.removeItemAt(0);
        }
        for(Nota nota : copia)
        {
            items.add(nota);
        }
        items.endBatchedUpdates();
    }
}
