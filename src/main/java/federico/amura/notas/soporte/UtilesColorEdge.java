/*
 * Recolours the overscroll glow of a RecyclerView or ScrollView by reading private framework
 * fields through reflection. Both theme methods find the EdgeEffect objects and pass each to
 * setEdgeEffectColor. On Lollipop and newer that uses the public setColor; on older versions it
 * tints the effect's internal drawables. Any missing method or field is caught, so on an
 * unexpected platform the glow keeps its default colour.
 */
package federico.amura.notas.soporte;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.EdgeEffect;
import android.widget.ScrollView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class UtilesColorEdge {
    public static void themeRecyclerView(Context context, RecyclerView recyclerView, int color) {
        try {
            Class<?> clazz = RecyclerView.class;
            // The glow fields are created on demand, so the ensure methods are invoked first;
            // without them the fields read below could still be null.
            for (String name : new String[]{"ensureTopGlow", "ensureBottomGlow", "ensureLeftGlow", "ensureRightGlow"}) {
                Method method = clazz.getDeclaredMethod(name);
                method.setAccessible(true);
                method.invoke(recyclerView);
            }
            for (String name : new String[]{"mTopGlow", "mBottomGlow", "mRightGlow", "mLeftGlow"}) {
                Field field = clazz.getDeclaredField(name);
                field.setAccessible(true);
                Object edge = field.get(recyclerView);
                // Each RecyclerView glow field holds an object whose mEdgeEffect field is the
                // EdgeEffect that gets recoloured.
                Field fEdgeEffect = edge.getClass().getDeclaredField("mEdgeEffect");
                fEdgeEffect.setAccessible(true);
                setEdgeEffectColor((EdgeEffect) fEdgeEffect.get(edge), color);
            }
        } catch (Exception | NoClassDefFoundError e) {
        }
    }

    public static void themeScrollView(Context context, ScrollView scrollView, int color) {
        try {
            Class<?> clazz = ScrollView.class;
            // Only the top and bottom glows exist to be read here, matching a vertically scrolling
            // view.
            for (String name : new String[]{"mEdgeGlowTop", "mEdgeGlowBottom",}) {
                Field field = clazz.getDeclaredField(name);
                field.setAccessible(true);
                EdgeEffect edge = (EdgeEffect) field.get(scrollView); // android.widget.EdgeEffect
                setEdgeEffectColor(edge, color);
            }
        } catch (Exception | NoClassDefFoundError e) {
            Log.i("", e.getMessage());
        }
    }

    private static void setEdgeEffectColor(EdgeEffect edgeEffect, int color) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                edgeEffect.setColor(color);
            } else {
                // Before Lollipop, both the edge and glow drawables are tinted with SRC_IN. That
                // mode keeps each drawable's shape and alpha but replaces its colour with the
                // given one.
                for (String name : new String[]{"mEdge", "mGlow"}) {
                    Field field = EdgeEffect.class.getDeclaredField(name);
                    field.setAccessible(true);
                    Drawable mEdge = (Drawable) field.get(edgeEffect);
                    mEdge.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    mEdge.setCallback(null); // free up any references
                }
            }
        } catch (Exception | NoClassDefFoundError e) {
            Log.i("", e.getMessage());
        }
    }

}
