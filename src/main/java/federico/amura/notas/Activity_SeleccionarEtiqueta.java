/*
 * Hosts one tag-selection fragment in R.layout.activity and returns the fragment's selected tags
 * to the caller. The starting list of Etiqueta objects arrives through the intent built by
 * getIntent(Context, list). The selection goes back as the result under the same extra key by one
 * of two paths: a back press when the fragment has no search to clear, or the fragment calling
 * onCerrarFragment. Both paths use the fragment reference set in onCreate.
 */
package federico.amura.notas;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.FrameLayout;

import federico.amura.notas.entidad.Etiqueta;
import federico.amura.notas.fragment.Fragment_SeleccionarEtiqueta;
import federico.amura.notas.interfaces.OnCerrarFragment;

import java.util.ArrayList;

public class Activity_SeleccionarEtiqueta extends AppCompatActivity
        implements OnCerrarFragment {

    private FrameLayout contenedorFragment;
    private Fragment_SeleccionarEtiqueta frgSeleccionarEtiqueta;
    /**
     * One key is used both for the incoming list and for the result list, so callers read the
     * result with the key they sent.
     */
    public static final String extra_etiquetas = "etiquetas";

    public static Activity_SeleccionarEtiqueta instancia;
    public static final String tag = "Activity_SeleccionarEtiqueta";

    /**
     * The list travels in a Bundle under extra_etiquetas, which onCreate reads back.
     */
    public static Intent getIntent(Context c, ArrayList<Etiqueta> etiquetas){
        Intent intent = new Intent(c,Activity_SeleccionarEtiqueta.class);
        Bundle b = new Bundle();
        b.putParcelableArrayList(extra_etiquetas,etiquetas);
        intent.putExtras(b);
        return intent;
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity);

        FragmentManager fm = getSupportFragmentManager();
        // A new fragment is built only on first creation. After recreation the fragment manager
        // has already restored it, so it is found by its tag instead of being added a second time.
        if(state == null) {
            ArrayList<Etiqueta> etiquetas = null;
            // When the intent has no extras, the fragment is created with a null list.
            if(getIntent().getExtras() != null) {
                etiquetas = getIntent().getExtras().getParcelableArrayList(extra_etiquetas);
            }
            frgSeleccionarEtiqueta = Fragment_SeleccionarEtiqueta.newInstance(etiquetas);
            fm.beginTransaction()
                    .replace(R.id.contenedorFragment, frgSeleccionarEtiqueta, Fragment_SeleccionarEtiqueta.tag)
                    .commit();
        }else {
            frgSeleccionarEtiqueta = (Fragment_SeleccionarEtiqueta) fm.findFragmentByTag(Fragment_SeleccionarEtiqueta.tag);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // A true result from borrarBusqueda means the press was used to clear the search, so the
        // activity stays open. Only a false result stores the selection as RESULT_OK and lets the
        // normal back handling close the activity.
        if(!frgSeleccionarEtiqueta.borrarBusqueda()) {
            Intent intent = new Intent();
            intent.putExtra(extra_etiquetas, frgSeleccionarEtiqueta.getEtiquetasSeleccionadas());
            setResult(RESULT_OK, intent);
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCerrarFragment() {
        // This sets the same result as the back path, but closes directly with finish().
        Intent intent = new Intent();
        ArrayList<Etiqueta> etiquetas = frgSeleccionarEtiqueta.getEtiquetasSeleccionadas();
        Log.i("","etiquetas seleccionadas: "+etiquetas.size());
        intent.putExtra(extra_etiquetas,etiquetas);
        setResult(RESULT_OK,intent);
        finish();
    }
}
