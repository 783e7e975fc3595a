/*
 * Shows one search keyword suggestion as a row with an icon, a title, a close button and an arrow,
 * coloring every occurrence of the search string in the title. The constructor inflates the layout
 * and stores the color and keyword that setHighlightText uses later. Clicking the close view
 * forwards this item to the ItemListener given through setListener, if one is set.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

public class SearchResultItem extends BaseCardView<SearchKeyword> implements ItemView {
    private View rootView;
    private TextView titleView;
    private ImageView iconView;
    private View arrowView;
    /**
     * Null until setListener is called; close clicks do nothing while it is null.
     */
    private ItemListener listener;
    private ImageView closeView;
    private String keyword;
    private String highlightColor;

    public SearchResultItem(MarketBaseActivity activity, SearchKeyword data, String color, String searchString) {
        super(activity, data);
        rootView = findViewById2(R.layout.view_search_result_item);
        titleView = (TextView) rootView.findViewById(R.id.title_view);
        iconView = (ImageView) rootView.findViewById(R.id.icon_view);
        iconView.setBackgroundDrawable(getActivity6().getThemeDrawable(R.drawable.listitem_search_pic));
        closeView = (ImageView) rootView.findViewById(R.id.close_view);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setListener may be called after
                // construction.
                if (listener != null) {
                    listener.onItemClick(SearchResultItem.this);
                }
            }
        });
        arrowView = rootView.findViewById(R.id.arrow_view);
        this.highlightColor = color;
        this.keyword = searchString;
    }

    public void setTitleColor(int color) {
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    /**
     * Example: text "photo editor" with keyword "edit" gives start 6 and a colored span from 6 to
     * 10. highlightColor must be a string that Color.parseColor accepts, or it throws
     * IllegalArgumentException; the color is parsed only when there is at least one match.
     */
    public void setHighlightText(String text) {
        if (titleView != null) {
            SpannableStringBuilder matchText = new SpannableStringBuilder(text);
            List<Integer> matchIndex = StringUtils2.findMatchIndices(text, keyword);
            if (matchIndex.size() <= 0) {
                titleView.setText(text);
                return;
            }
            for (int i = 0; i < matchIndex.size(); i++) {
                matchText.setSpan(new ForegroundColorSpan(Color.parseColor(highlightColor)), matchIndex.get(i), matchIndex.get(i) + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            titleView.setText(matchText);
        }
    }

    public void setIcon(Drawable icon) {
        if (iconView != null) {
            // Replaces the theme background set in the constructor.
            iconView.setBackgroundDrawable(icon);
        }
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void onShow() {
    }

    public interface ItemListener {
        void onItemClick(SearchResultItem item);
    }
}
