/*
 * Draws a single line of text in one of two modes. In text mode only the whole string is drawn, in
 * richTextPaint. In bitmap mode setRichTextWithBitmap splits the string on FormatUtils.SPACE: the
 * first part is drawn in firstStrPaint with a bitmap scaled to that part's width on top of it, and
 * the second part follows after a space in richTextPaint. Because the setter reads mode to decide
 * whether to split, setMode must be called before the text is set. onMeasure sizes the view to the
 * text whenever the parent does not fix a dimension.
 */
package com.priravan.market.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.priravan.market.R;

import unnamed.FormatUtils;

/**
 * 它可用来显示那种两部分的富文本。如它可显示：“手机  汉化”，其中“手机”为一种颜色，“汉化”为另一种颜色。
 * 
 */
public class RichTxtView extends View {
    private Paint firstStrPaint;
    private Paint richTextPaint;
    private Paint fillPaint;
    private String firstStr; // 第一个字符串，如上面的“手机”
    private String secondStr; // 第二个字符串，如上面的“汉化”
    private int mode; // 显示的文本模式
    private Bitmap bitmap; // 位图

    public static String spaceDouble = "  ";
    public static String spaceTriple = "   ";
    public static String space = " ";
    /**
     * setMode checks its argument against these two fields, so only 1 and 2 are accepted.
     */
    public static int modeText = 1; // 显示文本
    public static int modeBitmap = 2; // 显示文本+位图
    /** The same modes; a size text ending in MODE_n_MARK is shown in mode n. */
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final String MODE_1_MARK = "  ";
    public static final String MODE_2_MARK = "   ";

    public RichTxtView(Context context) {
        super(context);
        initPaints();
    }

    public RichTxtView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public RichTxtView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    /**
     * 设置视图的模式。此模式代表了视图要显示的内容。此设置需在setText之前设置，否则将无效。
     * 
     * @param mode 如：modeText(1)、modeBitmap(2)等
     */
    public void setMode(int mode) {
        // A value outside modeText..modeBitmap, such as 0 or 3, throws IllegalArgumentException.
        this.mode = mode;
        if (mode < modeText || mode > modeBitmap)
            throw new IllegalArgumentException("mMode cannot be " + mode);
    }

    /**
     * 设置要显示的富文本（不包含图标）。注意，该方法需在setMode之后调用，否则将无效。
     * 
     * @param firstStr 第一个字符串，如“手机  汉化”中的“手机”
     */
    public void setRichText(String firstStr) {
        // Passes a default icon. In text mode the icon is never decoded, because the bitmap is
        // loaded only in bitmap mode.
        setRichTextWithBitmap(firstStr, R.drawable.ic_setting_title);
    }

