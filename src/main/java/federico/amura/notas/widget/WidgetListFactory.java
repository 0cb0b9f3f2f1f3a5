/*
 * Supplies the rows for a note widget's list: the note's title, its text, then its items in sorted
 * order. onDataSetChanged reloads the note from NotaDAO whenever the widget asks for fresh data.
 * getViewAt turns each row into a RemoteViews with a checkbox for real items. Each row also gets a
 * fill-in intent carrying the row and the note id.
 */
package federico.amura.notas.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import federico.amura.notas.DAO.NotaDAO;
import federico.amura.notas.R;
import federico.amura.notas.entidad.Item;
import federico.amura.notas.entidad.Nota;

import java.util.ArrayList;
import java.util.Collections;

public class WidgetListFactory implements RemoteViewsService.RemoteViewsFactory {
    private ArrayList<Item> items = new ArrayList<>();
    private Context context = null;
    private int idNota;

    public WidgetListFactory(Context context, int idNota) {
        this.context = context;
        this.idNota = idNota;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDataSetChanged() {
        Nota nota = NotaDAO.getInstance().leer(idNota);
        // The returned list is sorted by Item's natural order before the pseudo-rows are added at
        // its head.
        items = nota.getItems();
        Collections.sort(items);
        // Text is inserted at index 0 before the title is, so a note with both yields [title,
        // text, items...]. An empty title or text adds no row. Ids -1 and -2 mark these rows here
        // and in ActualizarWidgetRecibidor.
        if (!nota.getTexto().equals("")) {
            Item texto = new Item();
            texto.setId(-2);
            texto.setTexto(nota.getTexto());
            items.add(0, texto);
        }
        if (!nota.getTitulo().equals("")) {
            Item titulo = new Item();
            titulo.setId(-1);
            titulo.setTexto(nota.getTitulo());
            items.add(0, titulo);
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews remoteView = new RemoteViews(
                context.getPackageName(), R.layout.lista_widget_item);
        Item item = items.get(position);

        remoteView.setTextViewText(R.id.lblItem, item.getTexto());
        if (item.getId() != -1 && item.getId() != -2) {
            remoteView.setViewVisibility(R.id.contenedorCheckbox, View.VISIBLE);
            remoteView.setImageViewResource(R.id.imgCheckBox, item.isCompleto() ? R.drawable.checkbox_on_white : R.drawable.checkbox_off_white);
        } else {
            remoteView.setViewVisibility(R.id.contenedorCheckbox, View.GONE);
        }

        Intent fillInIntent = new Intent();
        // This fill-in intent is merged into the broadcast template that WidgetNotaHorizontal sets
        // on the list. A tap therefore delivers both extras to ActualizarWidgetRecibidor.
        fillInIntent.putExtra("item", item);
        fillInIntent.putExtra("idNota", idNota);

        remoteView.setOnClickFillInIntent(R.id.itemWidget, fillInIntent);

        return remoteView;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the widget host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
