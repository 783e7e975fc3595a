/*
 * Builds one topic row whose constructor inflates its own layout and finds the views, after which
 * bindInfo fills the title, author, date and view count from a CommonInfo item. It also serves as
 * an ImageLoader4 callback: onShow sets imageKey, cancels any request for it and starts a display,
 * and the callback methods act only when the key they receive matches the current item, so results
 * for a row that has moved on are dropped. Subclasses override formatMark, isHighlightEnabled,
 * isLoadable and onShow to change the text, the colouring and which image is loaded.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.ImageFrame;

public class BaseInfoHolder extends BaseItem implements ImageLoader4.ImageCallback,
        PageRootView {

	protected View rootView;
	protected ImageFrame iconView;
	protected TextView nameView;
    protected TextView titleView;
	protected TextView subtitleView;
	protected TextView detailView;
    protected ViewGroup parentView;
    protected ImageLoader4 imageLoader;
    protected Object imageKey;
    protected boolean imageLoaded;

    @Override
    public void bind(Object data) {
        bindInfo((CommonInfo)data);
    }

    public BaseInfoHolder(MarketBaseActivity activity, CommonInfo info, ViewGroup parent) {
        super(activity, info);

        // The parent must be stored before findViews, which inflates against it.
        this.parentView = parent;

        imageLoader = ImageLoader4.getInstance(activity);
        findViews();
    }

    @Override
    public void showDrawable(Object loadImageKey, Drawable d) {
        // The result is accepted only when its key is the current item's identify icon and a
        // drawable came back. It is drawn at half its intrinsic size scaled by density, so a 60 x
        // 40 icon at density 3 gets bounds of 90 x 60.
        if (((CommonInfo)getData3()).getIdentifyIcon().equals(loadImageKey.toString()) && d != null) {
        	DrawableCache.putDrawable(loadImageKey, d);
        	DrawableCache.recycleDrawable(d);
            int intrinsicWidth = d.getIntrinsicWidth();
            int intrinsicHeight = d.getIntrinsicHeight();
            float scale = activity.getResources().getDisplayMetrics().density;
            d.setBounds(0, 0, (int)(intrinsicWidth / 2.0F * scale), (int)(intrinsicHeight / 2.0F * scale));
            subtitleView.setCompoundDrawables(null, null, d, null);
        }

    }

    private void fillContent() {
    	CommonInfo info = (CommonInfo) getData3();
    	Drawable d = activity.getResources().getDrawable(R.drawable.ic_zy_ssd);
        CharSequence name = info.getTitle();
        if (!TextUtils.isEmpty(info.getLeftMarkText())) {
        	Drawable mark = TextDrawable.newBuilder().buildWithColor(info.getLeftMarkText(), Color.parseColor(info.getLeftMarkColor()));
            // The four letters of the placeholder word are covered by the mark image in
            // buildMarkedText, and the space keeps the mark apart from the title. Color.parseColor
            // throws on a colour string it cannot parse.
            name = buildMarkedText("mark " + name, mark);
        }

        nameView.setText(name);
        
        int colorReplied = R.color.zy_topic_title_clicked_color;
        // With highlighting on and the post id recorded in PostLoadedDao, the title takes the
        // description-clicked colour instead of the default.
        if (isHighlightEnabled() && PostLoadedDao.getInstance(activity).hasRealPid(((CommonInfo) getData3()).getInfoId())) {
            colorReplied = R.color.zy_topic_description_clicked_color;
        }
        nameView.setTextColor(activity.getThemeColor(colorReplied));
        titleView.setText(info.getAuthor());
        subtitleView.setText(formatMark(info.getDate()));
        // Without an identify icon the default drawable takes the right slot; otherwise
        // showDrawable fills it once the icon loads.
        if (StringUtils.isEmpty((CharSequence) ((CommonInfo) getData3())
                .getIdentifyIcon())) {
            subtitleView.setCompoundDrawables(null, null, d, null);
        }
        detailView.setText(info.getViewCount());
    }

    protected String formatMark(String keyMark) {
        return getActivity6().getString(R.string.zy_reply_user, keyMark);
    }

    public void setSubtitle(String text) {
        if (subtitleView != null) {
            subtitleView.setText(text);
        }
    }

    protected boolean isHighlightEnabled() {
        return true;
    }
    
    private SpannableString buildMarkedText(CharSequence name, Drawable mark) {
        SpannableString ss = new SpannableString(name);
        int size = activity.getDimenPixelSize(R.dimen.zy_icon_size);
        mark.setBounds(0, 0, size, size);
        ss.setSpan(new CenteredImageSpan(mark),
                0, "mark".length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return ss;
    }

    private void findViews() {
        // Because attachToRoot is false, the view gets the parent's layout params, but adding it
        // to the parent is left to the caller.
        rootView = activity.inflateView(R.layout.zy_topic_item_base, parentView, false);

    	iconView = (ImageFrame) getRootView().findViewById(R.id.zy_topic_icon);
        nameView = (TextView) getRootView().findViewById(R.id.zy_topic_description);
        titleView = (TextView) getRootView().findViewById(R.id.zy_topic_title);
        subtitleView = (TextView) getRootView().findViewById(R.id.zy_topic_subtitle);
        detailView = (TextView) getRootView().findViewById(R.id.zy_topic_detail);
    }

    public void bindInfo(CommonInfo info) {
        super.bind(info);
        fillContent();
    }

    @Override
    public Drawable getErrorDrawable(Object loadImageKey) {
        // When a load fails for the current key, the image counts as handled and whatever
        // DrawableCache holds for that key is returned.
        if (loadImageKey != null && loadImageKey.equals(imageKey)) {
            imageLoaded = true;
            return DrawableCache.getDrawable(loadImageKey);
        }

        return null;
    }

    @Override
    public Drawable getLoadingDrawable(Object loadImageKey) {
        imageLoaded = false;
        // Inside this branch the key equals imageKey, so both lookups use ICON_ITEM_IMAGELOAD. The
        // drawable stored under the key's hash code is tried first, then the URL-backed cached
        // load.
        String memoryKey = String.valueOf(loadImageKey.hashCode());
        if (loadImageKey.equals(imageKey)) {
            // 索引相对固定的key
            Drawable drawable = ImageLoader4.loadDrawable(getActivity6(), memoryKey, false, loadImageKey.equals(this.imageKey) ? ImageLoader4.ImageSize.ICON_ITEM_IMAGELOAD : ImageLoader4.ImageSize.ICON_DEFAULT_IMAGELOAD);
            if (drawable != null) {
                return drawable;
            }

            return ImageLoader4.loadUrlDrawableCached(getActivity6(), memoryKey,
                    (String) loadImageKey, false, loadImageKey.equals(this.imageKey) ? ImageLoader4.ImageSize.ICON_ITEM_IMAGELOAD : ImageLoader4.ImageSize.ICON_DEFAULT_IMAGELOAD);
        }
        return null;
    }

    @Override
    public boolean needsLoad(Object loadImageKey) {
        if (loadImageKey.equals(imageKey)) {
            return isLoadable();
        }
        return false;
    }


    @Override
    public void onShow() {
        imageKey = ((CommonInfo)getData3()).getIdentifyIcon();
        // toString throws if the item has no identify icon at all, while an empty one skips
        // loading. Cancelling first drops any pending request for the same key before a new
        // display starts.
        if (StringUtils.isEmpty(imageKey.toString())) {
            return;
        }
        imageLoader.cancel(imageKey, this);
        imageLoaded = false;
        imageLoader.display(imageKey, this);
    }

    @Override
    public void initViews() {
        // Cancels the request for the current key; until onShow sets one, the key is null.
        imageLoader.cancel(imageKey, this);
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    public boolean isLoadable() {
        return true;
    }
}
