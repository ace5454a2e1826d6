package com.elrerex.tool.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.elrerex.likphoto.R;

/**
 * A layout that arranges its children in rows, starting a new row when the
 * next child no longer fits into the current one.
 * 
 * attrs.xml declare a declare-styleable for this class
 */
public class RowLayout extends ViewGroup {

	static private String TAG = RowLayout.class.getSimpleName();

	private int horizontalSpacing = 2;
	private int verticalSpacing = 2;

	/**
	 * This is computed in onMeasure and reused by onLayout. Every row advances by the same value,
	 * which is the tallest child plus verticalSpacing.
	 */
	private int rowHeight; // Height of the tallest item plus vertical spacing

	public RowLayout(Context context) {
		super(context);
	}

	public RowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.RowLayout);
		horizontalSpacing = a.getInteger(R.styleable.RowLayout_horizontalSpacing, horizontalSpacing);
		verticalSpacing = a.getInteger(R.styleable.RowLayout_verticalSpacing, verticalSpacing);
		a.recycle();
	}


	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int width = r - l;
		int xpos = getPaddingLeft();
		int ypos = getPaddingTop();

		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				final int childw = child.getMeasuredWidth();
				final int childh = child.getMeasuredHeight();
				// A child that would pass the right edge starts a new row at the left padding.
				if (xpos + childw > width) {
					xpos = getPaddingLeft();
					ypos += rowHeight;
				}
				child.layout(xpos, ypos, xpos + childw, ypos + childh);
				xpos += childw + horizontalSpacing;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width must be bounded, because rows wrap against it.
		assert MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;

		final int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		final int count = getChildCount();

		int xpos = getPaddingLeft();
		// Rows are counted from the top of the content; the padding is added when the size is set.
		int ypos = 0;

		int childHeightMeasureSpec;
		// Under an AT_MOST parent, children are limited to the available height. In every other
		// mode, including EXACTLY, their height is left unspecified.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.AT_MOST);
		} else {
			childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}

		rowHeight = 0;

		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.measure(
						MeasureSpec
								.makeMeasureSpec(width, MeasureSpec.AT_MOST),
						childHeightMeasureSpec);
				final int childw = child.getMeasuredWidth();
				rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + verticalSpacing);

				// This is the same wrapping rule as in onLayout, so both passes produce identical
				// rows.
				if (xpos + childw > width) {
					xpos = getPaddingLeft();
					ypos += rowHeight;
				}

				xpos += childw + horizontalSpacing;
			}
		}

		// UNSPECIFIED ends at the bottom of the last row. AT_MOST shrinks to that bottom if it is
		// smaller. EXACTLY keeps the given size. With rowHeight 20 and two rows, height is
		// paddingTop+40+paddingBottom.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			height = ypos + rowHeight;

		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			if (ypos + rowHeight < height) {
				height = ypos + rowHeight;
			}
		}
		setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(), height + getPaddingTop() + getPaddingBottom());
	}
}
