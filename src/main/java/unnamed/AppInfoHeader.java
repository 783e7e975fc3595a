/*
 * Renders a header card for one AppInfo, showing its name with an optional brand icon and search
 * highlighting, a tagline line, and an action button whose state drives download, install, pause,
 * resume, retry, cancel or launch through DownloadManager. The constructor stores the highlight
 * settings and reference prefix before bindInfo runs, because the overridden text setters read
 * them. While resumed, the header listens to DownloadManager and AppManager events. Each event is
 * filtered by this app's id or package, and a match posts updateButton(null) through the activity.
 * onResume and onPause work as a pair, so observers stay registered only between them, and the
 * first resume after a pause does a catch-up refresh.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;
import com.priravan.market.control.DownloadManager;

public class AppInfoHeader extends AppItemView implements AppManager.AppUpdateListener, AppManager.PackageChangeListener, DownloadManager.DownloadObserver, DownloadManager.InstallObserver {
    /**
     * When non-null, matches of the search string in the subtitle are colored and the tagline gets
     * the describe color; when null, the subtitle is plain and the title falls back to the brief
     * description.
     */
    private InstantSearchInfo highlightConfig;
    /**
     * Joined with a stats code to form the reference string passed to checkAndDownload.
     */
    private String refPrefix;
    private String sourceTag;
    /**
     * Set by onPause so the next onResume posts a refresh for events missed while the observers
     * were unregistered.
     */
    private boolean needsRefresh = false;

    public AppInfoHeader(MarketBaseActivity activity, AppInfo appInfo, String srcTag, String refStringPrefix, InstantSearchInfo highlightConfig) {
        super(activity, null, appInfo);
        this.sourceTag = srcTag;
        this.refPrefix = refStringPrefix;
        this.highlightConfig = highlightConfig;
        // The fields above are assigned before this call because setSubText and setTitleWithIcon
        // consult highlightConfig while binding.
        bindInfo();
    }

    /**
     * Fills the texts, adds the divider and wires the card click. The text part is skipped when no
     * AppInfo is attached, but the divider and the click handler are added in every case.
     */
    private void bindInfo() {
        final AppInfo appInfo = (AppInfo) getData3();
        if (appInfo != null) {
            // Official takes precedence over special. If the brand drawable cannot be loaded, the
            // plain subtitle is used instead, since setSubtitleWithIcon reads the drawable's size.
            if (appInfo.isOfficial()) {
                Drawable officialDrawable = activity.getResources().getDrawable(R.drawable.app_brand_official);
                if (officialDrawable != null) {
                    setSubtitleWithIcon(appInfo.getAppName(), officialDrawable);
                } else {
                    setSubText(appInfo.getAppName());
                }
            } else {
                if (appInfo.isSpecial()) {
                    Drawable specialDrawable = activity.getResources().getDrawable(R.drawable.app_brand_special_purpose);
                    if (specialDrawable != null) {
                        setSubtitleWithIcon(appInfo.getAppName(), specialDrawable);
                    } else {
                        setSubText(appInfo.getAppName());
                    }
                } else {
                    setSubText(appInfo.getAppName());
                }
            }
            // Resolves an id from the app's fields; the button is refreshed only when that id
            // equals this app's id.
            onAppIdChanged(AppManager.resolveAppId(getActivity6(), appInfo.getVersionLabel(), appInfo.getAppId(), appInfo.getCommentList(), appInfo.getDescription()));
            // Size text is the short name followed by the theme's dot string.
            setSizeText(appInfo.getShortName() + getActivity6().getThemeString(R.string.dot));
            setStatus(hasIconKey());
            setTitleWithIcon(appInfo.getTagline(), null);
        }
        // Adds a full-width divider below the header container, with its height taken from a theme
        // dimension; the BELOW rule needs the header container to have an id.
        RelativeLayout root = (RelativeLayout) getRootView();
        RelativeLayout.LayoutParams params;
        View lineView = new View(getActivity6());
        lineView.setBackgroundDrawable(getActivity6().getDrawableRes(R.drawable.details_bottom_line));
        int bottomMargin = getActivity6().getThemeDimenPixelSize(R.dimen.detail_actionbar_bottom_line_height);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomMargin);
        params.addRule(RelativeLayout.BELOW, getHeaderContainer().getId());
        root.addView(lineView, params);
        getContentContainer().setBackgroundDrawable(getActivity6().getDrawableRes(R.drawable.app_info_header_bg));
        getContentContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On card click, records a stats event and a banner click. It then opens a web
                // page when getIsShowBanner() returns 2; otherwise it starts AppDetailsActivity
                // with the app as a Parcelable extra and data type 1.
                StatsReporter.report(6291465L);
                BannerExposureTracker.getInstance().reportClicked((AppInfo2) getData3());
                if (((AppInfo) getData3()).getIsShowBanner() == 2) {
                    AppStatusUpdater.openWebPage(getActivity6(), ((AppInfo) getData3()));
                } else {
                    Intent intent = new Intent(getActivity6(), AppDetailsActivity.class);
                    intent.putExtra("EXTRA_DATA_TYPE", 1);
                    intent.putExtra("EXTRA_DATA", (Parcelable) getData3());
                    getActivity6().startActivity(intent);
                }
            }
        });
    }

    /**
     * With highlightConfig set and non-empty text, the whole text, from 0 to its length, goes to
     * highlightText with the describe color. Otherwise the given text is ignored and the app's
     * brief description is shown. lockLayout and unlockLayout bracket the changes.
     */
    @Override
    public void setTitleWithIcon(CharSequence text, Drawable drawable) {
        if (titleView != null) {
            lockLayout();
            if (highlightConfig != null && !StringUtils2.isEmpty(text)) {
                SpannableStringBuilder matchText = StringUtils2.highlightText((String) text, Color.parseColor(highlightConfig.getDescribeColor()), 0, text.length());
                titleView.setText(matchText);
            } else {
                titleView.setText(((AppInfo) getData3()).getBriefDescription());
            }
            // Padding of 4dp, converted to pixels, is added only when an icon is present, so a
            // text-only title sits flush at the start.
            if (drawable == null) {
                titleView.setCompoundDrawablePadding(0);
            } else {
                titleView.setCompoundDrawablePadding(getActivity6().dpToPx(4.0F));
            }
            titleView.setCompoundDrawables(drawable, null, null, null);
            unlockLayout();
        }
    }

    @Override
    public void setSubText(CharSequence text) {
        if (subtitleView != null) {
            lockLayout();
            // Full width here, unlike setSubtitleWithIcon, which wraps the content so the end icon
            // sits right after the text.
            subtitleView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (highlightConfig != null) {//即时搜索关键字高亮显示
                SpannableStringBuilder matchText = new SpannableStringBuilder(text);
                // Each returned index is taken as a match start, and the span covers the length of
                // the search string. Example: text "Maps Pro" with search "Pro" gives index 5 and
                // a colored span from 5 to 8.
                List<Integer> matchIndex = StringUtils2.findMatchIndices((String) text, highlightConfig.getSearchString());
                // With no matches, the plain text is shown and the layout is unlocked before the
                // early return, so the lock is released on both paths.
                if (matchIndex.size() <= 0) {
                    subtitleView.setText(text);
                    unlockLayout();
                    return;
                }
                for (int i = 0; i < matchIndex.size(); i++) {
                    matchText.setSpan(new ForegroundColorSpan(Color.parseColor(highlightConfig.getSuggestColor())), matchIndex.get(i), matchIndex.get(i) + highlightConfig.getSearchString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                subtitleView.setText(matchText);
            } else {
                subtitleView.setText(text);
            }
            unlockLayout();
        }
    }

    /**
     * Same highlighting as setSubText, plus the drawable drawn at its minimum size on the end side
     * with 4dp padding. The drawable must be non-null.
     */
    public void setSubtitleWithIcon(CharSequence text, Drawable drawable) {
        if (subtitleView != null) {
            lockLayout();
            subtitleView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int w = drawable.getMinimumWidth();
            int h = drawable.getMinimumHeight();
            // setCompoundDrawables uses the drawable's existing bounds, so they are set first from
            // the minimum size, otherwise the icon would not be drawn.
            drawable.setBounds(0, 0, w, h);
            subtitleView.setCompoundDrawables(null, null, drawable, null);
            subtitleView.setCompoundDrawablePadding(activity.dpToPx(4.0F));
            if (highlightConfig != null) {//即时搜索关键字高亮显示
                SpannableStringBuilder matchText = new SpannableStringBuilder(text);
                List<Integer> matchIndex = StringUtils2.findMatchIndices((String) text, highlightConfig.getSearchString());
                if (matchIndex.size() <= 0) {
                    subtitleView.setText(text);
                    unlockLayout();
                    return;
                }
                for (int i = 0; i < matchIndex.size(); i++) {
                    matchText.setSpan(new ForegroundColorSpan(Color.parseColor(highlightConfig.getSuggestColor())), matchIndex.get(i), matchIndex.get(i) + highlightConfig.getSearchString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                subtitleView.setText(matchText);
            } else {
                subtitleView.setText(text);
            }
            unlockLayout();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the action button is handled; other clicks reaching this method are ignored.
        if (v == getActionView()) {
            initState();
        }
    }

    public void initState() {
        AppInfo app = (AppInfo) getData3();
        if (app == null) {
            return;
        }
        long id = app.getAppId();
        // Dispatches on getState(). Unlisted states, such as 3 or anything above 9, do nothing,
        // and cases 1 and 7 both pause.
        switch (getState()) {
            case 0:
                // The source position is recorded before downloading. Apps whose getIsShowBanner()
                // returns 2 open a web page instead.
                app.setSrcPosition(getPosition());
                if (app.getIsShowBanner() == 2) {
                    AppStatusUpdater.openWebPage(getActivity6(), (AppInfo) app);
                } else {
                    StatsReporter.report(6291466L);
                    // The reference string is refPrefix plus the same code that was just reported,
                    // so the stats event and the download share one code.
                    DownloadManager.getInstance(getActivity6()).checkAndDownload(getActivity6(), app, null, null, false, false, refPrefix + ",6291466");
                }
                break;
            case 1:
                DownloadManager.getInstance(getActivity6()).pauseDownload(id);
                break;
            case 2:
                DownloadManager.getInstance(getActivity6()).installDownloaded(app, false, false);
                break;
            case 4:
                // Launches using getCommentList() and the app id. For file type 3, a background
                // task touches the bookshelf entry; when touch returns non-zero, it reloads the
                // ebook list and notifies that this id was opened.
                getActivity6().launchAppTracked(app.getCommentList(), app.getAppId());
                if (app.getFileType() == 3) {
                    TaskRunner2.execute(new Runnable() {

                        @Override
                        public void run() {
                            if (BookshelfDao.getInstance(getActivity6()).touch(app.getAppId()) != 0) {
                                DownloadManager.getInstance(getActivity6()).initEbookDBList();
                                DownloadManager.getInstance(getActivity6()).notifyEbookOpen(app.getAppId());
                            }
                        }

                    });
                }
                break;
            case 5:
                StatsReporter.report(6291467L);
                app.setSrcPosition(getPosition());
                DownloadManager.getInstance(getActivity6()).checkAndDownload(getActivity6(), app, null, null, false, false, refPrefix + ",6291467");
                break;
            case 6:
                // Resume, retry and cancel need only the id.
                DownloadManager.getInstance(getActivity6()).checkAndResumeDownload(getActivity6(), id);
                break;
            case 7:
                DownloadManager.getInstance(getActivity6()).pauseDownload(id);
                break;
            case 8:
                StatsReporter.report(6291468L);
                app.setSrcPosition(getPosition());
                DownloadManager.getInstance(getActivity6()).checkAndRetryDownload(getActivity6(), id);
                break;
            case 9:
                DownloadManager.getInstance(getActivity6()).cancelInstall(id);
                break;
        }
    }

    /**
     * Posts a button refresh without any id check; used where an event cannot be matched to this
     * app.
     */
    private void refreshLater() {
        AppInfo app = (AppInfo) getData3();
        if (app == null) {
            return;
        }
        getActivity6().post2(new Runnable() {

            @Override
            public void run() {
                updateButton(null);
            }

        });
    }

    @Override
    public void onInstallStart(long id) {
        onAppIdChanged(id);
    }


    @Override
    public void onInstallEnd(long id, boolean cancelled) {
        // A cancelled end does not refresh here; onInstallCancel reports the cancellation
        // separately.
        if (!cancelled) {
            onAppIdChanged(id);
        }
    }

    @Override
    public void onInstallCancel(long id) {
        onAppIdChanged(id);
    }

    @Override
    public void onInstallStateChanged(int state, int oldState, String pkgName, boolean appInfoNeedsNotify) {
        // The package name is not compared, so every install state change refreshes the button.
        refreshLater();
    }

    @Override
    public void onItemSelected2(int position) {
        refreshLater();
    }

    @Override
    public void onPackageChanged(PackageInfo packageInfo, boolean whatever) {
        // Both package callbacks funnel into the string overload, which compares against
        // getCommentList().
        onPackageChanged(packageInfo.packageName);
    }

    @Override
    public void onPackageStateChanged(String packageName, boolean isAddOrUpdate) {
        onPackageChanged(packageName);
    }

    private void onPackageChanged(String packageName) {
        if (packageName == null) {
            return;
        }
        AppInfo app = (AppInfo) getData3();
        if (app == null) {
            return;
        }
        if (packageName.equals(app.getCommentList())) {
            getActivity6().post2(new Runnable() {

                @Override
                public void run() {
                    updateButton(null);
                }

            });
        }
    }

    @Override
    public void onDownloadCreated(DownloadInfo task) {
        onAppIdChanged(task.getAid());
    }

    @Override
    public void onDownloadStateChanged(long[] appIds, int state, int oldState) {
        SettingsManager settingsManager = SettingsManager.getInstance(getActivity6());
        // Events with state 5 are skipped when root quick install is enabled. A single id is
        // filtered by onAppIdChanged, while several ids refresh without any check.
        if (settingsManager.isRootQuickInstall() && state == 5) {
            return;
        }
        if (appIds.length == 1) {
            onAppIdChanged(appIds[0]);
        } else {
            refreshLater();
        }
    }

    @Override
    public void onDownloadProgressed(long appId, long size, long downloadedSize) {
        onAppIdChanged(appId);
    }

    @Override
    public void onDownloadDeleted(long[] appIds) {
        refreshLater();
    }

    /**
     * Central filter: events for other apps are dropped, and matching ones post updateButton(null)
     * through the activity instead of updating inside the callback.
     */
    private void onAppIdChanged(long id) {
        AppInfo app = (AppInfo) getData3();
        if (app == null) {
            return;
        }
        if (id == app.getAppId()) {
            getActivity6().post2(new Runnable() {

                @Override
                public void run() {
                    updateButton(null);
                }

            });
        }
    }

    /**
     * Refreshes first if a pause happened, then registers for download, install, package and
     * update events.
     */
    public void onResume() {
        if (needsRefresh) {
            refreshLater();
            needsRefresh = false;
        }
        DownloadManager.getInstance(getActivity6()).registerDownloadObserver(this);
        DownloadManager.getInstance(getActivity6()).registerInstallObserver(this);
        getAppManager().addPackageChangeListener(this);
        getAppManager().addAppUpdateListener(this);
    }

    /**
     * Unregisters from all four event sources and marks needsRefresh, since events during the
     * pause are not received.
     */
    public void onPause() {
        DownloadManager.getInstance(getActivity6()).unregisterDownloadObserver(this);
        DownloadManager.getInstance(getActivity6()).unregisterInstallObserver(this);
        getAppManager().removePackageChangeListener(this);
        getAppManager().removeAppUpdateListener(this);
        needsRefresh = true;
    }

}
