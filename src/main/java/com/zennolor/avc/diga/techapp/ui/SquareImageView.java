/*
 * An ImageView that always reports a height equal to its measured width, so it appears square and
 * is sized by the width its parent allows. The constructors only pass through to ImageView.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is resolved by super.onMeasure first and then reused as the height, so 200x150
		// becomes 200x200.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = getMeasuredWidth();
		setMeasuredDimension(width, width);
	}
}
