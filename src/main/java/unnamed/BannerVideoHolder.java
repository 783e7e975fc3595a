/*
 * Builds and drives a list item that shows a banner video: a cover image with a play icon over a
 * player area, plus a title row, an app name and an app card for style 3. refreshItem binds the
 * data and decides whether to stop the current player, adopt the player stored on the
 * BannerVideoInfo, or keep it, then schedules auto-play. startPlayer creates an ImageTask, puts
 * its view into the player area and registers the holder with AutoPlayManager; stopPlayer releases
 * it and shows the cover again. Lifecycle events, page docking, main group clicks and playback
 * completion all go through runAutoPlay, which posts work to the activity. The static
 * pageDockedTask and mainGroupClickTask are shared by every instance.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PageGroup;
import com.priravan.market.ui.widget.MarketListView;

/**
* Banner Video Item
*/
public class BannerVideoHolder extends AsyncIconHolder implements
        ImageTask.VideoPlayerListener,
        View.OnClickListener, AppManager.AppStateListener,
        AppManager.AppInstallListener, PageRootView {
    /**
     * The cast means any object other than a BannerVideoInfo throws ClassCastException; bindBanner
     * then stores it through the superclass setData.
     */
    @Override
    public void setData(Object data) {
        bindBanner((BannerVideoInfo) data);
    }

    /**
     * Vertical root returned by getRootView; its isShown override is the visibility test that
     * auto-play relies on.
     */
    private LinearLayout rootLayout;

    /**
     * Stacks the player container, the cover and, for styles 3 and 4, a cover mask in the same
     * area.
     */
    private RelativeLayout mediaContainer;

    /**
     * Receives the ImageTask view and is emptied by stopPlayer.
     */
    private RelativeLayout playerContainer;

    /**
     * Shows the cover image and play icon; a click on it starts playback or asks for consent. It
     * is hidden when a player is created and shown again on stop.
     */
    private RelativeLayout coverContainer;

    /**
     * Created only for style 3, so it is null for every other style.
     */
    private LinearLayout titleRow;

    /**
     * Created only for style 3; tapping it opens the app's web page or details screen.
     */
    private TextView appNameView;

    private TextView subtitleView;

    /**
     * Page group set from outside; supplies the selection index, takes touch interceptors, and
     * identifies the group in belongsToGroup.
     */
    private PageGroup playerCallback;

    /**
     * Current player, or null when none; refreshItem may adopt the one stored on the data item.
     */
    private ImageTask videoPlayer;

    /**
     * Banner view returned by the player; null until startPlayer creates one.
     */
    private BannerVideoView controlBar;

    /**
     * Created lazily in refreshItem, only for style 3 data that carries an AppInfo.
     */
    private AppItemView3 appCardView;

    private ImageView playIcon;

    private View headerDivider;

    /**
     * Style 3 only; attachAppCard puts the app card here.
     */
    private LinearLayout cardContainer;
    /**
     * Null when built by the two-argument constructor; runAutoPlay only consults
     * rootLayout.isShown when this is set.
     */
    private AbsListView listView;

    private boolean listMode;

    /**
     * Width bound for isShown, taken from the short screen side; the height bound below uses the
     * long side.
     */
    private int screenWidth;

    private int screenHeight;

    /**
     * Request kinds handled by the switch in runAutoPlay.
     */
    private final int typeDefault = 0;

    private final int typeResume = 1;

    private final int typePageDocked = 2;

    private final int typeMainGroupClick = 3;

    private final int typeComplete = 4;

    /**
     * Delay in milliseconds before the delayed auto-play runnables run.
     */
    private final int resumeDelayMs = 1500;

   /**
    * True between beginUpdate and endUpdate.
    */
   private boolean updating = false;

    /**
     * Static, so it is shared by all holders: a new page-docked request removes the pending one
     * from the activity handler before posting its own, and only the latest one fires.
     */
    static Runnable pageDockedTask;

    /**
     * Shared across holders the same way as pageDockedTask, for main group clicks.
     */
    static Runnable mainGroupClickTask;

    private boolean headerVisible = false;

    /**
     * Smallest on-screen top y at which the root still counts as shown. With a 400 px video it
     * becomes -200: a top at -150 passes, a top at -250 fails.
     */
    private int visibleTop = -1;

    /**
     * Pixels at the bottom of the screen that do not count as visible; it stays 0 unless the host
     * is MainActivity with a MarketListView.
     */
    private int bottomInset = 0;

    /**
     * Main constructor; data must be a non-null BannerVideoInfo, because setupViews reads it at
     * once.
     */
    public BannerVideoHolder(MarketBaseActivity activity, AbsListView listView, ListItemController parent,
                             BannerVideoInfo data, boolean multiTypes, boolean headerVisible) {
        super(activity, data, parent, multiTypes);
        this.listView = listView;
        this.listMode = multiTypes;
        // A null parent is allowed; refreshItem and runAutoPlay check for it.
        if (parent != null) {
            parent.setProgressVisible(true);
        }

        // The returned instance is discarded; the call is made before the static screen side
        // fields are read.
        AppSessionState.getInstance();
        this.screenWidth = AppSessionState.screenShortSide;
        this.screenHeight = AppSessionState.screenLongSide;

        if (activity instanceof MainActivity && listView instanceof MarketListView) {
            // Example: a bottom padding of 100 px plus 30 dp at 3x density (90 px) gives an inset
            // of 190 px.
            this.bottomInset = listView.getPaddingBottom() + activity.dpToPx(30.0F);
        }

        this.headerVisible = headerVisible;
        setupViews();
    }

    /**
     * Builds a holder with no list, parent or header. It registers app listeners at once, whereas
     * the main constructor leaves that to refreshItem.
     */
    public BannerVideoHolder(MarketBaseActivity context, BannerVideoInfo data) {
        this(context, null, null, data, false, false);
        registerListeners();
    }

    /**
     * Builds the whole view tree once in this order: header divider, the style 3 title row and app
     * name, the media area with player and cover, the style 3 or 4 mask, then the style 3 card
     * container and bottom divider.
     */
    public void setupViews() {
        // Computed only on the first build, so a later call keeps the earlier bound.
        if (this.visibleTop == -1) {
            this.visibleTop = -AutoPlayManager.getVideoHeight(activity, (BannerVideoInfo) getData()) / 2;
        }
        this.rootLayout = new LinearLayout(activity) {
            private boolean flag = false;

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b){
            	super.onLayout(changed, l, t, r, b);
            }
            
            // Counts as shown only while the view lies inside the visible screen area
            @Override
            public boolean isShown() {
                // If getLocationOnScreen throws, location stays {0, 0}, which passes the position
                // checks and leaves super.isShown to decide.
                int[] location = new int[2];
                try {
                    getLocationOnScreen(location);
                } catch (Throwable e) {
                }
                // Example: with a screen height of 1920 and an inset of 190, the top must be below
                // 1730 to count as shown.
                if (location[0] >= 0
                        && location[1] >= visibleTop
                        && location[1] < screenHeight - bottomInset
                        && location[0] < screenWidth && super.isShown())
                    return true;
                else
                    return false;
            }

            ;
        };
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setId(R.id.controller_video_root);

        headerDivider = new View(activity);
        headerDivider.setBackgroundDrawable(activity.getDrawableRes(R.drawable.fdivider));
        LinearLayout.LayoutParams dividerLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                activity.dpToPx(8.0F));
        rootLayout.addView(headerDivider, dividerLp);
        // Must come after headerDivider is created, because setHeaderVisible does nothing while it
        // is null.
        setHeaderVisible(this.headerVisible);

        int gapSize = activity.getThemeDimenPixelSize(R.dimen.video_gap);

        LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Style 3 puts a label row (subtitle plus arrow) and the app name above the video.
        if (((BannerVideoInfo) getData()).getStyle() == 3) {

            titleRow = new LinearLayout(activity);
            titleRow.setId(R.id.controller_video_title_root);
            titleRow.setOrientation(LinearLayout.HORIZONTAL);
            titleRow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            titleRow.setPadding(gapSize, activity.dpToPx(8.0F), gapSize, 0);
            // A tap dispatches the label launch info in onClick.
            titleRow.setOnClickListener(this);
            rootLayout.addView(titleRow, itemLp);

            subtitleView = new TextView(activity);
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
            .getDimenPixelSize(R.dimen.video_subtitle_size));
            subtitleView.setTextColor(activity.getThemeColor(R.color.gray_7f));
            subtitleView.setLines(1);
            subtitleView.setGravity(Gravity.LEFT);
            subtitleView.setEllipsize(TextUtils.TruncateAt.END);
            subtitleView.setText(((BannerVideoInfo) getData()).getLabel());
            LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            titleLp.rightMargin = activity.dpToPx(5.0F);
            titleRow.addView(subtitleView, titleLp);

            ImageView arrowIndicator = new ImageView(activity);
            arrowIndicator.setImageDrawable(
                    activity.getThemeDrawable(R.drawable.arrow_indicator_small));
            LinearLayout.LayoutParams indicatorLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            indicatorLp.bottomMargin = activity.dpToPx(2.0F);
            titleRow.addView(arrowIndicator, indicatorLp);

            appNameView = new TextView(activity);
            appNameView.setId(R.id.controller_video_subject_title);
            appNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
                    .getDimenPixelSize(R.dimen.video_title_size));
            appNameView.setTextColor(activity.getThemeColor(R.color.black_41));
            appNameView.setLines(1);
            appNameView.setGravity(Gravity.LEFT);
            appNameView.setEllipsize(TextUtils.TruncateAt.END);
            appNameView.setText(((BannerVideoInfo) getData()).getTitle());
            appNameView.setOnClickListener(this);
            appNameView.setPadding(
                    gapSize,
                    activity.dpToPx(7.0F),
                    gapSize,
                    0);
            LinearLayout.LayoutParams suTitleLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT);
            rootLayout.addView(appNameView, suTitleLp);
        }

        mediaContainer = new RelativeLayout(activity);
        if (((BannerVideoInfo) getData()).getStyle() == 3) {
            // Style 3 insets the video by the gap on both sides and by 9 dp at the top.
            mediaContainer.setPadding(gapSize,
                    activity.dpToPx(9.0F), gapSize, 0);
        }
        itemLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(mediaContainer,
                itemLp);

        playerContainer = new RelativeLayout(activity);
        // The video height from AutoPlayManager is reused for the cover and mask so the layers
        // overlap exactly.
        RelativeLayout.LayoutParams playerLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                AutoPlayManager.getVideoHeight(activity, (BannerVideoInfo) getData()));
        mediaContainer.addView(playerContainer, playerLp);

        // Added after the player container, so in the RelativeLayout the cover draws above the
        // player.
        coverContainer = new RelativeLayout(activity);
        coverContainer.setBackgroundColor(activity.getThemeColor(R.color.transparent));
        coverContainer.setId(R.id.controller_video_cover);
        coverContainer.setOnClickListener(this);

        playIcon = new ImageView(activity);
        playIcon.setImageDrawable(activity.getThemeDrawable(R.drawable.vfaplay));
        RelativeLayout.LayoutParams playIconLp = new RelativeLayout.LayoutParams(
                activity.getThemeDimenPixelSize(R.dimen.video_play_size),
                activity.getThemeDimenPixelSize(R.dimen.video_play_size));
        playIconLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        coverContainer.addView(playIcon, playIconLp);

        RelativeLayout.LayoutParams coverLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                AutoPlayManager.getVideoHeight(activity, (BannerVideoInfo) getData()));
        mediaContainer.addView(coverContainer, coverLp);

        // The mask is added last, so it draws over both the player and the cover.
        if (((BannerVideoInfo) getData()).getStyle() == 3) {
            View coverMask = new View(activity);
            coverMask.setBackgroundResource(R.drawable.vcover_window);
            RelativeLayout.LayoutParams maskLp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    AutoPlayManager.getVideoHeight(activity, (BannerVideoInfo) getData()));
            mediaContainer.addView(coverMask, maskLp);

            cardContainer = new LinearLayout(activity);
            LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            rootLayout.addView(cardContainer, cardLp);

            // A closing 8 dp divider under the app card, for style 3 only.
            addDivider();
        } else if (((BannerVideoInfo) getData()).getStyle() == 4) {
            View coverMask = new View(activity);
            coverMask.setBackgroundResource(R.drawable.vcover_window);
            RelativeLayout.LayoutParams maskLp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    AutoPlayManager.getVideoHeight(activity, (BannerVideoInfo) getData()));
            mediaContainer.addView(coverMask, maskLp);
        }

        // Starts the cover image load; it needs coverContainer, which already exists at this
        // point.
        onShow();

        // Without a video URL, the cover and its play icon are hidden and stop taking clicks.
        if (StringUtils.isEmpty(((BannerVideoInfo) getData()).getVideoUrl())) {
            coverContainer.setVisibility(View.GONE);
            coverContainer.setOnClickListener(null);
        }

    }

    /**
     * Before setupViews creates the divider this does nothing, and the flag is not stored either.
     */
    public void setHeaderVisible(boolean visible) {
        if (this.headerDivider != null) {
            this.headerVisible = visible;
            int visibility = visible ? View.VISIBLE : View.GONE;
            this.headerDivider.setVisibility(visibility);
        }
    }

    /**
     * Appends an 8 dp divider at the current end of the root.
     */
    private void addDivider() {
        View dividerLine = new View(activity);
        dividerLine.setBackgroundDrawable(activity.getDrawableRes(R.drawable.fdivider));
        LinearLayout.LayoutParams dividerLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                activity.dpToPx(8.0F));
        rootLayout.addView(dividerLine, dividerLp);
    }

    /**
     * Runs only when the data carries an AppInfo. It picks one of four player branches, then
     * refreshes the texts, the app card, the cover and the label row, schedules default auto-play,
     * records the holder id, and registers listeners.
     */
    public void refreshItem() {
        if (getData() != null && ((BannerVideoInfo) getData()).getAppInfo() != null) {
            Logger.error("---setupHolder---" + this + "---" + ((BannerVideoInfo) getData()).getPlayer() + "---" + ((BannerVideoInfo) getData()).getClass() + ",mVideoPlayer " + videoPlayer + ((BannerVideoInfo) getData()).toString());
            beginUpdate();
            // Stops the player when the mask is hidden and AutoPlayManager does not list this
            // holder as playing, or when the player's video key differs from the data's key, which
            // means the holder was rebound to another video.
            if ((!activity.isMaskVisible() && videoPlayer != null && !AutoPlayManager.isPlayingHolder(this)) || (videoPlayer != null && !videoPlayer.getVideoInfo().getVideoKey().equals(((BannerVideoInfo) getData()).getVideoKey()))) {
                Logger.error("---player---" + activity.getMaskLayout().getVisibility() + "---" + videoPlayer);
                stopPlayer();
                // Also removes this data from AutoPlayManager's auto-play records.
                AutoPlayManager.removeAutoPlay((BannerVideoInfo) getData());
            } else if (videoPlayer == null && !activity.isMaskVisible() && ((BannerVideoInfo) getData()).getPlayer() != null
                    && !((BannerVideoInfo) getData()).getPlayer().isDetached()
                    && listView != null && listView.isShown()) {
                // Take over the player kept by the data item
                videoPlayer = ((BannerVideoInfo) getData()).getPlayer();
                Logger.error("setupHolder mVideoPlayer " + videoPlayer);
                // The adopted view may still sit in another container; that parent is cleared of
                // all its children, not only the player view, before the view is added here.
                ViewGroup parent = ((ViewGroup) videoPlayer.getView().getParent());
                if (parent != null) {
                    parent.removeAllViews();
                }
                videoPlayer.attach(coverContainer);
                playerContainer.addView(videoPlayer.getView());
                AutoPlayManager.addPlayingHolder(this);
                videoPlayer.start();
                final BannerVideoInfo info = (BannerVideoInfo) getData();
                info.setReused(true);
                // The data's player reference is cleared in a posted runnable, so it is still set
                // for the rest of this pass.
                activity.post(new Runnable() {

                    @Override
                    public void run() {
                        Logger.error("setupholder in post  getData().setPlayer(null)!");
                        info.setPlayer(null);
                    }
                });
            } else if (videoPlayer != null && videoPlayer == ((BannerVideoInfo) getData()).getPlayer() && hashCode() != ((BannerVideoInfo) getData()).getHolderObjId()) {
                ((BannerVideoInfo) getData()).setReused(true);
                if (controlBar != null) {
                    controlBar.updateState();
                }
            } else {
                ((BannerVideoInfo) getData()).setReused(false);
                if (controlBar != null) {
                    controlBar.updateState();
                }
            }

            setAppName(((BannerVideoInfo) getData()).getTitle());
            setSubtitle(((BannerVideoInfo) getData()).getLabel());

            AppInfo appInfo = ((BannerVideoInfo) getData()).getAppInfo();

            if (appInfo != null && ((BannerVideoInfo) getData()).getStyle() == 3) {
                if (appCardView == null) {
                    // Created once. The subclass maps areas 1 to 3 and every other value to fixed
                    // statistics ids.
                    appCardView = new AppItemView3(getActivity(), (ItemInfo) getData(), parent, appInfo, listMode) {
                        @Override
                        public long getStatId(int area) {
                            switch (area) {
                                case 1:
                                    return 25165853L;
                                case 2:
                                    return 25165854L;
                                case 3:
                                    return 25165855L;
                                default:
                                    return 25165852L;
                            }
                        }
                    };
                    appCardView.bindData((ItemInfo) getData(), appInfo);
                } else {
                    appCardView.bindData((ItemInfo) getData(), appInfo);
                }
                // The position is updated on every bind because a holder can be reused at a
                // different row.
                appCardView.updatePosition(getPosition());
                attachAppCard((BannerVideoInfo) getData(), appCardView, appInfo);
            }

            // Called again to reload the cover and to let the app card run its own onShow.
            onShow();
            if (titleRow != null) {
                // The label row is shown only when getLabelVisible returns 0; any other value
                // hides it.
                if (((BannerVideoInfo) getData()).getLabelVisible() == 0) {
                    titleRow.setVisibility(View.VISIBLE);
                } else {
                    titleRow.setVisibility(View.GONE);
                }
            }
            endUpdate();
            scheduleAutoPlay(typeDefault);
            ((BannerVideoInfo) getData()).setHolderObjId(hashCode());

            // Registration is posted to the activity, so it runs after this bind returns.
            registerListeners();
        }
    }

    /**
     * The card root is added only while it has no parent, so rebinding the same card does not add
     * it twice.
     */
    private void attachAppCard(BannerVideoInfo data, AppItemView3 item, AppInfo info) {
        item.onShow();

        View cardRoot = item.getRootView();
        if (cardRoot.getParent() == null) {
            cardContainer.addView(cardRoot);
        }
    }

    public AppItemView3 getAppCard() {
        return appCardView;
    }

    public void beginUpdate() {
        updating = true;
    }

    public void endUpdate() {
        updating = false;
    }


    /**
     * Does nothing when appNameView was never created, i.e. for any style other than 3. An empty
     * name clears and hides the view.
     */
    public void setAppName(String appName) {
        if (appNameView != null) {
            beginUpdate();
            if (StringUtils.isEmpty(appName)) {
                appNameView.setText("");
                appNameView.setVisibility(View.GONE);
            } else {
                appNameView.setVisibility(View.VISIBLE);
                appNameView.setText(appName);
            }
            endUpdate();
        }
    }

    /**
     * An empty subtitle leaves the previous text in place.
     */
    public void setSubtitle(String subtitle) {
        if (subtitleView != null && !StringUtils.isEmpty(subtitle)) {
            beginUpdate();
            subtitleView.setText(subtitle);
            endUpdate();
        }
    }


    public void setPlayerCallback(PageGroup callback) {
        this.playerCallback = callback;
    }

    public ImageTask getVideoPlayer() {
        return videoPlayer;
    }

    /**
     * Without a video URL this only hides the cover. Otherwise it creates the player only when
     * none exists and reuses an existing one, then registers the holder with AutoPlayManager and
     * starts playback.
     */
    public void startPlayer(int type) {
        if (StringUtils.isEmpty(((BannerVideoInfo) getData()).getVideoUrl())) {
            coverContainer.setVisibility(View.GONE);
            coverContainer.setOnClickListener(null);
        } else {
            if (videoPlayer == null) {
                videoPlayer = new ImageTask(activity, (BannerVideoInfo) getData(), type);
                // Style 2 never registers a touch interceptor; stopPlayer uses the same check, so
                // adding and removing stay paired.
                if (playerCallback != null && 2 != ((BannerVideoInfo) getData()).getStyle()) {
                    playerCallback.addPagerTouchInterceptor(videoPlayer.getView());
                }
                playerContainer.addView(videoPlayer.getView());
                videoPlayer.attach(coverContainer);
                videoPlayer.init();
                // Registers this holder as the listener, so completion comes back through
                // onCompletion.
                videoPlayer.setListener(this);
                // Takes the cover from the small drawable cache that showDrawable fills, keyed by
                // the wifi image URL.
                videoPlayer.setCover(DrawableCache.getSmallDrawable(((BannerVideoInfo) getData()).getImageWifiUrl()));
                coverContainer.setVisibility(View.GONE);
                controlBar = videoPlayer.getBannerView();
                if (controlBar != null) {
                    controlBar.updatePosition(getPosition());
                    controlBar.onShow();
                }

                // Reported only when a new player is created, with the request type passed in.
                VideoReporter.report(activity, (BannerVideoInfo) getData(), 0, type);
            }
            Logger.debug("startPlayer mVideoPlayer " + videoPlayer, new Exception());
            // Stores the player on the data item so that a later holder bound to the same data can
            // adopt it in refreshItem.
            setVideoPlayer(videoPlayer);
            AutoPlayManager.addPlayingHolder(BannerVideoHolder.this);
            AutoPlayManager.recordAutoPlay(BannerVideoHolder.this);
            if (controlBar != null) {
                controlBar.onShow();
            }
            // Exceptions from start are swallowed, and the holder stays registered as playing.
            try {
                videoPlayer.start();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Releases the player, removes its touch interceptor, empties the player area and releases the
     * holder in AutoPlayManager. The cover is shown even when there was no player. The player
     * stored on the data item is left as is; the completion path clears it separately with
     * setVideoPlayer(null).
     */
    public void stopPlayer() {
        beginUpdate();
        if (videoPlayer != null) {
            videoPlayer.release();
            if (playerCallback != null && 2 != ((BannerVideoInfo) getData()).getStyle()) {
                playerCallback.removePagerTouchInterceptor(videoPlayer.getView());
            }
            videoPlayer = null;
            Logger.error("destoryPlayer mVideoPlayer " + videoPlayer + "---" + BannerVideoHolder.this);

            playerContainer.removeAllViews();
            AutoPlayManager.releasePlayingHolder(BannerVideoHolder.this);
        }
        endUpdate();
        coverContainer.setVisibility(View.VISIBLE);
        coverContainer.requestLayout();
    }

    public void pausePlayer() {
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    /**
     * Writes to the data item, not to the videoPlayer field; passing null clears the stored
     * player.
     */
    public void setVideoPlayer(ImageTask player) {
        ((BannerVideoInfo) getData()).setPlayer(player);
    }

    /**
     * Consent dialog shown from a cover click. Cancel restores the cover only when no player
     * exists; agree sets the global autoPlayEnabled flag, so later cover taps skip the dialog, and
     * then starts playback. A touch outside does not dismiss it.
     */
    private MarketDialog createConfirmDialog() {
        MarketDialog.Builder builder = new MarketDialog.Builder(
                activity);
        builder.setTitle(
                activity.getThemeString(R.string.dialog_intent_title))
                .setButtonsVisible(true);
        builder.setTextContent(R.string.acceptToStatistics);
        builder.setNegativeButtonText(R.string.cancel).setNegativeButtonListener(
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (videoPlayer == null) {
                            coverContainer.setVisibility(View.VISIBLE);
                        }
                    }
                });
        builder.setPositiveButtonText(activity.getThemeString(R.string.agree))
                .setPositiveButtonListener(
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AutoPlayManager.autoPlayEnabled.set(true);
                                startPlayer(BannerVideoHolder.this.typeResume);
                            }
                        });
        MarketDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void resumeGif() {
        if (appCardView != null) {
            appCardView.resumeGif();
        }
    }

    @Override
    public void onAppStateChanged() {
        if (appCardView != null) {
            appCardView.refreshState();
        }
        if (controlBar != null) {
            controlBar.updateState();
        }
    }

    @Override
    public boolean isHostedBy(MarketBaseActivity activity) {
        return this.getActivity() == activity;
    }

    /**
     * Returns early when there is no data or no video key. Otherwise it schedules a delayed resume
     * auto-play and then resumes any existing player.
     */
    @Override
    public void onActivityResume() {
        if (getData() == null || ((BannerVideoInfo) getData()).getVideoKey() == null) {
            return;
        }
        Logger.error("onActivityResume:" + this + ", mVideoPlayer " + videoPlayer);
        scheduleAutoPlay(1);
        if (activity.isMaskVisible()) {
            activity.getMaskLayout().setSystemUiVisibility(0x00000004);
        }
        if (videoPlayer != null) {
            // A player that is playing and not released gets its cover shown and auto-play turned
            // on. In AppDetailsActivity the cover is also shown for a player that has neither
            // completed nor been released.
            if (videoPlayer.isPlayingVideo() && !videoPlayer.isReleased()) {
                coverContainer.setVisibility(View.VISIBLE);
                videoPlayer.setAutoPlay(true);
            } else if (activity instanceof AppDetailsActivity && !videoPlayer.isCompleted() && !videoPlayer.isReleased()) {
                coverContainer.setVisibility(View.VISIBLE);
            }
            videoPlayer.resume();
        }
    }

    /**
     * Clears this data's auto-play list, turns off auto-play for a player that is not playing,
     * shows the cover unless the player was released, and suspends it. If the player is detached
     * after suspending, the data is dropped from auto-play.
     */
    @Override
    public void onActivityPause() {
        Logger.error("onActivityPause:" + this + ", mVideoPlayer " + videoPlayer);
        if (getData() == null) {
            return;
        }
        AutoPlayManager.clearAutoPlayList((BannerVideoInfo) getData());
        if (videoPlayer != null) {
            if (!videoPlayer.isPlaying()) {
                videoPlayer.setAutoPlay(false);
            }
            if (!videoPlayer.isReleased()) {
                coverContainer.setVisibility(View.VISIBLE);
                coverContainer.requestLayout();
            }
            videoPlayer.suspend();
            if (videoPlayer.isDetached()) {
                AutoPlayManager.removeAutoPlay((BannerVideoInfo) getData());
            }
        }
    }

    /**
     * Clears the static autoPlayGroup when it points at this holder's parent, then stops the
     * player, resets AutoPlayManager and posts listener removal.
     */
    @Override
    public void onActivityDestroy() {
        Logger.error("onActivityDestroy:" + this);
        if (parent != null && parent == AutoPlayManager.autoPlayGroup) {
            AutoPlayManager.autoPlayGroup = null;
        }
        stopPlayer();
        AutoPlayManager.resetAutoPlay();
        unregisterListeners();
    }

    @Override
    public void onActivityStop() {
    }

    /**
     * Posted to the activity. The update listener is always registered; the install listener is
     * registered for every style except 2.
     */
    private void registerListeners() {
        getActivity().post(new Runnable() {
            @Override
            public void run() {
                AppManager.getInstance(activity).registerUpdateListener(activity, BannerVideoHolder.this);
                if (((BannerVideoInfo) getData()).getStyle() != 2) {
                    AppManager.getInstance(activity).addInstallListener(BannerVideoHolder.this);
                }
            }
        });
    }

    /**
     * Posted to the activity, so it runs after the destroy handling that calls it has returned.
     */
    private void unregisterListeners() {
        getActivity().post(new Runnable() {
            @Override
            public void run() {
                AppManager.getInstance(activity).addStateListener(BannerVideoHolder.this);
                AppManager.getInstance(activity).removeListener(BannerVideoHolder.this);
            }
        });
    }

    /**
     * The isAutoPlay flag is only logged; every completion schedules the complete type.
     */
    @Override
    public void onCompletion(boolean isAutoPlay) {
        Logger.error("-------onCompletion------" + isAutoPlay);
        scheduleAutoPlay(typeComplete);
    }

    /**
     * Compared by identity with the group set in setPlayerCallback.
     */
    @Override
    public boolean belongsToGroup(PageGroup selector) {
        return playerCallback == selector;
    }

    /**
     * The docked tab index is passed on as the position for AutoPlayManager.updatePosition.
     */
    @Override
    public void onPageDocked(int tabIndex) {
        runAutoPlay(typePageDocked, tabIndex);
    }

    @Override
    public void onMainGroupClick() {
        scheduleAutoPlay(typeMainGroupClick);
    }

    /**
     * Uses -1 as the position, since only page docking supplies one.
     */
    private void scheduleAutoPlay(final int type) {
        runAutoPlay(type, -1);
    }

    /**
     * Everything runs in a runnable posted to the activity, so view positions are read after the
     * current pass.
     */
    private void runAutoPlay(final int type, final int position) {
        activity.post(new Runnable() {
            @Override
            public void run() {
                Logger.error("autoPlayVideo ---type " + type + "---position---" + position + "---mListView---" + (listView == null ? null : listView.isShown()) + "---mRootView.isShown()---" + rootLayout.isShown());
                // Skips the request only when a list view exists, the type is not default and the
                // root is off screen. The default type always runs, and with a null listView every
                // type runs.
                if (!(listView != null && type != typeDefault && !rootLayout.isShown())) {
                    switch (type) {
                        case typeDefault:
                            if (playerCallback != null) {
                                // Records the group's current selection, or -1 when there is no
                                // group, before asking AutoPlayManager for a delayed play.
                                AutoPlayManager.position = playerCallback.getSelection();
                            } else {
                                AutoPlayManager.position = -1;
                            }
                            AutoPlayManager.delayAutoPlay(activity, BannerVideoHolder.this, parent);
                            break;
                        case typeResume:
                            // After resumeDelayMs, plays only if the root is still shown. With a
                            // parent, AutoPlayManager chooses among the parent's items; without
                            // one it considers this holder alone.
                            activity.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    Logger.error("onActivityResume postdelayed getRootView().isShown() " + getRootView().isShown());
                                    if (rootLayout.isShown()) {
                                        if (parent != null) {
                                            AutoPlayManager.autoPlayVideo(activity, parent.getItems(), parent);
                                        } else {
                                            AutoPlayManager.delayAutoPlay(activity, BannerVideoHolder.this, parent);
                                        }
                                    }
                                }

                            }, resumeDelayMs);
                            break;
                        case typePageDocked:
                            // Removes the pending docked task, which may belong to another holder,
                            // so only the newest request fires.
                            if (pageDockedTask != null) {
                                activity.getHandler().removeCallbacks(pageDockedTask);
                            }
                            pageDockedTask = new Runnable() {

                                @Override
                                public void run() {
                                    Logger.error("videoholder onPageDocked pos " + position + "--- lastpos---" + AutoPlayManager.position + ", mAdapter " + parent + ",shown " + rootLayout.isShown());
                                    // Acts only when the mask is hidden and
                                    // AutoPlayManager.updatePosition accepts the docked tab index.
                                    if (!activity.isMaskVisible() && AutoPlayManager.updatePosition(position)) {
                                        Logger.error("videoholder onPageDocked autoplay tabIndex " + position + "--- lastpos---" + AutoPlayManager.position);
                                        AutoPlayManager.clearAutoPlayList((BannerVideoInfo) getData());
                                        if (parent != null) {
                                            AutoPlayManager.autoPlayVideo(activity, parent.getItems(), parent);
                                        } else {
                                            AutoPlayManager.delayAutoPlay(activity, BannerVideoHolder.this, parent);
                                        }
                                    }
                                }
                            };
                            activity.postDelayed(pageDockedTask,
                                    resumeDelayMs);
                            break;
                        case typeMainGroupClick:
                            // The same cancel-then-post pattern as page docking, using the shared
                            // mainGroupClickTask.
                            if (mainGroupClickTask != null) {
                                activity.getHandler().removeCallbacks(mainGroupClickTask);
                            }
                            mainGroupClickTask = new Runnable() {
                                @Override
                                public void run() {
                                    Logger.error("videoholder onMainGroupClick --- lasttabIndex---" + AutoPlayManager.position + "---" + parent);
                                    AutoPlayManager.clearAutoPlayList((BannerVideoInfo) getData());
                                    if (parent != null) {
                                        AutoPlayManager.autoPlayVideo(activity, parent.getItems(), parent);
                                    } else {
                                        AutoPlayManager.delayAutoPlay(activity, BannerVideoHolder.this, parent);
                                    }
                                }
                            };
                            activity.postDelayed(mainGroupClickTask, resumeDelayMs);
                            break;
                        case typeComplete:
                            // On completion, shows the cover, stops the player and clears the
                            // data's stored player, then after the delay auto-plays among the
                            // parent's items.
                            coverContainer.setVisibility(View.VISIBLE);
                            stopPlayer();
                            setVideoPlayer(null);
                            activity.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Moves on to the next video only for these adapter types; any
                                    // other parent, or none, leaves playback stopped.
                                    if (parent != null && (parent instanceof HomeFeedAdapter || parent instanceof PagedListAdapter2 || parent instanceof PagedListAdapter || parent instanceof SectionedListAdapter || parent instanceof SectionedListAdapter3)) {
                                        AutoPlayManager.autoPlayVideo(activity, parent.getItems(), parent);
                                    }
                                }
                            }, resumeDelayMs);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.controller_video_title_root:
                // Acts only when launch info exists: reports the click, then dispatches with
                // source 28 and the launch info's extras.
                if (((BannerVideoInfo) getData()).getLabelLaunchInfo() != null) {
                    StatsReporter.report(25165851L);
                    ActionDispatcher.getInstance().dispatch(((BannerVideoInfo) getData()).getLabelLaunchInfo(), activity,
                            28, ((BannerVideoInfo) getData()).getLabelLaunchInfo().getExtraInfo());
                }
                break;
            case R.id.controller_video_subject_title:
                if (getData() != null && ((BannerVideoInfo) getData()).getAppInfo() != null) {
                    AdStatistics.getInstance().reportClicked(
                            ((BannerVideoInfo) getData()).getAppInfo());

                    StatsReporter.report(25165856L);
                    // Source type 2 opens a web page; any other type opens AppDetailsActivity with
                    // data type 1 and the AppInfo as extra.
                    if (((BannerVideoInfo) getData()).getAppInfo().getSourceType() == 2) {
                        FeatureListAdapter2.openWebPage(getActivity(),
                                ((BannerVideoInfo) getData()).getAppInfo());
                    } else {
                        Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
                        intent.putExtra("EXTRA_DATA_TYPE",
                                1);
                        intent.putExtra("EXTRA_DATA", ((BannerVideoInfo) getData()).getAppInfo());
                        getActivity().startActivity(intent);
                    }

                }
                break;
            case R.id.controller_video_cover:
                // Asks for consent only when the settings flag is not 1, the global consent is not
                // set, and the network is connected. In every other case, including offline, it
                // starts playback at once.
                if (AppSettings.getInstance(activity).getVideoAutoPlayFlag() != 1 && !AutoPlayManager.autoPlayEnabled.get() && NetworkMonitor.getInstance(activity).isConnected()) {
                    activity.showDialogWindow(createConfirmDialog());
                } else {
                    startPlayer(BannerVideoHolder.this.typeResume);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    public void bindBanner(BannerVideoInfo data) {
        super.setData(data);
    }

    /**
     * The cache key is the string form of img.hashCode(). The cache is tried first, then a load by
     * URL, which casts img to String, so a non-String img throws there and a null img throws at
     * hashCode.
     */
    @Override
    public Drawable getLoadingDrawable(Object img) {
        String cacheKey = String.valueOf(img.hashCode());
        Drawable drawable = ImageLoader4.loadIcon(getActivity(), cacheKey, true);
        if (drawable == null) {
            drawable = ImageLoader4.loadUrlDrawable(getActivity(), cacheKey, (String) img, true);
        }
        return drawable;
    }

    public boolean isPicLoadAllowed() {
        return AppSettings.getInstance(getActivity()).isPicLoadAllowed();
    }

    @Override
    public boolean needsLoad(Object img) {
        // Only the two cover URLs of this banner are loaded, and only when isPicLoadAllowed()
        // returns true. A null URL in the data throws here.
        if (((BannerVideoInfo) getData()).getImageWifiUrl().equals(img) || ((BannerVideoInfo) getData()).getImage3GUrl().equals(img)) {
            return isPicLoadAllowed();
        } else {
            return false;
        }
    }

    /**
     * Ignores images other than the two cover URLs and any null drawable. Otherwise it caches the
     * drawable, then sets it as the cover background and as the player's cover.
     */
    @Override
    public void showDrawable(Object img, Drawable drawable) {
        if (((BannerVideoInfo) getData()).getImageWifiUrl().equals(img) || ((BannerVideoInfo) getData()).getImage3GUrl().equals(img)) {
            if (drawable == null) {
                return;
            }
            DrawableCache.putSmallDrawable(img, drawable);
            DrawableCache.recycleSmallDrawable(drawable);
            coverContainer.setBackgroundDrawable(drawable);
            if (videoPlayer != null) {
                videoPlayer.setCover(drawable);
            }
        }
    }

    /**
     * Cancels pending loads for both cover URLs and resets the cover to transparent before
     * requesting the image again, so a rebound holder loses its old background before the new one
     * arrives.
     */
    @Override
    public void onShow() {
        ImageLoader4.getInstance(getActivity()).cancel(((BannerVideoInfo) getData()).getImage3GUrl(), ((BannerVideoInfo) getData()).getImageWifiUrl(), this);
        coverContainer.setBackgroundColor(activity.getThemeColor(R.color.transparent));
        ImageLoader4.getInstance(getActivity())
                .displayWithFallback(((BannerVideoInfo) getData()).getImage3GUrl(), ((BannerVideoInfo) getData()).getImageWifiUrl(), this);
        if (appCardView != null) {
            appCardView.onShow();
        }
    }

    /**
     * Cancels the cover loads and passes initViews on to the app card when one exists.
     */
    @Override
    public void initViews() {
        ImageLoader4.getInstance(getActivity()).cancel(((BannerVideoInfo) getData()).getImage3GUrl(), ((BannerVideoInfo) getData()).getImageWifiUrl(), this);
        if (appCardView != null ){
            appCardView.initViews();
        }
    }

}
