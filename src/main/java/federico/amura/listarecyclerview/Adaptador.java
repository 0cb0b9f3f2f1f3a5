/*
 * Base adapter for a RecyclerView that puts an optional header view at position 0 and an optional
 * footer view at the last position around a list of items, and tracks which item ids are selected.
 * Subclasses hold the data and supply item lookup, binding and add, remove and update logic.
 * Adapter positions are data indexes shifted by one when a header exists. Selection works only
 * after setActionMode: selecting the first id opens the action mode through the activity, and
 * deselecting the last one closes it. Set the header or footer before its listeners, because those
 * setters ignore the listener while no header or footer exists.
 */
package federico.amura.listarecyclerview;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class Adaptador<iVH extends MiItemViewHolder, Id extends Identificable> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used to start the action mode, so selection needs the constructor that takes an activity.
     */
    AppCompatActivity activity;
    /**
     * Selected item ids mapped to true; an id is removed when it is deselected, so size() is the
     * selection count.
     */
    SparseBooleanArray seleccionados = new SparseBooleanArray();
    MiActionMode actionMode;
    View header, footer;
    /**
     * Layout resources for the header and footer; -1 means that part is absent, which tieneHeader
     * and tieneFooter test.
     */
    int resHeader = -1, resFooter = -1;
    RecyclerView recyclerView;
    public OnHeaderClickListener listenerHeaderClick;
    public OnFooterClickListener listenerFooterClick;
    public OnHeaderCreateListener listenerHeaderCreate;
    public OnFooterCreateListener listenerFooterCreate;
    public OnItemClickListener listenerItemClick;
    public OnItemAddedListener listenerItemAdded;
    public OnItemUpdatedListener listenerItemUpdated;
    public OnItemRemovedListener listenerItemRemoved;
    public OnSetItemsListener listenerSetItems;

    //Constructores

    public Adaptador(RecyclerView recyclerView) {
        // In a grid, the header and footer fill a whole row while each item takes one cell; with a
        // span count of 3, position 0 of a list with a header spans 3.
        this.recyclerView = recyclerView;
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) lm;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int pos) {
                    return (esHeader(pos) || esFooter(pos)) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
        // Item ids come from getItemId, so RecyclerView can match views to items across changes.
        setHasStableIds(true);
    }

    public Adaptador(AppCompatActivity activity, RecyclerView recyclerView) {
        this(recyclerView);
        this.activity = activity;
    }

    //Propiedades

    public final RecyclerView getRecyclerView() {
        return recyclerView;
    }

    //Pos & ID

    public final int arreglarPos(int pos) {
        // Turns a data index into an adapter position: with a header, index 2 becomes position 3;
        // without one it stays 2.
        return pos + (tieneHeader() ? 1 : 0);
    }

    abstract int getPos(Id item);

    public final int getPosition(Id item) {
        int pos = getPos(item);
        // Not-found (-1) is passed through unchanged so it is not shifted into a real position.
        if (pos == -1) return pos;
        else return arreglarPos(pos);
    }

    public abstract int getPosPorId(int id);

    @Override
    public final long getItemId(int pos) {
        // Header and footer get an id of position times 5000 (the header at 0 gets 0, a footer at
        // position 4 gets 20000); every other position uses the item's own id.
        return (tieneHeader() || tieneFooter()) && (esHeader(pos) || esFooter(pos)) ? pos * 5000 : getItem(pos).getId();
    }

    public abstract Id getItemPorId(int id);

    //AddRemoveSetUpdate items

    public abstract void agregar(Id item);

    public abstract void agregar(ArrayList<Id> items);

    public abstract void quitar(Id item);

    public abstract void quitar(ArrayList<Id> items);

    public abstract void actualizar(Id item);

    public abstract void actualizar(ArrayList<Id> items);

    public boolean validar(Id item) {
        return true;
    }

    /**
     * Hooks that return true by default; subclasses may override them to return false.
     */
    public boolean alSetearItems(ArrayList<Id> nuevosItems) {
        return true;
    }

    public boolean alAgregar(Id item) {
        return true;
    }

    public boolean alActualizar(Id item) {
        return true;
    }

    public boolean alQuitar(Id item) {
        return true;
    }

    //get

    public abstract Id getItem(int pos);

    public abstract int getCantidadItems();

    public final boolean isUltimoElemento(int pos) {
        // Position of the last item row, skipping the footer: with 6 rows and a footer this is 4.
        return pos == getItemCount() - 1 - (tieneFooter() ? 1 : 0);
    }

    //Views

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        // Header and footer views have no data to bind and are never marked as selected.
        if (esHeader(pos) || esFooter(pos)) return;
        // The activated state shows selection, keyed by the item id truncated to int, the same key
        // setSeleccionado uses.
        holder.itemView.setActivated(isSeleccionado((int) getItemId(pos)));
        onCargarDatosItem((iVH) holder, pos);
    }

    protected abstract void onCargarDatosItem(iVH holder, int pos);

    protected abstract iVH onCreateItem(ViewGroup viewGroup);

    protected View onCreateHeader(ViewGroup viewGroup) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(resHeader, viewGroup, false);
    }

    protected View onCreateFooter(ViewGroup viewGroup) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(resFooter, viewGroup, false);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int tipo) {
        RecyclerView.ViewHolder nuevo = null;
        // Without a header or footer, every view type produces an item holder, whatever tipo is.
        if (!tieneHeader() && !tieneFooter())
            nuevo = onCreateItem(viewGroup);
        else {
            // tipo is an ordinal produced by getItemViewType: header 0, item 1, footer 2.
            switch (ItemType.values()[tipo]) {
                case header:
                    Log.i("", "creando header");
                    header = onCreateHeader(viewGroup);
                    // The cast relies on inflating against the RecyclerView parent, which gives
                    // layout params of the layout manager's type; full span puts the header across
                    // all columns.
                    if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager)
                        ((StaggeredGridLayoutManager.LayoutParams) header.getLayoutParams()).setFullSpan(true);
                    // The listener is read when the posted runnable runs, not when the view is
                    // created.
                    header.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listenerHeaderCreate != null)
                                listenerHeaderCreate.onHeaderCreate(header);
                        }
                    });
                    // The header holder forwards clicks to listenerHeaderClick.
                    nuevo = new hVH(header);
                    break;
                case footer:
                    Log.i("", "creando footer");
                    footer = onCreateFooter(viewGroup);
                    if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager)
                        ((StaggeredGridLayoutManager.LayoutParams) footer.getLayoutParams()).setFullSpan(true);
                    footer.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listenerFooterCreate != null)
                                listenerFooterCreate.onFooterCreate(footer);
                        }
                    });
                    nuevo = new fVH(footer);
                    break;
                case item:
                    Log.i("", "creando item");
                    nuevo = onCreateItem(viewGroup);
                    break;
            }
        }
        return nuevo;
    }

    @Override
    public final int getItemViewType(int pos) {
        // Header is tested before footer, so with a single row that is both it reports header; the
        // -1 branch is never reached because one of the earlier checks always holds.
        return !esHeader(pos) && !esFooter(pos) ? ItemType.item.ordinal() : esHeader(pos) ? ItemType.header.ordinal() : esFooter(pos) ? ItemType.footer.ordinal() : -1;
    }

    //ViewHolders fijos

    class hVH extends RecyclerView.ViewHolder {
        public hVH(final View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listenerHeaderClick != null)
                        listenerHeaderClick.onHeaderClick(itemView);
                }
            });
        }
    }

    class fVH extends RecyclerView.ViewHolder {
        public fVH(final View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listenerFooterClick != null)
                        listenerFooterClick.onFooterClick(itemView);
                }
            });
        }
    }

    //Selecciones

    public final boolean isSeleccionado(int id) {
        // Without an action mode nothing counts as selected, whatever the array holds.
        return esSeleccionable() && seleccionados.get(id);
    }

    public final void setSeleccionado(int id, boolean seleccion) {
        if (esSeleccionable()) {
            if (seleccion) {
                seleccionados.put(id, true);
                // Selection mode opens whenever the array holds exactly one id after a put, and
                // closes when the last id is deleted.
                if (seleccionados.size() == 1) iniciarSeleccion();
            } else {
                seleccionados.delete(id);
                if (seleccionados.size() == 0) finalizarSeleccion();
            }
            // The title is refreshed after each change so it can reflect the new count.
            actionMode.actualizarTitulo();
        }
    }

    abstract void quitarSelecciones();

    public abstract void seleccionarTodo();

    public final int getCantidadSeleccionados() {
        // Returns 0 instead of the array size when selection is disabled.
        return !esSeleccionable() ? 0 : seleccionados.size();
    }

    public final void iniciarSeleccion() {
        // Hands the MiActionMode callback to the activity, which calls its onCreateActionMode;
        // activity must not be null here.
        if (esSeleccionable())
            activity.startSupportActionMode(actionMode);
    }

    public final void finalizarSeleccion() {
        // Only finishes a mode that is actually showing; MiActionMode then clears the selections
        // in onDestroyActionMode.
        if (esSeleccionable() && actionMode != null && actionMode.actionMode != null) actionMode.finalizar();
    }

    public final boolean isSeleccionando() {
        // MiActionMode sets its actionMode field while the mode is shown and sets it back to null
        // when the mode is destroyed.
        return esSeleccionable() && actionMode.actionMode != null;
    }

    public final SparseBooleanArray getSelecciones() {
        return !esSeleccionable() ? null : seleccionados;
    }

    public boolean esSeleccionable() {
        return actionMode != null;
    }

    public void setActionMode(MiActionMode actionMode) {
        this.actionMode = actionMode;
    }

    //Header & Footer

    final boolean esHeader(int pos) {
        return tieneHeader() && pos == 0;
    }

    final boolean esFooter(int pos) {
        // The footer is the last row of getItemCount(), so the subclass's count has to include the
        // header and footer rows.
        return tieneFooter() && pos == getItemCount() - 1;
    }

    public final void setHeader(int res) {
        boolean teniaHeader = tieneHeader();
        resHeader = res;
        // Passing -1 removes the header; any other value installs or replaces it.
        if (res == -1) {
            if (teniaHeader)
                notifyItemRemoved(0);
        } else {
            // Inflates the header right away so getHeader returns the new view and the create
            // listener is posted.
            onCreateViewHolder(recyclerView, ItemType.header.ordinal());
            // An existing header row is changed in place; a new one inserts row 0 and shifts every
            // item down one.
            if (teniaHeader) notifyItemChanged(0);
            else notifyItemInserted(0);
        }
    }

    public final void setFooter(int res) {
        boolean teniaFooter = tieneFooter();
        resFooter = res;
        if (res == -1) {
            // sin footer, la posición que ocupaba es la nueva cantidad de items
            if (teniaFooter)
                notifyItemRemoved(getItemCount());
        } else {
            // Same flow as setHeader; the footer position is read after resFooter is set, so
            // getItemCount already counts it.
            onCreateViewHolder(recyclerView, ItemType.footer.ordinal());
            if (teniaFooter) notifyItemChanged(getItemCount() - 1);
            else notifyItemInserted(getItemCount() - 1);
        }
    }

    public final boolean tieneHeader() {
        return resHeader != -1;
    }

    public final boolean tieneFooter() {
        return resFooter != -1;
    }

    public final View getHeader() {
        // Returns null when no header is set, even if an older header view is still held.
        return !tieneHeader() ? null : header;
    }

    public final View getFooter() {
        return !tieneFooter() ? null : footer;
    }

    //Context

    public final AppCompatActivity getActivity() {
        return activity;
    }

    public final MiActionMode getActionMode() {
        return !esSeleccionable() ? null : actionMode;
    }

    //Definicion de Interfaces

    enum ItemType {header, item, footer}

    public interface OnItemClickListener<Id extends Identificable> {
        void onItemClick(int pos, Id item, View view);
    }

    public interface OnHeaderClickListener {
        void onHeaderClick(View view);
    }

    public interface OnFooterClickListener {
        void onFooterClick(View view);
    }

    public interface OnHeaderCreateListener {
        void onHeaderCreate(View view);
    }

    public interface OnFooterCreateListener {
        void onFooterCreate(View view);
    }

    public interface OnItemAddedListener<Id extends Identificable> {
        void onItemAdded(int posItemAgregado, Id itemAgregado);
    }

    public interface OnItemUpdatedListener<Id extends Identificable> {
        void onItemUpdated(int posItemActualizado, Id itemActualizado);
    }

    public interface OnItemRemovedListener<Id extends Identificable> {
        void onItemRemoved(Id itemEliminado);
    }

    public interface OnSetItemsListener<Id extends Identificable> {
        void onSetItems(ArrayList<Id> nuevosItems);
    }

    //Listeners

    public void setOnItemClickListener(OnItemClickListener<Id> listener) {
        this.listenerItemClick = listener;
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        // Ignored when there is no header, so call setHeader first.
        if (tieneHeader())
            this.listenerHeaderClick = listener;
    }

    public void setOnFooterClickListener(OnFooterClickListener listener) {
        if (tieneFooter())
            this.listenerFooterClick = listener;
    }

    public void setOnHeaderCreateListener(OnHeaderCreateListener listener) {
        if (tieneHeader())
            this.listenerHeaderCreate = listener;
    }

    public void setOnFooterCreateListener(OnFooterCreateListener listener) {
        if (tieneFooter())
            this.listenerFooterCreate = listener;
    }

    public void setOnActionModeListener(MiActionMode.OnActionMode listener) {
        // Ignored until setActionMode has been called.
        if (actionMode != null)
            actionMode.setOnActionModeListener(listener);
    }

    public void setOnItemAddedListener(OnItemAddedListener<Id> listener) {
        listenerItemAdded = listener;
    }

    public void setOnItemUpdatedListener(OnItemUpdatedListener<Id> listener) {
        listenerItemUpdated = listener;
    }

    public void setOnItemDeletedListener(OnItemRemovedListener<Id> listener) {
        listenerItemRemoved = listener;
    }

    public void setOnSetItems(OnSetItemsListener<Id> listener) {
        this.listenerSetItems = listener;
    }
}
