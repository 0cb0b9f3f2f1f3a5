/*
 * Note editor used both to create a note and to edit one. The static factories build the launching
 * intent: a note parcel under "nota" and, when a tapped view is given, a bundle with that view's
 * screen bounds under "bAnim". onCreate hands whatever extras are present to Fragment_NuevaNota,
 * which reports back through the listener methods. Saving puts the note in the result under
 * "nota", finishes the activity and refreshes every widget. Picking labels is a round trip through
 * Activity_SeleccionarEtiqueta with request code 3. Update broadcasts reach the open note through
 * the fragment's actualizar.
 */
package federico.amura.notas;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;

import federico.amura.notas.dialogo.Dialogo_Color;
import federico.amura.notas.dialogo.Dialogo_Item;
import federico.amura.notas.entidad.Etiqueta;
import federico.amura.notas.entidad.Item;
import federico.amura.notas.entidad.Nota;
import federico.amura.notas.fragment.Fragment_NuevaNota;
import federico.amura.notas.interfaces.OnCerrarFragment;
import federico.amura.notas.interfaces.OnNotaAgregadaListener;
import federico.amura.notas.interfaces.OnNotaEditadaListener;
import federico.amura.notas.interfaces.OnSeleccionarEtiquetas;
import federico.amura.notas.soporte.Medidas;
import federico.amura.notas.soporte.Utiles;
import federico.amura.notas.soporte.UtilesActualizar;

import java.util.ArrayList;

