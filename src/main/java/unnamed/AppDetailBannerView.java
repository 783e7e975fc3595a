/*
 * Builds one list row that shows a topic title, a row of three square icons loaded asynchronously,
 * and, when the topic carries an app, a line with the app's title and an action button. The
 * constructor prepares the per-slot lists and builds the views. bindTitle fills the texts and
 * calls resetState, which runs onDataChanged and updateState. updateState turns the download
 * status and installed version into a UI state id, and applyState and setState turn that id into
 * button text, colors and progress. onClick then reads the same state id to choose the
 * download-manager call, so the state numbering in updateState, setState and onClick must stay in
 * step.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.model.LaunchAppDetailInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.ImageFrame;
import com.priravan.market.ui.widget.MarketProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import com.priravan.market.control.DownloadManager;

/**
 * The image loader calls back into this holder through needsLoad, getLoadingDrawable,
 * getErrorDrawable and showDrawable, keyed by icon URL strings that map to slot indexes through
 * indexOfIcon.
 */
public class AppDetailBannerView extends AsyncIconHolder<TopicItem> implements View.OnClickListener, ImageLoader.ImageCallback, PageRootView {

    /**
     * Current UI state id set by applyStateWithProgress and read by onClick; -1 means none, which
     * makes the next applied state count as changed.
     */
    protected int state;
    /**
     * Set by beginUpdate and cleared by endUpdate; read by rootLayout's requestLayout override to
     * drop repeated layout requests while child views are being changed.
     */
    private boolean updating = false;

    private TextView titleView;
    private RelativeLayout buttonContainer;
    private MarketProgressBar progressBar;
    private TextView buttonText;
    private TextView infoView;
    private LinearLayout rootLayout;
    private List<ImageFrame> iconFrames;

    private DownloadManager downloadManager;
    private AppManager appManager;
    private ImageLoader imageLoader;
    /**
     * True only while resetState runs onDataChanged, so a download-in-progress state then sets its
     * progress without animation.
     */
    private boolean refreshing;
    /**
     * Last state id that setState handled; an unknown id leaves it unchanged, and the value 8
     * makes the next progress update skip its animation.
     */
    private int lastState = -1;

    /**
     * Receives the share statistic when the info row is clicked; may be null, in which case the
     * statistic is skipped.
     */
    private AppDetailActionBar listener;

    /*
     * One flag per icon slot: true when a cached drawable was already shown for that slot,
     * so the loaded icon is then set without animation and the flag is cleared.
     */
    private List<AtomicBoolean> loadingFlags;

    /**
     * Fixes the number of icon slots; iconFrames, loadingFlags, the image URLs and getCellWidth's
     * division by three all assume this count.
     */
    private static final int ICON_COUNT = 3;

    public AppDetailBannerView(MarketBaseActivity activity, TopicItem data, ListItemController adapter) {

        super(activity, data, adapter, false);

        downloadManager = DownloadManager.getInstance(activity);
        appManager = AppManager.getInstance((Context) activity);
        imageLoader = ImageLoader.getInstance(activity);
        // iconFrames and loadingFlags must exist before buildViews, because createIconRow appends
        // one frame per slot to iconFrames.
        iconFrames = new ArrayList<ImageFrame>(ICON_COUNT);

        loadingFlags = new ArrayList<AtomicBoolean>(ICON_COUNT);
        for (int i = 0; i < ICON_COUNT; i++) {
            loadingFlags.add(new AtomicBoolean(false));
        }

        // Views are built once here, so whether the info row exists depends on the data having app
        // info at construction time.
        buildViews();
    }

    public AppDetailBannerView(MarketBaseActivity activity, TopicItem data) {
        this(activity, data, null);
    }

    public void beginUpdate() {
        updating = true;
    }

    public void endUpdate() {
        updating = false;
    }

    public void setListener(final AppDetailActionBar listener) {
        this.listener = listener;
    }

    /**
     * Ignores positions outside the built frames, for example position 3 or -1 with three slots,
     * instead of throwing.
     */
    public void setIconDrawable(Drawable icon, boolean animate, int position) {

        if (iconFrames == null || position < 0 || position >= iconFrames.size()) {
            return;
        }
        // The begin/end bracket lets rootLayout ignore repeated layout requests that the icon
        // change triggers.
        beginUpdate();
        iconFrames.get(position).setIconDrawable(icon, animate);
        endUpdate();
    }

