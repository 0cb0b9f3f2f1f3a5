/*
 * Robolectric tests for the main screen. Each test resets the database and sets the sort
 * preferences and the static category that the activity reads when it is built. It then saves
 * notes, starts Activity_Principal, and acts through the drawer, the toolbar menu, a card's popup
 * menu or the selection action mode. Checks compare the ordered card titles or the estado strings,
 * which join database flags and card icons. Most actions are then undone through the snackbar to
 * prove the earlier state comes back. pasar advances the main looper after toolbar, menu and
 * selection actions, while Pruebas.esperar is used after starting the activity and switching the
 * drawer.
 */
package federico.amura.notas;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nispok.snackbar.Snackbar;

import federico.amura.listarecyclerview.Adaptador;
import federico.amura.notas.DAO.EtiquetaDAO;
import federico.amura.notas.DAO.EtiquetaPorNotaDAO;
import federico.amura.notas.DAO.NotaDAO;
import federico.amura.notas.entidad.Etiqueta;
import federico.amura.notas.entidad.Nota;
import federico.amura.notas.flotante.ServicioNotasFlotantes;
import federico.amura.notas.soporte.PreferenciasOrdenamiento;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.BiConsumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * La pantalla principal: Activity_Principal (el launcher) con Fragment_Principal.
 */
