/*
 * Fragment dialog that shows a four-column grid of colors and reports the choice to the host
 * activity through OnColorSeleccionadoListener. Arguments give the starting color and whether
 * notification waits for the accept button. onCreate reads them, onCreateDialog builds the
 * MaterialDialog and the adapter, and onSaveInstanceState keeps both colors across recreation.
 * With listenerConBoton false, every tap is reported at once and cancel reports the original color
 * back, so the host can preview a color and then revert.
 */
package federico.amura.notas.dialogo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import federico.amura.notas.R;
import federico.amura.notas.adaptador.Adaptador_ListaColor;

public class Dialogo_Color extends DialogFragment{

    public final static String tag = Dialogo_Color.class.getName();

    private static final String extra_color = "color";
    private static final String extra_listenerBoton = "listener";

    private static final String state_colorOriginal = "colorOriginal";
    private static final String state_colorSeleccionado = "colorSeleccionado";

    /**
     * Zero means no color: the single-argument factory leaves extra_color unset, so getInt yields
     * 0, and neither the adapter preselection nor the button callbacks fire.
     */
    private int colorOriginal, colorSeleccionado;
    private boolean listenerBoton;

    private RecyclerView listaColor;
    private Adaptador_ListaColor adaptadorColor;
    private MaterialDialog dialogo;

    private OnColorSeleccionadoListener listenerColor;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement OnColorSeleccionadoListener, otherwise this cast throws
        // ClassCastException on attach.
        listenerColor = (OnColorSeleccionadoListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listaColor = null;

    }

    public static Dialogo_Color newInstance(int color, boolean listenerConBoton){

        Dialogo_Color d = new Dialogo_Color();
        Bundle b = new Bundle();
        b.putInt(extra_color, color);
        b.putBoolean(extra_listenerBoton, listenerConBoton);
        d.setArguments(b);

        return d;
    }

    /**
     * Creates the dialog with no starting color; see colorOriginal.
     */
    public static Dialogo_Color newInstance(boolean listenerConBoton){

        Dialogo_Color d = new Dialogo_Color();
        Bundle b = new Bundle();
        b.putBoolean(extra_listenerBoton, listenerConBoton);
        d.setArguments(b);

        return d;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null){
            colorSeleccionado = getArguments().getInt(extra_color);
            colorOriginal = colorSeleccionado;
            listenerBoton = getArguments().getBoolean(extra_listenerBoton);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        // Saved state, when present, overrides the values onCreate took from the arguments, so a
        // color tapped before a rotation survives it.
        if(savedInstanceState != null) {
            colorOriginal = savedInstanceState.getInt(state_colorOriginal);
            colorSeleccionado = savedInstanceState.getInt(state_colorSeleccionado);
        }


        Context c = new ContextThemeWrapper(getActivity(), R.style.MiTema);

        dialogo = new MaterialDialog.Builder(c)
                .customView(R.layout.dialogo_color, false)
                .positiveText(R.string.aceptar)
                .negativeText(R.string.cancelar)
                .callback(new MaterialDialog.ButtonCallback() {
                    // Cancel sends the original color back, undoing any previews sent by taps;
                    // with no original color (0) nothing is sent.
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);

                        // Restaurar color
                        if(listenerColor != null && colorOriginal != 0)
                            listenerColor.onColorSeleccionado(colorOriginal, true);
                    }

                    // Accept reports the last tapped color: for example, opened with red, then
                    // tapped blue and then green, green is sent. Both buttons pass definitivo as
                    // true.
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        if(listenerColor != null && colorSeleccionado != 0)
                            listenerColor.onColorSeleccionado(colorSeleccionado, true);
                    }
                })
                .build();

        // Obtener lista de colores y setear adaptador
        listaColor = (RecyclerView) dialogo.getCustomView().findViewById(R.id.listaColor);
        adaptadorColor = new Adaptador_ListaColor((AppCompatActivity)getActivity());

        if(colorSeleccionado != 0)
            adaptadorColor.setColorSeleccionado(colorSeleccionado);

        GridLayoutManager glm = new GridLayoutManager(getActivity(), 4);

        listaColor.setLayoutManager(glm);
        listaColor.setAdapter(adaptadorColor);

        // The tapped color becomes the pending selection; it is also reported right away only when
        // listenerBoton is false.
        adaptadorColor.setOnColorClickListener(new Adaptador_ListaColor.OnColorClick() {
            @Override
            public void onClickColor(int pos, int colorInt) {

                // Cargar se cambió color
                colorSeleccionado = colorInt;

                // Notificar que el color cambió
                if(listenerColor != null && !listenerBoton)
                    listenerColor.onColorSeleccionado(colorInt, true);
            }
        });

        return dialogo;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(state_colorOriginal, colorOriginal);
        outState.putInt(state_colorSeleccionado, colorSeleccionado);
    }

    /**
     * Implemented by the host activity; color is the int handed over by the adapter, and
     * definitivo is true in every call made here.
     */
    public interface OnColorSeleccionadoListener{
        public void onColorSeleccionado(int color, boolean definitivo);
    }
}
