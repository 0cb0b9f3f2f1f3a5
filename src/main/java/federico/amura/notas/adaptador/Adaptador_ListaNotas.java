/*
 * Shows notes as cards from a SortedList of Nota, ordered by the mode and direction stored in
 * PreferenciasOrdenamiento. The SortedList callback turns each insert, remove, move and change
 * into the matching RecyclerView notify call. Binding fills a card with title, text, a line per
 * checklist item, the note color, notification and window icons, an optional image loaded with
 * Picasso, and up to five tag chips. The menu button opens a PopupMenu chosen by the current
 * category and passes the picked entry, along with its note, to the registered listener. validar
 * reports whether a note belongs to the current category, and ordenar re-inserts every note so a
 * changed sort preference is applied.
 */
package federico.amura.notas.adaptador;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.util.SortedList;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import federico.amura.listarecyclerview.MiAdaptadorSort;
import federico.amura.listarecyclerview.MiItemViewHolder;
import federico.amura.notas.Activity_Principal;
import federico.amura.notas.R;
import federico.amura.notas.actionmode.ActionMode_EliminarNota;
import federico.amura.notas.entidad.Etiqueta;
import federico.amura.notas.entidad.Item;
import federico.amura.notas.entidad.Nota;
import federico.amura.notas.soporte.Colores;
import federico.amura.notas.soporte.Medidas;
import federico.amura.notas.soporte.PreferenciasOrdenamiento;

import java.util.ArrayList;
import java.util.Collections;

import org.apmem.tools.layouts.FlowLayout;

public class Adaptador_ListaNotas extends MiAdaptadorSort<Adaptador_ListaNotas.ItemVH,Nota> {
    public final static String tag=Adaptador_ListaNotas.class.getSimpleName();
    Activity_Principal.CategoriaNotas categoriaNotas;
    private OnMenuItemClick listenerMenu;
    private boolean conMenu;

