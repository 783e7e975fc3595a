/*
 * Builds one category row. On the left is a column a third of the screen wide with the category
 * icon and name; on the right, a column two thirds wide holds the category's tags, two per row.
 * setInfo supplies the category, sets the title and rebuilds the tag grid, and must be called
 * before onShow or the image callbacks, which all read info. onShow restarts the icon load through
 * IconLoader with this item as the callback. The callbacks decide whether to load, what to show
 * meanwhile and on error, and accept only results for the current icon URL. Taps on the left
 * column and on each tag go to the OnCategoryClickListener.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.CategoryInfo;
import com.priravan.market.model.CategoryTag;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.IconView;

import java.util.List;

public class CategoryItem extends BaseItem<CategoryInfo> implements IconLoader.ImageCallback, PageRootView {

    private MarketBaseActivity marketActivity;

    /**
     * Set only by setInfo, separately from the data passed to the superclass.
     */
    private CategoryInfo info;

    private IconView iconView;

    private View divider;

    private TextView titleView;

    // tag容器
    private LinearLayout tagContainer;

    /**
     * Also passed to the superclass as the parent controller; its buildViews result gates icon
     * loading.
     */
    private PagedItemAdapter<CategoryInfo> dataSource;

    // 根
    private LinearLayout rootLayout;

    private boolean compactMode = false;

    // 点击事件
    private OnCategoryClickListener listener;

    /**
     * Zero means not yet computed; buildLayout fills it in from the screen width.
     */
    private int columnWidth = 0;

    public CategoryItem(MarketBaseActivity activity, CategoryInfo info,
                        PagedItemAdapter<CategoryInfo> dataSource, boolean compactMode) {
        super(activity, info, dataSource);
        this.marketActivity = activity;
        this.dataSource = dataSource;
        this.compactMode = compactMode;
        buildLayout();
    }

    public void setInfo(CategoryInfo info) {
        this.info = info;
        refreshTitle();
    }

    public void setListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    private void buildLayout() {
        // For example, a 1080-pixel-wide screen gives 360 pixels for the left column and 720 for
        // the tag area.
        if (columnWidth == 0) {
            columnWidth = marketActivity.getScreenWidth() / 3;
        }
        rootLayout = new LinearLayout(marketActivity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(marketActivity.getResources().getColor(R.color.ad_white));
        // A one-pixel top divider whose visibility setVisible controls.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        divider = createDivider();
        rootLayout.addView(divider, lp);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout layout = new LinearLayout(marketActivity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.addView(layout, lp2);

        LinearLayout leftLayout = new LinearLayout(marketActivity);
        leftLayout.setOrientation(LinearLayout.VERTICAL);
        leftLayout.setGravity(Gravity.CENTER);
        // The listener may be set after construction; while it is null, a tap does nothing.
        leftLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCategoryClick(info);
                }
            }

        });
        leftLayout.setBackgroundDrawable(marketActivity.getThemeDrawable(R.drawable.ad_sq_item_bg));
        leftLayout.setId(1);
        iconView = new IconView(marketActivity) {
            // Set on first layout and never reset, so every later requestLayout from this icon
            // view is dropped.
            boolean laidOut = false;

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                laidOut = true;
                super.onLayout(changed, left, top, right, bottom);
            }

            // Ignore layout requests once the view has been laid out
            public void requestLayout() {
                if (laidOut) {
                    return;
                }
                super.requestLayout();
            }

        };
        iconView.setId(1);
        iconView.setDefaultResource(R.drawable.ad_app_dflticon_small);
        int iconSize = marketActivity.getResources().getDimensionPixelOffset(R.dimen.ad_detail_sq_icon_size);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(iconSize, iconSize);
        leftLayout.addView(iconView, lp3);
        titleView = new TextView(marketActivity);
        titleView.setId(3);
        int textsize = marketActivity.getResources().getDimensionPixelOffset(R.dimen.ad_text_size_tag);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        titleView.setTextColor(marketActivity.getResources().getColor(R.color.ad_text_dark));
        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp4.gravity = Gravity.CENTER_HORIZONTAL;
        lp4.topMargin = marketActivity.getResources().getDimensionPixelOffset(R.dimen.ad_detail_sq_title_topmargin);
        leftLayout.addView(titleView, lp4);
        LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.addView(leftLayout, lp5);
        tagContainer = new LinearLayout(marketActivity);
        tagContainer.setOrientation(LinearLayout.VERTICAL);
        // The tag area gets twice the left column width, and its height wraps the rows that
        // fillTags adds.
        LinearLayout.LayoutParams lp7 = new LinearLayout.LayoutParams(columnWidth * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(tagContainer, lp7);

    }

    private void fillTags() {
        List<CategoryTag> tags = info.getTags();
        // Existing rows are removed first, so repeated setInfo calls do not stack grids. A null or
        // empty tag list leaves the area empty.
        tagContainer.removeAllViews();
        if (tags == null || tags.size() == 0) {
            Logger.e("tags ==" + (tags == null ? "null" : " not null"));
            return;
        }
        // Rows are half the tag count rounded up, with a minimum of two. For example, 4 tags give
        // 2 rows, and 5 tags give 2.5 + 1 = 3.5, truncated to 3. 1 tag gives 1.5, truncated to 1,
        // which is raised to 2 below.
        int row = (int) ((tags.size() % 2f == 0) ? tags.size() / 2f : ((tags.size() / 2f + 1f)));
        if (row == 1) {
            row = 2;
        }
        for (int i = 0; i < row; i++) {
            LinearLayout layout = new LinearLayout(marketActivity);
            // Each row starts with a one-pixel-wide spacer as its left edge.
            layout.addView(createSpacer(), new RelativeLayout.LayoutParams(1,
                    RelativeLayout.LayoutParams.MATCH_PARENT));

            for (int j = 0; j < 2; j++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                final int index = i * 2 + j;
                // Cells past the last tag get an empty weighted view, so a lone tag still takes
                // half the row. With 3 tags, index 3 is blank; with 1 tag, the whole second row is
                // blank.
                if (index >= tags.size()) {
                    layout.addView(new View(marketActivity), params);
                } else {
                    final CategoryTag tag = tags.get(index);
                    layout.addView(createTagView(tag), params);
                    // A spacer separates the two cells only when the first cell holds a tag.
                    if (j < 1) {
                        layout.addView(createSpacer(), new RelativeLayout.LayoutParams(1,
                                RelativeLayout.LayoutParams.MATCH_PARENT));
                    }
                }
            }

            tagContainer.addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    marketActivity.getResources().getDimensionPixelOffset(R.dimen.ad_detail_sq_tag_height)));

            // Dividers go only between rows, not after the last one.
            if (i < row - 1) {
                tagContainer.addView(createDivider(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
        }

    }

    private View createTagView(final CategoryTag tag) {
        // Reports a display each time the tag view is built, which happens on every setInfo.
        AdStatistics.getInstance().reportDisplayed(tag);
        RelativeLayout layout = new RelativeLayout(marketActivity);
        TextView tagView = new TextView(marketActivity);

        tagView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTagClick(info, tag);
                }
            }

        });
        tagView.setBackgroundDrawable(marketActivity.getThemeDrawable(R.drawable.ad_sq_item_bg));
        tagView.setGravity(Gravity.CENTER);
        tagView.setText(tag.getName());
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                marketActivity.getResources().getDimensionPixelOffset(R.dimen.ad_text_size_tag_small));
        tagView.setTextColor(marketActivity.getResources().getColor(R.color.ad_text_dark));

        layout.addView(tagView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        final ImageView tagIcon = new ImageView(marketActivity);

        // A 14 by 18 dp icon pinned to the cell's top-right corner, over the text.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(marketActivity.dpToPx(14f), marketActivity.dpToPx(18f));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout.addView(tagIcon, lp);

        // Tags without an icon URL keep the empty icon view.
        if (!TextUtil.isEmpty(tag.getIconUrl())) {

            IconLoader.getInstance(marketActivity).display(tag.getIconUrl(), new IconLoader.ImageCallback() {

                @Override
                public boolean needsLoad(Object arg0) {
                    // Tag icons load whenever asked, unlike the category icon, whose needsLoad
                    // checks the image settings.
                    return true;
                }

                @Override
                public void showDrawable(Object key, Drawable drawable) {
                    // Results for any other URL are ignored, so a late load cannot put a different
                    // icon on this tag.
                    if (key.equals(tag.getIconUrl())) {
                        DrawableCache.putDrawable(key, drawable);
                        DrawableCache.recycleDrawable(drawable);
                        tagIcon.setImageDrawable(drawable);
                    }
                }

                @Override
                public Drawable getErrorDrawable(Object key) {
                    if (key.equals(tag.getIconUrl())) {
                        return DrawableCache.getDrawable(key);
                    }
                    return null;
                }

                @Override
                public Drawable getLoadingDrawable(Object key) {
                    // First tries a local icon stored under the URL's hash code as the file name,
                    // then falls back to the URL loader with the same name.
                    String fileName = String.valueOf(key.hashCode());
                    Drawable drawable = IconLoader.loadIcon(marketActivity,
                            fileName, false);
                    if (drawable != null) {
                        return drawable;
                    }
                    drawable = IconLoader.loadUrlDrawable(marketActivity,
                            fileName, (String) key, false);

                    return drawable;
                }
            });
        }

        return layout;
    }

    private View createSpacer() {
        View view = new View(marketActivity);
        view.setBackgroundDrawable(marketActivity.getDrawableRes(R.drawable.ad_content_strip));
        return view;
    }

    private View createDivider() {
        View view = new View(marketActivity);
        view.setBackgroundDrawable(marketActivity.getDrawableRes(R.drawable.ad_content_strip));
        return view;
    }

    public void setVisible(boolean visible) {
        // Only the top divider toggles; the rest of the row stays visible.
        if (divider != null) {
            divider.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void refreshTitle() {
        if (titleView != null) {
            titleView.setText(info.getName());
        }
        fillTags();
    }

    @Override
    public void onShow() {
        Logger.e("loadImages");
        // Cancelling first stops an earlier request for this URL and callback from delivering
        // after the reset.
        IconLoader.getInstance(marketActivity).cancel(info.getIconUrl(), this);
        iconView.setForegroundDrawable(null);
        // Reset so that the next showDrawable passes true as its second argument, unless
        // getErrorDrawable runs first for this URL.
        imageLoaded = false;
        IconLoader.getInstance(marketActivity).display(info.getIconUrl(), this);
    }

    /**
     * Set by getErrorDrawable for the current URL and read by showDrawable.
     */
    private boolean imageLoaded = false;

    @Override
    public void initViews() {

        // Cancels the pending icon request for this item's URL without showing anything.
        IconLoader.getInstance(marketActivity).cancel(info.getIconUrl(), this);
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    @Override
    public Drawable getErrorDrawable(Object key) {
        // Marks the icon as loaded before returning any cached drawable for the current URL; other
        // keys get null.
        if (key.equals(info.getIconUrl())) {
            imageLoaded = true;
            return DrawableCache.getDrawable(key);
        }
        return null;
    }

    @Override
    public Drawable getLoadingDrawable(Object key) {
        String fileName = String.valueOf(key.hashCode());
        Drawable drawable = IconLoader.loadIcon(marketActivity, fileName, false);
        if (drawable != null) {
            return drawable;
        }
        drawable = IconLoader.loadUrlDrawable(marketActivity, fileName,
                (String) key, false);

        return drawable;
    }

    @Override
    public boolean needsLoad(Object key) {
        // Only this category's icon URL can load, and only when loading is allowed.
        if (key.equals(info.getIconUrl())) {
            return shouldLoadImages();
        }
        return false;
    }

    @Override
    public void showDrawable(Object key, Drawable drawable) {
        if (key.equals(info.getIconUrl())) {
            DrawableCache.putDrawable(key, drawable);
            DrawableCache.recycleDrawable(drawable);
            // The second argument is true only when no error drawable has been served since
            // onShow.
            iconView.setContentDrawable(drawable, !imageLoaded);
        }
    }

    public boolean canLoadImages() {
        return AppSettings.getInstance(marketActivity).isImageLoadEnabled();
    }

    public boolean shouldLoadImages() {
        // Without a data source, only the app's image setting decides; with one, its buildViews
        // must also return true.
        if (dataSource != null) {
            boolean flag = canLoadImages() && dataSource.buildViews();
            return flag;
        } else {
            boolean flag = canLoadImages();
            return flag;
        }
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(CategoryInfo categoryInfo);

        void onTagClick(CategoryInfo categoryInfo, CategoryTag tag);
    }
}