    /**
     * Blank text leaves the old label and its visibility unchanged, but the progress bar is hidden
     * in every case, so calling this swaps the button back from progress to label.
     */
    public void setButtonText(String text) {
        if (buttonText != null && !StringUtils.isBlank(text)) {
            beginUpdate();
            buttonText.setText(text);
            buttonText.setVisibility(View.VISIBLE);
            endUpdate();
        }
        setProgressVisible(false);
    }

    public void setButtonEnabled(boolean enabled) {
        if (buttonText != null) {
            buttonText.setEnabled(enabled);
        }
    }

    //初始化View
    public void buildViews() {
        // The anonymous subclass filters layout requests: the first one always passes, and after
        // that a request passes only when no beginUpdate/endUpdate bracket is open. The flag is
        // never cleared, so every bracketed change after the first layout skips its request.
        rootLayout = new LinearLayout(getActivity()) {
            private boolean layoutRequested = false;

            @Override
            public void requestLayout() {
                //更新过程中只允许第一次requestLayout，避免重复布局
                if ((!layoutRequested) || (!AppDetailBannerView.this.updating)) {
                    layoutRequested = true;
                    super.requestLayout();
                }
            }
        };


        rootLayout.setOrientation(LinearLayout.VERTICAL);


        LinearLayout titleLayout = new LinearLayout(getActivity());
        titleLayout.setPadding(0, 0, 0, getActivity().getThemeDimenPixelSize(R.dimen.ke_margin));
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(titleLayout, titleLayoutParams);

        titleView = new TextView(getActivity());
        titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getThemeDimenPixelSize(R.dimen.media_common_midsize_text));
        titleView.setTextColor(getActivity().getThemeColor(R.color.common_text_color));
        titleView.setLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams titleViewLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleLayout.addView(titleView, titleViewLayoutParams);

        // Icons go between the title and the info row; createIconRow also fills iconFrames, which
        // setIconDrawable indexes by slot.
        View iconRow = createIconRow();//创建3个图标
        if (iconRow != null) {
            LinearLayout.LayoutParams iconRowLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rootLayout.addView(iconRow, iconRowLayoutParams);
        }


