/*
 * Fragment dialog with a single text field used to add, edit or just view an Item, with the mode
 * set by which factory wrote the arguments. onCreate copies the arguments into fields, and
 * onCreateDialog builds the MaterialDialog, fills the field for edit and view, and disables it for
 * view. The accept button validates the text before handing the item to the host activity's
 * listener.
 */
package federico.amura.notas.dialogo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.view.ContextThemeWrapper;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;

import federico.amura.notas.R;
import federico.amura.notas.entidad.Item;

public class Dialogo_Item extends DialogFragment {

    public final static String tag = Dialogo_Item.class.getName();

    private static final String extra_editar = "editar";
    private static final String extra_item = "item";
    private static final String extra_ver = "ver";
    private static final String extra_color = "color";

    private Item item;
    private boolean editar;
    /**
     * Set only by verItem; in view mode the field is read-only and accept reports nothing.
     */
    private boolean ver;
    private int color;

    private EditText txtTexto;
    private MaterialDialog dialogo;

    OnItemAgregadoListener listenerAgregar;
    OnItemEditadoListener listenerEditar;

    public interface OnItemAgregadoListener{
        public void onItemAgregado(Item item);
    }

    public interface OnItemEditadoListener{
        public void onItemEditado(Item item);
    }

    /**
     * Only the color is stored, so editar and ver read as false and onCreateDialog creates a new
     * Item.
     */
    public static Dialogo_Item agregarItem(int color){

        Dialogo_Item d = new Dialogo_Item();
        Bundle b = new Bundle();
        b.putInt(extra_color, color);
        d.setArguments(b);

        return d;
    }

    public static Dialogo_Item editarItem(Item item, int color){

        Dialogo_Item d = new Dialogo_Item();
        Bundle b = new Bundle();
        b.putParcelable(extra_item, item);
        b.putBoolean(extra_editar, true);
        b.putInt(extra_color, color);
        d.setArguments(b);

        return d;
    }

    public static Dialogo_Item verItem(Item item, int color){

        Dialogo_Item d = new Dialogo_Item();
        Bundle b = new Bundle();
        b.putParcelable(extra_item, item);
        b.putBoolean(extra_ver, true);
        b.putInt(extra_color, color);
        d.setArguments(b);

        return d;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement both listener interfaces or these casts throw
        // ClassCastException.
        listenerAgregar = (OnItemAgregadoListener) activity;
        listenerEditar = (OnItemEditadoListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listenerEditar = null;
        listenerAgregar = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null){
            item = getArguments().getParcelable(extra_item);
            editar = getArguments().getBoolean(extra_editar);
            ver = getArguments().getBoolean(extra_ver);
            color = getArguments().getInt(extra_color);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        // Configurar dialogo
        Context c = new ContextThemeWrapper(getActivity(), R.style.MiTema);
        // autoDismiss(false) keeps the dialog open when accept is pressed with blank text; dismiss
        // is called only after a valid submission.
        dialogo = new MaterialDialog.Builder(c)
                .autoDismiss(false)
                .widgetColor(color)
                .positiveText(R.string.accept)
                .input("", "", false, new MaterialDialog.InputCallback() {
                    // The input callback is left empty; submission is handled in onPositive
                    // instead.
                    @Override
                    public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {

                    }
                })
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        // Example: "  milk " is stored as "milk", while "   " fails validar, so
                        // nothing happens.
                        if(validar()) {

                            // The trimmed text is written into the same Item that is passed to the
                            // listener; in view mode it is still written, but neither listener is
                            // called, since ver blocks the add branch and editar is false.
                            item.setTexto(dialog.getInputEditText().getText().toString().trim());

                            // Guardar cambios
                            if (!editar) {

                                // Aviso
                                if(!ver && listenerAgregar != null) listenerAgregar.onItemAgregado(item);

                            } else {

                                if(listenerEditar != null) listenerEditar.onItemEditado(item);
                            }

                            dismiss();
                        }
                    }
                })
                .build();

        if(editar || ver) {
            dialogo.getInputEditText().setText(item.getTexto());
        }
        else{
            // New Item for add mode; it must exist before onPositive calls setTexto.
            item = new Item();

        }

        // Configurar enabled segun corresponda
        if(ver) {
            dialogo.getInputEditText().setEnabled(false);
        }

        return dialogo;
    }

    /**
     * True when the field holds any non-whitespace character.
     */
    private boolean validar(){

        return !dialogo.getInputEditText().getText().toString().trim().equals("");
    }


}
