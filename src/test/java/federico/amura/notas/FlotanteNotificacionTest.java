/*
 * Robolectric tests for the floating note windows and the note notifications. Each test first
 * calls iniciar, which empties the database and builds the service; then it changes notes through
 * NotaDAO and UtilesActualizar. The app asks for work with startService, and Robolectric only
 * queues those intents, so atenderServicio must feed them to the service before any window is
 * checked. Windows are read from the shadow WindowManager, notifications from the shadow
 * NotificationManager, and note flags straight from the database. The app and servicio fields are
 * shared by the helpers, and cerrar destroys the service after each test.
 */
package federico.amura.notas;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import federico.amura.notas.DAO.NotaDAO;
import federico.amura.notas.entidad.Item;
import federico.amura.notas.entidad.Nota;
import federico.amura.notas.flotante.ServicioNotasFlotantes;
import federico.amura.notas.soporte.UtilesActualizar;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ventanas flotantes (ServicioNotasFlotantes) y notificaciones (Notificar, DismissRecibidor).
 */
@RunWith(RobolectricTestRunner.class)
public class FlotanteNotificacionTest {

    /**
     * Set by iniciar and used by every helper that reads system services or queued intents.
     */
    private Application app;
    /**
     * Built by iniciar. atenderServicio delivers intents to it, and cerrar destroys it.
     */
    private ServiceController<ServicioNotasFlotantes> servicio;

    @After
    public void cerrar() {
        // Null only if iniciar never got as far as building the service, so there is nothing to
        // destroy.
        if (servicio != null)
            servicio.destroy();
    }

    @Test
    public void ventanaFlotante() {
        iniciar();
        Nota nota = Pruebas.guardarNota("Compras", "Para hoy", "Pan", "Leche");
        //Como el menu de la card: marca la ventana, la guarda y actualiza lo de afuera
        nota.setMostrandoVentana(true);
        NotaDAO.getInstance().actualizarMostrandoVentana(nota);
        UtilesActualizar.actualizarWidgets(nota);
        // The update above only queues a startService intent, so the window exists only after the
        // service has handled it.
        atenderServicio();

        // Only one note is marked, so the first and only note window is the one to check.
        View ventana = ventanas().get(0);
        assertEquals("Compras", texto(ventana, R.id.lblTitulo));
        assertEquals("Para hoy", texto(ventana, R.id.lblTexto));
        RecyclerView items = ventana.findViewById(R.id.listaItems);
        // The note was saved with the two items "Pan" and "Leche", so the list binds two rows.
        assertEquals(2, items.getChildCount());

        //Editada y guardada, como al guardar el editor: la ventana queda donde estaba
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) ventana.getLayoutParams();
        // x and y are joined into one string so that a single assertion can compare the whole
        // position before and after the edit.
        String lugar = p.x + "," + p.y;
        nota.setTitulo("Mercado");
        NotaDAO.getInstance().actualizar(nota);
        UtilesActualizar.actualizarWidgets(nota);
        atenderServicio();
        assertEquals("Mercado", texto(ventana, R.id.lblTitulo));
        p = (WindowManager.LayoutParams) ventana.getLayoutParams();
        assertEquals(lugar, p.x + "," + p.y);

        //Quitada la tarea con el servicio vivo, la alarma que la vuelve a mostrar no agrega otra
        servicio.get().onTaskRemoved(null);
        ShadowAlarmManager alarmas = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarmas.fireAlarm(alarmas.peekNextScheduledAlarm());
        atenderServicio();
        assertEquals(1, ventanas().size());

        //Minimizar, y restaurar tocando las minimizadas
        ventana.findViewById(R.id.btnMinimizar).performClick();
        Pruebas.esperar();
        assertEquals(View.GONE, ventana.getVisibility());
        // With a null id, vista returns the added view that is neither a note window nor the bin,
        // which is the strip of minimized windows. Its width is above 0 while a window is
        // minimized and 0 once all are restored.
        View minimizadas = vista(null);
        assertTrue(minimizadas.getLayoutParams().width > 0);
        // A DOWN and an UP at the same point, with no MOVE between them, count as a tap rather
        // than a drag.
        tocar(minimizadas, MotionEvent.ACTION_DOWN, 10, 10);
        tocar(minimizadas, MotionEvent.ACTION_UP, 10, 10);
        Pruebas.esperar();
        assertEquals(View.VISIBLE, ventana.getVisibility());
        assertEquals(0, minimizadas.getLayoutParams().width);

        //Tocar un item lo completa y lo guarda
        fila(items, "Pan").performClick();
        Pruebas.esperar();
        ImageView check = fila(items, "Pan").findViewById(R.id.imgCheckBox);
        // The check icon is identified by the resource it was inflated from, because Robolectric
        // keeps that id on the drawable.
        assertEquals(R.drawable.checkbox_on_white, shadowOf(check.getDrawable()).getCreatedFromResId());
        // The item is read again from the database, so this proves the completion was saved and
        // not only drawn.
        assertTrue(item(leer(nota.getId()), "Pan").isCompleto());

