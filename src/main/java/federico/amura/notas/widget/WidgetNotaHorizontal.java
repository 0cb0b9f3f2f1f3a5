/*
 * App widget provider that shows one note per widget. It stores the widget-to-note mapping in the
 * Preferencias store "widgets", with the widget id as a string key and the note id as an int
 * value. agregarWidget and quitarWidget maintain that mapping, while getNota and getWidgets read
 * it in each direction. actualizar sends the standard update broadcast for every widget bound to a
 * note; that broadcast reaches onUpdate, which draws each widget in actualizarWidget.
 */
package federico.amura.notas.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import federico.amura.notas.Activity_NuevaNota;
import federico.amura.notas.DAO.NotaDAO;
import federico.amura.notas.MyApp;
import federico.amura.notas.R;
import federico.amura.notas.entidad.Nota;
import federico.amura.notas.soporte.Preferencias;
import federico.amura.notas.soporte.Utiles;

import java.util.ArrayList;
import java.util.Map;

public class WidgetNotaHorizontal extends AppWidgetProvider {
    /**
     * Static application context shared by the static helpers and by actualizarWidget in place of
     * the callback's context.
     */
    private static Context c = MyApp.getContext();
    private static Preferencias prefWidgets = new Preferencias("widgets");

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Removing a widget drops its mapping, so later refreshes of that note no longer target
        // it.
        if (appWidgetIds != null) {
            for (int i = 0; i < appWidgetIds.length; i++) {
                int idWidget = appWidgetIds[i];
                quitarWidget(idWidget);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager awm, int[] allids) {
        super.onUpdate(context, awm, allids);
        for (int i = 0; i < allids.length; i++) {
            int idWidget = allids[i];
            actualizarWidget(awm, idWidget);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (intent.getAction().contentEquals("com.sec.android.widgetapp.APPWIDGET_RESIZE")) {

        }
    }

    public static void actualizar(int idNota) {
        Context c = MyApp.getContext();
        Intent intent = new Intent(c, WidgetNotaHorizontal.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        ArrayList<Integer> idWidgets = getWidgets(idNota);
        // When no widget shows the note, no broadcast is sent.
        if (idWidgets.size() != 0) {
            int[] ids = new int[idWidgets.size()];
            for (int i = 0; i < idWidgets.size(); i++) {
                ids[i] = idWidgets.get(i);
            }
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            c.sendBroadcast(intent);
        }
    }

    private void actualizarWidget(AppWidgetManager awm, int idWidget) {
        // A widget with no saved note gets -1 here and is left unchanged. A saved note that is
        // missing, deleted or archived instead turns the widget grey, with no image and no click
        // action.
        int idNota = getNota(idWidget);
        Nota nota = NotaDAO.getInstance().leer(idNota);
        if (idNota != -1) {
            if (nota != null && !nota.isBorrado() && !nota.isArchivado()) {
                RemoteViews rv = new RemoteViews(c.getPackageName(), R.layout.widget_nota_horizontal);

                rv.setInt(R.id.layout, "setBackgroundColor", nota.getColor());

                rv.setViewVisibility(R.id.contenedorImagen, (nota.getImagen() == null ? View.GONE : View.VISIBLE));

                if (nota.getImagen() != null) {
                    rv.setImageViewUri(R.id.imgNota, nota.getImagen());
                }

                Intent svcIntent = new Intent(c, WidgetListService.class);
                svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, idWidget);
                // Android binds one factory per intent and compares intents without their
                // extras, so the data carries the widget id to give each widget its own list.
                svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
                rv.setRemoteAdapter(R.id.listaWidget, svcIntent);
                awm.notifyAppWidgetViewDataChanged(idWidget, R.id.listaWidget);

                // <onclick /> for the whole widget
                Intent resultIntent = Activity_NuevaNota.getIntentEditar(c, nota, null);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The note id is the request code, so each note gets its own PendingIntent.
                // FLAG_UPDATE_CURRENT replaces the extras of an existing one with the ones just
                // built.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(c, nota.getId(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                rv.setOnClickPendingIntent(R.id.widgetClick, resultPendingIntent);

                // <onclick /> for each item
                Intent itemClick = new Intent(c, ActualizarWidgetRecibidor.class);

                // This broadcast is the template for list rows; each row's fill-in intent from
                // WidgetListFactory adds the tapped item and the note id.
                PendingIntent itemClickPendingIntent = PendingIntent.getBroadcast(c, nota.getId(), itemClick, PendingIntent.FLAG_UPDATE_CURRENT);
                rv.setPendingIntentTemplate(R.id.listaWidget, itemClickPendingIntent);

                awm.updateAppWidget(idWidget, rv);
            } else {
                RemoteViews rv = new RemoteViews(c.getPackageName(), R.layout.widget_nota_horizontal);
                rv.setViewVisibility(R.id.imgNota, View.GONE);
                rv.setInt(R.id.layout, "setBackgroundColor", Utiles.getColor(R.color.grey));
                rv.setOnClickPendingIntent(R.id.widgetClick, null);
                awm.updateAppWidget(idWidget, rv);
            }
        }
    }

    public static void quitarWidget(int idWidget) {
        // Keys are widget ids as strings, so widget 5 is stored as "5". getWidgets and getNota
        // parse every key as an int and cast every value to Integer, so this store must hold only
        // such entries.
        prefWidgets.quitar(idWidget + "");
    }

    public static void agregarWidget(int idWidget, int idNota) {
        prefWidgets.guardar(idWidget + "", idNota);
    }

    /**
     * Reverse lookup by a full scan. With {"3": 10, "7": 10, "8": 4}, asking for note 10 returns
     * widgets 3 and 7 in the map's iteration order.
     */
    public static ArrayList<Integer> getWidgets(int idNota) {
        ArrayList<Integer> widgets = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefWidgets.getPreferencias().getAll().entrySet()) {
            int key = Integer.parseInt(entry.getKey());
            int valor = (Integer) entry.getValue();
            if (valor == idNota) {
                widgets.add(key);
            }
        }
        return widgets;
    }

    public static int getNota(int idWidget) {
        SharedPreferences prefs = prefWidgets.getPreferencias();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            int key = Integer.parseInt(entry.getKey());
            int valor = (Integer) entry.getValue();
            // Keys are unique widget ids, so at most one entry can match and its note is returned
            // at once.
            if (idWidget == key)
                return valor;
        }
        return -1;
    }

}
