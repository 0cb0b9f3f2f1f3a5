/*
 * Two Robolectric scenarios about data that changes outside the visible screen. The first sends
 * the broadcast a widget tap sends to ActualizarWidgetRecibidor. It checks that the item is
 * completed in the database at once, and that the main screen's card shows it immediately when the
 * screen is in view, or only after a restart when it was stopped. The second writes by hand an
 * older-schema database at version 27 and lets the main screen open it. It then checks that notes
 * and items survive, that old columns are gone, and that new notes can still be saved.
 */
package federico.amura.notas;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import federico.amura.notas.DAO.DBHelper;
import federico.amura.notas.DAO.EtiquetaDAO;
import federico.amura.notas.DAO.EtiquetaPorNotaDAO;
import federico.amura.notas.DAO.ItemDAO;
import federico.amura.notas.DAO.NotaDAO;
import federico.amura.notas.entidad.Item;
import federico.amura.notas.entidad.Nota;
import federico.amura.notas.soporte.UtilesActualizar;
import federico.amura.notas.widget.ActualizarWidgetRecibidor;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Trabajos 18 (un cambio hecho fuera de las pantallas llega a la pantalla abierta) y 19 (una base
 * de una version anterior se actualiza en su lugar).
 */
@RunWith(RobolectricTestRunner.class)
public class ActualizacionTest {

