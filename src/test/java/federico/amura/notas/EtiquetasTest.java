/*
 * Exercises labels under Robolectric from two screens. Activity_Etiquetas, reached from the drawer
 * or from its own intent, creates, renames, filters, deletes and restores labels.
 * Activity_SeleccionarEtiqueta, opened from the editor, picks the labels of one note. Each test
 * resets the database, seeds labels, notes and links through the DAOs, and drives the screens with
 * clicks, dialogs, the action mode and the snackbar. It checks both the rows on screen, in visual
 * order, and the rows in the database, sorted by name.
 */
package federico.amura.notas;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nispok.snackbar.SnackbarManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import federico.amura.notas.DAO.EtiquetaDAO;
import federico.amura.notas.DAO.EtiquetaPorNotaDAO;
import federico.amura.notas.DAO.NotaDAO;
import federico.amura.notas.dialogo.Dialogo_Etiqueta;
import federico.amura.notas.entidad.Etiqueta;
import federico.amura.notas.entidad.Nota;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Etiquetas: administrarlas desde el drawer y elegir las de una nota desde el editor.
 */
@RunWith(RobolectricTestRunner.class)
public class EtiquetasTest {

    /**
     * Manages labels from the drawer: create, reject duplicate names, rename, filter and leave the
     * search, delete and undo. An unused label is deleted at once, while a used one needs
     * confirmation. Undo restores the label and its link to a note, and a rename shows on the
     * note's card after returning to the main screen.
     */
    @Test
    public void administrarEtiquetasDesdeElDrawer() {
        Pruebas.reiniciarBase();
        // This note has no labels yet; later it is linked to "Casa" so that label counts as in
        // use.
        Nota nota = Pruebas.guardarNota("Compras", "leche");
        ActivityController<Activity_Principal> cPrincipal = Robolectric.buildActivity(Activity_Principal.class).setup();
        Pruebas.esperar();
        NavigationView drawer = cPrincipal.get().findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.drawer_administrarEtiquetas, 0);
        ShadowActivity.IntentForResult abierta = shadowOf(cPrincipal.get()).getNextStartedActivityForResult();
        assertEquals(Activity_Etiquetas.class.getName(), abierta.intent.getComponent().getClassName());
        // Built from the captured request so the screen is the one the drawer asked for.
        ActivityController<Activity_Etiquetas> c = Robolectric.buildActivity(Activity_Etiquetas.class, abierta.intent).setup();
        Activity_Etiquetas activity = c.get();
        Pruebas.esperar();
        RecyclerView lista = activity.findViewById(R.id.listaEtiquetas);

        // With a null row, escribirEtiqueta clicks the FAB, which creates a new label.
        escribirEtiqueta(activity, R.id.fab, null, "Casa");
        escribirEtiqueta(activity, R.id.fab, null, "Trabajo");
        assertEquals(Arrays.asList("Casa", "Trabajo"), nombres(lista));
        // Un nombre ya usado se rechaza: el dialogo sigue abierto y nada se guarda
        MaterialDialog repetida = escribirEtiqueta(activity, R.id.fab, null, "Casa");
        // The duplicate shows the error toast and keeps the dialog open; the test dismisses it by
        // hand, and the database still holds two labels.
        assertEquals(activity.getString(R.string.frgEtiqueta_nueva_error_yaExiste), ShadowToast.getTextOfLatestToast());
        assertTrue(repetida.isShowing());
        repetida.dismiss();
        Pruebas.esperar();
        assertEquals(Arrays.asList("Casa", "Trabajo"), nombresEnBase());

