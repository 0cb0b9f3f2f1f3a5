/*
 * Models a note with a title, text, color, dates, a checklist of Item objects, a list of Etiqueta
 * tags, an optional image Uri, and flags for notification, window, permanence, archive and
 * deletion. A note can be deep-copied, moved through an Android Parcel, and filtered into a screen
 * category by isCategoria. It can be ordered by title, creation date or edit date through three
 * comparators, and compareTo(Nota, modoOrdenamiento, boolean) picks among them. Equality looks
 * only at the id, and each comparator falls back to the id difference when its main keys tie.
 */
package federico.amura.notas.entidad;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import federico.amura.listarecyclerview.Identificable;
import federico.amura.notas.Activity_Principal;
import federico.amura.notas.soporte.Colores;
import federico.amura.notas.soporte.Utiles;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

public class Nota extends Identificable implements Parcelable, Comparable<Nota> {
    public static final String FORMATO = "DD/MM/yyyy HH:mm:ss";

    private String texto, titulo;
    private ArrayList<Item> items;
    private ArrayList<Etiqueta> etiquetas;
    private int color;
    private Date fechaCreacion;
    private Date fechaEdicion;
    private Uri imagen;
    /**
     * These are five independent flags; isCategoria reads only archivado and borrado.
     */
    private boolean mostrandoNotificacion, permanente, mostrandoVentana, archivado, borrado;

    /**
     * Starts with empty item and tag lists, so getItems(boolean) and writeToParcel can use them at
     * once. The color is picked from Colores by an index that Utiles.aleatorio draws between 0 and
     * the color count minus one.
     */
    public Nota() {
        this.items = new ArrayList<>();
        etiquetas = new ArrayList<>();
        color = Colores.getColor(Utiles.aleatorio(0, Colores.getCantidadColores() - 1));
    }
    /**
     * Deep-copies the items and tags through their clonarLista methods, so editing the copy's
     * checklist entries or tags leaves the source's objects alone. The dates and the image Uri are
     * the same objects as in the source.
     */
    public Nota(Nota nota) {
        Log.i("", "replicando nota, id "+nota.id);
        this.id = nota.id;
        this.titulo = nota.titulo;
        this.texto = nota.texto;
        this.color = nota.color;
        this.items = Item.clonarLista(nota.items);
        this.fechaCreacion = nota.getFechaCreacion();
        this.fechaEdicion = nota.getFechaEdicion();
        this.mostrandoNotificacion = nota.mostrandoNotificacion;
        this.permanente = nota.permanente;
        this.mostrandoVentana = nota.mostrandoVentana;
        this.archivado = nota.archivado;
        this.borrado = nota.borrado;
        this.etiquetas = Etiqueta.clonarLista(nota.etiquetas);
        this.imagen = nota.imagen;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public Date getFechaCreacion() {
        return fechaCreacion;
    }

    public void setFechaCreacion(Date fechaCreacion) {
        this.fechaCreacion = fechaCreacion;
    }

    public Date getFechaEdicion() {
        return fechaEdicion;
    }

    public void setFechaEdicion(Date fechaEdicion) {
        this.fechaEdicion = fechaEdicion;
    }

    public void setImagen(Uri imagen) {
        this.imagen = imagen;
    }

    public Uri getImagen() {
        return imagen;
    }

    public boolean tieneImagen() {
        return getImagen() != null;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    /**
     * Returns a new list holding only the items whose done flag equals completo, in their stored
     * order; the items themselves are shared, not copied.
     */
    public ArrayList<Item> getItems(boolean completo) {
        ArrayList<Item> it = new ArrayList<>();
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).isCompleto() == completo)
                it.add(items.get(i));
        return it;
    }

    public boolean isMostrandoNotificacion() {
        return mostrandoNotificacion;
    }

    public void setMostrandoNotificacion(boolean mostrando) {
        this.mostrandoNotificacion = mostrando;
    }

    public boolean isMostrandoVentana() {
        return mostrandoVentana;
    }

    public void setMostrandoVentana(boolean mostrando) {
        this.mostrandoVentana = mostrando;
    }

    public boolean isPermanente() {
        return permanente;
    }

    public void setPermanente(boolean permanente) {
        this.permanente = permanente;
    }

    public boolean isBorrado() {
        return borrado;
    }

    public void setBorrado(boolean borrado) {
        this.borrado = borrado;
    }

    public boolean isArchivado() {
        return archivado;
    }

    public void setArchivado(boolean archivado) {
        this.archivado = archivado;
    }

    public ArrayList<Etiqueta> getEtiquetas() {
        return etiquetas;
    }

    public void setEtiquetas(ArrayList<Etiqueta> etiquetas) {
        this.etiquetas = etiquetas;
    }