    @Test
    public void itemTocadoEnElWidgetLlegaALaPantallaEnseguidaOAlVolver() {
        // Starts from an empty database, so the only card shown is the one saved on the next line.
        Pruebas.reiniciarBase();
        Nota nota = Pruebas.guardarNota("Compras", "", "leche", "pan");
        ActivityController<Activity_Principal> controller = Robolectric.buildActivity(Activity_Principal.class).setup();
        Pruebas.esperar();
        // The assertions here expect each item on the card to carry "º" before it is completed and
        // "ª" after, so the marker alone shows its state.
        assertTrue(itemsDeCarta(controller.get(), "Compras").contains("º leche"));

        // Con Activity_Principal a la vista, la carta cambia enseguida
        tocarEnWidget(nota.getId(), "leche");
        Pruebas.esperar();
        assertTrue(itemsDeCarta(controller.get(), "Compras").contains("ª leche"));
        // The change must also reach the database, not just the screen. The check after this
        // expects that no broadcast with the actualizarNota action went through the application.
        assertTrue(itemDeBase(nota.getId(), "leche").isCompleto());
        // El aviso a la pantalla no sale de la app
        for (Intent enviado : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            assertNotEquals(UtilesActualizar.actualizarNota, enviado.getAction());

        // Con la app en segundo plano, el cambio espera a que vuelva
        controller.pause().stop();
        // Same tap, but now the only activity has been paused and stopped, so the app is no longer
        // in view.
        tocarEnWidget(nota.getId(), "pan");
        Pruebas.esperar();
        assertTrue(itemDeBase(nota.getId(), "pan").isCompleto());
        // The database already holds the completion while the stopped screen still shows the old
        // marker. The card only catches up below, after restart and resume.
        assertTrue(itemsDeCarta(controller.get(), "Compras").contains("º pan"));
        controller.restart().resume();
        Pruebas.esperar();
        assertTrue(itemsDeCarta(controller.get(), "Compras").contains("ª pan"));
        controller.pause().stop().destroy();
    }

    @Test
    public void baseDeUnaVersionAnteriorSeActualizaConSusNotas() throws Exception {
        Pruebas.reiniciarBase();
        // El archivo que abre DBHelper, con el contexto que guarda
        Field campo = DBHelper.class.getDeclaredField("c");
        campo.setAccessible(true);
        File archivo = ((Context) campo.get(null)).getDatabasePath(DBHelper.DB_NAME);
        // Order matters: DBHelper is closed, the file is deleted, and the old schema is written
        // and versioned before any activity starts. That way the app's first read meets the old
        // file.
        DBHelper.cerrar();
        SQLiteDatabase.deleteDatabase(archivo);
        SQLiteDatabase vieja = SQLiteDatabase.openOrCreateDatabase(archivo, null);
        // This is the older layout. Both tables have a posicion column, and there is no label
        // table and no archive or image column; the assertions below expect the upgrade to add or
        // drop these.
        vieja.execSQL("CREATE TABLE Nota(_id INTEGER PRIMARY KEY AUTOINCREMENT, titulo TEXT, texto TEXT, "
                + "color INTEGER NOT NULL, fechaCreacion TEXT NOT NULL, fechaEditado TEXT NOT NULL, "
                + "mostrandoNotificacion INTEGER NOT NULL DEFAULT 0, permanente INTEGER NOT NULL DEFAULT 0, "
                + "mostrandoVentana INTEGER NOT NULL DEFAULT 0, borrado INTEGER NOT NULL DEFAULT 0, posicion INTEGER)");
        vieja.execSQL("CREATE TABLE Item(_id INTEGER PRIMARY KEY AUTOINCREMENT, idNota INTEGER NOT NULL, "
                + "texto TEXT NOT NULL, completado INTEGER NOT NULL DEFAULT 0, fechaCompletado TEXT, posicion INTEGER)");
        // The color comes from a new Nota, so the row stores the same default color a new note
        // would get. Dates are written as text, the way this schema keeps them.
        vieja.execSQL("INSERT INTO Nota(titulo, texto, color, fechaCreacion, fechaEditado, posicion) "
                + "VALUES ('Viaje', 'valija', " + new Nota().getColor() + ", '01/01/2015 10:00:00', '01/01/2015 10:00:00', 3)");
        // Both items point at idNota 1, the id the first AUTOINCREMENT insert into an empty Nota
        // table receives. pasaporte is stored completed and boletos pending.
        vieja.execSQL("INSERT INTO Item(idNota, texto, completado, posicion) VALUES (1, 'pasaporte', 1, 0), (1, 'boletos', 0, 1)");
        // setVersion writes SQLite's user_version, so the app's helper sees this file as coming
        // from an earlier version.
        vieja.setVersion(27);
        vieja.close();

        // La app abre la base vieja al leer sus notas
        ActivityController<Activity_Principal> controller = Robolectric.buildActivity(Activity_Principal.class).setup();
        // Waits before reading the card, which itemsDeCarta also does if the card is not there
        // yet.
        Pruebas.esperar();
        String items = itemsDeCarta(controller.get(), "Viaje");
        // Completion flags survive the upgrade: pasaporte shows as done and boletos as pending.
        assertTrue(items.contains("ª pasaporte"));
        assertTrue(items.contains("º boletos"));
        controller.pause().stop().destroy();

        ArrayList<Nota> notas = NotaDAO.getInstance().leerTodo();
        assertEquals(1, notas.size());
        Nota nota = notas.get(0);
        assertEquals("valija", nota.getTexto());
        // The note gets default values for the fields the old schema lacked: not archived and no
        // image.
        assertFalse(nota.isArchivado());
        assertNull(nota.getImagen());
        assertEquals(2, nota.getItems().size());
        assertTrue(itemDeBase(nota.getId(), "pasaporte").isCompleto());
        assertFalse(itemDeBase(nota.getId(), "boletos").isCompleto());
        // getColumnIndex returns -1 for a missing column, so both read cursors are expected to
        // have lost posicion.
        assertEquals(-1, NotaDAO.getInstance().leerTodoCursor().getColumnIndex("posicion"));
        assertEquals(-1, ItemDAO.getInstance().leerTodoCursor().getColumnIndex("posicion"));
        // The label tables can be read after the upgrade but start empty, since the old file had
        // no labels.
        assertTrue(EtiquetaDAO.getInstance().leerTodo().isEmpty());
        assertTrue(EtiquetaPorNotaDAO.getInstance().leerTodo().isEmpty());
        // La base actualizada sigue sirviendo para guardar
        Pruebas.guardarNota("Nueva", "", "uno");
        // The one old note plus this new one makes two, so the upgraded tables accept inserts.
        assertEquals(2, NotaDAO.getInstance().leerTodo().size());
    }

    /**
     * Lo que manda el widget al tocar un item: la plantilla de WidgetNotaHorizontal con los extras
     * de WidgetListFactory.
     */
    private static void tocarEnWidget(int idNota, String texto) {
        Application app = RuntimeEnvironment.getApplication();
        // An explicit intent reaches only the named receiver class.
        Intent intent = new Intent(app, ActualizarWidgetRecibidor.class);
        // The item is read again from the database on every call, so the receiver gets its current
        // stored state.
        intent.putExtra("item", itemDeBase(idNota, texto));
        intent.putExtra("idNota", idNota);
        app.sendBroadcast(intent);
    }

    private static Item itemDeBase(int idNota, String texto) {
        // Reads the whole note again through NotaDAO each call, so the item reflects what is
        // stored now.
        for (Item item : NotaDAO.getInstance().leer(idNota).getItems()) {
            if (item.getTexto().equals(texto)) {
                return item;
            }
        }
        // Fails the test with the missing item's text instead of returning null.
        throw new AssertionError("No esta el item " + texto);
    }

    /**
     * Los items de la carta con ese titulo; si aun no esta, espera a que el hilo del DAO la cargue.
     */
    private static String itemsDeCarta(Activity_Principal activity, String titulo) {
        RecyclerView lista = activity.findViewById(R.id.listaNotas);
        // Up to ten rounds. Each round scans only the card views currently laid out, and
        // Pruebas.esperar runs between rounds.
        for (int intento = 0; intento < 10; intento++) {
            for (int i = 0; i < lista.getChildCount(); i++) {
                View carta = lista.getChildAt(i);
                // Cards are matched by their title label. The returned text is the items label as
                // displayed, markers included.
                if (((TextView) carta.findViewById(R.id.lblTitulo)).getText().toString().equals(titulo)) {
                    return ((TextView) carta.findViewById(R.id.lblItems)).getText().toString();
                }
            }
            Pruebas.esperar();
        }
        throw new AssertionError("No esta la carta " + titulo);
    }
}
