/*
 * Measures like a normal LinearLayout, then sets the width to 1.05 times the measured height and
 * ignores the width spec. For example, a height of 200 px gives a width of 210 px.
 */
package com.tortetor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLinearLayoutLand extends LinearLayout {
    public SquareLinearLayoutLand(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
                             final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int height = getMeasuredHeight();
        setMeasuredDimension((int) (height * 1.05), height);
    }
}
