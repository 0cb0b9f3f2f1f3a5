/*
 * Lets the user pick tags for a note, starting from the selection passed in through newInstance
 * and returning it through getEtiquetasSeleccionadas. On a fresh start the list and progress wheel
 * are hidden at once, then cargarEtiquetas fades the wheel in and the list out, reads every tag
 * from EtiquetaDAO into the adapter and fades the list back in. After a restore the adapter gets
 * its three saved lists back instead, with no new read. Typing in the search box filters the
 * adapter, and tapping the row whose id is -1 stores a new tag and selects it.
 */
package federico.amura.notas.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import federico.amura.notas.Activity_SeleccionarEtiqueta;
import federico.amura.notas.DAO.EtiquetaDAO;
import federico.amura.notas.R;
import federico.amura.notas.adaptador.Adaptador_ListaSeleccionarEtiquetas;
import federico.amura.notas.entidad.Etiqueta;
import federico.amura.notas.interfaces.OnCerrarFragment;
import federico.amura.notas.interfaces.OnLeido;
import federico.amura.notas.soporte.Animaciones;
import federico.amura.notas.soporte.Medidas;
import federico.amura.notas.soporte.Utiles;
import federico.amura.notas.soporte.UtilesColorEdge;
import federico.amura.notas.soporte.UtilesTint;

import java.util.ArrayList;

public class Fragment_SeleccionarEtiqueta extends Fragment {
    public static final String tag = "Fragment Seleccionar Etiqueta";

    /**
     * Bundle keys for the three adapter lists saved in onSaveInstanceState and read back in
     * cargarEstado.
     */
    private final String state_etiquetasMostradas = "etiquetasMostradas", state_etiquetasSeleccionadas = "etiquetasSeleccionadas", state_todasLasEtiquetas = "todasLasEtiquetas";

    private View contenedorToolbar;
    private Toolbar toolbar;
    private EditText txtBuscar;
    private RecyclerView lista;
    private ProgressWheel progressBar;

    private Adaptador_ListaSeleccionarEtiquetas adaptador;
    private OnCerrarFragment listenerCerrar;

    /**
     * Selection handed in through the "etiquetas" argument, or an empty list when there are no
     * arguments; it only seeds the adapter on a fresh start.
     */
    private ArrayList<Etiqueta> etiquetasSeleccionadas;

    public static Fragment_SeleccionarEtiqueta newInstance(ArrayList<Etiqueta> etiquetasSeleccionadas) {
        Fragment_SeleccionarEtiqueta f = new Fragment_SeleccionarEtiqueta();
        Bundle b = new Bundle();
        b.putParcelableArrayList("etiquetas", etiquetasSeleccionadas);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes only when the host is
        // Activity_SeleccionarEtiqueta.
        setRetainInstance(getActivity() instanceof Activity_SeleccionarEtiqueta);
        if (getArguments() != null)
            etiquetasSeleccionadas = getArguments().getParcelableArrayList("etiquetas");
        else
            etiquetasSeleccionadas = new ArrayList<>();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement OnCerrarFragment, since the toolbar's back arrow calls it;
            // any other host makes this cast fail and the exception is thrown again with the same
            // message.
            listenerCerrar = (OnCerrarFragment) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(e.getMessage());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to a detached activity.
        listenerCerrar = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_seleccionar_etiqueta, container, false);

        contenedorToolbar = view.findViewById(R.id.contenedorToolbar);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        txtBuscar = (EditText) view.findViewById(R.id.txtBuscarEtiqueta);

        setearToolbar();

        progressBar = (ProgressWheel) view.findViewById(R.id.progressBar);

        lista = (RecyclerView) view.findViewById(R.id.listaNotas);

        UtilesColorEdge.themeRecyclerView(getActivity(), lista, Utiles.getColor(R.color.colorAccent));

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        lista.setLayoutManager(layoutManager);

        adaptador = new Adaptador_ListaSeleccionarEtiquetas((AppCompatActivity) getActivity(), lista);
        lista.setAdapter(adaptador);

        adaptador.setOnItemClickListener(new Adaptador.OnItemClickListener<Etiqueta>() {
            @Override
            public void onItemClick(int pos, Etiqueta item, View view) {
                // An id of -1 marks the row for a tag that is not stored yet; it is copied,
                // inserted, added to the list and to the selection, then the search is cleared and
                // the list scrolled to the top.
                if (item.getId() ==  -1) {
                    Etiqueta nueva = new Etiqueta(item); //Nueva etiqueta.
                    EtiquetaDAO.getInstance().insertar(nueva);
                    adaptador.agregar(nueva);
                    adaptador.agregarEtiqueta(nueva);
                    txtBuscar.setText("");
                    layoutManager.scrollToPosition(0);
                } else {
                    adaptador.seleccionarEtiqueta(item);
                    // Scrolls to the first fully visible row.
                    layoutManager.scrollToPosition(layoutManager.findFirstCompletelyVisibleItemPosition());
                }
            }
        });

        adaptador.setOnEtiquetaCheckedChangedListener(new Adaptador_ListaSeleccionarEtiquetas.OnEtiquetaCheckedListener() {
            @Override
            public void onEtiquetaChecked(boolean seleccionado, int id, int pos) {
                // Only pos is used to find the tag; the seleccionado and id values passed in are
                // ignored.
                Etiqueta etiqueta = adaptador.getItem(pos);
                adaptador.seleccionarEtiqueta(etiqueta);
                layoutManager.scrollToPosition(layoutManager.findFirstCompletelyVisibleItemPosition());
            }
        });

