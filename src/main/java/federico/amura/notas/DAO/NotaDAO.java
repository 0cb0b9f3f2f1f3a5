/*
 * Stores notes in the Nota table and rebuilds a complete Nota per row, pulling its items from
 * ItemDAO and its tags from EtiquetaPorNotaDAO. insertar, actualizar and borrar make the note
 * write and the child writes between one beginTransaction and endTransaction, so a failure rolls
 * them back together. The overloads that take an Activity run the same work on a new thread and
 * hand the result to a listener on the UI thread, showing a progress dialog only when the work
 * takes longer than 300 ms. The single-flag updaters write one flag plus a fresh edit date, and
 * unparseable stored dates are repaired with the current time as rows are read.
 */
package federico.amura.notas.DAO;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import federico.amura.notas.Activity_Principal;
import federico.amura.notas.dialogo.Dialogo_Actualizando;
import federico.amura.notas.dialogo.Dialogo_Insertando;
import federico.amura.notas.entidad.Etiqueta;
import federico.amura.notas.entidad.Item;
import federico.amura.notas.entidad.Nota;
import federico.amura.notas.interfaces.OnLeido;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NotaDAO extends DAO<Nota>
{
    private static NotaDAO instance;
    /**
     * Creates the shared instance lazily on the first call; ItemDAO is reached the same way,
     * through its own getInstance.
     */
    public static NotaDAO getInstance()
    {
        if(instance == null)
            instance = new NotaDAO();
        return instance;
    }
    public NotaDAO()
    {
        TABLA = "Nota";
    }

    public static final String col_titulo = "titulo";
    public static final String col_texto = "texto";
    public static final String col_color = "color";
    public static final String col_fechaCreado = "fechaCreacion";
    public static final String col_fechaEditado = "fechaEditado";
    public static final String col_imagen = "imagenUri";
    public static final String col_mostrandoNotificacion = "mostrandoNotificacion";
    public static final String col_permanente = "permanente";
    public static final String col_mostrandoVentana = "mostrandoVentana";
    public static final String col_archivado = "archivado";
    public static final String col_borrado = "borrado";
    public static final String col_posicion_NoMas = "posicion";

    @Override
    public String getStringTabla() {
        StringBuilder stb = new StringBuilder("CREATE TABLE "+TABLA);
        stb.append("(");
        stb.append(getDefinicionColumnas());
        stb.append(");");
        return stb.toString();
    }

    /**
     * All five flags are INTEGER 0/1 defaulting to 0, and both dates are NOT NULL text, which is
     * why obtenerContentValue fills in any missing date before a write.
     */
    public String getDefinicionColumnas() {
        String part = col_id + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
        part += col_titulo + " TEXT, ";
        part += col_texto + " TEXT, ";
        part += col_color + " INTEGER NOT NULL, ";
        part += col_fechaCreado + " TEXT NOT NULL, ";
        part += col_fechaEditado + " TEXT NOT NULL, ";
        part += col_imagen + " TEXT, ";
        part += col_mostrandoNotificacion + " INTEGER NOT NULL DEFAULT 0, ";
        part += col_permanente + " INTEGER NOT NULL DEFAULT 0, ";
        part += col_mostrandoVentana + " INTEGER NOT NULL DEFAULT 0, ";
        part += col_archivado + " INTEGER NOT NULL DEFAULT 0, ";
        part += col_borrado + " INTEGER NOT NULL DEFAULT 0";
        return part;
    }
    /**
     * Keeps the same columns and order as getDefinicionColumnas, so the two must change together.
     */
    public String getColumnas() {
        String columns = col_id + ", ";
        columns += col_titulo + ", ";
        columns += col_texto + ", ";
        columns += col_color + ", ";
        columns += col_fechaCreado + ", ";
        columns += col_fechaEditado + ", ";
        columns += col_imagen + ", ";
        columns += col_mostrandoNotificacion + ", ";
        columns += col_permanente + ", ";
        columns += col_mostrandoVentana + ", ";
        columns += col_archivado + ", ";
        columns += col_borrado;
        return columns;
    }

    public synchronized ArrayList<Nota> leerNotasANotificar()
    {
        int borrado = 0;
        int archivado = 0;
        int mostrandoNotificacion = 1;
        SQLiteDatabase db = DBHelper.getDB(false);
        String where = col_borrado + " = ? and "+ col_archivado+ " = ? and "+col_mostrandoNotificacion+" = ?";
        // The three strings bind in order to borrado, archivado and mostrandoNotificacion, so only
        // notes that are neither deleted nor archived and have the notification flag set are
        // returned.
        String[] args = {""+borrado, ""+archivado, ""+mostrandoNotificacion};
        Cursor cursor = db.query(TABLA, null, where, args, null, null, null);
        ArrayList<Nota> list = new ArrayList<>();

        while(cursor.moveToNext())
        {
            list.add(crearObjeto(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * Same filter as leerNotasANotificar, but on mostrandoVentana = 1 instead of the notification
     * flag.
     */
    public synchronized ArrayList<Nota> leerNotasConVentana()
    {
        int borrado = 0;
        int archivado = 0;
        int mostrandoVentana = 1;
        SQLiteDatabase db = DBHelper.getDB(false);
        String where = col_borrado + " = ? and "+ col_archivado+ " = ? and "+col_mostrandoVentana+" = ?";
        String[] args = {""+borrado, ""+archivado, ""+mostrandoVentana};
        Cursor cursor = db.query(TABLA, null, where, args, null, null, null);
        ArrayList<Nota> list = new ArrayList<>();

        while(cursor.moveToNext())
        {
            list.add(crearObjeto(cursor));
        }
        cursor.close();
        return list;
    }

    String tag = "MotaDAO";

    @Override
    @SuppressLint("SimpleDateFormat")
    protected ContentValues obtenerContentValue(Nota obj)
    {
        // The id is left out so an insert takes the autoincrement key and an update matches the
        // row through its where clause.
        ContentValues values = new ContentValues();
        values.put(col_titulo, obj.getTitulo());
        values.put(col_texto, obj.getTexto());
        values.put(col_color, obj.getColor());
        // A missing date is set to now on the caller's Nota as well, so after the write the object
        // holds the same dates as the row.
        if(obj.getFechaCreacion() == null)
            obj.setFechaCreacion(Calendar.getInstance().getTime());
        values.put(col_fechaCreado, sdf.format(obj.getFechaCreacion()));
        if(obj.getFechaEdicion() == null)
            obj.setFechaEdicion(Calendar.getInstance().getTime());
        values.put(col_fechaEditado, sdf.format(obj.getFechaEdicion()));

        // The image is stored as its URI string, or NULL when the note has none.
        Uri uri = obj.getImagen();
        if(uri != null)
            values.put(col_imagen, uri.toString());
        else
            values.putNull(col_imagen);

        // Flags go in as 1 or 0; crearObjeto treats only 1 as true.
        values.put(col_mostrandoNotificacion, obj.isMostrandoNotificacion() ? 1 : 0);
        values.put(col_permanente, obj.isPermanente() ? 1 : 0);
        values.put(col_mostrandoVentana, obj.isMostrandoVentana() ? 1 : 0);
        values.put(col_archivado, obj.isArchivado() ? 1 : 0);
        values.put(col_borrado, obj.isBorrado() ? 1 : 0);
        return values;
    }


    @Override
    @SuppressLint("SimpleDateFormat")
    protected synchronized Nota crearObjeto(Cursor cursor)
    {
        Nota nota = new Nota();
        // The id is read first because the date fallbacks below and the item and tag lookups all
        // key on it.
        nota.setId(cursor.getInt(cursor.getColumnIndex(col_id)));
        nota.setTitulo(cursor.getString(cursor.getColumnIndex(col_titulo)));
        nota.setTexto(cursor.getString(cursor.getColumnIndex(col_texto)));
        nota.setColor(cursor.getInt(cursor.getColumnIndex(col_color)));

        Date fechaCreacion;
        String fCreado = cursor.getString(cursor.getColumnIndex(col_fechaCreado));
        try {
            fechaCreacion = sdf.parse(fCreado);
        } catch (ParseException e) {
            // Same repair as for items: the date is set on the note before
            // actualizarFechaCreacion, which formats that date and writes it to this note's row.
            fechaCreacion = Calendar.getInstance().getTime();
            nota.setFechaCreacion(fechaCreacion);
            actualizarFechaCreacion(nota);
            Log.i(tag, "Error parseando la fecha creacion: "+e.getMessage());
        }
        nota.setFechaCreacion(fechaCreacion);

        Date fechaEdicion;
        String fEditado = cursor.getString(cursor.getColumnIndex(col_fechaEditado));
        try {
            fechaEdicion = sdf.parse(fEditado);
        } catch (ParseException e) {
            fechaEdicion = Calendar.getInstance().getTime();
            nota.setFechaEdicion(fechaEdicion);
            actualizarFechaEdicion(nota);
            Log.i(tag, "Error parseando la fecha edicion: "+e.getMessage());
        }
        nota.setFechaEdicion(fechaEdicion);

        // A failure while reading the image only logs, leaving the note without an image instead
        // of failing the whole read.
        try
        {
            String uri = cursor.getString(cursor.getColumnIndex(col_imagen));
            if(uri != null)
                nota.setImagen(Uri.parse(uri));
        }
        catch (Exception e)
        {
            Log.i("", "Error al crear objeto, su URI");
        }

        // Every note read also runs ItemDAO.leerDeNota for its id, so a list of n notes runs at
        // least n extra item queries.
        nota.setItems(ItemDAO.getInstance().leerDeNota(nota.getId()));
        nota.setMostrandoNotificacion(cursor.getInt(cursor.getColumnIndex(col_mostrandoNotificacion)) == 1);
        nota.setPermanente(cursor.getInt(cursor.getColumnIndex(col_permanente)) == 1);
        nota.setMostrandoVentana(cursor.getInt(cursor.getColumnIndex(col_mostrandoVentana)) == 1);
        nota.setArchivado(cursor.getInt(cursor.getColumnIndex(col_archivado)) == 1);
        nota.setBorrado(cursor.getInt(cursor.getColumnIndex(col_borrado)) == 1);

        nota.setEtiquetas(EtiquetaPorNotaDAO.getInstance().leerEtiquetasDeNota(nota.getId()));

        return nota;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public ArrayList<Nota> leerTodo()
    {
        ArrayList<Nota> list = new ArrayList<>();
        SQLiteDatabase db = DBHelper.getDB(false);
        Cursor cursor = db.query(TABLA, null, null, null, null, null, null);
        while(cursor.moveToNext())
        {
            list.add(crearObjeto(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * Reads every note on a new thread and posts the whole list to the UI thread, so the listener
     * runs once, on the UI thread, after all rows are built.
     */
    public void leerTodo(Activity activity, OnLeido<Nota> listener)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Nota> notas = leerTodo();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLeido(notas);
                    }
                });
            }
        }).start();
    }

    /**
     * Turns a category into a where clause: notas gives "borrado = 0 and archivado = 0",
     * archivadas gives "borrado = 0 and archivado = 1", and borradas gives "borrado = 1".
     */
    public ArrayList<Nota> leer(Activity_Principal.CategoriaNotas categoriaNotas)
    {
        // A category with no matching case leaves where null, and the query then returns every
        // row.
        String where = null;
        switch (categoriaNotas)
        {
            case notas:
                int borrado = 0;
                int archivado = 0;
                where = col_borrado +" = "+borrado+" and "+col_archivado+" = "+archivado;
                break;
            case archivadas:
                borrado = 0;
                archivado = 1;
                where = col_borrado +" = "+borrado+" and "+col_archivado+" = "+archivado;
                break;
            // Deleted notes are listed whether or not they are archived.
            case borradas:
                borrado = 1;
                where = col_borrado +" = "+borrado;
                break;
        }

        ArrayList<Nota> list = new ArrayList<>();
        SQLiteDatabase db = DBHelper.getDB(false);
        Cursor cursor = db.query(TABLA, null, where, null, null, null, null);
        while(cursor.moveToNext())
        {
            list.add(crearObjeto(cursor));
        }
        cursor.close();
        return list;
    }


    @SuppressLint("SimpleDateFormat")
    public void leer(Activity activity, Activity_Principal.CategoriaNotas categoriaNotas, OnLeido<Nota> listener)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Nota> notas = leer(categoriaNotas);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLeido(notas);
                    }
                });
            }
        }).start();
    }



    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat sdf = new SimpleDateFormat(Nota.FORMATO);
    /**
     * Rewrites only the creation date of the note's row; crearObjeto calls it after replacing an
     * unparseable date, and it returns the number of rows changed.
     */
    public int actualizarFechaCreacion(Nota nota)
    {
        SQLiteDatabase db = DBHelper.getDB(true);
        String where = col_id + " = ?";
        String[] args = {""+nota.getId()};
        ContentValues values = new ContentValues();
        values.put(col_fechaCreado, sdf.format(nota.getFechaCreacion()));
        return db.update(TABLA, values, where, args);
    }

    public int actualizarFechaEdicion(Nota nota)
    {
        SQLiteDatabase db = DBHelper.getDB(true);
        String where = col_id + " = ?";
        String[] args = {""+nota.getId()};
        ContentValues values = new ContentValues();
        values.put(col_fechaEditado, sdf.format(nota.getFechaEdicion()));
        return db.update(TABLA, values, where, args);
    }

    /**
     * Stamps the note with the current time, then writes the flag and that edit date to the row in
     * one update, so object and row agree; returns the number of rows changed, 0 if the id is
     * absent.
     */
    public int actualizarMostrandoNotificacion(Nota nota)
    {
        nota.setFechaEdicion(Calendar.getInstance().getTime());
        SQLiteDatabase db = DBHelper.getDB(true);
        String where = col_id + " = ?";
        String[] args = {""+nota.getId()};
        ContentValues values = new ContentValues();
        values.put(col_mostrandoNotificacion, nota.isMostrandoNotificacion());
        values.put(col_fechaEditado, sdf.format(nota.getFechaEdicion()));
        return db.update(TABLA, values, where, args);
    }

    /**
     * Same pattern as actualizarMostrandoNotificacion, for the window flag.
     */
    public int actualizarMostrandoVentana(Nota nota)
    {
        nota.setFechaEdicion(Calendar.getInstance().getTime());
        SQLiteDatabase db = DBHelper.getDB(true);
        String where = col_id + " = ?";
        String[] args = {""+nota.getId()};
        ContentValues values = new ContentValues();
        values.put(col_mostrandoVentana, nota.isMostrandoVentana());
        values.put(col_fechaEditado, sdf.format(nota.getFechaEdicion()));
        return db.update(TABLA, values, where, args);
    }

    /**
     * Same pattern for the deleted flag, which leer uses to place a note under borradas.
     */
    public int actualizarBorrado(Nota nota)
    {
        nota.setFechaEdicion(Calendar.getInstance().getTime());
        SQLiteDatabase db = DBHelper.getDB(true);
        String where = col_id + " = ?";
        String[] args = {""+nota.getId()};
        ContentValues values = new ContentValues();
        values.put(col_borrado, nota.isBorrado());
        values.put(col_fechaEditado, sdf.format(nota.getFechaEdicion()));
        return db.update(TABLA, values, where, args);
    }

    /**
     * Same pattern for the archived flag.
     */
    public int actualizarArchivado(Nota nota)
    {
        nota.setFechaEdicion(Calendar.getInstance().getTime());
        SQLiteDatabase db = DBHelper.getDB(true);
        String where = col_id + " = ?";
        String[] args = {""+nota.getId()};
        ContentValues values = new ContentValues();
        values.put(col_archivado, nota.isArchivado());
        values.put(col_fechaEditado, sdf.format(nota.getFechaEdicion()));
        return db.update(TABLA, values, where, args);
    }


    /**
     * Callback for the asynchronous insertar, called on the UI thread: onError when the insert
     * returned -1, onNotaInsertada otherwise.
     */
    public interface OnNotaInsertada
    {
        void onNotaInsertada(Nota nota);
        void onError(Nota nota);
    }

    @Override
    public synchronized int insertar(Nota nota)
    {
        // Stays -1 if an exception is thrown before the insert returns a row id.
        int id = -1;
        SQLiteDatabase db = DBHelper.getDB(true);
        db.beginTransaction();
        try
        {
            ContentValues values = obtenerContentValue(nota);
            // The new row id is cast to int and copied onto the note and onto every item before
            // the item is inserted, so each item's idNota points at the new row.
            id = (int) db.insert(TABLA, null, values);
            nota.setId(id);
            for(Item item: nota.getItems())
            {
                item.setIdNota(id);
                ItemDAO.getInstance().insertar(item);
            }
            for(Etiqueta etiqueta: nota.getEtiquetas())
            {
                EtiquetaPorNotaDAO.getInstance().insertarEnNota(nota, etiqueta);
            }
            // Only reached when all writes succeed; endTransaction in finally then commits, and
            // otherwise rolls everything back.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.i("NotaDAO", "creado nota id: "+id+" error: "+e.getMessage());
            // The finally block still runs after this return, so the transaction is closed before
            // -1 reaches the caller.
            return -1;
        }
        finally {
            db.endTransaction();
        }
        return id;
    }

    public synchronized void insertar(final Nota nota, final Activity activity, final OnNotaInsertada listener)
    {
        // One-element arrays let the anonymous runnables share and change the dialog and the
        // finished flag.
        final Dialogo_Insertando[] dialogo = new Dialogo_Insertando[1];
        final boolean[] termino = {false};

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogo[0] = new Dialogo_Insertando(activity, nota.getColor());
                final View decoreView = activity.getWindow().getDecorView();
                // Example: an insert that finishes in 100 ms sets termino first, so the dialog
                // never appears; one taking 1 s shows the dialog at 300 ms and cancels it when
                // done.
                decoreView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!termino[0])
                            dialogo[0].show();
                    }
                }, 300);
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs the synchronized insertar off the UI thread, so the database work does not
                // block the UI.
                int id = insertar(nota);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Relies on dialogo[0] having been created by the UI runnable posted
                        // above, which is queued or run before this worker starts.
                        if(dialogo[0].isShowing())
                            dialogo[0].cancel();
                        // Marking the work finished makes a still-pending delayed show skip the
                        // dialog.
                        termino[0] = true;
                        if(id == -1)
                        {
                            listener.onError(nota);
                        }
                        else
                        {
                            listener.onNotaInsertada(nota);
                        }
                    }
                });
            }
        }).start();
    }

    // interfaz
    public interface OnNotaActualizada
    {
        /**
         * Callback for the asynchronous actualizar, called on the UI thread; onError covers both a
         * failed update and an id matching no row.
         */
        void onNotaActualizada(Nota nota);
        void onError(Nota nota);
    }

    @Override
    public synchronized int actualizar(Nota nota)
    {
        int cantidad;
        SQLiteDatabase db = DBHelper.getDB(true);
        db.beginTransaction();
        try
        {
            // The edit date is set before the values are built, so the row and the object get the
            // same timestamp.
            nota.setFechaEdicion(Calendar.getInstance().getTime());
            ContentValues values = obtenerContentValue(nota);
            String where = col_id + " = ?";
            String[] args = {""+nota.getId()};
            cantidad = db.update(TABLA, values, where, args);
            // Items are replaced wholesale: all stored items of the note are deleted and the
            // current list is reinserted, e.g. 3 stored items and 2 in the list leave 2 rows.
            ItemDAO.getInstance().borrarDeNota(nota.getId());
            for(Item i: nota.getItems())
            {
                i.setIdNota(nota.getId());
                ItemDAO.getInstance().insertar(i);
            }
            // Tag links are replaced the same way, so links removed from the note's list disappear
            // from the table.
            EtiquetaPorNotaDAO.getInstance().borrarDeNota(nota.getId());
            for(Etiqueta etiqueta: nota.getEtiquetas())
            {
                EtiquetaPorNotaDAO.getInstance().insertarEnNota(nota, etiqueta);
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.i("NotaDAO", "actualizando nota id: "+nota.getId()+" error: "+e.getMessage());
            // Returns 0 on error, the same value as an id that matched no row, so callers cannot
            // tell the two apart.
            return 0;
        }
        finally {
            db.endTransaction();
        }
        return cantidad;
    }

    public synchronized void actualizar(final Nota nota, final Activity activity, final OnNotaActualizada listener)
    {
        final Dialogo_Actualizando[] dialogo = new Dialogo_Actualizando[1];
        final boolean[] termino = {false};

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogo[0] = new Dialogo_Actualizando(activity, nota.getColor());
                final View decoreView = activity.getWindow().getDecorView();
                decoreView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!termino[0])
                            dialogo[0].show();
                    }
                }, 300);
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs the synchronized actualizar off the UI thread and keeps its row count for
                // the check below.
                final int cantidad = actualizar(nota);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(dialogo[0].isShowing())
                            dialogo[0].cancel();
                        termino[0] = true;
                        // Success means exactly one row was updated; 0, from a missing id or an
                        // error, goes to onError.
                        if(cantidad==1)
                        {
                            listener.onNotaActualizada(nota);
                        }
                        else
                        {
                            listener.onError(nota);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Deletes the note row, its items and its tag links in one transaction. Any exception rolls back and returns
     * 0. Otherwise it returns the number of deleted note rows.
     */
    @Override
    public synchronized int borrar(int id) {
        int cantidad;
        SQLiteDatabase db = DBHelper.getDB(true);
        db.beginTransaction();
        try
        {
            String where = col_id + " = ?";
            String[] args = {""+id};
            // cantidad counts only note rows; the item and tag deletes still run when no note row
            // matched.
            cantidad = db.delete(TABLA, where, args);
            ItemDAO.getInstance().borrarDeNota(id);
            EtiquetaPorNotaDAO.getInstance().borrarDeNota(id);
            db.setTransactionSuccessful();
        }catch (Exception e) {
            Log.i("NotaDAO", "borrando nota id: "+id+" error: "+e.getMessage());
            return 0;
        }
        finally {
            db.endTransaction();
        }
        return cantidad;
    }
}