        // Al renombrar tambien se rechaza el nombre de otra
        escribirEtiqueta(activity, 0, fila(lista, "Trabajo"), "Casa").dismiss();
        escribirEtiqueta(activity, 0, fila(lista, "Trabajo"), "Oficina");
        assertEquals(Arrays.asList("Casa", "Oficina"), nombres(lista));
        assertEquals(Arrays.asList("Casa", "Oficina"), nombresEnBase());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.frgEtiqueta_buscar, 0);
        ((EditText) activity.findViewById(R.id.txtBuscarEtiqueta)).setText("Ofi");
        Pruebas.esperar();
        assertEquals(Collections.singletonList("Oficina"), nombres(lista));
        // Back while searching closes the search bar and restores the full list instead of leaving
        // the screen.
        activity.onBackPressed();
        Pruebas.esperar();
        assertEquals(View.GONE, activity.findViewById(R.id.toolbarBusqueda).getVisibility());
        assertEquals(Arrays.asList("Casa", "Oficina"), nombres(lista));

        // Sin uso: se borra al instante y el deshacer la devuelve
        borrar(activity, fila(lista, "Oficina"));
        assertEquals(Collections.singletonList("Casa"), nombres(lista));
        assertEquals(Collections.singletonList("Casa"), nombresEnBase());
        deshacer("1 " + activity.getString(R.string.frgEtiqueta_snack_borrada));
        assertEquals(Arrays.asList("Casa", "Oficina"), nombres(lista));
        assertEquals(Arrays.asList("Casa", "Oficina"), nombresEnBase());

        // En uso: pide confirmacion antes de borrarla
        Etiqueta casa = EtiquetaDAO.getInstance().leer(EtiquetaDAO.getInstance().existe("Casa"));
        EtiquetaPorNotaDAO.getInstance().insertarEnNota(nota, casa);
        borrar(activity, fila(lista, "Casa"));
        // Right after the delete action nothing is removed yet; a confirmation dialog with the
        // in-use message is showing instead.
        assertEquals(Arrays.asList("Casa", "Oficina"), nombresEnBase());
        MaterialDialog confirmacion = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.frgEtiqueta_cab_confirmacionBorrarEnUso), confirmacion.getContentView().getText().toString());
        confirmacion.getActionButton(DialogAction.POSITIVE).performClick();
        Pruebas.esperar();
        assertEquals(Collections.singletonList("Oficina"), nombres(lista));
        assertEquals(Collections.singletonList("Oficina"), nombresEnBase());
        // Confirming removes the label and also its link to the note.
        assertEquals(0, EtiquetaPorNotaDAO.getInstance().leerEtiquetasDeNota(nota.getId()).size());
        deshacer("1 " + activity.getString(R.string.frgEtiqueta_snack_borrada));
        assertEquals(Arrays.asList("Casa", "Oficina"), nombres(lista));
        // Undo brings back both the label and the link; volver then checks the link on the first
        // card.
        assertEquals(Arrays.asList("Casa", "Oficina"), nombresEnBase());
        // El deshacer la devuelve tambien a su nota
        assertEquals(Collections.singletonList("Casa"), volver(cPrincipal.get(), abierta, c));

        // Renombrarla cambia el nombre en las cartas al volver
        drawer.getMenu().performIdentifierAction(R.id.drawer_administrarEtiquetas, 0);
        // volver destroyed the previous screen, so the drawer is used again and a fresh
        // Activity_Etiquetas is built from the new request. Renaming "Casa" to "Hogar" must show
        // on the card once back.
        abierta = shadowOf(cPrincipal.get()).getNextStartedActivityForResult();
        c = Robolectric.buildActivity(Activity_Etiquetas.class, abierta.intent).setup();
        Pruebas.esperar();
        escribirEtiqueta(c.get(), 0, fila(c.get().findViewById(R.id.listaEtiquetas), "Casa"), "Hogar");
        assertEquals(Collections.singletonList("Hogar"), volver(cPrincipal.get(), abierta, c));
        cPrincipal.pause().stop().destroy();
    }

    /**
     * Deleting, after confirmation, a label linked to two notes must leave no labels on screen or
     * in the database. Because Vieja is deleted first, label ids and note ids do not line up one
     * to one.
     */
    @Test
    public void borrarUnaEtiquetaUsadaEnDosNotas() {
        Pruebas.reiniciarBase();
        // Notas 1 y 2: no hay etiqueta con id 1 (se borro), "Casa" tiene el id 2
        Etiqueta vieja = new Etiqueta();
        vieja.setNombre("Vieja");
        EtiquetaDAO.getInstance().insertar(vieja);
        Etiqueta casa = new Etiqueta();
        casa.setNombre("Casa");
        EtiquetaDAO.getInstance().insertar(casa);
        EtiquetaDAO.getInstance().borrar(vieja.getId());
        EtiquetaPorNotaDAO.getInstance().insertarEnNota(Pruebas.guardarNota("Compras", "leche"), casa);
        EtiquetaPorNotaDAO.getInstance().insertarEnNota(Pruebas.guardarNota("Tareas", "barrer"), casa);
        // Opened straight from its own intent, without the main screen.
        ActivityController<Activity_Etiquetas> c = Robolectric.buildActivity(Activity_Etiquetas.class,
                Activity_Etiquetas.getIntent(RuntimeEnvironment.getApplication())).setup();
        Pruebas.esperar();
        RecyclerView lista = c.get().findViewById(R.id.listaEtiquetas);

        // "Casa" is in use, so a confirmation dialog appears; the next line accepts it.
        borrar(c.get(), fila(lista, "Casa"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Pruebas.esperar();
        assertEquals(Collections.emptyList(), nombres(lista));
        assertEquals(Collections.emptyList(), nombresEnBase());
        c.pause().stop().destroy();
    }

    /**
     * Picks the labels of a note that already has "Trabajo". It checks the list order, checking
     * and unchecking, searching, back with and without search text, and creating a label from a
     * search with no matches. The choice returns to the editor, and after saving the note's links
     * in the database must be exactly Casa, Playa and Viaje.
     */
    @Test
    public void elegirEtiquetasDeUnaNotaDesdeElEditor() {
        Pruebas.reiniciarBase();
        for (String nombre : new String[]{"Casa", "Trabajo", "Viaje"}) {
            Etiqueta etiqueta = new Etiqueta();
            etiqueta.setNombre(nombre);
            EtiquetaDAO.getInstance().insertar(etiqueta);
        }
        // La nota ya tiene "Trabajo"
        Nota nota = Pruebas.guardarNota("Compras", "leche");
        EtiquetaPorNotaDAO.getInstance().insertarEnNota(nota, EtiquetaDAO.getInstance().leer(EtiquetaDAO.getInstance().existe("Trabajo")));
        // The note is re-read so the editor receives it with its "Trabajo" link.
        nota = NotaDAO.getInstance().leer(nota.getId());
        ActivityController<Activity_NuevaNota> cEditor = Robolectric.buildActivity(Activity_NuevaNota.class,
                Activity_NuevaNota.getIntentEditar(RuntimeEnvironment.getApplication(), nota, null)).setup();
        Activity_NuevaNota editor = cEditor.get();
        Pruebas.esperar();
        Toolbar toolbarEditor = editor.findViewById(R.id.toolbar);
        toolbarEditor.getMenu().performIdentifierAction(R.id.frgNuevo_toolbar_seleccionarEtiquetas, 0);
        ShadowActivity.IntentForResult abierta = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Activity_SeleccionarEtiqueta.class.getName(), abierta.intent.getComponent().getClassName());
        ActivityController<Activity_SeleccionarEtiqueta> c = Robolectric.buildActivity(Activity_SeleccionarEtiqueta.class, abierta.intent).setup();
        Activity_SeleccionarEtiqueta activity = c.get();
        Pruebas.esperar();
        RecyclerView lista = activity.findViewById(R.id.listaNotas);
        // Las marcadas van primero
        assertEquals(Arrays.asList("Trabajo", "Casa", "Viaje"), nombres(lista));
        assertTrue(((CheckBox) fila(lista, "Trabajo").findViewById(R.id.chbEtiqueta)).isChecked());

        // Checking Viaje and Casa and unchecking Trabajo gives [Casa, Viaje, Trabajo].
        marcar(lista, "Viaje");
        marcar(lista, "Casa");
        marcar(lista, "Trabajo");
        assertEquals(Arrays.asList("Casa", "Viaje", "Trabajo"), nombres(lista));
        assertTrue(((CheckBox) fila(lista, "Viaje").findViewById(R.id.chbEtiqueta)).isChecked());
        assertFalse(((CheckBox) fila(lista, "Trabajo").findViewById(R.id.chbEtiqueta)).isChecked());

        EditText buscar = activity.findViewById(R.id.txtBuscarEtiqueta);
        buscar.setText("Via");
        Pruebas.esperar();
        assertEquals(Collections.singletonList("Viaje"), nombres(lista));
        // Con texto, atras solo borra la busqueda
        activity.onBackPressed();
        Pruebas.esperar();
        assertFalse(activity.isFinishing());
        assertEquals(Arrays.asList("Casa", "Viaje", "Trabajo"), nombres(lista));
        // Un texto sin etiquetas ofrece crearla; tocarla la guarda marcada
        buscar.setText("Playa");
        Pruebas.esperar();
        // A search with no match shows a single row with the typed text as a new label to create.
        assertEquals(Collections.singletonList("Playa"), nombres(lista));
        fila(lista, "Playa").performClick();
        Pruebas.esperar();
        // Tapping that row clears the search and stores "Playa"; it appears checked, among the
        // checked group, and existe no longer returns -1.
        assertEquals("", buscar.getText().toString());
        assertEquals(Arrays.asList("Casa", "Playa", "Viaje", "Trabajo"), nombres(lista));
        assertTrue(EtiquetaDAO.getInstance().existe("Playa") != -1);

        // With the search empty, back finishes the screen, and its result is handed to the editor
        // through the shadow.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        shadowOf(editor).receiveResult(abierta.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        Pruebas.esperar();
        // The editor's tag area now shows the new choice, without "Trabajo".
        assertEquals(Arrays.asList("Casa", "Playa", "Viaje"), textos(editor.findViewById(R.id.contenedorTags)));
        toolbarEditor.getMenu().performIdentifierAction(R.id.frgNuevo_toolbar_guardarNota, 0);
        Pruebas.esperar();
        assertTrue(editor.isFinishing());
        List<String> guardadas = new ArrayList<>();
        for (Etiqueta etiqueta : EtiquetaPorNotaDAO.getInstance().leerEtiquetasDeNota(nota.getId())) {
            guardadas.add(etiqueta.getNombre());
        }
        // Sorted before comparing, so the order in which the DAO returns the links does not
        // matter.
        Collections.sort(guardadas);
        assertEquals(Arrays.asList("Casa", "Playa", "Viaje"), guardadas);

        c.pause().stop().destroy();
        cEditor.pause().stop().destroy();
    }

    /**
     * Abre el dialogo de etiqueta (con el fab o tocando una fila), escribe el nombre y acepta.
     */
    private static MaterialDialog escribirEtiqueta(Activity_Etiquetas activity, int boton, View filaTocada, String nombre) {
        (filaTocada != null ? filaTocada : activity.findViewById(boton)).performClick();
        Pruebas.esperar();
        // The dialog is a DialogFragment found by Dialogo_Etiqueta.tag, whether it was opened by
        // the FAB or by a row.
        DialogFragment d = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(Dialogo_Etiqueta.tag);
        MaterialDialog dialogo = (MaterialDialog) d.getDialog();
        dialogo.getInputEditText().setText(nombre);
        dialogo.getActionButton(DialogAction.POSITIVE).performClick();
        Pruebas.esperar();
        // The dialog is returned so callers can check it is still showing after a rejected name,
        // or dismiss it.
        return dialogo;
    }

    /**
     * Cierra la pantalla de etiquetas y da su resultado a la principal, como Android; devuelve
     * las etiquetas de la primera carta.
     */
    private static List<String> volver(Activity_Principal principal, ShadowActivity.IntentForResult abierta, ActivityController<Activity_Etiquetas> c) {
        // The screen is destroyed first, then its result code is delivered with no data intent.
        c.pause().stop().destroy();
        shadowOf(principal).receiveResult(abierta.intent, shadowOf(c.get()).getResultCode(), null);
        Pruebas.esperar();
        RecyclerView notas = principal.findViewById(R.id.listaNotas);
        // Reads the first card's tags, so the main list must show at least one note.
        return textos(notas.getChildAt(0).findViewById(R.id.contenedorTags));
    }

    /**
     * Selecciona la fila con un toque largo y toca "Borrar" en el action mode.
     */
    private static void borrar(Activity activity, View fila) {
        // The long click selects the row and starts the action mode; the delete button is then
        // found in the activity's views.
        fila.performLongClick();
        Pruebas.esperar();
        activity.findViewById(R.id.frgEtiqueta_cab_borrar).performClick();
        Pruebas.esperar();
    }

    private static void deshacer(String texto) {
        View snack = SnackbarManager.getCurrentSnackbar();
        // The snackbar text must match exactly before its action, the undo, is clicked.
        assertEquals(texto, ((TextView) snack.findViewById(com.nispok.snackbar.R.id.sb__text)).getText().toString());
        snack.findViewById(com.nispok.snackbar.R.id.sb__action).performClick();
        Pruebas.esperar();
    }

    private static void marcar(RecyclerView lista, String nombre) {
        // Toggles the row's checkbox; afterwards the list may reorder.
        fila(lista, nombre).findViewById(R.id.chbEtiqueta).performClick();
        Pruebas.esperar();
    }

    private static View fila(RecyclerView lista, String nombre) {
        // Only rows that are laid out are searched. When no row matches, the AssertionError lists
        // the visible names.
        for (int i = 0; i < lista.getChildCount(); i++) {
            View fila = lista.getChildAt(i);
            if (nombre.equals(((TextView) fila.findViewById(R.id.textoEtiqueta)).getText().toString())) {
                return fila;
            }
        }
        throw new AssertionError("No se ve la etiqueta " + nombre + " en " + nombres(lista));
    }

    /**
     * Los nombres que muestra la lista, en su orden en pantalla.
     */
    private static List<String> nombres(RecyclerView lista) {
        List<View> filas = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++) {
            filas.add(lista.getChildAt(i));
        }
        // Child order can differ from the order on screen after rows move, so children are sorted
        // by their Y position.
        Collections.sort(filas, (a, b) -> Float.compare(a.getY(), b.getY()));
        List<String> nombres = new ArrayList<>();
        for (View fila : filas) {
            nombres.add(((TextView) fila.findViewById(R.id.textoEtiqueta)).getText().toString());
        }
        return nombres;
    }

    private static List<String> textos(ViewGroup contenedor) {
        List<String> textos = new ArrayList<>();
        // Each child of the container is a tag view whose textoEtiqueta holds the name.
        for (int i = 0; i < contenedor.getChildCount(); i++) {
            textos.add(((TextView) contenedor.getChildAt(i).findViewById(R.id.textoEtiqueta)).getText().toString());
        }
        return textos;
    }

    private static List<String> nombresEnBase() {
        List<String> nombres = new ArrayList<>();
        for (Etiqueta etiqueta : EtiquetaDAO.getInstance().leerTodo()) {
            nombres.add(etiqueta.getNombre());
        }
        // Sorted by name so the comparison does not depend on the order the DAO reads rows.
        Collections.sort(nombres);
        return nombres;
    }
}
