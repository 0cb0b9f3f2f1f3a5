/*
 * Screen that lists Etiqueta tags, with a main toolbar, a hidden search toolbar that filters the
 * adapter on every keystroke, and a FAB for adding tags. On a fresh start it hides the FAB, list
 * and progress wheel, then runs a sequence: the wheel fades in, the list fades out, EtiquetaDAO
 * reads all tags, the adapter is filled, the list fades back in and the FAB appears. On recreation
 * it skips the read and restores search visibility and both adapter lists from the saved Bundle.
 * Adding and editing open Dialogo_Etiqueta; results come back through onEtiquetaAgregada and
 * onEtiquetaEditada, and the back arrow asks the host's OnCerrarFragment to close.
 */
package federico.amura.notas.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pnikosis.materialishprogress.ProgressWheel;

import federico.amura.listarecyclerview.Adaptador;
import federico.amura.notas.Activity_Etiquetas;
import federico.amura.notas.DAO.EtiquetaDAO;
import federico.amura.notas.R;
import federico.amura.notas.adaptador.Adaptador_ListaEtiquetas;
import federico.amura.notas.dialogo.Dialogo_Etiqueta;
import federico.amura.notas.entidad.Etiqueta;
import federico.amura.notas.interfaces.OnCerrarFragment;
import federico.amura.notas.interfaces.OnLeido;
import federico.amura.notas.soporte.Animaciones;
import federico.amura.notas.soporte.Medidas;
import federico.amura.notas.soporte.Utiles;
import federico.amura.notas.soporte.UtilesColorEdge;
import federico.amura.notas.soporte.UtilesTint;

import java.util.ArrayList;

public class Fragment_Etiqueta extends Fragment {
    public static final String tag = Fragment_Etiqueta.class.getSimpleName();
    /**
     * Bundle keys used by onSaveInstanceState and read back by cargarEstado.
     */
    private static final String state_busquedaVisible = "busquedaVisible";
    private static final String state_etiquetas       = "etiquetas";
    private static final String state_todasLasEtiquetas = "todasEtiquetas";

    public static Fragment_Etiqueta newInstance() {
        return new Fragment_Etiqueta();
    }

    private Adaptador_ListaEtiquetas adaptador;

    private OnCerrarFragment listenerCerrar;

    private View contenedorToolbar;
    private Toolbar toolbar;
    private Toolbar toolbarBusqueda;
    private EditText txtBuscarEtiqueta;
    private ProgressWheel progressBar;
    private RecyclerView lista;
    private FloatingActionButton fab;

