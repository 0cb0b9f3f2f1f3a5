/*
 * Static helpers shared across the app: strings and colors from resources, random numbers,
 * API-level checks, date text, and file paths and downscaling for picked images. Resource lookups
 * go through MyApp's context. filtros is a process-wide slot that any screen can read or
 * overwrite.
 */
package federico.amura.notas.soporte;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import federico.amura.notas.MyApp;

import java.text.DateFormat;
import java.util.Date;
import java.util.Random;

public class Utiles {
    /**
     * One shared generator, so repeated calls keep drawing from the same sequence.
     */
    private static final Random random = new Random();

    /**
     * Donde Fragment_BusquedaNota deja sus filtros al guardar su estado, porque un
     * SparseArray<Object> no se puede poner en el Bundle.
     */
    public static SparseArray<Object> filtros = new SparseArray<>();

    public static String getString(int res) {
        return MyApp.getContext().getString(res);
    }

    public static int getColor(int res) {
        return ContextCompat.getColor(MyApp.getContext(), res);
    }

    /**
     * @return un entero al azar entre min y max, ambos incluidos.
     */
    public static int aleatorio(int min, int max) {
        // nextInt(n) yields 0 to n-1, so with min 1 and max 6 the result runs from 1 to 6. max
        // must be at least min, because nextInt rejects a bound of 0 or less.
        return min + random.nextInt(max - min + 1);
    }

    /**
     * @return true desde KitKat (API 19) en adelante.
     */
    public static boolean esKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * @return true desde JellyBean (API 16) en adelante.
     */
    public static boolean esJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * @return la fecha (sin la hora) en el formato del idioma del dispositivo, para las etiquetas
     * de fechas de la nota y de los filtros.
     */
    public static String dateString(Date fecha) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(fecha);
    }

    /**
     * Ruta del archivo de una imagen elegida. Un Uri "file:" ya trae la ruta; de un Uri "content:"
     * se lee la columna DATA del proveedor.
     * @return la ruta, o null si no se pudo obtener.
     */
    public static String getPath(Context context, Uri uri) {
        // The scheme check ignores case. A file: Uri already holds the path, so no query is
        // needed.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDato(context, uri);
        }
        // Any other scheme, or a Uri with no scheme, gets null.
        return null;
    }

    private static String getDato(Context context, Uri uri) {
        String ruta = null;
        String[] columnas = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, columnas, null, null, null);
        if (cursor != null) {
            // A null cursor (the provider could not answer) or an empty one leaves ruta null.
            // getColumnIndexOrThrow throws if the provider lacks the DATA column.
            if (cursor.moveToFirst())
                ruta = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            // The cursor is closed on the paths shown whether or not a row was read.
            cursor.close();
        }
        return ruta;
    }

    /**
     * Achica la imagen, sin deformarla, para que su lado mayor mida a lo sumo maxPx.
     * Una imagen que ya entra se devuelve tal cual.
     */
    public static Bitmap scaleDownBitmap(Bitmap bitmap, int maxPx) {
        int ancho = bitmap.getWidth();
        int alto = bitmap.getHeight();
        // The original Bitmap object comes back unchanged in this case, so the caller cannot
        // assume it got a new copy.
        if (ancho <= maxPx && alto <= maxPx)
            return bitmap;
        float escala = (float) maxPx / Math.max(ancho, alto);
        // The larger side drives the scale. For example, 4000x3000 with maxPx 1000 gives 0.25, so
        // 1000x750. Math.max(1, ...) keeps a very thin image at least 1 px wide or tall, since a
        // size of 0 is not a valid bitmap dimension.
        int nuevoAncho = Math.max(1, Math.round(ancho * escala));
        int nuevoAlto = Math.max(1, Math.round(alto * escala));
        return Bitmap.createScaledBitmap(bitmap, nuevoAncho, nuevoAlto, true);
    }
}
