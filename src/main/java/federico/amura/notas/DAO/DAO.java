/*
 * Generic base for the app's SQLite table accessors. Subclasses set TABLA and supply the mapping
 * from a cursor row to an object and from an object to ContentValues. The shared methods here
 * count, read by id, insert, update and delete through databases obtained from DBHelper, always
 * matching rows on the _id column. These data methods are synchronized on the DAO instance.
 */
package federico.amura.notas.DAO;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import federico.amura.listarecyclerview.Identificable;

import java.util.ArrayList;

public abstract class DAO<Id extends Identificable> {
    String tag = "DAO";

    /**
     * Table name, set by each subclass constructor. It is concatenated into SQL here, so it must
     * be set before any call.
     */
    protected String TABLA;
    protected String col_id = "_id";

    protected abstract String getStringTabla();
    protected abstract Id crearObjeto(Cursor cursor);
    protected abstract ContentValues obtenerContentValue(Id item);
    public abstract ArrayList<Id> leerTodo();

    /**
     * count(*) always yields exactly one row, so moveToFirst succeeds even on an empty table, and
     * a count of 0 gives false.
     */
    public synchronized boolean hayAlgo(){
        String sql = "Select count(*) from "+TABLA;
        Cursor cursor = DBHelper.getDB(false).rawQuery(sql,null);
        cursor.moveToFirst();
        int cantidad = cursor.getInt(0);
        cursor.close();
        return cantidad != 0;
    }
    public String getTabla() {
    	return TABLA;
    }
    public String getColId() {
    	return col_id;
    }
    /**
     * The caller receives an open cursor over every column of every row and must close it.
     */
    public synchronized Cursor leerTodoCursor(){
        return DBHelper.getDB(false).query(TABLA,null, null,null, null, null,null);
    }
    /**
     * Returns null when no row has this id; otherwise the first matching row is mapped by the
     * subclass.
     */
    public synchronized Id leer(int id){
        String where = col_id+"=?";
        String[] args = {""+id};
        Cursor cursor = DBHelper.getDB(false).query(TABLA, null, where, args, null, null,null);
        Id objeto = null;
        if (cursor.moveToFirst()) {
            objeto = crearObjeto(cursor);
        }
        cursor.close();
        return objeto;
    }

    /**
     * SQLiteDatabase.insert returns the new rowid, or -1 on failure. The value is cast to int and
     * written into item too, so a failed insert leaves the item's id at -1.
     */
    public synchronized int insertar(Id item){
        SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
        ContentValues cv = obtenerContentValue(item);
        int id = (int) db.insert(TABLA, null, cv);
        item.setId(id);
        return id;
    }

    /**
     * Returns the number of rows changed, which is 0 when no row has the item's id.
     */
    public synchronized int actualizar(Id item){
        SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
        ContentValues cv = obtenerContentValue(item);
        String where = col_id+" = ? ";
        String[] args = {""+item.getId()};
        return db.update(TABLA, cv, where, args);
    }

    /**
     * Returns the number of deleted rows: 0 if the id is absent, 1 otherwise, since _id is the
     * key.
     */
    public synchronized int borrar(int id){
        String where = col_id+" = ?";
        String[] args = {""+id};
        return DBHelper.getDB(true).delete(TABLA,where,args);
    }
}
