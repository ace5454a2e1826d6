package com.elrerex.likphoto;

/**
 * The attribute sets the custom widgets read from their XML, declared in res/values/attrs.xml.
 */
public final class ThemeAttrs {

	/** PageIndicator: dotCount, activeDot, dotDrawable, dotSpacing, gravity, dotType, in that order. */
	public static final int[] viewAttrs = R.styleable.PageIndicator;

	/** RowLayout: horizontalSpacing, verticalSpacing. */
	public static final int[] progressAttrs = R.styleable.RowLayout;

	/** TextViewPlus: customFont. */
	public static final int[] extraAttrs = R.styleable.TextViewPlus;

	private ThemeAttrs() {
	}
}
