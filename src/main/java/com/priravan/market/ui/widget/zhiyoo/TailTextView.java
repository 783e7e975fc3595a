/*
 * Draws a tail (a background drawable with short text) at the right edge of a TextView, half a
 * line height below the first line's bottom. When the last allowed line would run into the tail,
 * the shown text is shortened with "...". getText returns the text last passed to setText, even
 * when a shortened copy is displayed. onLayout builds tailLayout and the drawable bounds, onDraw
 * draws them and stores their offsets, and dispatchTouchEvent uses those offsets to send an
 * ACTION_UP inside the tail to the listener given through setOnClickListener. With an empty
 * tailText none of this runs.
 */
package com.priravan.market.ui.widget.zhiyoo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import unnamed.ResourceIds;
import unnamed.StringUtils;

/**
 * 该类为尾指性tailView提供了可用性，本类修改了 {@link #setText(CharSequence, BufferType)} 与 {@link #getText()}，
 * 同时不适合使用 {@link android.text.Spanned}
 * 
 * @Class TailTextView
 */
public class TailTextView extends TextView {

    // tailText 为尾指View的文本 在调用本类时若无设置或者默认为""将不渲染
    // tailDrawable 为尾指View的底图
    // tailColor 为尾指View的文本颜色 默认为一般TextView的颜色
    // tailTextSize 为尾指View的文本大小
    private CharSequence tailText;
    private Drawable tailDrawable;
    private int tailColor;
    private int tailTextSize;
    /**
     * Paint copied from the view's own paint in onLayout, then given the tail's color and size.
     */
    private TextPaint tailTextPaint;
    /**
     * Reused to receive the drawable's padding.
     */
    private Rect tailBounds;
    /**
     * Built in onLayout and used by onDraw, so drawing depends on a prior layout with a non-empty
     * tail.
     */
    private StaticLayout tailLayout;

    /**
     * The full text as given to setText. Shortening in onLayout bypasses it.
     */
    private CharSequence currentText;

    /**
     * Number of lines the text may occupy before shortening; kept in step by setLines.
     */
    private int tailMaxLines = 2;
    private int tailPaddingLeft;
    private int tailPaddingTop;
    private int tailPaddingRight;
    private int tailPaddingBottom;

    /**
     * Written in onDraw and read by dispatchTouchEvent to locate the tail on screen.
     */
    private int tailOffsetX;
    private int tailOffsetY;

    private OnClickListener clickListener;

