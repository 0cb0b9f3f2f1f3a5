/*
 * Maps Etiqueta objects to the Etiqueta table, which holds an autoincrement _id and a non-null
 * nombre, through one lazily created shared instance. On top of the inherited by-id operations, it
 * reads every tag and finds a tag's id by its exact name. The full read can run synchronously or
 * on a background thread that hands its result to the UI thread.
 */
package federico.amura.notas.DAO;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import federico.amura.notas.entidad.Etiqueta;
import federico.amura.notas.interfaces.OnLeido;

import java.util.ArrayList;

public class EtiquetaDAO extends DAO<Etiqueta> {
    String tag = "EtiquetaDAO";
    private static EtiquetaDAO instance;

    public static final String col_nombre = "nombre";

    /**
     * Sets TABLA at construction, so the inherited SQL always has a table name.
     */
    public EtiquetaDAO(){ TABLA = "Etiqueta";}

    public static EtiquetaDAO getInstance(){
        if(instance == null) instance = new EtiquetaDAO();
        return instance;
    }

    @Override
    public String getStringTabla() {
        StringBuilder sb = new StringBuilder("CREATE TABLE "+TABLA);
        sb.append("(");
        sb.append(col_id+" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(col_nombre+" TEXT NOT NULL");
        sb.append(");");
        return sb.toString();
    }

    @Override
    protected ContentValues obtenerContentValue(Etiqueta etiqueta){
        ContentValues cv = new ContentValues();
        cv.put(col_nombre,etiqueta.getNombre());
        return cv;
    }

    @Override
    protected synchronized Etiqueta crearObjeto(Cursor c) {
        Etiqueta etiqueta = new Etiqueta();
        etiqueta.setId(c.getInt(c.getColumnIndex(col_id)));
        etiqueta.setNombre(c.getString(c.getColumnIndex(col_nombre)));
        return etiqueta;
    }

    @Override
    public ArrayList<Etiqueta> leerTodo(){
        ArrayList<Etiqueta> etiquetas = new ArrayList<>();
        Cursor c = DBHelper.getDB(false).query(TABLA,null,null,null,null,null,null);
        while (c.moveToNext()){
            etiquetas.add(crearObjeto(c));
        }
        c.close();
        return etiquetas;
    }

    /**
     * The query runs on a new thread. The listener is posted back through runOnUiThread so it can
     * update views, and the activity stays referenced until that happens.
     */
    public void leerTodo(final Activity activity, final OnLeido<Etiqueta> listenerLeido){
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Etiqueta> etiquetas = leerTodo();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listenerLeido.onLeido(etiquetas);
                    }
                });
            }
        }).start();
    }

    /**
     * Returns the _id of the first row whose nombre matches exactly (case and spacing included),
     * or -1 when none does. If names repeat, only one of their ids comes back.
     */
    public int existe(String nombre) {
        String[] col = {col_id};
        String where = col_nombre+" = ?";
        String[] args = {nombre};
        Cursor c = DBHelper.getDB(false).query(TABLA,col,where,args,null,null,null);
        int id = -1;
        if(c.moveToFirst()){
            id = c.getInt(0);
        }
        c.close();
        return id;
    }
}
