/*
 * Flows the visible children into lines during onMeasure and keeps the shown lines in mLines,
 * which onLayout then places and drawChild consults, so a measure pass must come before layout and
 * drawing. A child starts a new line when spacing plus its width would pass the line's width.
 * Lines past mMaxLines are counted but not kept, and their children get zero-sized bounds. With
 * mVariable set, both passes shorten the first line by mMoreBtnWidth so a "more" button fits
 * beside it.
 */
package com.priravan.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out left to right in as many lines as they need (tags, hot words), with
 * spacing between them, showing at most maxLines lines. Lines can be packed to the left, centred
 * or stretched to the full width.
 */
public class FlowLayout extends ViewGroup {

    /**
     * Told when the children need more lines than are shown, so a "more" button can appear.
     */
    public interface OnMoreBtnVisibleListener {
        /**
         * Called at the end of each measure pass in which the lines started exceed mMaxLines, so
         * it can fire more than once.
         */
        void onMoreBtnVisible();
    }

    /**
     * Told the height the layout measured.
     */
    public interface onMeasureFlowLayoutHeightListener {
        /**
         * Receives the height after resolveSize against the parent's spec, on every measure pass.
         */
        void onMeasureHeight(int height);
    }

    public static final int STYLE_LEFT = 0;
    public static final int STYLE_CENTER = 1;
    /**
     * Each line is stretched to the full width, its children sharing the rest.
     */
    public static final int STYLE_FILL = 2;

    private int mHorizontalSpacing = 0;
    private int mVerticalSpacing = 0;
    /**
     * Integer.MAX_VALUE keeps every line.
     */
    private int mMaxLines = Integer.MAX_VALUE;
    private int mStyle = STYLE_LEFT;
    private boolean mVariable = false;
    /**
     * Subtracted from the first line's width, and only when mVariable is set.
     */
    private int mMoreBtnWidth = 0;
    private boolean mInRecycleView = false;
    private OnMoreBtnVisibleListener mMoreBtnVisibleListener;
    private onMeasureFlowLayoutHeightListener mMeasureHeightListener;

    /**
     * The lines kept by the last onMeasure, at most mMaxLines of them; onLayout, isShown and
     * getWidestLine all read it.
     */
    private final List<Line> mLines = new ArrayList<Line>();

    public FlowLayout(Context context) {
        super(context);
    }

    /**
     * Each spacing and line-count setter asks for a layout only when the value changes.
     */
    public void setHorizontalSpacing(int spacing) {
        if (mHorizontalSpacing != spacing) {
            mHorizontalSpacing = spacing;
            requestLayout();
        }
    }

    public void setVerticalSpacing(int spacing) {
        if (mVerticalSpacing != spacing) {
            mVerticalSpacing = spacing;
            requestLayout();
        }
    }

    public void setMaxLines(int maxLines) {
        if (mMaxLines != maxLines) {
            mMaxLines = maxLines;
            requestLayout();
        }
    }

    /**
     * STYLE_LEFT, STYLE_CENTER or STYLE_FILL.
     */
    public void setStyle(int style) {
        mStyle = style;
        requestLayout();
    }

    /**
     * With true the first line leaves room at its right end for the "more" button.
     */
    public void setVariable(boolean variable) {
        mVariable = variable;
        requestLayout();
    }

    public void setMoreBtnWidth(int width) {
        mMoreBtnWidth = width;
        requestLayout();
    }

    public void setMoreBtnVisible(OnMoreBtnVisibleListener listener) {
        mMoreBtnVisibleListener = listener;
    }

    public void setFlowLayoutMeasureHeight(onMeasureFlowLayoutHeightListener listener) {
        mMeasureHeightListener = listener;
    }

