/*
 * Rectangle drawable filled with a background color that draws one string centered inside it,
 * sized to fit the shape. Builder collects text and colors, and each build call creates a new
 * drawable from the builder's current fields, so later builds on the same builder overwrite them.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

public class TextDrawable extends ShapeDrawable {

	private final int fontSize;
	private final Paint textPaint;
	private final String letter;
	private final int backgroundColor;
	private final int width;
	private final int height;

	// 初始化TextDrawable对象
	private TextDrawable(Builder builder) {
		super(builder.shape);

		// 此处是shape图的高，宽
		height = builder.height;
		width = builder.width;
		backgroundColor = builder.color;
		// 字母串
		letter = builder.text;
		// 字体大小
		fontSize = builder.fontSize;
		// 初始化画笔,并设置属性，包括颜色、抗锯齿、填充样式、位置
		textPaint = new Paint();
		textPaint.setColor(builder.textColor);
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextAlign(Paint.Align.CENTER);

		// The inherited paint fills the shape with the background color when super.draw runs.
		getPaint().setColor(backgroundColor);
	}

	/*
	 * 重写父类的绘制方法，参数是画布对象 @param canvas
	 */
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Rect r = getBounds();

		int count = canvas.save();

		// 以绘制区域左上角的点为坐标原点，移动整个画布，使接下的所有绘制参考新的坐标原点
		canvas.translate(r.left, r.top);
		// 获取图的宽高
		int width = this.width < 0 ? r.width() : this.width;
		// A width or height of -1, the Builder default, means the bounds' size is used instead.
		int height = this.height < 0 ? r.height() : this.height;
		// 最佳字体大小
		int maxFontSize = Math.min(width, height) - 3;
		// Builder leaves fontSize at -1, so the drawn size is min(width, height) - 3: 48x40 bounds
		// give 37.
		int fontSize = this.fontSize >= 0 && this.fontSize <= maxFontSize ? this.fontSize
				: maxFontSize;
		// Center alignment puts x at the middle; ascent is negative, so subtracting half of
		// descent plus ascent centers the glyphs: height 40, ascent -28, descent 8 gives y 30.
		textPaint.setTextSize(fontSize);
		// 计算坐标，并绘制，参数是绘制内容，
		// 绘制纵坐标，该坐标参考文本实际情况，
		// 绘制横坐标采用图的宽的一半，画笔align为center，所以横坐标参考是图的中心线
		canvas.drawText(letter, width / 2,
				height / 2 - ((textPaint.descent() + textPaint.ascent()) / 2),
				textPaint);

		// Restoring drops the translation so later drawing on this canvas is unaffected.
		canvas.restoreToCount(count);
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		public int textColor;
		private String text;
		private int color;
		private int width, height;
		private int fontSize;
		private RectShape shape;

		// 初始化数据
		private Builder() {
			text = "";
			color = Color.GRAY;
			textColor = Color.WHITE;
			width = -1;
			height = -1;
			shape = new RectShape();
			fontSize = -1;
		}

		/**
		 * 建造TextDrawable
		 * 
		 * @param text
		 *            这是TextDrawable中的文本信息
		 * @param color
		 *            TextDrawable的背景颜色..
		 */
		public TextDrawable buildWithColor(String text, int color) {
			// 宽高传-1时，绘制时使用边界的宽高
			return buildWithSize(text, color, -1, -1);
		}

		/**
		 * 建造TextDrawable
		 * 
		 * @param text
		 *            这是TextDrawable中的文本信息
		 * @param color
		 *            TextDrawable的背景颜色..
		 * @param width
		 *            TextDrawable的宽度。填充的的正方形的宽度。
		 * @param height
		 *            TextDrawable的长度。填充的正方形的长度
		 */
		public TextDrawable buildWithSize(String text, int color, int width,
				int height) {
			this.color = color;
			this.text = text;
			this.width = width;
			this.height = height;

			return new TextDrawable(this);
		}
	}
}
