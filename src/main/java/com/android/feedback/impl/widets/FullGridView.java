/*
 * GridView whose measure pass asks for the height of all its rows rather than only the space
 * offered, so it does not scroll on its own.
 */
package com.android.feedback.impl.widets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class FullGridView extends GridView {

	public FullGridView(Context context) {
		this(context, null);
	}
	
	public FullGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public FullGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	// Measure with a practically unbounded height so every row is laid out
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps the mode in the top two bits, so the size is shifted right by two to
		// fit in the remaining bits.
		int heightSize=MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightSize);
	}
	
}
