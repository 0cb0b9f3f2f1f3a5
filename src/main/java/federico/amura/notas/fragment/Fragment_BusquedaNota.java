/*
 * Runs a note search screen: a toolbar with a text field and removable filter chips, a staggered
 * grid of notes fed by Adaptador_ListaBuscarNotas, and a floating button that opens a dialog for
 * adding filters. Every change to the text, to a chip's value or to the set of chips calls buscar,
 * which passes the current text and the filtros map to the adapter's filtrar. On a first start the
 * notes are read through NotaDAO inside a fade sequence. On a restore they come back from the
 * saved Bundle, while filter values travel through the static Utiles.filtros. Yes/no filters are
 * picked in a PopupMenu; color, date and label filters arrive through onColorSeleccionado,
 * onFechaCreacionSet, onFechaEdicionSet and onEtiquetasSeleccionadas, which must be called from
 * outside the fragment. The expand and cancel toolbar items are shown and hidden by width
 * animations kept in each view's tag, so overlapping requests are dropped.
 */
package federico.amura.notas.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import federico.amura.listarecyclerview.Adaptador;
import federico.amura.notas.Activity_BuscarNota;
import federico.amura.notas.DAO.NotaDAO;
import federico.amura.notas.R;
import federico.amura.notas.adaptador.Adaptador_ListaBuscarNotas;
import federico.amura.notas.dialogo.Dialogo_Color;
import federico.amura.notas.entidad.Etiqueta;
import federico.amura.notas.entidad.Nota;
import federico.amura.notas.interfaces.OnCerrarFragment;
import federico.amura.notas.interfaces.OnEditarNotaListener;
import federico.amura.notas.interfaces.OnLeido;
import federico.amura.notas.interfaces.OnSeleccionarEtiquetas;
import federico.amura.notas.soporte.Animaciones;
import federico.amura.notas.soporte.Medidas;
import federico.amura.notas.soporte.Utiles;
import federico.amura.notas.soporte.UtilesColorEdge;
import federico.amura.notas.soporte.UtilesTint;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Fragment_BusquedaNota extends Fragment {
    /**
     * Holds the class's simple name, usable as a tag when adding or finding this fragment.
     */
    public static final String tag = Fragment_BusquedaNota.class.getSimpleName();

    /**
     * Bundle keys. The two note lists are stored as Parcelable lists. The filters are stored only
     * as flags because their values are of mixed types. state_mostrandoFiltros records whether the
     * filter panel was open.
     */
    private static final String state_itemsTodos = "itemsTodos";
    private static final String state_items = "items";
    private static final String state_tieneFiltros = "filtros";
    private static final String state_tieneFiltroTexto = "filtroTexto";
    private static final String state_mostrandoFiltros = "mostrandoFiltros";

    private View contenedorToolbar;
    /**
     * Holds one inflated chip view per active filter, in the order they were added. Its children
     * and the keys of filtros are added and removed together.
     */
    private ViewGroup contenedorFiltros;
    /**
     * Toolbar menu item views for expanding the filter panel and for cancelling the search.
     * mostrarView and ocultarView use their tag to hold the running show or hide animation.
     */
    private View itemExpandir;
    private View itemCancelar;
    /**
     * Panel under the toolbar whose height expandirToolbar animates. Its visibility is what
     * isToolbarExpandido reports.
     */
    private View toolbarExpandido;
    private Toolbar toolbar;
    private EditText txtBusqueda;
    private ProgressWheel progressBar;
    private RecyclerView lista;
    private FloatingActionButton fab;
    private StaggeredGridLayoutManager layoutManager;
    private Adaptador_ListaBuscarNotas adaptador;
    /**
     * Host callbacks cast from the activity in onAttach and set to null in onDetach, so they can
     * only be used while the fragment is attached.
     */
    private OnCerrarFragment listenerCerrar;
    private OnEditarNotaListener listenerEditar;
    private OnSeleccionarEtiquetas listenerSeleccionarEtiquetas;
    /**
     * Filter picker built on each fab click. It is kept so the later picker callbacks can dismiss
     * it, because autoDismiss(false) stops it closing on selection.
     */
    private MaterialDialog dialogoFiltro;
    /**
     * Current panel animation. expandirToolbar refuses to start another while this one is running.
     */
    AnimatorSet animExpandir;

    /**
     * Active filters keyed by FiltroBusqueda ordinal. Values are Boolean for the yes/no filters,
     * Integer for color, Date for the two dates and ArrayList<Etiqueta> for labels. An absent key
     * means the filter is not in use, which is how the fab dialog decides what to offer.
     */
    private SparseArray<Object> filtros = new SparseArray<>();

    public static Fragment_BusquedaNota newInstance() {
        return new Fragment_BusquedaNota();
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Retains the instance across configuration changes only when the host is
        // Activity_BuscarNota. Under any other host the fragment is recreated, and filtros starts
        // empty again.
        setRetainInstance(getActivity() instanceof Activity_BuscarNota);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement all three listener interfaces. A failing cast is rethrown as a
        // new ClassCastException carrying the same message.
        try {
            listenerCerrar = (OnCerrarFragment)activity;
            listenerEditar = (OnEditarNotaListener)activity;
            listenerSeleccionarEtiquetas = (OnSeleccionarEtiquetas)activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(e.getMessage());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listenerCerrar = null;
        listenerEditar = null;
        listenerSeleccionarEtiquetas = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        super.onCreateView(inflater, container, state);
        View view = inflater.inflate(R.layout.fragment_buscar_nota, container, false);

        contenedorToolbar = view.findViewById(R.id.contenedorToolbar);
        // The toolbar must be set up before the list, because setearLista ends with buscar, which
        // reads txtBusqueda and filtros.
        setearToolbar();

        progressBar = (ProgressWheel)view.findViewById(R.id.progressBar);
        lista = (RecyclerView)view.findViewById(R.id.lista);
        setearLista();

        fab = (FloatingActionButton)view.findViewById(R.id.fab);
        setearFab();

        // Runs last because it needs the toolbar container, the list and the fab already found.
        acomodarInterfaz();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // A null state means a first start. The progress wheel and fab are hidden first. The
        // load-and-reveal sequence then starts on a post, so it runs after the view is attached
        // and laid out.
        if(state == null) {
            posInicialParaAnimacion();

            getView().post(new Runnable() {
                @Override
                public void run() {
                    animacion().start();
                }
            });
        }
        else {
            // On a restore the notes come from the Bundle instead of being read again through
            // NotaDAO.
            cargarEstado(state);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both adapter lists, items and itemsTodos, are saved so cargarEstado can put them back
        // without another read.
        outState.putParcelableArrayList(state_items, adaptador.getArrayListItems());
        outState.putParcelableArrayList(state_itemsTodos, adaptador.getItemsTodos());
        outState.putBoolean(state_tieneFiltros, filtros.size() != 0);
        // The SparseArray<Object> itself is not put in the Bundle. It is parked in the static
        // Utiles.filtros and only the flag goes in, so cargarEstado reads it back from there. When
        // filtros is empty, Utiles.filtros is left as it was.
        if(filtros.size() != 0) Utiles.filtros = filtros;
        // This flag lets a restore show the cancel item when there is search text but no filters.
        outState.putBoolean(state_tieneFiltroTexto, txtBusqueda.getText().toString().length() != 0);
        outState.putBoolean(state_mostrandoFiltros, isToolbarExpandido());
        Log.i("", "visible: " + isToolbarExpandido());
    }

    private void cargarEstado(Bundle state) {
        // The adapter already exists here because onCreateView ran setearLista before
        // onActivityCreated.
        adaptador.setItems(state.<Nota>getParcelableArrayList(state_items));
        adaptador.setItemsTodos(state.<Nota>getParcelableArrayList(state_itemsTodos));
        final boolean tieneFiltros = state.getBoolean(state_tieneFiltros);
        final boolean tieneFiltrosTexto = state.getBoolean(state_tieneFiltroTexto);
        if(tieneFiltros) {
            // filtros now refers to the same SparseArray as Utiles.filtros. The agregarFiltro
            // calls below put each value back under its own key, so the size stays the same while
            // the loop runs.
            filtros = Utiles.filtros;
            for(int i = 0; i< filtros.size(); i++) {
                // Keys are enum ordinals, so each key indexes straight into values(). Each call
                // inflates a fresh chip and runs buscar.
                FiltroBusqueda filtroBusqueda = FiltroBusqueda.values()[filtros.keyAt(i)];
                Object datos = filtros.valueAt(i);
                agregarFiltro(filtroBusqueda, datos);
            }

            boolean mostrandoFiltros = state.getBoolean(state_mostrandoFiltros);
            Log.i("", "cargue visible: " + mostrandoFiltros);
            if(mostrandoFiltros) {
                // Posted so the panel opens after layout, with no animation, at the height for the
                // restored filter count.
                toolbarExpandido.post(new Runnable() {
                    @Override
                    public void run() {
                        expandirToolbar(true, false, null);
                    }
                });
            }

            // The expand item is shown only when filters exist.
            itemExpandir.post(new Runnable() {
                @Override
                public void run() {
                    mostrarView(itemExpandir, false, null);
                }
            });
        }

        // The cancel item is shown when there are filters, text, or both, matching the rule used
        // by the text watcher.
        if(tieneFiltros || tieneFiltrosTexto) {
            itemCancelar.post(new Runnable() {
                @Override
                public void run() {
                    mostrarView(itemCancelar, false, null);
                }
            });
        }
    }

    private void setearToolbar() {
        toolbar = (Toolbar)contenedorToolbar.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(UtilesTint.getDrawable(getActivity(), R.drawable.ic_arrow_back_white_24dp, UtilesTint.colorDark));
        // Back navigation leaves closing to the host.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listenerCerrar.onCerrarFragment();
            }
        });
        toolbar.inflateMenu(R.menu.frg_buscar_nota);
        UtilesTint.tintMenu(toolbar.getMenu(), UtilesTint.colorDark);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch(item.getItemId()) {
                    // Cancel first hides both items and collapses the panel. Only when the
                    // collapse ends does the Runnable clear the filters and chips, so the rows
                    // stay visible while the panel shrinks.
                    case R.id.frgBuscar_cancelarBuscqueda:
                        ocultarView(itemCancelar, true, null);
                        ocultarView(itemExpandir, true, null);
                        expandirToolbar(false, true, new Runnable() {
                            @Override
                            public void run() {
                                // Filters are cleared before the text, so the search fired by the
                                // text watcher runs with no filters.
                                filtros.clear();
                                contenedorFiltros.removeAllViews();
                                // The fab may have been hidden when every filter was in use. It
                                // comes back now that none are.
                                if(fab.getVisibility() != View.VISIBLE) {
                                    Animaciones.getInstancia().animarAparecerFab(fab, 500, true).start();
                                }

                                txtBusqueda.setText("");
                            }
                        });
                        break;

                    // Toggles the panel based on its current visibility.
                    case R.id.frgBuscar_expandir:
                        expandirToolbar(!isToolbarExpandido(), true, null);
                        break;
                }
                // Returns false, so the click is reported as not consumed.
                return false;
            }
        });

        txtBusqueda = (EditText)toolbar.findViewById(R.id.txtBuscar);
        txtBusqueda.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-runs the search with the current text and filters. No delay or
                // batching is applied.
                buscar();
                // Cancel stays visible while there is text or any filter.
                if(!txtBusqueda.getText().toString().equals("") || filtros.size() != 0) {
                    mostrarView(itemCancelar, true, null);
                }
                else {
                    ocultarView(itemCancelar, true, null);
                }
            }
        });

        toolbarExpandido = contenedorToolbar.findViewById(R.id.toolbarExpandido);
        contenedorFiltros = (ViewGroup)contenedorToolbar.findViewById(R.id.contenedorFiltros);

        itemExpandir = toolbar.findViewById(R.id.frgBuscar_expandir);
        itemCancelar = toolbar.findViewById(R.id.frgBuscar_cancelarBuscqueda);
        // Starts collapsed, with no animation and both items hidden. The zero durations end the
        // animations right away, so their end listeners set the final states.
        expandirToolbar(false, false, null);
        ocultarView(itemExpandir, false, null);
        ocultarView(itemCancelar, false, null);
    }

    private void setearLista() {
        UtilesColorEdge.themeRecyclerView(getActivity(), lista, Utiles.getColor(R.color.colorAccent));

        // The column count is the screen width divided by the pixel size returned for 150 dp,
        // truncated. For example, a 1080 px wide screen where 150 dp gives 450 px yields 1080 /
        // 450 = 2 columns.
        int cantidad = Medidas.getAnchoPantalla(getActivity()) / Medidas.convertDpToPixel(150);
        layoutManager = new StaggeredGridLayoutManager(cantidad, StaggeredGridLayoutManager.VERTICAL);
        // Lets the layout manager move items between columns to fill gaps left when items change.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);

        adaptador = new Adaptador_ListaBuscarNotas((AppCompatActivity)getActivity(), lista);

        lista.setLayoutManager(layoutManager);
        lista.setAdapter(adaptador);
        lista.setItemAnimator(new DefaultItemAnimator());
        // A tapped note is passed to the host together with its view.
        adaptador.setOnItemClickListener(new Adaptador.OnItemClickListener<Nota>() {
            @Override
            public void onItemClick(int pos, Nota item, View view) {
                listenerEditar.onEditarNota(item, view);
            }
        });

        // Applies the current text and filter set to the adapter once it is built.
        buscar();
    }

    private void setearFab() {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the choice list from filters not yet in use. items holds their labels and
                // itemsFiltro the matching ordinals, so list position i maps to ordinal
                // itemsFiltro.get(i). For example, with titulo and texto in use, position 0 is
                // items, whose ordinal is 2.
                final ArrayList<String> items = new ArrayList<>();
                final ArrayList<Integer> itemsFiltro = new ArrayList<>();
                for(int i = 0; i< FiltroBusqueda.values().length; i++) {
                    FiltroBusqueda filtro = FiltroBusqueda.values()[i];
                    if(filtros.get(filtro.ordinal()) == null) {
                        items.add(getTextoFiltro(filtro));
                        itemsFiltro.add(filtro.ordinal());
                    }
                }

                // autoDismiss(false) keeps the dialog open while a popup or picker is up. Each
                // path dismisses it only after its filter has been added.
                dialogoFiltro = new MaterialDialog.Builder(getActivity())
                        .title(R.string.frgBusqueda_toolbar_agregarFiltro)
                        .autoDismiss(false)
                        .items(items.toArray(new String[items.size()]))
                        .itemsCallback(new MaterialDialog.ListCallback() {
                           @Override
                           public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                               final int filtroOrdinal = itemsFiltro.get(i);
                               final FiltroBusqueda filtroBusqueda = FiltroBusqueda.values()[filtroOrdinal];
                               switch(filtroBusqueda) {
                                   // The chosen color is not handled here; it comes back later
                                   // through onColorSeleccionado.
                                   case color:
                                       Dialogo_Color d = Dialogo_Color.newInstance(true);
                                       d.show(getFragmentManager(), Dialogo_Color.tag);
                                       break;

                                   case archivado: {
                                       // Two-entry popup anchored on the tapped row. Item id 0
                                       // means yes and id 1 means no, turned into the stored
                                       // Boolean by pos == 0.
                                       PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                                       popupMenu.getMenu().add(0, 0, 0, R.string.frgBusqueda_toolbar_mas_filtro_esArchivado);
                                       popupMenu.getMenu().add(0, 1, 1, R.string.frgBusqueda_toolbar_mas_filtro_noArchivado);
                                       popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                           @Override
                                           public boolean onMenuItemClick(MenuItem item) {
                                               int pos = item.getItemId();
                                               agregarFiltro(filtroBusqueda, pos == 0);

                                               materialDialog.dismiss();

                                               return false;
                                           }
                                       });
                                       popupMenu.show();
                                   }
                                   break;

                                   case borrado: {
                                       // Same yes/no popup as for archivado, applied to the
                                       // deleted state.
                                       PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                                       popupMenu.getMenu().add(0, 0, 0, R.string.frgBusqueda_toolbar_mas_filtro_esBorrado);
                                       popupMenu.getMenu().add(0, 1, 1, R.string.frgBusqueda_toolbar_mas_filtro_noBorrado);
                                       popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                           @Override
                                           public boolean onMenuItemClick(MenuItem item) {
                                               int pos = item.getItemId();
                                               agregarFiltro(filtroBusqueda, pos == 0);

                                               materialDialog.dismiss();

                                               return false;
                                           }
                                       });
                                       popupMenu.show();
                                   }
                                   break;

                                   case notificacion: {
                                       // Same yes/no popup, for whether a note has a notification.
                                       PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                                       popupMenu.getMenu().add(0, 0, 0, R.string.frgBusqueda_toolbar_mas_filtro_conNotificacion);
                                       popupMenu.getMenu().add(0, 1, 1, R.string.frgBusqueda_toolbar_mas_filtro_sinNotificacion);
                                       popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                           @Override
                                           public boolean onMenuItemClick(MenuItem item) {
                                               int pos = item.getItemId();
                                               agregarFiltro(filtroBusqueda, pos == 0);

                                               materialDialog.dismiss();

                                               return false;
                                           }
                                       });
                                       popupMenu.show();
                                   }
                                   break;

                                   case notificacionPermanente: {
                                       // Same yes/no popup, for the permanent notification state.
                                       PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                                       popupMenu.getMenu().add(0, 0, 0, R.string.frgBusqueda_toolbar_mas_filtro_conNotificacionPermanente);
                                       popupMenu.getMenu().add(0, 1, 1, R.string.frgBusqueda_toolbar_mas_filtro_sinNotificacionPermanente);
                                       popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                           @Override
                                           public boolean onMenuItemClick(MenuItem item) {
                                               int pos = item.getItemId();
                                               agregarFiltro(filtroBusqueda, pos == 0);

                                               materialDialog.dismiss();

                                               return false;
                                           }
                                       });
                                       popupMenu.show();
                                   }
                                   break;

                                   case ventana: {
                                       // Same yes/no popup, for the ventana state.
                                       PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                                       popupMenu.getMenu().add(0, 0, 0, R.string.frgBusqueda_toolbar_mas_filtro_conVentana);
                                       popupMenu.getMenu().add(0, 1, 1, R.string.frgBusqueda_toolbar_mas_filtro_sinVentana);
                                       popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                           @Override
                                           public boolean onMenuItemClick(MenuItem item) {
                                               int pos = item.getItemId();
                                               agregarFiltro(filtroBusqueda, pos == 0);

                                               materialDialog.dismiss();

                                               return false;
                                           }
                                       });
                                       popupMenu.show();
                                   }
                                   break;

                                   case titulo:
                                   case texto:
                                   case items:
                                   case imagen:
                                   {
                                       // The four content filters share one popup. The inner
                                       // switch picks its two labels, and the stored value again
                                       // comes from pos == 0.
                                       PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                                       switch (filtroBusqueda) {
                                           case titulo:
                                               popupMenu.getMenu().add(0, 0, 0, R.string.frgBusqueda_toolbar_mas_filtro_conTitulo);
                                               popupMenu.getMenu().add(0, 1, 1, R.string.frgBusqueda_toolbar_mas_filtro_sinTitulo);
                                               break;

                                           case texto:
                                               popupMenu.getMenu().add(0, 0, 0, R.string.frgBusqueda_toolbar_mas_filtro_conTexto);
                                               popupMenu.getMenu().add(0, 1, 1, R.string.frgBusqueda_toolbar_mas_filtro_sinTexto);
                                               break;

                                           case items:
                                               popupMenu.getMenu().add(0, 0, 0, R.string.frgBusqueda_toolbar_mas_filtro_conItems);
                                               popupMenu.getMenu().add(0, 1, 1, R.string.frgBusqueda_toolbar_mas_filtro_sinItems);
                                               break;

                                           case imagen:
                                               popupMenu.getMenu().add(0, 0, 0, R.string.frgBusqueda_toolbar_mas_filtro_conImagen);
                                               popupMenu.getMenu().add(0, 1, 1, R.string.frgBusqueda_toolbar_mas_filtro_sinImagen);
                                               break;
                                       }
                                       popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                           @Override
                                           public boolean onMenuItemClick(MenuItem item) {
                                               int pos = item.getItemId();
                                               agregarFiltro(filtroBusqueda, pos == 0);

                                               materialDialog.dismiss();

                                               return false;
                                           }
                                       });
                                       popupMenu.show();
                                   }
                                   break;

                                   case fechaCreacion: {
                                       // The picker starts on today's date and reports to the host
                                       // activity, which must implement OnDateSetListener or the
                                       // cast throws. The "fechaCreacion" tag sets it apart from
                                       // the edit-date picker. The filter is added only when
                                       // onFechaCreacionSet is called.
                                       Calendar ahora = Calendar.getInstance();
                                       DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                                               (DatePickerDialog.OnDateSetListener)getActivity(),
                                               ahora.get(Calendar.YEAR),
                                               ahora.get(Calendar.MONTH),
                                               ahora.get(Calendar.DAY_OF_MONTH));
                                       datePickerDialog.show(getActivity().getFragmentManager(), "fechaCreacion");
                                   }
                                   break;

                                   case fechaEdicion: {
                                       // Same picker as for the creation date, shown under the
                                       // "fechaEdicion" tag. The filter is added through
                                       // onFechaEdicionSet.
                                       Calendar ahora = Calendar.getInstance();
                                       DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                                               (DatePickerDialog.OnDateSetListener)getActivity(),
                                               ahora.get(Calendar.YEAR),
                                               ahora.get(Calendar.MONTH),
                                               ahora.get(Calendar.DAY_OF_MONTH));
                                       datePickerDialog.show(getActivity().getFragmentManager(), "fechaEdicion");
                                   }
                                   break;

                                   case etiquetas:
                                       // Asks the host to start label selection with an empty
                                       // preselection. The result comes back through
                                       // onEtiquetasSeleccionadas.
                                       listenerSeleccionarEtiquetas.onSeleccionarEtiquetas(new ArrayList<Etiqueta>());
                                       break;
                               }
                           }
                        })
                        .build();
                dialogoFiltro.show();
            }
        });
    }

    private void acomodarInterfaz() {
        // When Utiles.esKitKat() holds, the toolbar container gets top padding equal to the status
        // bar height, so its content sits below the status bar.
        if(Utiles.esKitKat()) {
            int statusBar = Medidas.getStatusBarHeight();
            contenedorToolbar.setPadding(0, statusBar, 0, 0);
        }
        // The toolbar height is only known after layout, so the list's top margin is set in a
        // post. Before layout, getHeight would return 0 and the list would start under the
        // toolbar.
        contenedorToolbar.post(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup.MarginLayoutParams)lista.getLayoutParams()).topMargin = contenedorToolbar.getHeight();
                lista.requestLayout();
            }
        });

        // When Medidas.deboArreglarInterfaz returns true, the list gets extra bottom padding and
        // the fab an extra bottom margin, each equal to the navigation bar height, so the last
        // rows and the fab clear that bar.
        if(Medidas.deboArreglarInterfaz(getActivity().getWindowManager())) {
            int pl = lista.getPaddingLeft();
            int pt = lista.getPaddingTop();
            int pr = lista.getPaddingRight();
            int pb = lista.getPaddingBottom() + Medidas.getNavigationBarHeight();
            lista.setPadding(pl, pt, pr, pb);

            ((ViewGroup.MarginLayoutParams)fab.getLayoutParams()).bottomMargin += Medidas.getNavigationBarHeight();
        }
    }

    /**
     * Adds one filter: inflates its chip, wires tap-to-toggle and remove, fills the chip, records
     * the value in filtros and re-runs the search. Passing an ordinal already in filtros replaces
     * its value but adds a second chip. The fab dialog avoids this by listing only absent filters.
     */
    private void agregarFiltro(final FiltroBusqueda filtroBusqueda, Object datos) {
        // Inflated with attachToRoot false so the layout params come from contenedorFiltros. The
        // chip is added only after its content is filled.
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.lista_filtro_item, contenedorFiltros, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a chip flips a Boolean filter, then refreshes the chip and the search.
                // Color, labels and the two dates have no case in this switch, so actualizar stays
                // false and a tap on them does nothing.
                Object valor = filtros.get(filtroBusqueda.ordinal());
                boolean actualizar = false;
                switch(filtroBusqueda) {
                    case titulo:
                        valor = !(boolean)valor;
                        actualizar = true;
                        break;
                    case texto:
                        valor = !(boolean)valor;
                        actualizar = true;
                        break;
                    case items:
                        valor = !(boolean)valor;
                        actualizar = true;
                        break;
                    case imagen:
                        valor = !(boolean)valor;
                        actualizar = true;
                        break;
                    case archivado:
                        valor = !(boolean)valor;
                        actualizar = true;
                        break;
                    case borrado:
                        valor = !(boolean)valor;
                        actualizar = true;
                        break;
                    case ventana:
                        valor = !(boolean)valor;
                        actualizar = true;
                        break;
                    case notificacion:
                        valor = !(boolean)valor;
                        actualizar = true;
                        break;
                    case notificacionPermanente:
                        valor = !(boolean)valor;
                        actualizar = true;
                        break;
                }

                if(actualizar) {
                    filtros.put(filtroBusqueda.ordinal(), valor);
                    cargarDatosFiltro(view, filtroBusqueda, valor);
                    buscar();
                }
            }
        });
        ImageButton btnQuitar = (ImageButton)view.findViewById(R.id.btnBorrar);
        btnQuitar.setImageDrawable(UtilesTint.tintDrawable(btnQuitar.getDrawable(), UtilesTint.colorDark));
        btnQuitar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing drops the chip and its key together, keeping contenedorFiltros and
                // filtros in step.
                contenedorFiltros.removeView(view);
                filtros.remove(filtroBusqueda.ordinal());
                // Freeing a slot means there is again something to add, so a hidden fab comes
                // back.
                if(fab.getVisibility() != View.VISIBLE) {
                    Animaciones.getInstancia().animarAparecerFab(fab, 500, true).start();
                }
                // When the last filter is gone, the panel collapses and the expand item hides;
                // cancel hides too unless text remains. Otherwise an open panel is re-expanded so
                // its height is recomputed for one row fewer.
                if(filtros.size() == 0) {
                    expandirToolbar(false, true, null);
                    ocultarView(itemExpandir, true, null);
                    if(txtBusqueda.getText().toString().equals("")) {
                        ocultarView(itemCancelar, true, null);
                    }
                }
                else if(isToolbarExpandido()) {
                    expandirToolbar(true, true, null);
                }

                buscar();
            }
        });

        // Both items show whenever a filter exists. mostrarView takes no time if they are already
        // visible.
        mostrarView(itemExpandir, true, null);
        mostrarView(itemCancelar, true, null);

        cargarDatosFiltro(view, filtroBusqueda, datos);
        contenedorFiltros.addView(view);
        filtros.put(filtroBusqueda.ordinal(), datos);


        // Once all 13 constants have a value there is nothing left to offer, so the fab is
        // animated out.
        if(filtros.size() == FiltroBusqueda.values().length) {
            Animaciones.getInstancia().animarAparecerFab(fab, 500, false).start();
        }
        // An open panel is re-expanded to grow by one row. A collapsed panel stays collapsed.
        if(isToolbarExpandido()) {
            expandirToolbar(true, true, null);
        }

        buscar();
    }

    private String getTextoFiltro(FiltroBusqueda filtro) {
        // Maps each constant to its label string. All 13 constants have a case.
        int res = 0;
        switch(filtro) {
            case titulo: res = R.string.frgBusqueda_toolbar_mas_filtro_titulo; break;
            case texto: res = R.string.frgBusqueda_toolbar_mas_filtro_texto; break;
            case items: res = R.string.frgBusqueda_toolbar_mas_filtro_items; break;
            case color: res = R.string.frgBusqueda_toolbar_mas_filtro_color; break;
            case imagen: res = R.string.frgBusqueda_toolbar_mas_filtro_imagen; break;
            case etiquetas: res = R.string.frgBusqueda_toolbar_mas_filtro_etiquetas; break;
            case archivado: res = R.string.frgBusqueda_toolbar_mas_filtro_archivado; break;
            case borrado: res = R.string.frgBusqueda_toolbar_mas_filtro_borrado; break;
            case fechaCreacion: res = R.string.frgBusqueda_toolbar_mas_filtro_fechaCreacion; break;
            case fechaEdicion: res = R.string.frgBusqueda_toolbar_mas_filtro_fechaEdicion; break;
            case ventana: res = R.string.frgBusqueda_toolbar_mas_filtro_ventana; break;
            case notificacion: res = R.string.frgBusqueda_toolbar_mas_filtro_notificacion; break;
            case notificacionPermanente: res = R.string.frgBusqueda_toolbar_mas_filtro_notificacionPermanente; break;
        }
        return Utiles.getString(res);
    }

    /**
     * Fills a chip's icon and label from the filter and its value. The value must have the type
     * listed for filtros, or the cast throws. Yes/no filters set the view's activated state to
     * their value, so the chip's look follows true or false; color, labels and dates are always
     * activated.
     */
    private void cargarDatosFiltro(View view, FiltroBusqueda filtroBusqueda, Object datos) {
        TextView lblTexto = (TextView)view.findViewById(R.id.texto);
        ImageView imgIcono = (ImageView)view.findViewById(R.id.imgIcono);

        int icono = 0;
        String texto = null;
        Drawable iconoDrawable;
        // -1 marks that no color was chosen, so the icon gets the dark tint. Only the color case
        // sets another value.
        int colorElegido = -1;

        boolean tieneTitulo;
        boolean tieneTexto;
        boolean tieneItems;
        boolean tieneImagen;
        boolean esArchivado;
        boolean esBorrado;
        boolean conVentana;
        boolean conNotificacion;
        boolean conNotificacionOngoing;
        switch(filtroBusqueda) {
            case titulo:
                icono = R.drawable.ic_format_size_white_24dp;
                tieneTitulo = (boolean)datos;
                if(tieneTitulo)
                    texto = getString(R.string.frgBusqueda_toolbar_mas_filtro_conTitulo);
                else
                    texto = getString(R.string.frgBusqueda_toolbar_mas_filtro_sinTitulo);
                view.setActivated(tieneTitulo);
                break;
            case texto:
                icono = R.drawable.ic_format_size_white_24dp;
                tieneTexto = (boolean)datos;
                if(tieneTexto)
                    texto = getString(R.string.frgBusqueda_toolbar_mas_filtro_conTexto);
                else
                    texto = getString(R.string.frgBusqueda_toolbar_mas_filtro_sinTexto);
                view.setActivated(tieneTexto);
                break;
            case items:
                icono = R.drawable.ic_check_box_white_24dp;
                tieneItems = (boolean)datos;
                if(tieneItems)
                    texto = getString(R.string.frgBusqueda_toolbar_mas_filtro_conItems);
                else
                    texto = getString(R.string.frgBusqueda_toolbar_mas_filtro_sinItems);
                view.setActivated(tieneItems);
                break;
            case color:
                icono = R.drawable.ic_color_lens_white_24dp;
                colorElegido = (int)datos;
                texto = getString(R.string.frgBusqueda_toolbar_mas_filtro_conColor);
                view.setActivated(true);
                break;
            case imagen:
                icono = R.drawable.ic_image_white_24dp;
                tieneImagen = (boolean) datos;
                if(tieneImagen)
                    texto = getString(R.string.frgBusqueda_toolbar_mas_filtro_conImagen);
                else
                    texto = getString(R.string.frgBusqueda_toolbar_mas_filtro_sinImagen);
                view.setActivated(tieneImagen);
                break;
            case etiquetas:
                icono = R.drawable.ic_label_white_24dp;
                ArrayList<Etiqueta> etiquetas = (ArrayList<Etiqueta>)datos;
                // The label text is a header, a newline, then each name followed by a space. For
                // names a and b that is the header plus "\na b ".
                texto = getString(R.string.frgBusqueda_toolbar_mas_filtro_conEtiquetas) + "\n";
                for(Etiqueta etiqueta : etiquetas) {
                    texto += etiqueta.getNombre() + " ";
                }
                view.setActivated(true);
                break;
            case archivado:
                icono = R.drawable.ic_archive_white_24dp;
                esArchivado = (boolean)datos;
                if(esArchivado)
                    texto = getString(R.string.frgBusqueda_toolbar_mas_filtro_esArchivado);
                else
                    texto = getString(R.string.frgBusqueda_toolbar_mas_filtro_noArchivado);
                view.setActivated(esArchivado);
                break;
            case borrado:
                icono = R.drawable.ic_delete_white_24dp;
                esBorrado = (boolean)datos;
                if(esBorrado)
                    texto = getString(R.string.frgBusqueda_toolbar_mas_filtro_esBorrado);
                else
                    texto = getString(R.string.frgBusqueda_toolbar_mas_filtro_noBorrado);
                view.setActivated(esBorrado);
                break;
            case fechaCreacion:
                icono = R.drawable.ic_today_white_24dp;
                Date fechaCreacion = (Date)datos;
                // The date is appended after a space, formatted by Utiles.dateString.
                texto = getString(R.string.frgBusqueda_toolbar_mas_filtro_conFechaCreacion) + " " + Utiles.dateString(fechaCreacion);
                view.setActivated(true);
                break;
            case fechaEdicion:
                icono = R.drawable.ic_today_white_24dp;
                Date fechaEdicion = (Date)datos;
                texto = getString(R.string.frgBusqueda_toolbar_mas_filtro_conFechaEdicion) + " " + Utiles.dateString(fechaEdicion);
                view.setActivated(true);
                break;
            case ventana:
                icono = R.drawable.ic_launch_white_24dp;
                conVentana = (boolean)datos;
                if(conVentana)
                    texto = getString(R.string.frgBusqueda_toolbar_mas_filtro_conVentana);
                else
                    texto = getString(R.string.frgBusqueda_toolbar_mas_filtro_sinVentana);
                view.setActivated(conVentana);
                break;
            case notificacion:
                icono = R.drawable.ic_speaker_notes_white_24dp;
                conNotificacion = (boolean)datos;
                if(conNotificacion)
                    texto = getString(R.string.frgBusqueda_toolbar_mas_filtro_conNotificacion);
                else
                    texto = getString(R.string.frgBusqueda_toolbar_mas_filtro_sinNotificacion);
                view.setActivated(conNotificacion);
                break;
            case notificacionPermanente:
                icono = R.drawable.ic_speaker_notes_white_24dp;
                conNotificacionOngoing = (boolean)datos;
                if(conNotificacionOngoing)
                    texto = getString(R.string.frgBusqueda_toolbar_mas_filtro_conNotificacionPermanente);
                else
                    texto = getString(R.string.frgBusqueda_toolbar_mas_filtro_sinNotificacionPermanente);
                view.setActivated(conNotificacionOngoing);
                break;
        }


        // The color filter's icon is tinted with the chosen color itself. Every other icon uses
        // the dark tint.
        if(colorElegido != -1)
            iconoDrawable = UtilesTint.getDrawable(getActivity(), icono, colorElegido);
        else
            iconoDrawable = UtilesTint.getDrawable(getActivity(), icono, UtilesTint.colorDark);
        imgIcono.setImageDrawable(iconoDrawable);

        lblTexto.setText(texto);
    }

    /**
     * Reads the panel's visibility. The panel is set GONE only at the end of a collapse, so this
     * still returns true while it is collapsing.
     */
    public boolean isToolbarExpandido() {
        return toolbarExpandido.getVisibility() == View.VISIBLE;
    }

    /**
     * Animates the filter panel open or closed while rotating the expand item. A call made while a
     * previous panel animation is running returns at once, and its Runnable is dropped with it.
     */
    public void expandirToolbar(final boolean expandir, boolean animar, final Runnable run) {
        if(animExpandir != null && animExpandir.isRunning()) return;

        int tAnim;
        if(animar) tAnim = 300;
        else tAnim = 0;

        // The open height is 48 dp per active filter, capped at 200 dp. If 48 dp gives 144 px and
        // 200 dp gives 600 px, 3 filters give 432 px, and 5 give 720 px, cut to 600.
        int h = expandir ? filtros.size()*Medidas.convertDpToPixel(48) : 0;
        if(h > Medidas.convertDpToPixel(200)) h = Medidas.convertDpToPixel(200);

        // Rotates the expand item to 180 degrees when opening and back to 0 when closing.
        ObjectAnimator rotar = ObjectAnimator.ofFloat(itemExpandir, "rotation", expandir ? 180 : 0);
        ValueAnimator cambiarTam = Animaciones.getInstancia().cambiarHeight(h, toolbarExpandido);

        animExpandir = new AnimatorSet();
        animExpandir.playTogether(rotar, cambiarTam);
        // When animar is false the duration is zero, so the state change still passes through the
        // same listeners.
        animExpandir.setDuration(tAnim);
        animExpandir.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // At the end, the caller's Runnable runs first. Then a closed panel is set GONE,
                // the item is re-enabled and its title switches between show and hide filters.
                if(run != null) run.run();
                if(!expandir) toolbarExpandido.setVisibility(View.GONE);
                itemExpandir.setEnabled(true);
                toolbar.getMenu().findItem(R.id.frgBuscar_expandir).setTitle(expandir ? R.string.frgBusqueda_toolbar_ocultarFiltros : R.string.frgBusqueda_toolbar_mostrarFiltros);
            }
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The panel becomes visible before it grows. The expand item is disabled so it
                // cannot start a second toggle during the animation.
                if(expandir) toolbarExpandido.setVisibility(View.VISIBLE);
                itemExpandir.setEnabled(false);
            }
        });
        animExpandir.start();
    }

    public void buscar() {
        // The single path for re-filtering. It passes the current text and the live filtros map to
        // the adapter.
        adaptador.filtrar(txtBusqueda.getText().toString(), filtros);
    }
    public void actualizar(boolean anim) {
        cargarNotas(null, anim);
    }
    public void actualizarNotas(ArrayList<Nota> notas) {
        adaptador.actualizar(notas);
    }
    public void actualizarNota(Nota nota) {
        adaptador.actualizar(nota);
    }

    private void posInicialParaAnimacion() {
        // Starting state for the entrance: the progress wheel is transparent and the fab is faded
        // out with zero duration, so animacion can reveal them.
        progressBar.setAlpha(0);
        Animaciones.getInstancia().fadeOut(0, fab, null).start();
    }

    /**
     * Builds the entrance from the load sequence of cargarNotas. The fab slides in once the list
     * has faded back in.
     */
    public AnimatorSet animacion() {
        AnimatorSet set = new AnimatorSet();

        AnimatorSet animLeer = cargarNotas(new Runnable() {
            @Override
            public void run() {
                Animaciones.getInstancia().animarAparecerFab(fab, 500, true).start();
            }
        }, true);

        set.playSequentially(animLeer);
        return set;
    }

    /**
     * Builds, without starting, a sequence that fades the progress wheel in and the list out. When
     * the fade-out ends, the notes are read and given to the adapter. The list then fades back in
     * over half the duration, after which the wheel is hidden and run is called. With anim true
     * the set's children last 500 ms and the fade-in 250 ms; with false every duration is 0.
     */
    private AnimatorSet cargarNotas(final Runnable run, boolean anim) {
        final int tAnim;
        if(anim) tAnim = 500;
        else tAnim = 0;

        AnimatorSet set = new AnimatorSet();
        ObjectAnimator animProgressBar = Animaciones.getInstancia().fadeIn(progressBar, null);
        ObjectAnimator animListado = Animaciones.getInstancia().fadeOut(lista, new Runnable() {
            @Override
            public void run() {
                // The read result arrives in OnLeido. The adapter is filled only then, so the list
                // stays faded out while reading.
                NotaDAO.getInstance().leerTodo(getActivity(), new OnLeido<Nota>() {
                    @Override
                    public void onLeido(ArrayList<Nota> items) {
                        adaptador.setItems(items);
                        Animaciones.getInstancia().fadeIn(tAnim/2, lista, new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setAlpha(0);
                                if (run != null) run.run();
                            }
                        }).start();
                    }
                });
            }
        });

        set.playSequentially(animProgressBar, animListado);
        set.setDuration(tAnim);
        return set;
    }

    /**
     * Shows a toolbar item by growing its width to 48 dp, then fading it in. The running set is
     * kept in the view's tag, and a call made while one runs is ignored. An item that is already
     * visible gets a zero duration, so repeated calls show no change.
     */
    private void mostrarView(final View view, boolean animar, final Runnable run) {
        AnimatorSet animMostrar = (AnimatorSet)view.getTag();
        if(animMostrar != null && animMostrar.isRunning()) return;

        int duracionBase = animar ? 300 : 0;
        int duracion = view.getVisibility() == View.VISIBLE ? 0 : duracionBase;
        int w = Medidas.convertDpToPixel(48);
        final AnimatorSet animMostrarNueva = new AnimatorSet();
        ValueAnimator expandir = Animaciones.getInstancia().cambiarWidth(w, view);
        ValueAnimator fadeIn = Animaciones.getInstancia().fadeIn(view);
        animMostrarNueva.playSequentially(expandir, fadeIn);
        animMostrarNueva.setDuration(duracion);
        animMostrarNueva.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Made visible at the start so the width growth can be seen.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if(run != null) run.run();
                // Clearing the tag lets the next show or hide start.
                view.setTag(null);
            }

        });
        view.setTag(animMostrarNueva);
        animMostrarNueva.start();
    }

    /**
     * Mirror of mostrarView: fades out, then shrinks the width to 0 and sets GONE at the end. It
     * takes no time when the view is already GONE.
     */
    private void ocultarView(final View view, boolean animar, final Runnable run) {
        AnimatorSet animOcultar = (AnimatorSet)view.getTag();
        if(animOcultar != null && animOcultar.isRunning()) return;

        int duracionBase = animar ? 300 : 0;
        int duracion = view.getVisibility() == View.GONE ? 0 : duracionBase;
        final AnimatorSet animOcultarNueva = new AnimatorSet();
        ValueAnimator fadeOut = Animaciones.getInstancia().fadeOut(view);
        ValueAnimator comprimir = Animaciones.getInstancia().cambiarWidth(0, view);
        animOcultarNueva.playSequentially(fadeOut, comprimir);
        animOcultarNueva.setDuration(duracion);
        animOcultarNueva.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.GONE);
                if(run != null) run.run();
                view.setTag(null);
            }
        });
        view.setTag(animOcultarNueva);
        animOcultarNueva.start();
    }

    /**
     * Adds the color filter with the picked color int, then closes the filter dialog if it is
     * still open.
     */
    public void onColorSeleccionado(int color) {
        agregarFiltro(FiltroBusqueda.color, color);
        if(dialogoFiltro != null && dialogoFiltro.isShowing()) {
            dialogoFiltro.dismiss();
        }
    }

    /**
     * Builds a Date at the start of the picked day in the default time zone by zeroing hour,
     * minute, second and millisecond. mes follows Calendar's zero-based months, matching the
     * Calendar.MONTH value the picker was started with.
     */
    public void onFechaCreacionSet(int año, int mes, int dia) {
        Calendar fecha = Calendar.getInstance();
        fecha.set(Calendar.YEAR, año);
        fecha.set(Calendar.MONTH, mes);
        fecha.set(Calendar.DAY_OF_MONTH, dia);
        fecha.set(Calendar.HOUR_OF_DAY, 0);
        fecha.set(Calendar.MINUTE, 0);
        fecha.set(Calendar.SECOND, 0);
        fecha.set(Calendar.MILLISECOND, 0);
        agregarFiltro(FiltroBusqueda.fechaCreacion, fecha.getTime());
        if(dialogoFiltro != null && dialogoFiltro.isShowing()) {
            dialogoFiltro.dismiss();
        }
    }

    /**
     * Builds the same start-of-day Date as onFechaCreacionSet, stored under fechaEdicion instead.
     */
    public void onFechaEdicionSet(int año, int mes, int dia) {
        Calendar fecha = Calendar.getInstance();
        fecha.set(Calendar.YEAR, año);
        fecha.set(Calendar.MONTH, mes);
        fecha.set(Calendar.DAY_OF_MONTH, dia);
        fecha.set(Calendar.HOUR_OF_DAY, 0);
        fecha.set(Calendar.MINUTE, 0);
        fecha.set(Calendar.SECOND, 0);
        fecha.set(Calendar.MILLISECOND, 0);
        agregarFiltro(FiltroBusqueda.fechaEdicion, fecha.getTime());
        if(dialogoFiltro != null && dialogoFiltro.isShowing()) {
            dialogoFiltro.dismiss();
        }
    }

    public void onEtiquetasSeleccionadas(ArrayList<Etiqueta> etiquetas) {
        // An empty selection adds nothing and leaves the filter dialog open.
        if(etiquetas.size() != 0) {
            agregarFiltro(FiltroBusqueda.etiquetas, etiquetas);
            if(dialogoFiltro != null && dialogoFiltro.isShowing()) {
                dialogoFiltro.dismiss();
            }
        }
    }

    /**
     * Ordinals are the keys of filtros and set the order of choices in the fab dialog, so
     * reordering the constants changes both. The number of constants, 13, is what agregarFiltro
     * compares against to hide the fab.
     */
    public enum FiltroBusqueda {
        titulo,
        texto,
        items,
        color,
        imagen,
        etiquetas,
        archivado,
        borrado,
        fechaCreacion,
        fechaEdicion,
        ventana,
        notificacion,
        notificacionPermanente
    }
}
