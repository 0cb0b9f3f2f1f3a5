package federico.amura.notas.recibidor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import federico.amura.notas.DAO.NotaDAO;
import federico.amura.notas.entidad.Nota;
import federico.amura.notas.soporte.UtilesActualizar;

import java.util.ArrayList;

public class UpgradeRecibidor extends BroadcastReceiver {
    public UpgradeRecibidor() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every stored note is reloaded and refreshed, not just those with notifications.
        ArrayList<Nota> notas = NotaDAO.getInstance().leerTodo();
        UtilesActualizar.actualizarTodo(notas);
    }
}