    public Adaptador_ListaNotas(AppCompatActivity activity, RecyclerView lista, Activity_Principal.CategoriaNotas categoriaNotas, boolean conMenu) {
        super(activity,lista);
        this.categoriaNotas=categoriaNotas;
        this.conMenu = conMenu;
        // The action mode receives the category too; setCategoriaNotas keeps the two in step.
        setActionMode(new ActionMode_EliminarNota(this,activity,categoriaNotas));
        items=new SortedList<>(Nota.class, new SortedList.Callback<Nota>() {
            @Override
            public int compare(Nota o1, Nota o2) {
                // The preferences are read on every comparison, so changing them does not move
                // notes already in the list until ordenar re-adds them.
                Nota.modoOrdenamiento modo= PreferenciasOrdenamiento.getModoOrdenamiento();
                boolean ordenInverso=PreferenciasOrdenamiento.isOrdenInverso();

                return o1.compareTo(o2,modo,ordenInverso);
            }

            @Override
            public void onInserted(int position, int count) {
                // Each SortedList callback forwards its positions to the matching notify call, so
                // list edits animate without extra notifications.
                notifyItemRangeInserted(position,count);
            }

            @Override
            public void onRemoved(int position, int count) {
                notifyItemRangeRemoved(position,count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                notifyItemMoved(fromPosition,toPosition);
            }

            @Override
            public void onChanged(int position, int count) {
                notifyItemRangeChanged(position,count);
            }

            @Override
            public boolean areContentsTheSame(Nota oldItem, Nota newItem) {
                // Always false, so any note re-added with a matching identity raises onChanged and
                // its card is rebound.
                return false;
            }

            @Override
            public boolean areItemsTheSame(Nota item1, Nota item2) {
                // Nota.equals decides which stored note an added or updated note replaces.
                return item1.equals(item2);
            }
        });
    }

    @Override
    public void onCargarDatosItem(ItemVH vh, int pos) {
        Nota nota=getItem(pos);
        // An empty title hides its label; getTitulo must not return null, because equals is called
        // on it.
        vh.lblTitulo.setVisibility(nota.getTitulo().equals("")? View.GONE:View.VISIBLE);
        vh.lblTitulo.setText(nota.getTitulo());
        vh.lblTexto.setVisibility(nota.getTexto().equals("")?View.GONE:View.VISIBLE);
        vh.lblTexto.setText(nota.getTexto());
        ArrayList<Item> items=nota.getItems();
        // Sorts the note's own item list in place by Item's natural order, so binding reorders the
        // note's data.
        Collections.sort(items);
        vh.lblItems.setVisibility(items.size()==0? View.GONE:View.VISIBLE);
        StringBuilder txtItems=new StringBuilder();
        for (int indice=0;indice<items.size();indice++) {
            Item item=items.get(indice);
            // The line starts with one of two marker characters, picked by isCompleto and drawn
            // with the checkFont typeface set on lblItems.
            txtItems.append((item.isCompleto()?"ª":"º") + " " + item.getTexto() + "\n");
        }
        vh.lblItems.setText(txtItems.toString());
        vh.carta.setCardBackgroundColor(nota.getColor());
        vh.imgNotificacion.setVisibility(nota.isMostrandoNotificacion()?View.VISIBLE:View.GONE);
        vh.imgVentana.setVisibility(nota.isMostrandoVentana()?View.VISIBLE:View.GONE);
        // With no image the container is hidden and nothing is loaded.
        vh.contenedorImagen.setVisibility(nota.getImagen()==null?View.GONE:View.VISIBLE);
        if (nota.getImagen()!=null) {
            // 200 dp converted to pixels; the image is resized to that square and center-cropped.
            int tam= Medidas.convertDpToPixel(200f);
            Picasso.with(getActivity()).load(nota.getImagen()).resize(tam, tam).centerCrop().into(vh.imgNota);
        }
        vh.contenedorTags.setVisibility(nota.getEtiquetas().size()==0?View.GONE:View.VISIBLE);
        cargarEtiquetas(vh.contenedorTags,nota.getEtiquetas(),nota.getColor());
    }

    private void cargarEtiquetas(FlowLayout contenedorTags, ArrayList<Etiqueta> etiquetas,int color) {
        // Sorting by name happens before the cut, so the chips shown are the first five names in
        // that order.
        Collections.sort(etiquetas,Etiqueta.porNombre);


        // Chips use a color made from the note color by Colores.darker with a factor of 0.8.
        int darker=Colores.darker(color,0.8f);
        boolean hayMas=false;
        // Seven tags give five chips plus a "..." chip, six in all; exactly five tags give five
        // chips and no extra.
        if (etiquetas.size()>5) {
            ArrayList<Etiqueta> recortadas=new ArrayList<>();
            for (int i=0;i<5;i++) {
                recortadas.add(i,etiquetas.get(i));
            }
            // Switching to a new list leaves the note's list unchanged apart from the sort.
            etiquetas=recortadas;
            hayMas=true;
        }

        // Holders are recycled, so the chips of the previously bound note must be cleared first.
        contenedorTags.removeAllViews();
        for (Etiqueta etiqueta:etiquetas) {
            contenedorTags.addView(cargarEtiqueta(etiqueta,darker));
        }
        if (hayMas) {
            // A placeholder used only for display and never added to the note.
            Etiqueta etiqueta=new Etiqueta();
            etiqueta.setNombre("...");
            contenedorTags.addView(cargarEtiqueta(etiqueta,darker));
        }
        contenedorTags.requestLayout();
    }

    /**
     * Inflated without a parent; the chip's layout parameters are set when contenedorTags adds it.
     */
    private View cargarEtiqueta(Etiqueta etiqueta,int color){
        @SuppressLint("InflateParams")
        CardView cardView=(CardView)LayoutInflater.from(getActivity()).inflate(R.layout.etiqueta_nota,null);
        cardView.setCardBackgroundColor(color);
        TextView textoEtiqueta=(TextView)cardView.findViewById(R.id.textoEtiqueta);
        // Text size 10 in the TextView default unit, scaled pixels.
        textoEtiqueta.setTextSize(10);
        textoEtiqueta.setText(etiqueta.getNombre());
        return cardView;
    }

    @Override
    protected ItemVH onCreateItem(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nota_listado, parent, false);
        return new ItemVH(this,v);
    }

    @Override
    public boolean validar(Nota nota) {
        return nota.isCategoria(categoriaNotas);
    }

    class ItemVH extends MiItemViewHolder {
        CardView carta;
        ImageView imgNotificacion;
        ImageView imgVentana;
        View contenedorImagen;
        ImageView imgNota;
        TextView lblTitulo;
        TextView lblTexto;
        TextView lblItems;
        View btnMenu;
        FlowLayout contenedorTags;

