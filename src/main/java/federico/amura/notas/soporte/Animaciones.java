/*
 * Creates property animators for views: alpha fades, a fade-out-then-in swap, height and width
 * resizing through layout params, a scale-and-fade for showing or hiding a button, vertical moves
 * and background color blends. Each method builds and returns an animator without starting it, so
 * the caller must call start(). Every method except cambiarColor treats a duration of -1 as
 * keeping the animator's default. Most take an optional Runnable, which an end listener runs.
 * Instance methods are reached through one lazily created shared instance, and cambiarColor is
 * static.
 */
package federico.amura.notas.soporte;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

public class Animaciones {
    private static Animaciones instancia;

    /**
     * Created on the first call and reused by every later caller.
     */
    public static Animaciones getInstancia() {
        if (instancia == null)
            instancia = new Animaciones();

        return instancia;
    }

    /**
     * Fades the target to 0 and back to 1 in sequence. The Runnable runs when the fade-out ends,
     * while the target is invisible, so a content swap done in it isn't seen.
     */
    public AnimatorSet cambiarConAlpha(int tAnim, final Object objeto, final Runnable run) {
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(objeto, "alpha", 0f);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(objeto, "alpha", 1f);

        fadeOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (run != null) run.run();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        AnimatorSet mAnimatorSet = new AnimatorSet();
        // AnimatorSet.setDuration applies to each child, so a tAnim of 300 gives 300 ms down plus
        // 300 ms up, 600 ms in total.
        if (tAnim != -1) mAnimatorSet.setDuration(tAnim);
        mAnimatorSet.playSequentially(fadeOut, fadeIn);

        return mAnimatorSet;
    }

    public AnimatorSet cambiarConAlpha(Object obj, Runnable run) {
        return cambiarConAlpha(-1, obj, run);
    }

    /**
     * These fadeIn and fadeOut overloads all delegate to alpha. A -1 time or delay leaves the
     * default in place.
     */
    public ObjectAnimator fadeIn(int tAnim, int tDelay, Object objeto, Runnable r) {
        return alpha(true, tAnim, tDelay, objeto, r);
    }
    public ObjectAnimator fadeOut(int tAnim, int tDelay, Object objeto, Runnable r) {
        return alpha(false, tAnim, tDelay, objeto, r);
    }

    public ObjectAnimator fadeIn(Object objeto) {
        return alpha(true, -1, -1, objeto, null);
    }

    public ObjectAnimator fadeOut(Object objeto) {
        return alpha(false, -1, -1, objeto, null);
    }

    public ObjectAnimator fadeIn(Object objeto, Runnable r) {
        return alpha(true, -1, -1, objeto, r);
    }

    public ObjectAnimator fadeOut(int tAnim, Object objeto, Runnable r) {
        return alpha(false, tAnim, -1, objeto, r);
    }

    public ObjectAnimator fadeIn(int tAnim, Object objeto, Runnable r) {
        return alpha(true, tAnim, -1, objeto, r);
    }

    public ObjectAnimator fadeOut(Object objeto, Runnable r) {
        return alpha(false, -1, -1, objeto, r);
    }

    /**
     * A single target value makes the animator start from the object's current alpha. Android also
     * calls onAnimationEnd after a cancel, so r runs whether the fade finishes or is cancelled.
     */
    private ObjectAnimator alpha(boolean aparecer, int tAnim, int tDelay, final Object objeto, final Runnable r) {
        ObjectAnimator fade = ObjectAnimator.ofFloat(objeto, "alpha", (aparecer) ? 1 : 0);

        if (tAnim != -1) fade.setDuration(tAnim);

        fade.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (r != null) r.run();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        // The delay is applied before the returned animator is started, and -1 means no delay.
        if (tDelay != -1) fade.setStartDelay(tDelay);

        return fade;
    }

    /**
     * Animates from the view's measured height to h, writing layoutParams.height on each frame.
     * For example, 100 to 300 passes through values such as 200 along an ease-in-out curve. A view
     * not yet laid out reports height 0, so it grows from 0.
     */
    public ValueAnimator cambiarHeight(int tAnim, int h, final View v, final Runnable r) {
        ValueAnimator anim = ValueAnimator.ofInt(v.getHeight(), h);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = val;
                // Changing the params alone doesn't re-measure the view, so each frame needs
                // requestLayout to take effect.
                v.requestLayout();
            }
        });

        if (tAnim != -1) anim.setDuration(tAnim);

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (r != null) r.run();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        return anim;
    }

    /**
     * Works the same way as cambiarHeight, but reads getWidth and writes layoutParams.width.
     */
    public ValueAnimator cambiarWidth(int tAnim, int w, final View v, final Runnable r) {
        ValueAnimator anim = ValueAnimator.ofInt(v.getWidth(), w);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.width = val;
                v.requestLayout();
            }
        });

        if (tAnim != -1) anim.setDuration(tAnim);

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (r != null) r.run();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        return anim;
    }

    public ValueAnimator cambiarWidth(int w, View v) {
        return cambiarWidth(-1, w, v, null);
    }

    public ValueAnimator cambiarHeight(int h, final View v) {
        return cambiarHeight(-1, h, v, null);
    }

    public ValueAnimator cambiarHeight(int h, final View v, final Runnable r) {
        return cambiarHeight(-1, h, v, r);
    }

    /**
     * When showing, scale and alpha go from 0 to 1, and when hiding from 1 to 0. The overshoot
     * interpolator briefly pushes the scale past its end value before settling.
     */
    public AnimatorSet animarAparecerFab(final View fab, int tAnim, final boolean mostrar) {
        int s1 = (mostrar)? 0 : 1;
        int s2 = (mostrar)? 1 : 0;

        ObjectAnimator sX = ObjectAnimator.ofFloat(fab, "scaleX", s1, s2);
        ObjectAnimator sY = ObjectAnimator.ofFloat(fab, "scaleY", s1, s2);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(fab, "alpha", s1, s2);

        AnimatorSet mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(sX, sY, alpha);
        mAnimatorSet.setInterpolator(new OvershootInterpolator());
        if (tAnim != -1) mAnimatorSet.setDuration(tAnim);
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!mostrar) fab.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Set visible at the start so the grow-in is seen. When hiding, GONE waits until
                // the shrink has ended.
                if (mostrar) {
                    fab.setVisibility(View.VISIBLE);
                }
            }
        });

        return mAnimatorSet;
    }

    public AnimatorSet animarAparecerFab(final View fab, final boolean mostrar) {
        return animarAparecerFab(fab, -1, mostrar);
    }

    /**
     * Animates the absolute "y" property from the current position to y, so it moves the view
     * rather than resizing it.
     */
    public ObjectAnimator moverY(int tAnim, int y, final View v, final Runnable r) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(v, "y", y);
        if (tAnim != -1) anim.setDuration(tAnim);

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (r != null) r.run();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        return anim;
    }

    /**
     * Blends the background from colorDe to colorA channel by channel with ArgbEvaluator. Unlike
     * the instance methods, tAnim is applied unconditionally, and AnimatorSet.setDuration rejects
     * negative values, so -1 is not a default here.
     */
    public static AnimatorSet cambiarColor(int tAnim, final View view, int colorDe, int colorA) {
        AnimatorSet anim = new AnimatorSet();
        anim.setDuration(tAnim);

        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),
                colorDe, colorA);
        
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                view.setBackgroundColor((Integer) animator.getAnimatedValue());
            }

        });

        anim.playTogether(colorAnimation);

        return anim;
    }
}
