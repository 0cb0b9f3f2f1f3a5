/*
 * Shared helpers for the Robolectric tests: clearing the database, letting the DAO worker threads
 * finish, and storing ready-made notes. Each test first calls reiniciarBase. It then stores notes
 * through guardarNota, which writes synchronously through NotaDAO.insertar. Anything that reads
 * through a DAO thread and answers on the main thread needs esperar before its result can be
 * checked.
 */
package federico.amura.notas;

import android.os.Looper;

import federico.amura.notas.DAO.DBHelper;
import federico.amura.notas.DAO.NotaDAO;
import federico.amura.notas.entidad.Item;
import federico.amura.notas.entidad.Nota;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Ayudas de las pruebas: la base vacia, la espera de los hilos de los DAO y notas guardadas.
 */
public final class Pruebas {

    private Pruebas() {
    }

    /**
     * DBHelper guarda su instancia (y su base abierta) entre pruebas, con el contexto de la
     * primera: cada prueba empieza vaciando las tablas.
     */
    public static void reiniciarBase() {
        DBHelper.reiniciarDB();
    }

    /**
     * Corre el hilo principal (en pausa en Robolectric) mientras los DAO trabajan en sus hilos y
     * contestan con runOnUiThread; tambien deja correr las animaciones y lo postergado.
     */
    public static void esperar() {
        // Thirty rounds of 100 ms on the paused main looper move simulated time forward by 3
        // seconds, which covers animations and delayed posts, at a cost of only about 300 ms of
        // real time.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The real sleep gives the DAO background threads time to run, so their
                // runOnUiThread replies are queued before the next idle pass.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interruption is rethrown as an unchecked exception, so test methods do not
                // have to declare it.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Guarda en la base una nota con ese titulo, texto e items (sin completar).
     */
    public static Nota guardarNota(String titulo, String texto, String... items) {
        Nota nota = new Nota();
        nota.setTitulo(titulo);
        nota.setTexto(texto);
        for (String texto_item : items) {
            Item item = new Item();
            item.setTexto(texto_item);
            nota.getItems().add(item);
        }
        // The same instance given to insertar is returned, and callers read its id afterwards.
        NotaDAO.getInstance().insertar(nota);
        return nota;
    }
}
