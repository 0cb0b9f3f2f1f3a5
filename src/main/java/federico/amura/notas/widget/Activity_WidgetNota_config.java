/*
 * Configuration screen opened when a note widget is placed: it lists the notes in a staggered grid
 * and binds the widget to the note the user taps. The widget id comes from the launching intent.
 * The result starts as RESULT_CANCELED, so leaving without a pick tells the widget host the setup
 * was cancelled. A tap saves the widget-to-note pair, refreshes that note's widgets and returns
 * the id with RESULT_OK.
 */
package federico.amura.notas.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import federico.amura.listarecyclerview.Adaptador;
import federico.amura.notas.Activity_Principal;
import federico.amura.notas.DAO.NotaDAO;
import federico.amura.notas.R;
import federico.amura.notas.adaptador.Adaptador_ListaNotas;
import federico.amura.notas.entidad.Nota;
import federico.amura.notas.soporte.Medidas;
import federico.amura.notas.soporte.Utiles;

import java.util.ArrayList;
import java.util.Collections;

public class Activity_WidgetNota_config extends AppCompatActivity {
    Adaptador_ListaNotas adaptador;
    int idWidget;
    StaggeredGridLayoutManager layoutManager;
    RecyclerView lista;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_nota_config);
        lista = (RecyclerView) findViewById(R.id.lstNotas);
        // The column count is the screen width divided by the pixel value returned for 150, using
        // integer division. With 450 per column, a 1080-pixel screen gets 2 columns and a
        // 1300-pixel one still gets 2.
        int cantidad = Medidas.getAnchoPantalla(this) / Medidas.convertDpToPixel(150);
        layoutManager = new StaggeredGridLayoutManager(cantidad, StaggeredGridLayoutManager.VERTICAL);
        adaptador = new Adaptador_ListaNotas(this, lista, Activity_Principal.CategoriaNotas.notas, false);
        adaptador.setActionMode(null);
        lista.setLayoutManager(layoutManager);

        lista.setAdapter(adaptador);
        ArrayList<Nota> notas = NotaDAO.getInstance().leer(Activity_Principal.CategoriaNotas.notas);
        // Uses Nota's natural ordering from its compareTo.
        Collections.sort(notas);
        adaptador.setItems(notas);
        //Get the widget id of the widget that called the configuration
        Intent intentOrigen = getIntent();
        // getExtras() is read directly, so the activity must be started with extras; if the widget
        // id is missing, the result is INVALID_APPWIDGET_ID.
        idWidget = intentOrigen.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        //Set the default that we will return when we finish.
        setResult(RESULT_CANCELED);
        adaptador.setOnItemClickListener(new Adaptador.OnItemClickListener<Nota>() {
            @Override
            public void onItemClick(int pos, Nota item, View view) {
                // Nota seleccionada
                int id = item.getId();
                WidgetNotaHorizontal.agregarWidget(idWidget, id);
                // The pair must be saved before actualizar runs, because actualizar finds the
                // widgets to refresh by searching that saved mapping for the note.
                WidgetNotaHorizontal.actualizar(id);

                //Update the resulting id to this widget
                Intent resultado = new Intent();
                resultado.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, idWidget);
                //Set the new result with the resulting intent, and finalize this activity.
                setResult(RESULT_OK, resultado);
                finish();
            }
        });
        // Replaces only the top padding, with the value of Medidas.getStatusBarHeight, and keeps
        // the other three sides.
        if (Utiles.esKitKat()) {
            int pt = Medidas.getStatusBarHeight();
            int pb = lista.getPaddingBottom();
            int pr = lista.getPaddingRight();
            int pl = lista.getPaddingLeft();
            lista.setPadding(pl, pt, pr, pb);
        }
        // Replaces the bottom padding with the navigation bar height. This runs after the top
        // change, so both adjustments can apply together.
        if (Medidas.deboArreglarInterfaz(getWindowManager())) {
            int pt = lista.getPaddingTop();
            int pb = Medidas.getNavigationBarHeight();
            int pr = lista.getPaddingRight();
            int pl = lista.getPaddingLeft();
            lista.setPadding(pl, pt, pr, pb);
        }
    }

}
