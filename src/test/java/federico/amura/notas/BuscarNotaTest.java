/*
 * Drives note search end to end under Robolectric. Each test resets the database and stores notes,
 * then opens the main screen, taps its search action and builds the search activity from the
 * intent the main screen launched. One test filters by text and edits a result, checking that the
 * editor's returned result refreshes the list. The other stacks filters chosen through the
 * floating button's list, a popup menu, a color dialog, a date picker and a label picker, then
 * inverts, cancels and removes them. Helpers find rows and popup windows by walking the view tree.
 */
package federico.amura.notas;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import federico.amura.notas.DAO.EtiquetaDAO;
import federico.amura.notas.DAO.NotaDAO;
import federico.amura.notas.dialogo.Dialogo_Color;
import federico.amura.notas.entidad.Etiqueta;
import federico.amura.notas.entidad.Nota;
import federico.amura.notas.soporte.Colores;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Busqueda de notas (trabajos 10 y 11): Activity_BuscarNota desde la barra de Activity_Principal.
 */
@RunWith(RobolectricTestRunner.class)
public class BuscarNotaTest {

    /**
     * Kept in a field so cerrar can shut the main screen down after whatever screens a test opened
     * from it.
     */
    private ActivityController<Activity_Principal> principal;

    /** Abre la app y toca la busqueda de su barra: devuelve la busqueda construida con el intent lanzado. */
    private ActivityController<Activity_BuscarNota> abrirBusqueda() {
        // setup takes the activity through create, start and resume, and the wait runs before the
        // toolbar is touched.
        principal = Robolectric.buildActivity(Activity_Principal.class).setup();
        Pruebas.esperar();
        Toolbar barra = principal.get().findViewById(R.id.toolbarPrincipal);
        barra.getMenu().performIdentifierAction(R.id.frgprincipal_toolbar_buscar, 0);
        // Robolectric records the launched intent instead of starting the activity, so the test
        // builds the search screen itself from that same intent, extras included.
        Intent intent = shadowOf(principal.get()).getNextStartedActivity();
        assertEquals(Activity_BuscarNota.class.getName(), intent.getComponent().getClassName());
        ActivityController<Activity_BuscarNota> buscar = Robolectric.buildActivity(Activity_BuscarNota.class, intent).setup();
        Pruebas.esperar();
        return buscar;
    }

    private void cerrar(ActivityController<?>... controladores) {
        // Controllers close in the order they are given, which callers pass newest first; the main
        // screen closes last.
        for (ActivityController<?> c : controladores) c.pause().stop().destroy();
        principal.pause().stop().destroy();
    }

