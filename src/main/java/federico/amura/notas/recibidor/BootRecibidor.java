package federico.amura.notas.recibidor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import federico.amura.notas.DAO.NotaDAO;
import federico.amura.notas.entidad.Nota;
import federico.amura.notas.flotante.ServicioNotasFlotantes;
import federico.amura.notas.notificacion.Notificar;

import java.util.ArrayList;

public class BootRecibidor extends BroadcastReceiver {
    public BootRecibidor() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Notifications are cleared on reboot, so they are rebuilt from storage. Notes from
        // leerNotasConVentana go to the floating service.
        ArrayList<Nota> notas = NotaDAO.getInstance().leerNotasConVentana();
        Notificar.notificarTodo();
        ServicioNotasFlotantes.mostrarNotas(notas);
    }
}
