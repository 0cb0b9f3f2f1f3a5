/*
 * Shows the Colores palette as one swatch per index, with one selected color enlarged to 1.25x. A
 * tap only has an effect when a listener is set. The tap stores the swatch's color as selected,
 * animates the previously highlighted swatch back to normal size, enlarges the tapped one with an
 * overshoot animation, and reports position and color to the listener. anterior is shared between
 * click handling and binding, which reassigns it whenever the selected color's row is bound.
 */
package federico.amura.notas.adaptador;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import federico.amura.notas.R;
import federico.amura.notas.soporte.Colores;

public class Adaptador_ListaColor extends RecyclerView.Adapter<Adaptador_ListaColor.ItemVH>
{
    /**
     * Unused by the shown methods.
     */
    AppCompatActivity activity;
    /**
     * Palette color value, not an index. A swatch is highlighted when its color equals it.
     */
    int colorSeleccionado;
    OnColorClick clickListener;
    /**
     * View currently shown enlarged, so the next tap can shrink it.
     */
    View anterior;

    public interface OnColorClick
    {
        public void onClickColor(int pos, int color);
    }

    class ItemVH extends RecyclerView.ViewHolder
    {
        ImageView color;

        public ItemVH(final View view)
        {
            super(view);
            color = (ImageView)view.findViewById(R.id.color);
            View colorClick = view.findViewById(R.id.colorClick);
            colorClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if(clickListener != null)
                    {
                        // The selection is stored from the holder position, while the listener
                        // receives the adapter position read below.
                        colorSeleccionado = Colores.getColor(getPosition());
                        if(anterior != null)
                        {
                            anterior.setActivated(false);
                            AnimatorSet animatorSet = new AnimatorSet();
                            // Animates only toward 1, from whatever scale the view currently has.
                            ObjectAnimator animatorX = ObjectAnimator.ofFloat(anterior, "scaleX", 1f);
                            ObjectAnimator animatorY = ObjectAnimator.ofFloat(anterior, "scaleY", 1f);
                            animatorSet.playTogether(animatorX, animatorY);
                            animatorSet.setInterpolator(new OvershootInterpolator());
                            animatorSet.setDuration(200);
                            animatorSet.start();
                        }

                        view.setActivated(true);
                        AnimatorSet animatorSet = new AnimatorSet();
                        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.25f);
                        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.25f);
                        animatorSet.playTogether(animatorX, animatorY);
                        animatorSet.setDuration(200);
                        animatorSet.setInterpolator(new OvershootInterpolator());
                        animatorSet.start();
                        int pos= getAdapterPosition();
                        clickListener.onClickColor(pos, Colores.getColor(pos));
                        anterior = view;
                    }
                }
            });
        }
    }

    public Adaptador_ListaColor(AppCompatActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return Colores.getCantidadColores();
    }

    @Override
    public void onBindViewHolder(ItemVH itemVH, int pos)
    {
        int color = Colores.getColor(pos);
        GradientDrawable drawable = (GradientDrawable)itemVH.color.getBackground();
        // Mutating first gives this row its own drawable state, so tinting one swatch does not
        // tint the others sharing that drawable. MULTIPLY blends the palette color with the
        // shape's base color.
        drawable.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        float escala;
        // Binding re-derives the highlight from colorSeleccionado, so recycled rows lose or gain
        // it without animation.
        if(color == colorSeleccionado)
        {
            anterior = itemVH.itemView;
            escala = 1.25f;
        }
        else
        {
            escala = 1f;
        }
        itemVH.itemView.setActivated((color == colorSeleccionado));
        itemVH.itemView.setScaleX(escala);
        itemVH.itemView.setScaleY(escala);
    }

    @Override
    public ItemVH onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.lista_color_item, viewGroup, false);
        return new ItemVH(v);
    }

    /**
     * Rebinds every swatch so the highlight moves to the new color without any tap.
     */
    public void setColorSeleccionado(int colorSeleccionado) {
        this.colorSeleccionado = colorSeleccionado;
        notifyDataSetChanged();
    }

    public void setOnColorClickListener(OnColorClick listener)
    {
        clickListener = listener;
    }
}
