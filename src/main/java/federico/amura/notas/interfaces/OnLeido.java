/*
 * Generic callback that delivers a list of Identificable items once they have been read.
 */
package federico.amura.notas.interfaces;

import federico.amura.listarecyclerview.Identificable;

import java.util.ArrayList;

public interface OnLeido<Id extends Identificable> {
    void onLeido(ArrayList<Id> items);
}
