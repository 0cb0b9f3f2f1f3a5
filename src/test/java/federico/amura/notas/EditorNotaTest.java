/*
 * Drives the note editor Activity_NuevaNota end to end under Robolectric. Each test resets the
 * database and UtilesActualizar.notasPorActualizar. It then opens the editor, either from the
 * start-for-result request captured on Activity_Principal or from an intent built directly. It
 * acts on the toolbar menu, the dialogs and the two item lists, then checks the stored Nota
 * through the DAOs and what the main list shows. Intents are passed through parcelar before an
 * activity is built from them, and devolver hands the editor's result back to the main screen the
 * way the platform would.
 */
package federico.amura.notas;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import federico.amura.notas.DAO.EtiquetaDAO;
import federico.amura.notas.DAO.ItemDAO;
import federico.amura.notas.DAO.NotaDAO;
import federico.amura.notas.dialogo.Dialogo_Color;
import federico.amura.notas.dialogo.Dialogo_Item;
import federico.amura.notas.entidad.Etiqueta;
import federico.amura.notas.entidad.Item;
import federico.amura.notas.entidad.Nota;
import federico.amura.notas.soporte.Colores;
import federico.amura.notas.soporte.UtilesActualizar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * El editor de notas (Activity_NuevaNota): crear desde el FAB, editar al tocar una carta y mirar
 * una nota archivada, con el resultado devuelto a Activity_Principal.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorNotaTest {

    /**
     * Creates a note from the FAB and fills every field: title, text, two items, colour index 5,
     * one label returned from the selection screen, an image URI returned from a chooser, and both
     * checkboxes. The save action must stay hidden while the title is empty or blank. After
     * saving, exactly one note must exist with all those values, and it must be the only card in
     * the main list.
     */
    @Test
    public void crearDesdeElFab() {
        Pruebas.reiniciarBase();
        // The collection is static, so it is emptied together with the database; otherwise entries
        // from an earlier test could reach this one.
        UtilesActualizar.notasPorActualizar.clear();
        Etiqueta casa = new Etiqueta();
        casa.setNombre("casa");
        // Stored before the main screen opens, because this same object is later returned as the
        // selection screen's result and must already exist in the database.
        EtiquetaDAO.getInstance().insertar(casa);

        ActivityController<Activity_Principal> cp = Robolectric.buildActivity(Activity_Principal.class).setup();
        Activity_Principal principal = cp.get();
        Pruebas.esperar();
        principal.findViewById(R.id.fab).performClick();
        // Robolectric records started activities instead of launching them. The request is read
        // from the shadow and abrirEditor builds the editor from it. pedido is kept so devolver
        // can route the result back to the same request.
        ShadowActivity.IntentForResult pedido = shadowOf(principal).getNextStartedActivityForResult();
        ActivityController<Activity_NuevaNota> ce = abrirEditor(pedido);
        Activity_NuevaNota editor = ce.get();

        //Vacia no se puede guardar: ni se muestra el boton ni guarda
        Toolbar toolbar = editor.findViewById(R.id.toolbar);
        assertEquals(View.GONE, toolbar.findViewById(R.id.frgNuevo_toolbar_guardarNota).getVisibility());
        // Firing the hidden save action directly checks that the handler itself refuses an empty
        // note: the editor keeps running and nothing is written.
        toolbar.getMenu().performIdentifierAction(R.id.frgNuevo_toolbar_guardarNota, 0);
        Pruebas.esperar();
        assertFalse(editor.isFinishing());
        assertEquals(0, NotaDAO.getInstance().leerTodo().size());

        ((EditText) editor.findViewById(R.id.txtTitulo)).setText("   ");
        // A title made only of spaces counts as empty, so the save action stays hidden until real
        // text is typed.
        assertEquals(View.GONE, toolbar.findViewById(R.id.frgNuevo_toolbar_guardarNota).getVisibility());
        ((EditText) editor.findViewById(R.id.txtTitulo)).setText("Compras");
        assertEquals(View.VISIBLE, toolbar.findViewById(R.id.frgNuevo_toolbar_guardarNota).getVisibility());
        ((EditText) editor.findViewById(R.id.txtTexto)).setText("del sabado");
        agregarItem(editor, "pan");
        agregarItem(editor, "leche");

        toolbar.getMenu().performIdentifierAction(R.id.frgNuevo_toolbar_color, 0);
        Pruebas.esperar();
        // The colour picker is a DialogFragment, so it is found through its tag rather than
        // through the activity's views.
        MaterialDialog dialogoColor = dialogo(editor, Dialogo_Color.tag);
        RecyclerView colores = dialogoColor.getCustomView().findViewById(R.id.listaColor);
        // Position 5 in the colour list must map to Colores.getColor(5), which the saved note is
        // checked against below.
        colores.findViewHolderForAdapterPosition(5).itemView.performClick();
        dialogoColor.getActionButton(DialogAction.POSITIVE).performClick();

        toolbar.getMenu().performIdentifierAction(R.id.frgNuevo_toolbar_seleccionarEtiquetas, 0);
        ShadowActivity.IntentForResult pedidoEtiquetas = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Activity_SeleccionarEtiqueta.class.getName(), pedidoEtiquetas.intent.getComponent().getClassName());
        ArrayList<Etiqueta> elegidas = new ArrayList<>();
        elegidas.add(casa);
        Intent etiquetas = new Intent();
        etiquetas.putExtra(Activity_SeleccionarEtiqueta.extra_etiquetas, elegidas);
        // The result goes through parcelar as the platform would send it, so the editor receives
        // fresh Etiqueta objects rather than the ones held by this test.
        shadowOf(editor).receiveResult(pedidoEtiquetas.intent, Activity.RESULT_OK, parcelar(etiquetas));

        toolbar.getMenu().performIdentifierAction(R.id.frgNuevo_toolbar_imagen, 0);
        ShadowActivity.IntentForResult pedidoImagen = shadowOf(editor).getNextStartedActivityForResult();
        // The image request is wrapped in a chooser. The reply below carries only a data URI, and
        // the saved note must hold exactly that URI.
        assertEquals(Intent.ACTION_CHOOSER, pedidoImagen.intent.getAction());
        shadowOf(editor).receiveResult(pedidoImagen.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/foto.jpg")));
        Pruebas.esperar();

        editor.findViewById(R.id.chbVentana).performClick();
        editor.findViewById(R.id.chbNotificacion).performClick();
        toolbar.getMenu().performIdentifierAction(R.id.frgNuevo_toolbar_guardarNota, 0);
        Pruebas.esperar();

        // Saving finishes the editor. devolver then passes its result code and intent to the main
        // screen before the main list is checked.
        assertTrue(editor.isFinishing());
        devolver(principal, pedido, editor);

        ArrayList<Nota> notas = NotaDAO.getInstance().leerTodo();
        assertEquals(1, notas.size());
        Nota nota = notas.get(0);
        assertEquals("Compras", nota.getTitulo());
        assertEquals("del sabado", nota.getTexto());
        assertEquals(Colores.getColor(5), nota.getColor());
        assertEquals(2, nota.getItems().size());
        assertEquals("casa", nota.getEtiquetas().get(0).getNombre());
        assertTrue(nota.isMostrandoVentana());
        assertTrue(nota.isMostrandoNotificacion());
        assertEquals("file:///sdcard/foto.jpg", nota.getImagen().toString());

        // With a single note, getChildAt(0) is that note's card.
        RecyclerView lista = principal.findViewById(R.id.listaNotas);
        assertEquals(1, lista.getAdapter().getItemCount());
        assertEquals("Compras", texto(lista.getChildAt(0), R.id.lblTitulo));

        // Both controllers are taken down in reverse order of creation, so no activity from this
        // test is left running.
        ce.pause().stop().destroy();
        cp.pause().stop().destroy();
    }

    /**
     * Edits a stored note opened by tapping its card. Items move between the active and completed
     * lists, a new item is added and dragged, and the editor goes through a stop and save-state
     * cycle. The saved text, the item order and the completed flags, plus the card's text in the
     * main list, must reflect every change.
     */
    @Test
    public void editarAlTocarUnaCarta() {
        Pruebas.reiniciarBase();
        UtilesActualizar.notasPorActualizar.clear();
        // Title "Viaje", text "mochila" and three items, which start as the active list [carpa,
        // linterna, mapa].
        Nota guardada = Pruebas.guardarNota("Viaje", "mochila", "carpa", "linterna", "mapa");

        ActivityController<Activity_Principal> cp = Robolectric.buildActivity(Activity_Principal.class).setup();
        Activity_Principal principal = cp.get();
        Pruebas.esperar();
        RecyclerView notas = principal.findViewById(R.id.listaNotas);
        notas.getChildAt(0).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(principal).getNextStartedActivityForResult();
        ActivityController<Activity_NuevaNota> ce = abrirEditor(pedido);
        Activity_NuevaNota editor = ce.get();

        ((EditText) editor.findViewById(R.id.txtTexto)).setText("mochila grande");
        RecyclerView activos = editor.findViewById(R.id.listaItemsActivos);
        RecyclerView hechos = editor.findViewById(R.id.listaItemsInactivos);
        assertEquals("[carpa, linterna, mapa]", textos(activos));
        // Completing carpa and then linterna leaves [mapa] active. The completed list reads
        // [linterna, carpa], so the most recently completed item shows first.
        tildar(activos, 0);
        tildar(activos, 0);
        assertEquals("[mapa]", textos(activos));
        assertEquals("[linterna, carpa]", textos(hechos));
        // Unticking linterna returns it to the active list ahead of mapa.
        tildar(hechos, 0);
        assertEquals("[linterna, mapa]", textos(activos));
        assertEquals("[carpa]", textos(hechos));
        // The new item lands at position 0, giving [brujula, linterna, mapa]; dragging it from 0
        // to 2 gives [linterna, mapa, brujula].
        agregarItem(editor, "brujula");
        arrastrar(activos, 0, 2);
        assertEquals("[linterna, mapa, brujula]", textos(activos));
        // Otra pantalla encima (etiquetas, imagen) detiene el editor y guarda su estado
        ce.pause().stop().saveInstanceState(new Bundle()).restart().resume();
        Pruebas.esperar();

        ((Toolbar) editor.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.frgNuevo_toolbar_guardarNota, 0);
        Pruebas.esperar();
        assertTrue(editor.isFinishing());
        devolver(principal, pedido, editor);

        Nota nota = NotaDAO.getInstance().leer(guardada.getId());
        assertEquals("mochila grande", nota.getTexto());
        StringBuilder items = new StringBuilder();
        for (Item item : nota.getItems()) {
            items.append(item.getTexto()).append(item.isCompleto() ? "+ " : " ");
        }
        // Stored order is the active items in screen order, then the completed ones; "+" marks a
        // completed item: linterna, mapa, brujula, then carpa.
        assertEquals("linterna mapa brujula carpa+ ", items.toString());
        assertEquals(1, notas.getAdapter().getItemCount());
        // The card shows the new text only after devolver has delivered the editor's result.
        assertEquals("mochila grande", texto(notas.getChildAt(0), R.id.lblTexto));

        ce.pause().stop().destroy();
        cp.pause().stop().destroy();
    }

    /**
     * Reglas de los items y del color en una nota abierta para editar.
     */
    @Test
    public void itemsYColorAlEditar() {
        Pruebas.reiniciarBase();
        UtilesActualizar.notasPorActualizar.clear();
        // Title "Lista", empty text, and items a, b, c.
        Nota guardada = Pruebas.guardarNota("Lista", "", "a", "b", "c");
        // Built straight from getIntentEditar with the note re-read from the DAO, without going
        // through the main screen; only the stored state is checked here.
        Intent intent = Activity_NuevaNota.getIntentEditar(RuntimeEnvironment.getApplication(), NotaDAO.getInstance().leer(guardada.getId()), null);
        ActivityController<Activity_NuevaNota> ce = Robolectric.buildActivity(Activity_NuevaNota.class, parcelar(intent)).setup();
        Activity_NuevaNota editor = ce.get();
        Pruebas.esperar();
        RecyclerView activos = editor.findViewById(R.id.listaItemsActivos);
        RecyclerView hechos = editor.findViewById(R.id.listaItemsInactivos);
        Toolbar toolbar = editor.findViewById(R.id.toolbar);

        //Editar el texto de un item; en blanco no se acepta
        activos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.itemClick).performClick();
        Pruebas.esperar();
        MaterialDialog dialogo = dialogo(editor, Dialogo_Item.tag);
        dialogo.getInputEditText().setText("  ");
        dialogo.getActionButton(DialogAction.POSITIVE).performClick();
        // A blank item text is rejected: the dialog stays open and the item keeps its old text.
        assertTrue(dialogo.isShowing());
        dialogo.getInputEditText().setText("bb");
        dialogo.getActionButton(DialogAction.POSITIVE).performClick();
        Pruebas.esperar();
        // The accepted text replaces "b" in place, so the position is unchanged.
        assertEquals("[a, bb, c]", textos(activos));

        // Marking all items moves them to the completed list and unmarking all moves them back;
        // the relative order a, bb, c is kept both ways.
        toolbar.getMenu().performIdentifierAction(R.id.frgNuevo_toolbar_marcarItems, 0);
        Pruebas.esperar();
        assertEquals("[]", textos(activos));
        assertEquals("[a, bb, c]", textos(hechos));
        toolbar.getMenu().performIdentifierAction(R.id.frgNuevo_toolbar_desmarcarItems, 0);
        Pruebas.esperar();
        assertEquals("[a, bb, c]", textos(activos));
        assertEquals("[]", textos(hechos));
        // Completing "a" and then deleting completed items removes only "a", which leaves bb and
        // c, both active.
        tildar(activos, 0);
        toolbar.getMenu().performIdentifierAction(R.id.frgNuevo_toolbar_borrarItems, 0);
        Pruebas.esperar();
        assertEquals("[]", textos(hechos));

        //El color elegido se ve al tocarlo y Cancelar vuelve al de antes
        toolbar.getMenu().performIdentifierAction(R.id.frgNuevo_toolbar_color, 0);
        Pruebas.esperar();
        MaterialDialog dialogoColor = dialogo(editor, Dialogo_Color.tag);
        RecyclerView colores = dialogoColor.getCustomView().findViewById(R.id.listaColor);
        // Picks a colour that differs from the saved one: index 1 if the note uses index 0,
        // otherwise index 0. This way the preview provably changes.
        int otro = guardada.getColor() == Colores.getColor(0) ? 1 : 0;
        colores.findViewHolderForAdapterPosition(otro).itemView.performClick();
        Pruebas.esperar();
        View fondo = editor.findViewById(R.id.fondoColor);
        // Tapping a colour previews it on fondoColor at once, before the dialog is confirmed.
        assertEquals(Colores.getColor(otro), ((ColorDrawable) fondo.getBackground()).getColor());
        // Cancel restores the colour that was in place before the dialog opened.
        dialogoColor.getActionButton(DialogAction.NEGATIVE).performClick();
        Pruebas.esperar();
        assertEquals(guardada.getColor(), ((ColorDrawable) fondo.getBackground()).getColor());

        toolbar.getMenu().performIdentifierAction(R.id.frgNuevo_toolbar_guardarNota, 0);
        Pruebas.esperar();
        // The note is read back from the DAO: the colour is unchanged and only bb and c remain,
        // with c not completed.
        Nota nota = NotaDAO.getInstance().leer(guardada.getId());
        assertEquals(guardada.getColor(), nota.getColor());
        assertEquals(2, nota.getItems().size());
        assertEquals("bb", nota.getItems().get(0).getTexto());
        assertFalse(nota.getItems().get(1).isCompleto());
        ce.pause().stop().destroy();
    }

    /**
     * Opens an archived note from the archived list and checks the read-only editor. Fields show
     * as labels, there is no item add, tick, delete, colour or save, and a completed item opens
     * its dialog with input disabled. Unchecking "archivada" writes at once and finishes the
     * editor, which empties the archived list.
     */
    @Test
    public void mirarUnaNotaArchivada() {
        Pruebas.reiniciarBase();
        UtilesActualizar.notasPorActualizar.clear();
        Nota guardada = Pruebas.guardarNota("Recibos", "de luz", "enero", "febrero");
        // Items enero and febrero; only febrero is marked completed, so each list gets one item.
        guardada.getItems().get(1).setCompleto(true);
        ItemDAO.getInstance().actualizar(guardada.getItems().get(1));
        guardada.setArchivado(true);
        NotaDAO.getInstance().actualizarArchivado(guardada);
        // The category is set on Activity_Principal before the activity is built, so the main list
        // opens on archived notes.
        Activity_Principal.setCategoriaNotas(Activity_Principal.CategoriaNotas.archivadas);

        ActivityController<Activity_Principal> cp = Robolectric.buildActivity(Activity_Principal.class).setup();
        Activity_Principal principal = cp.get();
        Pruebas.esperar();
        RecyclerView notas = principal.findViewById(R.id.listaNotas);
        notas.getChildAt(0).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(principal).getNextStartedActivityForResult();
        //Cerrada mientras corre la animacion de entrada (los cuadros avanzan solo con el reloj)
        ShadowChoreographer.setPaused(true);
        ActivityController<Activity_NuevaNota> cerrada = Robolectric.buildActivity(Activity_NuevaNota.class, parcelar(pedido.intent)).setup();
        for (int i = 0; i < 5; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        cerrada.pause().stop().destroy();
        Pruebas.esperar();
        ShadowChoreographer.setPaused(false);
        // The same captured request opens a fresh editor once frames run normally again.
        ActivityController<Activity_NuevaNota> ce = abrirEditor(pedido);
        Activity_NuevaNota editor = ce.get();

        //Solo lectura: textos en etiquetas, sin agregar items ni tildarlos, sin guardar
        assertEquals(View.GONE, editor.findViewById(R.id.txtTitulo).getVisibility());
        // The title appears as a label inside contenedorFragment rather than in the hidden
        // txtTitulo field.
        assertEquals("Recibos", texto(editor.findViewById(R.id.contenedorFragment), R.id.lblTitulo));
        assertEquals(View.GONE, editor.findViewById(R.id.agregarItem).getVisibility());
        assertFalse(editor.findViewById(R.id.chbVentana).isEnabled());
        RecyclerView activos = editor.findViewById(R.id.listaItemsActivos);
        View fila = activos.findViewHolderForAdapterPosition(0).itemView;
        assertFalse(fila.findViewById(R.id.chbItem).isEnabled());
        assertEquals(View.GONE, fila.findViewById(R.id.btnBorrarItem).getVisibility());
        RecyclerView hechos = editor.findViewById(R.id.listaItemsInactivos);
        // Tapping a completed item opens its dialog with input disabled. Accepting it must leave
        // both lists as they were.
        hechos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemClick).performClick();
        Pruebas.esperar();
        MaterialDialog verItem = dialogo(editor, Dialogo_Item.tag);
        assertFalse(verItem.getInputEditText().isEnabled());
        verItem.getActionButton(DialogAction.POSITIVE).performClick();
        Pruebas.esperar();
        assertEquals("[enero]", textos(activos));
        assertEquals("[febrero]", textos(hechos));
        Toolbar toolbar = editor.findViewById(R.id.toolbar);
        assertEquals(View.GONE, toolbar.findViewById(R.id.frgNuevo_toolbar_guardarNota).getVisibility());
        assertFalse(toolbar.getMenu().findItem(R.id.frgNuevo_toolbar_color).isVisible());

        //Desarchivar se guarda en el acto
        assertTrue(toolbar.getMenu().findItem(R.id.frgNuevo_toolbar_archivada).isChecked());
        // The database is checked right after the toggle, before any save or result delivery, so
        // the change is written immediately. The editor then finishes.
        toolbar.getMenu().performIdentifierAction(R.id.frgNuevo_toolbar_archivada, 0);
        assertFalse(NotaDAO.getInstance().leer(guardada.getId()).isArchivado());
        assertTrue(editor.isFinishing());
        devolver(principal, pedido, editor);
        // After the result is delivered, the archived list no longer holds the un-archived note.
        assertEquals(0, notas.getAdapter().getItemCount());

        ce.pause().stop().destroy();
        cp.pause().stop().destroy();
    }

    /**
     * Abre el editor con el pedido que hizo la pantalla principal.
     */
    private static ActivityController<Activity_NuevaNota> abrirEditor(ShadowActivity.IntentForResult pedido) {
        // The request is parcelled before building, so extras reach the editor as copies.
        // Pruebas.esperar runs before returning, so callers can look up views and dialogs at once.
        ActivityController<Activity_NuevaNota> ce = Robolectric.buildActivity(Activity_NuevaNota.class, parcelar(pedido.intent)).setup();
        Pruebas.esperar();
        return ce;
    }

    /**
     * Devuelve a la pantalla principal el resultado del editor, como lo hace Android al cerrarlo.
     */
    private static void devolver(Activity_Principal principal, ShadowActivity.IntentForResult pedido, Activity_NuevaNota editor) {
        // Reads the result code and intent the editor set when finishing. parcelar needs a
        // non-null intent, so the editor must have set a result intent.
        shadowOf(principal).receiveResult(pedido.intent, shadowOf(editor).getResultCode(), parcelar(shadowOf(editor).getResultIntent()));
        Pruebas.esperar();
    }

    private static String textos(RecyclerView lista) {
        ArrayList<String> textos = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition returns null for positions that are not laid out,
            // so this requires every item of the list to be on screen.
            textos.add(texto(lista.findViewHolderForAdapterPosition(i).itemView, R.id.lblItem));
        }
        return textos.toString();
    }

    private static void tildar(RecyclerView lista, int pos) {
        // Clicks the row's checkbox, which moves the item between the active and completed lists.
        lista.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.chbItem).performClick();
        Pruebas.esperar();
    }

    /**
     * Un arrastre bajo Robolectric no termina (el desplazamiento del RecyclerViewDragDropManager se
     * vuelve a programar en cada cuadro): se llama al adaptador como lo hace el manager al soltar.
     */
    @SuppressWarnings("unchecked")
    private static void arrastrar(RecyclerView lista, int desde, int hasta) {
        // findWrappedAdapter unwraps the drag manager's wrapper to reach the DraggableItemAdapter.
        DraggableItemAdapter adaptador = WrapperAdapterUtils.findWrappedAdapter(lista.getAdapter(), DraggableItemAdapter.class);
        // The touch point (10, 10) inside the row must be accepted as a drag start; otherwise the
        // adapter refuses the drag.
        assertTrue(adaptador.onCheckCanStartDrag(lista.findViewHolderForAdapterPosition(desde), desde, 10, 10));
        adaptador.onItemDragStarted(desde);
        adaptador.onMoveItem(desde, hasta);
        // Finishing with result true commits the move. For example, [brujula, linterna, mapa]
        // moved from 0 to 2 becomes [linterna, mapa, brujula].
        adaptador.onItemDragFinished(desde, hasta, true);
        Pruebas.esperar();
    }

    private static void agregarItem(Activity_NuevaNota editor, String texto) {
        // The add button opens Dialogo_Item. Its text is typed and accepted like a user would.
        editor.findViewById(R.id.agregarItem).performClick();
        Pruebas.esperar();
        MaterialDialog dialogo = dialogo(editor, Dialogo_Item.tag);
        dialogo.getInputEditText().setText(texto);
        dialogo.getActionButton(DialogAction.POSITIVE).performClick();
        Pruebas.esperar();
    }

    private static MaterialDialog dialogo(Activity_NuevaNota editor, String tag) {
        // assertNotNull fails with a clear assertion when no dialog with that tag is showing,
        // instead of failing on a later call. The cast requires the fragment's dialog to be a
        // MaterialDialog.
        DialogFragment fragment = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(fragment);
        return (MaterialDialog) fragment.getDialog();
    }

    /**
     * Android pasa los intents entre actividades escritos en un Parcel; Robolectric no.
     */
    private static Intent parcelar(Intent intent) {
        // Writing the intent and reading it back yields an independent copy, so extras are
        // unmarshalled as they are between real activities.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The read position must be rewound to 0 after writing, or createFromParcel would start at
        // the end of the data.
        parcel.setDataPosition(0);
        Intent copia = Intent.CREATOR.createFromParcel(parcel);
        // The copy no longer needs the parcel, so it is returned to the pool.
        parcel.recycle();
        return copia;
    }

    private static String texto(View vista, int id) {
        // Requires the view with that id to exist under vista and be a TextView.
        return ((TextView) vista.findViewById(id)).getText().toString();
    }
}
