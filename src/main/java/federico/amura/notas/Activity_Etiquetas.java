/*
 * Label management screen that hosts Fragment_Etiqueta. The label dialogs report added or edited
 * labels to this activity, which forwards them to the fragment. Editing a label sets RESULT_OK,
 * and Activity_Principal, which opens this screen with request code 4, answers that result by
 * reloading its notes. The back key first leaves selection mode, then hides the search bar, and
 * only after that closes the screen.
 */
package federico.amura.notas;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import federico.amura.notas.dialogo.Dialogo_Etiqueta;
import federico.amura.notas.entidad.Etiqueta;
import federico.amura.notas.fragment.Fragment_Etiqueta;
import federico.amura.notas.interfaces.OnCerrarFragment;

public class Activity_Etiquetas extends AppCompatActivity implements OnCerrarFragment,
                                                                     Dialogo_Etiqueta.OnEtiquetaEditada, Dialogo_Etiqueta.OnEtiquetaAgregada{

    private Fragment_Etiqueta frgEtiqueta;

    public static Intent getIntent(Context context){
        return new Intent(context, Activity_Etiquetas.class);
    }

    @Override
    protected void onCreate(Bundle state){
        super.onCreate(state);
        setContentView(R.layout.activity);

        FragmentManager fm=getSupportFragmentManager();

        // The fragment is created only on first start; on recreation the restored instance is
        // found again by its tag.
        if (state==null){
            FragmentTransaction transaction=fm.beginTransaction();
            frgEtiqueta=Fragment_Etiqueta.newInstance();
            transaction.replace(R.id.contenedorFragment,frgEtiqueta, Fragment_Etiqueta.tag);
            transaction.commit();
        }else{
            frgEtiqueta=(Fragment_Etiqueta)fm.findFragmentByTag(Fragment_Etiqueta.tag);
        }
    }

    @Override
    public void onCerrarFragment() {
        finish();
    }

    @Override
    public void onBackPressed(){
        // The order matters: each back press undoes one state, with selection mode before search,
        // and only a press with neither active finishes the activity.
        if (frgEtiqueta.isSeleccionando()){
            frgEtiqueta.dejarDeSeleccionar();
        }else if (frgEtiqueta.isBusquedaVisible()){
            frgEtiqueta.mostrarBusqueda(false);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onEtiquetaAgregada(Etiqueta etiqueta) {
        // Adding a label sets no result, so additions alone do not make the main screen reload.
        frgEtiqueta.onEtiquetaAgregada(etiqueta);
    }

    @Override
    public void onEtiquetaEditada(Etiqueta etiqueta) {
        // The main screen reloads its cards so that they show the new name.
        setResult(RESULT_OK);
        frgEtiqueta.onEtiquetaEditada(etiqueta);
    }
}
