/*
 * Shows one category of notes (notas, archivadas or borradas) in a staggered grid, with a header
 * toolbar, a progress wheel and a floating button. The host activity must implement the edit, add
 * and search listeners, because onAttach casts it to all three, and item clicks, the button and
 * the search entry are forwarded there. Notes are read through NotaDAO inside cargarNotas, which
 * fades the list out, swaps the adapter items and fades it back in, and actualizar reruns that for
 * another category. Per-note actions and the toolbar clearing actions write a flag through
 * NotaDAO, refresh the adapter and widgets, then offer a snackbar whose undo writes the opposite
 * value back.
 */
package federico.amura.notas.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import federico.amura.listarecyclerview.Adaptador;
import federico.amura.listarecyclerview.MiActionMode;
import federico.amura.notas.Activity_Principal;
import federico.amura.notas.Activity_Principal.CategoriaNotas;
import federico.amura.notas.DAO.NotaDAO;
import federico.amura.notas.R;
import federico.amura.notas.adaptador.Adaptador_ListaNotas;
import federico.amura.notas.entidad.Nota;
import federico.amura.notas.interfaces.OnAgregarNotaListener;
import federico.amura.notas.interfaces.OnBuscarNotaListener;
import federico.amura.notas.interfaces.OnEditarNotaListener;
import federico.amura.notas.interfaces.OnLeido;
import federico.amura.notas.soporte.Animaciones;
import federico.amura.notas.soporte.LstNotas_OnScroll;
import federico.amura.notas.soporte.Medidas;
import federico.amura.notas.soporte.PreferenciasOrdenamiento;
import federico.amura.notas.soporte.Utiles;
import federico.amura.notas.soporte.UtilesActualizar;
import federico.amura.notas.soporte.UtilesColorEdge;
import federico.amura.notas.soporte.UtilesSnackBar;
import federico.amura.notas.soporte.UtilesTint;

import java.util.ArrayList;

public class Fragment_Principal extends Fragment
{
	public static final String tag = Fragment_Principal.class.getName();
	/**
	 * Key for the category ordinal, used both in the creation arguments and in the saved state
	 * Bundle.
	 */
	public static final String extra_categoria = "categoria";
	/**
	 * Key for the parcelable list of notes that onSaveInstanceState writes and cargarEstado reads
	 * back.
	 */
	public static final String extra_notas = "notas";
	/**
	 * Category on show; set from the arguments in onCreate, replaced by actualizar and by
	 * cargarEstado, and read by getTitulo and setearLista.
	 */
	public CategoriaNotas categoriaNotas;
	private RecyclerView lista;
	private StaggeredGridLayoutManager layoutManager;
	private Adaptador_ListaNotas adaptador;
	private TextView lblTitulo;
	private Toolbar toolbar;
	private ProgressWheel progressBar;
	private LinearLayout contenedorEncabezado;
	private View fab;
	private LstNotas_OnScroll lstOnScroll;
	private OnEditarNotaListener listenerEditar;
	private OnAgregarNotaListener listenerAgregar;
	private OnBuscarNotaListener listenerBuscar;

	/**
	 * Stores only the enum ordinal, which onCreate turns back through values(), so reordering the
	 * CategoriaNotas constants changes which category a stored number selects.
	 */
	public static Fragment_Principal newInstance(CategoriaNotas categoriaNotas)
	{
		Fragment_Principal f = new Fragment_Principal();
		Bundle b = new Bundle();
		b.putInt(extra_categoria, categoriaNotas.ordinal());
		f.setArguments(b);
		return f;
	}

	@Override public void onCreate(Bundle state)
	{
		super.onCreate(state);
		// A retained instance keeps its fields across activity recreation and skips onCreate,
		// while onCreateView and onActivityCreated still run again.
		setRetainInstance(true);
		try
		{
			// Missing arguments or an ordinal out of range throws, and the catch leaves the field
			// as it was.
			categoriaNotas = CategoriaNotas.values()[getArguments().getInt(extra_categoria)];
		}catch (Exception ex)
		{}
	}

