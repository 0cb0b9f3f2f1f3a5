/*
 * Drives the home-screen widget the way a launcher would, using the shadow AppWidgetManager.
 * configurar runs the configuration activity and clicks the card of the chosen note. factory and
 * fila build the list rows from the app's RemoteViewsService. tocar replays a tap by sending the
 * list's PendingIntent template with a row's fill-in intent. Widget bindings are static in
 * WidgetNotaHorizontal, so every test removes its widgets before it ends.
 */
package federico.amura.notas.widget;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.android.internal.widget.IRemoteViewsFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import federico.amura.notas.Activity_NuevaNota;
import federico.amura.notas.DAO.NotaDAO;
import federico.amura.notas.Pruebas;
import federico.amura.notas.R;
import federico.amura.notas.entidad.Item;
import federico.amura.notas.entidad.Nota;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * El widget de la pantalla de inicio (trabajo 16): se elige su nota, lista su titulo, texto e
 * items, un toque en un item lo marca y uno en el titulo abre el editor; al quitarlo se olvida.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Test
    public void elegirNotaMostrarlaTocarlaYQuitarElWidget() throws Exception {
        Pruebas.reiniciarBase();
        Application app = RuntimeEnvironment.getApplication();
        Nota nota = Pruebas.guardarNota("Compras", "Para hoy", "Pan", "Leche");
        // A second note gives configurar a wrong card to skip, so the choice by title actually
        // matters.
        Pruebas.guardarNota("Otra", "");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Como el launcher: cada actualizacion se aplica en un AppWidgetHostView (setRemoteAdapter)
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        int idWidget = widgets.createWidget(WidgetNotaHorizontal.class, R.layout.widget_nota_horizontal);

        Activity_WidgetNota_config activity = configurar(app, idWidget, "Compras");
        // The configuration activity must answer RESULT_OK with the same widget id, or the
        // launcher would discard the widget.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(idWidget, shadowOf(activity).getResultIntent()
                .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals(nota.getId(), WidgetNotaHorizontal.getNota(idWidget));

        // El widget toma el color de la nota y su lista sale del servicio de la app
        View widget = widgets.getViewFor(idWidget);
        assertEquals(nota.getColor(), ((ColorDrawable) widget.getBackground()).getColor());
        ListView listaWidget = widget.findViewById(R.id.listaWidget);
        // The list keeps its click template in its tag, and tocar later combines it with each
        // row's fill-in intent.
        PendingIntent plantilla = (PendingIntent) listaWidget.getTag();
        RemoteViewsService.RemoteViewsFactory factory = factory(listaWidget);
        // The rows are the title, then the text, then each item in stored order.
        assertEquals(Arrays.asList("Compras", "Para hoy", "Pan", "Leche"), filas(app, factory));
        // Only item rows show a checkbox: row 0 is the title and row 2 is "Pan".
        assertEquals(View.GONE, fila(app, factory, 0).findViewById(R.id.contenedorCheckbox).getVisibility());
        assertEquals(View.VISIBLE, fila(app, factory, 2).findViewById(R.id.contenedorCheckbox).getVisibility());

        // Tocar "Pan" lo marca en la base y el widget lo pasa al final
        tocar(app, plantilla, fila(app, factory, 2));
        // In the database "Pan" stays at index 0; only the widget's ordering moves completed items
        // to the end.
        Item pan = NotaDAO.getInstance().leer(nota.getId()).getItems().get(0);
        assertEquals("Pan", pan.getTexto());
        assertTrue(pan.isCompleto());
        // Every update recreates the widget view, so a new factory is built from the new list to
        // see the changed data.
        factory = factory((ListView) widgets.getViewFor(idWidget).findViewById(R.id.listaWidget));
        assertEquals(Arrays.asList("Compras", "Para hoy", "Leche", "Pan"), filas(app, factory));

        // Tocar el titulo abre el editor de la nota
        tocar(app, plantilla, fila(app, factory, 0));
        // Tapping the title starts the editor activity, with the whole note passed as the "nota"
        // extra.
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity_NuevaNota.class.getName(), editor.getComponent().getClassName());
        assertEquals(nota.getId(), ((Nota) editor.getParcelableExtra("nota")).getId());

        // Al quitar el widget el launcher avisa al proveedor, que olvida su nota
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setClass(app, WidgetNotaHorizontal.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, idWidget));
        shadowOf(Looper.getMainLooper()).idle();
        // After the deleted broadcast, getNota returns -1 for a widget id it no longer knows.
        assertEquals(-1, WidgetNotaHorizontal.getNota(idWidget));
    }

    @Test
    public void dosWidgetsMuestranCadaUnoSuNota() throws Exception {
        Pruebas.reiniciarBase();
        Application app = RuntimeEnvironment.getApplication();
        Pruebas.guardarNota("Primera", "");
        Pruebas.guardarNota("Segunda", "");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        int[] ids = widgets.createWidgets(WidgetNotaHorizontal.class, R.layout.widget_nota_horizontal, 2);
        configurar(app, ids[0], "Primera");
        configurar(app, ids[1], "Segunda");

        // El launcher se liga al servicio de cada lista: Android da un solo binder a los intents
        // iguales segun filterEquals, que no mira los extras
        RemoteViewsService servicio = Robolectric.buildService(WidgetListService.class).create().get();
        List<String> titulos = new ArrayList<>();
        List<Intent> intents = new ArrayList<>();
        for (int id : ids) {
            ListView lista = widgets.getViewFor(id).findViewById(R.id.listaWidget);
            intents.add(((RemoteViewsAdapter) lista.getAdapter()).getRemoteViewsServiceIntent());
            IRemoteViewsFactory factory = IRemoteViewsFactory.Stub.asInterface(servicio.onBind(intents.get(intents.size() - 1)));
            // A launcher calls onDataSetChanged before asking for rows; without it the factory has
            // no data to return.
            factory.onDataSetChanged();
            titulos.add(texto(factory.getViewAt(0).apply(app, new FrameLayout(app))));
        }
        // Como al quitar los widgets: el sistema destruye sus factories y el proveedor los olvida
        for (int i = 0; i < ids.length; i++) {
            // Each factory is destroyed with the same intent it was bound with before its widget
            // binding is removed.
            IRemoteViewsFactory.Stub.asInterface(servicio.onBind(intents.get(i))).onDestroy(intents.get(i));
            WidgetNotaHorizontal.quitarWidget(ids[i]);
        }
        // The titles are checked only after cleanup, so the static widget bindings are cleared
        // even when this assertion fails.
        assertEquals(Arrays.asList("Primera", "Segunda"), titulos);
    }

    /**
     * Abre la configuracion del widget como el launcher, toca la tarjeta de la nota y la cierra.
     */
    private static Activity_WidgetNota_config configurar(Application app, int idWidget, String titulo) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, Activity_WidgetNota_config.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, idWidget);
        ActivityController<Activity_WidgetNota_config> controller =
                Robolectric.buildActivity(Activity_WidgetNota_config.class, intent).setup();
        // After setup the RecyclerView has laid out its cards. Every card whose title matches is
        // clicked; with duplicate titles each one would be clicked.
        RecyclerView lista = controller.get().findViewById(R.id.lstNotas);
        for (int i = 0; i < lista.getChildCount(); i++) {
            if (texto(lista.getChildAt(i).findViewById(R.id.lblTitulo)).equals(titulo)) {
                lista.getChildAt(i).performClick();
            }
        }
        // Idling lets the click handler save the choice and finish the activity before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // The activity stays readable after destroy, so the caller can still check its result code
        // and result intent.
        return controller.get();
    }

    /**
     * El factory del servicio con el intent que el proveedor dio como adaptador de la lista, tras
     * onDataSetChanged como lo pide el launcher.
     */
    private static RemoteViewsService.RemoteViewsFactory factory(ListView listaWidget) {
        Intent intent = ((RemoteViewsAdapter) listaWidget.getAdapter()).getRemoteViewsServiceIntent();
        // The service is built with the adapter's intent, so onGetViewFactory sees the same extras
        // the provider set.
        RemoteViewsService servicio = Robolectric.buildService(WidgetListService.class, intent).create().get();
        RemoteViewsService.RemoteViewsFactory factory = servicio.onGetViewFactory(intent);
        factory.onCreate();
        factory.onDataSetChanged();
        return factory;
    }

    /**
     * La fila i como la muestra el launcher (el binder de RemoteViewsService la marca como hija
     * de una lista).
     */
    private static View fila(Application app, RemoteViewsService.RemoteViewsFactory factory, int i) {
        RemoteViews remoteViews = factory.getViewAt(i);
        // Without this flag the row would not be treated as a list child, and its fill-in intent
        // would not be stored where tocar reads it.
        remoteViews.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        return remoteViews.apply(app, new FrameLayout(app));
    }

    private static List<String> filas(Application app, RemoteViewsService.RemoteViewsFactory factory) {
        List<String> textos = new ArrayList<>();
        // getCount is read on every pass, so the loop follows whatever the last onDataSetChanged
        // loaded.
        for (int i = 0; i < factory.getCount(); i++) {
            textos.add(texto(fila(app, factory, i)));
        }
        return textos;
    }

    private static String texto(View vista) {
        // The title and text rows are plain TextViews, while item rows wrap their text in lblItem
        // next to the checkbox.
        TextView texto = vista instanceof TextView ? (TextView) vista : (TextView) vista.findViewById(R.id.lblItem);
        return texto.getText().toString();
    }

    /**
     * Un toque en la fila: la plantilla de la lista se manda con el fill-in intent de la fila.
     */
    private static void tocar(Application app, PendingIntent plantilla, View fila) throws Exception {
        // Because of FLAG_WIDGET_IS_COLLECTION_CHILD, the row's click response is stored under the
        // fillInIntent tag.
        RemoteViews.RemoteResponse respuesta =
                (RemoteViews.RemoteResponse) fila.getTag(com.android.internal.R.id.fillInIntent);
        // The first element of the launch options is the fill-in intent. Sending the template with
        // it merges the row's extras, just as a real tap on the row would.
        plantilla.send(app, 0, respuesta.getLaunchOptions(fila).first);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
