package com.tortetor.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tortetor.assistivetouch.R;

import app.core.anim.AnimationHelper;

/**
 * The full-screen, transparent window of the floating panel. root_view is the panel; a tap
 * around it closes the window.
 */
public class PopupMenuDialog extends Dialog {

    private ObjectAnimator showAnimator;

    public PopupMenuDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // taps on the panel itself never reach onTouchEvent
        findViewById(R.id.root_view).setOnClickListener(v -> {
        });
    }

    /**
     * Shows the panel centred, growing out of the chathead whose window is at x, y.
     */
    public void showAt(int x, int y, int iconWidth) {
        show();
        View root = findViewById(R.id.root_view);
        place(root, Gravity.CENTER, 0, 0);
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // snapped chatheads may sit at x = screen width; their window is kept on screen
        float fromX = Math.min(Math.max(x, 0), dm.widthPixels - iconWidth) + iconWidth / 2f - dm.widthPixels / 2f;
        float fromY = Math.min(Math.max(y, 0), dm.heightPixels - iconWidth) + iconWidth / 2f - dm.heightPixels / 2f;
        float fromScale = (float) iconWidth / Math.max(panelWidth(root), 1);
        animate(root, PropertyValuesHolder.ofFloat(View.TRANSLATION_X, fromX, 0f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, fromY, 0f),
                PropertyValuesHolder.ofFloat(View.SCALE_X, fromScale, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, fromScale, 1f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f));
    }

    /**
     * Shows the panel beside the chathead at x, y: on its right when it is on the left half of
     * the screen, else on its left, kept on screen.
     */
    public void showAnchored(int iconWidth, int x, int y) {
        show();
        View root = findViewById(R.id.root_view);
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int width = panelWidth(root);
        int height = root.getLayoutParams().height > 0 ? root.getLayoutParams().height : root.getHeight();
        int left = x + iconWidth / 2 < dm.widthPixels / 2 ? x + iconWidth : x - width;
        int top = y + iconWidth / 2 - height / 2;
        left = Math.max(0, Math.min(left, dm.widthPixels - width));
        top = Math.max(0, Math.min(top, dm.heightPixels - height));
        place(root, Gravity.TOP | Gravity.LEFT, left, top);
        animate(root, PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f));
    }

    // anchored: the panel closes the same way either way
    public void setDismissHandler(DialogInterface.OnDismissListener listener, boolean anchored) {
        setOnDismissListener(listener);
    }

    /**
     * Hides the window but keeps the dialog, so a later show() brings it back as it was.
     */
    public void minimize() {
        hide();
    }

    // after a rotation: back to the centre, no leftover transform
    public void resetLayout() {
        View root = findViewById(R.id.root_view);
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        place(root, Gravity.CENTER, 0, 0);
        clearTransform(root);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // only touches outside root_view get here; a tap there closes the panel
        View root = findViewById(R.id.root_view);
        int[] p = new int[2];
        root.getLocationInWindow(p);
        boolean outside = event.getX() < p[0] || event.getX() > p[0] + root.getWidth()
                || event.getY() < p[1] || event.getY() > p[1] + root.getHeight();
        if (outside && event.getAction() == MotionEvent.ACTION_UP && isShowing()) {
            dismiss();
        }
        return outside || super.onTouchEvent(event);
    }

    private static int panelWidth(View root) {
        return root.getLayoutParams().width > 0 ? root.getLayoutParams().width : root.getWidth();
    }

    private static void place(View root, int gravity, int left, int top) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) root.getLayoutParams();
        params.gravity = gravity;
        params.leftMargin = left;
        params.topMargin = top;
        root.setLayoutParams(params);
    }

    private void animate(View root, PropertyValuesHolder... values) {
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        showAnimator = ObjectAnimator.ofPropertyValuesHolder(root, values);
        showAnimator.setDuration(AnimationHelper.scaledDuration(getContext(), 250));
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                clearTransform(root);
            }
        });
        showAnimator.start();
    }

    private static void clearTransform(View root) {
        root.setTranslationX(0f);
        root.setTranslationY(0f);
        root.setScaleX(1f);
        root.setScaleY(1f);
        root.setAlpha(1f);
    }
}