	/**
	 * Casting to all three interfaces here makes a host that lacks one fail when it attaches, not
	 * at its first click.
	 */
	@Override public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			this.listenerEditar = (OnEditarNotaListener) activity;
			this.listenerAgregar = (OnAgregarNotaListener) activity;
			this.listenerBuscar = (OnBuscarNotaListener) activity;
		}catch (ClassCastException e)
		{
			throw new ClassCastException(e.getMessage());
		}
	}

	/**
	 * Drops the references to the host activity so the detached fragment does not hold it.
	 */
	@Override public void onDetach()
	{
		super.onDetach();
		listenerEditar = null;
		listenerAgregar = null;
		listenerBuscar = null;
	}

	/**
	 * The order matters: setearLista builds the adapter from categoriaNotas, the button needs
	 * listenerAgregar from onAttach, and acomodarInterfaz comes last because it reads the list,
	 * header and button fields set above.
	 */
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state)
	{
		super.onCreateView(inflater, container, state);
		View view = inflater.inflate(R.layout.fragment_principal, container, false);
		progressBar = (ProgressWheel) view.findViewById(R.id.progressBar);
		contenedorEncabezado = (LinearLayout) view.findViewById(R.id.contenedorEncabezado);
		toolbar = (Toolbar) view.findViewById(R.id.toolbarPrincipal);
		lblTitulo = (TextView) view.findViewById(R.id.titulo);
		setearToolbar();
		lista = (RecyclerView) view.findViewById(R.id.listaNotas);
		setearLista();
		fab = view.findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				listenerAgregar.onAgregarNota(v);
			}
		});
		acomodarInterfaz();
		return view;
	}

	/**
	 * The scroll helper needs both the activity and the list, so it is created only once the
	 * activity exists and the view is built.
	 */
	@Override public void onActivityCreated(Bundle state)
	{
		super.onActivityCreated(state);
		lstOnScroll = new LstNotas_OnScroll((AppCompatActivity) getActivity(), lista);
		lista.setOnScrollListener(lstOnScroll);
		lstOnScroll.inicializar();
		// A null state means a fresh start, so the header, wheel and button are hidden and the
		// entry animation reads the notes; otherwise the notes come from the Bundle without a
		// read.
		if (state == null)
		{
			posInicialParaAnimacion();
			// Posting puts the start off until after the first layout pass, when the views have
			// their sizes.
			getView().post(new Runnable()
			{
				@Override public void run()
				{
					animacion().start();
				}
			});
		}
		else
		{
			cargarEstado(state);
		}
	}

	/**
	 * Copies the adapter items into a new ArrayList because putParcelableArrayList takes only an
	 * ArrayList of Parcelable.
	 */
	@Override public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		ArrayList<Nota> notas = new ArrayList<>();
		for (int i = 0; i < adaptador.getItems().size(); i++)
		{
			notas.add(adaptador.getItems().get(i));
		}
		outState.putParcelableArrayList(extra_notas, notas);
		outState.putInt(extra_categoria, categoriaNotas.ordinal());
	}

	/**
	 * Falls back to notas first, so a missing or bad ordinal in the Bundle still leaves a valid
	 * category.
	 */
	private void cargarEstado(Bundle state)
	{
		categoriaNotas = CategoriaNotas.notas;
		try
		{
			categoriaNotas = CategoriaNotas.values()[state.getInt(extra_categoria)];
		}catch (Exception ex)
		{}
		// Sets the items straight away, with none of the fade or loading steps of cargarNotas.
		adaptador.setItems(state.<Nota>getParcelableArrayList(extra_notas));
	}

	/**
	 * Inflates and tints the menu, attaches its click handling, then checks the entries that match
	 * the stored sort mode and reverse flag so the menu shows the saved sort order, and sets the
	 * title for the current category.
	 */
	private void setearToolbar()
	{
		toolbar.inflateMenu(R.menu.frg_principal);
		UtilesTint.tintMenu(toolbar.getMenu(), UtilesTint.colorDark);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
		{
			@Override public boolean onMenuItemClick(MenuItem item)
			{
				switch (item.getItemId())
				{
				// Each sort entry writes its preference before calling ordenar on the adapter, and
				// checks its own item.
				case R.id.frgPrincipal_ordenar_titulo:
					item.setChecked(true);
					PreferenciasOrdenamiento.setModoOrdenamiento(Nota.modoOrdenamiento.porTitulo);
					adaptador.ordenar();
					break;
				case R.id.frgPrincipal_ordenar_fechaCreacion:
					PreferenciasOrdenamiento.setModoOrdenamiento(Nota.modoOrdenamiento.porFechaCreacion);
					item.setChecked(true);
					adaptador.ordenar();
					break;
				case R.id.frgPrincipal_ordenar_fechaEdicion:
					PreferenciasOrdenamiento.setModoOrdenamiento(Nota.modoOrdenamiento.porFechaModificacion);
					item.setChecked(true);
					adaptador.ordenar();
					break;
				case R.id.frgPrincipal_ordenar_inverso:
					// A checkable menu item does not toggle itself, so its state is flipped here
					// and the new value becomes the stored reverse flag.
					item.setChecked(!item.isChecked());
					PreferenciasOrdenamiento.setOrdenInverso(item.isChecked());
					adaptador.ordenar();
					break;
				case R.id.frgPrincipal_toolbar_limpiarNotificaciones:
				{
					// Reads every note whose notification is showing; with none, nothing is
					// written and no snackbar appears.
					final ArrayList<Nota> notasNotificaciones = NotaDAO.getInstance().leerNotasANotificar();
					if (notasNotificaciones.size() != 0)
					{
						for (Nota nota : notasNotificaciones)
						{
							nota.setMostrandoNotificacion(false);
							NotaDAO.getInstance().actualizarMostrandoNotificacion(nota);
						}
						adaptador.actualizar(notasNotificaciones);
						UtilesActualizar.actualizarWidgets(notasNotificaciones);
						// With 3 notes the text is "3 " plus the plural string; with 1 it is the
						// singular string alone.
						int cantidad = notasNotificaciones.size();
						String texto;
						if (cantidad > 1)
							texto = cantidad + " " + Utiles.getString(R.string.frgPrincipal_snack_notificacionesCanceladas);
						else
							texto = Utiles.getString(R.string.frgPrincipal_snack_notificacionCancelada);
						UtilesSnackBar.mostrarSnackBar(
								getActivity(),
								fab,
								texto,
								R.string.frgPrincipal_snack_deshacer,
								new Runnable()
								{
									@Override public void run()
									{
										// The undo reuses the same final list, so exactly the
										// notes cleared above get their flag back.
										for (Nota nota : notasNotificaciones)
										{
											nota.setMostrandoNotificacion(true);
											NotaDAO.getInstance().actualizarMostrandoNotificacion(nota);
										}
										adaptador.actualizar(notasNotificaciones);
										UtilesActualizar.actualizarWidgets(notasNotificaciones);
									}
								});
					}
					break;
				}
				case R.id.frgPrincipal_toolbar_limpiarVentanas:
				{
					// Same flow as the notification case, applied to each note that has a window
					// showing.
					final ArrayList<Nota> notasVentana = NotaDAO.getInstance().leerNotasConVentana();
					if (notasVentana.size() != 0)
					{
						for (Nota nota : notasVentana)
						{
							nota.setMostrandoVentana(false);
							NotaDAO.getInstance().actualizarMostrandoVentana(nota);
						}
						adaptador.actualizar(notasVentana);
						UtilesActualizar.actualizarWidgets(notasVentana);
						int cantidad = notasVentana.size();
						String texto;
						if (cantidad > 1)
							texto = cantidad + " " + Utiles.getString(R.string.frgPrincipal_snack_ventanasCanceladas);
						else
							texto = Utiles.getString(R.string.frgPrincipal_snack_ventanaCancelada);
						UtilesSnackBar.mostrarSnackBar(
								getActivity(),
								fab,
								texto,
								R.string.frgPrincipal_snack_deshacer,
								new Runnable()
								{
									@Override public void run()
									{
										for (Nota nota : notasVentana)
										{
											nota.setMostrandoVentana(true);
											NotaDAO.getInstance().actualizarMostrandoVentana(nota);
										}
										adaptador.actualizar(notasVentana);
										UtilesActualizar.actualizarWidgets(notasVentana);
									}
								});
					}
					break;
				}
				case R.id.frgprincipal_toolbar_buscar:
					// Passes the menu item's own view in the toolbar to the host along with the
					// search request.
					View v = toolbar.findViewById(R.id.frgprincipal_toolbar_buscar);
					listenerBuscar.onBuscarNota(v);
					break;
				}
				// Returns false for every entry, handled or not.
				return false;
			}
		});
		Nota.modoOrdenamiento modoOrdenamiento = PreferenciasOrdenamiento.getModoOrdenamiento();
		switch (modoOrdenamiento)
		{
		case porTitulo:
			toolbar.getMenu().findItem(R.id.frgPrincipal_ordenar_titulo).setChecked(true);
			break;
		case porFechaCreacion:
			toolbar.getMenu().findItem(R.id.frgPrincipal_ordenar_fechaCreacion).setChecked(true);
			break;
		case porFechaModificacion:
			toolbar.getMenu().findItem(R.id.frgPrincipal_ordenar_fechaEdicion).setChecked(true);
			break;
		}
		boolean ordenInverso = PreferenciasOrdenamiento.isOrdenInverso();
		toolbar.getMenu().findItem(R.id.frgPrincipal_ordenar_inverso).setChecked(ordenInverso);
		lblTitulo.setText(getTitulo());
	}

	/**
	 * Column count is screen width divided by 150 dp in pixels, with integer division: 1080 px at
	 * density 3 gives 1080 / 450 = 2 columns.
	 */
	private void setearLista()
	{
		UtilesColorEdge.themeRecyclerView(getActivity(), lista, Utiles.getColor(R.color.colorAccent));
		int cantidad = Medidas.getAnchoPantalla(getActivity()) / Medidas.convertDpToPixel(150);
		layoutManager = new StaggeredGridLayoutManager(cantidad, StaggeredGridLayoutManager.VERTICAL);
		layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
		// Built here, so it takes the categoriaNotas value that onCreate set.
		adaptador = new Adaptador_ListaNotas((AppCompatActivity) getActivity(), lista, categoriaNotas, true);
		lista.setLayoutManager(layoutManager);
		lista.setAdapter(adaptador);
		lista.setItemAnimator(new DefaultItemAnimator());
		adaptador.setOnSetItems(new Adaptador.OnSetItemsListener<Nota>()
		{
			@Override public void onSetItems(ArrayList<Nota> items)
			{}
		});
		adaptador.setOnItemClickListener(new Adaptador.OnItemClickListener<Nota>()
		{
			@Override public void onItemClick(int pos, Nota item, View view)
			{
				listenerEditar.onEditarNota(item, view);
			}
		});
		// While selection lasts the drawer is locked and the button is animated with false; when
		// it ends the drawer unlocks and the button is animated with true, the same value
		// animacion uses to reveal it.
		adaptador.setOnActionModeListener(new MiActionMode.OnActionMode()
		{
			@Override public void onCreate(ActionMode actionMode)
			{
				((Activity_Principal) getActivity()).bloquearDrawer(true);
				Animaciones.getInstancia().animarAparecerFab(fab, 500, false).start();
			}

			@Override public void onDestroy(ActionMode actionMode)
			{
				((Activity_Principal) getActivity()).bloquearDrawer(false);
				Animaciones.getInstancia().animarAparecerFab(fab, 500, true).start();
			}
		});
		adaptador.setOnMenuItemClickListener(new Adaptador_ListaNotas.OnMenuItemClick()
		{
			// Each case changes one state of the note, saves it, refreshes the adapter and
			// widgets, then offers a snackbar whose undo restores the previous value; true is
			// returned for every item, handled or not.
			@Override public boolean onMenuItemClick(final Nota nota, MenuItem item)
			{
				switch (item.getItemId())
				{
				case R.id.frgPrincipal_menu_marcarBorrado:
					nota.setBorrado(true);
					NotaDAO.getInstance().actualizarBorrado(nota);
					adaptador.actualizar(nota);
					UtilesActualizar.actualizarWidgets(nota);
					UtilesSnackBar.mostrarSnackBar(
							getActivity(),
							fab,
							R.string.frgPrincipal_snack_borrada,
							R.string.frgPrincipal_snack_deshacer,
							new Runnable()
							{
								@Override public void run()
								{
									nota.setBorrado(false);
									NotaDAO.getInstance().actualizarBorrado(nota);
									adaptador.actualizar(nota);
									UtilesActualizar.actualizarWidgets(nota);
								}
							});
					break;
				case R.id.frgPrincipal_menu_marcarArchivado:
					nota.setArchivado(true);
					NotaDAO.getInstance().actualizarArchivado(nota);
					adaptador.actualizar(nota);
					UtilesActualizar.actualizarWidgets(nota);
					UtilesSnackBar.mostrarSnackBar(
							getActivity(),
							fab,
							R.string.frgPrincipal_snack_archivada,
							R.string.frgPrincipal_snack_deshacer,
							new Runnable()
							{
								@Override public void run()
								{
									nota.setArchivado(false);
									NotaDAO.getInstance().actualizarArchivado(nota);
									adaptador.actualizar(nota);
									UtilesActualizar.actualizarWidgets(nota);
								}
							});
					break;
				case R.id.frgPrincipal_menu_mostrarNotificacion:
					nota.setMostrandoNotificacion(true);
					NotaDAO.getInstance().actualizarMostrandoNotificacion(nota);
					adaptador.actualizar(nota);
					UtilesActualizar.actualizarWidgets(nota);
					UtilesSnackBar.mostrarSnackBar(
							getActivity(),
							fab,
							R.string.frgPrincipal_snack_notificacionMostrada,
							R.string.frgPrincipal_snack_deshacer,
							new Runnable()
							{
								@Override public void run()
								{
									nota.setMostrandoNotificacion(false);
									NotaDAO.getInstance().actualizarMostrandoNotificacion(nota);
									adaptador.actualizar(nota);
									UtilesActualizar.actualizarWidgets(nota);
								}
							});
					break;
				case R.id.frgPrincipal_menu_cancelarNotificacion:
					nota.setMostrandoNotificacion(false);
					NotaDAO.getInstance().actualizarMostrandoNotificacion(nota);
					adaptador.actualizar(nota);
					UtilesActualizar.actualizarWidgets(nota);
					UtilesSnackBar.mostrarSnackBar(
							getActivity(),
							fab,
							R.string.frgPrincipal_snack_notificacionCancelada,
							R.string.frgPrincipal_snack_deshacer,
							new Runnable()
							{
								@Override public void run()
								{
									nota.setMostrandoNotificacion(true);
									NotaDAO.getInstance().actualizarMostrandoNotificacion(nota);
									adaptador.actualizar(nota);
									UtilesActualizar.actualizarWidgets(nota);
								}
							});
					break;
				case R.id.frgPrincipal_menu_mostrarVentana:
					nota.setMostrandoVentana(true);
					NotaDAO.getInstance().actualizarMostrandoVentana(nota);
					adaptador.actualizar(nota);
					UtilesActualizar.actualizarWidgets(nota);
					UtilesSnackBar.mostrarSnackBar(
							getActivity(),
							fab,
							R.string.frgPrincipal_snack_ventanaMostrada,
							R.string.frgPrincipal_snack_deshacer,
							new Runnable()
							{
								@Override public void run()
								{
									nota.setMostrandoVentana(false);
									NotaDAO.getInstance().actualizarMostrandoVentana(nota);
									adaptador.actualizar(nota);
									UtilesActualizar.actualizarWidgets(nota);
								}
							});
					break;
				case R.id.frgPrincipal_menu_cancelarVentana:
					nota.setMostrandoVentana(false);
					NotaDAO.getInstance().actualizarMostrandoVentana(nota);
					adaptador.actualizar(nota);
					UtilesActualizar.actualizarWidgets(nota);
					UtilesSnackBar.mostrarSnackBar(
							getActivity(),
							fab,
							R.string.frgPrincipal_snack_ventanaCancelada,
							R.string.frgPrincipal_snack_deshacer,
							new Runnable()
							{
								@Override public void run()
								{
									nota.setMostrandoVentana(true);
									NotaDAO.getInstance().actualizarMostrandoVentana(nota);
									adaptador.actualizar(nota);
									UtilesActualizar.actualizarWidgets(nota);
								}
							});
					break;
				case R.id.frgPrincipal_menu_restaurarArchivado:
					nota.setArchivado(false);
					NotaDAO.getInstance().actualizarArchivado(nota);
					adaptador.actualizar(nota);
					UtilesActualizar.actualizarWidgets(nota);
					UtilesSnackBar.mostrarSnackBar(
							getActivity(),
							fab,
							R.string.frgPrincipal_snack_restaurada,
							R.string.frgPrincipal_snack_deshacer,
							new Runnable()
							{
								@Override public void run()
								{
									nota.setArchivado(true);
									NotaDAO.getInstance().actualizarArchivado(nota);
									adaptador.actualizar(nota);
									UtilesActualizar.actualizarWidgets(nota);
								}
							});
					break;
				// Deletes the row by id and takes the note out of the adapter; the undo inserts
				// the same Nota object again through the DAO and passes it to actualizar on the
				// adapter.
				case R.id.frgPrincipal_menu_borrar:
					NotaDAO.getInstance().borrar(nota.getId());
					adaptador.quitar(nota);
					UtilesActualizar.actualizarWidgets(nota);
					UtilesSnackBar.mostrarSnackBar(
							getActivity(),
							fab,
							R.string.frgPrincipal_snack_borrada,
							R.string.frgPrincipal_snack_deshacer,
							new Runnable()
							{
								@Override public void run()
								{
									NotaDAO.getInstance().insertar(nota);
									adaptador.actualizar(nota);
									UtilesActualizar.actualizarWidgets(nota);
								}
							});
					break;
				case R.id.frgPrincipal_menu_restaurarBorrado:
					nota.setBorrado(false);
					NotaDAO.getInstance().actualizarBorrado(nota);
					adaptador.actualizar(nota);
					UtilesActualizar.actualizarWidgets(nota);
					UtilesSnackBar.mostrarSnackBar(
							getActivity(),
							fab,
							R.string.frgPrincipal_snack_restaurada,
							R.string.frgPrincipal_snack_deshacer,
							new Runnable()
							{
								@Override public void run()
								{
									nota.setBorrado(true);
									NotaDAO.getInstance().actualizarBorrado(nota);
									adaptador.actualizar(nota);
									UtilesActualizar.actualizarWidgets(nota);
								}
							});
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Pads the header and list so the first row starts below the header and the last rows stay
	 * clear of the button and, when needed, the navigation bar.
	 */
	private void acomodarInterfaz()
	{
		if (Utiles.esKitKat())
		{
			int statusBar = Medidas.getStatusBarHeight();
			contenedorEncabezado.setPadding(0, statusBar, 0, 0);
		}
		// Heights are zero before layout, so the header height is read in a posted run and becomes
		// the list's top padding.
		contenedorEncabezado.post(new Runnable()
		{
			@Override public void run()
			{
				int pl = lista.getPaddingLeft();
				int pt = contenedorEncabezado.getHeight();
				int pr = lista.getPaddingRight();
				int pb = lista.getPaddingBottom();
				lista.setPadding(pl, pt, pr, pb);
			}
		});
		// Adds the button height plus 16 dp twice to the bottom padding: a 56 dp button at density
		// 2 adds 112 + 64 = 176 px.
		fab.post(new Runnable()
		{
			@Override public void run()
			{
				int pl = lista.getPaddingLeft();
				int pt = lista.getPaddingTop();
				int pr = lista.getPaddingRight();
				int pb = lista.getPaddingBottom() + fab.getHeight() + Medidas.convertDpToPixel(16) * 2;
				lista.setPadding(pl, pt, pr, pb);
			}
		});
		// This block runs at once, before the posted runs, so the posted bottom padding adds on
		// top of the navigation bar height added here.
		if (Medidas.deboArreglarInterfaz(getActivity().getWindowManager()))
		{
			((ViewGroup.MarginLayoutParams) fab.getLayoutParams()).bottomMargin += Medidas.getNavigationBarHeight();
			int pl = lista.getPaddingLeft();
			int pt = lista.getPaddingTop();
			int pr = lista.getPaddingRight();
			int pb = lista.getPaddingBottom() + Medidas.getNavigationBarHeight();
			lista.setPadding(pl, pt, pr, pb);
		}
	}

	/**
	 * Returns an empty string for a category that matches none of the three cases.
	 */
	private String getTitulo()
	{
		String titulo = "";
		switch (categoriaNotas)
		{
		case notas:
			titulo = Utiles.getString(R.string.drawer_notas);
			break;
		case archivadas:
			titulo = Utiles.getString(R.string.drawer_notasArchivadas);
			break;
		case borradas:
			titulo = Utiles.getString(R.string.drawer_notasBorradas);
			break;
		}
		return titulo;
	}

	public Toolbar getToolbar()
	{
		return this.toolbar;
	}

	/**
	 * The next four methods let the host change single notes or lists in the adapter without
	 * reading the category again.
	 */
	public void agregar(Nota nota)
	{
		adaptador.agregar(nota);
	}

	public void quitar(Nota nota)
	{
		adaptador.quitar(nota);
	}

	public void actualizarNota(Nota nota)
	{
		adaptador.actualizar(nota);
	}

	public void actualizarNotas(ArrayList<Nota> notas)
	{
		adaptador.actualizar(notas);
	}

	/**
	 * Reloads the current category with animation and no completion callback.
	 */
	public void actualizar()
	{
		actualizar(categoriaNotas, true, null);
	}

	/**
	 * Points the field and adapter at the new category, resets the scroll helper, then reloads;
	 * run is called after the list has faded back in.
	 */
	public void actualizar(CategoriaNotas categoriaNotas, final boolean anim, final Runnable run)
	{
		this.categoriaNotas = categoriaNotas;
		adaptador.setCategoriaNotas(categoriaNotas);
		lstOnScroll.inicializar();
		cargarNotas(run, anim).start();
		final String titulo = getTitulo();
		// Without animation the title changes at once; otherwise cambiarConAlpha over 500 ms sets
		// the text through the given run.
		if (!anim)
			this.lblTitulo.setText(titulo);
		else
		{
			final int tAnim = 500;
			Animaciones.getInstancia().cambiarConAlpha(tAnim,
			                                           lblTitulo,
			                                           new Runnable()
			                                           {
				                                           @Override public void run()
				                                           {
					                                           Fragment_Principal.this.lblTitulo.setText(titulo);
				                                           }
			                                           }).start();
		}
	}

	/**
	 * Both selection methods pass straight to the adapter's selection state.
	 */
	public boolean isSeleccionando()
	{
		return this.adaptador.isSeleccionando();
	}

	public void dejarDeSeleccionar()
	{
		this.adaptador.finalizarSeleccion();
	}

	/**
	 * Zero alpha is the start point for the entry animation; the wheel is put back to zero after
	 * each load.
	 */
	private void posInicialParaAnimacion()
	{
		contenedorEncabezado.setAlpha(0f);
		progressBar.setAlpha(0f);
		fab.setAlpha(0f);
	}

	/**
	 * Plays the header fade first and the note load second; the button appears only when the load
	 * callback runs, after the list has faded in.
	 */
	public AnimatorSet animacion()
	{
		AnimatorSet anim = new AnimatorSet();
		AnimatorSet animEncabezado = animEncabezado();
		AnimatorSet animLeer = cargarNotas(new Runnable()
		{
			@Override public void run()
			{
				AnimatorSet animFab = Animaciones.getInstancia().animarAparecerFab(fab, 500, true);
				animFab.start();
			}
		}, true);
		anim.playSequentially(animEncabezado, animLeer);
		return anim;
	}

	/**
	 * Animates the header alpha from its current value, zero after posInicialParaAnimacion, to 1
	 * over 500 ms.
	 */
	private AnimatorSet animEncabezado()
	{
		final int tAnim = 500;
		AnimatorSet anim = new AnimatorSet();
		ObjectAnimator animAlpha = ObjectAnimator.ofFloat(contenedorEncabezado, "alpha", 1f);
		anim.playTogether(animAlpha);
		anim.setDuration(tAnim);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		return anim;
	}

	/**
	 * Fades the wheel in, then the list out; when the list is hidden it reads the category through
	 * NotaDAO, sets the items, and fades the list in over half the time.
	 */
	private AnimatorSet cargarNotas(final Runnable run, boolean anim)
	{
		final int tAnim;
		if (anim)
			tAnim = 500;
		else
			tAnim = 0;
		// setDuration on the set overrides both child animators, so with anim false each step
		// takes 0 ms, and the final fade-in takes 0 as well.
		AnimatorSet set = new AnimatorSet();
		ObjectAnimator animProgressBar = Animaciones.getInstancia().fadeIn(progressBar, null);
		ObjectAnimator animListado = Animaciones.getInstancia().fadeOut(lista, new Runnable()
		{
			@Override public void run()
			{
				NotaDAO.getInstance().leer(getActivity(), categoriaNotas, new OnLeido<Nota>()
				{
					@Override public void onLeido(ArrayList<Nota> items)
					{
						final RecyclerView.ItemAnimator itemAnimator = lista.getItemAnimator();
						// The item animator is removed while items are replaced so the adapter
						// change does not animate each row, then restored after the fade-in.
						lista.setItemAnimator(null);
						adaptador.setItems(items);
						Animaciones.getInstancia().fadeIn(tAnim / 2, lista, new Runnable()
						{
							@Override public void run()
							{
								progressBar.setAlpha(0f);
								lista.setItemAnimator(itemAnimator);
								if (run != null)
									run.run();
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
}
