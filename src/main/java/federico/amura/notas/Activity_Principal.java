/*
 * Main screen. It shows, in Fragment_Principal, the notes of the category saved in shared
 * preferences, and has a navigation drawer to switch category or open label management. It starts
 * ServicioNotasFlotantes on every creation. It launches the editor to create a note (code 1) or
 * edit one (code 2), and opens search and label management (code 4), then applies their results to
 * the fragment in onActivityResult. Update broadcasts and waiting updates inherited from
 * Activity_ActualizadorNota reach the same fragment. The drawer header size and the drawer toggle
 * are set in posted runnables because they need measured views or the fragment's toolbar.
 */
package federico.amura.notas;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import federico.amura.notas.entidad.Nota;
import federico.amura.notas.flotante.ServicioNotasFlotantes;
import federico.amura.notas.fragment.Fragment_Principal;
import federico.amura.notas.interfaces.OnAgregarNotaListener;
import federico.amura.notas.interfaces.OnBuscarNotaListener;
import federico.amura.notas.interfaces.OnCerrarFragment;
import federico.amura.notas.interfaces.OnEditarNotaListener;

import java.util.ArrayList;

public class Activity_Principal extends Activity_ActualizadorNota implements OnAgregarNotaListener,
                                                                             OnEditarNotaListener, OnBuscarNotaListener, OnCerrarFragment {

    /**
     * The category is saved as its ordinal, so reordering these constants changes what already
     * saved values mean.
     */
    public enum CategoriaNotas{
        notas,  //Se muestran las notas
        archivadas, //Se muestran las notas archivadas
        borradas //Se muestran las notas borradas
    }

    private static String pref_categoriaNotas="categoriaNotas";

    public static CategoriaNotas getCategoriaNotas(){
        SharedPreferences prefs= MyApp.getContext().getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
        // With no saved value the default ordinal 0 selects notas.
        int cat= prefs.getInt(pref_categoriaNotas, 0);
        CategoriaNotas categoriaNotas=CategoriaNotas.notas;
        try {
            categoriaNotas = CategoriaNotas.values()[cat];
        } catch(Exception e){}
        return categoriaNotas;
    }

    public static void setCategoriaNotas(CategoriaNotas categoriaNotas){
        SharedPreferences prefs= MyApp.getContext().getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
        // commit writes synchronously, so a getCategoriaNotas call right after this already sees
        // the new value.
        prefs.edit().putInt(pref_categoriaNotas, categoriaNotas.ordinal()).commit();
    }

    private FrameLayout contenedorFrgPrincipal;
    public DrawerLayout drawer;
    private Fragment_Principal frgPrincipal;
    private ActionBarDrawerToggle abdt;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_principal);

        Intent intent=new Intent(this, ServicioNotasFlotantes.class);
        // The service is started on every onCreate, including recreation. Starting a running
        // service only delivers another start command.
        startService(intent);

        drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
        contenedorFrgPrincipal=(FrameLayout)findViewById(R.id.contenedorFragment);

        FragmentManager fm=getSupportFragmentManager();

        // The fragment is created only on a fresh start; otherwise the restored one is looked up
        // by tag, so there is never a duplicate.
        if (state==null) {
            FragmentTransaction transaction = fm.beginTransaction();
            frgPrincipal = Fragment_Principal.newInstance(getCategoriaNotas());
            transaction.replace(R.id.contenedorFragment, frgPrincipal, Fragment_Principal.tag);
            transaction.commit();
        }else{
            frgPrincipal = (Fragment_Principal)fm.findFragmentByTag(Fragment_Principal.tag);
        }

        // setearDrawer runs after the fragment is set because one of its posted runnables reads
        // frgPrincipal's toolbar.
        setearDrawer();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);

        switch(requestCode){

            case 1: //Si vengo de crear una nota
                if (resultCode==RESULT_OK) {
                    // The note comes from the "nota" extra that Activity_NuevaNota sets before
                    // finishing.
                    Nota nota=intent.getExtras().getParcelable("nota");
                    frgPrincipal.agregar(nota);
                }
                break;

            case 2: //Si vengo de editar una nota
                if (resultCode==RESULT_OK) {
                    Nota nota = intent.getExtras().getParcelable("nota");
                    frgPrincipal.actualizarNota(nota);
                }
                break;

            // Both label management and search answer RESULT_OK with no data, so the only possible
            // response is a full reload.
            case 4: //Si vengo de administrar etiquetas o de buscar
                if (resultCode==RESULT_OK){
                    frgPrincipal.actualizar();
                }
                break;

        }
    }

    @Override
    public void onBackPressed(){
        // Back closes an open drawer first, then leaves selection mode, and only then exits.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
        }else if(frgPrincipal.isSeleccionando()){
            frgPrincipal.dejarDeSeleccionar();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Inicializa todo con respecto al nav drawer
     */
    private void setearDrawer(){

        //Seteo la altura del header del navigationView a 9/16 de su width
        final NavigationView navigationView=(NavigationView)findViewById(R.id.navigation_view);
        // The runnable is posted so it runs after layout, when the width is known. For example, a
        // 320 px wide view gets a header 320*9/16 = 180 px high.
        navigationView.post(new Runnable() {
            @Override
            public void run() {
                int w = navigationView.getWidth();
                int h = w * 9 / 16;
                View header = navigationView.findViewById(R.id.drawer_header);
                header.getLayoutParams().height = h;
                header.requestLayout();
            }
        });

        //Le seteo el hacer click a todos los items
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {

                    // Items in the category group select which notes are shown; any other id
                    // leaves the category null.
                    if (menuItem.getGroupId()==R.id.drawer_grupo_categorias) { //Si se clickeo una de las categorias
                        menuItem.setChecked(true); //Relleno el item
                        CategoriaNotas categoriaNotas=null;
                        switch (menuItem.getItemId()) {
                            case R.id.drawer_notas:
                                categoriaNotas=CategoriaNotas.notas;
                                break;
                            case R.id.drawer_notasArchivadas:
                                categoriaNotas=CategoriaNotas.archivadas;
                                break;
                            case R.id.drawer_notasBorradas:
                                categoriaNotas=CategoriaNotas.borradas;
                                break;
                        }

                        //Si esta ya en la misma categoria, salgo
                        if (getCategoriaNotas()==categoriaNotas){
                            return false;
                        }

                        //Seteo la nueva categoria de notas
                        setCategoriaNotas(categoriaNotas);

                        frgPrincipal.actualizar(categoriaNotas, true, null); //Visualizo la categoria
                    }

                    if (menuItem.getGroupId()==R.id.drawer_grupo_opciones) { //Si se clickeo una de las opciones
                        switch (menuItem.getItemId()) {
                            case R.id.drawer_administrarEtiquetas:
                                Intent intent=Activity_Etiquetas.getIntent(Activity_Principal.this);
                                // Label management shares code 4 with search, so an edited label
                                // leads to a full reload of the notes.
                                startActivityForResult(intent, 4);
                                break;
                        }
                    }

                    drawer.closeDrawers();
                    return true;
            }
        });

        //Selecciono el que este ya, caso inicio
        CategoriaNotas categoriaNotas=getCategoriaNotas();
        // At start-up this checks the drawer item that matches the saved category, so the
        // highlight agrees with what the fragment shows.
        switch(categoriaNotas){
            case notas:
                navigationView.getMenu().findItem(R.id.drawer_notas).setChecked(true);
                break;
            case archivadas:
                navigationView.getMenu().findItem(R.id.drawer_notasArchivadas).setChecked(true);
                break;
            case borradas:
                navigationView.getMenu().findItem(R.id.drawer_notasBorradas).setChecked(true);
                break;
        }

        //Seteo el toggle del drawer con la toolbar principal
        contenedorFrgPrincipal.post(new Runnable() {
            @Override
            public void run() {
                Toolbar tPrincipal= frgPrincipal.getToolbar();
                abdt = new ActionBarDrawerToggle(Activity_Principal.this, drawer, tPrincipal, R.string.app_name, R.string.app_name);
                drawer.setDrawerListener(abdt);

                // syncState draws the toggle icon in the state that matches the drawer's current
                // open or closed state.
                abdt.syncState();
            }
        });

        //Desbloqueo el drawer x defecto
        drawer.post(new Runnable() {
            @Override
            public void run() {
                bloquearDrawer(false);
            }
        });
    }

    /**
     * Bloquea el menu navigation drawer
     * @param bloquear
     */
    public void bloquearDrawer(boolean bloquear){
        // A locked-closed drawer is shut and cannot be opened by a swipe; unlocking restores
        // normal behaviour.
        if (bloquear){
            //Bloqueo el drawer
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }else{
            //Desbloqueo el drawer
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    public void onCerrarFragment() {
    }

    @Override
    public void onAgregarNota(View view) {
        Intent i=Activity_NuevaNota.getIntentCrear(this);
        startActivityForResult(i, 1);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onEditarNota(Nota nota, View v) {
        // Code 2 brings the edited note back to frgPrincipal.actualizarNota.
        Intent intent = Activity_NuevaNota.getIntentEditar(this, nota, v);
        startActivityForResult(intent, 2);
    }

    @Override
    public void onBuscarNota(View view){

        Intent intent=Activity_BuscarNota.getIntent(this);
        // Search shares code 4 with label management, and both results lead to the same full
        // reload.
        startActivityForResult(intent, 4);
    }


    /**
     * Este metodo sera ejecutado cada vez que se actualice una nota
     * @param nota
     */
    @Override
    public void actualizarNota(Nota nota){
        frgPrincipal.actualizarNota(nota);
    }

    /**
     * Este metodo sera ejecutado cada vez que se actualice mas de una nota
     * @param notas
     */
    @Override
    public void actualizarNotas(ArrayList<Nota> notas){
        frgPrincipal.actualizarNotas(notas);
    }
}
