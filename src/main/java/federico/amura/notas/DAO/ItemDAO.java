/*
 * Maps a note's checklist items to and from rows of the Item table through one shared instance.
 * obtenerContentValue turns an Item into column values for writing, and crearObjeto rebuilds an
 * Item from the cursor's current row. Each read method walks a cursor through crearObjeto and then
 * closes it. Completion dates are stored as text in the Nota.FORMATO pattern, and a stored date
 * that fails to parse is replaced by the current time and written back. Items belong to a note
 * only through the idNota column, which borrarDeNota uses to drop all of a note's items at once.
 */
package federico.amura.notas.DAO;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import federico.amura.notas.entidad.Item;
import federico.amura.notas.entidad.Nota;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ItemDAO extends DAO<Item>
{
    private static ItemDAO instance;
    /**
     * Creates the shared instance on the first call and returns that same one afterwards; the
     * constructor stays public, so separate instances can still be made.
     */
    public static ItemDAO getInstance()
    {
        if(instance == null)
            instance = new ItemDAO();
        return instance;
    }
    public ItemDAO()
    {
        // TABLA names the table used by the schema string and by every query and write in this
        // class.
        TABLA = "Item";
    }

    public static final String col_idNota = "idNota";
    public static final String col_texto = "texto";
    public static final String col_completado = "completado";
    public static final String col_fechaCompletado = "fechaCompletado";
    public static final String col_posicion_SinUso = "posicion";

    @Override
    public String getStringTabla() {
        StringBuilder stb = new StringBuilder("CREATE TABLE "+TABLA);
        stb.append("(");
        stb.append(getDefinicionColumnas());
        stb.append(");");
        return stb.toString();
    }

    /**
     * Column text for CREATE TABLE: completado holds 1 or 0, and fechaCompletado may be NULL for
     * items never completed.
     */
    public String getDefinicionColumnas() {
        String tablePart = col_id + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
        tablePart += col_idNota + " INTEGER NOT NULL, ";
        tablePart += col_texto + " TEXT NOT NULL, ";
        tablePart += col_completado + " INTEGER NOT NULL DEFAULT 0, ";
        tablePart += col_fechaCompletado + " TEXT";
        return tablePart;
    }
    /**
     * Lists the same columns in the same order as getDefinicionColumnas, so a column added there
     * has to be added here too.
     */
    public String getColumnas() {
        String columns = col_id + ", ";
        columns += col_idNota + ", ";
        columns += col_texto + ", ";
        columns += col_completado + ", ";
        columns += col_fechaCompletado;
        return columns;
    }

    String tag = "MotaDAO";
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat sdf = new SimpleDateFormat(Nota.FORMATO);

    @Override
    @SuppressLint("SimpleDateFormat")
    protected ContentValues obtenerContentValue(Item obj) {
        // No id is put, so an insert takes its id from the table's autoincrement key.
        ContentValues values = new ContentValues();
        values.put(col_idNota, obj.getIdNota());
        values.put(col_texto, obj.getTexto());
        values.put(col_completado, obj.isCompleto() ? 1 : 0);
        if(obj.getFechaCompletado() == null)
            values.putNull(col_fechaCompletado);
        else
            values.put(col_fechaCompletado, sdf.format(obj.getFechaCompletado()));
        return values;
    }

    @Override
    protected synchronized Item crearObjeto(Cursor cursor)
    {
        Item item = new Item();
        item.setId(cursor.getInt(cursor.getColumnIndex(col_id)));
        item.setIdNota(cursor.getInt(cursor.getColumnIndex(col_idNota)));
        item.setTexto(cursor.getString(cursor.getColumnIndex(col_texto)));
        // Only a stored 1 reads as completed; any other value reads as not completed.
        item.setCompleto(cursor.getInt(cursor.getColumnIndex(col_completado)) == 1);
        String fCompletado = cursor.getString(cursor.getColumnIndex(col_fechaCompletado));
        if(fCompletado != null)
        {
            Date fecha;
            try
            {
                fecha = sdf.parse(fCompletado);
            }
            catch (ParseException e)
            {
                // An unparseable date is replaced by the current time and stored back, so later
                // reads parse cleanly; the date is set on the item first because
                // actualizarFechaCompletado reads it, together with the id set above.
                fecha = Calendar.getInstance().getTime();
                item.setFechaCompletado(fecha);
                actualizarFechaCompletado(item);
                Log.i(tag, "Error parseando la fecha completado: "+e.getMessage());
            }
            item.setFechaCompletado(fecha);
        }
        return item;
    }

    @Override
    public ArrayList<Item> leerTodo()
    {
        ArrayList<Item> list = new ArrayList<Item>();
        SQLiteDatabase db = DBHelper.getDB(false);
        Cursor cursor = db.query(TABLA, null, null, null, null, null, null);
        while(cursor.moveToNext())
        {
            list.add(crearObjeto(cursor));
        }
        cursor.close();
        return list;
    }

    public ArrayList<Item> leerDeNota(int idNota)
    {
        ArrayList<Item> list = new ArrayList<>();
        SQLiteDatabase db = DBHelper.getDB(false);
        String where = col_idNota + " = ?";
        // The note id is bound as text, e.g. idNota 7 gives args {"7"}, which selects the rows
        // whose idNota is 7.
        String[] args = {""+idNota};
        Cursor cursor = db.query(TABLA, null, where, args, null, null, null);
        while(cursor.moveToNext())
        {
            list.add(crearObjeto(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * Deletes every item with the given idNota; a note with no items deletes nothing and raises no
     * error.
     */
    public synchronized void borrarDeNota(int idNota)
    {
        SQLiteDatabase db = DBHelper.getDB(true);
        String where = col_idNota + " = ?";
        String[] args = {""+idNota};
        db.delete(TABLA, where, args);
    }

    /**
     * Rewrites only the completion date of the row with the item's id, or NULL if the item has no
     * date, and returns the number of rows changed, which is 1 when the id exists.
     */
    public int actualizarFechaCompletado(Item item)
    {
        SQLiteDatabase db = DBHelper.getDB(true);
        String where = col_id + " = ?";
        String[] args = {""+item.getId()};
        ContentValues values = new ContentValues();
        if(item.getFechaCompletado() == null)
            values.putNull(col_fechaCompletado);
        else
            values.put(col_fechaCompletado, sdf.format(item.getFechaCompletado()));
        return db.update(TABLA, values, where, args);
    }


}
