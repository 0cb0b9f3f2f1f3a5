/*
 * Handles taps on rows of a note widget's list, using the extras that WidgetListFactory filled in
 * for each row. Ids -1 and -2 mark the title and text rows; tapping one opens the note for editing
 * in a new, cleared task. Tapping a real item flips its completed state, saves it and refreshes
 * every view of its note.
 */
package federico.amura.notas.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import federico.amura.notas.Activity_NuevaNota;
import federico.amura.notas.DAO.ItemDAO;
import federico.amura.notas.DAO.NotaDAO;
import federico.amura.notas.entidad.Item;
import federico.amura.notas.entidad.Nota;
import federico.amura.notas.soporte.UtilesActualizar;

public class ActualizarWidgetRecibidor extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Item item = intent.getParcelableExtra("item");
        // The title and text rows are found through this id, because those rows are built in
        // memory rather than read from storage.
        int idNota = intent.getIntExtra("idNota", 0);
        if (item.getId() != -1 && item.getId() != -2) {
            item.setCompleto(!item.isCompleto());
            ItemDAO.getInstance().actualizar(item);
            Nota nota = NotaDAO.getInstance().leer(item.getIdNota());
            UtilesActualizar.actualizarTodo(nota);
        } else {
            Nota nota = NotaDAO.getInstance().leer(idNota);
            Intent intentEditar = Activity_NuevaNota.getIntentEditar(context, nota, null);
            intentEditar.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intentEditar);
        }
    }
}
