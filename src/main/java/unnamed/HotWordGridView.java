package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The hot search words of the Go search page, a page of columns x rows words at a time (the
 * server's list, see FavoritesManager.getHotWords); a tap on a word hands it to the listener.
 */
public class HotWordGridView extends GridLayout implements View.OnClickListener {
    /** Told of the word tapped. */
    public interface OnWordClickListener {
        void onWordClick(String word);
    }

    private OnWordClickListener listener;
    private int columns = 3;
    private int rows = 4;
    private int page;
    private int left, top, right, bottom;

    public HotWordGridView(Context context) {
        super(context);
    }

    public void setGridSize(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
    }

    public void setItemMargins(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void setOnWordClickListener(OnWordClickListener listener) {
        this.listener = listener;
    }

    /** Shows a page of words (the first again after the last). */
    public void showPage(int page, boolean animate) {
        List<String> words = FavoritesManager.getInstance(getContext()).getHotWords(Integer.MAX_VALUE);
        int perPage = columns * rows;
        int pages = Math.max(1, (words.size() + perPage - 1) / perPage);
        this.page = page % pages;
        removeAllViews();
        setColumnCount(columns);
        for (int i = this.page * perPage; i < Math.min(words.size(), (this.page + 1) * perPage); i++) {
            TextView word = new TextView(getContext());
            word.setText(words.get(i));
            word.setOnClickListener(this);
            LayoutParams params = new LayoutParams();
            params.setMargins(left, top, right, bottom);
            addView(word, params);
        }
    }

    public void showNextPage() {
        showPage(page + 1, true);
    }

    /** Lays the words of the page out again (after a turn of the screen). */
    public void relayout() {
        showPage(page, false);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onWordClick(((TextView) v).getText().toString());
        }
    }
}
