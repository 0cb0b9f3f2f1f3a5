/*
 * Runs a contextual action mode over a note list and acts on the selected notes in bulk. It can
 * show them as windows or notifications, flip their borrado or archivado flags, or delete them for
 * good. Each action follows the same path: read the selection keys as note ids, change each note
 * and write it through NotaDAO, update the adapter and widgets, end the selection, and show a
 * snackbar whose undo runnable writes the reverse change. categoriaNotas decides in onCreate which
 * actions the menu offers. onCreate also looks up fab, so it must run before any action shows a
 * snackbar.
 */
package federico.amura.notas.actionmode;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;

import federico.amura.listarecyclerview.MiActionMode;
import federico.amura.listarecyclerview.MiAdaptadorSort;
import federico.amura.notas.Activity_Principal;
import federico.amura.notas.DAO.NotaDAO;
import federico.amura.notas.R;
import federico.amura.notas.entidad.Nota;
import federico.amura.notas.soporte.Utiles;
import federico.amura.notas.soporte.UtilesActualizar;
import federico.amura.notas.soporte.UtilesSnackBar;
import federico.amura.notas.soporte.UtilesTint;

import java.util.ArrayList;

public class ActionMode_EliminarNota extends MiActionMode<Nota, MiAdaptadorSort<?, Nota>> {

    /**
     * Found in onCreate and passed to each snackbar. It is null before onCreate runs.
     */
    View fab;
    /**
     * Picks which menu items onCreate shows. It is set in the constructor and can be replaced
     * through setCategoriaNotas.
     */
    Activity_Principal.CategoriaNotas categoriaNotas;

    public ActionMode_EliminarNota(MiAdaptadorSort<?, Nota> selector, AppCompatActivity ac, Activity_Principal.CategoriaNotas categoriaNotas) {
        super(R.menu.frg_principal_cab, selector, ac);
        this.categoriaNotas = categoriaNotas;
    }

    /**
     * Only stores the value. This class reads it for menu visibility only in onCreate, so a new
     * category changes the menu the next time the action mode is created.
     */
    public void setCategoriaNotas(Activity_Principal.CategoriaNotas categoriaNotas) {
        this.categoriaNotas = categoriaNotas;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        int id = menuItem.getItemId();

        // Each menu id maps to one action. The restore items call the same methods as the mark
        // items, passing false.
        switch (id) {

            case R.id.frgPrincipal_cab_seleccionarTodo:
                getAdaptador().seleccionarTodo();
                break;

            case R.id.frgPrincipal_cab_borrar:
                borrar();
                break;

            case R.id.frgPrincipal_cab_marcarBorrado:
                marcarBorrado(true);
                break;

            case R.id.frgPrincipal_cab_restaurarBorrado:
                marcarBorrado(false);
                break;

            case R.id.frgPrincipal_cab_marcarArchivado:
                marcarArchivado(true);
                break;

            case R.id.frgPrincipal_cab_restaurarArchivado:
                marcarArchivado(false);
                break;

            case R.id.frgPrincipal_cab_mostrarVentanas:
                mostrarVentanas();
                break;

            case R.id.frgPrincipal_cab_mostrarNotificaciones:
                mostrarNotificaciones();
                break;

        }

        return false;
    }

