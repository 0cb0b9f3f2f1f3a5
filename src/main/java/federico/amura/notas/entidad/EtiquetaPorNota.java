/*
 * Links one tag id to one note id under its own inherited id, and carries those three integers
 * through an Android Parcel. It holds only the integer ids, not the Etiqueta or Nota objects
 * themselves.
 */
package federico.amura.notas.entidad;

import android.os.Parcel;
import android.os.Parcelable;

import federico.amura.listarecyclerview.Identificable;

public class EtiquetaPorNota extends Identificable implements Parcelable {
    int idEtiqueta;
    int idNota;

    public EtiquetaPorNota() {}

    public int getIdEtiqueta() {
        return idEtiqueta;
    }

    public void setIdEtiqueta(int idEtiqueta) {
        this.idEtiqueta = idEtiqueta;
    }

    public int getIdNota() {
        return idNota;
    }

    public void setIdNota(int idNota) {
        this.idNota = idNota;
    }

    /**
     * Reads id, idEtiqueta then idNota, the same order writeToParcel uses.
     */
    protected EtiquetaPorNota(Parcel in) {
        id = in.readInt();
        idEtiqueta = in.readInt();
        idNota = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order id, idEtiqueta, idNota must match the Parcel constructor. All three are
        // plain ints, so swapping two writes would swap the two ids on read with no error.
        dest.writeInt(id);
        dest.writeInt(idEtiqueta);
        dest.writeInt(idNota);
    }

    public static final Creator<EtiquetaPorNota> CREATOR = new Creator<EtiquetaPorNota>() {
        @Override
        public EtiquetaPorNota createFromParcel(Parcel in) {
            return new EtiquetaPorNota(in);
        }

        @Override
        public EtiquetaPorNota[] newArray(int size) {
            return new EtiquetaPorNota[size];
        }
    };
}
