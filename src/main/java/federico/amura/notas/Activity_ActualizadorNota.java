/*
 * Base activity that passes note updates on to subclasses through two callbacks. While the
 * activity is started, a local broadcast with action "actualizarNota" can deliver a list under
 * "notas", a single note under "nota", or both. On every resume, notes waiting in the static
 * UtilesActualizar.notasPorActualizar list are handed over, and that list is emptied. Subclasses
 * only implement actualizarNota and actualizarNotas; registering and unregistering the receiver is
 * handled here.
 */
package federico.amura.notas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import federico.amura.notas.entidad.Nota;
import federico.amura.notas.soporte.UtilesActualizar;

import java.util.ArrayList;

public abstract class Activity_ActualizadorNota extends AppCompatActivity {

    private BroadcastReceiver recibidorActualizar;

    {recibidorActualizar=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras are checked independently, so a broadcast that carries a list and a
            // single note triggers both callbacks, the list first.
            ArrayList<Nota> notas= intent.getExtras().getParcelableArrayList("notas"); //Pregunto si hay que actualizar varias notas

            if (notas!=null) {
                actualizarNotas(notas);
            }

            Nota n= intent.getExtras().getParcelable("nota"); //Pregunto si hay que actualizar una nota

            if (n!=null){
                actualizarNota(n);
            }
        }
    };}

    @Override
    protected void onStart(){
        super.onStart();

        // The receiver is registered in onStart and removed in onStop, so it does not receive
        // broadcasts sent while the activity is stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(recibidorActualizar, new IntentFilter("actualizarNota"));
    }

    @Override
    protected void onResume(){
        super.onResume();

        ArrayList<Nota> notasPorActualizar= UtilesActualizar.notasPorActualizar;

        // The list is static and shared. Whichever updater activity resumes first consumes the
        // waiting notes, and later ones find it empty.
        if (notasPorActualizar.size()!=0){
            // The same list object is passed in and then cleared, so an implementation must finish
            // using it inside actualizarNotas.
            actualizarNotas(notasPorActualizar);
            notasPorActualizar.clear();
        }
    }

    @Override
    protected void onStop(){
        LocalBroadcastManager.getInstance(this).unregisterReceiver(recibidorActualizar);
        super.onStop();
    }

    /**
     * Este metodo sera ejecutado cada vez que se actualice una nota
     * @param nota
     */
    abstract public void actualizarNota(Nota nota);

    /**
     * Este metodo sera ejecutado cada vez que se actualice mas de una nota
     * @param notas
     */
    abstract public void actualizarNotas(ArrayList<Nota> notas);
}
