/*
 * Draws count copies of one Drawable in a horizontal row, centered within the padding, with the
 * item at index selection in the selected state. Each setter stores a value only when it changed,
 * calls requestLayout when the value affects size, then calls refresh. refresh invalidates
 * directly on the thread that constructed the view and uses postInvalidate from any other.
 * onMeasure sizes from the drawable's intrinsic size, the gap and the padding, while onDraw lays
 * the row out again from the actual width.
 */
package com.priravan.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that displays a row of indicators based on selection
 */
public class SelectionIndicator extends View {

  public static final int SCALE_TYPE_WRAP_CONTENT = 0;
  public static final int SCALE_TYPE_FILL_PARENT = 1;

  private long threadId;

  private int gap;
  private int count;
  private int selection;
  private int scaleType;
  private Drawable indicator;

  public SelectionIndicator(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initialize();
  }

  public SelectionIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize();
  }

  public SelectionIndicator(Context context) {
    super(context);
    initialize();
  }

  public int getCount() {
    return count;
  }

  public int getSelection() {
    return selection;
  }

  public int getGap() {
    return gap;
  }

  public int getScaleType() {
    return scaleType;
  }

  public void setCount(int count) {
    // Negative counts are stored as 0, which onDraw treats as nothing to draw.
    if (count <= 0) {
      count = 0;
    }
    if (count != this.count) {
      this.count = count;
      requestLayout();
      refresh();
    }
  }

  public void setIndicatorResource(int resId) {
    setIndicatorDrawable(getContext().getResources().getDrawable(resId));
  }

  public void setIndicatorDrawable(Drawable indicator) {
    this.indicator = indicator;
    requestLayout();
    refresh();
  }

  public void setInterval(int gap) {
    if (gap != this.gap) {
      this.gap = gap;
      requestLayout();
      refresh();
    }
  }

  /**
   * No requestLayout, since the measured size does not depend on the selection. The initial -1, or
   * any index outside 0..count-1, highlights nothing.
   */
  public void setSelection(int selection) {
    if (selection != this.selection) {
      this.selection = selection;
      refresh();
    }
  }

  public void setScaleType(int scaleType) {
    if (scaleType != this.scaleType) {
      this.scaleType = scaleType;
      requestLayout();
      refresh();
    }
  }

  private void initialize() {
    threadId = Thread.currentThread().getId();
    selection = -1;
    scaleType = SCALE_TYPE_WRAP_CONTENT;
  }

  private void refresh() {
    long curThreadId = Thread.currentThread().getId();
    if (curThreadId == threadId) {
      invalidate();
    } else {
      postInvalidate();
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
    int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
    int measuredWidth = 0, measuredHeight = 0;
    // Wrap mode is count intrinsic widths plus count-1 gaps plus horizontal padding: three 10 px
    // indicators, a 4 px gap and 2 px padding per side give 30 + 8 + 4 = 42, capped by the spec
    // size under AT_MOST. A scaleType other than the two constants leaves the width 0.
    if (widthSpecMode != MeasureSpec.EXACTLY) {
      if (scaleType == SCALE_TYPE_WRAP_CONTENT) {
        measuredWidth = (indicator == null ? 0 : indicator.getIntrinsicWidth()) * count + gap
            * (count - 1) + getPaddingLeft() + getPaddingRight();
        if (widthSpecMode == MeasureSpec.AT_MOST) {
          measuredWidth = Math.min(measuredWidth, widthSpecSize);
        }
      } else if (scaleType == SCALE_TYPE_FILL_PARENT) {
        measuredWidth = widthSpecSize;
      }
    } else {
      measuredWidth = widthSpecSize;
    }
    if (heightSpecMode != MeasureSpec.EXACTLY) {
      measuredHeight = (indicator != null ? indicator.getIntrinsicHeight() : 0)
          + getPaddingTop() + getPaddingBottom();
      if (heightSpecMode == MeasureSpec.AT_MOST) {
        measuredHeight = Math.min(measuredHeight, heightSpecSize);
      }
    } else {
      measuredHeight = heightSpecSize;
    }
    setMeasuredDimension(measuredWidth, measuredHeight);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (indicator != null && count != 0) {
      int indicatorWidth = 0;
      if (scaleType == SCALE_TYPE_WRAP_CONTENT) {
        indicatorWidth = indicator.getIntrinsicWidth();
      } else if (scaleType == SCALE_TYPE_FILL_PARENT) {
        // Fill mode divides the width inside the padding, minus gaps, evenly.
        indicatorWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - gap * (count - 1))
            / count;
      }
      int indicatorHeight = indicator.getIntrinsicHeight();
      // dx splits the leftover width evenly on both sides: in fill mode with width 100, no
      // padding, gap 4 and count 3, each indicator is (100 - 8) / 3 = 30 and dx = (100 - 90 - 8) /
      // 2 = 1. dy centers the intrinsic height the same way.
      int dx = (getWidth() - getPaddingLeft() - getPaddingRight() - count * indicatorWidth - gap
          * (count - 1))
          / 2;
      int dy = (getHeight() - getPaddingTop() - getPaddingBottom() - indicatorHeight) / 2;
      int curL = getPaddingLeft() + dx, curT = getPaddingTop() + dy;
      int maxR = getRight() - getPaddingRight(), maxB = getBottom() - getPaddingBottom();
      // The single drawable serves every slot, so its bounds and state are reset each iteration
      // before it draws.
      for (int i = 0; i < count; i++) {
        indicator.setBounds(curL, curT, Math.min(curL + indicatorWidth, maxR), Math.min(curT
            + indicatorHeight, maxB));
        if (i == selection) {
          indicator.setState(new int[] {
            android.R.attr.state_selected
          });
        } else {
          indicator.setState(null);
        }
        indicator.draw(canvas);
        curL += gap + indicatorWidth;
      }
    }
  }

}
