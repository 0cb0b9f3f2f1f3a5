/*
 * Runs a contextual action mode over the tag list that lets the user select tags and delete them,
 * with undo. borrar splits the selection: tags no note uses are deleted at once, while tags still
 * linked to notes wait for a confirmation dialog, after which borrarConfirmados deletes them
 * together with their links. Both paths end in crearSnackBorrada, whose undo runnable re-inserts
 * the tags and, for confirmed ones, rebuilds their note links from the list read before deletion.
 * onCreate must run first so that fab is set when a snackbar is shown.
 */
package federico.amura.notas.actionmode;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;

import federico.amura.listarecyclerview.MiActionMode;
import federico.amura.notas.DAO.EtiquetaDAO;
import federico.amura.notas.DAO.EtiquetaPorNotaDAO;
import federico.amura.notas.R;
import federico.amura.notas.adaptador.Adaptador_ListaEtiquetas;
import federico.amura.notas.entidad.Etiqueta;
import federico.amura.notas.entidad.EtiquetaPorNota;
import federico.amura.notas.soporte.Utiles;
import federico.amura.notas.soporte.UtilesDialogo;
import federico.amura.notas.soporte.UtilesSnackBar;
import federico.amura.notas.soporte.UtilesTint;

import java.util.ArrayList;

public class ActionMode_EliminarEtiqueta extends MiActionMode<Etiqueta, Adaptador_ListaEtiquetas> {

    public ActionMode_EliminarEtiqueta(Adaptador_ListaEtiquetas selector, AppCompatActivity ac) {
        super(R.menu.frg_etiqueta_cab, selector, ac);
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        int id = menuItem.getItemId();

        switch (id) {

            case R.id.frgEtiqueta_cab_seleccionarTodo:
                getAdaptador().seleccionarTodo();
                break;

            case R.id.frgEtiqueta_cab_borrar:
                borrar();
                break;
        }

        return false;
    }

    /**
     * Each key in the selection array is taken as a tag id. Unused tags get one snackbar with an
     * empty link list, because they had no links to restore. A confirmed delete of in-use tags
     * later shows a second, separate snackbar.
     */
    public void borrar() {

        SparseBooleanArray seleccionados = getAdaptador().getSelecciones();


        final ArrayList<Etiqueta> etiquetas = new ArrayList<>();
        final ArrayList<Etiqueta> etiquetasEnUso = new ArrayList<>();


        for (int i = 0; i < seleccionados.size(); i++) {

            int id = seleccionados.keyAt(i);

            final Etiqueta etiqueta = getAdaptador().getItemPorId(id);

            // A tag counts as unused when estaEnUso returns an empty result for its id.
            if (EtiquetaPorNotaDAO.getInstance().estaEnUso(etiqueta.getId()).size() == 0) {
                etiquetas.add(etiqueta);
                EtiquetaPorNotaDAO.getInstance().borrarEtiqueta(id);
                EtiquetaDAO.getInstance().borrar(id);
            } else {
                etiquetasEnUso.add(etiqueta);
            }

        }

        if (etiquetas.size() != 0) {
            getAdaptador().quitar(etiquetas);
            crearSnackBorrada(etiquetas, new ArrayList<EtiquetaPorNota>());
        }

        if (etiquetasEnUso.size() != 0) {

            // No runnable is given for the negative choice, so declining runs nothing from here
            // and the in-use tags stay.
            UtilesDialogo.pedirConfirmacion(
                    getActivity(),
                    R.string.frgEtiqueta_cab_confirmacionBorrarEnUso,
                    new Runnable() {
                        @Override
                        public void run() {
                            borrarConfirmados(etiquetasEnUso);
                        }
                    }, null
            );

        }

        // The selection ends right away, before the dialog is answered. The in-use tags were
        // already copied into etiquetasEnUso, so the confirmation does not depend on the
        // selection.
        getAdaptador().finalizarSeleccion();

    }

    private void borrarConfirmados(ArrayList<Etiqueta> etiquetas) {
        // The links are kept so that undo can give the tags back to their notes.
        ArrayList<EtiquetaPorNota> enlaces = EtiquetaPorNotaDAO.getInstance().leerTodo();
        // borrarEtiqueta drops each tag's note links, which is why every link is read before this
        // loop.
        for (Etiqueta etiqueta : etiquetas) {
            EtiquetaPorNotaDAO.getInstance().borrarEtiqueta(etiqueta.getId());
            EtiquetaDAO.getInstance().borrar(etiqueta.getId());
        }
        getAdaptador().quitar(etiquetas);
        crearSnackBorrada(etiquetas, enlaces);
    }

    private void crearSnackBorrada(final ArrayList<Etiqueta> etiquetas, final ArrayList<EtiquetaPorNota> enlaces) {

        // Builds the count prefix. For example, 1 tag gives "1 " plus the singular string, and 3
        // tags give "3 " plus the plural one.
        String texto = etiquetas.size() + " ";

        if (etiquetas.size() > 1) {
            texto += Utiles.getString(R.string.frgEtiqueta_snack_borradas);
        } else {
            texto += Utiles.getString(R.string.frgEtiqueta_snack_borrada);
        }

        UtilesSnackBar.mostrarSnackBar(
                getActivity(),
                fab,
                texto,
                R.string.frgPrincipal_snack_deshacer,
                new Runnable() {
                    @Override
                    public void run() {
                        for (Etiqueta etiqueta : etiquetas) {
                            // The old id must be read before insertar. Afterwards etiqueta.getId()
                            // gives the new id, while the saved links still carry the old one.
                            int idAnterior = etiqueta.getId();
                            EtiquetaDAO.getInstance().insertar(etiqueta);
                            // The tag comes back under a new id, so its links are written anew.
                            for (EtiquetaPorNota enlace : enlaces) {
                                if (enlace.getIdEtiqueta() == idAnterior) {
                                    EtiquetaPorNota nuevo = new EtiquetaPorNota();
                                    nuevo.setIdNota(enlace.getIdNota());
                                    nuevo.setIdEtiqueta(etiqueta.getId());
                                    EtiquetaPorNotaDAO.getInstance().insertar(nuevo);
                                }
                            }
                        }
                        getAdaptador().agregar(etiquetas);
                    }
                }
        );
        // Sets the activity's result to RESULT_OK, which is returned to the caller when the
        // activity finishes.
        getActivity().setResult(Activity.RESULT_OK);
    }

    View contenedor;
    /**
     * Found in onCreate and passed to every snackbar. It stays null until onCreate has run.
     */
    View fab;

    @Override
    public void onCreate(ActionMode actionMode) {
        super.onCreate(actionMode);
        UtilesTint.tintMenu(actionMode.getMenu(), UtilesTint.colorDark);
        contenedor = getActivity().findViewById(R.id.main_content);
        fab = getActivity().findViewById(R.id.fab);
    }

    @Override
    public String getTitulo(ActionMode actionMode) {

        // For example, 1 selected gives "1 " plus the singular string, while 0 or 2 and up use the
        // plural string.
        int cantidad = getAdaptador().getCantidadSeleccionados();

        if (cantidad == 1) {
            return cantidad + " " + Utiles.getString(R.string.frgEtiqueta_cab_seleccionada);
        }

        return cantidad + " " + Utiles.getString(R.string.frgEtiqueta_cab_seleccionadas);
    }
}