    /**
     * Each category filters on the archive and delete flags. A note that is both archived and
     * deleted shows only under borradas, because deletion hides it from notas and archivadas; any
     * other category value shows nothing.
     */
    public boolean isCategoria(Activity_Principal.CategoriaNotas categoriaNotas) {
        boolean visible = true;
        switch (categoriaNotas) {
            case notas:
                if (this.borrado || this.archivado) visible = false;
                break;
            case borradas:
                if (!this.borrado) visible = false;
                break;
            case archivadas:
                if (this.borrado || !this.archivado) visible = false;
                break;
            default:
                visible = false;
        }
        return visible;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A flag byte comes before
     * each list, and when that byte is 0 the list stays empty, so a note written with null items
     * comes back with an empty list.
     */
    protected Nota(Parcel in) {
        id = in.readInt();
        titulo = in.readString();
        texto = in.readString();
        color = in.readInt();
        items = new ArrayList<>();
        if (in.readByte() == 1)
            in.readList(items, Item.class.getClassLoader());
        long tmpFechaCreacion = in.readLong();
        fechaCreacion = tmpFechaCreacion != -1 ? new Date(tmpFechaCreacion) : null;
        long tmpFechaEdicion = in.readLong();
        fechaEdicion = tmpFechaEdicion != -1 ? new Date(tmpFechaEdicion) : null;
        mostrandoNotificacion = in.readByte() != 0;
        permanente = in.readByte() != 0;
        mostrandoVentana = in.readByte() != 0;
        archivado = in.readByte() != 0;
        borrado = in.readByte() != 0;
        etiquetas = new ArrayList<>();
        if (in.readByte() == 1)
            in.readList(etiquetas, Etiqueta.class.getClassLoader());
        // readValue pairs with writeValue and yields null when no image was written.
        imagen = (Uri) in.readValue(Uri.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(titulo);
        dest.writeString(texto);
        dest.writeInt(color);
        if (items == null)
            dest.writeByte((byte) 0);
        else {
            dest.writeByte((byte) 1);
            dest.writeList(items);
        }
        dest.writeLong(fechaCreacion != null ? fechaCreacion.getTime() : -1L);
        dest.writeLong(fechaEdicion != null ? fechaEdicion.getTime() : -1L);
        dest.writeByte((byte) (mostrandoNotificacion ? 1 : 0));
        dest.writeByte((byte) (permanente ? 1 : 0));
        dest.writeByte((byte) (mostrandoVentana ? 1 : 0));
        dest.writeByte((byte) (archivado ? 1 : 0));
        dest.writeByte((byte) (borrado ? 1 : 0));
        // An empty tag list writes flag 0 and no list; the reader then keeps its own freshly made
        // empty list.
        if (etiquetas.size() == 0)
            dest.writeByte((byte) 0);
        else {
            dest.writeByte((byte) 1);
            dest.writeList(etiquetas);
        }
        dest.writeValue(imagen);
    }

    public static final Creator<Nota> CREATOR = new Creator<Nota>() {
        @Override
        public Nota createFromParcel(Parcel in) {
            return new Nota(in);
        }

        @Override
        public Nota[] newArray(int size) {
            return new Nota[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        Nota otraNota = (Nota) o;
        // Two notes are equal when their ids match, whatever their content, so a copy made by the
        // copy constructor equals its source.
        return otraNota.getId() == this.id;
    }

    public static Comparator<Nota> porTitulo = new Comparator<Nota>() {
        @Override
        public int compare(Nota nota1, Nota nota2) {
            // Compares lower-cased titles, then lower-cased texts, then ascending id; for example,
            // the titles Compras and compras tie, so their texts decide.
            return !nota1.titulo.toLowerCase().equals(nota2.titulo.toLowerCase()) ?
                    nota1.titulo.toLowerCase().compareTo(nota2.titulo.toLowerCase()) :
                    !nota1.texto.toLowerCase().equals(nota2.texto.toLowerCase()) ?
                            nota1.texto.toLowerCase().compareTo(nota2.texto.toLowerCase()) :
                            nota1.id - nota2.id;
        }
    };

    public static Comparator<Nota> porFechaCreacion = new Comparator<Nota>() {
        @Override
        public int compare(Nota nota1, Nota nota2) {
            // If either creation date is null, or both are equal, the id difference decides: ids 2
            // and 9 give -7, so note 2 comes first.
            return nota1.fechaCreacion != null && nota2.fechaCreacion != null &&
                    !nota1.fechaCreacion.equals(nota2.fechaCreacion) ?
                    nota1.fechaCreacion.compareTo(nota2.fechaCreacion) :
                    nota1.id - nota2.id;
        }
    };

    public static Comparator<Nota> porFechaModificacion = new Comparator<Nota>() {
        @Override
        public int compare(Nota nota1, Nota nota2) {
            // Applies the same rule as porFechaCreacion but to edit dates, so a note without an
            // edit date is ordered only by id against any other note.
            return nota1.fechaEdicion != null && nota2.fechaEdicion != null &&
                    !nota1.fechaEdicion.equals(nota2.fechaEdicion) ?
                    nota1.fechaEdicion.compareTo(nota2.fechaEdicion) :
                    nota1.id - nota2.id;
        }
    };

    @Override
    public int compareTo(Nota another) {
        // The natural order is ascending by creation date, falling back to the id.
        return porFechaCreacion.compare(this, another);
    }

    public int compareTo(Nota another, modoOrdenamiento modo, boolean ordenInverso) {
        // porTitulo is the starting value, so the switch changes it only for the two date modes.
        Comparator<Nota> comparator = porTitulo;
        switch (modo) {
            case porTitulo:
                comparator = porTitulo;
                break;
            case porFechaCreacion:
                comparator = porFechaCreacion;
                break;
            case porFechaModificacion:
                comparator = porFechaModificacion;
                break;
        }
        // Reverse order swaps the arguments rather than negating the result. Ordering notes 2 and
        // 9 by id with ordenInverso gives 9 - 2 = 7, which places note 9 first.
        return comparator.compare(ordenInverso ? another : this, ordenInverso ? this : another);
    }

    public static enum modoOrdenamiento {porTitulo, porFechaCreacion, porFechaModificacion}
}
