/*
 * Fragment dialog with one text field to create a tag or rename an existing one. The factory
 * method picks the mode through arguments, and onCreate restores the Etiqueta, or makes a fresh
 * one when none was passed. On submit, validar asks EtiquetaDAO whether the name is taken before
 * the tag is inserted or updated and the host activity is told through OnEtiquetaAgregada or
 * OnEtiquetaEditada.
 */
package federico.amura.notas.dialogo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.view.ContextThemeWrapper;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import federico.amura.notas.DAO.EtiquetaDAO;
import federico.amura.notas.R;
import federico.amura.notas.entidad.Etiqueta;

public class Dialogo_Etiqueta extends DialogFragment {

    public final static String tag = Dialogo_Etiqueta.class.getName();

    private static final String extra_editar = "editar";
    private static final String extra_etiqueta = "etiqueta";

    private Etiqueta etiqueta;
    private boolean editar;

    private MaterialDialog dialogo;

    private OnEtiquetaAgregada listenerAgregar;
    private OnEtiquetaEditada listenerEditar;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement both interfaces; either cast throws ClassCastException
        // otherwise.
        listenerAgregar = (OnEtiquetaAgregada) activity;
        listenerEditar = (OnEtiquetaEditada) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listenerAgregar = null;
        listenerEditar = null;
    }

    public static Dialogo_Etiqueta agregarEtiqueta(){

        Dialogo_Etiqueta d = new Dialogo_Etiqueta();
        Bundle b = new Bundle();
        // An explicit null tag makes onCreate fall back to a new Etiqueta.
        b.putParcelable(extra_etiqueta, null);
        b.putBoolean(extra_editar, false);
        d.setArguments(b);

        return d;
    }

    public static Dialogo_Etiqueta editarEtiqueta(Etiqueta etiqueta){

        Dialogo_Etiqueta d = new Dialogo_Etiqueta();
        Bundle b = new Bundle();
        b.putParcelable(extra_etiqueta, etiqueta);
        b.putBoolean(extra_editar, true);
        d.setArguments(b);

        return d;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null){
            etiqueta = getArguments().getParcelable(extra_etiqueta);
            editar = getArguments().getBoolean(extra_editar);
        }

        if(etiqueta == null){
            etiqueta = new Etiqueta();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Context c = new ContextThemeWrapper(getActivity(), R.style.MiTema);

        dialogo = new MaterialDialog.Builder(c)
                .input(R.string.frgEtiqueta_nueva_hint, R.string.cadena_vacia, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {

                        // On a repeated name a toast is shown and, because autoDismiss is off, the
                        // dialog stays open so the user can change the text.
                        if (!validar()) {
                            Toast.makeText(getActivity(), R.string.frgEtiqueta_nueva_error_yaExiste, Toast.LENGTH_LONG).show();
                        } else {
                            // Obtener nombre
                            etiqueta.setNombre(charSequence.toString());

                            if (editar) {

                                // The DAO write happens before the listener is called, so the host
                                // receives the tag after it has been stored.
                                EtiquetaDAO.getInstance().actualizar(etiqueta);

                                if (listenerEditar != null)
                                    listenerEditar.onEtiquetaEditada(etiqueta);

                            } else {

                                EtiquetaDAO.getInstance().insertar(etiqueta);

                                if (listenerAgregar != null)
                                    listenerAgregar.onEtiquetaAgregada(etiqueta);

                            }

                            // Closing by hand is needed on success, since autoDismiss(false) stops
                            // the library from closing on submit.
                            materialDialog.dismiss();

                        }

                    }
                })
                .autoDismiss(false)
                .build();

        if (editar) {
            // In edit mode the field starts with the current name; in add mode it starts from
            // R.string.cadena_vacia.
            dialogo.getInputEditText().setText(etiqueta.getNombre());
        }

        return dialogo;
    }

    /**************************************
     *
     * Si existe otra etiqueta con el mismo nombre se devuelve false,
     * si no existe se devuelve true
     *
     *************************************/
    private boolean validar() {

        // validar reads the field text directly rather than the value passed to onInput.
        boolean valido = true;

        // Comprobar si la etiqueta existe, si existe devuelve su id, si no -1
        int id = EtiquetaDAO.getInstance().existe(dialogo.getInputEditText().getText().toString());

        // Example: when editing tag id 3, a name owned by id 3 (the unchanged name) is accepted,
        // while one owned by id 5 is rejected; when adding, any existing id rejects the name.
        if (editar) {
            // Si el nombre ya pertenece a otra etiqueta
            if (id != -1 && etiqueta.getId() != id)
                valido = false;
        } else {
            // Si el id existe
            if (id != -1)
                valido = false;
        }

        return valido;
    }

    /**
     * Implemented by the host activity; it is called after the new tag has been inserted.
     */
    public interface OnEtiquetaAgregada{
        public void onEtiquetaAgregada(Etiqueta etiqueta);
    }

    public interface OnEtiquetaEditada{
        public void onEtiquetaEditada(Etiqueta etiqueta);
    }

}
