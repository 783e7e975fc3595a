/*
 * Draws a string as a row of fixed-size cells, each holding a shared background bitmap with one
 * character centred in it. Text colour, text size, spacing and cell size come from the
 * RiseBackground styled attributes, or from default resources when no attributes are given.
 * setText and drawable state changes go through refreshView, which redraws and re-measures
 * directly on the thread that created the view and posts both steps from any other thread.
 * onMeasure reserves room for at most eight cells.
 */
package com.priravan.market.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import unnamed.R;
import unnamed.StringUtils;

public class CustomRiseNumTextView extends View {
    /**
     * The background bitmap drawn behind every character cell, stretched to each cell's rectangle.
     */
    private Bitmap cellBackground;

    private int counter = 0;
    /**
     * When set, drawableStateChanged picks textColor from it for the current state.
     */
    private ColorStateList textColors;
    private float textSize = 45;
    private float digitWidth;
    private float digitHeight;
    private float charSpacing = 6;
    private Typeface typeface = Typeface.DEFAULT;
    private int textColor = Color.BLACK;
    private long num;
    private long duration = 2000;
    private OnEndListener endListener = null;
    private String text = "";
    private Paint paint;
    private boolean animated = false;
    /**
     * The id of the thread that built the view, from the process thread id; refreshView compares
     * it with the calling thread.
     */
    private long threadId;

    public CustomRiseNumTextView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public CustomRiseNumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CustomRiseNumTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        setFocusable(false);
        setClickable(false);
        setFocusableInTouchMode(false);
        threadId = android.os.Process.myTid();
    	paint = new Paint();
        if (attrs != null) {
            // Each attribute falls back to a colour or dimension resource; only this branch reads
            // duration, which otherwise keeps 2000.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RiseBackground);
            textColor = a.getColor(R.styleable.RiseBackground_text_color, getResources().getColor(R.color.text_color));
            textSize = a.getDimension(R.styleable.RiseBackground_word_size, getResources().getDimension(R.dimen.word_height_size));
            charSpacing = a.getDimension(R.styleable.RiseBackground_word_space, getResources().getDimension(R.dimen.word_space));
            digitWidth = a.getDimension(R.styleable.RiseBackground_word_width, getResources().getDimension(R.dimen.word_width_size));
            digitHeight = a.getDimension(R.styleable.RiseBackground_word_height, getResources().getDimension(R.dimen.word_height));
            duration = a.getInt(R.styleable.RiseBackground_duration, 2000);
            a.recycle();
        } else {
            textColor = getResources().getColor(R.color.text_color);
            textSize = getResources().getDimension(R.dimen.word_height_size);
            charSpacing = getResources().getDimension(R.dimen.word_space);
            digitWidth = getResources().getDimension(R.dimen.word_width_size);
            digitHeight = getResources().getDimension(R.dimen.word_height);
        }
        Bitmap tem = BitmapFactory.decodeResource(context.getResources(), R.drawable.xml_shape_separate);
        // Decoded once at construction and copied; every cell in onDraw draws this copy.
        cellBackground = Bitmap.createBitmap(tem);
    }

    /**
     * 显示的文字
     */
    public void setText(String text) {
        this.text = text;
        refreshView();
    }

    private void refreshView() {
        // On the creating thread, invalidate and requestLayout run at once; on any other thread,
        // postInvalidate and a posted requestLayout move both onto the view's message queue.
        if (threadId == android.os.Process.myTid()) {
            invalidate();
            requestLayout();
        } else {
            postInvalidate();
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        int[] state = getDrawableState();

        if (textColors != null) {
            // The current colour is the fallback when the list has no entry for this state.
            textColor = textColors.getColorForState(state, textColor);
        }
        refreshView();
    }

    /**
     * measure control
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            // One cell plus its spacing per character, up to 8 characters: digitWidth 30 and
            // charSpacing 6 give 180 for five characters and 288 for ten.
            int desireWidth = StringUtils.isEmpty((CharSequence) text) ? 0 : (int) ((digitWidth + charSpacing) * (text.length() <= 8 ? text.length() : 8));
            width = desireWidth;
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(desireWidth, widthSize);
            }
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // The height is one cell and does not depend on padding or text size.
            int desireHeight = (int) digitHeight;
            height = desireHeight;
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(desireHeight, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	paint.setAntiAlias(true);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int textHeight = Math.abs(fm.bottom - fm.top);

        // The vertical centre of the padded area, less 2 px; the division is done on ints before
        // conversion, so a height of 61 with no padding gives 29.
        float textTop = (getHeight()- getPaddingTop() - getPaddingBottom() - 2)/2;

        // Empty text is replaced in the field itself by eight zeros, drawn left-aligned from the
        // horizontal centre; later draws see non-empty text and take the cell path.
        if (TextUtils.isEmpty(text)) {
            text = "00000000";
            int x = getWidth() >> 1;
            canvas.drawText(text, x, textTop, paint);
        } else {
            float textWidth = measureText(paint, text);
            // The average glyph width, used to centre each character; digitWidth 30 and charWidth
            // 20 put the first character at 1 + 15 - 10 = 6.
            float charWidth = textWidth / text.length();
            char[] textArray = text.toCharArray();
            // Cells start 1 px in, and each one moves right by digitWidth + charSpacing.
            float start = 1;
            for (int i = 0; i < textArray.length; i++) {
                RectF rectF = new RectF(start, 0, start + digitWidth, getHeight());
                canvas.drawBitmap(cellBackground, null, rectF, new Paint());
                // The baseline is textHeight / 4, an int division, below textTop, plus 2 px;
                // textHeight 53 and textTop 29 give 13 + 29 + 2 = 44.
                canvas.drawText(String.valueOf(textArray[i]), digitWidth / 2 - charWidth / 2 +start,
                        textHeight / 4 + textTop + 2, paint);
                start += digitWidth + charSpacing;
            }
        }
    }


    /**
     * Adds up each glyph width rounded up into an int, so the total is never below the true width:
     * widths 10.2 and 9.5 give 21, and null or empty text gives 0.
     */
    public static float measureText(Paint paint, String str) {
        int iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }


    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * Resolved at once against the current drawable state, and again on each drawableStateChanged.
     */
    public void setTextColor(ColorStateList color) {
        this.textColors = color;
        textColor = textColors.getColorForState(getDrawableState(), textColor);
    }

    public void setTextColor(int color) {
        // Clearing the list stops drawableStateChanged from replacing this fixed colour.
        textColors = null;
        textColor = color;
    }

    public void setTextFont(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setAnimationed(boolean animated) {
        this.animated = animated;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setOnEndListener(OnEndListener listener) {
        this.endListener = listener;
    }

    public long getNum() {
        return num;
    }

    public interface OnEndListener {
    }
}
