/*
 * Draws a vertical strip of 27 labels, '#' then A to Z, inside a translucent rounded rectangle,
 * and turns touches on it into section picks. The rectangle is recomputed in every onDraw from the
 * view's size, and getSectionByPoint reads the rectangle from the last draw, so touches map
 * correctly only after a draw. Down and move pick the label under the finger, mark it with a red
 * circle and notify the SectionSelectedListener. Up clears the pick, reports -1 with a null
 * letter, ends indexing and resets the vertical offset.
 */
package com.priravan.market.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.SectionIndexer;

import com.priravan.common.util.LogUtils;

public class IndexBarView extends View {
    private Paint mIndexBarPaint;//Index bar background color
    private Paint mIndexLetterPaint;//Index bar letter
    private Paint mIndexLetterBoxPaint;//index  box
    private Paint mPreviewBoxPaint;//Preview  box
    private Paint mPreviewTextPaint;//Preview textView
    /**
     * -1 means no label is picked; otherwise an index into mSections.
     */
    private int mCurrentSlectedIndex = -1;
    /**
     * Exactly 27 slots: initAlphabet fills one '#' and 26 letters.
     */
    private String[] mSections = new String[27];
    private float mDensity;
    private float mScaleDensity;
    private float mIndexbarWidth;//Index bar rect width
    private float mIndexbarMargin;//Index bar rect margin
    private float mPreviewPadding;//Text preview padding
    private SectionSelectedListener sectionSelectedListener;
    private RectF mIndexbarRect = new RectF();
    private RectF mPreviewRect = new RectF();
    private float width;
    private float height;
    private final static int mIndexbarTxtSize = 12;
    private final static int mPreviewTxtSize = 50;
    private SectionIndexer mSectionIndexer;
    private AbsListView absListView;
    /**
     * Subtracted from each touch y before mapping to a label; set by callers and zeroed on finger
     * up.
     */
    private float offSetV = 0;
    private boolean isIndexing = false;

    public IndexBarView(Context context) {
        super(context);
        init(context);

    }

