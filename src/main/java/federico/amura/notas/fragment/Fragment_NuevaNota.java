/*
 * Abstract Android fragment that shows one note for creating, editing or read-only viewing, with a
 * title, text, a header image, labels and two checklists (pending and completed items). The
 * factory picks the subclass from the note's state. onCreate runs the subclass's cargarDatos,
 * onCreateView binds the views and builds both lists, and onActivityCreated fills them from nota
 * through actualizar(false), then hooks scrolling so the header and toolbar fade while a header
 * image is shown. The nota field is the shared state: toolbar actions, the list listeners and
 * onSaveInstanceState write the UI back into it, and the subclass's guardarNota persists it after
 * validar passes.
 */
package federico.amura.notas.fragment;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.squareup.picasso.Picasso;

import federico.amura.listarecyclerview.Adaptador;
import federico.amura.notas.DAO.NotaDAO;
import federico.amura.notas.R;
import federico.amura.notas.adaptador.Adaptador_ListaItems;
import federico.amura.notas.dialogo.Dialogo_Color;
import federico.amura.notas.dialogo.Dialogo_Item;
import federico.amura.notas.entidad.Etiqueta;
import federico.amura.notas.entidad.Item;
import federico.amura.notas.entidad.Nota;
import federico.amura.notas.interfaces.OnCerrarFragment;
import federico.amura.notas.interfaces.OnNotaAgregadaListener;
import federico.amura.notas.interfaces.OnNotaEditadaListener;
import federico.amura.notas.interfaces.OnSeleccionarEtiquetas;
import federico.amura.notas.soporte.Animaciones;
import federico.amura.notas.soporte.Colores;
import federico.amura.notas.soporte.Medidas;
import federico.amura.notas.soporte.Utiles;
import federico.amura.notas.soporte.UtilesColorEdge;
import federico.amura.notas.soporte.UtilesTint;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Subclasses supply the data loading, the initial and animated UI setup, the read-only flag and
 * the save step; everything else lives here.
 */
public abstract class Fragment_NuevaNota extends Fragment {

	/**
	 * Built from the class name and used as the log tag for header clicks.
	 */
	public static final String tag = Fragment_NuevaNota.class.getName();

	/**
	 * Key under which the note is stored both in the fragment arguments and in the saved instance
	 * state.
	 */
	public static final String state_nota = "nota";
	protected Bundle bAnim;
	/**
	 * Activity-level container, assigned in onActivityCreated; setImagen posts its work to it, and
	 * the measuring runnable reads its width as the header height, so both need it set first.
	 */
	protected ViewGroup contenedor;
	protected Nota nota;

	protected OnNotaAgregadaListener listenerAgregar;
	protected OnCerrarFragment listenerCerrar;
	protected OnNotaEditadaListener listenerEditar;
	protected OnSeleccionarEtiquetas listenerSeleccionarEtiquetas;

