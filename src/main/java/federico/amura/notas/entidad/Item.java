/*
 * Models one checklist entry of a note: its text, a done flag, an optional completion date and the
 * owning note's id. Items can be copied one at a time or as a list, passed through an Android
 * Parcel, and sorted so that pending entries come before finished ones, with each group in id
 * order.
 */
package federico.amura.notas.entidad;

import android.os.Parcel;
import android.os.Parcelable;

import federico.amura.listarecyclerview.Identificable;

import java.util.ArrayList;
import java.util.Date;

public class Item extends Identificable implements Parcelable, Comparable<Item> {
    private String texto;
    private boolean completo;
    private int idNota;
    private Date fechaCompletado;

    public Item() {
    }
    /**
     * The copy shares the same Date object as the source rather than a new one, so mutating that
     * Date through one item shows in the other.
     */
    public Item(Item item) {
        this.id = item.id;
        this.idNota = item.idNota;
        this.texto = item.texto;
        this.completo = item.completo;
        this.fechaCompletado = item.fechaCompletado;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public boolean isCompleto() {
        return completo;
    }

    public void setCompleto(boolean completo) {
        this.completo = completo;
    }

    public int getIdNota() {
        return idNota;
    }

    public void setIdNota(int idNota) {
        this.idNota = idNota;
    }

    public Date getFechaCompletado() {
        return fechaCompletado;
    }

    public void setFechaCompletado(Date fechaCompletado) {
        this.fechaCompletado = fechaCompletado;
    }

    public Item(Parcel in) {
        id = in.readInt();
        idNota = in.readInt();
        texto = in.readString();
        completo = in.readByte() != 0;
        // A stored -1 stands for a null completion date, as writeToParcel writes it.
        long tmpFechaCompletado = in.readLong();
        this.fechaCompletado = tmpFechaCompletado != -1 ? new Date(tmpFechaCompletado) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(idNota);
        dest.writeString(texto);
        dest.writeByte((byte) (completo ? 1 : 0));
        dest.writeLong(this.fechaCompletado != null ? this.fechaCompletado.getTime() : -1L);
    }

    public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel source) {
            return new Item(source);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    public static ArrayList<Item> clonarLista(ArrayList<Item> lista) {
        ArrayList<Item> clon = new ArrayList<>();
        for (Item item:lista)
            clon.add(new Item(item));
        return clon;
    }

    @Override
    public int compareTo(Item another) {
        // Example: a finished item compared with a pending one returns 1, which places it after.
        // Two pending items with ids 7 and 4 give 3, so id 4 sorts first.
        if (another.completo != this.completo)
            return this.completo ? 1 : -1;
        else
            return this.id - another.id;
    }
}