        //Tocar la card abre el editor de la nota
        ventana.findViewById(R.id.cardClick).performClick();
        // Clicking the card starts an activity, which Robolectric records instead of launching.
        Intent editar = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity_NuevaNota.class.getName(), editar.getComponent().getClassName());
        assertEquals(nota.getId(), ((Nota) editar.getParcelableExtra("nota")).getId());

        //Arrastrada y soltada sobre el cesto se va y queda sin ventana
        int[] cesto = new int[2];
        // The bin's screen position is the target of the drag below.
        vista(R.id.contenedorBorrar).getLocationOnScreen(cesto);
        View drag = ventana.findViewById(R.id.btnDrag);
        //La ventana va a x = rawX + ancho del boton - ancho de la ventana, y = rawY - alto del boton
        float x = cesto[0] - drag.getWidth() + ventana.getWidth(), y = cesto[1] + drag.getHeight();
        tocar(drag, MotionEvent.ACTION_DOWN, 0, 0);
        tocar(drag, MotionEvent.ACTION_MOVE, x, y);
        // Letting the move settle before the UP means the window is already over the bin when it
        // is released.
        Pruebas.esperar();
        tocar(drag, MotionEvent.ACTION_UP, x, y);
        atenderServicio();
        assertTrue(ventanas().isEmpty());
        // Dropping the window on the bin also clears the note's window flag in the database, not
        // just the view.
        assertFalse(leer(nota.getId()).isMostrandoVentana());
    }

    @Test
    public void notificacion() throws PendingIntent.CanceledException {
        iniciar();
        Nota nota = Pruebas.guardarNota("Compras", "Para hoy", "Pan", "Leche");
        nota.setMostrandoNotificacion(true);
        nota.setPermanente(true);
        // actualizar saves both flags at once. Unlike the window, the notification is checked
        // below without feeding the service.
        NotaDAO.getInstance().actualizar(nota);
        UtilesActualizar.actualizarWidgets(nota);

        NotificationManager ntm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(ntm).getAllNotifications().size());
        // The notification is looked up by the note's id, so each note has at most one
        // notification.
        Notification notificacion = shadowOf(ntm).getNotification(nota.getId());
        // A permanent note gives an ongoing notification; the last test checks that a
        // non-permanent one does not.
        assertTrue((notificacion.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The RemoteViews are inflated into a throwaway parent so their texts can be read like
        // normal views.
        View chica = notificacion.contentView.apply(app, new FrameLayout(app));
        assertEquals("Compras", texto(chica, R.id.lblTitulo));
        assertEquals("Para hoy", texto(chica, R.id.lblTexto));
        View grande = notificacion.bigContentView.apply(app, new FrameLayout(app));
        // The expanded view lists each unfinished item as "[  ] " plus its text, with one line per
        // item.
        assertEquals("[  ] Pan\n[  ] Leche\n", texto(grande, R.id.lblItems));

        //Al descartarla Android manda su deleteIntent, que va a DismissRecibidor
        notificacion.deleteIntent.send();
        Pruebas.esperar();
        // The dismissal clears the note's flag in the database as well as removing the
        // notification.
        assertFalse(leer(nota.getId()).isMostrandoNotificacion());
        assertTrue(shadowOf(ntm).getAllNotifications().isEmpty());
    }

    /**
     * Ni ventana ni notificacion para una nota archivada; sin permanente no queda fija; archivar una
     * nota mostrada le quita ambas; las minimizadas soltadas en el cesto se van y quedan sin ventana.
     */
    @Test
    public void reglasVentanaNotificacion() {
        iniciar();
        Nota a = Pruebas.guardarNota("A", "texto a");
        Nota b = Pruebas.guardarNota("B", "texto b");
        Nota c = Pruebas.guardarNota("C", "texto c");
        // C is archived before it is saved, so its window and notification requests must be
        // ignored.
        c.setArchivado(true);
        ArrayList<Nota> notas = new ArrayList<>();
        // All three notes ask for a window, and A and C also ask for a notification, while B does
        // not.
        for (Nota n : new Nota[]{a, b, c}) {
            n.setMostrandoVentana(true);
            n.setMostrandoNotificacion(n != b);
            NotaDAO.getInstance().actualizar(n);
            notas.add(n);
        }
        UtilesActualizar.actualizarWidgets(notas);
        atenderServicio();
        // Two windows, for A and B: C is archived.
        assertEquals(2, ventanas().size());
        NotificationManager ntm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only A's notification: B did not ask for one, and C is archived.
        assertEquals(1, shadowOf(ntm).getAllNotifications().size());
        // A is not permanent, so the ongoing flag is 0.
        assertEquals(0, shadowOf(ntm).getNotification(a.getId()).flags & Notification.FLAG_ONGOING_EVENT);

        a.setArchivado(true);
        // actualizarArchivado saves only the archived flag, and the refresh must take down both
        // A's window and A's notification.
        NotaDAO.getInstance().actualizarArchivado(a);
        UtilesActualizar.actualizarWidgets(a);
        atenderServicio();
        assertEquals(1, ventanas().size());
        assertEquals("B", texto(ventanas().get(0), R.id.lblTitulo));
        assertTrue(shadowOf(ntm).getAllNotifications().isEmpty());

        ventanas().get(0).findViewById(R.id.btnMinimizar).performClick();
        Pruebas.esperar();
        int[] cesto = new int[2];
        vista(R.id.contenedorBorrar).getLocationOnScreen(cesto);
        View minimizadas = vista(null);
        tocar(minimizadas, MotionEvent.ACTION_DOWN, 10, 10);
        // Moving the strip 10 px inside the bin's corner places the touch point over the bin.
        tocar(minimizadas, MotionEvent.ACTION_MOVE, cesto[0] + 10, cesto[1] + 10);
        Pruebas.esperar();
        tocar(minimizadas, MotionEvent.ACTION_UP, cesto[0] + 10, cesto[1] + 10);
        atenderServicio();
        assertTrue(ventanas().isEmpty());
        // Dropping the minimized strip on the bin closes B's window and clears B's flag in the
        // database.
        assertFalse(leer(b.getId()).isMostrandoVentana());
    }

    /**
     * Base vacia y el servicio creado como lo inicia Activity_Principal (sin extras), lo que
     * tambien deja vacias sus listas estaticas de ventanas.
     */
    private void iniciar() {
        Pruebas.reiniciarBase();
        app = RuntimeEnvironment.getApplication();
        // startCommand(0, 1) passes flags 0 and start id 1, as a first plain start would.
        servicio = Robolectric.buildService(ServicioNotasFlotantes.class, new Intent(app, ServicioNotasFlotantes.class))
                .create().startCommand(0, 1);
    }

    /**
     * Lleva al servicio, como Android, los intents que la app le mando con startService.
     */
    private void atenderServicio() {
        // Handling one intent can post work or queue more intents. Three rounds of draining the
        // queue and then waiting let those follow-up intents reach the service too.
        for (int vuelta = 0; vuelta < 3; vuelta++) {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null)
                servicio.withIntent(intent).startCommand(0, 1);
            Pruebas.esperar();
        }
    }

    private List<View> vistasAgregadas() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The shadow keeps every view added to the WindowManager and not yet removed. Note
        // windows, the bin and the minimized strip all appear in this list.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /**
     * Las ventanas de las notas.
     */
    private List<View> ventanas() {
        List<View> ventanas = new ArrayList<>();
        // Only note windows contain btnDrag, which tells them apart from the bin and the minimized
        // strip.
        for (View v : vistasAgregadas())
            if (v.findViewById(R.id.btnDrag) != null)
                ventanas.add(v);
        return ventanas;
    }

    /**
     * La vista agregada con ese id dentro (el cesto), o con null la de las minimizadas.
     */
    private View vista(Integer id) {
        for (View v : vistasAgregadas()) {
            boolean esNota = v.findViewById(R.id.btnDrag) != null, esCesto = v.findViewById(R.id.contenedorBorrar) != null;
            // The first matching view wins. The test fails here rather than returning null when
            // nothing matches.
            if (id == null ? !esNota && !esCesto : v.findViewById(id) != null)
                return v;
        }
        throw new AssertionError("sin vista " + id);
    }

    private static View fila(RecyclerView lista, String texto) {
        // Only rows the RecyclerView has bound as children are searched.
        for (int i = 0; i < lista.getChildCount(); i++)
            if (texto.equals(texto(lista.getChildAt(i), R.id.lblItem)))
                return lista.getChildAt(i);
        throw new AssertionError("sin fila " + texto);
    }

    private static void tocar(View v, int accion, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // An event built this way has no location offset, so getRawX and getRawY equal x and y.
        // The same numbers therefore serve as local and screen coordinates.
        MotionEvent ev = MotionEvent.obtain(t, t, accion, x, y, 0);
        v.dispatchTouchEvent(ev);
        // The event goes back to Android's pool once it has been dispatched.
        ev.recycle();
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Nota leer(int id) {
        // Reads every note again from the DAO so that the flags reflect what was saved, not the
        // test's own Nota object.
        for (Nota n : NotaDAO.getInstance().leerTodo())
            if (n.getId() == id)
                return n;
        throw new AssertionError("sin nota " + id);
    }

    private static Item item(Nota nota, String texto) {
        // The first item whose text matches exactly is returned.
        for (Item i : nota.getItems())
            if (i.getTexto().equals(texto))
                return i;
        throw new AssertionError("sin item " + texto);
    }
}
