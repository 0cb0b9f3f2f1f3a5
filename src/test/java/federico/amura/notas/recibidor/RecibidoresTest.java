/*
 * Checks that the app's broadcast receivers rebuild what notes show outside the app. Each test
 * clears state with prepararApp and stores notes with chosen flags through guardar. It then sends
 * a system broadcast and idles the main looper so the receiver runs. Afterwards it inspects the
 * shadow notification manager and, through ventanas, the start request sent to the floating-notes
 * service. The widget test also checks that the home-screen widget was redrawn.
 */
package federico.amura.notas.recibidor;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import federico.amura.notas.DAO.NotaDAO;
import federico.amura.notas.Pruebas;
import federico.amura.notas.R;
import federico.amura.notas.entidad.Nota;
import federico.amura.notas.flotante.ServicioNotasFlotantes;
import federico.amura.notas.widget.WidgetNotaHorizontal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Trabajo 17: tras reiniciar el telefono vuelven las notificaciones y las ventanas de las notas
 * marcadas; tras actualizar la app se refresca todo.
 */
@RunWith(RobolectricTestRunner.class)
public class RecibidoresTest {

    @Test
    public void alReiniciarVuelvenNotificacionesYVentanas() {
        Application app = prepararApp();
        Nota aviso = guardar("Aviso", true, false, false);
        Nota ventana = guardar("Ventana", false, true, false);
        // This note has every flag set but is archived. The later counts of one notification and
        // one window show that archived notes are skipped.
        guardar("Archivada", true, true, true);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcast receivers run on the main looper, which Robolectric keeps paused until it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowNotificationManager notificaciones = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Only "Aviso" qualifies: "Ventana" has no notification flag and "Archivada" is archived.
        assertEquals(1, notificaciones.size());
        Notification notificacion = notificaciones.getNotification(aviso.getId());
        // The ongoing flag matches permanente, which guardar sets equal to the notification flag.
        assertTrue((notificacion.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The notification uses a custom content view, so it is inflated into a throwaway parent
        // to read the title.
        assertEquals("Aviso", texto(notificacion.contentView.apply(app, new FrameLayout(app)), R.id.lblTitulo));
        assertEquals(Arrays.asList(ventana.getTitulo()), ventanas(app));
    }

    @Test
    public void alActualizarLaAppSeRefrescaTodo() {
        Application app = prepararApp();
        Nota aviso = guardar("Aviso", true, false, false);
        guardar("Ventana", false, true, false);
        Nota enWidget = guardar("En widget", false, false, false);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The widget is bound to its note before the broadcast, so the update has something to
        // refresh.
        int idWidget = widgets.createWidget(WidgetNotaHorizontal.class, R.layout.widget_nota_horizontal);
        WidgetNotaHorizontal.agregarWidget(idWidget, enWidget.getId());

        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowNotificationManager notificaciones = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(1, notificaciones.size());
        assertEquals("Aviso", texto(notificaciones.getNotification(aviso.getId()).contentView.apply(app, new FrameLayout(app)), R.id.lblTitulo));
        // The widget view only gets the note's color as its background once it has been redrawn,
        // so this shows the widget was refreshed.
        assertEquals(enWidget.getColor(), ((ColorDrawable) widgets.getViewFor(idWidget).getBackground()).getColor());
        assertEquals(Arrays.asList("Ventana"), ventanas(app));
        // The widget-to-note binding is held statically by the provider, so it is removed to keep
        // it out of later tests.
        WidgetNotaHorizontal.quitarWidget(idWidget);
    }

    /**
     * Base vacia y ninguna ventana de otra prueba: el servicio olvida sus ventanas al destruirse.
     */
    private static Application prepararApp() {
        Pruebas.reiniciarBase();
        // The service is created and destroyed immediately, only to make it drop any window list
        // left by an earlier test.
        Robolectric.buildService(ServicioNotasFlotantes.class).create().destroy();
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Each note is saved with one item and then updated with the flags. For example,
     * guardar("Aviso", true, false, false) gives a note with a permanent notification, no window,
     * and not archived.
     */
    private static Nota guardar(String titulo, boolean notificacion, boolean ventana, boolean archivada) {
        Nota nota = Pruebas.guardarNota(titulo, "texto de " + titulo, "uno");
        nota.setMostrandoNotificacion(notificacion);
        nota.setPermanente(notificacion);
        nota.setMostrandoVentana(ventana);
        nota.setArchivado(archivada);
        NotaDAO.getInstance().actualizar(nota);
        return nota;
    }

    /**
     * Corre el servicio de notas flotantes con el pedido que se le hizo y da los titulos de las
     * ventanas que agrega; luego lo destruye.
     */
    private static List<String> ventanas(Application app) {
        // The call takes the oldest queued start request. Checking its class proves the receiver
        // asked the floating-notes service.
        Intent pedido = shadowOf(app).getNextStartedService();
        assertEquals(ServicioNotasFlotantes.class.getName(), pedido.getComponent().getClassName());
        ServiceController<ServicioNotasFlotantes> servicio =
                Robolectric.buildService(ServicioNotasFlotantes.class, pedido).create().startCommand(0, 1);
        // The service loads its notes through the DAO threads, so the main looper must run until
        // they answer.
        Pruebas.esperar();
        List<String> titulos = new ArrayList<>();
        WindowManager wm = (WindowManager) servicio.get().getSystemService(Context.WINDOW_SERVICE);
        // The shadow window manager lists every view the service added, and only views holding a
        // title view are counted as note windows.
        for (View vista : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            View titulo = vista.findViewById(R.id.lblTitulo);
            if (titulo != null) {
                titulos.add(((TextView) titulo).getText().toString());
            }
        }
        // The service is destroyed so its windows do not carry over into another test.
        servicio.destroy();
        return titulos;
    }

    private static String texto(View vista, int id) {
        return ((TextView) vista.findViewById(id)).getText().toString();
    }
}
