/*
 * Pushes a changed note, or a list of them, to every place that shows notes: home-screen widgets,
 * notifications, the floating-notes service and screens inside the app. The actualizarTodo
 * overloads run both halves in turn. actualizarWidgets updates the outside views. actualizarNotas
 * and actualizarNota either broadcast to the app or, when it is not visible, queue the notes in
 * the static notasPorActualizar list.
 */
package federico.amura.notas.soporte;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import federico.amura.notas.MyApp;
import federico.amura.notas.MyLifecycleHandler;
import federico.amura.notas.entidad.Nota;
import federico.amura.notas.flotante.ServicioNotasFlotantes;
import federico.amura.notas.notificacion.Notificar;
import federico.amura.notas.widget.WidgetNotaHorizontal;

import java.util.ArrayList;

public class UtilesActualizar {
    public static final String actualizarNota = "actualizarNota";
    public static final String extra_nota = "nota";
    public static final String extra_notas = "notas";
    private static final Context c = MyApp.getContext();
    /**
     * Static list, shared by all callers, of notes changed while the app was not visible.
     * mandarActualizar keeps at most one entry per note, with matching done by Nota.equals.
     */
    public static ArrayList<Nota> notasPorActualizar = new ArrayList<>();

    public static void actualizarWidgets(ArrayList<Nota> notas) {
        for (Nota nota : notas) {
            // Widgets are refreshed one note at a time, but notifications and floating notes get
            // the whole list in one call.
            WidgetNotaHorizontal.actualizar(nota.getId());
        }
        Notificar.actualizarNotificaciones(notas);
        ServicioNotasFlotantes.actualizarNotas(notas);
    }

    public static void actualizarWidgets(Nota nota) {
        WidgetNotaHorizontal.actualizar(nota.getId());
        Notificar.actualizarNotificacion(nota);
        ServicioNotasFlotantes.actualizarNota(nota);
    }

    public static void actualizarNotas(ArrayList<Nota> notas) {
        // While the app is visible, the change goes out at once as an "actualizarNota" broadcast
        // inside the app.
        // Otherwise it is queued in notasPorActualizar instead.
        boolean visible = MyLifecycleHandler.isApplicationVisible();
        if (visible) {
            Intent intentActualizar = new Intent(actualizarNota);
            intentActualizar.putExtra(extra_notas, notas);
            LocalBroadcastManager.getInstance(c).sendBroadcast(intentActualizar);
        } else {
            mandarActualizar(notas);
        }
    }

    public static void actualizarNota(Nota nota) {
        // Makes the same visibility choice as actualizarNotas. The broadcast carries a single note
        // under extra_nota instead of a list under extra_notas, so a receiver finds it under a
        // different key.
        boolean visible = MyLifecycleHandler.isApplicationVisible();
        if (visible) {
            Intent intentActualizar = new Intent(actualizarNota);
            intentActualizar.putExtra(extra_nota, nota);
            LocalBroadcastManager.getInstance(c).sendBroadcast(intentActualizar);
        } else {
            mandarActualizar(nota);
        }
    }

    public static void actualizarTodo(ArrayList<Nota> notas) {
        actualizarWidgets(notas);
        actualizarNotas(notas);
    }

    public static void actualizarTodo(Nota nota) {
        actualizarWidgets(nota);
        actualizarNota(nota);
    }

    private static void mandarActualizar(ArrayList<Nota> notas) {
        for (Nota nota : notas) {
            // A note already queued is overwritten in place, so the newer object wins and queue
            // order is kept. With [A, B] queued, queuing B' equal to B gives [A, B'], and then a
            // new C gives [A, B', C].
            int pos = notasPorActualizar.indexOf(nota);
            if (pos == -1) {
                notasPorActualizar.add(nota);
            } else {
                notasPorActualizar.set(pos, nota);
            }
        }
    }

    private static void mandarActualizar(Nota nota) {
        int pos = notasPorActualizar.indexOf(nota);
        if (pos == -1) {
            notasPorActualizar.add(nota);
        } else {
            notasPorActualizar.set(pos, nota);
        }
    }
}
