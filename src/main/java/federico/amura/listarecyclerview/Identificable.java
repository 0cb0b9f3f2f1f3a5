/*
 * Base type for every list object: a single integer id, which stays 0 until it is set.
 */
package federico.amura.listarecyclerview;

/**
 * Base de todo lo que se muestra en las listas: un id entero que identifica al objeto.
 * Los adaptadores comparan y seleccionan los items por este id.
 */
public abstract class Identificable {
    protected int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
