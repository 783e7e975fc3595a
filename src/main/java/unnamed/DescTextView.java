package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DescTextView extends TextView {
    private float textWidth; // width available to draw text

    public DescTextView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        getPaint().setColor(this.getCurrentTextColor());
        // This must be set before splitLines, because wrapLine reads it.
        textWidth = this.getWidth() - getPaddingLeft() - getPaddingRight();
        canvas.drawColor(getDrawingCacheBackgroundColor());

        Paint.FontMetrics fm = getPaint().getFontMetrics();
        float fontHeight = fm.descent - fm.ascent;
        float x = getPaddingLeft();
        float y = getPaddingTop() + fontHeight;

        String text = getText().toString();
        if (text == null)
            return;
        List<String> lines = splitLines(text);

        if(lines.size() == 1) // a single line is centered vertically
        {
            float adjustment = (getPaint().descent() + getPaint().ascent()) / 2;
            // Example: ascent -24, descent 6 and height 60 give an adjustment of -9 and a baseline
            // of 30 + 9 = 39.
            y = (getHeight() / 2) - adjustment;
        }
        for (String line : lines) {
            canvas.drawText(line, x, y, getPaint());
            y += (fm.leading + fontHeight); // spacing between each line
        }
    }

    /**
     * @param text whole text to draw
     * @return array table of all lines needed
     */
    private ArrayList<String> splitLines(String text) {
        ArrayList<String> totalLines = new ArrayList<String>();

        // String.split drops trailing empty strings, so trailing newlines add no lines. Empty
        // lines in between are kept.
        for (String rawLine : text.toString().split("\n")) {
            totalLines.addAll(wrapLine(rawLine));
        }

        return totalLines;
    }

    private List<String> wrapLine(String line) {
        int length = line.length();
        float lineWidth = getPaint().measureText(line);
        if (lineWidth <= textWidth || length == 0)
            return Arrays.asList(line);
        else {
            // estimate how many lines are needed
            int widthLines = (int) Math.ceil(lineWidth / textWidth);
            List<String> lineResult = new ArrayList<String>(Math.max(0, Math.min(widthLines, length)));
            int index = 0;
            int startIndex = 0;
            do {
                // breakText returns how many characters from index fit in textWidth. Each chunk
                // starts where the last one ended and takes at least one character, until the line
                // is used up.
                index += Math.max(1, getPaint().breakText(line, index, length, true, textWidth, null));
                lineResult.add(line.substring(startIndex, index));
                startIndex = index;
            } while (index < length);
            return lineResult;
        }
    }

}