    /**
     * Forces the window flag on for every selected note and keeps each note's earlier flag in
     * antes, so undo can restore it exactly. For example, if note A already showed a window and
     * note B did not, both flags become true, and undo sets them back to true and false.
     */
    public void mostrarVentanas() {
        SparseBooleanArray seleccionados = getAdaptador().getSelecciones();
        final ArrayList<Nota> notas = new ArrayList<>();
        // antes is indexed like notas: entry i holds the earlier flag of the note added at step i.
        final boolean[] antes = new boolean[seleccionados.size()];

        // Notes are collected before finalizarSeleccion clears the selection, and the undo
        // runnable keeps this list and each note's flag from before.
        for (int i = 0; i < seleccionados.size(); i++) {

            int id = seleccionados.keyAt(i);
            final Nota nota = getAdaptador().getItemPorId(id);

            notas.add(nota);
            antes[i] = nota.isMostrandoVentana();
            nota.setMostrandoVentana(true);

            NotaDAO.getInstance().actualizarMostrandoVentana(nota);
        }

        getAdaptador().finalizarSeleccion();
        getAdaptador().actualizar(notas);

        UtilesActualizar.actualizarWidgets(notas);

        String texto;
        int cantidad = notas.size();

        // One note (or none) gives the singular string alone, with no number. Three notes give "3
        // " followed by the plural string.
        if (cantidad > 1) {
            texto = cantidad + " " + Utiles.getString(R.string.frgPrincipal_snack_ventanasMostradas);
        } else {
            texto = Utiles.getString(R.string.frgPrincipal_snack_ventanaMostrada);
        }

        UtilesSnackBar.mostrarSnackBar(
                getActivity(),
                fab,
                texto,
                R.string.frgPrincipal_snack_deshacer,
                new Runnable() {
                    @Override
                    public void run() {

                        // Index i lines up with antes because both were filled in the same loop
                        // order.
                        for (int i = 0; i < notas.size(); i++) {
                            notas.get(i).setMostrandoVentana(antes[i]);
                            NotaDAO.getInstance().actualizarMostrandoVentana(notas.get(i));
                        }

                        getAdaptador().actualizar(notas);
                        UtilesActualizar.actualizarWidgets(notas);
                    }
                }
        );

    }

    /**
     * Same flow as mostrarVentanas, but for the notification flag. It forces the flag on for each
     * selected note, keeps the earlier values in antes, and undo writes those values back. Here
     * the adapter and widgets are updated before the selection is ended.
     */
    public void mostrarNotificaciones() {
        SparseBooleanArray seleccionados = getAdaptador().getSelecciones();
        final ArrayList<Nota> notas = new ArrayList<>();
        final boolean[] antes = new boolean[seleccionados.size()];

        for (int i = 0; i < seleccionados.size(); i++) {
            int id = seleccionados.keyAt(i);
            final Nota nota = getAdaptador().getItemPorId(id);
            notas.add(nota);
            antes[i] = nota.isMostrandoNotificacion();
            nota.setMostrandoNotificacion(true);

            NotaDAO.getInstance().actualizarMostrandoNotificacion(nota);
        }

        getAdaptador().actualizar(notas);

        UtilesActualizar.actualizarWidgets(notas);

        getAdaptador().finalizarSeleccion();

        String texto;
        int cantidad = notas.size();

        if (cantidad > 1) {
            texto = cantidad + " " + Utiles.getString(R.string.frgPrincipal_snack_notificacionesMostradas);
        } else {
            texto = Utiles.getString(R.string.frgPrincipal_snack_notificacionMostrada);
        }

        UtilesSnackBar.mostrarSnackBar(
                getActivity(),
                fab,
                texto,
                R.string.frgPrincipal_snack_deshacer,
                new Runnable() {
                    @Override
                    public void run() {

                        // Restores each note's own earlier value rather than simply false, so
                        // notes that already showed a notification keep it.
                        for (int i = 0; i < notas.size(); i++) {
                            notas.get(i).setMostrandoNotificacion(antes[i]);
                            NotaDAO.getInstance().actualizarMostrandoNotificacion(notas.get(i));
                        }


                        getAdaptador().actualizar(notas);
                        UtilesActualizar.actualizarWidgets(notas);
                    }
                }
        );

    }

    /**
     * Sets the borrado flag of every selected note to the argument: true from marcarBorrado, false
     * from restaurarBorrado. The notes are not removed from the adapter; they are refreshed
     * through actualizar.
     */
    public void marcarBorrado(final boolean borrado) {
        SparseBooleanArray seleccionados = getAdaptador().getSelecciones();
        final ArrayList<Nota> notas = new ArrayList<>();

        for (int i = 0; i < seleccionados.size(); i++) {
            int id = seleccionados.keyAt(i);
            final Nota nota = getAdaptador().getItemPorId(id);
            notas.add(nota);
            nota.setBorrado(borrado);
            NotaDAO.getInstance().actualizarBorrado(nota);
        }

        getAdaptador().actualizar(notas);
        UtilesActualizar.actualizarWidgets(notas);
        getAdaptador().finalizarSeleccion();

        String texto;
        int cantidad = notas.size();

        // The message depends on both the direction and the count. Restoring uses the restaurada
        // strings, which marcarArchivado(false) shares.
        if (borrado) {
            if (cantidad > 1) {
                texto = cantidad + " " + Utiles.getString(R.string.frgPrincipal_snack_borradas);
            } else {
                texto = Utiles.getString(R.string.frgPrincipal_snack_borrada);
            }

        } else {
            if (cantidad > 1) {
                texto = cantidad + " " + Utiles.getString(R.string.frgPrincipal_snack_restauradas);
            } else {
                texto = Utiles.getString(R.string.frgPrincipal_snack_restaurada);
            }
        }

        UtilesSnackBar.mostrarSnackBar(
                getActivity(),
                fab,
                texto,
                R.string.frgPrincipal_snack_deshacer,
                new Runnable() {
                    @Override
                    public void run() {

                        // Undo sets each note to !borrado, the opposite of the value just applied.
                        // Unlike mostrarVentanas, no earlier values are saved.
                        for (Nota nota : notas) {
                            nota.setBorrado(!borrado);
                            NotaDAO.getInstance().actualizarBorrado(nota);
                        }
                        getAdaptador().actualizar(notas);
                        UtilesActualizar.actualizarWidgets(notas);
                    }
                }
        );

    }