        public ItemVH(Adaptador_ListaNotas ad,View view) {
            super(ad,view);

            carta=(CardView)view.findViewById(R.id.cardNotas);
            carta.setPreventCornerOverlap(true);
            imgNotificacion=(ImageView)view.findViewById(R.id.imgNotificacion);
            imgVentana=(ImageView)view.findViewById(R.id.imgVentana);
            contenedorImagen=view.findViewById(R.id.contenedorImagen);
            imgNota=(ImageView)view.findViewById(R.id.imgNota);
            lblTitulo=(TextView)view.findViewById(R.id.lblTitulo);
            lblTexto=(TextView)view.findViewById(R.id.lblTexto);
            lblItems=(TextView)view.findViewById(R.id.lblItems);
            // The typeface is created from the asset each time a holder is built.
            lblItems.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/checkFont.ttf"));
            btnMenu=view.findViewById(R.id.btnMenuNota);
            btnMenu.setVisibility(conMenu ? View.VISIBLE: View.GONE);
            btnMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu opens only when this card's id, cast to int, is not selected and
                    // the holder is bound to a position.
                    if (!isSeleccionado((int) getItemId())&&getAdapterPosition()!=RecyclerView.NO_POSITION) {
                        Nota nota=getItem(getAdapterPosition());
                        PopupMenu popupMenu=new PopupMenu(getActivity(),btnMenu);
                        // The default menu, which the switch replaces for each listed category.
                        int menu=R.menu.frg_principal_menu;
                        switch (categoriaNotas){
                            case notas:
                                menu=R.menu.frg_principal_menu;break;
                            case archivadas:
                                menu=R.menu.frg_principal_menu_archivado;break;
                            case borradas:
                                menu=R.menu.frg_principal_menu_borrado;break;
                        }

                        popupMenu.inflate(menu);
                        // Only the main notes menu has the show and cancel pairs; exactly one
                        // entry of each pair is visible, depending on the note's state.
                        if (categoriaNotas== Activity_Principal.CategoriaNotas.notas) {
                            popupMenu.getMenu().findItem(R.id.frgPrincipal_menu_mostrarNotificacion).setVisible(!nota.isMostrandoNotificacion());
                            popupMenu.getMenu().findItem(R.id.frgPrincipal_menu_cancelarNotificacion).setVisible(nota.isMostrandoNotificacion());
                            popupMenu.getMenu().findItem(R.id.frgPrincipal_menu_mostrarVentana).setVisible(!nota.isMostrandoVentana());
                            popupMenu.getMenu().findItem(R.id.frgPrincipal_menu_cancelarVentana).setVisible(nota.isMostrandoVentana());
                        }
                        // Without a listener, the popup still shows, but the adapter handles no
                        // clicks on it.
                        if (listenerMenu!=null)
                            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    // The note captured when the menu opened is the one passed on.
                                    return listenerMenu.onMenuItemClick(nota,item);
                                }
                            });
                        popupMenu.show();
                    }
                }
            });
            contenedorTags=(FlowLayout) view.findViewById(R.id.contenedorTags);
        }
    }

    public void setCategoriaNotas(Activity_Principal.CategoriaNotas categoriaNotas) {
        if (getActionMode()!=null) {
            ((ActionMode_EliminarNota)getActionMode()).setCategoriaNotas(categoriaNotas);
        }
        // The menu choice reads this field at click time, so the new category applies to the next
        // menu opened.
        this.categoriaNotas=categoriaNotas;
    }

    public interface OnMenuItemClick {
        boolean onMenuItemClick(Nota item, MenuItem menuItem);
    }

    public void setOnMenuItemClickListener(OnMenuItemClick listener) {
        this.listenerMenu =listener;
    }

    /**
     * A SortedList places an item only when it is added, so re-adding every note is what applies
     * the current comparison.
     */
    public void ordenar() {
        // The notes are read out before clearing so that they can be added back.
        ArrayList<Nota> copia=getArrayListItems();
        // Batching merges the removals and additions into combined notifications.
        items.beginBatchedUpdates();
        while (items.size()!=0) {
            // Removing at index 0 until the list is empty clears it one entry at a time.
            items.removeItemAt(0);
        }
        for (Nota nota:copia
                ) {
            items.add(nota);
        }
        items.endBatchedUpdates();
    }
}
