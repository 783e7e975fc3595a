/*
 * Draws the text itself: onDraw first sets textShowWidth to the width minus horizontal padding.
 * autoSplit then cuts the text at newlines, and calOneLine cuts each piece wherever
 * Paint.breakText reports the width is used up. A single resulting line is centred vertically;
 * several lines start below the top padding and step down by font height plus leading.
 */
package com.priravan.market.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 自动折行的TextView 内容超出边界自动折行
 */
public class WordBreakTextView extends TextView {
	public WordBreakTextView(Context context) {
		super(context);
	}

	public WordBreakTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WordBreakTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = getPaint();
		paint.setColor(getCurrentTextColor());

		// This must be set before autoSplit runs, because calOneLine measures against it.
		textShowWidth = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
		int bg = this.getDrawingCacheBackgroundColor();
		canvas.drawColor(bg);
		
		Paint.FontMetrics fm = paint.getFontMetrics();
		float textHeight = fm.descent - fm.ascent;
		float startX = this.getPaddingLeft();
		float startY = 0;

		String text = getText().toString();

		if(text==null){
			return;
		}

		ArrayList<String> lines = autoSplit(text);

		if(lines.size() == 1){
			// Ascent is negative, so subtracting half of descent+ascent lowers the baseline. For
			// example, height 100, ascent -30 and descent 8 give 50+11=61.
			startY = this.getHeight()/2 - (getPaint().descent() + getPaint().ascent()) / 2;
		}else{
			startY = this.getPaddingTop() + textHeight;
		}

		for (String line : lines) {
			canvas.drawText(line, startX, startY, paint);
			startY += fm.leading + textHeight;
		}
	
	}

	private float textShowWidth;

	private ArrayList<String> autoSplit(String content) { 
		
		String[] strings = content.toString().split("\n");
		ArrayList<String> lines = new ArrayList<String>();

		for (String stc : strings) {
			lines.addAll(calOneLine(stc));
		}
		return lines;
	}

	private List<String> calOneLine(String str) {
		int length = str.length();
		float measureText = getPaint().measureText(str);
		// Lines that already fit are returned whole, including empty ones from blank lines.
		if (measureText <= textShowWidth) {
			return Arrays.asList(str);
		}

		// For 25 characters with 10 fitting per line, end goes 10, 20, 25, which gives the pieces
		// 0-10, 10-20 and 20-25.
		int start = 0, end = 0;
		List<String> lineList = new ArrayList<String>();
		while (true) {
			// breakText returns how many characters fit from end onward, so end advances to the
			// next break point, and by at least one character.
			end += Math.max(1, getPaint().breakText(str, end, length, true, textShowWidth, null));
			if (end >= length) {
				lineList.add(str.substring(start, length));
				return lineList;
			}
			lineList.add(str.substring(start, end));
			start = end;
		}
	}

}
