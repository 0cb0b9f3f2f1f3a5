/*
 * Manages the link table between notes and tags. Each EtiquetaPorNota row pairs an idEtiqueta with
 * an idNota under its own autoincrement _id. The class adds a link for a note and tag pair and
 * turns a note's links into Etiqueta objects through EtiquetaDAO.leer. It also deletes all links
 * of a note or of a tag and reports whether a tag is referenced. The table has no uniqueness
 * constraint, so inserting the same pair twice stores two rows.
 */
package federico.amura.notas.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import federico.amura.notas.entidad.Etiqueta;
import federico.amura.notas.entidad.EtiquetaPorNota;
import federico.amura.notas.entidad.Nota;

import java.util.ArrayList;

public class EtiquetaPorNotaDAO extends DAO<EtiquetaPorNota> {
    String tag = "EtiquetaPorNotaDAO";
    private static EtiquetaPorNotaDAO instance;

    public static final String col_idEtiqueta = "idEtiqueta";
    public static final String col_idNota = "idNota";

    public EtiquetaPorNotaDAO(){ TABLA = "EtiquetaPorNota";}

    public static EtiquetaPorNotaDAO getInstance(){
        if(instance == null) instance = new EtiquetaPorNotaDAO();
        return instance;
    }

    @Override
    public String getStringTabla() {
        StringBuilder sb = new StringBuilder("CREATE TABLE "+TABLA);
        sb.append("(");
        sb.append(col_id+" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(col_idEtiqueta+" INTEGER NOT NULL, ");
        sb.append(col_idNota+" INTEGER NOT NULL");
        sb.append(");");
        return sb.toString();
    }

    @Override
    protected ContentValues obtenerContentValue(EtiquetaPorNota etiquetaPorNota){
        ContentValues cv = new ContentValues();
        cv.put(col_idEtiqueta,etiquetaPorNota.getIdEtiqueta());
        cv.put(col_idNota,etiquetaPorNota.getIdNota());
        return cv;
    }

    @Override
    protected synchronized EtiquetaPorNota crearObjeto(Cursor c) {
        EtiquetaPorNota etiquetaPorNota = new EtiquetaPorNota();
        etiquetaPorNota.setId(c.getInt(c.getColumnIndex(col_id)));
        etiquetaPorNota.setIdNota(c.getInt(c.getColumnIndex(col_idNota)));
        etiquetaPorNota.setIdEtiqueta(c.getInt(c.getColumnIndex(col_idEtiqueta)));
        return etiquetaPorNota;
    }

    @Override
    public ArrayList<EtiquetaPorNota> leerTodo(){
        ArrayList<EtiquetaPorNota> etiquetasPorNotas = new ArrayList<>();
        Cursor c = DBHelper.getDB(false).query(TABLA,null,null,null,null,null,null);
        while (c.moveToNext()){
            etiquetasPorNotas.add(crearObjeto(c));
        }
        c.close();
        return etiquetasPorNotas;
    }

    /**
     * Runs one EtiquetaDAO.leer query per link row. A link whose tag row no longer exists adds
     * null to the list, and a duplicated link adds the same tag twice.
     */
    public ArrayList<Etiqueta> leerEtiquetasDeNota(int idNota) {
        String where = col_idNota+" = ?";
        String[] args = {""+idNota};
        ArrayList<Etiqueta> etiquetas = new ArrayList<>();
        Cursor c = DBHelper.getDB(false).query(TABLA,null,where,args,null,null,null);
        while (c.moveToNext()){
            EtiquetaPorNota etiquetaPorNota = crearObjeto(c);
            Etiqueta etiqueta = EtiquetaDAO.getInstance().leer(etiquetaPorNota.getIdEtiqueta());
            etiquetas.add(etiqueta);
        }
        c.close();
        return etiquetas;
    }

    /**
     * Returns how many links were removed, which is 0 when the note has none.
     */
    public int borrarDeNota(int idNota) {
        String where = col_idNota+" = ?";
        String[] args = {""+idNota};
        return DBHelper.getDB(true).delete(TABLA, where, args);
    }

    /**
     * Deletes every link that points at this tag, across all notes, and returns the count.
     */
    public int borrarEtiqueta(int idEtiqueta) {
        String where = col_idEtiqueta+" = ?";
        String[] args = {""+idEtiqueta};
        return DBHelper.getDB(true).delete(TABLA, where, args);
    }

    /**
     * The note and the tag must already have their database ids. The return value is the new link
     * id, or -1 on failure, as from insertar.
     */
    public int insertarEnNota(Nota nota, Etiqueta etiqueta) {
        EtiquetaPorNota etiquetaPorNota = new EtiquetaPorNota();
        etiquetaPorNota.setIdNota(nota.getId());
        etiquetaPorNota.setIdEtiqueta(etiqueta.getId());
        return insertar(etiquetaPorNota);
    }

    /**
     * Any link with this tag makes the list hold that tag, and no link leaves it empty, so callers
     * can test for emptiness. The DISTINCT query on the single filtered column returns at most one
     * row, so the list never has more than one element.
     */
    public ArrayList<Etiqueta> estaEnUso(int idEtiqueta) {
        String[] col = {col_idEtiqueta};
        String selection = col_idEtiqueta+"=?";
        String[] args = {""+idEtiqueta};
        ArrayList<Etiqueta> etiquetas = new ArrayList<>();
        // The first argument makes this a DISTINCT query, so the idEtiqueta comes back once.
        Cursor cursor = DBHelper.getDB(false).query(true, TABLA, col, selection, args, null, null, null, null);
        while (cursor.moveToNext()){
            int idEt = cursor.getInt(0);
            Etiqueta etiqueta = EtiquetaDAO.getInstance().leer(idEt);
            if(!etiquetas.contains(etiqueta))
                etiquetas.add(etiqueta);
        }
        cursor.close();
        return etiquetas;
    }
}
