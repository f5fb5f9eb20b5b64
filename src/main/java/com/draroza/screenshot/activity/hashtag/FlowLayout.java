/*
 * Places child views left to right and wraps to a new row when the next child would pass the
 * available width. onMeasure measures each child and sizes the layout from the rows that result.
 * onLayout walks the children the same way to place them, so both passes must keep the same
 * wrapping rule. Children use FlowLayoutParams, which adds one pixel after each child across and
 * one pixel below it.
 */
package com.draroza.screenshot.activity.hashtag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {

    /**
     * Set by onMeasure to the largest child height plus vertical margin among all visible
     * children; this class does not read it back.
     */
    public int lineHeight;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only FlowLayoutParams are accepted, so both passes can cast each child's params without
        // checking.
        return p instanceof FlowLayoutParams;
    }

    @Override
    public ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new FlowLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // XML attributes are ignored; every child gets the fixed margins of FlowLayoutParams.
        return new FlowLayoutParams();
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Params from elsewhere are replaced rather than converted, so their width and height are
        // dropped.
        return new FlowLayoutParams();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Here the wrap limit is the full width, right minus left, padding included.
        int maxWidth = right - left;
        int childCount = this.getChildCount();
        int xPos = getPaddingLeft();
        int yPos = getPaddingTop();
        int maxLineHeight = 0;

        for (int i = 0; i < childCount; i++) {
            View child = this.getChildAt(i);
            // GONE children are skipped in both passes and take no room; INVISIBLE ones still take
            // space.
            if (child.getVisibility() != GONE) {
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();

                FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

                // Each row advances by the running maximum of child height plus vertical margin,
                // updated before the wrap test exactly as in the measure pass.
                maxLineHeight = Math.max(maxLineHeight, height + lp.verticalMargin);
                // Example: with width 100, no padding and children 60 and 50 wide, the first goes
                // at x 0 and xPos becomes 61; 61 + 50 > 100, so the second goes to x 0 one row
                // lower. maxLineHeight is not reset at a wrap, so each row step uses the tallest
                // child seen so far.
                if (xPos + width > maxWidth) {
                    xPos = getPaddingLeft();
                    yPos = yPos + maxLineHeight;
                }

                child.layout(xPos, yPos, xPos + width, yPos + height);
                // Moves past the child plus one pixel of horizontal margin.
                xPos += width + lp.horizontalMargin;
            }
        }
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // Available width and height exclude padding; maxWidth is both the wrap limit and the
        // width reported at the end.
        int maxWidth = MeasureSpec.getSize(widthSpec) - getPaddingLeft() - getPaddingRight();
        int maxHeight = MeasureSpec.getSize(heightSpec) - getPaddingTop() - getPaddingBottom();
        int childCount = this.getChildCount();
        int xPos = getPaddingLeft();
        int yPos = getPaddingTop();

        int childHeightMeasureSpec;
        // Under AT_MOST, children may be as tall as the space left after padding; under EXACTLY or
        // UNSPECIFIED they are measured with no height limit.
        if (MeasureSpec.getMode(heightSpec) == MeasureSpec.AT_MOST) {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        } else {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        int maxLineHeight = 0;

        for (int i = 0; i < childCount; i++) {
            View child = this.getChildAt(i);
            if (child.getVisibility() != GONE) {
                FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
                // Each child is capped at the inner width.
                child.measure(
                        MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                        childHeightMeasureSpec
                );
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();

                maxLineHeight = Math.max(maxLineHeight, childHeight + lp.verticalMargin);
                if (xPos + childWidth > maxWidth) {
                    xPos = getPaddingLeft();
                    yPos = yPos + maxLineHeight;
                }
                xPos += childWidth + lp.horizontalMargin;
            }
        }

        this.lineHeight = maxLineHeight;
        // UNSPECIFIED gives the top of the last row plus the row step. With no top padding and two
        // rows of 20-pixel children, the step is 21, yPos ends at 21 and the height is 42. AT_MOST
        // caps this at the available height, and EXACTLY keeps the available height; bottom
        // padding is not added.
        if (MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED) {
            maxHeight = yPos + maxLineHeight;
        } else if (MeasureSpec.getMode(heightSpec) == MeasureSpec.AT_MOST) {
            int resultHeight = yPos + maxLineHeight;
            maxHeight = resultHeight < maxHeight ? resultHeight : maxHeight;
        }

        // The width reported is the inner width, without padding.
        this.setMeasuredDimension(maxWidth, maxHeight);
    }

    /**
     * Params with a 0 by 0 size and fixed one-pixel spacing, read by both passes.
     */
    public static final class FlowLayoutParams extends ViewGroup.LayoutParams {

        public final int horizontalMargin = 1;
        public final int verticalMargin = 1;

        public FlowLayoutParams() {
            super(0, 0);
        }

    }
}
