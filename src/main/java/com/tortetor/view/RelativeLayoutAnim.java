/*
 * A RelativeLayout that loads a fast zoom-in animation and a fast fade-out animation when it is
 * built. When either one ends, it clears the view's animation. Both are public fields, and callers
 * start them.
 */
package com.tortetor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.tortetor.assistivetouch.R;

public class RelativeLayoutAnim extends RelativeLayout {

    public Animation zoomInAnimation, fadeOutAnimation;

    public RelativeLayoutAnim(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations(context, attrs);
    }

    /**
     * Called from the constructor, so both fields are set once construction returns.
     */
    public final void initAnimations(Context context, AttributeSet attrs) {
        zoomInAnimation = AnimationUtils.loadAnimation(context, R.anim.zoom_in_fast);
        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out_fast);
        zoomInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removes the finished zoom-in from this layout.
                clearAnimation();
            }
        });
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removes the finished fade-out from this layout.
                clearAnimation();
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

    }

    public void setEnableAnimation(boolean y) {
    }
}