        if (Utiles.esKitKat()) {
            int statusBar = Medidas.getStatusBarHeight();
            // On KitKat the toolbar container is padded by the status bar height.
            contenedorToolbar.setPadding(0, statusBar, 0, 0);
        }

        contenedorToolbar.post(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup.MarginLayoutParams) lista.getLayoutParams()).topMargin = contenedorToolbar.getHeight();
                lista.requestLayout();
            }
        });

        if (Medidas.deboArreglarInterfaz(getActivity().getWindowManager())) {
            // Bottom padding equal to the navigation bar height, applied only when Medidas reports
            // the window needs it.
            lista.setPadding(0, 0, 0, Medidas.getNavigationBarHeight());
        }


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null) {
            // A fresh start seeds the selection from the arguments, hides the views at once and
            // starts the load after the view is laid out; a restore reuses the saved lists and
            // skips the read.
            adaptador.setItemsSeleccionados(etiquetasSeleccionadas);
            posInicialParaAnimacion();
            getView().post(new Runnable() {
                @Override
                public void run() {
                    animacion().start();
                }
            });
        } else
            cargarEstado(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList(state_etiquetasMostradas, adaptador.getArrayListItems());
        outState.putParcelableArrayList(state_etiquetasSeleccionadas, adaptador.getItemsSeleccionados());
        outState.putParcelableArrayList(state_todasLasEtiquetas, adaptador.getTodasLasEtiquetas());
    }

    private void cargarEstado(Bundle savedInstanceState) {
        ArrayList<Etiqueta> itemsTodos = savedInstanceState.getParcelableArrayList(state_todasLasEtiquetas);
        // The full tag list and the selection are set before the shown items, so setItems is the
        // last of the three calls.
        adaptador.setTodasLasEtiquetas(itemsTodos);

        ArrayList<Etiqueta> itemsSeleccionadas = savedInstanceState.getParcelableArrayList(state_etiquetasSeleccionadas);
        adaptador.setItemsSeleccionados(itemsSeleccionadas);

        ArrayList<Etiqueta> itemsMostrados = savedInstanceState.getParcelableArrayList(state_etiquetasMostradas);
        adaptador.setItems(itemsMostrados);
    }

    private void setearToolbar() {
        Drawable flecha = UtilesTint.getDrawable(getActivity(), R.drawable.ic_arrow_back_white_24dp, UtilesTint.colorDark);
        toolbar.setNavigationIcon(flecha);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listenerCerrar is null after onDetach.
                listenerCerrar.onCerrarFragment();
            }
        });
        toolbar.inflateMenu(R.menu.frg_seleccionar_etiqueta);
        UtilesTint.tintMenu(toolbar.getMenu(), UtilesTint.colorDark);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.frgSeleccionarEtiqueta_cancelarBusqueda:
                        // Clearing the text fires afterTextChanged, which refilters with an empty
                        // string.
                        txtBuscar.setText("");
                        break;
                }
                return false;
            }
        });

        txtBuscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters with the box's whole current text after every edit.
                adaptador.filtrar(txtBuscar.getText().toString());
            }
        });
    }

    private void posInicialParaAnimacion() {
        // A fade-out of 0 ms sets the alpha to 0 straight away, leaving both views invisible until
        // the load animation runs.
        Animaciones.getInstancia().fadeOut(0, lista, null).start();
        Animaciones.getInstancia().fadeOut(0, progressBar, null).start();
    }

    public AnimatorSet animacion() {
        AnimatorSet set = new AnimatorSet();

        // The set plays only the load animation, with no completion callback.
        AnimatorSet animLeer = cargarEtiquetas(null, true);

        set.playSequentially(animLeer);

        return set;
    }

    private AnimatorSet cargarEtiquetas(final Runnable run, boolean anim) {
        final int duracion;

        // With anim true each step takes 500 ms and the list's final fade-in 250 ms (duracion /
        // 2); with anim false all of them take 0 ms.
        if (anim)
            duracion = 500;
        else
            duracion = 0;

        AnimatorSet set = new AnimatorSet();

        ObjectAnimator animProgressBar = Animaciones.getInstancia().fadeIn(progressBar, null);
        // The tags are read only in the runnable given to the list's fade-out, so the adapter's
        // items are replaced while the list is invisible.
        ObjectAnimator animListado = Animaciones.getInstancia().fadeOut(lista, new Runnable() {
            @Override
            public void run() {
                EtiquetaDAO.getInstance().leerTodo(getActivity(), new OnLeido<Etiqueta>() {
                    @Override
                    public void onLeido(ArrayList<Etiqueta> items) {
                        adaptador.setItems(items);
                        Animaciones.getInstancia().fadeIn(duracion / 2, lista, new Runnable() {
                            @Override
                            public void run() {
                                // The wheel is hidden only after the list has faded back in, and
                                // then the optional callback runs.
                                progressBar.setAlpha(0);
                                if (run != null)
                                    run.run();
                            }
                        }).start();
                    }
                });
            }
        });

        set.playSequentially(animProgressBar, animListado);
        // AnimatorSet.setDuration applies to every child animation, so the wheel fade-in and the
        // list fade-out each take duracion, one after the other.
        set.setDuration(duracion);

        return set;
    }

    public ArrayList<Etiqueta> getEtiquetasSeleccionadas() {
        return adaptador.getItemsSeleccionados();
    }

    public boolean borrarBusqueda() {
        boolean borrado = false;
        // Returns true only when there was search text to clear; clearing it also refilters
        // through the text watcher, and the list goes back to the top.
        if (!txtBuscar.getText().toString().equals("")) {
            txtBuscar.setText("");
            lista.getLayoutManager().scrollToPosition(0);
            borrado = true;
        }
        return borrado;
    }
}
