/*
 * A ListView that caps its measured height at a maxHeight value read from XML, and measures
 * normally when the value is absent or not positive.
 */
package com.qihoo360.accounts.sso.widget;

import accountx.AccountResources;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListView;

public class MaxHeightListView extends ListView {

	private final int minHeight = -1;
	private int maxHeight = -1;

	public MaxHeightListView(Context context) {
		super(context);
		readAttributes(context, null);
	}

	public MaxHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public MaxHeightListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	/**
	 * With no attributes, or when the XML omits maxHeight, the value falls back to minHeight,
	 * which is -1, so onMeasure applies no cap.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					AccountResources.StyleableRes.MaxHeightListView);
			maxHeight = a.getDimensionPixelSize(
					AccountResources.StyleableRes.MaxHeightListView_maxHeight,
					minHeight);
			a.recycle();
		} else
			maxHeight = minHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A cap only takes effect when it is smaller than the size the parent offers, and the
		// parent's mode is kept; e.g. a 300px cap under an AT_MOST 800px spec becomes AT_MOST
		// 300px, while a 900px cap leaves the spec unchanged.
		if (maxHeight > 0) {
			int listTotalHeightMax = MeasureSpec.getSize(heightMeasureSpec);
			if (maxHeight < listTotalHeightMax) {
				int measureMode = MeasureSpec.getMode(heightMeasureSpec);
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight,
						measureMode);
			}
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