public class Activity_NuevaNota extends Activity_ActualizadorNota implements OnCerrarFragment, OnNotaEditadaListener,
                                                                             OnNotaAgregadaListener, Dialogo_Color.OnColorSeleccionadoListener,
                                                                             Dialogo_Item.OnItemAgregadoListener, Dialogo_Item.OnItemEditadoListener,
                                                                             OnSeleccionarEtiquetas{

    /**
     * Se lanza esta actividad con un intent editar
     * @param c
     * @param nota
     * @param view (Esto es solo q venga de click item. Get view a animar (la que dio click en la lista)
     * @return
     */
    public static Intent getIntentEditar(Context c, Nota nota, View view){
        Intent i= new Intent(c, Activity_NuevaNota.class);

        Bundle b= new Bundle();
        b.putParcelable(extra_nota, nota);

        // With a source view, its bounds are stored and the default window transition is turned
        // off. The bounds reach the fragment through the bAnim bundle.
        if (view!=null){
            b.putBundle(extra_bundleAnim, getBundleView(view));
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }

        i.putExtras(b);
        return i;
    }

    /**
     * Intent editar utilizado cuando se clickeo el item en el widget
     * @param c
     * @param nota
     * @return
     */
    public static Intent getIntentEditarWidget(Context c, Nota nota){
        // Passing a null view gives an intent holding only the note, with no animation bundle.
        Intent intent = getIntentEditar(c, nota, null); //Creo intent simple y mismo tipo de bundle (con nota en parcelable)
        // setFlags replaces any earlier flags. NEW_TASK allows a start from a non-activity
        // context, and CLEAR_TASK, which needs NEW_TASK, clears the existing task so the editor
        // becomes its root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Se lanza esta actividad con un simple intent (sin datos en el bundle)
     * @param c
     * @return
     */
    public static Intent getIntentCrear(Context c){
        // With no extras, onCreate passes a null note and a null animation bundle to the fragment.
        return new Intent(c, Activity_NuevaNota.class);
    }

    /**
     * @param view
     * @return Devuelve un bundle con (x,y,ancho,alto) de la posicion del view EN PIXELS
     */
    private static Bundle getBundleView(View view){
        Bundle bundle=new Bundle();

        int x, y, w, h;

        //Obtengo posicion y tamaño del view
        int[] pos= new int[2];
        // Screen coordinates include the status bar area at the top of the display.
        view.getLocationOnScreen(pos);
        x=pos[0];
        y=pos[1];

        // When Utiles.esKitKat() returns false, the status bar height is subtracted. For example,
        // a view at screen y=300 with a 75 px status bar is stored as y=225.
        if (!Utiles.esKitKat()){
            //Quito la altura del status bar para que me quede solo el area que se muestra sin el status bar
            y-=Medidas.getStatusBarHeight();
        }

        w=view.getWidth();
        h=view.getHeight();

        bundle.putInt("x", x);
        bundle.putInt("y", y);
        bundle.putInt("w", w);
        bundle.putInt("h", h);

        return bundle;
    }

    public static final String extra_nota="nota";
    public static final String extra_bundleAnim="bAnim";

    private FrameLayout contenedorFragment;
    private Fragment_NuevaNota frgNuevaNota;

    @Override
    protected void onCreate(Bundle state){
        super.onCreate(state);
        setContentView(R.layout.activity);

        FragmentManager fm= getSupportFragmentManager();

        if (state==null){

            Nota nota=null;
            Bundle bAnim=null;

            // getExtras is null for intents from getIntentCrear, so both values stay null in that
            // case.
            if (getIntent().getExtras()!=null) {
                nota = getIntent().getExtras().getParcelable(extra_nota);
                bAnim=getIntent().getExtras().getBundle(extra_bundleAnim);
            }

            frgNuevaNota = Fragment_NuevaNota.newInstance(nota, bAnim);

            fm.beginTransaction().replace(R.id.contenedorFragment, frgNuevaNota, Fragment_NuevaNota.tag).commit();
        }else{
            frgNuevaNota = (Fragment_NuevaNota)fm.findFragmentByTag(Fragment_NuevaNota.tag);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode){

            case 3://Si vengo de seleccionar etiquetas
                //Las etiquetas vienen con el id y los cambios hechos (x ej: el usuario le cambio la letra y color y luego checkeo para agregarlo)

                if (resultCode==RESULT_OK){
                    ArrayList<Etiqueta> etiquetas=data.getParcelableArrayListExtra("etiquetas");
                    // The returned labels carry their ids and edits; they replace the note's
                    // current labels in the fragment.
                    frgNuevaNota.setEtiquetas(etiquetas);
                }

                break;
        }
    }

    @Override
    public void onCerrarFragment() {
        finish();
    }

    @Override
    public void onNotaAgregada(Nota nota) {
        Intent i=new Intent();
        // This is the same "nota" key that Activity_Principal reads for request codes 1 and 2.
        i.putExtra("nota", nota);
        setResult(RESULT_OK, i);

        // setResult runs before finishing, because a result set after finish is not delivered to
        // the caller.
        onCerrarFragment();

        //Actualizo todos los widgets
        UtilesActualizar.actualizarWidgets(nota);

    }

    @Override
    public void onNotaEditada(Nota nota) {
        Intent i=new Intent();
        i.putExtra("nota", nota);
        setResult(RESULT_OK, i);

        // The edit path mirrors onNotaAgregada, so callers using either request code read the note
        // from the same extra.
        onCerrarFragment();

        //Actualizo todos los widgets
        UtilesActualizar.actualizarWidgets(nota);
    }

    @Override
    public void onColorSeleccionado(int colorInt, boolean animar) {
        frgNuevaNota.onColorSeleccionado(colorInt, animar);
    }

    @Override
    public void onItemAgregado(Item item) {
        frgNuevaNota.onItemAgregado(item);
    }

    @Override
    public void onItemEditado(Item item) {
        frgNuevaNota.onItemEditado(item);
    }

    @Override
    public void onSeleccionarEtiquetas(ArrayList<Etiqueta> etiquetas) {
        Intent intent = Activity_SeleccionarEtiqueta.getIntent(this, etiquetas);
        startActivityForResult(intent, 3);
    }

    @Override
    public void actualizarNota(Nota nota){
        // The result is replaced only when the fragment reports the broadcast note as applied, so
        // the caller receives the updated copy.
        if (frgNuevaNota.actualizar(nota)){
            Intent i = new Intent();
            i.putExtra("nota", nota);
            setResult(RESULT_OK, i);
        }
    }

    @Override
    public void actualizarNotas(ArrayList<Nota> notas){
        Nota notaActualizada=null;

        // When several notes in the list are applied, only the last one is kept, because the
        // result intent holds a single note.
        for (Nota nota : notas) {
            if (frgNuevaNota.actualizar(nota)) {
                notaActualizada = nota;
            }
        }

        if (notaActualizada!=null){
            Intent i = new Intent();
            i.putExtra("nota", notaActualizada);
            setResult(RESULT_OK, i);
        }

    }
}