        // The info row and its button are only created for topics that carry app info; otherwise
        // infoView, buttonText and progressBar stay null.
        if (getData() != null && getData().getAppInfo() != null) {
            View infoRow = createInfoRow();
            if (infoRow != null) {
                LinearLayout.LayoutParams infoRowLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rootLayout.addView(infoRow, infoRowLayoutParams);
            }
        }

    }

    /**
     * Each slot is a square FrameLayout holding an ImageFrame with a placeholder view stacked on
     * top of it in the same cell.
     */
    private View createIconRow() {
        LinearLayout iconRow = new LinearLayout(getActivity());
        iconRow.setOrientation(LinearLayout.HORIZONTAL);

        for (int i = 0; i < ICON_COUNT; i++) {

            FrameLayout iconLayout = new FrameLayout(getActivity());//创建每个图标的布局
            LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(getCellWidth(),
                getCellHeight());


            // Only slots after the first get a left margin, so three cells use two margins, the
            // same two that getCellWidth subtracts from the screen width.
            if (i != 0) {
                iconLayoutParams.leftMargin = getIconMargin();
            }


            iconRow.addView(iconLayout, iconLayoutParams);


            // The frame draws its icon at getIconSize in both dimensions, half the cell width,
            // rather than filling the cell.
            ImageFrame iconFrame = new ImageFrame(getActivity()) {
                @Override
                public int[] getSpecifyIconSize() {
                    return new int[] { AppDetailBannerView.this.getIconSize(), AppDetailBannerView.this.getIconSize() };
                }

                @Override
                public boolean isCustomFrame() {
                    return true;
                }
            };//创建ImageFrame
            LinearLayout.LayoutParams iconViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);

            iconLayout.addView(iconFrame, iconViewParams);
            iconLayout.addView(createPlaceholder(), iconViewParams);

            iconFrames.add(iconFrame);
        }
        return iconRow;
    }

    /**
     * Rounds half the cell width to the nearest pixel: a 323 px cell gives 161.5 + 0.5 = 162,
     * truncated to 162.
     */
    public int getIconSize() {
        return (int) (getCellWidth() / 2f + 0.5f);
    }

    public int getIconMargin() {
        return getActivity().getThemeDimenPixelSize(R.dimen.ke_margin_between_elements);
    }

    /**
     * Clicks on the whole row open the app details; the row id is what onClick uses to tell it
     * apart from the action button.
     */
    private View createInfoRow() {

        LinearLayout infoRow = new LinearLayout(getActivity());
        infoRow.setId(R.id.detail_resource_banner_info_view_id);
        infoRow.setPadding(0,
                getActivity().getThemeDimenPixelSize(R.dimen.ke_margin_between_tab_items),
                0,
                getActivity().getThemeDimenPixelSize(R.dimen.ke_margin_between_tab_items_details_group));
        infoRow.setOrientation(LinearLayout.HORIZONTAL);
        infoRow.setOnClickListener(this);

        infoView = new TextView(getActivity());
        infoView.setGravity(Gravity.CENTER_VERTICAL);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getThemeDimenPixelSize(
            R.dimen.media_common_midsize_text));
        infoView.setTextColor(getActivity().getThemeColor(R.color.common_text_color));
        infoView.setLines(1);
        infoView.setEllipsize(TextUtils.TruncateAt.END);

        // Zero width with weight 1 lets the text take all width left over after the fixed-size
        // button, with long titles cut off by an ellipsis.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, getButtonHeight(), 1);
        infoRow.addView(infoView, layoutParams);
        LinearLayout.LayoutParams viewLayoutParams = new LinearLayout.LayoutParams(getButtonWidth(),
            getButtonHeight());
        View vg = createButtonView();

        infoRow.addView(vg, viewLayoutParams);
        return infoRow;
    }

    /**
     * 创建下载按钮和进度条
     *
     */
    public View createButtonView() {
        // The label and the progress bar have the same size and alignment in the same
        // RelativeLayout, so they overlap, and switching their visibility swaps which one the user
        // sees.
        buttonContainer = new RelativeLayout(getActivity());
        buttonContainer.setId(R.id.action_button);

        buttonText = new TextView(getContext());
        buttonText.setGravity(Gravity.CENTER);
        buttonText.setBackgroundDrawable(getActivity().getThemeDrawable(
            R.drawable.btn_white_click_selector_v2));
        buttonText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimenPixelSize(R.dimen.ke_font_size_buttons));
        // Pressed and enabled states come from the container, which owns the click listener, so
        // the label and progress bar are drawn pressed together.
        buttonText.setDuplicateParentStateEnabled(true);
        buttonText.setTextColor(getActivity().getThemeColorStateList(R.color.common_text_color_selector));

        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(getActivity().getThemeDimenPixelSize(
                R.dimen.ke_action_bar_button_width), getButtonHeight());

        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        buttonContainer.addView(buttonText, buttonParams);

        progressBar = new MarketProgressBar(getActivity());

        progressBar.setBackgroundDrawable(getActivity().getThemeDrawable(
            R.drawable.btn_white_click_selector_v2));
        // The bar starts at zero progress and hidden, so a freshly built button shows only its
        // label until a download state shows the bar.
        resetProgress();
        progressBar.setProgressTextSize(getActivity().getThemeDimenPixelSize(
                R.dimen.ke_font_size_details_text));
        progressBar.setProgressTextColor(getActivity().getThemeColor(R.color.common_text_color_selector));
        progressBar.setDuplicateParentStateEnabled(true);

        setProgressVisible(false);

        RelativeLayout.LayoutParams progressBarLayoutParams = new RelativeLayout.LayoutParams(getActivity()
                .getThemeDimenPixelSize(R.dimen.ke_action_bar_button_width), getButtonHeight());

        progressBarLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        progressBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        buttonContainer.addView(progressBar, progressBarLayoutParams);

        // The container is the click target for both overlapping children; its id routes the click
        // to the state switch in onClick.
        buttonContainer.setOnClickListener(this);

        return buttonContainer;
    }

    public int getButtonWidth() {
        return getActivity().getThemeDimenPixelSize(R.dimen.ke_discover_card_button_width);
    }

    public int getButtonHeight() {
        return getActivity().getThemeDimenPixelSize(R.dimen.ke_discover_card_button_height);
    }

    //返回宽平分屏幕
    public int getCellWidth() {
        // Splits the screen width, minus two icon margins and two paddings, into three cells with
        // rounding: 1080 − 2×24 − 2×32 = 968, and 968 / 3 = 322.67, plus 0.5 truncates to 323.
        return (int) (((getActivity().getScreenWidth() - 2 * getIconMargin() - 2 * getActivity()
                .getThemeDimenPixelSize(R.dimen.ke_padding)) / 3.0f) + 0.5f);
    }

    /**
     * Cells are square, so icons and loaded images are scaled to width by width.
     */
    public int getCellHeight() {
        return getCellWidth();
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    /**
     * Returns null when there is no data, no URL list, or fewer URLs than the requested slot, so
     * slots past the list's end stay empty.
     */
    public String getIconUrl(int position) {
        if (getData() != null) {
            List<String> iconUrls = getData().getImgUrls();

            if (iconUrls != null && position >= 0 && position < iconUrls.size()) {
                return iconUrls.get(position);
            }
        }
        return null;

    }

    /**
     * The image span covers indexes 0 to 3, which are the four letters of the "mark" prefix that
     * bindTitle adds, so the label drawable replaces that prefix and the following space separates
     * it from the title. Example: "Foo" becomes "mark Foo" and only "mark" is drawn as the label.
     */
    private SpannableString buildMarkedTitle(CharSequence title, Drawable labelTextDrawable) {
        SpannableString spannedTitle = new SpannableString(title);

        // The label drawable is sized as a square of this dimension before it is wrapped in the
        // span.
        int dimen = activity.getDimenPixelSize(R.dimen.list_drop_down_padding);

        labelTextDrawable.setBounds(0, 0, dimen, dimen);
        CenteredImageSpan centeredImageSpan = new CenteredImageSpan(labelTextDrawable);

        spannedTitle.setSpan(centeredImageSpan, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return spannedTitle;
    }

    /**
     * Fills the title and app texts and then recomputes the button state; it relies on buildViews
     * having created titleView, and on infoView existing whenever app info is present.
     */
    public void bindTitle() {
        if (getData() == null) {
            return;
        }

        TopicItem item = getData();

        //这是资源标题，要显示出来
        CharSequence title = item.getTitle();

        // Stays the plain title unless a label is both present and its color parses.
        CharSequence titleWithLabel = title;

        //如果有标签
        if (!StringUtils.isBlank(item.getLabelText()) && !StringUtils.isBlank(item.getLabelColor())) {

            // A label whose color cannot be parsed is left out, and the plain title is shown.
            try {
                //生成标签图片
                Drawable d = TextDrawable.newBuilder().buildWithColor(
                    item.getLabelText(),
                    Color.parseColor(item.getLabelColor()));

                //生成带标签的标题
                titleWithLabel = buildMarkedTitle("mark " + title, d);
            } catch (IllegalArgumentException e) {
                Logger.error("Undefined label color " + item.getLabelColor());
            }
        }

        //给标题用
        titleView.setText(titleWithLabel);

        // The title is gray by default and uses the highlight color only while a feature-list
        // adapter is refreshing and the post store has a real id for this item's news id.
        int colorId = R.color.common_gray_3;
        if (isHighlighted() && PostLoadedDao.getInstance(activity)
            .hasRealPid(item.getNewsId())) {
            //高亮显示处理
            colorId = R.color.crazy_highlight_color;
        }

        titleView.setTextColor(activity.getThemeColor(colorId));

        // resetState sets the state to -1, so the state applied next counts as changed and sets
        // its button text even if the id is the same as before.
        if (item.getAppInfo() != null) {
            infoView.setText(item.getAppInfo().getDisplayTitle());
            resetProgress();
            resetState();
        }
    }

    /**
     * A theme callback overrides the title color set in bindTitle and hides the icon placeholders.
     */
    @Override
    public void onThemeInfo(DetailThemeInfo themeInfo) {
        titleView.setTextColor(themeInfo.getTitleColor());
        hidePlaceholder();
    }

    /**
     * False for a missing adapter or any adapter type other than FeatureListAdapter; otherwise it
     * follows that adapter's refreshing flag.
     */
    public boolean isHighlighted() {
        if (getAdapter() == null || !(getAdapter() instanceof FeatureListAdapter)) {
            return false;
        }
        FeatureListAdapter featureListAdapter = (FeatureListAdapter) getAdapter();
        return featureListAdapter.isRefreshing();
    }

    /**
     * Clearing state forces applyStateWithProgress to see a change and pass notifyChanged as true;
     * refreshing stays true only during this synchronous call.
     */
    protected void resetState() {
        state = -1;
        refreshing = true;
        onDataChanged();
        refreshing = false;
    }

    /**
     * For each slot, any pending load is cancelled first so a late callback cannot overwrite the
     * slot. The slot is then cleared and its cached flag reset before a new load is started.
     */
    @Override
    public void onShow() {
        //如果不在缓存中，则取
        for (int i = 0; i < ICON_COUNT; i++) {
            String iconUrl = getIconUrl(i);
            imageLoader.cancel(iconUrl, this);

            setIconDrawable(null, false, i);
            loadingFlags.get(i).set(false);
            imageLoader.display(getIconUrl(i), this);
        }
    }

    /**
     * Cancels the pending load for each of the three slot URLs registered with this holder.
     */
    @Override
    public void initViews() {

        for (int i = 0; i < ICON_COUNT; i++) {
            imageLoader.cancel(getIconUrl(i), this);
        }
    }

    /**
     * Returns the cached small drawable for the URL, if any, and marks that slot so the later real
     * image replaces it without animation; returns null whenever canLoadIcons is false.
     */
    @Override
    public Drawable getErrorDrawable(final Object data) {
        if (!canLoadIcons()) {
            return null;
        }
        Drawable drawable = DrawableCache.getSmallDrawable(data);
        if (drawable != null) {
            int index = indexOfIcon(data);
            if (index != -1) {
                loadingFlags.get(index).set(true);
            }
        }
        return drawable;
    }

    /**
     * Only URLs that match one of this row's slots are loaded, which keeps callbacks for unrelated
     * keys away from the frames.
     */
    @Override
    public boolean needsLoad(final Object item) {
        if (item == null || indexOfIcon(item) == -1) {
            return false;
        }
        return canLoadIcons();
    }

    /**
     * Non-string keys give -1, and a URL that appears in several slots resolves to the lowest
     * index, so only that slot receives its image.
     */
    public int indexOfIcon(final Object item) {
        if (item == null || !(item instanceof String)) {
            return -1;
        }
        for (int i = 0; i < ICON_COUNT; i++) {
            if (item.equals(getIconUrl(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Null keys or drawables and URLs not in any slot are ignored; a matching image is stored in
     * the small-drawable cache before it is shown.
     */
    @Override
    public void showDrawable(final Object item, final Drawable drawable) {
        if (item == null || drawable == null) {
            return;
        }
        int index = indexOfIcon(item);
        if (index == -1) {
            return;
        }
        DrawableCache.putSmallDrawable(item, drawable);
        DrawableCache.recycleSmallDrawable(drawable);
        // A slot that already showed a cached drawable gets the new image without animation and
        // its flag is cleared; a slot that was empty fades the image in.
        if (loadingFlags.get(index).get()) {
            setIconDrawable(drawable, false, index);
            loadingFlags.get(index).set(false);
        } else {
            setIconDrawable(drawable, true, index);
        }
    }

    /**
     * The image is looked up under the decimal string of the key's hashCode; if it is not found,
     * the URL itself is loaded under that key, and either result is scaled to the cell size.
     */
    @Override
    public Drawable getLoadingDrawable(Object data) {
        String cachedUrl = String.valueOf(data.hashCode());
        Drawable scaledDrawable = ImageLoader.loadDrawable(getActivity(), cachedUrl, false,
            ImageLoader.ImageLoadType.ICON_BANNER_SINGLE_IMAGELOAD);
        if (scaledDrawable != null) {//判断是否已经缓存了图片
            return ImageUtils.scaleDrawable(scaledDrawable, getCellWidth(), getCellHeight());
        } else {
            scaledDrawable = ImageLoader.loadUrlDrawableUncached(getActivity(), cachedUrl,
                (String) data, false, ImageLoader.ImageLoadType.ICON_BANNER_SINGLE_IMAGELOAD);
            return ImageUtils.scaleDrawable(scaledDrawable, getCellWidth(), getCellHeight());
        }
    }

    /**
     * Returns the state id from the last applyStateWithProgress, or -1 after resetState or an
     * unknown id.
     */
    public int getState() {
        return state;
    }

    /**
     * Two click targets share this listener: the info row opens details, and the action button
     * acts on the current state id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.detail_resource_banner_info_view_id) {
            if (getData() == null || getData().getAppInfo() == null) {
                return;
            }

            if (listener != null)
                listener.sendShareStat(listener.getPostUrl());

            AppInfo app = getData().getAppInfo();
            openAppDetail(app);
        } else if (v.getId() == R.id.action_button) {
            // The action is skipped without data or app info; states 3 and 10 and any unknown id
            // fall to the default branch and do nothing.
            if (getData() == null || getData().getAppInfo() == null) {
                return;
            }

            AppInfo info = getData().getAppInfo();

            if (info == null) {
                return;
            }

            getData().setAppInfo(info);

            long appId = info.getAppId();

            switch (getState()) {
            // Not downloaded, or a historical version: a web-type app (show-banner value 2) opens
            // its page, and others start a checked download with the source position recorded.
            case 0:
                info.setSrcPosition(getSrcPosition());
                if (info.getIsShowBanner() == 2) {
                    WebAppLauncher.openWebPage(getActivity(), info);
                } else {
                    StatLogger.log(25165904L);
                    downloadManager.checkAndDownload(getActivity(), info);
                }
                break;
            // State 1 is an active download, so a click pauses it.
            case 1:
                downloadManager.pauseDownload(appId);
                break;
            // State 2 means the file is downloaded and not installing, so a click installs it.
            case 2:
                downloadManager.installDownloaded(info, false, false);
                break;
            // State 4 means the installed version is current, so a click launches the app by
            // package name.
            case 4:
                getActivity().launchAppTracked(info.getPackageName(), info.getAppId());
                break;
            // State 5 means an older version is installed, so a click starts a checked download of
            // the newer version.
            case 5:
                StatLogger.log(25165905L);
                info.setSrcPosition(getSrcPosition());
                downloadManager.checkAndDownload(getActivity(), info);
                break;
            // State 6 comes from download status 3 and resumes the download by app id.
            case 6:
                downloadManager.checkAndResumeDownload(getActivity(), appId);
                break;
            // State 7 comes from download status 2 and also calls pauseDownload.
            case 7:
                downloadManager.pauseDownload(appId);
                break;
            // State 8 is a failed or interrupted download, so a click retries it with the source
            // position recorded.
            case 8:
                StatLogger.log(25165906L);
                info.setSrcPosition(getSrcPosition());
                downloadManager.checkAndRetryDownload(getActivity(), appId);
                break;
            // State 9 comes from download status 8 and applies the delta patch.
            case 9:
                downloadManager.patchDeltaDownload(appId);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Reports the ad click and logs the event first, then picks one of three paths: a web page for
     * show-banner value 2; the ad launcher when Wi-Fi is connected and the app count is non-zero;
     * otherwise the details activity with the app passed as an extra.
     */
    public void openAppDetail(final AppInfo app) {
        if (app == null) {
            return;
        }
        AdStatistics.getInstance().reportClicked(getData());
        StatLogger.log(25165903L);
        if (app.getIsShowBanner() == 2) {
            WebAppLauncher.openWebPage(getActivity(), app);
        } else if (NetworkMonitor.getInstance(activity).isWifi()
                   && NetworkMonitor.getInstance(activity).isConnected() && app.getAppCount() != 0) {
            AdsLauncher.getInstance(getActivity()).openDetailsWithInfo(app,
                LaunchAppDetailInfo.TYPE_THREE);
        } else {
            Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
            intent.putExtra("EXTRA_DATA_TYPE", 1);
            intent.putExtra("EXTRA_DATA", app);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Sets both the starting and the scaled progress to zero without animation, so a later
     * download starts from an empty bar.
     */
    public void resetProgress() {
        if (progressBar != null) {
            progressBar.setInitialProgress(0);
            progressBar.setScaledProgress(0, false);
        }
    }

    /**
     * Style 0 is the default white look, 1 is green and 2 is blue; other values keep the default.
     * Nothing is changed once the activity is finishing.
     */
    public void setButtonStyle(int stateStyle) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        Drawable bg = getActivity().getThemeDrawable(R.drawable.btn_white_click_selector_v2);
        ColorStateList color = getActivity().getThemeColorStateList(R.color.common_text_color_selector);
        switch (stateStyle) {

        case 0:
            bg = getActivity().getThemeDrawable(R.drawable.btn_white_click_selector_v2);
            color = getActivity().getThemeColorStateList(R.color.common_text_color_selector);
            break;
        case 1:
            bg = getActivity().getThemeDrawable(R.drawable.btn_green_click_selector_v2);
            color = getActivity().getThemeColorStateList(R.color.detail_text_color_selector_green);
            break;
        case 2:
            bg = getActivity().getThemeDrawable(R.drawable.btn_blue_click_selector_v2);
            color = getActivity().getThemeColorStateList(R.color.detail_text_color_selector_blue);
            break;
        default:
            break;
        }

        // The label and progress bar get the same background and text color, so they look alike
        // when visibility swaps them.
        if (buttonText != null) {
            buttonText.setBackgroundDrawable(bg);
            buttonText.setTextColor(color);
        }

        if (progressBar != null) {
            progressBar.setBackgroundDrawable(bg);
            progressBar.setProgressTextColor(color);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the bar's space in the RelativeLayout, so the row layout
     * does not shift when it toggles.
     */
    protected void setProgressVisible(boolean b) {
        if (progressBar != null) {
            beginUpdate();
            progressBar.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
            endUpdate();
        }
    }

    /**
     * A data change recomputes the state from the download manager, because no explicit status is
     * passed.
     */
    @Override
    public void onDataChanged() {
        updateState(null);
    }

    /**
     * A non-null s replaces the download manager's status; a null result from both means no
     * download record. Statuses with no branch here leave the state as it was.
     */
    public void updateState(final Integer s) {
        AppInfo appInfo = getData() == null ? null : (getData().getAppInfo() != null ? getData()
            .getAppInfo() : null);

        if (appInfo == null) {
            return;
        }

        long appId = appInfo.getAppId();
        String packageName = appInfo.getPackageName();
        int versionCode = appInfo.getVersionCode();

        //这里动态更新下载状态
        Integer status = s == null ? (downloadManager == null ? null : downloadManager
                .getDownloadState(appId)) : s;

        //获得已安装的版本
        Integer installedVersion = appManager == null ? null : appManager
                .getInstalledVersion(packageName);

        //设置状态UI
        boolean installed = installedVersion != null;
        // With no download record: an older installed version gives 5, a current one gives 4, and
        // not installed or a historical version gives 0. Example: installed version 12, app
        // version 15, not historical gives 5.
        if (status == null) {
            //如果没有下载状态
            if (installed) {
                if (installedVersion.intValue() < versionCode) {
                    if (appInfo.isHistoricalVersion()) {
                        applyState(0, true);
                    } else {
                        applyState(5, true);
                    }
                } else {
                    if (appInfo.isHistoricalVersion()) {
                        applyState(0, true);
                    } else {
                        applyState(4, true);
                    }
                }
            } else {
                applyState(0, true);
            }
        } else if (status.intValue() == 1) {
            // Status 1 maps to state 1, and status 3 maps to state 6; both pass the download
            // manager's current progress.
            applyStateWithProgress(1, downloadManager.getDownloadProgress(appId), true);
        } else if (status.intValue() == 3) {
            applyStateWithProgress(6, downloadManager.getDownloadProgress(appId), true);
        } else if (status.intValue() == 2) {
            applyState(7, true);
        } else if (status.intValue() == 5) {
            // A downloaded file shows state 3 while the installer is running and state 2 before
            // that.
            if (downloadManager.isInstalling(appId)) {
                applyState(3, true);
            } else {
                applyState(2, true);
            }
        } else if (status.intValue() == 4
                   || status.intValue() == 10) {
            // Statuses 4 and 10 give 4 only when the installed version is at least the app's
            // version and the app is not historical; every other case gives 8.
            if (installed) {
                if (installedVersion.intValue() < versionCode) {
                    applyState(8, true);
                } else {
                    if (appInfo.isHistoricalVersion()) {
                        applyState(8, true);
                    } else {
                        applyState(4, true);
                    }
                }
            } else {
                applyState(8, true);
            }
        } else if (status.intValue() == 6) {
            // Status 6 opens the app when it is installed and falls back to the install state when
            // it is not.
            if (installed) {
                applyState(4, true);
            } else {
                applyState(2, true);
            }
        } else if (status.intValue() == 8) {
            // Status 8 maps to state 9 and status 9 to state 10; the button then disables itself
            // in setState for state 10.
            applyState(9, true);
        } else if (status.intValue() == 9) {
            applyState(10, true);
        }

    }

    /**
     * notifyChanged is true only when the id differs from the previous state, so most states
     * change their label and enabled flag only on a transition while the colors are applied every
     * time. State 0 always sets its label.
     */
    protected void setState(int stateId, boolean notifyChanged, float progressValue) {
        AppInfo appInfo = getData() == null ? null : (getData().getAppInfo() != null ? getData()
            .getAppInfo() : null);

        if (appInfo == null) {
            return;
        }

        switch (stateId) {
        case 0:
            if (appInfo.getIsShowBanner() == 2) {
                setButtonText(appInfo.getDescription());
            } else {
                setButtonText(getResources().getString(R.string.download_detail));
            }
            setButtonEnabled(true);
            if (progressBar != null) {
                progressBar.setProgress(0);
            }
            setButtonStyle(0);
            break;
        // The starting point comes from the live download progress, while the percent shown comes
        // from the progressValue argument. applyState passes -1, giving -100, which updateProgress
        // ignores.
        case 1:
            float currentProgress = DownloadManager.getInstance(getActivity())
                    .getDownloadProgress(appInfo.getAppId());
            setProgressValue(currentProgress);

            // Truncates a fraction to a whole percent: 0.427 becomes 42.
            int percent = (int) (progressValue * 100);

            // Animation is skipped during resetState and right after a retry state, so the bar
            // jumps to the value instead of animating from zero.
            if (refreshing || lastState == 8) {
                updateProgress(percent, false);
            } else {
                updateProgress(percent, true);
            }
            setButtonEnabled(true);
            setButtonStyle(0);
            break;
        case 2:
            if (notifyChanged) {
                setButtonText(getResources().getString(2131559091));
                setButtonEnabled(true);
            }
            setButtonStyle(1);
            break;
        case 3:
            if (notifyChanged) {
                setButtonText(getResources().getString(2131559107));
                setButtonEnabled(false);
            }
            setButtonStyle(1);
            break;
        case 4:
            if (notifyChanged) {
                setButtonText(getResources().getString(R.string.open_app));
                setButtonEnabled(true);
            }
            setButtonStyle(2);
            break;
        case 5:
            if (notifyChanged) {
                resetProgress();
                setButtonText(getResources().getString(2131559718));
                setButtonEnabled(true);
            }
            setButtonStyle(0);
            break;
        // The live progress is set first; then setButtonText shows the waiting label and hides the
        // progress bar again, so the label ends up on top.
        case 6:
            float realProgress = DownloadManager.getInstance(getActivity()).getDownloadProgress(
                appInfo.getAppId());
            setProgressValue(realProgress);
            updateProgress((int) (progressValue * 100), false);
            if (progressBar != null) {
                setButtonText(getResources().getString(R.string.waiting_installing));
            }
            setButtonEnabled(true);
            setButtonStyle(1);
            break;
        case 7:
            if (notifyChanged) {
                setButtonText(getResources().getString(R.string.waiting_pause));
                setButtonEnabled(true);
            }
            setButtonEnabled(true);
            setButtonStyle(0);
            break;
        case 8:
            if (notifyChanged) {
                resetProgress();
                setButtonText(getResources().getString(2131559433));
                setButtonEnabled(true);
            }
            setButtonStyle(0);
            break;
        case 9:
            if (notifyChanged) {
                setButtonText(getResources().getString(2131559774));
                setButtonEnabled(true);
            }
            setButtonStyle(1);
            break;
        case 10:
            if (notifyChanged) {
                setButtonText(getResources().getString(R.string.waiting_install));
                setButtonEnabled(false);
            }
            setButtonStyle(0);
            break;
        // Unknown ids reset state to -1 and return before lastState, so the next valid state
        // counts as a change.
        default:
            state = -1;
            Logger.error("Undefined state " + stateId);
            return;
        }

        this.lastState = stateId;
    }

    /**
     * -1 marks the call as having no progress value; only states 1 and 6 use this value.
     */
    protected void applyState(int stateId, boolean b) {
        applyStateWithProgress(stateId, -1.0f, b);
    }

    /**
     * The changed flag must be computed before state is overwritten, and both calls from
     * updateState pass true, so the container stays enabled even when setState disables the label.
     */
    protected void applyStateWithProgress(int newState, float progress, boolean clickable) {
        boolean idChanged = this.state != newState;
        this.state = newState;
        setButtonClickable(clickable);
        setState(newState, idChanged, progress);
    }

    /**
     * This enables or disables the click container itself, which is separate from setButtonEnabled
     * on the label.
     */
    public void setButtonClickable(boolean enabled) {
        if (buttonContainer != null) {
            buttonContainer.setEnabled(enabled);
        }

    }

    /**
     * A non-negative value sets the bar's starting point and shows it; a negative value turns the
     * starting point off and leaves visibility unchanged.
     */
    public void setProgressValue(final float initialProgress) {

        if (progressBar != null) {

            if (initialProgress >= 0) {
                beginUpdate();
                progressBar.setInitialProgress(initialProgress);
                progressBar.setVisibility(View.VISIBLE);
                endUpdate();
            } else {
                progressBar.setInitialProgressEnabled(false);
            }
        }

    }

    /**
     * Zero or negative values leave the bar untouched, but the label is hidden in every case, so a
     * caller that wants the label must show it again afterwards.
     */
    public void updateProgress(final int progress, boolean withAnimation) {
        if (progressBar != null) {
            beginUpdate();
            if (progress > 0) {
                progressBar.setScaledProgress(progress, withAnimation);
                progressBar.setVisibility(View.VISIBLE);
            }
            endUpdate();
        }

        setButtonTextVisible(false);
    }

    private void setButtonTextVisible(boolean b) {
        if (buttonText != null) {
            beginUpdate();
            buttonText.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
            endUpdate();
        }
    }

    /**
     * Both getErrorDrawable and needsLoad depend on this; it returns true here, so cached lookups
     * and loads are never blocked.
     */
    public boolean canLoadIcons() {
        return true;
    }
}
