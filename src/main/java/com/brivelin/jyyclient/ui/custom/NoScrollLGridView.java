/*
 * A GridView measured at the full height of all its items, so that an enclosing scrolling parent
 * does the scrolling.
 */
package com.brivelin.jyyclient.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView：按全部条目的高度测量，可放在可滚动的父控件中
 */
public class NoScrollLGridView extends GridView {

	public NoScrollLGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec with a very large bound lets the grid measure every row; the shift by 2
		// keeps the value inside the bits a MeasureSpec has for size.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