    /**
     * Mirrors marcarBorrado for the archivado flag: true comes from marcarArchivado, false from
     * restaurarArchivado, and undo writes the opposite value. It is private and reached only
     * through those two menu items.
     */
    private void marcarArchivado(final boolean archivar) {
        SparseBooleanArray seleccionados = getAdaptador().getSelecciones();
        final ArrayList<Nota> notas = new ArrayList<>();

        for (int i = 0; i < seleccionados.size(); i++) {
            int id = seleccionados.keyAt(i);
            final Nota nota = getAdaptador().getItemPorId(id);
            notas.add(nota);
            nota.setArchivado(archivar);
            NotaDAO.getInstance().actualizarArchivado(nota);
        }

        getAdaptador().actualizar(notas);
        UtilesActualizar.actualizarWidgets(notas);
        getAdaptador().finalizarSeleccion();


        String texto;
        int cantidad = notas.size();

        if (archivar) {
            if (cantidad > 1) {
                texto = cantidad + " " + Utiles.getString(R.string.frgPrincipal_snack_archivadas);
            } else {
                texto = Utiles.getString(R.string.frgPrincipal_snack_archivada);
            }

        } else {
            if (cantidad > 1) {
                texto = cantidad + " " + Utiles.getString(R.string.frgPrincipal_snack_restauradas);
            } else {
                texto = Utiles.getString(R.string.frgPrincipal_snack_restaurada);
            }
        }

        UtilesSnackBar.mostrarSnackBar(
                getActivity(),
                fab,
                texto,
                R.string.frgPrincipal_snack_deshacer,
                new Runnable() {
                    @Override
                    public void run() {

                        for (Nota nota : notas) {
                            nota.setArchivado(!archivar);
                            NotaDAO.getInstance().actualizarArchivado(nota);
                        }
                        getAdaptador().actualizar(notas);
                        UtilesActualizar.actualizarWidgets(notas);
                    }
                }
        );

    }

    /**
     * Deletes each selected note through NotaDAO.borrar by id and removes the notes from the
     * adapter with quitar. The Nota objects are kept in notas, so undo can pass them back to
     * NotaDAO.insertar. The menu item is visible only in the borradas category.
     */
    public void borrar() {

        SparseBooleanArray seleccionados = getAdaptador().getSelecciones();
        final ArrayList<Nota> notas = new ArrayList<>();

        for (int i = 0; i < seleccionados.size(); i++) {

            int id = seleccionados.keyAt(i);
            final Nota nota = getAdaptador().getItemPorId(id);
            notas.add(nota);

            // Deletes by the selection key, the same id used for getItemPorId above.
            NotaDAO.getInstance().borrar(id);

        }
        // Runs after the loop, so the adapter gets the whole list in a single call.
        getAdaptador().quitar(notas);

        getAdaptador().finalizarSeleccion();

        String texto;
        int cantidad = notas.size();
        if (cantidad > 1) {
            texto = cantidad + " " + Utiles.getString(R.string.frgPrincipal_snack_borradas);
        } else {
            texto = Utiles.getString(R.string.frgPrincipal_snack_borrada);
        }

        UtilesSnackBar.mostrarSnackBar(
                getActivity(),
                fab,
                texto,
                R.string.frgPrincipal_snack_deshacer,
                new Runnable() {
                    @Override
                    public void run() {
                        for (Nota nota : notas) {
                            NotaDAO.getInstance().insertar(nota);
                        }

                        getAdaptador().actualizar(notas);
                        UtilesActualizar.actualizarWidgets(notas);
                    }
                }
        );

    }

