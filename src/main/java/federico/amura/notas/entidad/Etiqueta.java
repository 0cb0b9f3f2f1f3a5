/*
 * Models a tag with an inherited id and a name, which can be copied, sent through an Android
 * Parcel and sorted. Equality uses only the id, while ordering uses the name first and the id only
 * on a tie, so two tags with the same id but different names are equal yet not ordered as equal.
 */
package federico.amura.notas.entidad;

import android.os.Parcel;
import android.os.Parcelable;

import federico.amura.listarecyclerview.Identificable;

import java.util.ArrayList;
import java.util.Comparator;

public class Etiqueta extends Identificable implements Parcelable, Comparable<Etiqueta> {
    String nombre;

    public Etiqueta() {}
    /**
     * Copies the id and the name into a new object; clonarLista builds each element of its list
     * this way.
     */
    public Etiqueta(Etiqueta etiqueta) {
        this.id = etiqueta.id;
        this.nombre = etiqueta.nombre;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    /**
     * Reads the id and then the name, the order in which writeToParcel writes them.
     */
    protected Etiqueta(Parcel in) {
        id = in.readInt();
        nombre = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(nombre);
    }

    public static final Creator<Etiqueta> CREATOR = new Creator<Etiqueta>() {
        @Override
        public Etiqueta createFromParcel(Parcel in) {
            return new Etiqueta(in);
        }

        @Override
        public Etiqueta[] newArray(int size) {
            return new Etiqueta[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        Etiqueta otro = (Etiqueta) o;
        return otro.getId() == this.id;
    }

    public static ArrayList<Etiqueta> clonarLista(ArrayList<Etiqueta> lista) {
        ArrayList<Etiqueta> clon = new ArrayList<>();
        for (Etiqueta etiqueta:lista)
            clon.add(new Etiqueta(etiqueta));
        return clon;
    }

    public static final Comparator<Etiqueta> porNombre = new Comparator<Etiqueta>() {
        @Override
        public int compare(Etiqueta lhs, Etiqueta rhs) {
            // Equal names are ordered by descending id: with lhs id 3 and rhs id 5, rhs minus lhs
            // gives 2, so the tag with id 5 comes first.
            return !lhs.getNombre().equals(rhs.getNombre()) ?
                    lhs.getNombre().compareTo(rhs.getNombre()) : rhs.getId() - lhs.getId();
        }
    };

    @Override
    public int compareTo(Etiqueta another) {
        return porNombre.compare(this, another);
    }
}
