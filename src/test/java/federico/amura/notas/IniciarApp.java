/*
 * Opens the launcher activity under Robolectric and prints its title, followed by one line per
 * card in the note list. It lets the app's first screen be seen as text from a test run.
 */
package federico.amura.notas;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * El inicio de la app: abre Activity_Principal, el launcher del manifiesto, en Robolectric (el
 * Android de aqui) y escribe lo que muestra su primera pantalla una vez leida la base de datos:
 * el titulo y cada nota de la lista. No es una prueba: se corre por su nombre (ver README).
 */
@RunWith(RobolectricTestRunner.class)
public class IniciarApp {

    @Test
    public void iniciar() throws Exception {
        Activity_Principal activity = Robolectric.buildActivity(Activity_Principal.class).setup().get();
        //Las notas se leen en otro hilo y llegan por runOnUiThread, tras la animacion de entrada
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        TextView titulo = activity.findViewById(R.id.titulo);
        RecyclerView lista = activity.findViewById(R.id.listaNotas);
        System.out.println("== " + titulo.getText() + " ==");
        for (int i = 0; i < lista.getChildCount(); i++) {
            View card = lista.getChildAt(i);
            System.out.println("- " + texto(card, R.id.lblTitulo) + ": " + texto(card, R.id.lblTexto));
        }
        // With no notes in the database, a placeholder line is printed instead of an empty
        // section.
        if (lista.getChildCount() == 0) {
            System.out.println("(sin notas)");
        }
    }

    private static CharSequence texto(View card, int id) {
        TextView view = card.findViewById(id);
        // A card that lacks the view prints an empty string instead of failing.
        return view == null ? "" : view.getText();
    }
}
