/*
 * Version of Fragment_NuevaNota for creating a note. It starts from a new empty Nota, hides the
 * save toolbar view and both date labels, stays editable, and has no entry animation. When saving,
 * it stamps the creation date, inserts the note through NotaDAO and passes the inserted note to
 * listenerAgregar.
 */
package federico.amura.notas.fragment;

import android.view.View;

import federico.amura.notas.DAO.NotaDAO;
import federico.amura.notas.entidad.Nota;

import java.util.Calendar;
import java.util.Date;

public class Fragment_NuevaNota_crear extends Fragment_NuevaNota {
    @Override
    protected void cargarDatos() {
        nota = new Nota();
    }

    @Override
    protected void inicializarInterfaz() {
        toolbarViewGuardar.setVisibility(View.GONE);

        lblFechaCreacion.setVisibility(View.GONE);
        // A note being created has no creation or edit date yet, so both labels are hidden.
        lblFechaEdicion.setVisibility(View.GONE);
    }

    @Override
    protected void inicializarInterfazAnim() {

    }

    @Override
    protected boolean esSoloLectura() {
        return false;
    }

    @Override
    protected void animar() {

    }

    @Override
    protected void guardarNota() {
        // The creation date is the moment of saving, not the moment the screen opened.
        Date ahora = Calendar.getInstance().getTime();
        nota.setFechaCreacion(ahora);

        NotaDAO.getInstance().insertar(nota, getActivity(), new NotaDAO.OnNotaInsertada() {
            @Override
            public void onNotaInsertada(Nota nota) {
                // The listener receives the Nota passed back by the DAO callback.
                listenerAgregar.onNotaAgregada(nota);
            }

            @Override
            public void onError(Nota nota) {}
        });
    }
}
