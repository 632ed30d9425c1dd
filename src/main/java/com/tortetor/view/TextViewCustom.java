/*
 * An AppCompatTextView that, when inflated from XML, replaces its typeface with the font file at
 * the asset path fonts/OpenSansLight.ttf. It loads that file again each time one is built.
 */
package com.tortetor.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewCustom extends AppCompatTextView {

    public TextViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.textViewStyle);
        applyFont(context);
    }

    public final void applyFont(Context context) {
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSansLight.ttf");
        setTypeface(myTypeface);
    }
}
