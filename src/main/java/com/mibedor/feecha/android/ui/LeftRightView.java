/*
 * onMeasure measures every visible child against the available width, then calls placeChildren
 * without placing to get the height of the rows. onLayout calls the same method with placing on
 * and the final width, so the measured rows and the laid-out rows agree when the two widths match.
 * The spacing and hack setters request a new layout, and GONE children are skipped in both passes.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, starting a new row when the next child does not fit, with
 * the set horizontal and vertical spacing between them.
 * <p>
 * The owner can measure it before it is shown: with reMeasure on, a measure call lays the children
 * out in the width it is given, whatever the spec's mode. The height and width the owner then
 * sets (the hacks) are the size the view reports in the layout passes that follow.
 */
public class LeftRightView extends ViewGroup {

	private int horizontalSpacing;
	private int verticalSpacing;
	private int heightHack;
	private int widthHack;
	private boolean reMeasure;

	public LeftRightView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSpacing(int horizontal, int vertical) {
		horizontalSpacing = horizontal;
		verticalSpacing = vertical;
		requestLayout();
	}

	public int getHeightHack() {
		return heightHack;
	}

	public void setHeightHack(int heightHack) {
		this.heightHack = heightHack;
		requestLayout();
	}

	public void setWidthHack(int widthHack) {
		this.widthHack = widthHack;
		requestLayout();
	}

	public void setReMeasure(boolean reMeasure) {
		this.reMeasure = reMeasure;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A set widthHack replaces the spec's width unless reMeasure is on, and 0 means unset; the
		// spec's mode is never read.
		int width = !reMeasure && widthHack > 0 ? widthHack : MeasureSpec.getSize(widthMeasureSpec);
		// Children may be at most as wide as the space inside the padding, while their height is
		// left unbounded so each reports its full height.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.AT_MOST);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				LayoutParams lp = child.getLayoutParams();
				// getChildMeasureSpec, with no extra padding, turns each child's layout params
				// into a spec within these limits, so MATCH_PARENT takes the whole inner width.
				child.measure(getChildMeasureSpec(childWidthSpec, 0, lp.width), getChildMeasureSpec(childHeightSpec, 0, lp.height));
			}
		}
		int height = placeChildren(width, false);
		// A set heightHack wins over the computed height of the rows while reMeasure is off.
		setMeasuredDimension(width, !reMeasure && heightHack > 0 ? heightHack : height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		placeChildren(r - l, true);
	}

	/**
	 * Flows the measured children into rows within width and returns the height they take. With
	 * layout set, the children are also put in place.
	 */
	private int placeChildren(int width, boolean layout) {
		int right = width - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			// Wraps only if something already sits on this row, so a child wider than the row is
			// placed alone and overflows it. Example: width 100, no padding, spacing 10 and three
			// children 40 wide: x goes 0, then 50, then 100 + 40 > 100 sends the third to x 0 on
			// the next row.
			if (x > getPaddingLeft() && x + childWidth > right) {
				x = getPaddingLeft();
				y += rowHeight + verticalSpacing;
				rowHeight = 0;
			}
			if (layout)
				child.layout(x, y, x + childWidth, y + childHeight);
			x += childWidth + horizontalSpacing;
			rowHeight = Math.max(rowHeight, childHeight);
		}
		// Spacing after the last child of a row adds nothing; with no visible children the height
		// is the top and bottom padding alone.
		return y + rowHeight + getPaddingBottom();
	}
}
