/*
 * Handles the broadcast sent when a note's notification is dismissed. It reads the Nota parcelable
 * from the "nota" extra and clears its showing-notification flag. It then stores that flag through
 * NotaDAO and passes the note to UtilesActualizar.actualizarTodo.
 */
package federico.amura.notas.notificacion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import federico.amura.notas.DAO.NotaDAO;
import federico.amura.notas.entidad.Nota;
import federico.amura.notas.soporte.UtilesActualizar;

public class DismissRecibidor  extends BroadcastReceiver {
    public DismissRecibidor() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Nota nota = intent.getExtras().getParcelable("nota");
        nota.setMostrandoNotificacion(false);
        NotaDAO.getInstance().actualizarMostrandoNotificacion(nota);

        UtilesActualizar.actualizarTodo(nota);
    }
}