    /**
     * With true only the children on the shown lines are drawn.
     */
    public void setInRecycleView(boolean inRecycleView) {
        mInRecycleView = inRecycleView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Under UNSPECIFIED the content width is Integer.MAX_VALUE, so the parent does not limit
        // the lines.
        int contentWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        mLines.clear();
        Line line = null;
        int totalLines = 0;
        // Children may be as wide as the content but no wider; their heights are left free, and
        // each line takes the height of its tallest child.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, contentWidth),
                widthMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(childWidthSpec, childHeightSpec);
            int lineWidth = contentWidth;
            // totalLines is 0 before the first line and 1 while it is being filled, so only the
            // first line is checked against the shortened width.
            if (mVariable && totalLines <= 1) {
                lineWidth -= mMoreBtnWidth;
            }
            // Example: width 300, spacing 10, children 100 wide: the second child fits
            // (100+10+100=210), the third would reach 320 and starts a new line. A child wider
            // than the line still goes on an empty line.
            if (line == null || (line.views.size() > 0
                    && line.width + mHorizontalSpacing + child.getMeasuredWidth() > lineWidth)) {
                line = new Line();
                totalLines++;
                // Lines past mMaxLines still count toward the overflow callback but are not kept;
                // their children are added to the unkept line and so are never laid out visibly.
                if (totalLines <= mMaxLines) {
                    mLines.add(line);
                }
            }
            line.add(child);
        }

        // Spacing is added between lines only, not above the first.
        int height = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < mLines.size(); i++) {
            height += mLines.get(i).height;
            if (i > 0) {
                height += mVerticalSpacing;
            }
        }
        // Under UNSPECIFIED the width shrinks to the widest kept line; in any other mode it takes
        // the spec's size as given.
        int measuredWidth = widthMode == MeasureSpec.UNSPECIFIED ? getWidestLine() : widthSize;
        int measuredHeight = resolveSize(height, heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);

        if (totalLines > mMaxLines && mMoreBtnVisibleListener != null) {
            mMoreBtnVisibleListener.onMoreBtnVisible();
        }
        if (mMeasureHeightListener != null) {
            mMeasureHeightListener.onMeasureHeight(measuredHeight);
        }
    }

    private int getWidestLine() {
        int widest = 0;
        for (Line line : mLines) {
            widest = Math.max(widest, line.width);
        }
        return widest + getPaddingLeft() + getPaddingRight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int contentWidth = r - l - getPaddingLeft() - getPaddingRight();
        int y = getPaddingTop();
        for (int i = 0; i < mLines.size(); i++) {
            Line line = mLines.get(i);
            int lineWidth = contentWidth;
            // Must match the shortening in onMeasure, or the first line would be packed for one
            // width and aligned for another.
            if (mVariable && i == 0) {
                lineWidth -= mMoreBtnWidth;
            }
            line.layout(getPaddingLeft(), y, lineWidth);
            y += line.height + mVerticalSpacing;
        }
        // Children past the shown lines are laid out empty, so they take no room.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children end up here as well, since they are on no line.
            if (!isShown(child)) {
                child.layout(0, 0, 0, 0);
            }
        }
    }

    /**
     * A linear search over every kept line, so each call can cost up to the number of children.
     */
    private boolean isShown(View child) {
        for (Line line : mLines) {
            if (line.views.contains(child)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // With mInRecycleView set, the children of dropped lines are not drawn at all.
        if (mInRecycleView && !isShown(child)) {
            return false;
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    /**
     * One line of children.
     */
    private class Line {
        final List<View> views = new ArrayList<View>();
        int width = 0;
        int height = 0;

        /**
         * Spacing goes before each view but the first, so width is the exact span of the line.
         */
        void add(View view) {
            if (views.size() > 0) {
                width += mHorizontalSpacing;
            }
            views.add(view);
            width += view.getMeasuredWidth();
            height = Math.max(height, view.getMeasuredHeight());
        }

        void layout(int left, int top, int lineWidth) {
            int size = views.size();
            // A line wider than lineWidth, such as one with a single oversized child, gets no
            // stretch or shift.
            int remain = Math.max(0, lineWidth - width);
            int extra = 0;
            int x = left;
            if (mStyle == STYLE_FILL && size > 0) {
                // Example: lineWidth 300 and two views spanning 210 give remain 90, so each view
                // gets 45 more; what an uneven division leaves over stays unused at the end.
                extra = remain / size;
            } else if (mStyle == STYLE_CENTER) {
                // Centring shifts the whole line by half the leftover, 45 in the example above.
                x += remain / 2;
            }
            for (int i = 0; i < size; i++) {
                View view = views.get(i);
                int w = view.getMeasuredWidth() + extra;
                int h = view.getMeasuredHeight();
                if (extra > 0) {
                    // Stretched views are measured again at their new exact size so their contents
                    // fit the wider bounds.
                    view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                }
                // Shorter children are centred in the height of the line.
                int childTop = top + (height - h) / 2;
                view.layout(x, childTop, x + w, childTop + h);
                x += w + mHorizontalSpacing;
            }
        }
    }
}
