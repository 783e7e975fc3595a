/*
 * Shows a horizontal strip with a hot-search label and a scrollable row of up to 20 hot-word tags,
 * and sends tag clicks to an OnTagClickListener. After the first global layout it records each
 * tag's width and the viewport width. On each horizontal scroll it turns the offset into first and
 * last visible tag indices using those widths. When an edge of the visible range moves, it passes
 * every tag in the range to onItemVisible.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class TagScrollItem extends BaseItem<List<SearchHotWordInfo>> {

    private LinearLayout root;
    private OnTagClickListener listener;
    private ObservableScrollView scrollView;

    /**
     * Pixel widths of the tags in order, filled in the global-layout callback. Until then the list
     * is empty and both index lookups return 0.
     */
    private List<Integer> childWidths = new ArrayList<Integer>();
    /**
     * The indices from the previous scroll event, used to report only when an edge of the visible
     * range moves.
     */
    private int lastFirstIndex = 0;
    private int lastLastIndex = 0;
    private int containerWidth = 0;

    private int startPadding = 0;
    private int endPadding = 0;
    private int itemMargin = 0;

    /**
     * startPadding is 3 dp, and endPadding and itemMargin are both 7 dp. These are set before
     * buildViews because it reads them.
     */
    public TagScrollItem(MarketBaseActivity activity, List<SearchHotWordInfo> data) {
        super(activity, data);

        startPadding = activity.dpToPx(3.0F);
        endPadding = itemMargin = activity.dpToPx(7.0F);
        childWidths.clear();


        buildViews();
    }

    public View getView() {
        return root;
    }

    public void setOnTagClickListener(OnTagClickListener l) {
        this.listener = l;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void buildViews() {

        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setBackgroundColor(Color.parseColor("#fafafa"));


        TextView tv = new TextView(activity);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setPadding(activity.dpToPx(10.0F), 0, 0, 0);
        tv.setText(activity.getThemeString(R.string.search_hot_tag));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getThemeDimenPixelSize(R.dimen.content_text_size));
        tv.setTextColor(activity.getThemeColor(R.color.theme_info_text));

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        root.addView(tv, lp);

        final LinearLayout layout = new LinearLayout(activity);
        layout.setPadding(startPadding, 0, endPadding, 0);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        // At most 20 tags are built, so the scroll indices stay within the first 20 data entries.
        int maxSize = Math.min(getData().size(), 20);
        for (int i = 0; i < maxSize; i++) {

            final SearchHotWordInfo item = getData().get(i);
            TextView tagView = new TextView(activity);
            tagView.setText(item.getTitle());
            tagView.setTextColor(activity.getThemeColor(R.color.theme_info_text));
            tagView.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.taghot_bg));
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.dpToPx(13.0F));
            tagView.setGravity(Gravity.CENTER);
            tagView.setPadding(activity.dpToPx(8.0F), 0, activity.dpToPx(8.0F), 0);

            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each tag has itemMargin on both sides, which is why the index math adds itemMargin *
            // 2 between tags.
            lp2.leftMargin = lp2.rightMargin = itemMargin;
            layout.addView(tagView, lp2);

            // The index and item are captured per tag, and the listener is read at click time, so
            // setOnTagClickListener can be called after construction.
            final int index = i;
            tagView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTagClick(index, item);
                    }
                }
            });
        }

        scrollView = new ObservableScrollView(activity);
        // Overscroll mode only exists from Gingerbread on, so older devices skip the call.
        if (DeviceUtils.hasGingerbread()) {
            scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        scrollView.setCallbacks(scrollListener);
        ViewGroup.LayoutParams slp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.addView(layout, slp);

        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        root.addView(scrollView, lp3);

        // Tag widths are unknown until layout, so they are recorded, together with the viewport
        // width, in a global-layout callback.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                for (int i = 0; i < layout.getChildCount(); i++) {
                    childWidths.add(layout.getChildAt(i).getWidth());
                }
                containerWidth = scrollView.getWidth();

                layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            }
        });

    }

    ObservableScrollView.ScrollListener scrollListener = new ObservableScrollView.ScrollListener() {

        @Override
        public void onScrolled(int x, int y, int oldx, int oldy) {
            int firstIndex = getFirstVisibleIndex(x);
            int lastIndex = getLastVisibleIndex(containerWidth + x);

            // Scrolling right reports the range only when the last visible index changed, and
            // scrolling left only when the first index changed. The whole visible range is
            // reported, not just the tag that newly appeared.
            if (x > oldx) {
                if (lastIndex != lastLastIndex) {
                    addTagRange(firstIndex, lastIndex);
                }
            } else if (oldx > x) {
                if (firstIndex != lastFirstIndex) {
                    addTagRange(firstIndex, lastIndex);
                }
            }

            lastFirstIndex = firstIndex;
            lastLastIndex = lastIndex;
        }
    };

    /**
     * Walks the tags, adding each tag's width and then the gap after it. With startPadding 3,
     * widths 50 and 60, and itemMargin 7: an offset of 40 gives 53 > 40, so the result is 0. An
     * offset of 60 gives 53 < 60, then 67 > 60, so the result is 1. If the offset is past every
     * tag, the result is 0.
     */
    public int getFirstVisibleIndex(int offset) {
        int totoalWidth = startPadding;
        for (int i = 0; i < childWidths.size(); i++) {
            totoalWidth += childWidths.get(i);

            if (totoalWidth < offset) {
                totoalWidth += itemMargin * 2;
                if (totoalWidth > offset) {
                    return i + 1;
                } else if (totoalWidth >= offset) {
                    // 正好占满
                    return i + 1;
                }
            } else if (totoalWidth > offset) {
                return i;
            } else if (totoalWidth == offset) {
                // 正好占满
                return i + 1;
            }

        }
        return 0;
    }

    /**
     * Uses the same walk on the right edge, containerWidth plus the scroll offset. With widths 50
     * and 60, startPadding 3, itemMargin 7 and an edge of 100: 53 and then 67 stay below 100, 127
     * reaches it, so the result is 1. If the edge lies beyond every tag, the result is 0.
     */
    public int getLastVisibleIndex(int offset) {

        int totoalWidth = startPadding;

        for (int i = 0; i < childWidths.size(); i++) {
            totoalWidth += childWidths.get(i);

            if (totoalWidth < offset) {
                totoalWidth += itemMargin * 2;
                if (totoalWidth > offset) {
                    return i;
                } else if (totoalWidth >= offset) {
                    // 正好占满
                    return i;
                }
            } else if (totoalWidth >= offset) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The range is inclusive at both ends and indexes into the data list.
     */
    public void addTagRange(int startIndex, int endIndex) {
        for (int i = startIndex; i <= endIndex; i++) {
            onItemVisible(getData().get(i));
        }
    }

    public interface OnTagClickListener {

        public abstract void onTagClick(int index, SearchHotWordInfo tag);
    }
}