	/**
	 * A null note gives the create subclass, a deleted or archived note gives the read-only view
	 * subclass, and any other note gives the edit subclass; the note and the animation bundle
	 * travel in the arguments.
	 */
	public static Fragment_NuevaNota newInstance(Nota nota, Bundle bundleAnim) {
		Bundle argumentos = new Bundle();
		argumentos.putParcelable(state_nota, nota);
		argumentos.putBundle("bAnim", bundleAnim);
		Fragment_NuevaNota frg;
		if (nota == null)
			frg = new Fragment_NuevaNota_crear();
		else if (nota.isBorrado() || nota.isArchivado())
			frg = new Fragment_NuevaNota_mirar();
		else
			frg = new Fragment_NuevaNota_editar();
		frg.setArguments(argumentos);
		return frg;
	}

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		// Retaining the instance keeps fields such as nota across configuration changes, and
		// onCreate is not called again then, so cargarDatos runs once per instance.
		setRetainInstance(true);
		cargarDatos();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement all four listener interfaces; if any cast fails, a
		// ClassCastException naming the activity is thrown.
		try {
			listenerAgregar = (OnNotaAgregadaListener) activity;
			listenerCerrar = (OnCerrarFragment) activity;
			listenerEditar = (OnNotaEditadaListener) activity;
			listenerSeleccionarEtiquetas = (OnSeleccionarEtiquetas) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " debe implementar OnNota");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so no callback reaches an activity this fragment no longer belongs to.
		listenerEditar = null;
		listenerAgregar = null;
		listenerCerrar = null;
		listenerSeleccionarEtiquetas = null;
	}

	/* =============================== VIEWS =============================== */
	protected ScrollView scrollNota;
	protected View fondoColor;
	protected View header;
	protected View headerSombra;
	protected View headerColor;
	protected View contenedorToolbar;
	protected View toolbarSombraDetras;
	protected Toolbar toolbar;
	protected View toolbarViewGuardar;
	protected MenuItem toolbarItemColor;
	protected MenuItem toolbarItemImagen;
	protected MenuItem toolbarItemEtiquetas;
	protected MenuItem toolbarItemNotificacionPermanente;
	protected MenuItem toolbarItemArchivado;
	protected MenuItem toolbarItemBorrado;

	protected ImageButton botonCancelarImagen;
	protected ImageView img;

	protected EditText txtTitulo;
	protected EditText txtTexto;
	protected TextView lblTitulo;
	protected TextView lblTexto;
	protected View agregarItem;

	protected View contenedorListaActivos;
	protected View contenedorListaInactivos;
	protected Adaptador_ListaItems adaptadorItemsActivos;
	protected Adaptador_ListaItems adaptadorItemsInactivos;
	protected RecyclerView listaItemsActivos;
	protected RecyclerView listaItemsInactivos;
	protected LinearLayoutManager layoutManagerActivos;
	protected LinearLayoutManager layoutManagerInactivos;
	protected RecyclerViewDragDropManager dragMagangerActivos;
	protected RecyclerViewDragDropManager dragMagangerInactivos;

	private View toolbarSombra;
	private int header_h, toolbar_h, colorOscuro;
	protected TextView lblFechaCreacion, lblFechaEdicion;

	protected FlowLayout contenedorTags;

	protected CheckBox chbVentana, chbNotificacion;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle state) {
		super.onCreateView(inflater, container, state);

		// A restored note replaces whatever cargarDatos set; either way nota must be non-null
		// here, because its color is read on the next line.
		if (state != null)
			nota = state.getParcelable(state_nota);

		// Darker shade of the note color at factor 0.8, used for the solid toolbar and the label
		// chips; onColorSeleccionado keeps it in step with the note color.
		colorOscuro = Colores.darker(nota.getColor(), 0.8f);

		View vista = inflater.inflate(R.layout.fragment_nueva_nota, container,
				false);

		fondoColor = vista.findViewById(R.id.fondoColor);

		//------- TOOLBAR ----------------
		contenedorToolbar = vista.findViewById(R.id.contenedorToolbar);
		toolbar = (Toolbar) vista.findViewById(R.id.toolbar);
		toolbarSombraDetras = vista.findViewById(R.id.toolbarSombraDetras);
		toolbarSombra = vista.findViewById(R.id.toolbarSombra);
		setearToolbar();
		header = vista.findViewById(R.id.header);
		setearHeader();

		//------- SCROLL NOTA ----------------
		scrollNota = (ScrollView) vista.findViewById(R.id.scrollView);
		// Tints the scroll edge glow white.
		UtilesColorEdge.themeScrollView(getActivity(), scrollNota,
				Utiles.getColor(R.color.blanco));

		//------- DATOS ----------------
		txtTitulo = (EditText) vista.findViewById(R.id.txtTitulo);
		txtTexto = (EditText) vista.findViewById(R.id.txtTexto);
		lblTitulo = (TextView) vista.findViewById(R.id.lblTitulo);
		lblTexto = (TextView) vista.findViewById(R.id.lblTexto);
		// Both fields share one watcher, so editing either one re-checks whether the save action
		// should be visible.
		txtTexto.addTextChangedListener(txtWatcher);
		txtTitulo.addTextChangedListener(txtWatcher);

		//------- AGREGAR ITEM ----------------
		agregarItem = vista.findViewById(R.id.agregarItem);
		agregarItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the add-item dialog themed with the current note color.
				Dialogo_Item d = Dialogo_Item.agregarItem(nota.getColor());
				d.show(getFragmentManager(), Dialogo_Item.tag);
			}
		});
		contenedorListaActivos = vista.findViewById(R.id.contenedorListaActivos);
		contenedorListaInactivos = vista.findViewById(R.id.contenedorListaInactivos);
		listaItemsActivos = (RecyclerView) vista.findViewById(R.id.listaItemsActivos);
		listaItemsInactivos = (RecyclerView) vista.findViewById(R.id.listaItemsInactivos);
		// Needs both RecyclerViews found and nota set, since the adapters take the note color and
		// the read-only flag.
		setearListas();

		lblFechaCreacion = (TextView) vista.findViewById(R.id.lblFechaCreacion);
		lblFechaEdicion = (TextView) vista.findViewById(R.id.lblFechaEdicion);
		contenedorTags = (FlowLayout) vista.findViewById(R.id.contenedorTags);
		contenedorTags.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the label area asks the activity to choose labels, starting from the
				// note's current ones.
				listenerSeleccionarEtiquetas.onSeleccionarEtiquetas(nota.getEtiquetas());
			}
		});

		chbVentana = (CheckBox) vista.findViewById(R.id.chbVentana);
		chbNotificacion = (CheckBox) vista
				.findViewById(R.id.chbNotificacion);
		// Runs after toolbar, toolbarSombraDetras and scrollNota are bound, because
		// acomodarInterfaz adjusts their margins, heights and padding; the subclass hook comes
		// last so it sees every view.
		acomodarInterfaz(vista);
		inicializarInterfaz();

		// Posted so it runs after layout, when sizes are non-zero; header_h takes the container
		// width because the header is square while an image is shown, and getRadio relies on both
		// values.
		vista.post(new Runnable() {//obtencion de medidas ui
					public void run() {
						header_h = contenedor.getWidth();
						toolbar_h = contenedorToolbar.getHeight();
					}
				}
				);
		return vista;
	}

	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
		contenedor = (ViewGroup) getActivity().findViewById(R.id.contenedor);
		// Fills every view from nota with no animation, which also sets the header's initial image
		// state.
		actualizar(false);
		// The entrance animation only runs on first creation; after a restore the saved state is
		// shown as is.
		if (state == null) {
			inicializarInterfazAnim();
			// Posted so animar runs once the view has been laid out.
			getView().post(new Runnable() {
				public void run() {
					animar();
				}
			});
		}
		// Without an image, the toolbar is kept solid dark and the rear shadow hidden; with an
		// image, the scroll ratio from getRadio drives the fades.
		final ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				if (nota.getImagen() == null) {//sin imagen
					// Assumes the toolbar background is a ColorDrawable, as setBackgroundColor
					// makes it.
					int color = ((ColorDrawable) contenedorToolbar
							.getBackground()).getColor();
					if (color != colorOscuro) {
						contenedorToolbar.setBackgroundColor(colorOscuro);
					}
					if (toolbarSombraDetras.getAlpha() != 0) {
						toolbarSombraDetras.setAlpha(0);
					}
				} else {//con imagen
					float radio = getRadio();
					actualizar(radio);
				}
			}

			// The header tint follows the ratio and the rear shadow its complement, e.g. radio
			// 0.25 gives headerColor alpha 0.25 and shadow 0.75; only at exactly 1 does the
			// toolbar go dark with a 0.5 bottom shadow, and below that it stays transparent. Each
			// setter is guarded so unchanged values are not set again on every scroll tick.
			private void actualizar(float radio) {
				if (headerColor.getAlpha() != radio) {
					headerColor.setAlpha(radio);
				}
				if (toolbarSombraDetras.getAlpha() != 1 - radio) {
					toolbarSombraDetras.setAlpha(1 - radio);
				}

				//cambio color toolbar de ser transparente a oscuro
				if (radio == 1) {
					int color = ((ColorDrawable) contenedorToolbar
							.getBackground()).getColor();
					if (color != colorOscuro) {
						contenedorToolbar.setBackgroundColor(colorOscuro);
					}
					if (toolbarSombra != null)
						if (toolbarSombra.getAlpha() != 0.5f) {
							toolbarSombra.setAlpha(0.5f);
						}
				} else {
					int color = ((ColorDrawable) contenedorToolbar
							.getBackground()).getColor();
					if (color != Color.TRANSPARENT) {
						contenedorToolbar.setBackgroundColor(Color.TRANSPARENT);
					}
					if (toolbarSombra != null)
						if (toolbarSombra.getAlpha() != 0) {
							toolbarSombra.setAlpha(0);
						}
				}
			}
		};
		// The scroll listener is only attached once the user first touches the scroll view;
		// removing it before adding keeps a single registration, and returning false leaves the
		// touch to the ScrollView.
		scrollNota.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ViewTreeObserver observer = scrollNota.getViewTreeObserver();
				observer.removeOnScrollChangedListener(onScrollChangedListener);
				observer.addOnScrollChangedListener(onScrollChangedListener);
				return false;
			}
		});
	}

	protected abstract void cargarDatos();

	protected abstract void inicializarInterfaz();

	protected abstract void inicializarInterfazAnim();

	protected abstract void animar();

	/**
	 * Mira si soy un fragment nuevo o para mirar nomas
	 */
	protected abstract boolean esSoloLectura();

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Active items come first, then completed ones, in a fresh list; the
		// permanent-notification and window/notification flags are read from the menu and
		// checkboxes so the saved note matches the screen.
		ArrayList<Item> items = new ArrayList<>(adaptadorItemsActivos.getItems());
		items.addAll(adaptadorItemsInactivos.getItems());
		nota.setItems(items);
		nota.setPermanente(toolbarItemNotificacionPermanente.isChecked());
		nota.setMostrandoNotificacion(chbNotificacion.isChecked());
		nota.setMostrandoVentana(chbVentana.isChecked());

		outState.putParcelable(state_nota, nota);
	}

	/**
	 * Request code linking the image chooser to onActivityResult.
	 */
	private final int PICK_IMAGE = 1;

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; for an image pick the returned URI is resolved to a
		// file path through Utiles.getPath and rebuilt as a file URI before it is shown with
		// animation.
		if (resultCode == Activity.RESULT_OK) {
			Uri selectedImage;
			switch (requestCode) {
				case PICK_IMAGE:
					selectedImage = data.getData();
					selectedImage = Uri.parse("file://"+Utiles.getPath(getActivity(),selectedImage));
					setImagen(selectedImage, true);
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Lets the user pick any image type through a system chooser; the result comes back as
	 * PICK_IMAGE.
	 */
	private void openImageIntent() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Select Picture"),
				PICK_IMAGE);
	}

	/* ==============================HEADER=============================== */

	private void setearToolbar() {
		// Back arrow tinted light; tapping it asks the activity to close this fragment.
		toolbar.setNavigationIcon(UtilesTint.getDrawable(getActivity(),
				R.drawable.ic_arrow_back_white_24dp, UtilesTint.colorLight));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listenerCerrar.onCerrarFragment();
			}
		});
		toolbar.inflateMenu(R.menu.frg_nota);
		UtilesTint.tintMenu(toolbar.getMenu(), UtilesTint.colorLight);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.frgNuevo_toolbar_guardarNota:
						// Saving only happens when validar passes: the edit date is set to now,
						// title, text, both item lists and the three flags are copied from the UI
						// into nota, and then the subclass's guardarNota stores it.
						if (validar()) {
							Date ahora = Calendar.getInstance().getTime();
							nota.setFechaEdicion(ahora);
							nota.setTitulo(txtTitulo.getText().toString());
							nota.setTexto(txtTexto.getText().toString());
							ArrayList<Item> items = adaptadorItemsActivos.getItems();
							items.addAll(adaptadorItemsInactivos.getItems());
							nota.setItems(items);
							nota.setMostrandoVentana(chbVentana.isChecked());
							nota.setMostrandoNotificacion(chbNotificacion
									.isChecked());
							nota.setPermanente(
									toolbarItemNotificacionPermanente
											.isChecked());
							guardarNota();
						}
						break;
					// Opens the color dialog preset to the note's current color.
					case R.id.frgNuevo_toolbar_color:
						Dialogo_Color dialogoColor = Dialogo_Color
								.newInstance(nota.getColor(), false);
						dialogoColor.show(getFragmentManager(),
								Dialogo_Color.tag);
						break;
					case R.id.frgNuevo_toolbar_imagen:
						openImageIntent();
						break;
					case R.id.frgNuevo_toolbar_seleccionarEtiquetas:
						listenerSeleccionarEtiquetas.onSeleccionarEtiquetas(nota.getEtiquetas());
						break;
					// Marks every pending item complete and appends them to the completed list,
					// leaving the pending list empty; setItems fires the set-items listeners,
					// which resize both containers.
					case R.id.frgNuevo_toolbar_marcarItems:
						ArrayList<Item> itemsActivos = adaptadorItemsActivos.getItems();
						ArrayList<Item> itemsInactivos = adaptadorItemsInactivos.getItems();
						for (Item item1 : itemsActivos) {
							item1.setCompleto(true);
						}
						itemsInactivos.addAll(itemsActivos);
						adaptadorItemsActivos.setItems(new ArrayList<Item>());
						adaptadorItemsInactivos.setItems(itemsInactivos);
						break;
					// Reverse of the action above: every completed item becomes pending and is
					// appended after the existing pending ones.
					case R.id.frgNuevo_toolbar_desmarcarItems:
						itemsActivos = adaptadorItemsActivos.getItems();
						itemsInactivos = adaptadorItemsInactivos.getItems();
						for (Item item1 : itemsInactivos) {
							item1.setCompleto(false);
						}
						itemsActivos.addAll(itemsInactivos);
						adaptadorItemsActivos.setItems(itemsActivos);
						adaptadorItemsInactivos.setItems(new ArrayList<Item>());
						Log.i("","activos: "+adaptadorItemsActivos.getCantidadItems());
						Log.i("","inactivos: "+adaptadorItemsInactivos.getCantidadItems());
						break;
					// Clears only the completed list; pending items stay.
					case R.id.frgNuevo_toolbar_borrarItems:
						adaptadorItemsInactivos.setItems(new ArrayList<Item>());
						break;
					// The checkable items are toggled by hand here, and the new state is copied
					// into nota.
					case R.id.frgNuevo_toolbar_notificacionPermnente:
						item.setChecked(!item.isChecked());
						nota.setPermanente(item.isChecked());
						break;
					case R.id.frgNuevo_toolbar_archivada:
						item.setChecked(!item.isChecked());
						nota.setArchivado(item.isChecked());
						// In read-only mode the archive change is written at once through NotaDAO
						// and reported to the activity; in the other modes it waits for the save
						// action.
						if (esSoloLectura()) {
							NotaDAO.getInstance()
									.actualizarArchivado(nota);
							listenerEditar.onNotaEditada(nota);
						}
						break;
					case R.id.frgNuevo_toolbar_borrada:
						item.setChecked(!item.isChecked());
						nota.setBorrado(item.isChecked());
						if (esSoloLectura()) {
							NotaDAO.getInstance()
									.actualizarBorrado(nota);
							listenerEditar.onNotaEditada(nota);
						}
						break;
				}
				// Returning false leaves the click unconsumed for other handlers.
				return false;
			}
		});
		// The save action's view, shown or hidden by validar from the list listeners and the text
		// watcher.
		toolbarViewGuardar = toolbar.findViewById(R.id.frgNuevo_toolbar_guardarNota);

		toolbarItemColor = toolbar.getMenu().findItem(
				R.id.frgNuevo_toolbar_color);
		toolbarItemImagen = toolbar.getMenu().findItem(
				R.id.frgNuevo_toolbar_imagen);
		toolbarItemEtiquetas = toolbar.getMenu().findItem(
				R.id.frgNuevo_toolbar_seleccionarEtiquetas);
		toolbarItemNotificacionPermanente = toolbar.getMenu()
				.findItem(R.id.frgNuevo_toolbar_notificacionPermnente);
			toolbarItemArchivado = toolbar.getMenu()
					.findItem(R.id.frgNuevo_toolbar_archivada);
			toolbarItemBorrado = toolbar.getMenu()
					.findItem(R.id.frgNuevo_toolbar_borrada);

			// A LayoutTransition on the menu's parent animates the save action appearing and
			// disappearing.
			ViewGroup padre = (ViewGroup) toolbarViewGuardar.getParent();
		padre.setLayoutTransition(new LayoutTransition());
	}

	private void setearHeader() {
		// Posted so the width is known; setting height to width makes the header square.
		header.post(new Runnable() {
			public void run() {
				int w = header.getWidth();
				header.getLayoutParams().height = w;
				header.requestLayout();
			}
		});

		headerColor = header.findViewById(R.id.headerColor);
		headerSombra = header.findViewById(R.id.headerSombra);
		img = (ImageView) header.findViewById(R.id.imgNota);
		botonCancelarImagen = (ImageButton) header.findViewById(R.id.botonBorrarImagen);
		botonCancelarImagen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing the image goes through setImagen with null, which collapses the header
				// with animation.
				setImagen(null, true);
			}
		});
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(tag,"header click");
			}
		});
	}

	/**
	 * Both lists get the same setup: a linear layout, an adapter that knows the read-only flag and
	 * the note color, and a drag-and-drop manager with a shadow that starts dragging on long
	 * press.
	 */
	private void setearListas() {
		layoutManagerActivos = new LinearLayoutManager(getActivity());
		adaptadorItemsActivos = new Adaptador_ListaItems((AppCompatActivity) getActivity(),
				listaItemsActivos, esSoloLectura(), nota.getColor());

		dragMagangerActivos = new RecyclerViewDragDropManager();
		dragMagangerActivos.setDraggingItemShadowDrawable((NinePatchDrawable)
				getResources().getDrawable(R.drawable.material_shadow_z3));
		dragMagangerActivos.setInitiateOnLongPress(true);

		RecyclerView.Adapter wrapActivos = dragMagangerActivos.createWrappedAdapter(adaptadorItemsActivos);
		RecyclerView.ItemAnimator itemAnimatorActivos = new DefaultItemAnimator();

		listaItemsActivos.setLayoutManager(layoutManagerActivos);
		listaItemsActivos.setAdapter(wrapActivos); // requires *wrapped* adapter
		listaItemsActivos.setItemAnimator(itemAnimatorActivos);

		dragMagangerActivos.attachRecyclerView(listaItemsActivos);

		layoutManagerInactivos = new LinearLayoutManager(getActivity());
		adaptadorItemsInactivos = new Adaptador_ListaItems((AppCompatActivity) getActivity(),
				listaItemsInactivos, esSoloLectura(), nota.getColor());

		dragMagangerInactivos = new RecyclerViewDragDropManager();
		dragMagangerInactivos.setDraggingItemShadowDrawable((NinePatchDrawable)
				getResources().getDrawable(R.drawable.material_shadow_z3));
		dragMagangerInactivos.setInitiateOnLongPress(true);

		RecyclerView.Adapter wrapInactivos = dragMagangerInactivos.createWrappedAdapter(adaptadorItemsInactivos);
		RecyclerView.ItemAnimator itemAnimatorInactivos = new DefaultItemAnimator();

		listaItemsInactivos.setLayoutManager(layoutManagerInactivos);
		listaItemsInactivos.setAdapter(wrapInactivos); // requires *wrapped* adapter
		listaItemsInactivos.setItemAnimator(itemAnimatorInactivos);

		dragMagangerInactivos.attachRecyclerView(listaItemsInactivos);


		// In read-only mode an item opens a view-only dialog; otherwise it opens the edit dialog.
		adaptadorItemsActivos.setOnItemClickListener(new Adaptador.OnItemClickListener<Item>() {
			public void onItemClick(int pos, Item item, View view) {
				Dialogo_Item d = esSoloLectura() ?
						Dialogo_Item.verItem(item, nota.getColor()) :
						Dialogo_Item.editarItem(item, nota.getColor());
				d.show(getFragmentManager(), Dialogo_Item.tag);
			}
		});
		adaptadorItemsInactivos.setOnItemClickListener(new Adaptador.OnItemClickListener<Item>() {
			public void onItemClick(int pos, Item item, View view) {
				Dialogo_Item d;
				if (esSoloLectura()) {
					d = Dialogo_Item.verItem(item, nota.getColor());
				} else {
					d = Dialogo_Item.editarItem(item, nota.getColor());
				}
				d.show(getFragmentManager(), Dialogo_Item.tag);
			}
		});

		// Checking a pending item marks it complete, stamps the completion time and moves it to
		// the completed list.
		adaptadorItemsActivos.setOnItemCheckedListener(new Adaptador_ListaItems.OnItemCheckedListener() {
			public void onItemChecked(Item item, int pos) {
				item.setCompleto(true);
				// Copy time of completion
				Calendar c = Calendar.getInstance();
				item.setFechaCompletado(c.getTime());
				//agrego el item a otra vista
				adaptadorItemsActivos.quitar(item);
				adaptadorItemsInactivos.agregar(item);
			}
		});
		adaptadorItemsInactivos.setOnItemCheckedListener(new Adaptador_ListaItems.OnItemCheckedListener() {
			// Unchecking a completed item clears its completion time and moves it back to the
			// pending list.
			public void onItemChecked(Item item, int pos) {
				item.setCompleto(false);
				item.setFechaCompletado(null);
				//agrego el item a otra vista
				adaptadorItemsInactivos.quitar(item);
				adaptadorItemsActivos.agregar(item);
			}
		});

		// Every add, remove and set on either list resizes that list's container and re-checks the
		// save action, so the screen follows any change to item counts.
		adaptadorItemsActivos.setOnItemAddedListener(new Adaptador.OnItemAddedListener<Item>() {
			public void onItemAdded(int pos, Item item) {
				cambiarTamaño(contenedorListaActivos, adaptadorItemsActivos.getCantidadItems());
				toolbarViewGuardar.setVisibility(validar() ? View.VISIBLE : View.GONE);

			}
		});
		adaptadorItemsInactivos.setOnItemAddedListener(new Adaptador.OnItemAddedListener<Item>() {
			public void onItemAdded(int pos, Item item) {
				cambiarTamaño(contenedorListaInactivos, adaptadorItemsInactivos.getCantidadItems());
				toolbarViewGuardar.setVisibility(validar() ? View.VISIBLE : View.GONE);

			}
		});

		adaptadorItemsActivos.setOnItemDeletedListener(new Adaptador.OnItemRemovedListener<Item>() {
			public void onItemRemoved(Item item) {
				cambiarTamaño(contenedorListaActivos, adaptadorItemsActivos.getCantidadItems());
				toolbarViewGuardar.setVisibility(validar() ? View.VISIBLE : View.GONE);

			}
		});
		adaptadorItemsInactivos.setOnItemDeletedListener(new Adaptador.OnItemRemovedListener<Item>() {
			public void onItemRemoved(Item item) {
				cambiarTamaño(contenedorListaInactivos, adaptadorItemsInactivos.getCantidadItems());
				toolbarViewGuardar.setVisibility(validar() ? View.VISIBLE : View.GONE);
			}
		});

		adaptadorItemsActivos.setOnSetItems(new Adaptador.OnSetItemsListener<Item>() {
			public void onSetItems(ArrayList<Item> items) {
				cambiarTamaño(contenedorListaActivos, items.size());
				toolbarViewGuardar.setVisibility(validar() ? View.VISIBLE : View.GONE);
			}

		});
		adaptadorItemsInactivos.setOnSetItems(new Adaptador.OnSetItemsListener<Item>() {
			public void onSetItems(ArrayList<Item> items) {
				cambiarTamaño(contenedorListaInactivos, items.size());
				toolbarViewGuardar.setVisibility(validar() ? View.VISIBLE : View.GONE);
			}
		});
	}

	private void acomodarInterfaz(View view) {
		// On KitKat the toolbar is pushed below the status bar by a top margin, and the rear
		// shadow grows by the same amount so it still reaches the top edge.
		if (Utiles.esKitKat()) {//desplazo la barra del sistema
			int statusBar = Medidas.getStatusBarHeight();
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) toolbar
					.getLayoutParams();
			params.topMargin = statusBar;
			toolbarSombraDetras.getLayoutParams().height += statusBar;

		}
		// Bottom padding keeps the last content clear of the navigation bar when Medidas says the
		// layout needs it.
		if (Medidas.deboArreglarInterfaz(getActivity().getWindowManager())) {
			//dejo lugar para la barra de navegacion
			scrollNota.setPadding(0, 0, 0, Medidas.getNavigationBarHeight());
		}
	}

	/**
	 * The URI is stored on nota at once, but the view changes are posted to contenedor so sizes
	 * are known; contenedor must therefore be set, which happens in onActivityCreated. With an
	 * image, the toolbar goes transparent, the header tint clears, and the header becomes a
	 * visible square as tall as it is wide. Without one, the toolbar turns dark, the tint is full,
	 * and the header shrinks to the toolbar height and fades out. With animar each change runs
	 * over 500 ms; otherwise the end values are applied directly.
	 */
	protected void setImagen(final Uri imagen, final boolean animar) {
		nota.setImagen(imagen);
		contenedor.post(new Runnable() {//ahora si es visible el header
					public void run() {
						if (imagen != null) {
							// Picasso loads the image cropped to a square the width of the image
							// view.
							Picasso.with(getActivity())
									.load(imagen)
									.resize(img.getWidth(), img.getWidth()).centerCrop().into(img);
						}

						int colorToolbarFrom = imagen == null ? Color.TRANSPARENT : colorOscuro;
						int colorToolbarTo = imagen == null ? colorOscuro : Color.TRANSPARENT;
						int alphaHeaderColor = imagen == null ? 1 : 0;
						float alphaToolbarSombraDetras = imagen == null ? 0 : 0.5f;
						float alphaToolbarSombraDebajo = imagen == null ? 0.5f : 0;
						int tamHeader = imagen == null ? contenedorToolbar.getHeight() : header.getWidth();
						int alpha = imagen == null ? 0 : 1;

						if (!animar) {
							contenedorToolbar
									.setBackgroundColor(colorToolbarTo);
							headerColor.setAlpha(alphaHeaderColor);
							toolbarSombraDetras
									.setAlpha(alphaToolbarSombraDetras);
							if (toolbarSombra != null)
								toolbarSombra
										.setAlpha(alphaToolbarSombraDebajo);

							header.getLayoutParams().height = tamHeader;
							header.requestLayout();

							header.setAlpha(alpha);
						} else {
							Animaciones.cambiarColor(500, contenedorToolbar, colorToolbarFrom, colorToolbarTo).start();
							ObjectAnimator.ofFloat(toolbarSombraDetras, "alpha", alphaToolbarSombraDetras).setDuration(500).start();
							ObjectAnimator.ofFloat(headerColor, "alpha", alphaHeaderColor).setDuration(500).start();
							if (toolbarSombra != null)
								ObjectAnimator.ofFloat(toolbarSombra, "alpha", alphaToolbarSombraDebajo).setDuration(500).start();
							Animaciones.getInstancia()
									.cambiarHeight(500, tamHeader, header, new Runnable() {
										public void run() {
											// The bitmap is dropped only after the collapse
											// finishes, so the image stays visible while the
											// header shrinks; the scroll then returns to the top.
											if (imagen == null)
												img.setImageBitmap(null);
											scrollNota.smoothScrollTo(0, 0);
										}
									}).start();
							ObjectAnimator.ofFloat(header, "alpha", alpha).setDuration(500).start();
						}
					}
				}
		);
	}

	public Nota getNota() {
		return nota;
	}

	/**
	 * The ratio is the scroll offset over the distance the header can travel before the toolbar
	 * reaches it, less 10 dp when the bottom shadow exists. For example, header_h 1080 and
	 * toolbar_h 200 with no shadow give 880, so scrollY 440 yields 0.5; the result is clamped to
	 * the range 0 to 1.
	 */
	public float getRadio() {
		float tam = header_h - toolbar_h - (toolbarSombra != null ? Medidas.convertDpToPixel(10) : 0);
		float radio = scrollNota.getScrollY() / tam;
		if (radio > 1)
			radio = 1;
		if (radio < 0)
			radio = 0;
		return radio;//arranca en 0. termina en 1
	}

	/**
	 * Each item takes 48 dp, plus 16 dp of padding when the list is not empty; e.g. 3 items give
	 * 160 dp, and 0 items collapse the container to 0 over 200 ms.
	 */
	private void cambiarTamaño(View view, int cantidadItems) {
		int h = cantidadItems * Medidas.convertDpToPixel(48);
		if(cantidadItems != 0){
			h += Medidas.convertDpToPixel(16);
		}
		Animaciones.getInstancia().cambiarHeight(200, h, view, null).start();
	}

	/**
	 * Only the after-change hook does work, refreshing the save action's visibility.
	 */
	TextWatcher txtWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		public void afterTextChanged(Editable s) {
			toolbarViewGuardar.setVisibility(validar() ? View.VISIBLE : View.GONE);
		}
	};

	/**
	 * Read-only notes always pass; otherwise a note fails only when the trimmed title and text are
	 * both empty and neither list has items.
	 */
	private boolean validar() {
		boolean valido = true;
		if(!esSoloLectura()){
			int tamActivos = adaptadorItemsActivos.getCantidadItems();
			int tamInactivos = adaptadorItemsInactivos.getCantidadItems();
			String textoTitulo = txtTitulo.getText().toString().trim();
			String textoNota = txtTexto.getText().toString().trim();
			if (textoTitulo.equals("") && textoNota.equals("") && tamActivos == 0 && tamInactivos == 0)
				valido = false;
		}
		return valido;
	}

	protected abstract void guardarNota();

	/**
	 * Refreshes the whole screen only when the given note equals the one shown, and returns
	 * whether it did.
	 */
	public boolean actualizar(Nota nota) {
		boolean resultado = false;
		if (this.nota.equals(nota)) {
			this.nota = nota;
			actualizar(false);
			resultado = true;
		}
		return resultado;
	}

	private void actualizar(boolean animar) {
		// Color goes first so colorOscuro is updated before setEtiquetas builds the chips with it;
		// getItems(false) fills the pending list and getItems(true) the completed one.
		onColorSeleccionado(nota.getColor(), animar);
		setImagen(nota.getImagen(), animar);
		txtTitulo.setText(nota.getTitulo());
		lblTitulo.setText(nota.getTitulo());
		txtTexto.setText(nota.getTexto());
		lblTexto.setText(nota.getTexto());
		adaptadorItemsActivos.setItems(nota.getItems(false));
		adaptadorItemsInactivos.setItems(nota.getItems(true));
		// Dates are written only when present, so a missing date leaves the label as it was.
		if (nota.getFechaCreacion() != null)
			lblFechaCreacion.setText(Utiles.getString(R.string.frgNota_fechaCreacion)+" "+Utiles.dateString(nota.getFechaCreacion()));
		if (nota.getFechaEdicion() != null)
			lblFechaEdicion.setText(Utiles.getString(R.string.frgNota_fechaEdicion)+" "+Utiles.dateString(nota.getFechaEdicion()));
		setEtiquetas(nota.getEtiquetas());
		chbVentana.setChecked(nota.isMostrandoVentana());
		chbNotificacion.setChecked(nota.isMostrandoNotificacion());
		toolbarItemNotificacionPermanente.setChecked(nota.isPermanente());
		toolbarItemArchivado.setChecked(nota.isArchivado());
		toolbarItemBorrado.setChecked(nota.isBorrado());
	}

	public void onColorSeleccionado(final int colorInt, boolean animar) {
		// A duration of 0 applies the change instantly. Transitions start from the note's current
		// color, so nota must still hold the old color when this runs.
		int duracion = animar ? 500 : 0;
		int colorAnterior = nota.getColor();
		int colorAnteriorOscuro = Colores.darker(colorAnterior, 0.8f);
		int colorNuevoOscuro = Colores.darker(colorInt, 0.8f);
		Animaciones.cambiarColor(duracion, fondoColor, colorAnterior, colorInt).start();
		Animaciones.cambiarColor(duracion, headerColor, colorAnteriorOscuro, colorNuevoOscuro).start();
		// The toolbar is recolored only when it is solid, so a transparent toolbar over an image
		// stays transparent.
		if (contenedorToolbar.getBackground() != null
				&& ((ColorDrawable) contenedorToolbar.getBackground()).getColor() != Color.TRANSPARENT) {
			Animaciones.cambiarColor(duracion, contenedorToolbar, colorAnteriorOscuro, colorNuevoOscuro).start();
		}
		// The note, the dark shade and both adapters take the new color after the animations have
		// read the old one.
		nota.setColor(colorInt);
		colorOscuro = Colores.darker(colorInt, 0.8f);
		adaptadorItemsActivos.setColor(colorInt);
		adaptadorItemsInactivos.setColor(colorInt);
	}

	/**
	 * An id of 0 means the item has none yet; it takes the larger of the two lists' next ids so it
	 * cannot collide with either, e.g. next ids 4 and 7 give 7. New items always go to the pending
	 * list.
	 */
	public void onItemAgregado(Item item) {
		if (item.getId() == 0) {
			int idActivos = adaptadorItemsActivos.getSiguienteId();
			int idInactivos = adaptadorItemsInactivos.getSiguienteId();
			//me aseguro que no tenga el mismo id
			item.setId(idActivos > idInactivos ? idActivos : idInactivos);
		}
		adaptadorItemsActivos.agregar(item);
	}

	public void onItemEditado(Item item) {
		// Completion decides which list holds the item, so the matching adapter updates it.
		if (item.isCompleto()) {
			adaptadorItemsInactivos.actualizar(item);
		} else {
			adaptadorItemsActivos.actualizar(item);
		}
	}

	/**
	 * Stores the labels on nota, sorts the given list by name, then rebuilds one chip per label of
	 * nota in the dark note color.
	 */
	public void setEtiquetas(ArrayList<Etiqueta> etiquetas) {
		nota.setEtiquetas(etiquetas);
		Collections.sort(etiquetas, Etiqueta.porNombre);
		contenedorTags.removeAllViews();
		for (Etiqueta etiqueta : nota.getEtiquetas()) {
			contenedorTags.addView(cargarEtiqueta(etiqueta, colorOscuro));
		}
		contenedorTags.requestLayout();
	}

	/**
	 * Inflates a chip card with no parent; the caller adds it to the label container.
	 */
	private View cargarEtiqueta(Etiqueta etiqueta, int color) {
		CardView cardView = (CardView) LayoutInflater.from(getActivity()).inflate(R.layout.etiqueta_nota, null);
		cardView.setCardBackgroundColor(color);
		TextView textoEtiqueta = (TextView) cardView
				.findViewById(R.id.textoEtiqueta);
		textoEtiqueta.setText(etiqueta.getNombre());
		return cardView;
	}
}
