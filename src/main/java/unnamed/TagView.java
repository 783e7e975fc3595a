/*
 * Single-line text view that measures to its text plus padding, draws it at the left padding with
 * the font box centred vertically, and colours it from a ColorStateList by drawable state.
 * onMeasure remembers the last text and measure specs and reuses the previous size when both
 * repeat. The text-size setters clear lastText so the next measure recomputes. setText and the
 * size setters request layout and a redraw; the colour setters go through refreshDrawableState.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

public class TagView extends View {

    @Override protected void drawableStateChanged() {
        super.drawableStateChanged();

        // With no colour list set, the paint colour is left unchanged. Otherwise the colour for
        // the current state, or 0 when none matches, is applied and the view redrawn.
        if(textColors != null) {
            int color = textColors.getColorForState(getDrawableState(), 0);
            if(color != textColor) {
                textColor = color;
            }

            paint.setColor(textColor);
            invalidate();
        }
    }

    @Override protected void onDraw(Canvas canvas) {
        // A zero measured width, as after measuring null text, skips drawing entirely.
        if(getMeasuredWidth() == 0) {
            Logger.d("onDraw getMeasuredWidth 0!");
            return;
        }

        super.onDraw(canvas);

        Paint.FontMetrics fm = paint.getFontMetrics();
        float fontHeight = fm.bottom - fm.top;
        float offset = getHeight() - getPaddingBottom() - getPaddingTop();
        // Centres the font's top-to-bottom box in the padded area. For example, height 60, padding
        // 10 and 10, and a font box of 30 with bottom 7 give offset 40 and baseline 60 - 10 - 5 -
        // 7 = 38.
        float baseline = getHeight() - getPaddingBottom() - (offset - fontHeight) / 2 - fm.bottom;

        canvas.drawText(text, getPaddingLeft(), baseline, paint);
    }

    private String lastText;
    private int lastWidthMeasureSpec;
    private int lastHeightMeasureSpec;
    private String text;
    private ColorStateList textColors;
    private int textColor;
    private Paint paint;
    private float textWidth;

    public void setText(String text) {
        this.text = text;
        requestLayout();
        invalidate();
    }

    public void setTextSize(float size/* DP */) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                size, getResources().getDisplayMetrics()));
        // Clearing lastText forces a full measure next time, since the cached size was computed at
        // the old text size.
        lastText = null;
        requestLayout();
        invalidate();
    }

    public void setTextSizeWithUnit(int unit, float size) {
        paint.setTextSize(TypedValue.applyDimension(unit,
                size, getResources().getDisplayMetrics()));
        lastText = null;
        requestLayout();
        invalidate();
    }

    public void setTextColor(int textColor) {
        // A single colour becomes a list holding that colour for every state; refreshDrawableState
        // then applies it through drawableStateChanged.
        this.textColors = ColorStateList.valueOf(textColor);
        refreshDrawableState();
    }

    public void setTextColor(ColorStateList textColors) {
        this.textColors = textColors;
        refreshDrawableState();
    }

    public TagView(Context context) {
        super(context);

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Null text measures 0 by 0 whatever the specs, and the cache is forgotten.
        if(text == null) {
            lastText = null;
            setMeasuredDimension(0, 0);
            return;
        }

        // the same text was measured before with the same specs, keep the last size
        if(text.equals(lastText) && widthMeasureSpec == lastWidthMeasureSpec
                && heightMeasureSpec == lastHeightMeasureSpec) {
            // The cached size depends on the text and the specs; a text size change forgets it.
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
            Logger.d(" Repeat measure ignored ! ");
            return;
        }

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // predict a dimension for this view
        textWidth = paint.measureText(text);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float fontHeight = fm.bottom - fm.top;

        int predictedWidth;
        int predictedHeight;
        // Unless the mode is EXACTLY, width is the truncated text width plus padding, capped under
        // AT_MOST. For example, text of 87.6 px with padding 8 and 8 gives 103, and AT_MOST 100
        // reduces that to 100.
        if(widthMode != MeasureSpec.EXACTLY) {
            predictedWidth = (int) textWidth + getPaddingLeft() + getPaddingRight();
            if(widthMode == MeasureSpec.AT_MOST) predictedWidth = Math.min(predictedWidth, widthSpecSize);
        }
        else predictedWidth = widthSpecSize;

        if(heightMode != MeasureSpec.EXACTLY) {
            // Height rounds the font box up before adding padding. For example, a 29.3 px box with
            // padding 4 and 4 gives 38.
            predictedHeight = (int) (Math.ceil(fontHeight)) + getPaddingBottom() + getPaddingTop();
            if(heightMode == MeasureSpec.AT_MOST) predictedHeight = Math.min(predictedHeight, heightSpecSize);
        }
        else predictedHeight = heightSpecSize;

        // This is recorded only after a full measure, so the next pass with the same text and
        // specs reuses this size.
        lastText = text;
        lastWidthMeasureSpec = widthMeasureSpec;
        lastHeightMeasureSpec = heightMeasureSpec;
        setMeasuredDimension(predictedWidth, predictedHeight);
    }
}
