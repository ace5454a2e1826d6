/*
 * A view that draws a row of dots for a paged viewer, using one drawable that is repeated with
 * spacing and positioned by gravity. In mode 0 it draws pageCount dots and marks the one at
 * currentPage as selected. In mode 1 it draws currentPage dots and marks all of them selected. The
 * constructor reads styled attributes while the updating flag blocks layout and redraw requests,
 * then clears the flag. Only currentPage is saved and restored across instance state.
 */
package com.elrerex.tool.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.elrerex.likphoto.R;

/**
 * 分页viewer的页指示器
 */
public class PageIndicator extends View {

	/**
	 * Kept at 1 or more by setPageCount.
	 */
	private int pageCount = 1; // 显示页的个数

	private int gravity = Gravity.CENTER; // 重力

	private int currentPage = 0; // 当前页

	private int pageSpacing = 0; // 页间距

	/**
	 * Only 0 or 1 is accepted from attributes; see onDraw for how each mode uses currentPage.
	 */
	private int indicatorMode = 0; // 指示器模式

	/**
	 * One extra slot is reserved so that the selected state can be merged in beside the view's own
	 * states.
	 */
	private int[] selectedState = onCreateDrawableState(1);

	/**
	 * While true, the overridden invalidate and requestLayout do nothing.
	 */
	private boolean updating; // 是否正在更新

	private Drawable pageDrawable; // drawable

	/**
	 * Static, so every instance shares it and onDraw overwrites it on each call.
	 */
	private static Rect containerRect = new Rect();

	private static Rect drawRect = new Rect();

	public PageIndicator(Context context) {
		this(context, null);

	}

