/*
 * Search screen that hosts Fragment_BusquedaNota and relays almost everything to it. Colour, date
 * and label dialog callbacks and note-update broadcasts go straight to the fragment. Editing a
 * note and picking labels launch other activities, whose answers come back to onActivityResult
 * under request codes 2 and 3. After a successful edit the screen sets RESULT_OK with no data.
 * Activity_Principal launches search with code 4 and reloads all its notes on that result. The
 * back key first collapses an expanded toolbar before the screen is left.
 */
package federico.amura.notas;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import federico.amura.notas.dialogo.Dialogo_Color;
import federico.amura.notas.entidad.Etiqueta;
import federico.amura.notas.entidad.Nota;
import federico.amura.notas.fragment.Fragment_BusquedaNota;
import federico.amura.notas.interfaces.OnCerrarFragment;
import federico.amura.notas.interfaces.OnEditarNotaListener;
import federico.amura.notas.interfaces.OnSeleccionarEtiquetas;

import java.util.ArrayList;

public class Activity_BuscarNota extends Activity_ActualizadorNota implements OnCerrarFragment, OnEditarNotaListener,
                                                                              Dialogo_Color.OnColorSeleccionadoListener, DatePickerDialog.OnDateSetListener,
                                                                              OnSeleccionarEtiquetas{

    public static final String tag= Activity_BuscarNota.class.getSimpleName();
    private Fragment_BusquedaNota frgBuscarNota;

    public static Intent getIntent(Context c){
        return new Intent(c, Activity_BuscarNota.class);
    }

    @Override
    protected void onCreate(Bundle state){
        super.onCreate(state);
        setContentView(R.layout.activity);

        FragmentManager fm= getSupportFragmentManager();

        // A fragment is created only on a fresh start. After recreation the fragment manager has
        // restored it, so it is looked up by tag to avoid adding a second copy.
        if (state==null){
            frgBuscarNota=Fragment_BusquedaNota.newInstance();
            fm.beginTransaction().replace(R.id.contenedorFragment, frgBuscarNota, Fragment_BusquedaNota.tag).commit();
        }else{
            frgBuscarNota=(Fragment_BusquedaNota)fm.findFragmentByTag(Fragment_BusquedaNota.tag);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode){

            case 2: //Si vengo de editar
                if (resultCode==RESULT_OK){
                    Nota nota=data.getParcelableExtra("nota");
                    frgBuscarNota.actualizarNota(nota);
                    // This result carries no note, so the caller can only tell that something
                    // changed, not which note.
                    setResult(RESULT_OK);
                }
                break;

            case 3: //Si vengo de seleccionar etiquetas
                //Las etiquetas vienen con el id y los cambios hechos (x ej: el usuario le cambio la letra y color y luego checkeo para agregarlo)

                if (resultCode==RESULT_OK){
                    // The labels come back with their ids and any edits made in the picker, and
                    // the fragment takes them as the new filter selection.
                    ArrayList<Etiqueta> etiquetas=data.getParcelableArrayListExtra("etiquetas");
                    frgBuscarNota.onEtiquetasSeleccionadas(etiquetas);
                }

                break;
        }
    }

    @Override
    public void onBackPressed(){
        // Back collapses the expanded toolbar instead of finishing, so a second back press is
        // needed to leave the screen.
        if (frgBuscarNota.isToolbarExpandido()){
            frgBuscarNota.expandirToolbar(false, true, null);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onCerrarFragment() {
        finish();
    }

    @Override
    public void onEditarNota(Nota nota, View view) {
        Intent intent = Activity_NuevaNota.getIntentEditar(this, nota, view);
        // Code 2 must match the case in onActivityResult that reads the "nota" extra set by
        // Activity_NuevaNota.
        startActivityForResult(intent, 2);
    }

    @Override
    public void onColorSeleccionado(int colorInt, boolean animar) {
        // The animar flag is dropped; the search fragment's handler takes only the colour.
        frgBuscarNota.onColorSeleccionado(colorInt);
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int año, int mes, int dia){
        // Two date pickers share this listener and are told apart by their fragment tag. One for
        // creation date and one for edit date; a picker with any other tag is ignored.
        if ("fechaCreacion".equals(datePickerDialog.getTag())){
            frgBuscarNota.onFechaCreacionSet(año, mes, dia);
        }else if("fechaEdicion".equals(datePickerDialog.getTag())){
            frgBuscarNota.onFechaEdicionSet(año, mes, dia);
        }
    }

    @Override
    public void onSeleccionarEtiquetas(ArrayList<Etiqueta> etiquetas) {
        Intent intent = Activity_SeleccionarEtiqueta.getIntent(this, etiquetas);
        // Code 3 routes the chosen labels back to onEtiquetasSeleccionadas.
        startActivityForResult(intent, 3);
    }

    @Override
    public void actualizarNota(Nota nota){
        frgBuscarNota.actualizarNota(nota);
    }

    @Override
    public void actualizarNotas(ArrayList<Nota> notas){
        frgBuscarNota.actualizarNotas(notas);
    }
}