    /**
     * 设置要显示的富文本（包含图标）。注意，该方法需在setMode之后调用，否则将无效。
     * 
     * @param firstStr 第一个字符串，如“手机  汉化”中的“手机”
     * @param resIdBitmap 要显示的位图的id
     */
    public void setRichTextWithBitmap(String firstStr, int resIdBitmap) {
        this.firstStr = firstStr;
        // 验证参数：
        if (this.firstStr != null && mode == modeBitmap) {
            // 解析secondStr：
            String[] strArray = FormatUtils.split(this.firstStr, FormatUtils.SPACE);
            // With fewer than two parts the whole string stays as firstStr and there is no second
            // string. With more than two parts only the first two are used.
            if (strArray == null || strArray.length < 2) {
                secondStr = null;
            } else {
                this.firstStr = strArray[0];
                secondStr = strArray[1];
            }

            // 生成位图：
            bitmap = BitmapFactory.decodeResource(getResources(), resIdBitmap);
            // The icon is stretched horizontally to the first part's measured width, rounded up,
            // while its height is kept. The minimum of 1 keeps createScaledBitmap from getting a
            // zero width when the first part is empty. The width uses the current text size, so a
            // later setRichTextSize does not rescale the bitmap.
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) Math.max(1, Math.ceil(firstStrPaint.measureText(this.firstStr))), bitmap.getHeight(), false);
        } else {
            // In text mode, or for a null string, the second part is cleared and the bitmap keeps
            // whatever value it had before.
            secondStr = null;
        }

        // 更新视图：
        requestLayout();
    }

    public void setRichTextColor(int color) {
        richTextPaint.setColor(color);
    }

    public void setRichTextFirstStrColor(int color) {
        firstStrPaint.setColor(color);
    }

    /**
     * Both text paints always get the same size, so the measured widths and heights stay
     * consistent between them.
     */
    public void setRichTextSize(int size) {
        firstStrPaint.setTextSize(size);
        richTextPaint.setTextSize(size);
    }

    /**
     * 初始化系列paint
     */
    private void initPaints() {
        firstStrPaint = new Paint();
        firstStrPaint.setColor(getContext().getResources().getColor(R.color.green));
        firstStrPaint.setAntiAlias(true);
        firstStrPaint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.mainlist_item_titletext));

        richTextPaint = new Paint();
        richTextPaint.setColor(getContext().getResources().getColor(R.color.black));
        richTextPaint.setAntiAlias(true);
        richTextPaint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.mainlist_item_titletext));

        fillPaint = new Paint();
        fillPaint.setColor(getContext().getResources().getColor(R.color.white_semitransparent));
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(getContext().getResources().getDimensionPixelSize(R.dimen.windows_statius_paintwidth));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = firstStrPaint.getFontMetrics();
        float height = metrics.bottom - metrics.top; // 字体高度

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // 如果是AT_MOST or UNSPECIFIED,才重新set height：
        if (heightMode != MeasureSpec.EXACTLY) {
            // The height is the font's bottom minus top, rounded up. For example, 37.4 gives 38;
            // under AT_MOST with a limit of 30 the result is 30, and under UNSPECIFIED it is 38.
            int findHeight = (int) Math.ceil(height);
            heightSize = (heightMode == MeasureSpec.AT_MOST) ? Math.min(heightSize, findHeight) : findHeight;
        }
        // 如果是AT_MOST or UNSPECIFIED,才重新set width：
        if (widthMode != MeasureSpec.EXACTLY) {
            float firstStringLength = (firstStr == null ? 0 : firstStrPaint.measureText(firstStr));
            // The second part adds its own width plus one FormatUtils.SPACE width. All widths are
            // measured with firstStrPaint, and each string's width is rounded up separately before
            // summing.
            float secondStringLength = (secondStr == null ? 0 : firstStrPaint.measureText(secondStr) + firstStrPaint
                    .measureText(FormatUtils.SPACE));
            int findWidth = (int) Math.ceil(firstStringLength) + (int) Math.ceil(secondStringLength);
            widthSize = (widthMode == MeasureSpec.AT_MOST) ? Math.min(widthSize, findWidth) : findWidth;
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics metrics = firstStrPaint.getFontMetrics();
        float height = metrics.bottom - metrics.top; // 字体高度

        float sumHeight = getHeight() - getPaddingBottom() - getPaddingTop();
        float bottomMargin = (sumHeight - height) / 2; // 底部边缘
        // This centers the font box vertically. For example, a height of 100 with no padding, a
        // font height of 40 and metrics.bottom of 10 gives bottomMargin 30 and a baseline at 100 -
        // 30 - 10 = 60.
        float textY = getHeight() - getPaddingBottom() - bottomMargin - metrics.bottom; // 文本起始Y坐标

        float textX = getPaddingTop();
        float textX1 = getPaddingLeft();
        float widthPerPixle = getContext().getResources().getDisplayMetrics().density;

        // 绘制：
        if (mode == modeText) {
            if (firstStr != null)
                canvas.drawText(firstStr, textX1, textY, richTextPaint);
        } else if (mode == modeBitmap) {
            canvas.drawText(firstStr, textX1, textY, firstStrPaint);

            // The bitmap starts at the same x as the first string, so it is drawn over it. It is
            // centered in the height left after padding, measured from the view's top.
            canvas.drawBitmap(bitmap, textX1, (sumHeight - bitmap.getHeight()) * 0.5f, null);

            if (!TextUtils.isEmpty(secondStr)) {
                // The second string starts after the first string's width plus one literal space,
                // offset by the left padding.
                float textX3 = firstStrPaint.measureText(firstStr + " ") + getPaddingLeft();
                canvas.drawText(secondStr, textX3, textY, richTextPaint);
            }
        }
    }
}
