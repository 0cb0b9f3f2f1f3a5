/*
 * Owns the single SQLiteOpenHelper for the notes database at schema version 28 and gives the DAO
 * classes readable or writable databases through getDB. A new database receives all four tables
 * from the DAOs' CREATE statements. An upgrade instead probes the existing schema and patches it.
 * It creates any missing Item, Etiqueta or EtiquetaPorNota table and adds the archivado and
 * imagenUri columns to Nota. It also rebuilds Nota and Item through a temporary copy while their
 * posicion column still exists. Table names, column lists and DDL all come from the DAO
 * singletons.
 */
package federico.amura.notas.DAO;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import federico.amura.notas.MyApp;

public class DBHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "DBNotas";
    private static DBHelper instancia;
    /**
     * Read once, when the class is first loaded, so MyApp must already hold a context by then.
     */
    static Context c = MyApp.getContext();

    /**
     * Created lazily on first use. A device holding a database with a version lower than 28 goes
     * through onUpgrade on first open.
     */
    static DBHelper getInstance(){
        if(instancia == null){
            instancia = new DBHelper(DB_NAME,null,28);
        }
        return instancia;
    }

    private DBHelper(String nombre, SQLiteDatabase.CursorFactory factory, int version) {
        super(c,nombre,null,version);
        // Opening and closing a database with the same name creates the file if it is missing,
        // before the helper opens it.
        c.openOrCreateDatabase(nombre, Context.MODE_PRIVATE,null).close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        crearTodasLasTablas(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
        // Each upgrade step first checks whether its change is needed, so the sequence works from
        // any older schema and is harmless when parts are already in place.
        if(!existeTabla(db,ItemDAO.getInstance().TABLA))
            db.execSQL(ItemDAO.getInstance().getStringTabla());

        //Agrego la columna archivado en Nota si no existe
        String sqlCheckArchivado = "Select archivado from "+NotaDAO.getInstance().TABLA;
        // Selecting a missing column makes rawQuery throw, so the catch branch is the
        // column-absent case. NOT NULL is allowed in ADD COLUMN here only because DEFAULT 0 fills
        // the existing rows.
        try {
            db.rawQuery(sqlCheckArchivado, null).close();
            Log.i("DBHelper","Ya exixte la columna Archivado en Nota");
        }catch (Exception e){
            String sql = "ALTER TABLE "+NotaDAO.getInstance().TABLA+" ADD COLUMN archivado INTEGER NOT NULL DEFAULT 0";
            db.execSQL(sql);
            Log.i("DBHelper","Creo la columna Archivado en Nota");
        }
        //Agrego la columna imagen en Nota si no existe
        String sqlCheckImagen = "Select imagenUri from "+NotaDAO.getInstance().TABLA;
        try {
            db.rawQuery(sqlCheckImagen, null).close();
            Log.i("DBHelper","Ya existe la columna imagen en Nota");
        }catch (Exception e){
            String sql = "ALTER TABLE "+NotaDAO.getInstance().TABLA+" ADD COLUMN imagenUri TEXT";
            db.execSQL(sql);
            Log.i("DBHelper","Agrego columna Imagen en Nota");
        }
        //borro columnas de la tabla Notas que no uso
        String sqlCheckPosicion = "Select posicion from "+NotaDAO.getInstance().TABLA;
        // The check is reversed here: if posicion can still be selected, the table has the old
        // layout and is rebuilt with only the current columns. If the select throws, the table was
        // already rebuilt and nothing is done.
        try {
            db.rawQuery(sqlCheckPosicion, null).close();
            actualizarTablaNotas(db);
            Log.i("DBHelper","Borro las columnas sin uso de Nota");
        }catch (Exception e){
            Log.i("DBHelper","No borro ninguna columna en Nota");
        }
        //borro columnas de la tabla Items que no uso
        sqlCheckPosicion = "Select posicion from "+ItemDAO.getInstance().TABLA;
        try {
            db.rawQuery(sqlCheckPosicion, null).close();
            actualizarTablaItems(db);
            Log.i("DBHelper", "Borro las columnas sin uso de Item");
        }catch (Exception e){
            Log.i("DBHelper","No borro ninguna columna en Item");
        }

        if(!existeTabla(db,EtiquetaDAO.getInstance().TABLA)){
            Log.i("DBHelper","No existe la tabla Etiqueta, la creo");
            db.execSQL(EtiquetaDAO.getInstance().getStringTabla());
        }else {
            Log.i("DBHelper", "Ya existe la tabla Etiqueta, no la creo");
        }

        if(!existeTabla(db,EtiquetaPorNotaDAO.getInstance().TABLA)) {
            Log.i("DBHelper","No existe la tabla EtiquetaPorNota, la creo");
            db.execSQL(EtiquetaPorNotaDAO.getInstance().getStringTabla());
        }else
            Log.i("DBHelper","Ya existe la tabla EtiquetaPorNota, no la creo");
    }

    public static void cerrar(){
        getDB(false).close();
    }

    /**
     * Drops unused columns by copying. The current columns go into a temporary table, the old
     * table is dropped and recreated from the same definition, and the rows are copied back. The
     * INSERT ... SELECT statements match columns by position, so getColumnas must list the columns
     * in the same order as getDefinicionColumnas.
     */
    private void actualizarTablaNotas(SQLiteDatabase db) {
        String tablaBackup = "notasBackup";
        String tablaDefinicion = NotaDAO.getInstance().getDefinicionColumnas();
        String tablaCols = NotaDAO.getInstance().getColumnas();
        String tabla = NotaDAO.getInstance().TABLA;
        String SQLCreateBackup = "CREATE TEMPORARY TABLE "+tablaBackup+"("+tablaDefinicion+")";
        db.execSQL(SQLCreateBackup);
        String SQLBackupAll = "INSERT INTO "+tablaBackup+" SELECT "+tablaCols+ " FROM "+tabla;
        db.execSQL(SQLBackupAll);
        String SQLDropOld = "DROP TABLE "+tabla;
        db.execSQL(SQLDropOld);
        String SQLCreateNew = "CREATE TABLE "+tabla+ "("+tablaDefinicion+")";
        db.execSQL(SQLCreateNew);
        String SQLInsertInto = "INSERT INTO "+tabla+" SELECT "+tablaCols+ " FROM "+tablaBackup;
        db.execSQL(SQLInsertInto);
        String SQLDropBackup = "DROP TABLE "+tablaBackup;
        db.execSQL(SQLDropBackup);
    }

    /**
     * Runs the same copy, drop, recreate and refill sequence as actualizarTablaNotas, using
     * ItemDAO's definition and column list with its own backup table name.
     */
    private void actualizarTablaItems(SQLiteDatabase db) {
        String tablaBackup = "itemsBackup";
        String tablaDefinicion = ItemDAO.getInstance().getDefinicionColumnas();
        String tablaCols = ItemDAO.getInstance().getColumnas();
        String tabla = ItemDAO.getInstance().TABLA;
        String SQLCreateBackup = "CREATE TEMPORARY TABLE "+tablaBackup+"("+tablaDefinicion+")";
        db.execSQL(SQLCreateBackup);
        String SQLBackupAll = "INSERT INTO "+tablaBackup+" SELECT "+tablaCols+ " FROM "+tabla;
        db.execSQL(SQLBackupAll);
        String SQLDropOld = "DROP TABLE "+tabla;
        db.execSQL(SQLDropOld);
        String SQLCreateNew = "CREATE TABLE "+tabla+ "("+tablaDefinicion+")";
        db.execSQL(SQLCreateNew);
        String SQLInsertInto = "INSERT INTO "+tabla+" SELECT "+tablaCols+ " FROM "+tablaBackup;
        db.execSQL(SQLInsertInto);
        String SQLDropBackup = "DROP TABLE "+tablaBackup;
        db.execSQL(SQLDropBackup);
    }

    /**
     * Counts sqlite_master entries of type table with this name; a count of exactly 1 means the
     * table exists. The name is concatenated into the SQL, and the callers pass only DAO table
     * names.
     */
    private boolean existeTabla(SQLiteDatabase db, String nombre){
        boolean existe = false;
        Cursor c = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name='"+nombre+"';", null);
        if(c != null)
            if(c.moveToFirst())
                if(c.getInt(0) == 1)
                   existe = true;
        c.close();
        return existe;
    }

    /**
     * Uses plain CREATE TABLE with no IF NOT EXISTS, so it fails if a table is already present.
     * onCreate runs it on an empty database, and reiniciarDB drops the tables first.
     */
    static void crearTodasLasTablas(SQLiteDatabase db){
        db.execSQL(NotaDAO.getInstance().getStringTabla());
        db.execSQL(ItemDAO.getInstance().getStringTabla());
        db.execSQL(EtiquetaDAO.getInstance().getStringTabla());
        db.execSQL(EtiquetaPorNotaDAO.getInstance().getStringTabla());
    }

    static void borrarTodasLasTablas(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS "+NotaDAO.getInstance().TABLA);
        db.execSQL("DROP TABLE IF EXISTS "+ItemDAO.getInstance().TABLA);
        db.execSQL("DROP TABLE IF EXISTS "+EtiquetaDAO.getInstance().TABLA);
        db.execSQL("DROP TABLE IF EXISTS "+EtiquetaPorNotaDAO.getInstance().TABLA);
    }

    /**
     * Passing true returns the writable database and false the readable one.
     */
    static SQLiteDatabase getDB (boolean escritura){
        return (escritura?getInstance().getWritableDatabase():getInstance().getReadableDatabase());
    }

    /**
     * Every row is lost. The drops use IF EXISTS, so the reset also works when some tables are
     * missing.
     */
    public static void reiniciarDB(){
        borrarTodasLasTablas(getDB(true));
        crearTodasLasTablas(getDB(true));
    }

    /**
     * For example, ("T", "a INTEGER") yields "CREATE TABLE T ( a INTEGER ) ", with no trailing
     * semicolon.
     */
    public static String sqlCrearTabla(String tabla, String cols){
        StringBuffer sqlCreate = new StringBuffer();
        sqlCreate.append("CREATE TABLE " + tabla);
        sqlCreate.append(" ( ");
        sqlCreate.append(cols);
        sqlCreate.append(" ) ");
        return sqlCreate.toString();
    }
}