	public PageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.gdPageIndicatorStyle);
	}

	public PageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mergeDrawableStates(this.selectedState, SELECTED_STATE_SET);

		this.updating = true;

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.PageIndicator, defStyle, 0);

		// The page count is set here, and the current page last, because setCurrentPage checks
		// against pageCount and the mode.
		setPageCount(a.getInt(R.styleable.PageIndicator_dotCount, this.pageCount));

		Drawable d = a.getDrawable(R.styleable.PageIndicator_dotDrawable);
		int i;
		if (d != this.pageDrawable) {
			this.pageDrawable = d;
			if (this.pageDrawable != null) {
				i = d.getIntrinsicHeight();
				int j = d.getIntrinsicWidth();
				// A drawable with an intrinsic width or height of -1 is still stored, but it gets
				// no bounds, callback, state or relayout here.
				if ((i != -1) && (j != -1)) {
					d.setBounds(0, 0, d.getIntrinsicWidth(),
							d.getIntrinsicHeight());
					d.setCallback(this);
					if (d.isStateful())
						d.setState(getDrawableState());
					requestLayout();
					invalidate();
				}
			} else {
				requestLayout();
				invalidate();
			}
		}

		i = a.getDimensionPixelSize(R.styleable.PageIndicator_dotSpacing, this.pageSpacing);
		if (i != this.pageSpacing) {
			this.pageSpacing = i;
			requestLayout();
			invalidate();
		}

		i = a.getInt(R.styleable.PageIndicator_gravity, this.gravity);
		if (this.gravity != i) {
			this.gravity = i;
			invalidate();
		}

		i = a.getInt(R.styleable.PageIndicator_dotType, this.indicatorMode);
		if ((i == 0) || (i == 1)) {
			if (this.indicatorMode != i) {
				this.indicatorMode = i;
				invalidate();
			}
		}
		setCurrentPage(a.getInt(R.styleable.PageIndicator_activeDot, this.currentPage));
		a.recycle();
		this.updating = false;
	}

	/**
	 * 设置显示页个数
	 * 
	 * @param count
	 */
	public final void setPageCount(int count) {
		// For example, 0 or -2 becomes 1.
		if (count <= 0)
			count = 1;
		if (this.pageCount != count) {
			this.pageCount = count;
			requestLayout();
			invalidate();
		}
	}

	/**
	 * 设置当前页
	 * 
	 * @param position
	 */
	public final void setCurrentPage(int position) {
		// With pageCount 5, mode 0 keeps 0 to 4 and turns 5 into -1. Mode 1 keeps up to 5 and
		// turns 6 into -1. Any negative value becomes -1.
		if (position < 0)
			position = -1;
		switch (this.indicatorMode) {
		case 0:
			if (position > this.pageCount - 1)
				position = -1;
			break;
		case 1:
			if (position > this.pageCount)
				position = -1;
			break;
		}
		this.currentPage = position;
		invalidate();
	}

	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Rebuilt so that selected dots follow the view's current states as well as the selected
		// state.
		this.selectedState = onCreateDrawableState(1);
		mergeDrawableStates(this.selectedState, SELECTED_STATE_SET);
		invalidate();
	}

	public void invalidate() {
		if (!this.updating)
			super.invalidate();
	}

	protected void onDraw(Canvas canvas) {
		Drawable d = this.pageDrawable;
		if (d == null)
			return;
		int dotCount = 0;
		// In mode 1, a currentPage of 0 or -1 draws nothing.
		if (this.indicatorMode == 0)
			dotCount = this.pageCount;
		else
			dotCount = this.currentPage;
		if (dotCount <= 0)
			return;
		int pageHeight = d.getIntrinsicHeight();
		// With 3 dots of width 10 and spacing 4, the total is 3*(10+4)-4 = 38, with no trailing
		// gap.
		int totalWidth = Math.max(0, dotCount
				* (d.getIntrinsicWidth() + this.pageSpacing) - this.pageSpacing);

		// Apply padding
		int paddingRight = getPaddingRight();
		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();
		containerRect
				.set(paddingLeft, paddingTop, getWidth() - paddingRight,
						getHeight() - paddingBottom);

		// Places a totalWidth by pageHeight box inside the padded area according to gravity. With
		// CENTER, no padding and a width of 100, a 38-wide row starts at left 31.
		Gravity.apply(this.gravity, totalWidth, pageHeight, containerRect,
				drawRect);
		canvas.save();
		canvas.translate(drawRect.left, drawRect.top);
		for (int i = 0; i < dotCount; i++) {
			if (d.isStateful()) {
				int[] state = getDrawableState();
				// In mode 1 every drawn dot is selected; in mode 0 only the dot at index
				// currentPage is.
				if ((this.indicatorMode == 1) || (i == this.currentPage))
					state = this.selectedState;
				d.setState(state);
			}
			d.draw(canvas);
			// Each dot is drawn at the canvas origin, then the canvas shifts right one step;
			// save/restore undoes these shifts.
			canvas.translate(d.getIntrinsicWidth() + this.pageSpacing, 0.0F);
		}
		canvas.restore();
	}

	/**
	 * 测量高度和宽度
	 * 
	 * @param widthMeasureSpec
	 * @param heightMeasureSpec
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		if (this.pageDrawable != null) {
			// Width always makes room for pageCount dots, whatever the mode. resolveSize then fits
			// this wanted size to the parent's spec.
			width += this.pageCount
					* (this.pageDrawable.getIntrinsicWidth() + this.pageSpacing)
					- this.pageSpacing;
			height = this.pageDrawable.getIntrinsicHeight();
		}
		width += getPaddingRight() + getPaddingLeft();
		height += getPaddingBottom() + getPaddingTop();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// The cast expects the state produced by onSaveInstanceState. currentPage is copied
		// straight from it, without setCurrentPage's range checks.
		PageIndicatorSavedState savedState = (PageIndicatorSavedState) state;
		super.onRestoreInstanceState(savedState
				.getSuperState());
		this.currentPage = savedState.currentPage;
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		PageIndicatorSavedState savedState = new PageIndicatorSavedState(
				superState);
		savedState.currentPage = this.currentPage;
		return savedState;
	}

	public void requestLayout() {
		if (!this.updating)
			super.requestLayout();
	}

	/**
	 * Claiming pageDrawable lets its invalidateSelf, routed through the callback set in the
	 * constructor, redraw this view.
	 */
	protected boolean verifyDrawable(Drawable drawable) {
		if ((super.verifyDrawable(drawable))
				|| (drawable == this.pageDrawable))
			return true;
		return false;
	}
}
