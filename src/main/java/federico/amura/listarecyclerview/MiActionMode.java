/*
 * Action mode callback that drives the adapter's selection mode: the adapter passes it to the
 * activity, which calls onCreateActionMode to inflate the menu resource and store the live mode,
 * and onDestroyActionMode to clear it and drop all selections. The stored actionMode field is what
 * the adapter reads to tell whether selection mode is showing. Subclasses supply the title and may
 * override the onCreate, onPrepare and onDestroy hooks.
 */
package federico.amura.listarecyclerview;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;

public abstract class MiActionMode<Id extends Identificable, Ad extends Adaptador<?, Id>> implements ActionMode.Callback {
    public ActionMode actionMode = null;
    protected int resource;
    Ad adaptador;
    AppCompatActivity ac;
    private OnActionMode listenerActionMode;

    public MiActionMode(int resource, Ad adaptador, AppCompatActivity ac) {
        this.resource = resource;
        this.adaptador = adaptador;
        this.ac = ac;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // The outside listener runs before the menu is inflated; the subclass hook runs after the
        // mode is stored.
        if (listenerActionMode != null) listenerActionMode.onCreate(actionMode);
        actionMode.getMenuInflater().inflate(resource, menu);
        this.actionMode = actionMode;
        onCreate(actionMode);
        return true;
    }

    public void onCreate(ActionMode actionMode) {
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        onPrepare(actionMode);
        return true;
    }

    public void onPrepare(ActionMode actionMode) {
    }

    public abstract String getTitulo(ActionMode actionMode);

    @Override
    public final void onDestroyActionMode(ActionMode actionMode) {
        if (listenerActionMode != null) listenerActionMode.onDestroy(actionMode);
        onDestroy(actionMode);
        // The field is cleared before selections are removed, so during quitarSelecciones the
        // adapter no longer sees selection mode as active and does not try to finish it again.
        this.actionMode = null;
        adaptador.quitarSelecciones();
    }

    public void onDestroy(ActionMode actionMode) {
    }

    public final void actualizarTitulo() {
        // Does nothing while no mode is showing, such as when setSeleccionado removes the last id.
        if (actionMode != null)
            actionMode.setTitle(getTitulo(actionMode));
    }

    public void finalizar() {
        if (actionMode != null) actionMode.finish();
    }

    public void setOnActionModeListener(OnActionMode listener) {
        this.listenerActionMode = listener;
    }

    public Adaptador<?, Id> getAdaptador() {
        return adaptador;
    }

    public AppCompatActivity getActivity() {
        return ac;
    }

    public interface OnActionMode {
        void onCreate(ActionMode actionMode);

        void onDestroy(ActionMode actionMode);
    }
}