@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {

    @Test
    public void abrirListaLaCategoriaGuardadaEnSuOrden() {
        Pruebas.reiniciarBase();
        // Title order, reversed: Gamma, Beta, Alfa.
        ordenar(Nota.modoOrdenamiento.porTitulo, true);
        Pruebas.guardarNota("Activa", "a");
        for (String titulo : new String[]{"Beta", "Alfa", "Gamma"}) {
            Nota nota = Pruebas.guardarNota(titulo, "t", "uno");
            nota.setArchivado(true);
            NotaDAO.getInstance().actualizarArchivado(nota);
        }
        // The category is set before the activity is built, so the activity opens on the archived
        // list.
        Activity_Principal.setCategoriaNotas(Activity_Principal.CategoriaNotas.archivadas);

        ActivityController<Activity_Principal> controller = iniciar();
        Activity_Principal activity = controller.get();

        // Starting the activity starts the floating-window service.
        Intent servicio = shadowOf(activity).getNextStartedService();
        assertEquals(ServicioNotasFlotantes.class.getName(), servicio.getComponent().getClassName());
        assertEquals("Archivadas", titulo(activity));
        // "Activa" is not archived, so it is absent. The three archived notes come in reverse
        // title order.
        assertEquals(Arrays.asList("Gamma", "Beta", "Alfa"), titulos(activity));
        // Al bajar la lista aparece la sombra bajo la toolbar
        ((RecyclerView) activity.findViewById(R.id.listaNotas)).scrollBy(0, 40);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sombraToolbar).getVisibility());
        // The activity is taken through its full lifecycle so it does not outlive the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void cambiarDeCategoriaDesdeElDrawer() {
        Pruebas.reiniciarBase();
        ordenar(Nota.modoOrdenamiento.porTitulo, false);
        Pruebas.guardarNota("Activa", "a");
        Nota archivada = Pruebas.guardarNota("Archivada", "a");
        archivada.setArchivado(true);
        NotaDAO.getInstance().actualizarArchivado(archivada);
        Nota borrada = Pruebas.guardarNota("Borrada", "b");
        borrada.setBorrado(true);
        NotaDAO.getInstance().actualizarBorrado(borrada);
        // This test starts on the active list and changes category only through the drawer.
        Activity_Principal.setCategoriaNotas(Activity_Principal.CategoriaNotas.notas);

        ActivityController<Activity_Principal> controller = iniciar();
        Activity_Principal activity = controller.get();
        assertEquals(Arrays.asList("Activa"), titulos(activity));
        drawer(activity, R.id.drawer_notasArchivadas);
        assertEquals("Archivadas", titulo(activity));
        assertEquals(Arrays.asList("Archivada"), titulos(activity));
        drawer(activity, R.id.drawer_notasBorradas);
        assertEquals("Papelera", titulo(activity));
        assertEquals(Arrays.asList("Borrada"), titulos(activity));
        controller.pause().stop().destroy();

        // A new activity reopens on the category last picked in the drawer, with that drawer item
        // checked.
        controller = iniciar();
        NavigationView drawer = controller.get().findViewById(R.id.navigation_view);
        assertTrue(drawer.getMenu().findItem(R.id.drawer_notasBorradas).isChecked());
        assertEquals("Papelera", titulo(controller.get()));
        assertEquals(Arrays.asList("Borrada"), titulos(controller.get()));
        controller.pause().stop().destroy();
    }

    @Test
    public void ordenarDesdeLaToolbar() {
        Pruebas.reiniciarBase();
        ordenar(Nota.modoOrdenamiento.porTitulo, false);
        // creadas: Beta, Cero, Alfa; editadas: Cero, Alfa, Beta
        fechas(Pruebas.guardarNota("Alfa", "a"), 3, 2);
        fechas(Pruebas.guardarNota("Beta", "b"), 1, 3);
        fechas(Pruebas.guardarNota("Cero", "c"), 2, 1);
        Activity_Principal.setCategoriaNotas(Activity_Principal.CategoriaNotas.notas);

        ActivityController<Activity_Principal> controller = iniciar();
        Activity_Principal activity = controller.get();
        assertEquals(Arrays.asList("Alfa", "Beta", "Cero"), titulos(activity));
        toolbar(activity, R.id.frgPrincipal_ordenar_fechaCreacion);
        assertEquals(Arrays.asList("Beta", "Cero", "Alfa"), titulos(activity));
        toolbar(activity, R.id.frgPrincipal_ordenar_fechaEdicion);
        assertEquals(Arrays.asList("Cero", "Alfa", "Beta"), titulos(activity));
        // Inverso turns on reverse order, so edit date descending gives Beta, Alfa, Cero.
        toolbar(activity, R.id.frgPrincipal_ordenar_inverso);
        assertEquals(Arrays.asList("Beta", "Alfa", "Cero"), titulos(activity));
        // Reverse order stays on after switching mode, so titles come descending: Cero, Beta,
        // Alfa.
        toolbar(activity, R.id.frgPrincipal_ordenar_titulo);
        assertEquals(Arrays.asList("Cero", "Beta", "Alfa"), titulos(activity));
        // Edit date plus reverse are left as the last choices, and the relaunch below must restore
        // both the checks and the order.
        toolbar(activity, R.id.frgPrincipal_ordenar_fechaEdicion);
        controller.pause().stop().destroy();

        controller = iniciar();
        Menu menu = ((Toolbar) controller.get().findViewById(R.id.toolbarPrincipal)).getMenu();
        assertTrue(menu.findItem(R.id.frgPrincipal_ordenar_fechaEdicion).isChecked());
        assertTrue(menu.findItem(R.id.frgPrincipal_ordenar_inverso).isChecked());
        assertEquals(Arrays.asList("Beta", "Alfa", "Cero"), titulos(controller.get()));
        controller.pause().stop().destroy();
    }

    @Test
    public void limpiarNotificacionesYVentanasConDeshacer() {
        Pruebas.reiniciarBase();
        ordenar(Nota.modoOrdenamiento.porTitulo, false);
        for (String titulo : new String[]{"Alfa", "Beta"}) {
            Nota nota = Pruebas.guardarNota(titulo, "t");
            nota.setMostrandoNotificacion(true);
            // Each flag is saved with its own DAO call, so both end up set before the activity is
            // built.
            NotaDAO.getInstance().actualizarMostrandoNotificacion(nota);
            nota.setMostrandoVentana(true);
            NotaDAO.getInstance().actualizarMostrandoVentana(nota);
        }
        Activity_Principal.setCategoriaNotas(Activity_Principal.CategoriaNotas.notas);
        ActivityController<Activity_Principal> controller = iniciar();
        Activity_Principal activity = controller.get();
        // "NV|NV" means notification and window are set both in the database and on the card, for
        // Alfa and then Beta.
        assertEquals("NV|NV NV|NV", estados(activity));

        // Clearing notifications drops N from database and cards alike, but leaves the windows.
        toolbar(activity, R.id.frgPrincipal_toolbar_limpiarNotificaciones);
        assertEquals("V|V V|V", estados(activity));
        // deshacer returns the snackbar text read after the undo click, with the count of notes
        // affected.
        assertEquals("2 notificaciones quitadas", deshacer(activity));
        assertEquals("NV|NV NV|NV", estados(activity));
        toolbar(activity, R.id.frgPrincipal_toolbar_limpiarVentanas);
        assertEquals("N|N N|N", estados(activity));
        assertEquals("2 ventanas flotantes cerradas", deshacer(activity));
        assertEquals("NV|NV NV|NV", estados(activity));
        controller.pause().stop().destroy();
    }

    @Test
    public void menuDeLaCartaConDeshacer() {
        ActivityController<Activity_Principal> controller = iniciarConCuatroNotas();
        Activity_Principal activity = controller.get();

        // A row of three is title, action and expected estado after the action; undo must then
        // bring back the earlier estado. A row of one switches category through the drawer. "|-"
        // means the card left the current list, and "-|-" means the row was deleted from the
        // database.
        Object[][] pasos = {
                {"Uno", R.id.frgPrincipal_menu_mostrarNotificacion, "N|N"},
                {"Uno", R.id.frgPrincipal_menu_mostrarVentana, "V|V"},
                {"Dos", R.id.frgPrincipal_menu_cancelarNotificacion, "V|V"},
                {"Dos", R.id.frgPrincipal_menu_cancelarVentana, "N|N"},
                {"Uno", R.id.frgPrincipal_menu_marcarArchivado, "A|-"},
                {"Uno", R.id.frgPrincipal_menu_marcarBorrado, "B|-"},
                {R.id.drawer_notasArchivadas},
                {"Tres", R.id.frgPrincipal_menu_restaurarArchivado, "|-"},
                {"Tres", R.id.frgPrincipal_menu_marcarBorrado, "AB|-"},
                {R.id.drawer_notasBorradas},
                {"Cuatro", R.id.frgPrincipal_menu_restaurarBorrado, "|-"},
                {"Cuatro", R.id.frgPrincipal_menu_borrar, "-|-"},
        };
        recorrer(activity, pasos, (titulo, id) -> {
            carta(activity, titulo).findViewById(R.id.btnMenuNota).performClick();
            Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
            // The action must be offered in the popup for that card's current state before it is
            // triggered.
            assertTrue(menu.findItem(id).isVisible());
            menu.performIdentifierAction(id, 0);
        });
        // Undoing the permanent delete of Cuatro must restore its tag link, without leaving the
        // old link behind.
        soloLaEtiquetaDeCuatro();
        controller.pause().stop().destroy();
    }

    @Test
    public void seleccionarCartasYArchivarlas() {
        Pruebas.reiniciarBase();
        ordenar(Nota.modoOrdenamiento.porTitulo, false);
        guardar("Uno", false, false, false, false);
        guardar("Dos", false, false, false, false);
        guardar("Tres", false, false, false, false);
        Activity_Principal.setCategoriaNotas(Activity_Principal.CategoriaNotas.notas);
        ActivityController<Activity_Principal> controller = iniciar();
        Activity_Principal activity = controller.get();

        // A long click starts the selection and a plain click then adds a second card.
        carta(activity, "Uno").performLongClick();
        carta(activity, "Dos").performClick();
        ActionBarContextView barra = activity.findViewById(R.id.action_mode_bar);
        assertEquals("2 notas seleccionadas", barra.getTitle().toString());
        modo(activity, R.id.frgPrincipal_cab_marcarArchivado);
        assertEquals(Arrays.asList("Tres"), titulos(activity));
        assertEquals("A|-", estado(activity, "Uno"));
        assertEquals("A|-", estado(activity, "Dos"));
        // The action mode closes once the archive action has run.
        assertTrue(barra.getVisibility() != View.VISIBLE);
        assertEquals("2 notas archivadas", deshacer(activity));
        // Undo puts both notes back in title order: Dos, Tres, Uno.
        assertEquals(Arrays.asList("Dos", "Tres", "Uno"), titulos(activity));
        assertEquals("|", estado(activity, "Uno"));
        assertEquals("|", estado(activity, "Dos"));

        carta(activity, "Tres").performLongClick();
        assertEquals("1 nota seleccionada", barra.getTitle().toString());
        // Select all also covers cards that were not touched, going from 1 to 3.
        modo(activity, R.id.frgPrincipal_cab_seleccionarTodo);
        assertEquals("3 notas seleccionadas", barra.getTitle().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void accionesDeLaSeleccionConDeshacer() {
        ActivityController<Activity_Principal> controller = iniciarConCuatroNotas();
        Activity_Principal activity = controller.get();

        // Dos already has both flags, so showing them again leaves "NV|NV" and its undo leaves it
        // unchanged. Uno then goes from "|" to "V|V" and to "N|N" in separate steps.
        Object[][] pasos = {
                {"Dos", R.id.frgPrincipal_cab_mostrarVentanas, "NV|NV"},
                {"Dos", R.id.frgPrincipal_cab_mostrarNotificaciones, "NV|NV"},
                {"Uno", R.id.frgPrincipal_cab_mostrarVentanas, "V|V"},
                {"Uno", R.id.frgPrincipal_cab_mostrarNotificaciones, "N|N"},
                {"Uno", R.id.frgPrincipal_cab_marcarBorrado, "B|-"},
                {R.id.drawer_notasArchivadas},
                {"Tres", R.id.frgPrincipal_cab_restaurarArchivado, "|-"},
                {"Tres", R.id.frgPrincipal_cab_marcarBorrado, "AB|-"},
                {R.id.drawer_notasBorradas},
                {"Cuatro", R.id.frgPrincipal_cab_restaurarBorrado, "|-"},
                {"Cuatro", R.id.frgPrincipal_cab_borrar, "-|-"},
        };
        recorrer(activity, pasos, (titulo, id) -> {
            carta(activity, titulo).performLongClick();
            modo(activity, id);
        });
        soloLaEtiquetaDeCuatro();
        controller.pause().stop().destroy();
    }

    private static void ordenar(Nota.modoOrdenamiento modo, boolean inverso) {
        // These preferences are read when the activity builds its list, so they must be set before
        // iniciar.
        PreferenciasOrdenamiento.setModoOrdenamiento(modo);
        PreferenciasOrdenamiento.setOrdenInverso(inverso);
    }

    private static void fechas(Nota nota, int mesCreacion, int mesEdicion) {
        // Creation dates use 2020 and edit dates 2021. Only the month parameters change the order
        // within each mode.
        nota.setFechaCreacion(new GregorianCalendar(2020, mesCreacion, 1).getTime());
        NotaDAO.getInstance().actualizarFechaCreacion(nota);
        nota.setFechaEdicion(new GregorianCalendar(2021, mesEdicion, 1).getTime());
        NotaDAO.getInstance().actualizarFechaEdicion(nota);
    }

    private static void guardar(String titulo, boolean notificacion, boolean ventana, boolean archivada, boolean borrada) {
        Nota nota = Pruebas.guardarNota(titulo, "t");
        nota.setMostrandoNotificacion(notificacion);
        nota.setMostrandoVentana(ventana);
        nota.setArchivado(archivada);
        nota.setBorrado(borrada);
        // A single actualizar saves all four flags together.
        NotaDAO.getInstance().actualizar(nota);
    }

    /** Uno sin marcas, Dos con notificacion y ventana, Tres archivada y Cuatro borrada y con etiqueta. */
    private static ActivityController<Activity_Principal> iniciarConCuatroNotas() {
        Pruebas.reiniciarBase();
        ordenar(Nota.modoOrdenamiento.porTitulo, false);
        guardar("Uno", false, false, false, false);
        guardar("Dos", true, true, false, false);
        guardar("Tres", false, false, true, false);
        guardar("Cuatro", false, false, false, true);
        Etiqueta casa = new Etiqueta();
        casa.setNombre("casa");
        EtiquetaDAO.getInstance().insertar(casa);
        // The note is read back from the database so the link uses the stored note's id.
        EtiquetaPorNotaDAO.getInstance().insertarEnNota(deLaBase("Cuatro"), casa);
        Activity_Principal.setCategoriaNotas(Activity_Principal.CategoriaNotas.notas);
        return iniciar();
    }

    /** "Cuatro", borrada para siempre y devuelta (con otro id), tiene su etiqueta y nada queda de la borrada. */
    private static void soloLaEtiquetaDeCuatro() {
        // Exactly one link row in the whole table means the deleted note left no stale link
        // behind.
        assertEquals(1, EtiquetaPorNotaDAO.getInstance().leerTodo().size());
        assertEquals("casa", deLaBase("Cuatro").getEtiquetas().get(0).getNombre());
    }

    /** Corre la accion sobre la nota, mira su estado y lo que deja "deshacer" (el de antes). */
    /**
     * Cada paso es {id del drawer}, o {titulo de la carta, id de la accion, estado esperado}: la
     * accion se hace sobre esa carta y se prueba con su deshacer (probar).
     */
    private static void recorrer(Activity_Principal activity, Object[][] pasos, BiConsumer<String, Integer> accion) {
        for (Object[] paso : pasos) {
            // A one-element step is a drawer change, with no action or check.
            if (paso.length == 1) {
                drawer(activity, (Integer) paso[0]);
                continue;
            }
            String titulo = (String) paso[0];
            // The lambda captures this step's title and action id, so probar runs exactly this
            // step's action.
            probar(activity, titulo, () -> accion.accept(titulo, (Integer) paso[1]), (String) paso[2]);
        }
    }

    private static void probar(Activity_Principal activity, String titulo, Runnable accion, String esperado) {
        // The estado before the action is what the undo must restore.
        String antes = estado(activity, titulo);
        accion.run();
        pasar();
        // The title is the assertion message, so a failure names the note.
        assertEquals(titulo, esperado, estado(activity, titulo));
        deshacer(activity);
        assertEquals(titulo, antes, estado(activity, titulo));
    }

    /** Pulsa un item del action mode de la seleccion. */
    private static void modo(Activity_Principal activity, int id) {
        RecyclerView lista = activity.findViewById(R.id.listaNotas);
        // The action mode's menu is reached through the adapter that owns the selection.
        Menu menu = ((Adaptador<?, ?>) lista.getAdapter()).getActionMode().actionMode.getMenu();
        assertTrue(menu.findItem(id).isVisible());
        menu.performIdentifierAction(id, 0);
        // pasar lets the main thread apply the action and show its snackbar.
        pasar();
    }

    /**
     * Las marcas de la nota en la base (N notificacion, V ventana, A archivada, B borrada; "-" sin
     * fila) y, tras "|", las de su carta (N, V; "-" si no esta en la lista).
     */
    private static String estado(Activity_Principal activity, String titulo) {
        Nota nota = deLaBase(titulo);
        // Letters are appended in the fixed order N, V, A, B. For example, a note with a
        // notification that is archived and off the list gives "NA|-".
        String base = nota == null ? "-" : (nota.isMostrandoNotificacion() ? "N" : "") + (nota.isMostrandoVentana() ? "V" : "")
                + (nota.isArchivado() ? "A" : "") + (nota.isBorrado() ? "B" : "");
        View carta = carta(activity, titulo);
        // The card part reads only the visibility of the notification and window icons.
        String pantalla = carta == null ? "-" : (carta.findViewById(R.id.imgNotificacion).getVisibility() == View.VISIBLE ? "N" : "")
                + (carta.findViewById(R.id.imgVentana).getVisibility() == View.VISIBLE ? "V" : "");
        return base + "|" + pantalla;
    }

    private static String estados(Activity_Principal activity) {
        return estado(activity, "Alfa") + " " + estado(activity, "Beta");
    }

    private static View carta(Activity_Principal activity, String titulo) {
        // Only cards currently shown are searched, so a card missing from the current category
        // gives null.
        for (View carta : cartas(activity)) {
            if (((TextView) carta.findViewById(R.id.lblTitulo)).getText().toString().equals(titulo)) return carta;
        }
        return null;
    }

    private static ActivityController<Activity_Principal> iniciar() {
        // setup takes the activity through create, start and resume, and esperar then lets the
        // notes load.
        ActivityController<Activity_Principal> controller = Robolectric.buildActivity(Activity_Principal.class).setup();
        Pruebas.esperar();
        return controller;
    }

    private static void drawer(Activity_Principal activity, int id) {
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(id, 0);
        // Switching category reloads the list, so esperar runs before the cards are read.
        Pruebas.esperar();
    }

    private static void toolbar(Activity_Principal activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbarPrincipal)).getMenu().performIdentifierAction(id, 0);
        pasar();
    }

    /** Pulsa "deshacer" en la snackbar a la vista; devuelve el texto que mostraba. */
    private static String deshacer(Activity_Principal activity) {
        // The snackbar is whichever is found first in the window's view tree.
        Snackbar snackbar = buscarSnackbar(activity.getWindow().getDecorView());
        snackbar.findViewById(R.id.sb__action).performClick();
        pasar();
        // The text is read after the click while the snackbar view is still in hand.
        return ((TextView) snackbar.findViewById(R.id.sb__text)).getText().toString();
    }

    /**
     * Deja correr un segundo el hilo principal: la snackbar (3,5 s) sigue a la vista; las
     * acciones no esperan a los hilos de los DAO.
     */
    private static void pasar() {
        // One second of virtual time is shorter than the snackbar's 3.5 s, so it is still there
        // for deshacer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Snackbar buscarSnackbar(View view) {
        // Depth-first search that returns the first Snackbar found, or null when the tree has
        // none.
        if (view instanceof Snackbar) return (Snackbar) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Snackbar snackbar = buscarSnackbar(((ViewGroup) view).getChildAt(i));
                if (snackbar != null) return snackbar;
            }
        }
        return null;
    }

    private static String titulo(Activity_Principal activity) {
        return ((TextView) activity.findViewById(R.id.titulo)).getText().toString();
    }

    /** Las cartas a la vista, en el orden de la lista. */
    private static List<View> cartas(Activity_Principal activity) {
        RecyclerView lista = activity.findViewById(R.id.listaNotas);
        // Children are placed by adapter position, so the order follows the list and not the child
        // order. This needs the shown positions to be 0 to count - 1, which holds while the list
        // is not scrolled.
        View[] cartas = new View[lista.getChildCount()];
        for (int i = 0; i < lista.getChildCount(); i++) {
            cartas[lista.getChildAdapterPosition(lista.getChildAt(i))] = lista.getChildAt(i);
        }
        return Arrays.asList(cartas);
    }

    private static List<String> titulos(Activity_Principal activity) {
        List<String> titulos = new ArrayList<>();
        for (View carta : cartas(activity)) {
            titulos.add(((TextView) carta.findViewById(R.id.lblTitulo)).getText().toString());
        }
        return titulos;
    }

    private static Nota deLaBase(String titulo) {
        // Returns the first note with that exact title, or null once a note has been deleted for
        // good.
        for (Nota nota : NotaDAO.getInstance().leerTodo()) {
            if (nota.getTitulo().equals(titulo)) return nota;
        }
        return null;
    }
}
