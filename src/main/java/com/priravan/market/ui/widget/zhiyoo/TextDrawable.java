/*
 * Drawable that fills its shape with one color and draws a text centered on it. A Builder collects
 * the settings, and a width or height of -1 means the drawable's current bounds are used when
 * drawing.
 */
package com.priravan.market.ui.widget.zhiyoo;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

/**
 * 自定义的Drawable,继承ShapeDrawable
 * 设置字体大小
 */

public class TextDrawable extends ShapeDrawable {

    private final String text;
    private final Paint textPaint;
    private final int height;
    private final int width;
    private final int color;
    private final int fontSize;


    /**
     * The fill color goes onto ShapeDrawable's own paint, so super.draw paints the background; the
     * text is drawn with a separate paint.
     */
    private TextDrawable(Builder builder) {

        super(builder.shape);

        height = builder.height;
        width = builder.width;
        color = builder.color;
        text = builder.text;
        fontSize = builder.fontSize;

        // text paint settings
        textPaint = new Paint();
        textPaint.setColor(builder.textColor);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // drawable paint color
        Paint paint = getPaint();
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas c) {

        super.draw(c);

        Rect r = getBounds();

        // Saving and restoring around the translate keeps the bounds offset from affecting later
        // drawing on the canvas.
        int count = c.save();
        c.translate(r.left, r.top);
        int width = this.width < 0 ? r.width() : this.width;
        int height = this.height < 0 ? r.height() : this.height;
        int fontSize = Math.min(width, height) - 3;
        if (this.fontSize >= 0 && this.fontSize <= fontSize) {//因为view 过小导致文字无法正常显示
            fontSize = this.fontSize;
        }
        textPaint.setTextSize(fontSize);

        c.drawText(text, width / 2, height / 2 - ((textPaint.descent() + textPaint.ascent()) / 2), textPaint);
        c.restoreToCount(count);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private String text;
        private int color;
        public int textColor;
        private int width;
        private int height;
        private RectShape shape;
        private int fontSize;

        private Builder() {

            text = "";
            color = Color.GRAY;
            textColor = Color.WHITE;
            width = -1;
            height = -1;
            shape = new RectShape();
            fontSize = -1;
        }

        public TextDrawable build(String text, int color) {
            return build(text, color, -1, -1);
        }

        public TextDrawable build(String text, int color, int width, int height) {

            this.color = color;
            this.text = text;
            this.width = width;
            this.height = height;

            return new TextDrawable(this);
        }

        /**
         * Read only in the constructor, so it must be set before build.
         */
        public void setFontSize(int fontSize) {
            this.fontSize = fontSize;
        }
    }
}
