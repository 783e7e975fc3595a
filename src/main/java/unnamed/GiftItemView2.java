/*
 * Renders one collapsible gift entry for a list: a header row with icon, title and arrow button
 * sits above a description block built from the item's prize, usage method, scope and time texts.
 * bindItem fills the views and restores the expand state stored on the ToggleItem itself (1
 * expanded, 0 collapsed, 2 no description), so a reused view shows each item as it was left.
 * toggleExpand flips that state and, when expanding, scrolls the list so the row fits. The icon
 * comes through ImageLoader4 callbacks keyed by the icon URL, with imageKey and imageShown shared
 * by bindImage, getCachedImage and onImageLoaded.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.RotateButton;

public class GiftItemView2 extends BaseItem<ToggleItem> implements ImageLoader4.ImageCallback, ItemView {

    private RelativeLayout rootLayout;

    private AdapterHost pageHost;
    /**
     * This theme spacing is reused for all four sides of the header, the left and right padding of
     * the description, and the title's side margins.
     */
    protected int padding;

    private ImageLoader4 imageLoader;

    private LinearLayout contentLayout;

    private LinearLayout headerLayout;

    /**
     * Holds the key of the last display request, so that bindImage and unbindImage can cancel that
     * request even after the bound data has changed.
     */
    protected Object imageKey;

    /**
     * Set when getCachedImage has already supplied the icon for the current key; onImageLoaded
     * reads it to decide whether to animate.
     */
    protected boolean imageShown;

    private IconView iconView;

    private TextView titleView;

    private RotateButton expandButton;

    // 描述
    private TextView descriptionView;

    private RelativeLayout descriptionContainer;

    /**
     * Reassigned for each child of contentLayout in buildLayout, so after construction it holds
     * the description block's parameters.
     */
    private LinearLayout.LayoutParams containerParams;

    /**
     * All views are built once here; bindItem later only fills and shows or hides them for
     * whichever item is bound.
     */
    public GiftItemView2(MarketBaseActivity activity6, AdapterHost pageHost, ToggleItem data) {
        super(activity6, data);
        this.pageHost = pageHost;
        imageLoader = ImageLoader4.getInstance(activity6);
        padding = activity6.getThemeDimenPixelSize(2131165722);

        buildLayout();
    }

    private void buildLayout() {
        rootLayout = new RelativeLayout(getActivity6());
        rootLayout.setBackgroundDrawable(DrawableUtils.wrap(getActivity6().getThemeDrawable(2131230905)));

        // content
        contentLayout = new LinearLayout(getActivity6());
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        // Each child of contentLayout gets its own LayoutParams object, so the header and the
        // description are laid out independently.
        containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(createHeaderView(), containerParams);

        containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(createDescriptionView(), containerParams);

        rootLayout.addView(contentLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Only horizontal padding is applied, matching the header's side padding so the text lines up
     * with the header content; setDescriptionVisibility hides this container rather than the
     * TextView.
     */
    protected View createDescriptionView() {
        descriptionContainer = new RelativeLayout(getActivity6());
        descriptionContainer.setPadding(padding, 0, padding, 0);

        // description text
        descriptionView = new TextView(getActivity6());
        descriptionView.setLineSpacing(0, 1.2F);
        descriptionView.setGravity(Gravity.CENTER_VERTICAL);
        descriptionView.setTextColor(getActivity6().getThemeColor(2131099912));
        descriptionView.setId(R.id.app_info_description);

        RelativeLayout.LayoutParams paramsDescription = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsDescription.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        descriptionContainer.addView(descriptionView, paramsDescription);

        return descriptionContainer;
    }

    /**
     * Lays out the icon, title and arrow from left to right, all vertically centred, inside a
     * header padded equally on every side.
     */
    protected View createHeaderView() {
        headerLayout = new LinearLayout(getActivity6());
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setPadding(padding, padding, padding, padding);

        // 图片
        iconView = new IconView(getContext3()) {
            // 首次布局之后不再请求重新布局
            private boolean laidOut = false;
            
            // Its size is fixed by iconLayout below, so ignoring requestLayout after the first
            // layout cannot change its bounds, and the row above it is not asked for a new layout
            // pass.
            @Override
            public void requestLayout() {
                if (!laidOut) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                // The flag is set before super.onLayout, so any requestLayout made during this
                // first pass is already ignored.
                laidOut = true;
                super.onLayout(changed, left, top, right, bottom);
            }};
        iconView.setId(R.id.app_icon);
        iconView.setDefaultResource(2131231293);

        LinearLayout.LayoutParams iconLayout = new LinearLayout.LayoutParams(
                getActivity6().getThemeDimenPixelSize(2131165822),
                getActivity6().getThemeDimenPixelSize(2131165822));
        iconLayout.gravity = Gravity.CENTER_VERTICAL;
        headerLayout.addView(iconView, iconLayout);

        // 标题
        titleView = new TextView(getActivity6());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity6().getDimenPixelSize(2131166029));
        titleView.setTextColor(getActivity6().getThemeColor(2131099840));
        // A width of 0 with weight 1 lets the title take all the space left between the fixed-size
        // icon and the arrow.
        LinearLayout.LayoutParams paramsTitle = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
        paramsTitle.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        paramsTitle.leftMargin = padding;
        paramsTitle.rightMargin = padding;

        headerLayout.addView(titleView, paramsTitle);

        // 箭头
        expandButton = new RotateButton(getActivity6());
        expandButton.setImageResource(2131230833);
        expandButton.setIsUpArrow(false);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

        headerLayout.addView(expandButton, params);

        return headerLayout;
    }


    /**
     * Returns early when no data is bound. An empty description forces state 2 even if the item
     * was expanded before, so the arrow becomes INVISIBLE (keeping the title's width) and the
     * description GONE. A state outside 0 to 2 leaves the arrow and description as the previous
     * binding left them.
     */
    public void bindItem() {

        if (getData3() == null) {
            return;
        }

        setTitle(getData3().getTitle());

        CharSequence descriptionText = buildDescriptionText();
        setDescription(descriptionText);

        // 展开状态: 1 展开, 0 收起, 2 无描述内容
        if(StringUtils.isEmpty(descriptionText)){
            getData3().setToggleState(2);
        }
        // Views are set without a click animation here, because isClicked is false in every
        // branch.
        if (getData3().getToggleState() == 1) {
            setArrowState(View.VISIBLE, true, false);
            setDescriptionVisibility(View.VISIBLE);
        } else if (getData3().getToggleState() == 0) {
            setArrowState(View.VISIBLE, false, false);
            setDescriptionVisibility(View.GONE);
        } else if(getData3().getToggleState() == 2) {
            setArrowState(View.INVISIBLE, true, false);
            setDescriptionVisibility(View.GONE);
        }

    }

    /**
     * Any running arrow animation is cleared first, and the arrow is rotated only when it will be
     * shown; rotateArrow receives the inverse of isDown, and isClicked passes through unchanged
     * (false from bindItem, true from toggleExpand).
     */
    public void setArrowState(int visibility, boolean isDown, boolean isClicked) {
        if (expandButton != null) {
            expandButton.clearAnimation();
            if (visibility == View.VISIBLE) {
                expandButton.rotateArrow(!isDown, isClicked);
            }
            expandButton.setVisibility(visibility);
        }
    }

    /**
     * Each non-empty field adds a label line sized titleSize in one theme colour, followed by its
     * text sized contentSize in another; EXCLUSIVE_EXCLUSIVE spans keep text appended later from
     * inheriting them. Example: a prize description "ABC" gives a label span [0,6) over "奖品说明:\n",
     * a body span [6,9), then a newline that makes the length 10, where the next section starts.
     * Only the usage-time section ends without a newline. If all four fields are empty, the
     * builder stays empty and bindItem marks the item as state 2.
     */
    private CharSequence buildDescriptionText() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        int startPos = 0;
        int endPos = 0;
        int titleSize = getActivity6().getDimenPixelSize(2131166027);
        int contentSize = getActivity6().getDimenPixelSize(2131166025);

        // 奖品说明
        if (!StringUtils.isEmpty((CharSequence) getData3().getPrizeDescription())) {
            sb.append("奖品说明:").append("\n");
            startPos = 0;
            endPos = "奖品说明:\n".length() + startPos;
            sb.setSpan(new AbsoluteSizeSpan(titleSize), startPos, endPos,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new ForegroundColorSpan(getActivity6().getThemeColor(2131100100)), startPos, endPos,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            startPos = sb.length();
            CharSequence text = getData3().getPrizeDescription();
            // endPos is computed from the text length before the append, so the span covers
            // exactly the body text that is appended next.
            endPos = startPos + text.length();
            sb.append(text);
            sb.setSpan(new AbsoluteSizeSpan(contentSize), startPos, endPos,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new ForegroundColorSpan(getActivity6().getThemeColor(2131100101)), startPos, endPos,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append("\n");
        }

        // 使用方法
        startPos = sb.length();
        // startPos was taken from the current length just before this check, so this label's span
        // begins after whatever earlier sections produced.
        if (!StringUtils.isEmpty((CharSequence) getData3().getUsageMethod())) {
            sb.append("使用方法:").append("\n");
            endPos = "使用方法:\n".length() + startPos;
            sb.setSpan(new AbsoluteSizeSpan(titleSize), startPos, endPos,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new ForegroundColorSpan(getActivity6().getThemeColor(2131100100)), startPos, endPos,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            startPos = sb.length();
            CharSequence text = getData3().getUsageMethod();
            endPos = startPos + text.length();
            sb.append(text);
            sb.setSpan(new AbsoluteSizeSpan(contentSize), startPos, endPos,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new ForegroundColorSpan(getActivity6().getThemeColor(2131100101)), startPos, endPos,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            sb.append("\n");
        }

        // 使用范围
        startPos = sb.length();
        if (!StringUtils.isEmpty((CharSequence) getData3().getUsageScope())) {
            sb.append("使用范围:").append("\n");
            endPos = "使用范围:\n".length() + startPos;

            sb.setSpan(new AbsoluteSizeSpan(titleSize), startPos, endPos,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new ForegroundColorSpan(getActivity6().getThemeColor(2131100100)), startPos, endPos,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            startPos = sb.length();
            CharSequence text = getData3().getUsageScope();
            endPos = startPos + text.length();
            sb.append(text);
            sb.setSpan(new AbsoluteSizeSpan(contentSize), startPos, endPos,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new ForegroundColorSpan(getActivity6().getThemeColor(2131100101)), startPos, endPos,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            sb.append("\n");
        }

        // 使用时间
        startPos = sb.length();
        if (!StringUtils.isEmpty((CharSequence) getData3().getUsageTime())) {
            sb.append("使用时间:").append("\n");
            endPos = "使用时间:\n".length() + startPos;
            sb.setSpan(new AbsoluteSizeSpan(titleSize), startPos, endPos,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new ForegroundColorSpan(getActivity6().getThemeColor(2131100100)), startPos, endPos,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            startPos = sb.length();
            CharSequence text = getData3().getUsageTime();
            endPos = startPos + text.length();
            sb.append(text);
            sb.setSpan(new AbsoluteSizeSpan(contentSize), startPos, endPos,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new ForegroundColorSpan(getActivity6().getThemeColor(2131100101)), startPos, endPos,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return sb;
    }

    /**
     * Acts only when the host list is a PinnedHeaderListView. The work is posted through post2, so
     * row and list heights are read when the runnable runs rather than at the moment toggleExpand
     * calls this.
     */
    public void adjustListSelection() {
        final AbsListView listView = pageHost.getListView();
        if (listView instanceof PinnedHeaderListView) {
            getActivity6().post2(new Runnable() {

                @Override
                public void run() {
                    View view = getRootView();
                    PinnedHeaderListView headerListView = (PinnedHeaderListView) listView;
                    // The usable height is the list's height minus its bottom overlay, so a row
                    // hidden behind the overlay counts as not fitting.
                    int headerHeight = headerListView.getHeight() - headerListView.getBottomOverlayHeight();
                    int selectionHeight = view.getHeight();

                    int pos = getPosition();

                    // Example: a 1000 list with a 100 overlay leaves 900; a row with top 700 and
                    // height 400 ends at 1100 > 900, so it is moved to top 500 and its bottom
                    // meets the overlay. A row that already ends within 900 is left where it is.
                    if (view.getTop() + selectionHeight > headerHeight) {
                        // The header view count is added so the position refers to this row once
                        // the list's own header views are counted.
                        headerListView.setSelectionFromTop(pos + headerListView.getHeaderViewsCount(),
                                headerHeight - selectionHeight);
                    }
                }

            });

        }
    }

    /**
     * Only states 1 and 0 change; a state-2 item, which has no description, is left as it is. The
     * stored state changes together with the views, so a later bindItem shows the same result.
     * Only expanding calls adjustListSelection, since only expanding makes the row taller.
     */
    public void toggleExpand() {
        if (getData3().getToggleState() == 1) {
            setArrowState(View.VISIBLE, true, true);
            setDescriptionVisibility(View.GONE);
            getData3().setToggleState(0);
        } else if (getData3().getToggleState() == 0) {
            setArrowState(View.VISIBLE, false, true);
            setDescriptionVisibility(View.VISIBLE);
            getData3().setToggleState(1);
            adjustListSelection();
        }
    }

    private void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setDescription(CharSequence description) {
        if (descriptionView != null) {
            descriptionView.setText(description);
        }
    }

    private void setDescriptionVisibility(int visibility) {
        if (descriptionContainer != null) {
            descriptionContainer.setVisibility(visibility);
        }
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    /**
     * Accepts only a key equal to the current icon URL, so results for data that this view showed
     * earlier are rejected.
     */
    @Override
    public boolean isImageKeyValid(Object imageKey) {
        if (imageKey == null) {
            return false;
        }
        if (imageKey.equals(getImageKey())) {
            return true;
        }
        return false;
    }

    /**
     * The decimal string of the key's hashCode serves as the cache name: a plain cache lookup
     * through loadDrawable comes first, then loadUrlDrawableCached with the same name and the key
     * as the URL. The key must be a String, or the cast throws ClassCastException.
     */
    @Override
    public Drawable loadImage(Object imageKey) {
        if (imageKey == null) {
            return null;
        }
        String cacheKey = String.valueOf(imageKey.hashCode());
        Drawable drawable = ImageLoader4.loadDrawable(getActivity6(), cacheKey, false,
                ImageLoader4.ImageLoadType.ICON_PRIZE_IMAGELOAD);
        if (drawable != null) {
            return drawable;
        }
        String imageUrl = (String) imageKey;

        return ImageLoader4.loadUrlDrawableCached(getActivity6(), cacheKey, imageUrl, false,
                ImageLoader4.ImageLoadType.ICON_PRIZE_IMAGELOAD);
    }

    @Override
    public void onImageLoaded(Object imageKey, Drawable drawable) {
        if (imageKey == null) {
            return;
        }
        // Drawables for keys other than the current icon URL are dropped. A matching drawable goes
        // into DrawableCache so getCachedImage can return it on a later bind, and imageShown is
        // reset after use so the next delivery to this view animates again.
        if (imageKey.equals(getImageKey())) {
            DrawableCache.putSmallDrawable(imageKey, drawable);
            DrawableCache.recycleSmallDrawable(drawable);
            // 已从缓存显示过则不再播放动画
            if (imageShown) {
                setIconDrawable(drawable, false);
                imageShown = false;
            } else {
                setIconDrawable(drawable, true);
            }
        }

    }

    private void setIconDrawable(Drawable drawable, boolean doAnim) {
        if (iconView == null) {
            return;
        }
        iconView.setIcon(drawable, doAnim);
    }

    /**
     * A cache hit also sets imageShown through markImageLoaded, which makes the next onImageLoaded
     * for the same key show the icon without animation.
     */
    @Override
    public Drawable getCachedImage(Object data) {
        if (data == null) {
            return null;
        }

        Drawable drawable = DrawableCache.getSmallDrawable(data);
        if (data != null && drawable != null) {
            markImageLoaded(data, drawable);
        }

        return drawable;
    }

    /**
     * Order matters: the cancel uses the old imageKey, so it runs before that field is replaced.
     * The icon is cleared so a reused view does not show the previous item's icon while loading,
     * and only then does display start with the new key.
     */
    @Override
    public void bindImage() {
        imageLoader.cancel(imageKey, this);
        imageShown = false;
        setIconDrawable(null, false);
        imageKey = getImageKey();
        imageLoader.display(imageKey, this);

    }

    /**
     * The bound data's icon URL is the key for every request, cache lookup and validity check in
     * this class.
     */
    private Object getImageKey() {
        return getData3().getIconUrl();
    }

    /**
     * Cancels the pending request but keeps imageKey, so a later bindImage still cancels against
     * this same key.
     */
    @Override
    public void unbindImage() {
        imageShown = false;
        imageLoader.cancel(imageKey, this);
    }
    
    /**
     * The flag is set only for a non-null drawable whose key equals the current icon URL, so a
     * cache hit for stale data cannot suppress the animation.
     */
    protected void markImageLoaded(Object key, Drawable drawable) {
        if (key != null && drawable != null && key.equals(getImageKey())) {
            if (!imageShown) {
                imageShown = true;
            }
        }
    }
}
