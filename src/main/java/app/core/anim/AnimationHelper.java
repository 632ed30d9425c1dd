package app.core.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;

import com.tortetor.assistivetouch.EasyTouchApplication;

/**
 * Show/hide transitions. Each one applies its end state in onAnimationEnd (cancel calls it too):
 * the shown view VISIBLE with alpha and scale 1, the hidden one GONE.
 */
public class AnimationHelper {

    private static final long DEFAULT_DURATION = 250;

    /**
     * ms scaled by the display setting: smooth x1.5, normal (or unset) x1, quick x0.5.
     */
    public static long scaledDuration(Context context, long ms) {
        Context app = context.getApplicationContext();
        int type = app instanceof EasyTouchApplication ? ((EasyTouchApplication) app).getAnimationType() : -1;
        if (type == 1) {
            return ms * 3 / 2;
        }
        if (type == 3) {
            return ms / 2;
        }
        return ms;
    }

    private static AnimatorListenerAdapter endState(final View shown, final View hidden) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (shown != null) {
                    shown.setVisibility(View.VISIBLE);
                    shown.setAlpha(1f);
                    shown.setScaleX(1f);
                    shown.setScaleY(1f);
                }
                if (hidden != null) {
                    hidden.setVisibility(View.GONE);
                    // so a later plain setVisibility(VISIBLE) shows it
                    hidden.setAlpha(1f);
                }
            }
        };
    }

    private static ObjectAnimator fade(View view, float from, float to, long ms, View shown, View hidden) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, from, to);
        animator.setDuration(scaledDuration(view.getContext(), ms));
        animator.addListener(endState(shown, hidden));
        return animator;
    }

    public static ObjectAnimator animateHide(View view, long ms, Animator.AnimatorListener listener) {
        ObjectAnimator animator = fade(view, view.getAlpha(), 0f, ms, null, view);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
        return animator;
    }

    // from the current alpha, or from 0 when the view is not showing
    public static void animateShow(View view, long ms) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        fade(view, view.getAlpha(), 1f, ms, view, null).start();
    }

    public static void fadeIn(View view, long ms) {
        view.setVisibility(View.VISIBLE);
        fade(view, 0f, 1f, ms, view, null).start();
    }

    public static ObjectAnimator[] swapViews(View from, View to) {
        to.setScaleX(1f);
        to.setScaleY(1f);
        to.setVisibility(View.VISIBLE);
        ObjectAnimator out = fade(from, from.getAlpha(), 0f, DEFAULT_DURATION, null, from);
        ObjectAnimator in = fade(to, 0f, 1f, DEFAULT_DURATION, to, null);
        out.start();
        in.start();
        return new ObjectAnimator[]{out, in};
    }

    /**
     * view grows out of the anchor (from its size, around its centre; from the centre when anchor
     * is null) to full size while hidden fades out. width is the full size used while view has not
     * been laid out yet.
     */
    public static ObjectAnimator[] showFromAnchor(View anchor, View view, int width, View hidden) {
        float w = view.getWidth() > 0 ? view.getWidth() : width;
        float h = view.getHeight() > 0 ? view.getHeight() : width;
        float startX = 0f;
        float startY = 0f;
        if (anchor != null) {
            int[] a = new int[2];
            int[] v = new int[2];
            anchor.getLocationInWindow(a);
            view.getLocationInWindow(v);
            view.setPivotX(a[0] - v[0] + anchor.getWidth() / 2f);
            view.setPivotY(a[1] - v[1] + anchor.getHeight() / 2f);
            startX = anchor.getWidth() / w;
            startY = anchor.getHeight() / h;
        } else {
            view.setPivotX(w / 2);
            view.setPivotY(h / 2);
        }
        view.setVisibility(View.VISIBLE);
        ObjectAnimator grow = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, startX, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, startY, 1f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f));
        grow.setDuration(scaledDuration(view.getContext(), DEFAULT_DURATION));
        grow.addListener(endState(view, null));
        ObjectAnimator out = fade(hidden, hidden.getAlpha(), 0f, DEFAULT_DURATION, null, hidden);
        grow.start();
        out.start();
        return new ObjectAnimator[]{grow, out};
    }
}
