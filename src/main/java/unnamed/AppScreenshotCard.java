/*
 * Builds an app list card that shows, below the inherited header, either a banner video player or
 * a row of three screenshot thumbnails. The constructor chooses the branch once, from hasVideo on
 * the data present at that moment. refresh, onShow and resumeGif later choose a branch from the
 * current data's hasVideo and then use videoPlayer or thumbLayout without null checks, so each
 * relies on the branch built in the constructor. Each thumbnail is a ScreenshotItem: it asks
 * ImageLoader4 for its URL, receives the result through the loader's callbacks, and on a tap opens
 * either the video screen or the screenshot viewer.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.ScreenshotsActivity;
import com.priravan.market.ui.VideoActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.ImageFrame;

import java.util.ArrayList;
import java.util.List;

public class AppScreenshotCard extends AppDownloadItem {

    /**
     * Holds the three thumbnail slots in display order. They are created in initViews29, or later
     * in refresh if none were created then. The list stays empty in the video branch.
     */
    private List<ScreenshotItem> thumbItems = new ArrayList<ScreenshotItem>(
            3);
    /**
     * Created only when the data had a video at construction; null otherwise.
     */
    protected BannerVideoHolder videoPlayer;
    /**
     * Container for the divider, the bottom thumbnail row and the optional extra view; null in the
     * video branch.
     */
    protected RelativeLayout thumbLayout;
    protected MarketBaseActivity hostActivity;
    private LinearLayout bannerLayout;
    /**
     * Display width minus 40dp; each slot is a third of it. Example: 1080px at density 3 gives
     * 1080 - 120 = 960, so each slot is 320px wide.
     */
    protected int thumbWidth;

    @Override
    public void onDataSet(Object data) {
        // Any data that is not an AppInfo fails this cast with a ClassCastException.
        refresh((AppInfo) data);
    }

    public AppScreenshotCard(MarketBaseActivity activity,
                             AdapterHost parent, AppInfo data) {
        super(activity, parent, data);
        // Must be assigned before initViews29, because both that method and the ScreenshotItem
        // constructor read hostActivity.
        this.hostActivity = activity;
        initViews29();
    }

    public void initViews29() {
        bannerLayout = new LinearLayout(hostActivity);
        bannerLayout.setGravity(Gravity.LEFT);
        bannerLayout.setOrientation(LinearLayout.HORIZONTAL);
        bannerLayout.setPadding(0, 0, hostActivity.getThemeDimenPixelSize(R.dimen.app_extra_vpad), 0);
        // The row opens the app detail screen only for apps without a gift, and only when a parent
        // adapter exists; that parent is cast to FeatureListAdapter2.
        bannerLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppInfo item = (AppInfo) getData3();
                // The source position is reset to 0 before the detail screen opens.
                item.setSrcPosition(0);
                if (!item.hasGift()) {
                    if (getParent2() != null) {
                        StatsReporter.report(6356998L);
                        ((FeatureListAdapter2) getParent2())
                                .openAppDetail(item);
                    }
                }
            }
        });

        // Video branch: the player goes below the header with equal side margins and is added to
        // the card's root RelativeLayout.
        if (((AppInfo) getData3()).hasVideo()) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.BELOW, getHeaderView().getId());
            lp.leftMargin = lp.rightMargin = getActivity6().getDimenPixelSize(
                    R.dimen.xapk_card_adj);
            videoPlayer = new BannerVideoHolder(getActivity6(),
                    getParent2().getListView(), getParent2(),
                    ((AppInfo) getData3()).getBannerVideoInfo(), false, false);
            ((RelativeLayout) (super.getRootView())).addView(
                    videoPlayer.getRootView(), lp);
            videoPlayer.refreshItem();
        } else {
            // Thumbnail branch: the row is built only from a list with at least three URLs. The
            // list that matches the connection is tried first, then the other one.
            thumbWidth = getActivity6().getResources().getDisplayMetrics().widthPixels - getActivity6().dpToPx(40.0F);
            thumbLayout = new RelativeLayout(getActivity6());
            thumbLayout.setId(R.id.thumbnail_panel);
            LinearLayout thumbLayoutBottom = new LinearLayout(getActivity6());
            thumbLayoutBottom.setId(R.id.thumbnail_bottom_panel);
            thumbLayoutBottom.setPadding(0, getActivity6().dpToPx(10.0F), getActivity6().dpToPx(10.0F), 0);
            List<String> thumbnails = null;
            // Prefer the list matching the connection, fall back to the other one.
            if (NetworkMonitor.getInstance(getActivity6()).isWifi()) {
                thumbnails = ((AppInfo) getData3()).getThumbnailsWifi();
                if (thumbnails == null || thumbnails.size() < 3)
                    thumbnails = ((AppInfo) getData3()).getThumbnails();
            } else {
                thumbnails = ((AppInfo) getData3()).getThumbnails();
                if (thumbnails == null || thumbnails.size() < 3)
                    thumbnails = ((AppInfo) getData3()).getThumbnailsWifi();
            }
            // If neither list has three URLs, the bottom row stays empty here; refresh then hides
            // thumbLayout, or builds the slots once enough URLs arrive.
            if (thumbnails != null && thumbnails.size() >= 3) {
                for (int i = 0; i < 3; ++i) {
                    ScreenshotItem item = new ScreenshotItem(getActivity6(),
                            thumbnails.get(i), i);
                    // Each slot mirrors the pressed state of its parent row.
                    item.setDuplicateParentStateEnabled(true);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(thumbWidth / 3,
                            getActivity6().dpToPx(180.0F));
                    lp.leftMargin = getActivity6().dpToPx(10.0F);
                    thumbLayoutBottom.addView(item, lp);
                    thumbItems.add(i, item);
                }
            }
            // A 1px divider sits at the top. Its id lets the bottom row be placed below it.
            View view = new View(getActivity6());
            view.setBackgroundResource(R.drawable.background_color_divider);
            view.setId(11);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 1);
            thumbLayout.addView(view, lp);
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp2.addRule(RelativeLayout.BELOW, view.getId());
            thumbLayout.addView(thumbLayoutBottom, lp2);
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // thumbLayout is anchored below the header, the same anchor the video player uses.
            lp.addRule(RelativeLayout.BELOW, getHeaderView().getId());
            ((RelativeLayout) (super.getRootView())).addView(thumbLayout, lp);
            // The default returns null, so an extra view is added only when an override returns
            // one.
            View extraView = createExtraView2();
            if (extraView != null) {
                lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The extra view goes below the thumbnail row, inside thumbLayout.
                lp2.addRule(RelativeLayout.BELOW, thumbLayoutBottom.getId());
                thumbLayout.addView(extraView, lp2);
            }

        }
    }

    @Override
    public void refresh(AppInfo item) {
        super.refresh(item);
        // Picks its branch from the current data, while videoPlayer and thumbLayout exist only for
        // the branch built at construction.
        if (((AppInfo) getData3()).hasVideo()) {
            videoPlayer.bindBanner(((AppInfo) getData3()).getBannerVideoInfo());
            videoPlayer.refreshItem();
        } else {
            List<String> thumbnails = null;
            if (NetworkMonitor.getInstance(getActivity6()).isWifi()) {
                thumbnails = ((AppInfo) getData3()).getThumbnailsWifi();
                if (thumbnails == null || thumbnails.size() < 3) {
                    thumbnails = ((AppInfo) getData3()).getThumbnails();
                }
            } else {
                thumbnails = ((AppInfo) getData3()).getThumbnails();
                if (thumbnails == null || thumbnails.size() < 3) {
                    thumbnails = ((AppInfo) getData3()).getThumbnailsWifi();
                }
            }
            // With fewer than three URLs in both lists the whole thumbnail area is hidden and no
            // slot is touched.
            if (thumbnails == null || thumbnails.size() < 3) {
                thumbLayout.setVisibility(View.GONE);
                return;
            }
            thumbLayout.setVisibility(View.VISIBLE);
            View view = thumbLayout.findViewById(R.id.thumbnail_bottom_panel);
            ScreenshotItem item = null;
            if (view instanceof ViewGroup) {
                // Slots are created here only if initViews29 made none. The row is looked up by
                // the id it was given there.
                if (thumbItems.size() == 0) {
                    ViewGroup group = (ViewGroup) view;
                    for (int i = 0; i < 3; ++i) {
                        item = new ScreenshotItem(getActivity6(), thumbnails.get(i), i);
                        item.setDuplicateParentStateEnabled(true);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(thumbWidth / 3,
                                getActivity6().dpToPx(180.0F));
                        lp.leftMargin = getActivity6().dpToPx(10.0F);
                        group.addView(item, lp);
                        thumbItems.add(i, item);
                    }
                }
            }
            // Existing slots are reused. For each slot the video flag is recomputed, the URL is
            // swapped and onShow restarts the load, so older results for the previous URL are
            // dropped in showDrawable.
            for (int i = 0; i < 3; ++i) {
                if (thumbItems.size() > i) {
                    item = thumbItems.get(i);
                    item.updateVideoFlag(i);
                    item.setUrl(thumbnails.get(i));
                    item.onShow();
                }
            }
        }
    }

    public BannerVideoHolder getVideoPlayer() {
        return videoPlayer;
    }

    /**
     * Forwards to the player or reloads the thumbnails, depending on the current data.
     */
    @Override
    public void onShow() {
        super.onShow();
        if (((AppInfo) getData3()).hasVideo()) {
            videoPlayer.onShow();
        } else {
            resetThumbs();
        }
    }

    @Override
    public void resumeGif() {
        super.resumeGif();
        if (((AppInfo) getData3()).hasVideo()) {
            videoPlayer.resumeGif();
        } else {
            resetThumbs();
        }
    }

    /**
     * Each slot first updates its GIF pause state from the parent, then cancels any pending load
     * and reloads its image.
     */
    private void resetThumbs() {
        for (int i = 0; i < thumbItems.size(); i++) {
            ScreenshotItem item = thumbItems.get(i);
            item.updatePauseState();
            item.onShow();
        }
    }

    protected View createExtraView2() {
        return null;
    }

    /**
     * One thumbnail slot: a GifImageView sized to a third of thumbWidth by 180dp, plus a play-icon
     * overlay only when the slot stands for a video. As an ImageLoader4 callback, onShow requests
     * its URL; the loader then consults needsLoad and getLoadingDrawable and delivers the result
     * to showDrawable.
     */
    public class ScreenshotItem extends ImageFrame implements
            View.OnClickListener, ImageLoader4.ImageCallback, ItemView {

        /**
         * The slot's current image URL. Callbacks compare incoming data against it to ignore
         * results for URLs that are no longer shown.
         */
        private String url;
        private int index;
        private boolean hasVideo = false;
        private ImageView playIcon;
        private GifImageView gifView;

        public ScreenshotItem(Context context, String url, int index) {
            super(context);
            this.url = url;
            this.index = index;
            // The flag must be set before the play icon is created below, because the icon exists
            // only when hasVideo is true at construction.
            updateVideoFlag(index);
            gifView = new GifImageView(getContext3()) {
                private boolean laidOut = false;

                // Layout requests are ignored once the view has been laid out.
                @Override
                public void requestLayout() {
                    if (!laidOut) {
                        super.requestLayout();
                    }
                }

                @Override
                protected void onLayout(boolean changed, int left, int top,
                                        int right, int bottom) {
                    laidOut = true;
                    super.onLayout(changed, left, top, right, bottom);
                }
            };
            gifView.setId(R.id.item_gif);
            gifView.animated = true;
            // The GIF view is fixed to the same size as the slot's LayoutParams.
            gifView.setFixedSize(thumbWidth / 3, hostActivity.dpToPx(180.0F));
            addView(gifView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            if (hasVideo) {
                playIcon = new ImageView(getActivity6());
                playIcon.setScaleType(ImageView.ScaleType.CENTER);
                playIcon.setBackgroundResource(R.drawable.corner_rounded_mask);
                playIcon.setImageResource(R.drawable.btn_app_detail_media_play);
                // Hidden until showDrawable receives an image for this slot.
                playIcon.setVisibility(View.GONE);
                addView(playIcon, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
            }
            setOnClickListener(this);
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /** Only the first slot stands for the video, and only when the app has one. */
        public void updateVideoFlag(int pos) {
            // Example: with a one-entry video list, pos 0 gives true and pos 1 gives false; a null
            // or empty video list gives false for every pos.
            if (((AppInfo) getData3()).getVideoList() != null
                    && ((AppInfo) getData3()).getVideoList().size() > 0
                    && pos == 0) {
                hasVideo = true;
            } else {
                hasVideo = false;
            }
        }

        public void updatePauseState() {
            // The GIF is paused whenever parent.clearDownloadProgress() returns true. Nothing
            // happens when there is no parent.
            if (parent != null && gifView != null) {
                gifView.setPaused(parent.clearDownloadProgress());
            }
        }

        public boolean isPicLoadAllowed() {
            AppSettings settings = AppSettings
                    .getInstance(getActivity6());
            // Reads the app-wide setting each time, so a change takes effect on the next load.
            return settings.isPicLoadAllowed();
        }

        @Override
        public Drawable getErrorDrawable(Object data) {
            // No error image is shown when picture loading is off, or for a GIF URL. Otherwise the
            // cached small drawable for this data is used.
            if (!isPicLoadAllowed()) {
                return null;
            }
            if (ImageUtils.isGifType(url)) {
                return null;
            }

            return DrawableCache.getSmallDrawable(data);
        }

        @Override
        public Drawable getLoadingDrawable(Object data) {
            // GIFs go through loadDrawable. Other images are looked up under the key "" +
            // url.hashCode() with loadIcon, falling back to loadUrlDrawable with the same key and
            // the URL.
            if (ImageUtils.isGifType(url)) {
                return loadDrawable(url, ImageLoader4.ImageLoadType.ICON_ITEM_IMAGELOAD);
            } else {
                Drawable drawable = ImageLoader4.loadIcon(getActivity6(), ""
                        + url.hashCode(), true);
                if (drawable == null) {
                    drawable = ImageLoader4.loadUrlDrawable(getActivity6(), ""
                            + url.hashCode(), url, true);
                }
                return drawable;
            }
        }

        @Override
        public boolean needsLoad(Object data) {
            // Loads only when the result is for this slot's current URL, and only when
            // isPicLoadAllowed is true.
            if (url.equals(data)) {
                if (!isPicLoadAllowed()) {
                    return false;
                } else {
                    return true;
                }
            } else
                return false;
        }

        @Override
        public void showDrawable(Object data, Drawable drawable) {
            // Results for any other URL are ignored. This covers late results after setUrl has
            // swapped the slot's image.
            if (url.equals(data)) {
                if (drawable != null) {
                    setForegroundDrawable(drawable);
                    DrawableCache.putSmallDrawable(data, drawable);
                    DrawableCache.recycleSmallDrawable(drawable);
                    // The play icon appears only after an image arrives, and only on the video
                    // slot.
                    if (playIcon != null) {
                        if (hasVideo) {
                            playIcon.setVisibility(View.VISIBLE);
                        } else {
                            playIcon.setVisibility(View.GONE);
                        }
                    }
                }
                if (gifView != null) {
                    // The GIF view is visible only for a GIF URL whose movie is already in
                    // DrawableCache; otherwise it is hidden.
                    if (ImageUtils.isGifType(url)
                            && DrawableCache.getMovie(url) != null) {
                        gifView.setVisibility(View.VISIBLE);
                        gifView.setMovieFromObject(url);
                    } else {
                        gifView.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public void onShow() {
            // The old image is cleared and any pending request for this callback is cancelled
            // before the new one, so only one load per slot is in flight.
            setForegroundDrawable(null);
            ImageLoader4.getInstance(getActivity6()).cancel(url, this);
            ImageLoader4.getInstance(getActivity6()).display(url, this);
        }

        @Override
        public void initViews() {
            // Only cancels this slot's pending load; it builds no views.
            ImageLoader4.getInstance(getActivity6()).cancel(url, this);
        }

        @Override
        public void onClick(View v) {
            // Video slot: the click is logged on a background executor, then VideoActivity opens
            // with a BannerVideoInfo built from the first video entry. The entry's key, value,
            // level and hint become the title, URL, orientation and id.
            if (hasVideo) {
                StatsReporter.report(6357006L);
                TaskExecutor2.execute(new Runnable() {
                    @Override
                    public void run() {
                        OnlineAnalysis mOnlineAnalysis = new OnlineAnalysis(
                                getActivity6());
                        mOnlineAnalysis
                                .setPath(StatsReporter.getPath());
                        mOnlineAnalysis.put("BK_VIDEO_CLICK", 2).send();
                    }
                });
                Intent intent = new Intent(getActivity6(), VideoActivity.class);
                KeyValueItem videoinfo = (KeyValueItem) ((AppInfo) getData3()).getVideoList()
                        .get(0);
                BannerVideoInfo banner = new BannerVideoInfo();
                banner.setTitle(videoinfo.getKey());

                banner.setVideoUrl(videoinfo.getValue());
                banner.setOrientation(videoinfo.getLevel());
                banner.setVideoId(videoinfo.getHint());
                banner.setPkgName(((AppInfo) getData3()).getPkgName());
                banner.setAppId(((AppInfo) getData3()).getAid());
                intent.putExtra("EXTRA_VIDEO_INFO", banner);
                getActivity6().startActivity(intent);
            } else {
                // Taps on GIF slots do nothing.
                if (ImageUtils.isGifType(url))
                    return;
                // The slot's screen position and measured size go to ScreenshotsActivity as
                // extras, and the default activity transition is turned off.
                int[] location = new int[2];
                getLocationOnScreen(location);
                Intent intent = new Intent(getActivity6(),
                        ScreenshotsActivity.class);
                // When the app has videos, the first entry of each list is left out.
                intent.putExtra("EXTRA_POS",
                        ((AppInfo) getData3()).getVideoList() != null ? index - 1
                                : index);
                // Each array is sized one shorter when the video list is non-null, matching the
                // list below that drops its first entry. Example: 4 thumbnails plus a video list
                // gives length 3, and toArray fills all three in place.
                String[] thumbs = new String[((AppInfo) getData3()).getThumbnails() == null ? 0
                        : ((AppInfo) getData3())
                        .getVideoList() != null ? ((AppInfo) getData3())
                        .getThumbnails().size() - 1 : ((AppInfo) getData3())
                        .getThumbnails().size()];
                String[] thumbsG = new String[((AppInfo) getData3()).getThumbnailsWifi() == null ? 0
                        : ((AppInfo) getData3())
                        .getVideoList() != null ? ((AppInfo) getData3())
                        .getThumbnailsWifi().size() - 1 : ((AppInfo) getData3())
                        .getThumbnailsWifi().size()];
                String[] bigs = new String[((AppInfo) getData3())
                        .getVideoList() != null ? ((AppInfo) getData3())
                        .getScreenshots().size() - 1 : ((AppInfo) getData3())
                        .getScreenshots().size()];
                String[] bigsG = new String[((AppInfo) getData3())
                        .getVideoList() != null ? ((AppInfo) getData3())
                        .getThumbnailsWifiList().size() - 1 : ((AppInfo) getData3())
                        .getThumbnailsWifiList().size()];
                // Copies the list so removing its first entry leaves the AppInfo's own list
                // unchanged.
                List<String> thumbList = ((AppInfo) getData3()).getThumbnails() == null ? new ArrayList<String>()
                        : new ArrayList<String>(((AppInfo) getData3()).getThumbnails());
                if (((AppInfo) getData3()).getVideoList() != null && !thumbList.isEmpty()) {
                    thumbList.remove(0);
                }
                thumbList.toArray(thumbs);
                List<String> thumbGList = ((AppInfo) getData3()).getThumbnailsWifi() == null ? new ArrayList<String>()
                        : new ArrayList<String>(((AppInfo) getData3()).getThumbnailsWifi());
                if (((AppInfo) getData3()).getVideoList() != null && !thumbGList.isEmpty()) {
                    thumbGList.remove(0);
                }
                thumbGList.toArray(thumbsG);
                List<String> bigList = new ArrayList<String>(
                        ((AppInfo) getData3()).getScreenshots());
                if (((AppInfo) getData3()).getVideoList() != null) {
                    bigList.remove(0);
                }
                bigList.toArray(bigs);
                List<String> bigListG = new ArrayList<String>(
                        ((AppInfo) getData3()).getThumbnailsWifiList());
                if (((AppInfo) getData3()).getVideoList() != null) {
                    bigListG.remove(0);
                }
                bigListG.toArray(bigsG);
                intent.putExtra("EXTRA_THUMBS", thumbs);
                intent.putExtra("EXTRA_THUMBS_WIFI", thumbsG);
                intent.putExtra("EXTRA_3G_PIC", bigs);
                intent.putExtra("EXTRA_WIFI_PIC", bigsG);
                intent.putExtra("EXTRA_LOCATION_X",
                        location[0]);
                intent.putExtra("EXTRA_LOCATION_Y",
                        location[1]);
                intent.putExtra("EXTRA_SIZE_WIDTH", getMeasuredWidth());
                intent.putExtra("EXTRA_SIZE_HEIGHT", getMeasuredHeight());
                getActivity6().startActivity(intent);
                getActivity6().overridePendingTransition(0, 0);
            }
        }
    }
}