    public IndexBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public IndexBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);

    }

    public void initAlphabet() {
        int index = 0;
        mSections[index++] = new String("#");
        // Char codes 65 to 90 are 'A' to 'Z', filling slots 1 to 26.
        for (int i = 65; i <= 90; i++) {
            mSections[index++] = String.valueOf((char) (i));

        }

    }

    public interface SectionSelectedListener {

        public void onSectionPositionSelected(int sectionPosition, String letter);
    }

    public void setSectionSelectedListener(SectionSelectedListener sectionSelectedListener) {
        this.sectionSelectedListener = sectionSelectedListener;
    }

    public void init(Context context) {
        initAlphabet();
        mDensity = context.getResources().getDisplayMetrics().density;
        mScaleDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // Sizes are in dp converted by density; at density 2 the bar is 40px wide with a 20px
        // margin.
        mIndexbarWidth = 20 * mDensity;
        mIndexbarMargin = 10 * mDensity;
        mPreviewPadding = 5 * mDensity;
        mIndexBarPaint = new Paint();
        mIndexBarPaint.setColor(Color.BLACK);
        mIndexBarPaint.setAntiAlias(true);
        // Alpha 64 of 255 gives a mostly transparent black background.
        mIndexBarPaint.setAlpha(64);

        mIndexLetterPaint = new Paint();
        mIndexLetterPaint.setColor(Color.WHITE);
        mIndexLetterPaint.setAntiAlias(true);
        mIndexLetterPaint.setAlpha(66);
        // Label sizes use scaledDensity, so they follow the user's font scale like sp.
        mIndexLetterPaint.setTextSize(mIndexbarTxtSize * mScaleDensity);

        mIndexLetterBoxPaint = new Paint();
        mIndexLetterBoxPaint.setColor(Color.RED);
        mIndexLetterBoxPaint.setAntiAlias(true);
        mIndexLetterBoxPaint.setStyle(Paint.Style.FILL);

        mPreviewBoxPaint = new Paint();
        mPreviewBoxPaint.setColor(Color.BLACK);
        mPreviewBoxPaint.setAlpha(96);
        mPreviewBoxPaint.setStyle(Paint.Style.FILL);
        mPreviewBoxPaint.setAntiAlias(true);

        mPreviewTextPaint = new Paint();
        mPreviewTextPaint.setColor(Color.WHITE);
        mPreviewTextPaint.setAntiAlias(true);
        mPreviewTextPaint.setTextSize(mPreviewTxtSize * mScaleDensity);
    }

    public void setOffSetV(float offSetV) {
        this.offSetV = offSetV;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        height = getHeight();
        width = getWidth();
        mIndexbarRect.set(mIndexbarMargin, mIndexbarMargin, mIndexbarWidth + mIndexbarMargin, this.height - mIndexbarMargin);

        canvas.drawRoundRect(mIndexbarRect, 5 * mDensity, 5 * mDensity, mIndexBarPaint);
        // Row height is the rectangle's height minus one more margin top and bottom, split into
        // 27; a 600px view with a 20px margin gives (560 - 40) / 27 ≈ 19.26px.
        float sY = (mIndexbarRect.height() - 2 * mIndexbarMargin) / mSections.length;
        // Ascent is negative, so this is half the gap left after the glyph height, centering each
        // label in its row.
        float textY = (sY - mIndexLetterPaint.descent() + mIndexLetterPaint.ascent()) / 2;
        for (int i = 0; i < mSections.length; i++) {
            // Centers each label horizontally within the bar width.
            float paddingLeft = (mIndexbarWidth - mIndexLetterPaint.measureText(mSections[i])) / 2;
            if (mCurrentSlectedIndex == i) {
                // Circle sits on the label's center with a radius of half the text height.
                canvas.drawCircle(mIndexbarRect.left + paddingLeft + mIndexLetterPaint.measureText(mSections[i]) / 2, (mIndexbarRect.top + mIndexbarMargin + i * sY + textY + (mIndexLetterPaint.descent() - mIndexLetterPaint.ascent()) / 2), (mIndexLetterPaint.descent() - mIndexLetterPaint.ascent()) / 2, mIndexLetterBoxPaint);
            }
            // Baseline is row top plus the centering offset minus ascent, placing the glyph top at
            // the offset.
            canvas.drawText(mSections[i], mIndexbarRect.left + paddingLeft, mIndexbarRect.top + mIndexbarMargin + i * sY + textY - mIndexLetterPaint.ascent(), mIndexLetterPaint);
        }

    }

    private void indexIndicatorDraw(Canvas canvas) {
        if (mCurrentSlectedIndex > -1) {
            float mPreviewTextWidth = mPreviewTextPaint.measureText(mSections[mCurrentSlectedIndex]);
            float boxSize = mPreviewPadding * 2
                    + mPreviewTextPaint.descent() - mPreviewTextPaint.ascent();
            mPreviewRect.set((width - boxSize) / 2, (height - boxSize) / 2, (width - boxSize) / 2 + boxSize, (height - boxSize) / 2 + boxSize);
            //draw bg box
            canvas.drawCircle(width / 2, height / 2, mPreviewRect.width() / 2, mPreviewBoxPaint);
            //draw text
            canvas.drawText(mSections[mCurrentSlectedIndex], mPreviewRect.left + (boxSize - mPreviewTextWidth) / 2, mPreviewRect.top + mPreviewPadding - mPreviewTextPaint.ascent(), mPreviewTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down and move both consume the event, so the bar keeps receiving the rest of the
        // gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LogUtils.e("dispatch after-->" + event.getY());
                isIndexing = true;
                mCurrentSlectedIndex = getSectionByPoint(event.getY());
                if (sectionSelectedListener != null && mCurrentSlectedIndex > -1) {
                    sectionSelectedListener.onSectionPositionSelected(mCurrentSlectedIndex, mSections[mCurrentSlectedIndex]);

                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                mCurrentSlectedIndex = getSectionByPoint(event.getY());
                if (sectionSelectedListener != null && mCurrentSlectedIndex > -1) {
                    sectionSelectedListener.onSectionPositionSelected(mCurrentSlectedIndex, mSections[mCurrentSlectedIndex]);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Reset before notifying, so the listener receives -1 and a null letter.
                mCurrentSlectedIndex = -1;
                LogUtils.e("indexBarView Action_UP");
                if (sectionSelectedListener != null) {
                    sectionSelectedListener.onSectionPositionSelected(mCurrentSlectedIndex, null);
                }
                isIndexing = false;
                offSetV = 0;
                invalidate();

                return true;
        }
        // Other actions are not consumed.
        return false;
    }

    /**
     * With the 600px example (top 20, margin 20, row 19.26), y = 100 gives (100 - 40) / 19.26 =
     * 3.1, so index 3 ('C'). Points above the first row map to 0 and below the last to 26.
     */
    private int getSectionByPoint(float y) {
        //触点的y值减去外部设置的纵向偏移值
        y = y - offSetV;
        if (mSections == null || mSections.length == 0)
            return 0;
        if (y < (mIndexbarRect.top + mIndexbarMargin))
            return 0;
        if (y >= (mIndexbarRect.top + mIndexbarRect.height() - mIndexbarMargin))
            return mSections.length - 1;
        return (int) ((y - mIndexbarRect.top - mIndexbarMargin) / ((mIndexbarRect.height() - 2 * mIndexbarMargin) / mSections.length));
    }

    /**
     * x is shifted by getLeft, so it is taken in the parent's coordinates, while y is compared as
     * given; x is bounded only by the rectangle's left edge.
     */
    public boolean contains(float x, float y) {
        return (x - getLeft()) > mIndexbarRect.left && y >= mIndexbarRect.top && y <= mIndexbarRect.top + mIndexbarRect.height();
    }

    public boolean containsVertical(float y) {
        return y >= mIndexbarRect.top && y <= mIndexbarRect.top + mIndexbarRect.height();
    }

    /**
     * True from finger down until finger up.
     */
    public boolean isIndexing() {
        return isIndexing;
    }
}
