/*
 * Text view that takes its typeface from an asset under fonts/, named by the customTextFont
 * attribute in XML.
 */
package com.tortetor.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.tortetor.assistivetouch.R;

public class CustomTextView extends AppCompatTextView {
	public CustomTextView(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, android.R.attr.textViewStyle);
		applyCustomFont(context, attributeSet);
	}

	public CustomTextView(Context context, AttributeSet attributeSet, int i) {
		super(context, attributeSet, i);
		applyCustomFont(context, attributeSet);
	}

	/**
	 * Without attributes or a customTextFont value the default typeface stays. A value such as
	 * x.ttf loads fonts/x.ttf. The TypedArray is recycled after reading.
	 */
	private void applyCustomFont(Context context, AttributeSet attributeSet) {
		AssetManager assetManager = context.getAssets();
		StringBuffer stringBuffer = new StringBuffer("fonts/");
		if (attributeSet != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attributeSet, new int[]{R.attr.customTextFont});
			String string = typedArray.getString(0);
			if (string != null) {
				setTypeface(Typeface.createFromAsset(assetManager, stringBuffer.append(string).toString()));
			}
			typedArray.recycle();
		}
	}
}