    public TailTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.styleable.TailTextView);
        tailText = a.getString(1);
        tailDrawable = a.getDrawable(0);
        if (tailDrawable == null) {
            // Without a drawable attribute, a fixed app drawable resource is used.
            tailDrawable = getResources().getDrawable(2131230985);
        }
        // The color defaults to the view's default text color; the size defaults to an app
        // dimension resource.
        tailColor =
                a.getColor(2, getTextColors().getDefaultColor());
        tailTextSize =
                a.getDimensionPixelSize(3, context
                        .getResources().getDimensionPixelSize(2131166024));
        tailTextPaint = new TextPaint();
        a.recycle();
        tailBounds = new Rect();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // currentText is recorded before super, so getText reports the caller's full text.
        currentText = text;
        super.setText(text, type);
    }

    // 获取到set的原text
    @Override
    public CharSequence getText() {
        return currentText;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (StringUtils.isEmpty(tailText)) {
            return;
        }
        // Copying the view's paint keeps its typeface and flags before the tail-specific color and
        // size are applied.
        tailTextPaint.set(getPaint());
        tailTextPaint.setColor(tailColor);
        tailTextPaint.setTextSize(tailTextSize);
        float tailTextWidth = Layout.getDesiredWidth(tailText, tailTextPaint);
        // The layout width becomes twice the text width plus 2 dp. At density 2 a 40 px text gives
        // 40 + 4 + 40 = 84, wide enough to keep the tail text on one line.
        tailTextWidth += dpToPx(2) + tailTextWidth;
        tailLayout =
                new StaticLayout(tailText, tailTextPaint, (int) (tailTextWidth),
                        Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
        if (tailDrawable != null) {
            // Height is the larger of the drawable and text heights plus the drawable's top and
            // bottom padding; width is fixed at 65 dp. Intrinsic 30, text 24 and padding 3+3 give
            // 36.
            tailDrawable.getPadding(tailBounds);
            setTailPadding(tailBounds);
            int height = Math.max(tailDrawable.getIntrinsicHeight(), tailLayout.getHeight());
            height += tailPaddingTop + tailPaddingBottom;
            tailDrawable.setBounds(0, 0, dpToPx(65), height);
        }
        // Shortening applies only once the text reaches tailMaxLines lines, and only to the last
        // allowed line (index tailMaxLines - 1).
        if (getLineCount() >= tailMaxLines) {
            int textMaxIndex = tailMaxLines - 1;
            float lineTextWidth =
                    Layout.getDesiredWidth(super.getText().subSequence(
                            getLayout().getLineStart(textMaxIndex),
                            getLayout().getLineEnd(textMaxIndex)), getPaint());
            float textMaxWidth = getMeasuredWidth() - tailDrawable.getBounds().width();
            if (lineTextWidth >= textMaxWidth || getLineCount() > tailMaxLines) {
                // Available width is the view width minus the tail width minus "...": 300 - 130 -
                // 12 leaves 158.
                int tempTextMaxWidth =
                        (int) (textMaxWidth - Layout.getDesiredWidth("...", getPaint()));
                int lineStart = getLayout().getLineStart(textMaxIndex);
                // Starts one character before the line end and drops characters until the rest of
                // the line fits. In the worst case it stops at the line start, keeping only the
                // earlier lines plus "...".
                int end = getLayout().getLineEnd(textMaxIndex) - 1;
                while (end > lineStart) {
                    float tempLineTextWidth =
                            Layout.getDesiredWidth(super.getText().subSequence(lineStart, end),
                                    getPaint());
                    if (tempLineTextWidth < tempTextMaxWidth) {
                        break;
                    }
                    end--;
                }
                // Calls the superclass directly so currentText still holds the full text.
                super.setText(super.getText().subSequence(0, end) + "...", BufferType.NORMAL);
            }
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (StringUtils.isEmpty(tailText)) {
            return;
        }
        canvas.save();
        // Example: first line bottom 40, line height 36 and tail height 36 give top 40 + 18 - 18 =
        // 40.
        int top =
                getLayout().getLineBottom(0) + getLineHeight() / 2
                        - tailDrawable.getBounds().height() / 2;
        // The tail's right edge meets the view's right edge.
        tailOffsetX = getMeasuredWidth() - tailDrawable.getBounds().width();
        tailOffsetY = top;
        canvas.translate(tailOffsetX, tailOffsetY);
        tailDrawable.draw(canvas);

        // This save is restored right after the tail text is drawn.
        canvas.save();
        // The text is centred in the drawable: a 130 px wide drawable and 40 px of text give a
        // left offset of 45.
        float width = Layout.getDesiredWidth(tailText, tailTextPaint);
        canvas.translate((tailDrawable.getBounds().width() - width) / 2f, (tailDrawable.getBounds()
                .height() - tailLayout.getHeight()) / 2);
        tailLayout.draw(canvas);
        canvas.restore();

        // Undoes the outer translate so later drawing is unaffected.
        canvas.restore();
    }

    /**
     * 将dp转换为px
     */
    public int dpToPx(float dpValue) {
        // Rounds to the nearest pixel: 65 dp at density 1.5 gives 97.5 + 0.5, so 98.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The TextView handles every event first. The tail test comes afterwards and can only
        // change the returned value.
        boolean result = super.dispatchTouchEvent(event);
        if (StringUtils.isEmpty(tailText)) {
            return result;
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        int tailLeft = location[0] + tailOffsetX;
        int tailTop = location[1] + tailOffsetY;
        // 尾部图片在屏幕中的位置
        Rect tailBounds = new Rect(tailDrawable.getBounds());
        tailBounds.offset(tailLeft, tailTop);
        // The test uses screen coordinates: the view's screen location plus the offsets from the
        // last onDraw. Only ACTION_UP inside the tail fires the listener, but every event there is
        // reported as consumed while a listener exists.
        if (tailBounds.contains((int) event.getRawX(), (int) event.getRawY())) {
            if (clickListener != null) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    clickListener.onClick(this);
                    break;
                case MotionEvent.ACTION_MOVE:
                default:
                    break;
                }
                return true;
            }
        }
        return result;
    }

    public void setTailPadding(Rect tailPadding) {
        setTailPaddings(tailPadding.left, tailPadding.top, tailPadding.right, tailPadding.bottom);
    }

    public void setTailPaddings(int left, int top, int right, int bottom) {
        tailPaddingLeft = left;
        tailPaddingTop = top;
        tailPaddingRight = right;
        tailPaddingBottom = bottom;
    }

    @Override
    public void setLines(int lines) {
        // Keeps the shortening threshold equal to the displayed line count.
        super.setLines(lines);
        this.tailMaxLines = lines;
    }

    public void setTailText(String executedDate) {
        // The text goes through StringUtils.truncate with a limit of 10, and requestLayout makes
        // onLayout rebuild the tail layout and redo the shortening.
        tailText = StringUtils.truncate(executedDate, 10, false);
        requestLayout();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // super is not called, so this listener fires only for touches on the tail.
        clickListener = l;
    }

}