    @Override
    public void onCreate(ActionMode actionMode) {
        super.onCreate(actionMode);
        UtilesTint.tintMenu(actionMode.getMenu(), UtilesTint.colorDark);

        // Each category shows a fixed set of items. notas shows mostrarVentanas,
        // mostrarNotificaciones, seleccionarTodo, marcarBorrado and marcarArchivado. archivadas
        // shows seleccionarTodo, marcarBorrado and restaurarArchivado. borradas shows
        // seleccionarTodo, borrar and restaurarBorrado.
        switch (categoriaNotas) {
            case notas:
                actionMode.getMenu().findItem(R.id.frgPrincipal_cab_mostrarVentanas).setVisible(true);
                actionMode.getMenu().findItem(R.id.frgPrincipal_cab_mostrarNotificaciones).setVisible(true);
                actionMode.getMenu().findItem(R.id.frgPrincipal_cab_seleccionarTodo).setVisible(true);
                actionMode.getMenu().findItem(R.id.frgPrincipal_cab_borrar).setVisible(false);
                actionMode.getMenu().findItem(R.id.frgPrincipal_cab_marcarBorrado).setVisible(true);
                actionMode.getMenu().findItem(R.id.frgPrincipal_cab_marcarArchivado).setVisible(true);
                actionMode.getMenu().findItem(R.id.frgPrincipal_cab_restaurarArchivado).setVisible(false);
                actionMode.getMenu().findItem(R.id.frgPrincipal_cab_restaurarBorrado).setVisible(false);
                break;


            case archivadas:
                actionMode.getMenu().findItem(R.id.frgPrincipal_cab_mostrarVentanas).setVisible(false);
                actionMode.getMenu().findItem(R.id.frgPrincipal_cab_mostrarNotificaciones).setVisible(false);
                actionMode.getMenu().findItem(R.id.frgPrincipal_cab_seleccionarTodo).setVisible(true);
                actionMode.getMenu().findItem(R.id.frgPrincipal_cab_borrar).setVisible(false);
                actionMode.getMenu().findItem(R.id.frgPrincipal_cab_marcarBorrado).setVisible(true);
                actionMode.getMenu().findItem(R.id.frgPrincipal_cab_marcarArchivado).setVisible(false);
                actionMode.getMenu().findItem(R.id.frgPrincipal_cab_restaurarArchivado).setVisible(true);
                actionMode.getMenu().findItem(R.id.frgPrincipal_cab_restaurarBorrado).setVisible(false);
                break;


            case borradas:
                actionMode.getMenu().findItem(R.id.frgPrincipal_cab_mostrarVentanas).setVisible(false);
                actionMode.getMenu().findItem(R.id.frgPrincipal_cab_mostrarNotificaciones).setVisible(false);
                actionMode.getMenu().findItem(R.id.frgPrincipal_cab_seleccionarTodo).setVisible(true);
                actionMode.getMenu().findItem(R.id.frgPrincipal_cab_borrar).setVisible(true);
                actionMode.getMenu().findItem(R.id.frgPrincipal_cab_marcarBorrado).setVisible(false);
                actionMode.getMenu().findItem(R.id.frgPrincipal_cab_marcarArchivado).setVisible(false);
                actionMode.getMenu().findItem(R.id.frgPrincipal_cab_restaurarArchivado).setVisible(false);
                actionMode.getMenu().findItem(R.id.frgPrincipal_cab_restaurarBorrado).setVisible(true);
                break;

        }

        // Looked up after the menu setup; every action's snackbar uses it.
        fab = getActivity().findViewById(R.id.fab);
    }

    @Override
    public String getTitulo(ActionMode actionMode) {

        // For example, 1 gives "1 " plus the singular string, and 0 or 2 and up give the plural.
        // Unlike the snackbar texts, the title always includes the number.
        int cantidad = getAdaptador().getCantidadSeleccionados();

        if (cantidad == 1) {
            return cantidad + " " + Utiles.getString(R.string.frgPrincipal_cab_notaSeleccionada);
        }

        return cantidad + " " + Utiles.getString(R.string.frgPrincipal_cab_notasSeleccionadas);
    }
}
