/*
 * Renders one list row of up to three video cards side by side and turns a tap on a card into
 * navigation: an in-app web page, a partner web page, launching an installed app, or a download
 * prompt. The constructor builds the whole view tree once in buildLayout. After that, updateItems
 * copies the row's data into items and fills the texts and click listeners, and onShow starts the
 * image requests whose results come back through showDrawable. Every view array is indexed in step
 * with items, so column i shows items.get(i). View ids of the form 100 + 10·i + k let onClick map
 * a tapped overlay back to its item. The downloading flag is shared between the download dialog's
 * button text and its positive button.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.ui.CooperateWebPageActivity;
import com.priravan.market.ui.DownloadActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.WebPageActivity;

import java.util.Iterator;
import java.util.List;
import com.priravan.market.control.DownloadManager;

/**
 * Acting as the image loader callback means each request started in onShow reports back to
 * showDrawable with the URL it was started for, which is how a loaded image is matched to its
 * column and slot.
 */
public class TripleAppItemView extends BaseItem<CooperateVideoLineInfo>
        implements View.OnClickListener, ImageLoader4.ImageCallback, ItemView {
    private LinearLayout rootLayout;
    /**
     * Index i in every view array below refers to the same column and to items.get(i); only
     * indexes 0 to 2 exist.
     */
    private LinearLayout[] columns = new LinearLayout[3];
    private RelativeLayout[] imageFrames = new RelativeLayout[3];
    private ImageView[] mainImages = new ImageView[3];
    private ImageView[] badges = new ImageView[3];
    private ImageView[] sideIcons = new ImageView[3];
    private TextView[] titles = new TextView[3];
    private TextView[] subtitles = new TextView[3];
    /**
     * Each overlay is added last to its frame, so it draws above the poster, badge, side icon and
     * title. Only these overlays receive the click listener in updateItems, and their ids 105, 115
     * and 125 are the cases onClick switches on.
     */
    private ImageView[] clickOverlays = new ImageView[3];
    /**
     * Assigned by updateItems from lineInfo; initViews, showDrawable, updatePosition, onClick and
     * onShow iterate it without a null check, so updateItems has to run before any of them.
     */
    public List<CooperateVideoItemInfo> items;
    public CooperateVideoLineInfo lineInfo;
    private ImageLoader4 imageLoader;
    public DownloadManager downloadManager;
    /**
     * Set as a side effect of getDownloadButtonText while a dialog is built, and read later by
     * that dialog's positive button; nothing refreshes it between those two moments.
     */
    private boolean downloading;
    private WindowManager windowManager;
    /**
     * Forwarded in web page extras and in the visit report; bind replaces it when the row is
     * reused for other data.
     */
    private int cooperateId = 0;
    /**
     * Chooses which statistic a click records: 0 adds 2 to the current counter's count, 1 records
     * a fixed value, and any other value records nothing there.
     */
    private int sourceType = 0;

    public TripleAppItemView(MarketBaseActivity activity, CooperateVideoLineInfo data, AdapterHost host, int cooperateId) {
        // Delegates with source type 0, the branch of handleItemClick that adds to the current
        // stat counter.
        this(activity, data, host, cooperateId, 0);
    }

    public TripleAppItemView(MarketBaseActivity activity, CooperateVideoLineInfo data, AdapterHost host, int cooperateId, int sourceType) {
        super(activity, data, host);
        imageLoader = ImageLoader4.getInstance(activity);
        downloadManager = DownloadManager.getInstance(this.activity);
        // buildLayout reads the screen width through this field, so it must be assigned before the
        // buildLayout call below.
        windowManager = getActivity6().getWindowManager();
        this.cooperateId = cooperateId;
        this.sourceType = sourceType;
        // The view tree is created only here; updateItems and onShow later change only the content
        // and visibility of these views.
        buildLayout();
    }

    private void buildLayout() {
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int margin = activity.dpToPx(12);
        int spacing = activity.dpToPx(10);
        // Splits the width left after the outer padding and the two gaps between columns into
        // three equal parts. For example, a 1080 px screen at 3 px per dp gives margin 36 and
        // spacing 30, so (1080 - 72 - 60) / 3 = 316 px per column and an image height of (int)(316
        // × 1.4348) = 453 px.
        int colWidth = (screenWidth - margin * 2 - spacing * 2) / 3;
        // poster aspect ratio 33:23
        int imageHeight = (int) (colWidth * 1.434782608695652);

        rootLayout = new LinearLayout(activity);
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.setPadding(margin, margin, margin, margin);
        // With a weight sum of 3 and weight 1 on each column, any width left after the fixed
        // column widths and margins is shared equally among the three columns.
        rootLayout.setWeightSum(3.0f);
        AbsListView.LayoutParams rootParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Returning true marks every touch that reaches the row's own listener as consumed, so the
        // row's default touch handling never runs for it. Taps on the overlays still reach their
        // click listener.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        rootLayout.setLayoutParams(rootParams);

        columns[0] = new LinearLayout(activity);
        columns[0].setGravity(Gravity.CENTER);
        columns[0].setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams col0Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The first column gets half the spacing on its right, the middle column gets half on both
        // sides, and the last column gets half on its left, so each gap between neighbours adds up
        // to one full spacing.
        col0Params.rightMargin = spacing / 2;
        col0Params.weight = 1.0f;
        columns[0].setLayoutParams(col0Params);

        RelativeLayout.LayoutParams frame0Params = new RelativeLayout.LayoutParams(colWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageFrames[0] = new RelativeLayout(activity);
        // Ids follow the pattern 100 + 10·column + slot (frame 0, poster 1, badge 2, side icon 3,
        // title 4, overlay 5), so the RelativeLayout rules and onClick can refer to a view by a
        // fixed number.
        imageFrames[0].setId(100);
        imageFrames[0].setLayoutParams(frame0Params);
        columns[0].addView(imageFrames[0]);

        RelativeLayout.LayoutParams img0Params = new RelativeLayout.LayoutParams(colWidth, imageHeight);
        mainImages[0] = new ImageView(activity);
        mainImages[0].setId(101);
        mainImages[0].setScaleType(ImageView.ScaleType.FIT_CENTER);
        mainImages[0].setLayoutParams(img0Params);
        imageFrames[0].addView(mainImages[0]);

        // In the first column the badge is fixed to a square of this dimension, while the badges
        // of the other two columns wrap their content.
        int badgeSize = getResources2().getDimensionPixelSize(R.dimen.app_lottery_odds_pos_width);
        RelativeLayout.LayoutParams badge0Params = new RelativeLayout.LayoutParams(badgeSize, badgeSize);
        badges[0] = new ImageView(activity);
        badges[0].setId(102);
        badges[0].setImageResource(R.drawable.default_mediumicon);
        badges[0].setLayoutParams(badge0Params);
        badges[0].setVisibility(View.GONE);
        imageFrames[0].addView(badges[0]);

        int sideWidth = getResources2().getDimensionPixelSize(R.dimen.new_video_sidestate_icon_width);
        int sideHeight = getResources2().getDimensionPixelSize(R.dimen.new_video_sidestate_icon_height);
        RelativeLayout.LayoutParams side0Params = new RelativeLayout.LayoutParams(sideWidth, sideHeight);
        // With no vertical rule, the side icon sits in the top-right corner of the frame, opposite
        // the badge in the top-left.
        side0Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        sideIcons[0] = new ImageView(activity);
        sideIcons[0].setId(103);
        sideIcons[0].setLayoutParams(side0Params);
        sideIcons[0].setVisibility(View.GONE);
        imageFrames[0].addView(sideIcons[0]);

        RelativeLayout.LayoutParams title0Params = new RelativeLayout.LayoutParams(colWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // ALIGN_BOTTOM aligns this view's bottom with the poster (id 101), so the title sits over the
        // lower edge of the image.
        title0Params.addRule(RelativeLayout.ALIGN_BOTTOM, 101);
        titles[0] = new TextView(activity);
        titles[0].setId(104);
        titles[0].setBackgroundResource(R.drawable.video_name_bg);
        titles[0].setEllipsize(TextUtils.TruncateAt.END);
        titles[0].setSingleLine();
        titles[0].setTextColor(Color.WHITE);
        titles[0].setTextColor(activity.getResources().getColor(R.color.video_name_color));
        titles[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.video_name_textsize));
        titles[0].setLayoutParams(title0Params);
        imageFrames[0].addView(titles[0]);

        RelativeLayout.LayoutParams overlay0Params = new RelativeLayout.LayoutParams(colWidth, imageHeight);
        // Having the same size as the poster and sharing its bottom edge, the overlay covers
        // exactly the poster's area, so a tap anywhere on the picture hits it.
        overlay0Params.addRule(RelativeLayout.ALIGN_BOTTOM, 101);
        clickOverlays[0] = new ImageView(activity);
        clickOverlays[0].setId(105);
        clickOverlays[0].setBackgroundResource(R.drawable.shifouxuanzhongk2);
        clickOverlays[0].setLayoutParams(overlay0Params);
        imageFrames[0].addView(clickOverlays[0]);

        LinearLayout.LayoutParams label0Params = new LinearLayout.LayoutParams(colWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The subtitle is a child of the vertical column rather than of the frame, so this margin
        // places it 9 dp below the poster.
        label0Params.topMargin = activity.dpToPx(9);
        subtitles[0] = new TextView(activity);
        subtitles[0].setId(105);
        subtitles[0].setGravity(Gravity.CENTER_HORIZONTAL);
        subtitles[0].setEllipsize(TextUtils.TruncateAt.END);
        subtitles[0].setSingleLine();
        subtitles[0].setTextColor(activity.getResources().getColor(R.color.app_item_name));
        subtitles[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.textsize_small));
        subtitles[0].setLayoutParams(label0Params);
        columns[0].addView(subtitles[0]);

        rootLayout.addView(columns[0]);

        columns[1] = new LinearLayout(activity);
        columns[1].setGravity(Gravity.CENTER);
        columns[1].setOrientation(LinearLayout.VERTICAL);
        // The middle column has margins on both sides, which keeps it centred between the outer
        // two.
        LinearLayout.LayoutParams col1Params = new LinearLayout.LayoutParams(colWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        col1Params.rightMargin = spacing / 2;
        col1Params.leftMargin = spacing / 2;
        col1Params.weight = 1.0f;
        columns[1].setLayoutParams(col1Params);

        RelativeLayout.LayoutParams frame1Params = new RelativeLayout.LayoutParams(colWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageFrames[1] = new RelativeLayout(activity);
        imageFrames[1].setId(110);
        imageFrames[1].setLayoutParams(frame1Params);
        columns[1].addView(imageFrames[1]);

        RelativeLayout.LayoutParams img1Params = new RelativeLayout.LayoutParams(colWidth, imageHeight);
        mainImages[1] = new ImageView(activity);
        mainImages[1].setId(111);
        mainImages[1].setScaleType(ImageView.ScaleType.FIT_CENTER);
        mainImages[1].setLayoutParams(img1Params);
        imageFrames[1].addView(mainImages[1]);

        RelativeLayout.LayoutParams badge1Params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        badges[1] = new ImageView(activity);
        badges[1].setId(112);
        badges[1].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        badges[1].setImageResource(R.drawable.default_mediumicon);
        badges[1].setLayoutParams(badge1Params);
        badges[1].setVisibility(View.GONE);
        imageFrames[1].addView(badges[1]);

        RelativeLayout.LayoutParams side1Params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        side1Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        sideIcons[1] = new ImageView(activity);
        sideIcons[1].setId(113);
        sideIcons[1].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        sideIcons[1].setImageResource(R.drawable.default_mediumicon);
        sideIcons[1].setLayoutParams(side1Params);
        sideIcons[1].setVisibility(View.GONE);
        imageFrames[1].addView(sideIcons[1]);

        RelativeLayout.LayoutParams title1Params = new RelativeLayout.LayoutParams(colWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        title1Params.addRule(RelativeLayout.ALIGN_BOTTOM, 111);
        titles[1] = new TextView(activity);
        titles[1].setId(114);
        titles[1].setBackgroundResource(R.drawable.video_name_bg);
        titles[1].setEllipsize(TextUtils.TruncateAt.END);
        titles[1].setSingleLine();
        titles[1].setTextColor(Color.WHITE);
        titles[1].setTextColor(activity.getResources().getColor(R.color.video_name_color));
        titles[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.video_name_textsize));
        titles[1].setLayoutParams(title1Params);
        imageFrames[1].addView(titles[1]);

        RelativeLayout.LayoutParams overlay1Params = new RelativeLayout.LayoutParams(colWidth, imageHeight);
        overlay1Params.addRule(RelativeLayout.ALIGN_BOTTOM, 101);
        clickOverlays[1] = new ImageView(activity);
        clickOverlays[1].setId(115);
        clickOverlays[1].setBackgroundResource(R.drawable.shifouxuanzhongk2);
        clickOverlays[1].setLayoutParams(overlay1Params);
        imageFrames[1].addView(clickOverlays[1]);

        LinearLayout.LayoutParams label1Params = new LinearLayout.LayoutParams(colWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        label1Params.topMargin = activity.dpToPx(9);
        subtitles[1] = new TextView(activity);
        subtitles[1].setId(115);
        subtitles[1].setGravity(Gravity.CENTER_HORIZONTAL);
        subtitles[1].setEllipsize(TextUtils.TruncateAt.END);
        subtitles[1].setSingleLine();
        subtitles[1].setTextColor(activity.getResources().getColor(R.color.app_item_name));
        subtitles[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.textsize_small));
        subtitles[1].setLayoutParams(label1Params);
        columns[1].addView(subtitles[1]);
        // The middle and right columns start INVISIBLE rather than GONE, so they keep their share
        // of the width and a partly filled row still lays out in thirds until updateItems reveals
        // them.
        columns[1].setVisibility(View.INVISIBLE);
        rootLayout.addView(columns[1]);

        // The right column mirrors the middle one except that its only margin is on the left, next
        // to the middle column.
        columns[2] = new LinearLayout(activity);
        columns[2].setGravity(Gravity.CENTER);
        columns[2].setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams col2Params = new LinearLayout.LayoutParams(colWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        col2Params.leftMargin = spacing / 2;
        col2Params.weight = 1.0f;
        columns[2].setLayoutParams(col2Params);

        RelativeLayout.LayoutParams frame2Params = new RelativeLayout.LayoutParams(colWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageFrames[2] = new RelativeLayout(activity);
        imageFrames[2].setId(120);
        imageFrames[2].setLayoutParams(frame2Params);
        columns[2].addView(imageFrames[2]);

        RelativeLayout.LayoutParams img2Params = new RelativeLayout.LayoutParams(colWidth, imageHeight);
        mainImages[2] = new ImageView(activity);
        mainImages[2].setId(121);
        mainImages[2].setScaleType(ImageView.ScaleType.FIT_CENTER);
        mainImages[2].setLayoutParams(img2Params);
        imageFrames[2].addView(mainImages[2]);

        RelativeLayout.LayoutParams badge2Params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        badges[2] = new ImageView(activity);
        badges[2].setId(122);
        badges[2].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        badges[2].setImageResource(R.drawable.default_mediumicon);
        badges[2].setLayoutParams(badge2Params);
        badges[2].setVisibility(View.GONE);
        imageFrames[2].addView(badges[2]);

        RelativeLayout.LayoutParams side2Params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        side2Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        sideIcons[2] = new ImageView(activity);
        sideIcons[2].setId(123);
        sideIcons[2].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        sideIcons[2].setImageResource(R.drawable.default_mediumicon);
        sideIcons[2].setLayoutParams(side2Params);
        sideIcons[2].setVisibility(View.GONE);
        imageFrames[2].addView(sideIcons[2]);

        RelativeLayout.LayoutParams title2Params = new RelativeLayout.LayoutParams(colWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        title2Params.addRule(RelativeLayout.ALIGN_BOTTOM, 121);
        titles[2] = new TextView(activity);
        titles[2].setId(124);
        titles[2].setBackgroundResource(R.drawable.video_name_bg);
        titles[2].setEllipsize(TextUtils.TruncateAt.END);
        titles[2].setSingleLine();
        titles[2].setTextColor(Color.WHITE);
        titles[2].setTextColor(activity.getResources().getColor(R.color.video_name_color));
        titles[2].setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.video_name_textsize));
        titles[2].setLayoutParams(title2Params);
        imageFrames[2].addView(titles[2]);

        RelativeLayout.LayoutParams overlay2Params = new RelativeLayout.LayoutParams(colWidth, imageHeight);
        overlay2Params.addRule(RelativeLayout.ALIGN_BOTTOM, 101);
        clickOverlays[2] = new ImageView(activity);
        clickOverlays[2].setId(125);
        clickOverlays[2].setBackgroundResource(R.drawable.shifouxuanzhongk2);
        clickOverlays[2].setLayoutParams(overlay2Params);
        imageFrames[2].addView(clickOverlays[2]);

        LinearLayout.LayoutParams label2Params = new LinearLayout.LayoutParams(colWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        label2Params.topMargin = activity.dpToPx(9);
        subtitles[2] = new TextView(activity);
        subtitles[2].setId(125);
        subtitles[2].setGravity(Gravity.CENTER_HORIZONTAL);
        subtitles[2].setEllipsize(TextUtils.TruncateAt.END);
        subtitles[2].setSingleLine();
        subtitles[2].setTextColor(activity.getResources().getColor(R.color.app_item_name));
        subtitles[2].setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.textsize_small));
        subtitles[2].setLayoutParams(label2Params);
        columns[2].addView(subtitles[2]);
        columns[2].setVisibility(View.INVISIBLE);
        rootLayout.addView(columns[2]);
    }

    @Override
    public void initViews() {
        // Withdraws this row as the callback for every image request its items could have open
        // (card, type badge, state icon), before the views are reused.
        Iterator<CooperateVideoItemInfo> iterator = items.iterator();
        while (iterator.hasNext()) {
            CooperateVideoItemInfo info = iterator.next();
            // Null URLs are skipped; an empty string is still passed to cancel here, whereas
            // onShow never starts a request for one.
            if (info.getCardImageUrl() != null) {
                imageLoader.cancel(info.getCardImageUrl(), this);
            }
            if (info.getVideoTypeUrl() != null) {
                imageLoader.cancel(info.getVideoTypeUrl(), this);
            }
            if (info.getVideoStateUrl() != null) {
                imageLoader.cancel(info.getVideoStateUrl(), this);
            }
        }
    }

    @Override
    public View getRootView() { return rootLayout; }

    @Override
    public boolean needsLoad(Object data) { return true; }

    @Override
    public Drawable getErrorDrawable(Object data) {
        // Falls back to whatever the small-drawable cache holds for the URL, which may be null.
        return DrawableCache.getSmallDrawable(data);
    }

    @Override
    public Drawable getLoadingDrawable(Object data) {
        if (data == null) return null;
        // The on-disk key is the URL's hash code as a decimal string, and both lookups below use
        // that same key.
        String cacheKey = String.valueOf(data.hashCode());
        // Checks the local icon store first and only then calls loadUrlDrawable; data must be a
        // String for that second step, because of the cast.
        Drawable scaleDrawable = ImageLoader4.loadIcon(activity, cacheKey, true);
        if (scaleDrawable != null) return scaleDrawable;
        return ImageLoader4.loadUrlDrawable(activity, cacheKey, (String) data, true);
    }

    @Override
    public void showDrawable(Object url, Drawable drawable) {
        // A null URL or drawable leaves every view and the cache unchanged.
        if (url == null || drawable == null) return;

        // Checks every item rather than stopping at the first match, so one URL used by several
        // cards fills all of them.
        for (int i = 0; i < items.size(); i++) {
            String cardUrl = items.get(i).getCardImageUrl();
            String typeUrl = items.get(i).getVideoTypeUrl();
            String stateUrl = items.get(i).getVideoStateUrl();

            // The checks are ordered card, then type, then state, so if one URL fills two roles
            // for the same item only the first matching view receives it.
            if (cardUrl != null && url.equals(cardUrl)) {
                mainImages[i].setImageDrawable(drawable);
                // Asks for a rebind only when shouldBind finds the card image in the small cache
                // and the row is currently on screen.
                if (shouldBind(items.get(i)) && isItemVisible()) {
                    rebindIfNeeded();
                }
            } else if (typeUrl != null && url.equals(typeUrl)) {
                // Badges and side icons start GONE and become visible only here, once their image
                // has actually arrived.
                badges[i].setVisibility(View.VISIBLE);
                badges[i].setImageDrawable(drawable);
            } else if (stateUrl != null && url.equals(stateUrl)) {
                sideIcons[i].setVisibility(View.VISIBLE);
                sideIcons[i].setImageDrawable(drawable);
            }
        }

        // Stores the drawable under its URL, which is the key that shouldBind and getErrorDrawable
        // look up.
        DrawableCache.putSmallDrawable(url, drawable);
        DrawableCache.recycleSmallDrawable(drawable);
    }

    @Override
    protected boolean shouldBind(BaseInfo data) {
        // For a video card, binding is wanted only once its card image is in the small-drawable
        // cache. Other data types defer to the base rule.
        if (data instanceof CooperateVideoItemInfo) {
            CooperateVideoItemInfo item = (CooperateVideoItemInfo) data;
            Drawable cached = DrawableCache.getSmallDrawable(item.getCardImageUrl());
            return cached != null;
        }
        return super.shouldBind(data);
    }

    @Override
    public void updatePosition(int position) {
        // Records the new position, then binds each item in column order.
        super.setPosition(position, false);
        Iterator<CooperateVideoItemInfo> iterator = items.iterator();
        while (iterator.hasNext()) {
            bindItem(iterator.next());
        }
    }

    /**
     * Records click statistics and an ad click for the item, then acts on its click type. Type 2
     * opens the partner page, type 3 opens the app, the partner page or a download dialog, and
     * type 1 opens the in-app web page. Any other type stops after the statistics.
     */
    private void handleItemClick(CooperateVideoItemInfo item) {
        if (item == null) {
            return;
        }
        int clickType = item.getClickType();
        // sourceType 0 adds 2 to the current counter's value and does nothing when no counter
        // exists. sourceType 1 records a fixed value, and any other value skips this step.
        if (sourceType == 0) {
            StatCounter counter = StatsReporter.getCounter();
            if (counter != null) {
                StatsReporter.addCount(counter.getCount() + 2L);
            }
        } else if (sourceType == 1) {
            StatsReporter.addCount(55705604L);
        }
        AdStatistics.getInstance().reportClicked(item);
        if (clickType == 2) {
            openCooperateWeb(item);
        } else if (clickType == 3) {
            AppInfo appInfo = item.getAppInfo();
            int minVersionCode = item.getMinVersion();
            // Looks up the installed package by the string appInfo.mCommentList() returns, which
            // is also the package openApp targets.
            InstalledAppInfo installedAppInfo = AppManager.getInstance((Context) activity).getInstalledInfo(appInfo.mCommentList());
            if (installedAppInfo != null) {
                // The installed version must reach the item's minimum. With a minimum of 120, an
                // installed 120 or 125 opens the app, while 118 opens the partner web page
                // instead.
                if (installedAppInfo.getVersionCode() >= minVersionCode) {
                    openApp(appInfo, item);
                    return;
                } else {
                    openCooperateWeb(item);
                    return;
                }
            }
            // Reached only when the app is not installed; the dialog's text comes from the item's
            // button text.
            showDownloadDialog(appInfo, item.getButtonText());
        } else if (clickType == 1) {
            Intent intent = new Intent(activity, WebPageActivity.class);
            // NEW_TASK is added for the in-app web page only; openCooperateWeb starts its activity
            // without it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EXTRA_URL", item.getVideoUrl());
            intent.putExtra("EXTRA_TITLE", item.getTitle());
            // EXTRA_ID is sent as a String here, while openCooperateWeb puts the value from
            // getId() unconverted, so each receiving page reads it with a different type.
            intent.putExtra("EXTRA_ID", "" + item.getId());
            intent.putExtra("EXTRA_SHARE", item.getShareInfo());
            intent.putExtra("EXTRA_TAG_ID", item.getTagId());
            intent.putExtra("EXTRA_COOPERATE_ID", cooperateId);
            // The source marker is 7 for this page and 1 for the partner page opened by
            // openCooperateWeb.
            intent.putExtra("EXTRA_FROM", 7);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        // The ids are those of the three click overlays. Each size check ignores a tap on a column
        // that has no item, for example a tap on id 125 when the row holds only two items.
        switch (view.getId()) {
            case 105:
                if (items.size() != 0) {
                    handleItemClick(items.get(0));
                    return;
                }
                return;
            case 115:
                if (items.size() > 1) {
                    handleItemClick(items.get(1));
                    return;
                }
                return;
            case 125:
                if (items.size() > 2) {
                    handleItemClick(items.get(2));
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Replaces the row's data and cooperate id without touching the views; updateItems and onShow
     * are what bring the views in line with the new data.
     */
    public void bind(CooperateVideoLineInfo data, int cooperateId) {
        super.setData(data);
        this.cooperateId = cooperateId;
    }

    @Override
    public void onShow() {
        // Walks the items in column order and, for each one, handles the card, badge and side icon
        // URLs separately.
        int i = 0;
        while (true) {
            int size = items.size();
            if (i < size) {
                // A null or empty card URL only sets the placeholder background and starts no
                // request, so that column keeps the placeholder.
                if (items.get(i).getCardImageUrl() == null || items.get(i).getCardImageUrl().equals("")) {
                    mainImages[i].setBackgroundResource(R.drawable.default_video);
                } else {
                    // Any request this row already has for the URL is cancelled before a new one
                    // is started, so a repeated onShow leaves a single request per URL.
                    imageLoader.cancel(items.get(i).getCardImageUrl(), this);
                    // The placeholder is set as the background, so the loaded image that
                    // showDrawable sets as the foreground draws over it without clearing it.
                    mainImages[i].setBackgroundResource(R.drawable.default_video);
                    imageLoader.display(items.get(i).getCardImageUrl(), this);
                }
                if (items.get(i).getVideoTypeUrl() == null || items.get(i).getVideoTypeUrl().equals("")) {
                    // With no badge URL the badge is hidden, which also hides a badge left over
                    // from earlier data in a reused row.
                    badges[i].setVisibility(View.GONE);
                } else {
                    imageLoader.cancel(items.get(i).getVideoTypeUrl(), this);
                    imageLoader.display(items.get(i).getVideoTypeUrl(), this);
                }
                if (items.get(i).getVideoStateUrl() == null || items.get(i).getVideoStateUrl().equals("")) {
                    sideIcons[i].setVisibility(View.GONE);
                } else {
                    imageLoader.cancel(items.get(i).getVideoStateUrl(), this);
                    imageLoader.display(items.get(i).getVideoStateUrl(), this);
                }
                i++;
            } else {
                return;
            }
        }
    }

    public void updateItems() {
        // With no data, items and every view keep their previous state.
        if (getData3() == null) {
            return;
        }
        lineInfo = getData3();
        items = lineInfo.getItems();
        // A line flagged as single column (value 1), or one with no items, changes no views here.
        if (items != null && items.size() > 0 && lineInfo.isSingleColumn() != 1) {
            int i;
            // With fewer than three items, all columns are hidden first and the loop below reveals
            // only the filled ones. For two items, columns 0 and 1 become VISIBLE and column 2
            // stays INVISIBLE while keeping its width.
            if (items.size() < 3) {
                for (i = 0; i < 3; i++) {
                    columns[i].setVisibility(View.INVISIBLE);
                }
            }
            for (i = 0; i < items.size(); i++) {
                columns[i].setVisibility(View.VISIBLE);
                // Only the overlays get the listener, which matches the ids onClick expects.
                clickOverlays[i].setOnClickListener(this);
                // The text over the bottom of the poster is the item's video mark; the line below
                // the poster is its title.
                titles[i].setText(items.get(i).getVideoMark());
                subtitles[i].setText(items.get(i).getTitle());
            }
        }
    }

    /**
     * Opens the partner web page with the item's URL, title text, related id, app info, share data
     * and tag, with the source marker set to 1.
     */
    public void openCooperateWeb(CooperateVideoItemInfo item) {
        Intent intent = new Intent(activity, CooperateWebPageActivity.class);
        intent.putExtra("EXTRA_URL", item.getVideoUrl());
        intent.putExtra("EXTRA_TITLE", item.getTitleText());
        intent.putExtra("EXTRA_RELATIVE_WAP_ID", item.getRelativeWapId());
        intent.putExtra("EXTRA_APPINFO", item.getAppInfo());
        intent.putExtra("EXTRA_ID", item.getId());
        intent.putExtra("EXTRA_SHARE", item.getShareInfo());
        intent.putExtra("EXTRA_TAG_ID", item.getTagId());
        intent.putExtra("EXTRA_COOPERATE_ID", cooperateId);
        intent.putExtra("EXTRA_FROM", 1);
        activity.startActivity(intent);
    }

    public void openApp(AppInfo info, CooperateVideoItemInfo item) {
        Intent intent = new Intent();
        intent.setPackage(info.mCommentList());
        // The intent has no action; it carries only the target package and the item's download URL
        // as its data.
        intent.setData(Uri.parse(item.getDownloadUrl()));
        getActivity6().startActivity(intent);
        // The visit is reported only after startActivity returns normally.
        reportClick(item);
    }

    private void reportClick(final CooperateVideoItemInfo info) {
        // The request is built and sent on TaskExecutor2, off the calling thread, so the click
        // handler does not wait for it.
        TaskExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                CooperateScanRecordRequest request = new CooperateScanRecordRequest(activity);
                request.setPath(StatsReporter.getPath());
                // Sends the item's tag id, the item id and this row's cooperateId, the same
                // identifiers the web page intents carry.
                request.setParams(Integer.valueOf(info.getTagId()), info.getId(), Integer.valueOf(cooperateId)).send();
            }
        });
    }

    /**
     * Builds and shows a dialog that offers to download the app, or to pause it if it is already
     * downloading, with message as its text.
     */
    public void showDownloadDialog(final AppInfo info, String message) {
        MarketDialog.Builder builder = new MarketDialog.Builder(activity);
        final MarketDialog dialog = builder.create();
        DialogContentLayout dialogContentLayout = dialog.getDialogView();
        dialogContentLayout.setLogoVisible(true);
        dialogContentLayout.setBtnCloseVisible(true);
        dialogContentLayout.setTitle(activity.getString(R.string.recommend_applicationt_title));
        dialogContentLayout.setTextContent(message);
        // Computing the button text also sets downloading, which the positive listener below
        // reads, so this call must come before the dialog can be used.
        dialogContentLayout.setPositiveButtonText(getDownloadButtonText(info));
        dialogContentLayout.setNegativeButtonText(activity.getString(R.string.cancel));
        builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // If the app was downloading when the dialog was built, the positive button pauses
                // that download and starts nothing new.
                if (downloading) {
                    DownloadInfo downloadInfo = downloadManager.getDownloadInfo(info.appCategoryId());
                    downloadManager.pauseDownload(downloadInfo);
                    return;
                }
                // Stores the row's list position on the app info before downloading, then adds 3
                // to the current stat counter when one exists.
                info.setSrcPosition(getPosition());
                StatCounter counter = StatsReporter.getCounter();
                if (counter != null) {
                    StatsReporter.addCount(counter.getCount() + 3L);
                }
                // When the download manager's check passes, the download screen is opened.
                downloadManager.checkAndDownload(activity, info, new DownloadManager.DownloadCheckListener() {
                    @Override
                    public void onChecked(long id) {
                        Intent i = new Intent(activity, DownloadActivity.class);
                        activity.startActivity(i);
                    }
                });
            }
        });
        // The close button dismisses the dialog; no listener for the negative button is set here.
        dialogContentLayout.setCloseButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.showInActivity();
    }

    private String getDownloadButtonText(AppInfo info) {
        // Looks up the download state by the app's appCategoryId(), the same key the positive
        // button later uses to find the download to pause.
        downloading = downloadManager.isDownloading(info.appCategoryId());
        if (downloading) {
            return activity.getString(R.string.AppDetailDownloadingText);
        }
        return activity.getString(R.string.AppDetailDownloadButtonText);
    }
}
