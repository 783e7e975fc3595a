/*
 * Draws one line of text followed by a row of bitmaps, with a gap one space wide before each
 * bitmap. setToDrawBmp stores the array and precomputes its total width and its tallest height.
 * onMeasure uses these to size the view, and onDraw uses them to reserve room, cutting the text
 * with "..." when it does not fit beside the bitmaps. setText and the paint setters only store
 * values and do not request a layout or a redraw.
 */
package com.priravan.market.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.priravan.market.R;

/**
 * 带Drawable的文本视图，可以加载图片，还可顺序加载多张图片。 另外默认情况下，此类中的方法不支持线程操作。
 * 
 */
public class TextWithDrawableView extends View {
    private Paint textPaint;
    private CharSequence text;
    private Bitmap[] drawables;
    private int maxDrawableHeight = 0; // 该变量辅助查找drawables中最大高度的变量
    private int drawablesWidth;

    public TextWithDrawableView(Context context) {
        super(context);
        initPaint();
    }

    public TextWithDrawableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public TextWithDrawableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public CharSequence getText() {
        return text;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public void setTextSize(int textSize) {
        textPaint.setTextSize(textSize);
    }

    /**
     * 设置要显示的图片，参数应该是个图片数组。
     * 
     * @param bmps
     */
    public void setToDrawBmp(Bitmap[] bmps) {
        this.drawables = bmps;
        if (bmps != null) {
            // drawablesWidth sums every non-null entry together with its leading gap.
            drawablesWidth = 0;
            for (Bitmap bm : bmps) {
                if (bm != null) {
                    // Each bitmap adds its width plus one space, rounded up together. For example,
                    // two 20px bitmaps with a 5.5px space add ceil(25.5) = 26 each, 52 in total.
                    // The space is measured at the current text size, so the array should be set
                    // after setTextSize.
                    drawablesWidth += (int) Math.ceil(bm.getWidth() + textPaint.measureText(" "));
                    if (maxDrawableHeight < bm.getHeight()) {
                        maxDrawableHeight = bm.getHeight();
                    }
                }
            }
        } else {
            drawablesWidth = 0;
        }

    }

    /**
     * 初始化系列paint
     */
    private void initPaint() {
        textPaint = new Paint();
        textPaint.setColor(getContext().getResources().getColor(R.color.h4_text_color));
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.rank_item_font_size));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float height = metrics.bottom - metrics.top; // 字体高度

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // 如果是AT_MOST or UNSPECIFIED,才重新set height：
        if (heightMode != MeasureSpec.EXACTLY) {
            int fontHeight = (int) Math.ceil(height);
            // The tallest bitmap counts only while an array is set. For example, a font height of
            // 30 and a 40px bitmap give 40.
            int bitmapHeight = (drawables == null ? 0 : maxDrawableHeight); // 有图的话，才用图的高度
            int findHeight = Math.max(fontHeight, bitmapHeight);
            heightSize = (heightMode == MeasureSpec.AT_MOST) ? Math.min(heightSize, findHeight) : findHeight;
        }
        // 如果是AT_MOST or UNSPECIFIED,才重新set width：
        if (widthMode != MeasureSpec.EXACTLY) {
            float firstStringLength = (text == null ? 0 : textPaint.measureText(text, 0, text.length()));
            int textWidth = (int) Math.ceil(firstStringLength);
            int findWidth = 0;

            if (textWidth > 0) {
                // A trailing space is added only when there is text. Bitmap widths and their gaps
                // are added below.
                findWidth = (int) (textWidth + textPaint.measureText(" "));
            } else {
                findWidth = textWidth;
            }

            if (drawables != null) {
                // For example, 100px of text plus a 5.5px space gives 105 after truncation, and
                // adding 52 for the bitmaps gives 157.
                findWidth += drawablesWidth;
            }

            widthSize = (widthMode == MeasureSpec.AT_MOST) ? Math.min(widthSize, findWidth) : findWidth;
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text == null) {
            // A null text is replaced in the field by an empty string, so it is drawn as nothing.
            text = "";
        }

        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float height = metrics.bottom - metrics.top; // 字体高度

        float sumHeight = getHeight() - getPaddingBottom() - getPaddingTop();
        float bottomMargin = (sumHeight - height) / 2; // 底部边缘
        float textY = getHeight() - getPaddingBottom() - bottomMargin - metrics.bottom; // 文本起始Y坐标

        float textX = getPaddingLeft();
        String sText = text.toString();

        // 宽度超了的话，截断：
        if (textPaint.measureText(text.toString()) > getWidth() - drawablesWidth) {
            // breakText counts the characters that fit in the view width minus the bitmaps minus
            // the ellipsis. For example, a width of 200, 52 for the bitmaps and 15 for "..."
            // leaves 133px for text, and "..." is appended after the kept characters.
            int index = textPaint.breakText(sText, 0, sText.length(), true, getWidth() - drawablesWidth - textPaint.measureText("..."), null);
            if (index >= 0) {
                sText = sText.substring(0, index) + "...";
            }
        }

        // 绘制字符串：
        canvas.drawText(sText, 0, sText.length(), textX, textY, textPaint);

        // 绘制图片：
        if (drawables != null) {
            textX += textPaint.measureText(sText);
            for (Bitmap bm : drawables) {
                // Null entries, which setToDrawBmp accepts, are skipped.
                if (bm == null) {
                    continue;
                }
                // Each bitmap starts one space after the current x and is centered in the height
                // left after padding. x then advances by the bitmap width plus a space, which
                // matches drawablesWidth apart from its rounding.
                canvas.drawBitmap(bm, textX + textPaint.measureText(" "), (sumHeight - bm.getHeight()) * 0.5f, null);
                textX += (bm.getWidth() + textPaint.measureText(" ")); // 依次累加起X坐标
            }
        }
    }
}