    /** Titulos de las cartas de resultados, ordenados. */
    private static List<String> resultados(Activity activity) {
        RecyclerView lista = activity.findViewById(R.id.lista);
        List<String> titulos = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++) {
            titulos.add(((TextView) lista.getChildAt(i).findViewById(R.id.lblTitulo)).getText().toString());
        }
        // Every result must have a laid-out card. If one fell outside the visible area, the counts
        // would differ and the test would fail rather than miss a title.
        assertEquals(lista.getAdapter().getItemCount(), titulos.size());
        // Sorting makes the comparison independent of the order the adapter lists the notes in.
        Collections.sort(titulos);
        return titulos;
    }

    @Test
    public void buscarTextoYEditarResultado() {
        // The saved notes give title, text and then items. Each one places the word pan in a
        // different field, except Leche.
        Pruebas.reiniciarBase();
        Pruebas.guardarNota("Pan casero", "harina", "agua");
        Pruebas.guardarNota("Compras", "comprar PAN", "leche");
        Nota enItems = Pruebas.guardarNota("Cena", "", "pan rallado");
        Pruebas.guardarNota("Leche", "nada", "huevos");
        ActivityController<Activity_BuscarNota> buscar = abrirBusqueda();
        // With empty search text, all four notes are listed.
        assertEquals(Arrays.asList("Cena", "Compras", "Leche", "Pan casero"), resultados(buscar.get()));

        EditText txt = buscar.get().findViewById(R.id.txtBuscar);
        txt.setText("pan");
        Pruebas.esperar();
        // "pan" is matched regardless of case in a title (Pan casero), in a text (comprar PAN) and
        // in an item (pan rallado). Leche has it nowhere and drops out.
        assertEquals(Arrays.asList("Cena", "Compras", "Pan casero"), resultados(buscar.get()));

        //Toco la nota que tiene "pan" solo en un item: se abre en el editor
        RecyclerView lista = buscar.get().findViewById(R.id.lista);
        for (int i = 0; i < lista.getChildCount(); i++) {
            if (((TextView) lista.getChildAt(i).findViewById(R.id.lblTitulo)).getText().toString().equals("Cena"))
                lista.getChildAt(i).performClick();
        }
        // Clicking the Cena card should launch the note editor; the next started intent is the one
        // fed to it below.
        Intent editar = shadowOf(buscar.get()).getNextStartedActivity();
        assertEquals(Activity_NuevaNota.class.getName(), editar.getComponent().getClassName());
        ActivityController<Activity_NuevaNota> editor = Robolectric.buildActivity(Activity_NuevaNota.class, editar).setup();
        Pruebas.esperar();
        ((EditText) editor.get().findViewById(R.id.txtTitulo)).setText("Cena de pan");
        ((Toolbar) editor.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.frgNuevo_toolbar_guardarNota, 0);
        // Saving from the editor's toolbar sets its result code and intent.
        Pruebas.esperar();
        // receiveResult hands the editor's result to the search screen for the intent it started,
        // as if the editor had finished.
        shadowOf(buscar.get()).receiveResult(editar, shadowOf(editor.get()).getResultCode(), shadowOf(editor.get()).getResultIntent());
        Pruebas.esperar();

        // The new title replaces the old one in the results and in the database.
        assertEquals(Arrays.asList("Cena de pan", "Compras", "Pan casero"), resultados(buscar.get()));
        assertEquals("Cena de pan", NotaDAO.getInstance().leer(enItems.getId()).getTitulo());
        // The search screen then reports RESULT_OK to its own caller.
        assertEquals(Activity.RESULT_OK, shadowOf(buscar.get()).getResultCode());
        cerrar(editor, buscar);
    }

    /** Guarda una nota con ese color, fechas (dia de marzo de 2020), etiqueta y estado de archivo. */
    private static void guardar(String titulo, int color, int creada, int editada, Etiqueta etiqueta, boolean archivada) {
        // Inserts directly through NotaDAO, bypassing the screens, so each note gets exactly the
        // color, dates, label and archive flag the filters are tested against.
        Nota nota = new Nota();
        nota.setTitulo(titulo);
        nota.setTexto("");
        nota.setColor(color);
        // GregorianCalendar months count from zero, as the picker's month argument does below.
        // Creation is set at 10:00 and editing at 18:00, each on its given day.
        nota.setFechaCreacion(new GregorianCalendar(2020, 2, creada, 10, 0).getTime());
        nota.setFechaEdicion(new GregorianCalendar(2020, 2, editada, 18, 0).getTime());
        // A null label leaves the note with no labels, which the label filter later excludes.
        if (etiqueta != null) nota.getEtiquetas().add(etiqueta);
        nota.setArchivado(archivada);
        NotaDAO.getInstance().insertar(nota);
    }

    private static ListView listView(View v) {
        // Depth-first search that returns the first ListView found, or null if the subtree has
        // none.
        if (v instanceof ListView) return (ListView) v;
        // The loop condition stops at once for views that are not groups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView lv = listView(((ViewGroup) v).getChildAt(i));
            if (lv != null) return lv;
        }
        return null;
    }

    /** Toca la fila de la lista que dice ese texto. */
    private static void tocarFila(ListView lista, String texto) {
        // Rows are matched by comparing the adapter item's toString with the text.
        for (int i = 0; i < lista.getCount(); i++) {
            if (lista.getItemAtPosition(i).toString().equals(texto)) {
                lista.setSelection(i); //Se desplaza hasta la fila
                Pruebas.esperar();
                // ListView keeps child views only for visible rows, so the child index is the
                // position minus the first visible one. For example, row 7 with row 5 first on
                // screen is child 2.
                View fila = lista.getChildAt(i - lista.getFirstVisiblePosition());
                // Runs the list's item-click handling with the same view, position and id a tap on
                // that row would give.
                lista.performItemClick(fila, i, lista.getItemIdAtPosition(i));
                Pruebas.esperar();
                return;
            }
        }
        // Reached only when no row has that text.
        throw new AssertionError("sin fila " + texto);
    }

    /** Toca el FAB y elige un filtro de su lista. */
    private static void elegirFiltro(Activity a, int filtro) {
        // The floating button opens a list of filter kinds, and the latest dialog is taken as that
        // list.
        a.findViewById(R.id.fab).performClick();
        Pruebas.esperar();
        tocarFila(((MaterialDialog) ShadowDialog.getLatestDialog()).getListView(), a.getString(filtro));
    }

    /** Elige una opcion del menu emergente abierto. */
    private static void elegirEnPopup(Activity a, int opcion) {
        // The popup menu adds its own window, so the last view in the window manager is the one
        // just opened, and its ListView holds the choices.
        List<View> ventanas = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
        tocarFila(listView(ventanas.get(ventanas.size() - 1)), a.getString(opcion));
    }

    /**
     * Reads the text label of each filter row in display order.
     */
    private static List<String> filas(ViewGroup filtros) {
        List<String> textos = new ArrayList<>();
        for (int i = 0; i < filtros.getChildCount(); i++)
            textos.add(((TextView) filtros.getChildAt(i).findViewById(R.id.texto)).getText().toString());
        return textos;
    }

    @Test
    public void filtrar() {
        // Starts from an empty database so the five notes below are the only ones.
        Pruebas.reiniciarBase();
        Etiqueta etiqueta = new Etiqueta();
        etiqueta.setNombre("casa");
        EtiquetaDAO.getInstance().insertar(etiqueta);
        // Every note but Gama uses palette position 1, which the color dialog shows as its second
        // swatch.
        int color = Colores.getColor(1);
        // Alfa is created on day 10, edited on day 15, labeled and active. Beta is edited on day
        // 20, Gama has another color, Delta has no label and Epsilon is archived. Each filter
        // below removes one of them in turn.
        guardar("Alfa", color, 10, 15, etiqueta, false);
        guardar("Beta", color, 15, 20, etiqueta, false);
        guardar("Gama", Colores.getColor(2), 15, 15, etiqueta, false);
        guardar("Delta", color, 15, 15, null, false);
        guardar("Epsilon", color, 10, 15, etiqueta, true);
        ActivityController<Activity_BuscarNota> controlador = abrirBusqueda();
        Activity_BuscarNota buscar = controlador.get();
        ViewGroup filtros = buscar.findViewById(R.id.contenedorFiltros);
        View panel = buscar.findViewById(R.id.toolbarExpandido);

        //Un si/no por su menu emergente
        elegirFiltro(buscar, R.string.frgBusqueda_toolbar_mas_filtro_archivado);
        elegirEnPopup(buscar, R.string.frgBusqueda_toolbar_mas_filtro_noArchivado);
        // "Not archived" keeps everything but Epsilon.
        assertEquals(Arrays.asList("Alfa", "Beta", "Delta", "Gama"), resultados(buscar));

        //El color por Dialogo_Color
        elegirFiltro(buscar, R.string.frgBusqueda_toolbar_mas_filtro_color);
        // Dialogo_Color is a support DialogFragment found by its tag. Its MaterialDialog holds the
        // custom view with the color grid.
        MaterialDialog dialogoColor = (MaterialDialog) ((DialogFragment) buscar.getSupportFragmentManager().findFragmentByTag(Dialogo_Color.tag)).getDialog();
        RecyclerView colores = dialogoColor.getCustomView().findViewById(R.id.listaColor);
        // Child 1 of the grid is palette position 1, the color four of the notes use, and POSITIVE
        // confirms the choice.
        colores.getChildAt(1).findViewById(R.id.colorClick).performClick();
        dialogoColor.getActionButton(DialogAction.POSITIVE).performClick();
        Pruebas.esperar();
        // Gama, the only note with another color, drops out.
        assertEquals(Arrays.asList("Alfa", "Beta", "Delta"), resultados(buscar));

        //La fecha de edicion por el DatePickerDialog: el dia 15 y aceptar
        elegirFiltro(buscar, R.string.frgBusqueda_toolbar_mas_filtro_fechaEdicion);
        // The picker is found in the framework fragment manager, not the support one, under the
        // tag fechaEdicion.
        DatePickerDialog picker = (DatePickerDialog) buscar.getFragmentManager().findFragmentByTag("fechaEdicion");
        // The same year and zero-based month that guardar uses, on day 15.
        picker.onDayOfMonthSelected(2020, 2, 15);
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        Pruebas.esperar();
        // Beta, edited on day 20, drops out; Alfa and Delta were edited on day 15.
        assertEquals(Arrays.asList("Alfa", "Delta"), resultados(buscar));

        //Las etiquetas vuelven de Activity_SeleccionarEtiqueta
        elegirFiltro(buscar, R.string.frgBusqueda_toolbar_mas_filtro_etiquetas);
        // The label filter starts Activity_SeleccionarEtiqueta. The test answers it directly with
        // every stored label, as if all of them had been picked.
        Intent seleccionar = shadowOf(buscar).getNextStartedActivity();
        assertEquals(Activity_SeleccionarEtiqueta.class.getName(), seleccionar.getComponent().getClassName());
        Intent elegidas = new Intent();
        elegidas.putExtra(Activity_SeleccionarEtiqueta.extra_etiquetas, EtiquetaDAO.getInstance().leerTodo());
        shadowOf(buscar).receiveResult(seleccionar, Activity.RESULT_OK, elegidas);
        Pruebas.esperar();
        // Delta has no label, so only Alfa remains.
        assertEquals(Arrays.asList("Alfa"), resultados(buscar));
        // One row for each filter added: archive, color, edit date and labels.
        assertEquals(4, filtros.getChildCount());
        // The filter list dialog must be closed by now.
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());

        //Tocar la fila si/no la invierte
        filtros.getChildAt(0).performClick();
        // Tapping the yes/no row flips it to "archived" and shows it activated. The other three
        // filters still apply, so Epsilon, archived with color 1, edited on day 15 and labeled, is
        // the only match.
        Pruebas.esperar();
        assertEquals(buscar.getString(R.string.frgBusqueda_toolbar_mas_filtro_esArchivado), filas(filtros).get(0));
        assertTrue(filtros.getChildAt(0).isActivated());
        assertEquals(Arrays.asList("Epsilon"), resultados(buscar));

        //Cancelar borra texto y filtros
        ((EditText) buscar.findViewById(R.id.txtBuscar)).setText("eps");
        // Text entered before cancelling, so the checks below show that cancel clears it too.
        Pruebas.esperar();
        ((Toolbar) buscar.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.frgBuscar_cancelarBuscqueda, 0);
        Pruebas.esperar();
        // After cancel, the box is empty, no filter rows remain, and all five notes are back, the
        // archived one included.
        assertEquals("", ((EditText) buscar.findViewById(R.id.txtBuscar)).getText().toString());
        assertEquals(0, filtros.getChildCount());
        assertEquals(Arrays.asList("Alfa", "Beta", "Delta", "Epsilon", "Gama"), resultados(buscar));

        //Quitar el ultimo filtro cierra el panel
        elegirFiltro(buscar, R.string.frgBusqueda_toolbar_mas_filtro_archivado);
        // Expanding the toolbar shows the panel holding the filter rows; with only the archived
        // filter set, Epsilon is the sole match.
        elegirEnPopup(buscar, R.string.frgBusqueda_toolbar_mas_filtro_esArchivado);
        ((Toolbar) buscar.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.frgBuscar_expandir, 0);
        Pruebas.esperar();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(Arrays.asList("Epsilon"), resultados(buscar));
        // Deleting the only row removes its filter and, with no filters left, also hides the
        // panel.
        filtros.getChildAt(0).findViewById(R.id.btnBorrar).performClick();
        Pruebas.esperar();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(0, filtros.getChildCount());
        // All five notes show again once no filter is left.
        assertEquals(5, resultados(buscar).size());
        // Closes the search screen, then the main screen.
        cerrar(controlador);
    }
}