    public Fragment_Etiqueta() {}

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // The instance is retained across configuration changes only when the host is
        // Activity_Etiquetas.
        setRetainInstance(getActivity() instanceof Activity_Etiquetas);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnCerrarFragment; otherwise attaching fails with a
            // ClassCastException that carries the same message.
            listenerCerrar = (OnCerrarFragment) activity;
        }catch (ClassCastException e) {
            throw new ClassCastException(e.getMessage());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so the toolbar back arrow can only close the fragment while it is
        // attached.
        listenerCerrar = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        super.onCreateView(inflater, container, state);
        View view = inflater.inflate(R.layout.fragment_etiqueta, container, false);

        contenedorToolbar = view.findViewById(R.id.contenedorToolbar);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The order matters: setearToolbarBusqueda sets txtBuscarEtiqueta and setearLista creates
        // adaptador, and cargarEstado further down uses both.
        setearToolbar();

        toolbarBusqueda = (Toolbar) view.findViewById(R.id.toolbarBusqueda);
        setearToolbarBusqueda();

        progressBar = (ProgressWheel) view.findViewById(R.id.progressBar);

        lista = (RecyclerView) view.findViewById(R.id.listaEtiquetas);
        setearLista();

        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search is closed first, which clears the filter, before the add dialog opens.
                mostrarBusqueda(false);
                Dialogo_Etiqueta d = Dialogo_Etiqueta.agregarEtiqueta();
                d.show(getFragmentManager(), Dialogo_Etiqueta.tag);
            }
        });

        if (Utiles.esKitKat()) {
            int statusBar = Medidas.getStatusBarHeight();
            // On KitKat the toolbar container is padded by the status bar height so the toolbar
            // sits below it.
            contenedorToolbar.setPadding(0, statusBar, 0, 0);
        }
        // Posted so the toolbar container has been measured; the list's top margin is then set to
        // that height so the first row is not under the toolbar.
        contenedorToolbar.post(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup.MarginLayoutParams) lista.getLayoutParams()).topMargin = contenedorToolbar.getHeight();
                lista.requestLayout();
            }
        });

        if (Medidas.deboArreglarInterfaz(getActivity().getWindowManager())) {
            // When Medidas says the layout needs adjusting, the list bottom padding and the FAB
            // bottom margin both grow by the navigation bar height.
            lista.setPadding(0, 0, 0, Medidas.getNavigationBarHeight());
            ((ViewGroup.MarginLayoutParams) fab.getLayoutParams()).bottomMargin += Medidas.getNavigationBarHeight();
        }

        // A null state means a first creation: the views start hidden and the load animation
        // starts once the view is posted. Otherwise the saved lists are restored without reading
        // the DAO again.
        if (state == null) {
            posInicialParaAnimacion();
            view.post(new Runnable() {
                @Override
                public void run() {
                    animacion().start();
                }
            });
        }else {
            cargarEstado(state);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Search visibility is derived from the search toolbar's visibility, so it is all that
        // needs saving for that state.
        outState.putBoolean(state_busquedaVisible, isBusquedaVisible());

        ArrayList<Etiqueta> items = adaptador.getArrayListItems();
        // Both adapter lists are saved separately, so cargarEstado can put back the full set and
        // the shown items independently.
        outState.putParcelableArrayList(state_etiquetas, items);
        ArrayList<Etiqueta> todosLosItems = adaptador.getTodasLasEtiquetas();
        outState.putParcelableArrayList(state_todasLasEtiquetas, todosLosItems);
    }

    private void cargarEstado(Bundle state) {
        boolean visible = state.getBoolean(state_busquedaVisible);
        // The search text is not saved; only the toolbar's visibility is restored.
        toolbarBusqueda.setVisibility(visible ? View.VISIBLE : View.GONE);

        ArrayList<Etiqueta> todosItems = state.getParcelableArrayList(state_todasLasEtiquetas);
        // The full list is set before the shown items, the reverse of the order they were saved
        // in.
        adaptador.setTodasLasEtiquetas(todosItems);
        ArrayList<Etiqueta> items = state.getParcelableArrayList(state_etiquetas);
        adaptador.setItems(items);
    }

    private void setearToolbar() {
        Drawable flecha = UtilesTint.getDrawable(getActivity(), R.drawable.ic_arrow_back_white_24dp, UtilesTint.colorLight);
        toolbar.setNavigationIcon(flecha);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listenerCerrar.onCerrarFragment();
            }
        });

        toolbar.inflateMenu(R.menu.frg_etiqueta);
        UtilesTint.tintMenu(toolbar.getMenu(), UtilesTint.colorLight);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.frgEtiqueta_buscar:
                        mostrarBusqueda(true);
                        break;
                }
                // Returns false even after handling the search item.
                return false;
            }
        });
    }

    private void setearLista() {
        UtilesColorEdge.themeRecyclerView(getActivity(), lista, Utiles.getColor(R.color.colorAccent));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        lista.setLayoutManager(layoutManager);

        adaptador = new Adaptador_ListaEtiquetas((AppCompatActivity) getActivity(), lista);
        lista.setAdapter(adaptador);
        adaptador.setOnItemClickListener(new Adaptador.OnItemClickListener<Etiqueta>() {
            @Override
            public void onItemClick(int pos, Etiqueta item, View view) {
                mostrarBusqueda(false);
                Dialogo_Etiqueta d = Dialogo_Etiqueta.editarEtiqueta(item);
                d.show(getFragmentManager(), Dialogo_Etiqueta.tag);
            }
        });
    }

    private void setearToolbarBusqueda() {
        // Starts hidden; isBusquedaVisible treats this visibility as the search state.
        toolbarBusqueda.setVisibility(View.GONE);
        Drawable flecha = UtilesTint.getDrawable(getActivity(), R.drawable.ic_arrow_back_white_24dp, UtilesTint.colorDark);
        toolbarBusqueda.setNavigationIcon(flecha);
        toolbarBusqueda.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostrarBusqueda(false);
            }
        });
        toolbarBusqueda.inflateMenu(R.menu.frg_etiqueta_busqueda);
        UtilesTint.tintMenu(toolbarBusqueda.getMenu(), UtilesTint.colorDark);

        txtBuscarEtiqueta = (EditText) toolbarBusqueda.findViewById(R.id.txtBuscarEtiqueta);

        toolbarBusqueda.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.frgEtiqueta_cancelarBusqueda:
                        // Text is cleared only when it is not already empty, so the text watcher
                        // is not triggered when there is nothing to clear.
                        if (!txtBuscarEtiqueta.getText().toString().equals(""))
                            txtBuscarEtiqueta.setText("");
                        break;
                }
                return false;
            }
        });

        txtBuscarEtiqueta.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit refilters the adapter with the whole current text; clearing the field
                // calls filtrar with an empty string.
                adaptador.filtrar(txtBuscarEtiqueta.getText().toString());
            }
        });
    }

    public boolean isBusquedaVisible() {
        return toolbarBusqueda.getVisibility() == View.VISIBLE;
    }

    public void mostrarBusqueda(boolean mostrar) {
        // Acts only on a real change: it toggles the toolbar, clears the text (which refilters
        // through the watcher), focuses the field when opening, and scrolls the list to the top.
        if (isBusquedaVisible() != mostrar) {
            toolbarBusqueda.setVisibility(mostrar ? View.VISIBLE : View.GONE);
            txtBuscarEtiqueta.setText("");
            if (mostrar)
                txtBuscarEtiqueta.requestFocus();

            lista.getLayoutManager().scrollToPosition(0);
        }
    }

    public boolean isSeleccionando() {
        return adaptador.isSeleccionando();
    }

    public void dejarDeSeleccionar() {
        adaptador.finalizarSeleccion();
    }

    private void posInicialParaAnimacion() {
        // A fade-out of zero duration hides the three views at once, so the entry animation starts
        // with all of them invisible.
        Animaciones.getInstancia().fadeOut(0, fab, null).start();
        Animaciones.getInstancia().fadeOut(0, lista, null).start();
        Animaciones.getInstancia().fadeOut(0, progressBar, null).start();
    }

    /**
     * The entry animation is the animated tag load; once the list is shown, the FAB appears over
     * 500 ms.
     */
    public AnimatorSet animacion() {
        AnimatorSet set = new AnimatorSet();
        AnimatorSet animLeer = cargarEtiquetas(new Runnable() {
            @Override
            public void run() {
                Animaciones.getInstancia().animarAparecerFab(fab, 500, true).start();
            }
        }, true);
        set.playSequentially(animLeer);
        return set;
    }

    private AnimatorSet cargarEtiquetas(final Runnable run, boolean anim) {
        final int duracion;
        // 500 ms when animated and 0 otherwise; setDuration below applies it to each of the two
        // steps.
        if (anim) duracion = 500;
        else duracion = 0;

        AnimatorSet set = new AnimatorSet();

        ObjectAnimator animProgressBar = Animaciones.getInstancia().fadeIn(progressBar, null);
        // The DAO read starts only after the list has faded out, and its callback fills the
        // adapter before the list fades back in.
        ObjectAnimator animListado = Animaciones.getInstancia().fadeOut(lista, new Runnable() {
            @Override
            public void run() {
                EtiquetaDAO.getInstance().leerTodo(getActivity(), new OnLeido<Etiqueta>() {
                    @Override
                    public void onLeido(ArrayList<Etiqueta> items) {
                        adaptador.setItems(items);
                        // The list fades in over half the duration, for example 250 ms when
                        // animated and 0 when not. After that the progress wheel is hidden at once
                        // and the optional run callback runs.
                        Animaciones.getInstancia().fadeIn(duracion/2, lista, new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setAlpha(0f);
                                if (run != null)
                                    run.run();
                            }
                        }).start();
                    }
                });
            }
        });
        // The progress wheel fades in first and the list fades out after it, for example 500 ms +
        // 500 ms when animated.
        set.playSequentially(animProgressBar, animListado);

        set.setDuration(duracion);
        return set;
    }

    public void onEtiquetaAgregada(Etiqueta etiqueta) {
        // Both callbacks pass the tag straight to the adapter, which places and updates it there.
        adaptador.agregar(etiqueta);
    }

    public void onEtiquetaEditada(Etiqueta etiqueta) {
        adaptador.actualizar(etiqueta);
    }
}
