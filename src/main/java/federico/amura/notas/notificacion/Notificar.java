/*
 * Builds and posts a custom notification for a Nota, or cancels it when the note is unflagged,
 * deleted or archived. The note id is both the notification id and the PendingIntent request code,
 * so each note has one notification and its own intents. Swiping it away or pressing its cancel
 * button sends the note to DismissRecibidor. Tapping it fires the Intent from
 * Activity_NuevaNota.getIntentEditarWidget. notificarTodo reposts the notes that NotaDAO picks for
 * notifying, and actualizarNotificacion chooses between posting and cancelling. The Context and
 * NotificationManager are static and are taken from MyApp when the class loads.
 */
package federico.amura.notas.notificacion;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import federico.amura.notas.Activity_NuevaNota;
import federico.amura.notas.DAO.NotaDAO;
import federico.amura.notas.MyApp;
import federico.amura.notas.R;
import federico.amura.notas.entidad.Item;
import federico.amura.notas.entidad.Nota;
import federico.amura.notas.soporte.Medidas;
import federico.amura.notas.soporte.Utiles;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

@SuppressLint("SimpleDateFormat")
public class Notificar {
    private static int icono = R.drawable.ic_speaker_notes_white_24dp;
    /**
     * Set once at class load, so MyApp.getContext must already return a usable Context when
     * Notificar is first touched.
     */
    private static Context c = MyApp.getContext();
    private static NotificationManager ntm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void mostrarNotificacion(Nota nota) {
        if(nota != null) {
            // A null note is ignored entirely. A note that is not flagged for showing, or is
            // deleted or archived, has any existing notification removed instead.
            if (!nota.isMostrandoNotificacion() || nota.isBorrado() || nota.isArchivado()) {
                Notificar.cancelarNotificacion(nota.getId());
                return;
            }

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(c);
            mBuilder.setAutoCancel(true);

            String notificacionTitulo = nota.getTitulo();
            String notificacionTexto = nota.getTexto();

            mBuilder.setSmallIcon(icono);
            // A permanent note gives an ongoing notification that the user cannot swipe away.
            mBuilder.setOngoing(nota.isPermanente());
            // Stamped with the current time on every repost, so the shown time is the last refresh
            // and not when the note was created.
            mBuilder.setWhen(Calendar.getInstance().getTimeInMillis());


            // This later call replaces the earlier setAutoCancel(true), so tapping the content
            // leaves the notification in place.
            mBuilder.setAutoCancel(false);
            mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

            Intent deleteIntent = new Intent(c, DismissRecibidor.class);
            deleteIntent.putExtra("nota", nota);
            // Using the note id as request code keeps one PendingIntent per note.
            // FLAG_UPDATE_CURRENT swaps in the extras of this newest copy of the note, so the
            // dismiss receiver gets current data.
            PendingIntent deletePendingIntent = PendingIntent.getBroadcast(c, nota.getId(), deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setDeleteIntent(deletePendingIntent);

            Intent resultIntent = Activity_NuevaNota.getIntentEditarWidget(c, nota);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(c, nota.getId(), resultIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
            mBuilder.setContentIntent(resultPendingIntent);

            Notification notificacion = mBuilder.build();

            Bitmap bmp = null;
            if (nota.getImagen() != null) {
                String filepath = nota.getImagen().toString().replace("file://", "");
                bmp = BitmapFactory.decodeFile(filepath);

                // The bitmap is shrunk to fit 128 dp, converted to pixels for the device density.
                if (bmp != null)
                    bmp = Utiles.scaleDownBitmap(bmp, Medidas.convertDpToPixel(128));
            }

            RemoteViews cvChico = new RemoteViews(c.getPackageName(), R.layout.notificacion);
            cvChico.setViewVisibility(R.id.contenedorImagen, (bmp == null) ? View.GONE : View.VISIBLE);
            if (bmp != null)
                cvChico.setImageViewBitmap(R.id.imgNota, bmp);
            // RemoteViews can only call view methods by name, so the background color is applied
            // through the setBackgroundColor setter.
            cvChico.setInt(R.id.layout, "setBackgroundColor", nota.getColor());

            cvChico.setViewVisibility(R.id.lblTitulo, (nota.getTitulo().equals("")) ? View.GONE : View.VISIBLE);
            cvChico.setTextViewText(R.id.lblTitulo, notificacionTitulo);

            cvChico.setViewVisibility(R.id.lblTexto, (nota.getTexto().equals("")) ? View.GONE : View.VISIBLE);
            cvChico.setTextViewText(R.id.lblTexto, notificacionTexto);

            ArrayList<Item> items = nota.getItems();
            // Items are sorted by Item's natural ordering before the checklist text is built.
            Collections.sort(items);

            cvChico.setViewVisibility(R.id.lblItems, (items.size() == 0) ? View.GONE : View.VISIBLE);
            StringBuilder txtItems = new StringBuilder();
            // Each item becomes one line. For example, a completed "milk" and a pending "bread"
            // give "[x] milk\n[  ] bread\n".
            for (int i = 0; i < items.size(); i++) {
                Item item = items.get(i);
                String s = item.isCompleto() ? "[x]" : "[  ]";
                txtItems.append(s + " " + item.getTexto() + "\n");
            }

            cvChico.setTextViewText(R.id.lblItems, txtItems.toString());

            // En la vista chica, si hay texto se ocultan los items
            if (!nota.getTexto().equals("") && nota.getItems(false).size() != 0)
                cvChico.setViewVisibility(R.id.lblItems, View.GONE);

            notificacion.contentView = cvChico;

            // Only from Jelly Bean on is the expanded layout built and set as bigContentView.
            // Older devices show only the small view.
            if (Utiles.esJellyBean()) {
                RemoteViews cvGrande = new RemoteViews(c.getPackageName(), R.layout.notificacion_expandida);

                cvGrande.setViewVisibility(R.id.contenedorImagen, (bmp == null) ? View.GONE : View.VISIBLE);
                cvGrande.setImageViewBitmap(R.id.imgNota, bmp);
                cvGrande.setInt(R.id.layout, "setBackgroundColor", nota.getColor());

                cvGrande.setViewVisibility(R.id.lblTitulo, (nota.getTitulo().equals("")) ? View.GONE : View.VISIBLE);
                cvGrande.setTextViewText(R.id.lblTitulo, notificacionTitulo);

                cvGrande.setViewVisibility(R.id.lblTexto, (nota.getTexto().equals("")) ? View.GONE : View.VISIBLE);
                cvGrande.setTextViewText(R.id.lblTexto, notificacionTexto);

                cvGrande.setViewVisibility(R.id.lblItems, (items.size() == 0) ? View.GONE : View.VISIBLE);
                cvGrande.setTextViewText(R.id.lblItems, txtItems.toString());

                notificacion.bigContentView = cvGrande;

                // The cancel button fires the same broadcast as a swipe-dismiss, so both paths go
                // through DismissRecibidor.
                cvGrande.setOnClickPendingIntent(R.id.btnCancelarNotificacion, deletePendingIntent);
                cvGrande.setOnClickPendingIntent(R.id.notificacion_click, resultPendingIntent);
            }

            cvChico.setOnClickPendingIntent(R.id.btnCancelarNotificacion, deletePendingIntent);
            cvChico.setOnClickPendingIntent(R.id.notificacion_click, resultPendingIntent);

            // Posting again with the same note id replaces the earlier notification instead of
            // adding a second one.
            ntm.notify(nota.getId(), notificacion);
        }
    }

    public static void cancelarNotificacion(int idNota) {
        ntm.cancel(idNota);
    }

    public static void cancelarTodo() {
        ntm.cancelAll();
    }

    /**
     * Reposts every note returned by leerNotasANotificar.
     */
    public static void notificarTodo() {
        ArrayList<Nota> notas = NotaDAO.getInstance().leerNotasANotificar();
        for (int i = 0; i < notas.size(); i++)
            mostrarNotificacion(notas.get(i));
    }

    /**
     * Posts or cancels depending only on the note's showing flag. mostrarNotificacion still
     * cancels flagged notes that are deleted or archived.
     */
    public static void actualizarNotificacion(Nota nota) {
        if (nota.isMostrandoNotificacion()) {
            mostrarNotificacion(nota);
        } else {
            cancelarNotificacion(nota.getId());
        }
    }

    public static void actualizarNotificaciones(ArrayList<Nota> notas)  {
        for (Nota nota : notas)
            actualizarNotificacion(nota);
    }
}
