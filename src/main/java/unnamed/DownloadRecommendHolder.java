/*
 * Renders one app as a list cell: an icon stack (static icon, GIF, corner image, overlay) and a
 * title above a download button, with the button's label, colour and click action following the
 * app's download and install state. bindAppInfo resets the cell, asks ImageLoader4 for the static,
 * GIF and corner images, then calls refreshState. The loader calls back through needsLoad,
 * getLoadingDrawable, getErrorDrawable and showDrawable; the cache flags set in getErrorDrawable
 * decide whether showDrawable fades the image in. refreshState turns DownloadManager's state and
 * the installed version into a display state, applyState draws it, and onClick reads the same
 * `state` field to pick the action.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.control.DownloadManager;

public class DownloadRecommendHolder extends BaseItem 
    implements View.OnClickListener, ImageLoader4.ImageCallback{
    protected RelativeLayout container;
    protected LinearLayout infoLayout;
    protected IconView iconView;
    protected GifImageView gifIconView;
    /**
     * Set by getErrorDrawable when the main icon is found in DrawableCache, and cleared by
     * showDrawable after it shows that icon without animation.
     */
    private boolean loadedFromCache = false;
    protected MarketProgressBar progressBar;
    private String lastPackageName;
    /**
     * Display state from the last applyState pass that matched a case. It starts at -1, so the
     * first pass into state 1 always writes the percent text.
     */
    private int lastState = -1;

    protected View extraView;
    protected TextView titleView;
    protected boolean refreshing;
    protected int viewType = 0;
    protected ScalingImageView iconMaskView;
    /**
     * Corner-image counterpart of loadedFromCache, shared in the same way between getErrorDrawable
     * and showDrawable.
     */
    private boolean secondaryLoaded = false;
    /**
     * Display state written by updateState and read by onClick to choose the click action.
     * applyState's default branch resets it to -1, which onClick ignores.
     */
    private int state;

    @Override
    public void setData(Object data) {
        bindAppInfo((AppInfo) data);
    }

    /**
     * Builds the whole view tree at once, so getView and getRootView return a non-null container
     * right after construction. When a parent controller is given, its progress display is
     * switched on first.
     */
    public DownloadRecommendHolder(MarketBaseActivity activity, AppInfo data,
            ListItemController parent, boolean longPressEnabled, int viewType) {
        super(activity, data, parent, longPressEnabled);
        if (parent != null) {
            parent.setProgressVisible(true);
        }
        this.viewType = viewType;
        createViews();
    }

    /**
     * Uses viewType 0, one of the view types onThemeInfo tints with the theme accent colour.
     */
    public DownloadRecommendHolder(MarketBaseActivity activity, AppInfo data,
            ListItemController parent, boolean longPressEnabled) {
        this(activity, data, parent, longPressEnabled, 0);
    }

    public View getRootView() {
        return container;
    }
    
    public View getView() {
        return container;
    }

    public int getTextColor() {
        return getActivity6().getThemeColor(R.color.icon_text_color);
    }

    /**
     * Uses the isShown override installed in createViews, so a GIF scrolled sideways off screen
     * counts as not shown even if its view is visible.
     */
    public boolean isIconShown() {
        return gifIconView != null && gifIconView.isShown();
    }

    /**
     * Passes the GIF URL (from getPackageName), the parent controller and the picture-loading
     * setting to bindIcon. bindIcon then chooses between the animated view and the static icon.
     */
    public void setIconDrawable(Drawable d, boolean animate) {
        if (iconView != null) {
            bindIcon(iconView, gifIconView, d, animate, getPackageName(), getParent2(), isPicLoadAllowed());
        }
    }
    
    public void setMaskDrawable(ScalingImageView icon, Drawable d, boolean animate) {
        if (icon != null) {
            icon.setImage(d, animate);
        }
    }

    public void setTitleVisible(boolean v) {
        if (titleView != null) {
            titleView.setVisibility(v ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Titles longer than five characters are cut to five plus "...": "Calculator" becomes
     * "Calcu...". text must not be null, because its length is read before anything else.
     */
    public void setTitleText(CharSequence text) {
        if (titleView != null) {
        	if(text.length() > 5){
        		text=text.subSequence(0, 5) + "...";
        	}
            titleView.setText(text);
        }
    }

    public void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }
    
    /**
     * A negative value turns the initial-progress segment off instead of setting it.
     */
    public void setInitialProgress(float initialProgress) {
        if (progressBar != null) {
            if(initialProgress >=0)
                progressBar.setInitialProgress(initialProgress);
            else
                progressBar.setInitialProgressEnabled(false);
        }
    }
    
    /**
     * Negative values are dropped and the bar keeps its old progress. This happens when -1f from
     * setStateNoProgress is scaled to -100.
     */
    public void animateProgress(int progress, boolean animate) {
        if (progressBar != null) {
            if(progress>=0)
                progressBar.setScaledProgress(progress, animate);
        }
    }
    
    /**
     * Null or empty text leaves the previous label, so an empty banner description in state 0
     * keeps whatever the bar showed before.
     */
    public void setProgressCenterText(CharSequence text) {
        if (progressBar != null && !TextUtils.isEmpty(text)) {
            progressBar.setCenterText(text.toString());
        }
    }
    
    /**
     * States 0, 1 and 2 choose the normal, activated or disabled colour list. Any other value,
     * such as the -1 from state 10, keeps the default progress_text list.
     */
    public void setProgressTextColorState(int appState) {
        ColorStateList cl = getActivity6().getThemeColorStateList(R.color.progress_text);
        switch (appState) {
        case 0:
            cl = getActivity6().getThemeColorStateList(R.color.progress_text);
            break;
        case 1:
            cl = getActivity6().getThemeColorStateList(R.color.progress_text_activated);
            break;
        case 2:  
            cl = getActivity6().getThemeColorStateList(R.color.progress_text_disabled);
            break;
        default:
            break;
        }
        if (progressBar != null) {
            progressBar.setProgressTextColor(cl);
        }
    }
    
    /**
     * Unlike setProgressCenterText, this writes the text even when it is empty.
     */
    public void setProgressText(String text)
    {
       if (progressBar != null) {
           progressBar.setCenterText(text);
       } 
    }
    
    /**
     * Returns the GIF icon URL. That URL is the key for DrawableCache movies and for GIF loader
     * requests in this class.
     */
    private String getPackageName() {
        return getData3() != null ? ((AppInfo) getData3()).getIconGifUrl() : null;
    }
    
    /**
     * A blank corner-icon URL is turned into null, so showDrawable's equals checks never match a
     * blank key.
     */
    private String getSecondaryKey() {
        if (getData3() != null) {
            String url = ((AppInfo) getData3()).getCornerIconUrl();
            return (StringUtils.isBlank(url)) ? null : url;
        }
        return null;
    }

    /**
     * The icon is a RelativeLayout whose children are stacked in the order added: static icon,
     * GIF, corner mask, then overlay, each iconSize square. The icon stack and the title sit in a
     * vertical layout pinned to the bottom. The progress layout is placed below that layout using
     * its id 11.
     */
    public void createViews() {
        container = new RelativeLayout(getActivity6());
        container.setId(10);

        infoLayout = new LinearLayout(getActivity6());
        infoLayout.setId(11);
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        infoLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        infoLayout.setBackgroundDrawable(getInfoBackground());

        RelativeLayout icon = new RelativeLayout(getActivity6());
        iconView = new IconView(getActivity6());
        iconView.setId(1);
        iconView.setDefaultResource(R.drawable.gift_icon);
        int iconSize = getIconSize();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(iconSize,
                iconSize);
        icon.addView(iconView, lp);
        
        // The override counts the GIF as shown only if its horizontal span overlaps 0 to the
        // screen's short side. For example, at x = -50 with width 40, -50 + 40 is not above 0, so
        // it is hidden. The tmp array is reused on every call.
        gifIconView = new GifImageView(getActivity6()) {
            private int[] tmp = new int[2];
            
            @Override
            public boolean isShown() {
                getLocationOnScreen(tmp);
                return tmp[0] + getWidth() > 0 && tmp[0] < AppSessionState.screenShortSide 
                      &&  super.isShown(); 
            };
        };
        gifIconView.setId(500);
        gifIconView.setFixedSize(iconSize, iconSize);
        RelativeLayout.LayoutParams gifLp = new RelativeLayout.LayoutParams(iconSize, iconSize);
        icon.addView(gifIconView, gifLp);
        
        // After its first layout pass, this view drops further requestLayout calls, so later image
        // changes do not re-lay out the cell.
        iconMaskView = new ScalingImageView(getActivity6()) {
            private boolean laidOut = false;
            
            @Override
            public void requestLayout() {
                if (!laidOut) {
                    super.requestLayout();
                }
            }
            
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                laidOut = true;
                super.onLayout(changed, left, top, right, bottom);
            }
        };
        RelativeLayout.LayoutParams maskLp = new RelativeLayout.LayoutParams(iconSize, iconSize);
        maskLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        maskLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        icon.addView(iconMaskView, maskLp);

        // Starts hidden; setOverlayVisible shows it and onThemeInfo calls hidePlaceholder.
        overlayView = createPlaceholder();
        overlayView.setId(R.id.overlay);
        overlayView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams ovLp = new RelativeLayout.LayoutParams(iconSize, iconSize);
        icon.addView(overlayView, ovLp);
        
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(iconSize, iconSize);
        infoLayout.addView(icon, lp2);
        
        titleView = new TextView(getActivity6());
        titleView.setId(2);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setSingleLine();
        titleView.setEllipsize(TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTitleTextSize());
        titleView.setTextColor(getTextColor());
        titleView.setPadding(0, getTitlePaddingTop(), 0, getTitlePaddingBottom());
        
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        infoLayout.addView(titleView, lp3);
        
        LinearLayout.LayoutParams lp4;
        lp4 = new LinearLayout.LayoutParams(getInfoWidth(), getInfoHeight());
        container.addView(infoLayout, lp4);
        
        extraView = createProgressLayout();
        if (extraView != null) {
            RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(getProgressWidth(), getProgressHeight());
            lp5.addRule(RelativeLayout.BELOW, infoLayout.getId());
            lp5.addRule(RelativeLayout.CENTER_VERTICAL);
            container.addView(extraView, lp5);
        }
    }
    
    /**
     * The progress bar fills its wrapper and uses this holder as its click listener, so taps reach
     * onClick. It starts at zero progress. Disabling duplicate parent state keeps a pressed row
     * from drawing the button as pressed.
     */
    public View createProgressLayout() {
        LinearLayout ll = new LinearLayout(getActivity6());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        progressBar = new MarketProgressBar(getActivity6());
        progressBar.setId(4);
        progressBar.setBackgroundDrawable(getProgressBackground());
        progressBar.setmDrbGravity(Gravity.CENTER);
        progressBar.setProgressTextSize(getActivity6().getThemeDimenPixelSize(
                R.dimen.progress_text_size));
        progressBar.setProgressTextColor(getProgressTextColorList());
        progressBar.setInitialProgress(0);
        progressBar.setScaledProgress(0, false);
        progressBar.setClickable(true);
        progressBar.setOnClickListener(this);
        progressBar.setDuplicateParentStateEnabled(false);
        ll.addView(progressBar, lp);
        return ll;
    }

    public int getInfoWidth() {
        return getActivity6().getDimenPixelSize(R.dimen.getui_gift_icon_listview_item_width);
    }

    /**
     * Title padding is 5dp above and below, converted to pixels by the activity.
     */
    public int getTitlePaddingTop () {
        return getActivity6().dpToPx(5f);
    }

    public int getTitlePaddingBottom () {
        return getActivity6().dpToPx(5f);
    }

    public int getInfoHeight() {
        return getActivity6().getDimenPixelSize(R.dimen.getui_gift_icon_listview_item_height);
    }

    public Drawable getInfoBackground() {
        return getActivity6().getThemeDrawable(R.drawable.gift_list_item_bg);
    }

    public int getIconSize() {
        return getActivity6().getThemeDimenPixelSize(R.dimen.getui_gift_icon_size);
    }

    public Drawable getProgressBackground() {
        return getActivity6().getThemeDrawable(R.drawable.downloadbutton_bg);
    }

    public ColorStateList getProgressTextColorList() {
        return getActivity6().getThemeColorStateList(R.color.download_text_color);
    }

    /**
     * Uses the same item-width dimension as getInfoWidth, read through the theme, so the button
     * spans the cell's width.
     */
    public int getProgressWidth() {
        return getActivity6().getThemeDimenPixelSize(R.dimen.getui_gift_icon_listview_item_width);
    }

    public int getProgressHeight() {
        return getActivity6().getThemeDimenPixelSize(R.dimen.btn_download_height);
    }

    public int getTitleTextSize() {
        return getActivity6().getThemeDimenPixelSize(R.dimen.download_title_text_size);
    }

    /**
     * Clears both icons and both cache flags before any request, so a reused cell does not keep
     * the previous app's images. The static icon is requested only when there is no GIF URL or its
     * movie is not cached yet. GIF and corner requests are always made. `refreshing` is true only
     * while the initial state is drawn.
     */
    public void bindAppInfo(AppInfo info) {
        super.setData(info);
        AppInfo ai = (AppInfo) getData3();
        setTitleText(ai.getTitle());
        loadedFromCache = false;
        setIconDrawable(null, false);
        
        secondaryLoaded = false;
        setMaskDrawable(iconMaskView, null, false);
        
        // True when the GIF was not cached at bind time; bindIcon later uses this to animate the
        // GIF in when it arrives.
        gifPending = DrawableCache.getMovie(getPackageName()) == null;
        if(!ImageUtils.isNotBlank(getPackageName())
                || DrawableCache.getMovie(getPackageName()) == null) {
            ImageLoader4.getInstance(getActivity6()).display(ai.getIconUrl(), this);
        }
        ImageLoader4.getInstance(getActivity6()).display(getPackageName(), this);
        
        ImageLoader4.getInstance(getActivity6()).display(getSecondaryKey(), this);

        refreshing = true;
        refreshState(null);
        refreshing = false;
    }
    
    protected void setStateNoProgress(int appState, boolean animate) {
        updateState(appState, -1f, animate);
    }
    
    /**
     * The changed flag goes to applyState as its animate argument and controls whether most states
     * rewrite their label. It is true when the state differs from the current one, or when the
     * remembered package name is null or differs from AppManager's foreground package.
     */
    protected void updateState(int appState, float progress, boolean animate) {
        boolean changed = state != appState || lastPackageName == null
                || !lastPackageName.equals(AppManager.getInstance((Context) getActivity6()).getForegroundPackage());
        state = appState;
        applyState(appState, changed, progress);
    }
    
    /**
     * Maps DownloadManager's state for the app, plus the installed version, to a display state. No
     * download record gives 0 when not installed, 4 when installed and current, and 5 when
     * installed but older (installed 3 against versionCode 5 gives 5). Download states 1 and 3
     * carry progress and become 1 and 6. 2→7, 5→3 or 2 depending on isInstalling, 6→4 or 2, 8→9,
     * 9→10. Any other value changes nothing. A caller can pass dState to skip the DownloadManager
     * query.
     */
    public void refreshState(Integer dState) {       
        AppInfo appInfo = (AppInfo) getData3();
        if (appInfo == null) {
        	Logger.error("DownloadRecommendHolder,regreshState info(AppInfo)=null");
            return;
        }
        long appId = appInfo.getAppId();
        String packageName = appInfo.getPackageName();
        int versionCode = appInfo.getVersionCode();
        
        if (dState == null) {
            dState = DownloadManager.getInstance(getActivity6()).getDownloadState(appId);
        }

        Integer installedVersion = AppManager.getInstance((Context) getActivity6()).getInstalledVersion(packageName);
        boolean installed = installedVersion != null;

        if (dState == null) {
            if (installed) {
                if (installedVersion < versionCode) {
                    setStateNoProgress(5, true);
                } else {
                    setStateNoProgress(4, true);
                }
            } else {
                setStateNoProgress(0, true);
            }
        } else if (dState == 1) {
            updateState(1, 
                    DownloadManager.getInstance(getActivity6()).getDownloadProgress(appId),
                    true);
        } else if (dState == 3) {
            updateState(6, 
                    DownloadManager.getInstance(getActivity6()).getDownloadProgress(appId),
                    true);
        } else if (dState == 2) {
            setStateNoProgress(7, true);
        } else if (dState == 5) {
            if (DownloadManager.getInstance(getActivity6()).isInstalling(appId)) {
                setStateNoProgress(3, true);
            } else {
                setStateNoProgress(2, true);
            }                       
        } else if (dState == 4 
                || dState == 10) {
            if (installed) {
                if (installedVersion < versionCode) {
                    setStateNoProgress(8, true);
                } else {
                    setStateNoProgress(appInfo.isHistoricalVersion() ? 8 : 4, true);
                }
            } else { 
                setStateNoProgress(8, true);
            }                 
        } else if (dState == 6) {
            if (installed) {
                setStateNoProgress(4, true);
            } else {
                setStateNoProgress(2, true);
            }
        } else if (dState == 8) {
        	setStateNoProgress(9, true);
        } else if (dState == 9) {
        	setStateNoProgress(10, true);
        }
    }
    
    /**
     * The button is re-enabled first because states 3 and 10 disable it; without this reset it
     * would stay disabled after leaving them. States 1 and 6 always move the bar. Most other
     * states rewrite their label only when animate is true.
     */
    protected void applyState(int appState, boolean animate, float progress) {
        progressBar.setEnabled(true);
        switch (appState) {
        case 0:
            setProgress(0);
            
            if (((AppInfo) getData3()).getIsShowBanner() == 2) {
                setProgressCenterText(((AppInfo) getData3()).getDescription());
            } else {
                setProgressCenterText(getResources2().getString(R.string.app_download_now));
            }
            setProgressTextColorState(0);
            break;
        case 1:
            setInitialProgress(DownloadManager.getInstance(getActivity6()).getDeltaDownloadInitialProgress(((AppInfo) getData3()).getAppId()));
            // progress is a fraction, for example 0.42 becomes 42 and the text "42%".
            int pr = (int) (progress * 100);
            animateProgress(pr, false);
            // The percent text is rewritten when coming from another state, whose branch may have
            // written a label over the bar; later updates keep the bar's own text.
            if (lastState != 1) {
                setProgressText(pr + "%");
            }
            setProgressTextColorState(0);
            break;
        case 2:
            if (animate) {
                setProgress(0);
                setProgressCenterText(getActivity6().getString(R.string.app_prepare_download_url));
            }
            setProgressTextColorState(1);
            break;
        case 3:
            if (animate) {
                setProgressCenterText(getActivity6().getString(R.string.app_resume));
                progressBar.setEnabled(false);
            }
            setProgressTextColorState(1);
            break;
        case 4:
            if (animate) {
                setProgress(0);
                setProgressCenterText(getActivity6().getString(R.string.app_open));
            }
            setProgressTextColorState(2);
            break;
        case 5:
            if (animate) {
                resetProgress();
                
                AppInfo info = (AppInfo) getData3();
                setProgressCenterText(getActivity6().getString(R.string.app_update));
            }
            setProgressTextColorState(0);
            break;
        case 6:
            // Uses the same initial-progress and bar update as state 1, but writes a fixed label
            // instead of a percentage.
            setInitialProgress(DownloadManager.getInstance(getActivity6()).getDeltaDownloadInitialProgress(((AppInfo) getData3()).getAppId()));
            animateProgress((int) (progress * 100), false);
            if (animate) {
                setProgressCenterText(getActivity6().getString(R.string.automatic_installation));
            }
            setProgressTextColorState(1);
            break;
        case 7:
            if (animate) {
                setProgressCenterText(getActivity6().getString(R.string.app_preparing_install));
            }
            setProgressTextColorState(0);
            break;
        case 8:
            if (animate) {
                resetProgress();
                setProgressCenterText(getActivity6().getString(R.string.auto_install));
            }
            setProgressTextColorState(0);
       break;
        case 9:
            if (animate) {
                setProgressCenterText(getActivity6().getString(R.string.online_install));
            }
            setProgressTextColorState(1);
            break;
        case 10:
            if (animate) {
                resetProgress();
                setProgressCenterText(getActivity6().getString(R.string.game_appointment));
                progressBar.setEnabled(false);
            }
            setProgressTextColorState(-1);
            break;
        // Unknown states reset `state` to -1 and return before lastState is updated.
        default:
            state = -1;
            Logger.error("Undefined state " + appState);
            return;
        }
        lastState = appState;
    }
    
    public void resetProgress() {
        if (progressBar != null) {
            progressBar.setInitialProgress(0);
            progressBar.setScaledProgress(0, false);
        }
    }

    /**
     * The action depends on the state last set by updateState. States 3, 9, 10 and unknown states
     * do nothing. States 1 and 7 pause the download, 6 resumes it, 8 retries it and 2 installs the
     * downloaded file.
     */
    @Override
    public void onClick(View view) {
    	AppInfo app = (AppInfo) getData3();
    	switch (state) {
        case 0:                   
        	// The list position is recorded before either branch, so the web page and the download
        	// both see it.
        	app.setSrcPosition(getPosition());
            
            if (app.getIsShowBanner() == 2) {

                FeatureListAdapter2.openWebPage(getActivity6(), app);
            } else {
                StatsReporter.report(getActionCode(state));
                DownloadManager.getInstance(getActivity6()).checkAndDownload(getActivity6(), app);
            }
            break;
        case 5:
            StatsReporter.report(getActionCode(state));
            app.setSrcPosition(getPosition());
            DownloadManager.getInstance(getActivity6()).checkAndDownload(getActivity6(), app);
            break;
        case 1:
            DownloadManager.getInstance(getActivity6()).pauseDownload(app.getAppId());
            break;
        case 2:
            DownloadManager.getInstance(getActivity6()).installDownloaded(app, false, false);
            break;
        case 4:
            StatsReporter.report(getActionCode(state));
       
            // After launching, apps with file type 3 start a background task. It touches the
            // bookshelf record and, only when the returned count is non-zero, reloads the ebook
            // list and sends the open notification.
            getActivity6().launchAppTracked(((AppInfo) getData3()).getPackageName(), ((AppInfo) getData3()).getAppId());
            if(((AppInfo) getData3()).getFileType()==3)
            TaskExecutor2.execute(new Runnable()
            {
				@Override
				public void run() {
		            int count = BookshelfDao.getInstance(getActivity6()).touch(app.getAppId());
		            if(count!=0)
		            {
			            DownloadManager.getInstance(getActivity6()).initEbookDBList();
			            DownloadManager.getInstance(getActivity6()).notifyEbookOpen(app.getAppId());
		            }
				}
            	
            });
            break;
        case 6:
            DownloadManager.getInstance(getActivity6()).checkAndResumeDownload(getActivity6(), app.getAppId());
            break;
        case 7:
            DownloadManager.getInstance(getActivity6()).pauseDownload(app.getAppId());
            break;
        case 8:
            StatsReporter.report(getActionCode(state));
            DownloadManager.getInstance(getActivity6()).checkAndRetryDownload(getActivity6(), app.getAppId());
            break;
        default:
            break;
        }
    }
    
    /**
     * The GIF branch needs a non-blank key, a cached movie and cacheEnabled. Otherwise the static
     * icon shows d. gifPending is cleared on both paths, so only the first GIF display after a
     * bind can animate.
     */
    @Override
    public void bindIcon(IconView iv, GifImageView gv, Drawable d,
            boolean animate, String packageName, ListItemController lc, boolean cacheEnabled) {
        setGifIcon(gv);
        setParent(lc);
        if (ImageUtils.isNotBlank(packageName) && DrawableCache.getMovie(packageName) != null 
                && cacheEnabled) {
            gv.animated = gifPending;
            
            iv.setVisibility(View.INVISIBLE);
            gv.setVisibility(View.VISIBLE);
            gv.setMovieFromObject(packageName);
            gifPending = false;
            if(lc != null){
                // The GIF's paused state follows the parent's clearDownloadProgress() result.
                gv.setPaused(lc.clearDownloadProgress());
            }
        } else {
            gifPending = false;
            gv.setVisibility(View.INVISIBLE);
            iv.setVisibility(View.VISIBLE);
            iv.setContentDrawable(d, animate);
        }
    }
    
    /**
     * Returns null when picture loading is off. A cache hit on the main icon URL or on the corner
     * key sets the matching flag, so showDrawable shows that image without a fade.
     */
    @Override
    public Drawable getErrorDrawable(Object resultImage) {
        if (!isPicLoadAllowed()) {
            return null;
        }

        Drawable d = DrawableCache.getDrawable(resultImage);
        if (d != null && !loadedFromCache 
                && resultImage.equals(((AppInfo) getData3()).getIconUrl())) { 
            loadedFromCache = true;
        } else if (d != null && !secondaryLoaded && resultImage.equals(getSecondaryKey())) {
            secondaryLoaded = true;
        }
        return d;
    }

    /**
     * The GIF key goes to loadDrawable. Any other URL is looked up in storage under the string
     * form of its hashCode, and fetched from the URL only when nothing is stored.
     */
    @Override
    public Drawable getLoadingDrawable(Object url) {
        if (url.equals(getPackageName())) {
            return loadDrawable(getPackageName());
        } else {
            String key = String.valueOf(url.hashCode());
            // check if there is a stored drawable
            Drawable d = ImageLoader4.loadIcon(getActivity6(), key, false);
            if (d != null) {
                return d;
            } 

            return ImageLoader4.loadUrlDrawable(getActivity6(), key, (String)url, false);
        }
    }

    @Override
    public boolean needsLoad(Object url) {
        return isPicLoadAllowed();
    }

    /**
     * The incoming key chooses the target: main icon URL, GIF key (only when its movie is cached),
     * or corner key. Images that came from cache are shown without animation, and their flag is
     * cleared so the next load fades in.
     */
    @Override
    public void showDrawable(Object resultImage, Drawable d) {
        if (resultImage.equals(((AppInfo) getData3()).getIconUrl())) {
            DrawableCache.putDrawable(resultImage, d);
            DrawableCache.recycleDrawable(d);
            if (loadedFromCache) {
                setIconDrawable(d, false);
                loadedFromCache = false;
            } else {
                setIconDrawable(d, true);
            }
            gifPending = false;
        } else if (resultImage.equals(getPackageName())
                && DrawableCache.getMovie(getPackageName()) != null) {
            // setIconDrawable sends this to bindIcon, which shows the cached movie.
            setIconDrawable(d, false);
        } else if (resultImage.equals(getSecondaryKey())) {
            DrawableCache.putDrawable(resultImage, d);
            DrawableCache.recycleDrawable(d);

            if (secondaryLoaded) {
                setMaskDrawable(iconMaskView, d, false);
                secondaryLoaded = false;
            } else {
                setMaskDrawable(iconMaskView, d, true);
            }
        }
    }

    @Override
    protected boolean needsRefresh() {
        return DrawableCache.getDrawable(((AppInfo) getData3()).getIconUrl()) != null
                || DrawableCache.getMovie(getPackageName()) != null;
    }
    
    public boolean isPicLoadAllowed() {
        return AppSettings.getInstance(getActivity6()).isPicLoadAllowed();
    }

    protected View overlayView;
    
    public void setOverlayVisible(boolean visible) {
        if (overlayView != null) {
            if (visible) {
                overlayView.setVisibility(View.VISIBLE);
            } else {
                overlayView.setVisibility(View.GONE);
            }                   
        }
    }
    
    /**
     * View types 0, 1 and 3 tint the button and its text with the accent colour; other types keep
     * the theme's button. The title colour is always set, and the placeholder is hidden.
     */
    @Override
    public void onThemeInfo(DetailThemeInfo themeInfo) {
        if (viewType == 0) {
            progressBar.setBackgroundDrawable(tintedDrawable(R.drawable.gift_download_button, 
                    themeInfo.getAccentColor()));
            progressBar.setProgressTextColor(themeInfo.getAccentColor());
        } else if (viewType == 1 || viewType == 3) {
            progressBar.setBackgroundDrawable(tintedDrawable(R.drawable.gift_download_button, 
                    themeInfo.getAccentColor()));
            progressBar.setProgressTextColor(themeInfo.getAccentColor());
        }
        
        titleView.setTextColor(themeInfo.getTitleColor());
        
        hidePlaceholder();
    }
    
    /**
     * Runs only with a parent, a visible GIF view and the GIF on screen. The paused state comes
     * from the parent's clearDownloadProgress().
     */
    @Override
    public void resumeGif() {
        if (parent != null && gifIconView != null && gifIconView.getVisibility() == View.VISIBLE) {
            if(isIconShown()){
                gifIconView.setPaused(parent.clearDownloadProgress());
                Logger.error(gifIconView + " mGifIcon setPaused " +  parent.clearDownloadProgress());
            }
        }
    }

    /**
     * Resumes the GIF when it is back on screen and pauses it when it leaves, leaving it untouched
     * otherwise.
     */
    public void refreshGifPlayback() {
        if (isIconShown() && gifIconView.isPaused()) {
            gifIconView.setPaused(false);
        } else if (!isIconShown() && !gifIconView.isPaused()) {
            gifIconView.setPaused(true);
        }
    }

    public float getScale() {
        return 1.0f;
    }  
    
    /**
     * Only states 0, 5 and 8 have their own code; every other state returns 0, which state 4's
     * click reports.
     */
    protected int getActionCode(int state) {
        switch (state) {
        case 0:
            return 393218;
        case 5:
            return 393219;
        case 8:
            return 393220;
        }
        return 0;
    }
}
