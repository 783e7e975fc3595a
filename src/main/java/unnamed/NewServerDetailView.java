/*
 * Builds and drives one list row for an app entry backed by NewServerInfo. On top of the inherited
 * row it adds two things: a task-progress strip under the content area, and, below the header, a
 * container holding a divider, three screenshot thumbnails and an optional news link. refreshState
 * reads the task fields, market status, installed version and download status, picks one of the
 * states 0 to 14, and hands it through applyState to showState, which sets the text, style,
 * visibility and progress of the inherited row and the strip. update and initState run
 * refreshExtras with the updating flag set, so progress values are applied without animation.
 * Image loading is split in two: the row loads its icon, banner and header keys, cancelling and
 * restarting them in onShow and onHide, while each ScreenshotThumbView loads its own URL, shows a
 * play overlay when it fronts a video and opens the video or screenshot viewer on click.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.NewServerInfo;
import com.priravan.market.ui.AreaListWebPageActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.ScreenshotsActivity;
import com.priravan.market.ui.VideoActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.ImageFrame;
import com.priravan.market.ui.widget.MarketProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * List item for a new-server app, with task progress, screenshots and a news entry.
 */
public class NewServerDetailView extends AppItemHolder {

    /**
     * True only while update or initState rebuilds the row; showState reads it to pass
     * animate=false to setProgressValue in the download states, so a rebind jumps straight to the
     * current percentage instead of animating to it.
     */
    private boolean updating;
    /**
     * Keys of the icon, banner and header requests computed in onShow, kept so the next onShow and
     * onHide can cancel exactly those requests even after the bound data has been swapped.
     */
    private Object iconUrlKey;
    private Object bannerUrlKey;
    private Object headerUrlKey;
    /**
     * App ids whose icon has already been shown with the transition in applyIcon; an id already
     * present here gets the plain image instead.
     */
    private List<Long> animatedIds;
    /**
     * Card handed in through attachRecommendWidget and returned unchanged by
     * createRecommendWidget; this class never builds one itself.
     */
    private RelatedAppsCard recommendWidget;
    /**
     * Strip below the content view holding the task progress bar, its remaining-count text and the
     * red tip text; it starts hidden and every showState call hides it again until a state shows
     * it.
     */
    private RelativeLayout progressContainer;
    private MarketProgressBar progressBar;
    private TextView progressText;
    private TextView statusText;
    /**
     * Holder added to the root view below the header; refreshExtras empties it and refills it with
     * the divider, thumbnail row and news link.
     */
    private RelativeLayout buttonContainer;

    /**
     * Current display state 0 to 14, or -1 before the first state and after an unknown one;
     * applyState compares against it to decide whether the state changed.
     */
    protected int state;
    /**
     * Last state that showState fully applied; it is left untouched when an unknown state is
     * rejected.
     */
    protected int lastState = -1;

    private boolean animate = false;
    /**
     * Width shared by the three thumbnails: screen width less 40 dp, divided by three both in
     * refreshExtras and in each ScreenshotThumbView.
     */
    private int itemWidth = 0;
    /**
     * Thumbnails currently in the row, kept so refreshExtras can cancel their loads before
     * rebuilding and updateThumbs can pause or resume their gifs.
     */
    private List<ScreenshotThumbView> itemViews;

    /**
     * Source of the installed version code for refreshState; downloadManager supplies download
     * status, progress, install flag and download records.
     */
    private AppManager appManager;
    private DownloadController downloadManager;

    /**
     * Casts the untyped data to NewServerInfo and delegates to applyIcon; passing any other type
     * throws ClassCastException.
     */
    @Override
    public void bindIcon(ScalingImageView iconView, Drawable loc, boolean animated, Object data) {
        applyIcon(iconView, loc, animated, (NewServerInfo) data);
    }

    /**
     * Routes binding through update so the extras and the state are rebuilt, not just the
     * inherited fields.
     */
    @Override
    public void bindData(Object data) {
        update((NewServerInfo) data);
    }

    /**
     * Order matters here: itemViews, the two managers and itemWidth must exist before initViews
     * and initState. initState runs refreshExtras, which reads all of them, and refreshState,
     * which queries the managers and writes into the views that initViews creates.
     */
    public NewServerDetailView(MarketBaseActivity marketActivity, ListItemController listController, NewServerInfo info) {
        super(marketActivity, listController, info);
        // The status button is centred vertically only when its layout params are RelativeLayout
        // params; any other params are left as they are.
        ViewGroup.LayoutParams params = getStatusButton().getLayoutParams();
        if (params instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.CENTER_VERTICAL);
        }
        itemViews = new ArrayList<>();
        appManager = AppManager.getInstance(marketActivity);
        downloadManager = DownloadController.getInstance(marketActivity);
        // Example: on a 1080 px wide screen where dpToPx(40) gives 120, itemWidth is 960 and each
        // thumbnail becomes 320 px wide.
        itemWidth = getActivity().getResources().getDisplayMetrics().widthPixels - activity.dpToPx(40.0F);
        initViews();
        initState();
    }

    public int getState() {
        return state;
    }

    @Override
    public RelatedAppsCard createRecommendWidget() {
        return recommendWidget;
    }

    /**
     * This setter and the ones below check for null, so they do nothing if called before initViews
     * has created the strip; hidden views use INVISIBLE and keep their space in the layout.
     */
    public void setStatusVisible(boolean isVisible) {
        if (progressContainer != null) {
            progressContainer.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setProgressVisible(boolean isVisible) {
        if (progressBar != null) {
            progressBar.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setProgressTextVisible(boolean isVisible) {
        if (progressText != null) {
            progressText.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Expects a value already scaled to a percentage; states 13 and 14 pass remaining divided by
     * total, times 100.
     */
    public void setProgress(int i) {
        if (progressBar != null) {
            progressBar.setProgress(i);
        }
    }

    public void setProgressText(CharSequence text) {
        if (progressText != null) {
            progressText.setText(text);
        }
    }

    public void setTipVisible(boolean isVisible) {
        if (statusText != null) {
            statusText.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setTipText(CharSequence text) {
        if (statusText != null) {
            statusText.setText(text);
        }
    }

    @Override
    public void attachRecommendWidget(RelatedAppsCard appsCard) {
        recommendWidget = appsCard;
    }

    /**
     * Rebinds the row to new data: the inherited bind runs first, then the progress is reset and
     * the extras and state are rebuilt, all with updating set so no progress change is animated.
     */
    public void update(NewServerInfo info) {
        super.bindData(info);
        updating = true;
        resetProgress();
        refreshExtras();
        updating = false;
    }

    /**
     * Passes -1 as progress; refreshState uses this only for states 11 to 14, none of which reads
     * the progress argument.
     */
    public void setStateDefault(int newState) {
        setStateWithProgress(newState, -1.0F);
    }

    public void setStateWithProgress(int newState, float progress) {
        applyState(newState, progress, false);
    }

    /**
     * Used for states that show no download percentage, so progress is -1; showProgress is
     * forwarded to setProgressShown.
     */
    protected void setStateAnimated(int newState, boolean showProgress) {
        applyState(newState, -1.0F, showProgress);
    }

    /**
     * stateChanged is taken before state is overwritten, so showState can tell a fresh entry into
     * a state (progress reset, circle restarted) from a repeat refresh of the same state.
     */
    protected void applyState(int newState, float progress, boolean showProgress) {
        boolean stateChanged = this.state != newState;
        this.state = newState;
        setProgressShown(showProgress);
        showState(newState, stateChanged, progress);
    }

    /**
     * Creates the views this subclass adds; it must run before initState, because refreshExtras
     * and showState write into them.
     */
    private void initViews() {
        RelativeLayout parent = (RelativeLayout) getContentLayout();

        progressContainer = new RelativeLayout(getActivity());
        progressContainer.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams progressContainerParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Anchors the strip below the view with id three in the content layout, so it sits under
        // the existing content rows.
        progressContainerParams.addRule(RelativeLayout.BELOW, R.id.three);
        parent.addView(progressContainer, progressContainerParams);

        progressText = new TextView(getActivity());
        // Fixed id 1 lets the progress bar be placed LEFT_OF this text; the text itself is pinned
        // to the right edge and centred vertically.
        progressText.setId(1);
        progressText.setTextColor(0xff949494);
        progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().dpToPx(10.0F));
        progressText.setSingleLine();
        RelativeLayout.LayoutParams progressTextParams = new RelativeLayout.LayoutParams(
                        getActivity().dpToPx(80.0F), RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        progressTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        progressTextParams.topMargin = getActivity().dpToPx(10.0F);
        progressTextParams.rightMargin = getActivity().dpToPx(5.0F);
        progressContainer.addView(progressText, progressTextParams);

        progressBar = new MarketProgressBar(getActivity());
        progressBar.setProgressBackgroundResource(2131230932);
        progressBar.setInitialProgress(0);
        progressBar.setProgressResource(2131230931);
        progressBar.setProgressTextVisible(false);
        progressBar.setInitialProgressResource(2131230934);
        progressBar.setProgressTextColor(getActivity().getThemeColor(2131100093));
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(
                        getActivity().dpToPx(95.0F), getBottomHeight());
        progressBarParams.addRule(RelativeLayout.CENTER_VERTICAL);
        progressBarParams.addRule(RelativeLayout.LEFT_OF, progressText.getId());
        progressBarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        progressBarParams.rightMargin = getActivity().dpToPx(5.0F);
        progressBarParams.topMargin = getActivity().dpToPx(10.0F);
        progressContainer.addView(progressBar, progressBarParams);

        // Tip line shown in red in place of the bar when a task is finished; it has no placement
        // rules, so it sits at the strip's top left alongside the bar and count.
        statusText = new TextView(getActivity());
        statusText.setTextColor(Color.RED);
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getActivity().getDimenPixelSize(2131165738));
        statusText.setLines(1);
        RelativeLayout.LayoutParams statusTextParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        statusTextParams.topMargin = getActivity().dpToPx(3.0F);
        progressContainer.addView(statusText, statusTextParams);

        // The button container goes into the root view rather than the content layout, so it can
        // be placed BELOW the header view by id.
        RelativeLayout root = (RelativeLayout) getRootView();

        buttonContainer = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams buttonContainerParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonContainerParams.addRule(RelativeLayout.BELOW, getHeaderView().getId());
        root.addView(buttonContainer, buttonContainerParams);
    }

    /**
     * Starting at -1 makes the first applyState always report a change; refreshExtras runs with
     * updating set so the first progress values are not animated.
     */
    private void initState() {
        state = -1;
        updating = true;
        refreshExtras();
        updating = false;
        setPriceWidth(RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Rebuilds the screenshot row and the news entry below the item.
     */
    public void refreshExtras() {
        // Derives and applies the state first, so the row shows the current status even when the
        // thumbnail part below returns early.
        refreshState(null);
        // Compact entries keep whatever the container already holds; only full entries are
        // rebuilt.
        if (!((NewServerInfo) getData()).isCompact()) {
            // Cancels each old thumbnail's pending image request before the views are dropped, so
            // a late result does not reach a detached view.
            for (int i = 0; i < itemViews.size(); i++) {
                itemViews.get(i).onHide();
            }
            itemViews.clear();
            buttonContainer.removeAllViews();
            LinearLayout newPicsContainer = new LinearLayout(getActivity());
            // Fixed id 10 lets the news link be placed BELOW this row.
            newPicsContainer.setId(10);
            newPicsContainer.setPadding(0, activity.dpToPx(10.0F), activity.dpToPx(10.0F), 0);

            // prefer the list matching the current network, fall back to the other one
            List<String> screenshotList;
            // A list counts only with at least three entries. For example, on Wi-Fi with two Wi-Fi
            // thumbs and five normal thumbs, the normal list is taken.
            if (NetworkMonitor.getInstance(getActivity()).isWifi()) {
                screenshotList = ((NewServerInfo) getData()).getWifiThumbs();
                if (screenshotList == null || screenshotList.size() < 3) {
                    screenshotList = ((NewServerInfo) getData()).getThumbs();
                }
            } else {
                screenshotList = ((NewServerInfo) getData()).getThumbs();
                if (screenshotList == null || screenshotList.size() < 3) {
                    screenshotList = ((NewServerInfo) getData()).getWifiThumbs();
                }
            }

            // If neither list has three entries, the method stops here and leaves the container
            // empty: no divider, no thumbnails and no news link.
            if (screenshotList == null || screenshotList.size() < 3) {
                return;
            }

            // Only the first three entries are shown, each a third of itemWidth wide and 180 dp
            // high with a 10 dp left margin; further entries are reached only through the
            // screenshot viewer.
            for (int i = 0; i < 3; i++) {
                ScreenshotThumbView imageFrame = new ScreenshotThumbView(activity,
                               screenshotList.get(i), i);
                // Duplicating parent state lets each thumbnail follow the row's pressed and
                // selected state.
                imageFrame.setDuplicateParentStateEnabled(true);
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams((itemWidth) / 3,
                         activity.dpToPx(180.0F));
                imageParams.leftMargin = activity.dpToPx(10.0F);
                newPicsContainer.addView(imageFrame, imageParams);
                // Starts the image request at once, since the row may already be on screen when it
                // is rebuilt.
                imageFrame.onShow();
                itemViews.add(imageFrame);
            }
            View lineView = new View(getActivity());
            lineView.setBackgroundResource(2131231199);
            // Fixed id 11 lets the thumbnail row be anchored BELOW this one-pixel divider.
            lineView.setId(11);
            RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, 1);
            buttonContainer.addView(lineView, lineParams);

            RelativeLayout.LayoutParams picParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            picParams.addRule(RelativeLayout.BELOW, lineView.getId());
            buttonContainer.addView(newPicsContainer, picParams);

            // Only the first news item is shown; its type, title and URL feed the link, while the
            // label and arrow are fixed.
            if (((NewServerInfo) getData()).getNewsItems() != null && ((NewServerInfo) getData()).getNewsItems().size() > 0) {
                final AreaItemInfo areaItem = (AreaItemInfo) ((NewServerInfo) getData()).getNewsItems().get(0);
                LinearLayout articleItem = new LinearLayout(getActivity());
                articleItem.setGravity(Gravity.CENTER_VERTICAL);
                articleItem.setBackgroundResource(2131230905);
                articleItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports a fixed stats event, then opens the area web page for this
                        // package with the item's type, title and URL.
                        StatsReporter.report(50462734L);
                        Intent intent = new Intent(getActivity(), AreaListWebPageActivity.class);
                        intent.putExtra("EXTRA_LAUNCH", true);
                        // getData is read at click time, so the package name follows any later
                        // rebind of this row, while areaItem stays the item captured when the link
                        // was built.
                        intent.putExtra("EXTRA_PACKAGENAME", ((NewServerInfo) getData()).getPackageName());
                        intent.putExtra("EXTRA_TYPE", areaItem.getType());
                        intent.putExtra("EXTRA_TITLE", areaItem.getTitle());
                        intent.putExtra("EXTRA_URL", areaItem.getUrl());
                        getActivity().startActivity(intent);
                    }
                });
                articleItem.setPadding(getActivity().dpToPx(10.0F), getActivity().dpToPx(10.0F), getActivity()
                       .dpToPx(10.0F), getActivity().dpToPx(10.0F));

                // Fixed label with white text on a blue background, placed in front of the title.
                TextView articleType = new TextView(getActivity());
                articleType.setGravity(Gravity.CENTER);
                articleType.setTextColor(Color.WHITE);
                articleType.setPadding(getActivity().dpToPx(3.0F), 0, getActivity().dpToPx(3.0F), 0);
                articleType.setText("新闻");
                articleType.setBackgroundColor(0xff488ae6);

                TextView articleTitle = new TextView(getActivity());
                articleTitle.setSingleLine();
                articleTitle.setEllipsize(TextUtils.TruncateAt.END);
                articleTitle.setText(areaItem.getTitle());
                articleTitle.setTextColor(getActivity().getThemeColor(2131099890));
                articleTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().dpToPx(14.0F));

                articleItem.addView(articleType, new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = getActivity().dpToPx(5.0F);
                params.rightMargin = getActivity().dpToPx(5.0F);
                // Weight 1 lets the single-line title take the width left between the label and
                // the arrow; a title that is too long is ellipsized at the end.
                params.weight = 1;
                articleItem.addView(articleTitle, params);
                ImageView arrow = new ImageView(getActivity());
                arrow.setImageResource(2131230832);
                articleItem.addView(arrow, new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                RelativeLayout.LayoutParams articleParam = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Placed BELOW the thumbnail row through the id set on newPicsContainer.
                articleParam.addRule(RelativeLayout.BELOW, newPicsContainer.getId());
                buttonContainer.addView(articleItem, articleParam);
            }
        }
    }

    /**
     * With a news item, the link's own 10 dp padding provides the bottom spacing, so the container
     * gets none; otherwise the container gets a 10 dp bottom padding.
     */
    public void updatePadding() {
        if (((NewServerInfo) getData()).getNewsItems() != null && ((NewServerInfo) getData()).getNewsItems().size() > 0) {
            buttonContainer.setPadding(0, 0, 0, 0);
        } else {
            buttonContainer.setPadding(0, 0, 0, getActivity().dpToPx(10.0F));
        }
    }

    /**
     * Derives the display state from the task, market and download status.
     *
     * @param detailStatus download status, or null to query it
     */
    public void refreshState(Integer detailStatus) {
        // Returns without touching the views when no data is bound.
        NewServerInfo aInfo = (NewServerInfo) getData();
        if (aInfo == null) {
            return;
        }
        long appId = aInfo.getId();
        String pkgName = aInfo.getPackageName();
        int remoteVersion = aInfo.getVersionCode();
        // A null installed version means the package is not installed; an installed version is
        // compared with the server version code further down.
        Integer version = appManager.getInstalledVersion(pkgName);
        boolean installed = version != null;

        // Task states take priority over market and download status. Type 1 with a non-empty
        // condition and market status 1 gives state 14, and type 0 with tasks remaining gives
        // state 13; any other task falls through to the normal checks.
        if (aInfo.getTaskTotal() > 0 && aInfo.getTaskType() >= 0) {
            boolean isScoreTask = (aInfo.getTaskType() == 1
                            && !TextHelper.isEmpty(aInfo.getTaskCondition()) && aInfo.getMarketStatus() == 1);
            if (isScoreTask) {
                setStateDefault(14);
                return ;
            }
            boolean isRunningTask = (aInfo.getTaskType() == 0 && ((NewServerInfo) getData()).getTaskRemaining() > 0);
            if (isRunningTask) {
                setStateDefault(13);
                return ;
            }
        }

        // Market status 0 ends here, before any download status is read: state 11 when the
        // restrict type is 0, state 12 otherwise.
        if (aInfo.getMarketStatus() == 0) {
            if (aInfo.getRestrictType() == 0) {
                setStateDefault(11);
            } else {
                setStateDefault(12);
            }
            return;
        }

        // A caller that already knows the download status passes it in; refreshExtras passes null,
        // so the download controller is asked.
        Integer downloadStatus = detailStatus;
        if (downloadStatus == null) {
            downloadStatus = downloadManager.getState(appId);
        }

        // With no download record, an older installed version gives 5, or 0 when a reinstall is
        // required. A current or newer installed version gives 4, or 0 when a reinstall is
        // required, and a missing package gives 0. Example: installed version 3, server version 5,
        // no reinstall flag gives state 5.
        if (downloadStatus == null) {
            if (installed) {
                if (version < remoteVersion) {
                    if (aInfo.isReinstallRequired()) {
                        setStateAnimated(0, true);
                    } else {
                        setStateAnimated(5, true);
                    }
                } else {
                    if (aInfo.isReinstallRequired()) {
                        setStateAnimated(0, true);
                    } else {
                        setStateAnimated(4, true);
                    }
                }
            } else {
                setStateAnimated(0, true);
            }
        } else {
            // Download statuses map to states as 1 to 1, 3 to 6, 2 to 7, 8 to 9 and 9 to 10, each
            // with the controller's current progress; the branches below need extra checks, and
            // any status not listed leaves the state unchanged.
            if (downloadStatus == 1) {
                applyState(1, downloadManager.getProgress(appId), true);
            } else if (downloadStatus == 3) {
                applyState(6, downloadManager.getProgress(appId), true);
            } else if (downloadStatus == 2) {
                applyState(7, downloadManager.getProgress(appId), true);
            } else if (downloadStatus == 5) {
                // Status 5 becomes state 3 while the controller reports the install as running,
                // and state 2 otherwise.
                if (downloadManager.isInstalling(appId)) {
                    setStateAnimated(3, true);
                } else {
                    setStateAnimated(2, true);
                }
            } else if (downloadStatus == 4 || downloadStatus == 10) {
                // Statuses 4 and 10 show state 8 unless the installed version is already current
                // or newer and no reinstall is required, in which case the row shows state 4.
                if (installed) {
                    if (version < remoteVersion) {
                        applyState(8, downloadManager.getProgress(appId), true);
                    } else {
                        applyState(aInfo.isReinstallRequired() ? 8 : 4, downloadManager.getProgress(appId), true);
                    }
                } else {
                    applyState(8, downloadManager.getProgress(appId), true);
                }
            } else if (downloadStatus == 6) {
                // Status 6 shows state 4 when the package is installed and state 2 when it is not.
                if (installed) {
                    setStateAnimated(4, true);
                } else {
                    setStateAnimated(2, true);
                }
            } else if (downloadStatus == 8) {
                applyState(9, downloadManager.getProgress(appId), true);
            } else if (downloadStatus == 9) {
                applyState(10, downloadManager.getProgress(appId), true);
            }
        }
    }

    /**
     * Applies the views of a state.
     *
     * @param newState     new state
     * @param stateChanged whether the state differs from the previous one
     * @param progress     download progress
     */
    protected void showState(int newState, boolean stateChanged, float progress) {
        // Read as AppInfo for the fields the download states use, and cast again to NewServerInfo
        // wherever task, button or compact fields are needed.
        AppInfo aInfo = (AppInfo) getData();

        final TextView buttonTextView = getStatusView();
        // The button is re-enabled on every call because states 3 and 10 disable it; without this,
        // a row leaving those states would keep a disabled button.
        if (buttonTextView != null && getStatusButton() != null) {
            buttonTextView.setDuplicateParentStateEnabled(true);
            buttonTextView.setEnabled(true);
            getStatusButton().setEnabled(true);
        }

        // The strip and tip start hidden for each state; only the task states and the
        // finished-task block show them again.
        setStatusVisible(false);
        setTipVisible(false);
        switch (newState) {
            case 0:
                setTabVisible(true);
                setExtraVisible(false);

                if (stateChanged) {
                    // Entering state 0 from another state clears leftover progress; staying in
                    // state 0 leaves it as it is.
                    setProgressValue(0, false);
                }

                // Button type 2 takes its label from the data; otherwise useAlternateLabel chooses
                // between two string resources, with styles 1 and 0.
                if (((NewServerInfo) getData()).getButtonType() == 2) {
                    setStatusText(((NewServerInfo) getData()).getButtonText());
                    setStatusStyle(0);
                } else if (aInfo.useAlternateLabel()) {
                    setStatusText(getHostContext().getString(2131559376));
                    setStatusStyle(1);
                } else {
                    setStatusText(getHostContext().getString(2131558923));
                    setStatusStyle(0);
                }

                setPriceVisible(true);
                setSubVisible(true);
                setStatusVisible(false);

                // States 0, 2, 4, 5, 11, 12, 13 and 14 share this block: when a task exists and
                // none remain, the tab is hidden and the strip shows only the tip text, with the
                // bar and count hidden.
                if (((NewServerInfo) getData()).getTaskTotal() > 0 && ((NewServerInfo) getData()).getTaskRemaining() == 0) {
                    setTabVisible(false);
                    setStatusVisible(true);
                    setTipVisible(true);

                    setProgressTextVisible(false);
                    setProgressVisible(false);
                    setTipText(getActivity().getString(2131559240));
                }

                break;
            case 1: {
                // APK progress is tracked apart from the download progress passed in; when the two
                // differ, and the row is not being rebound, the main value animates.
                float apkProgress = DownloadController.getInstance(getActivity())
                                .getApkProgress(((NewServerInfo) getData()).getId());
                long total = aInfo.getSize();
                setTabVisible(false);
                setExtraVisible(true);

                setSecondProgress(apkProgress);
                // Example: progress 0.375 gives a value of 37.
                setProgressValue((int) (100.0F * progress), !updating && apkProgress != progress);
                setProgressMax(total);
                setCircleValue(progress, !stateChanged);

                DownloadInfo downloadInfo = downloadManager.getDownloadInfo(aInfo.getId());
                // The speed text is set only when the controller has a download record; otherwise
                // the previous detail text stays.
                if (downloadInfo != null) {
                    setDetailText(downloadInfo.getSpeed());
                }
                setProgressTextColor(getActivity().getColorRes(2131099890));

                setDetailColor(getActivity().getThemeColor(2131099890));
                setStatusText(getHostContext().getString(2131559338));
                setStatusStyle(0);
                // During a download, the price and sub lines are shown only for compact entries.
                setPriceVisible(((NewServerInfo) getData()).isCompact());
                setSubVisible(((NewServerInfo) getData()).isCompact());
                setStatusVisible(false);
                break;
            }
            case 2:
                setTabVisible(true);
                setExtraVisible(false);
                setStatusText(getHostContext().getString(2131559091));
                setDetailText("下载完成");
                setDetailColor(getActivity().getThemeColor(2131099890));
                setStatusStyle(1);
                setPriceVisible(true);
                setSubVisible(true);
                setStatusVisible(false);

                if (((NewServerInfo) getData()).getTaskTotal() > 0 && ((NewServerInfo) getData()).getTaskRemaining() == 0) {
                    setTabVisible(false);
                    setStatusVisible(true);
                    setTipVisible(true);

                    setProgressTextVisible(false);
                    setProgressVisible(false);
                    setTipText(getActivity().getString(2131559240));
                }

                break;
            case 3:
                setTabVisible(true);
                setExtraVisible(false);
                setDetailText("安装中");
                setDetailColor(getActivity().getColorRes(2131099890));

                setStatusText(getHostContext().getString(2131559107));
                // keep the button disabled while installing
                if (buttonTextView != null && getStatusButton() != null) {
                    buttonTextView.setDuplicateParentStateEnabled(false);
                    buttonTextView.setEnabled(false);
                    getStatusButton().setEnabled(false);
                }

                setStatusStyle(1);
                setPriceVisible(true);
                setSubVisible(true);
                setStatusVisible(false);
                break;
            case 4:
                setTabVisible(true);
                setExtraVisible(false);

                if (stateChanged) {
                    setProgressValue(0, false);
                }
                setStatusText(getHostContext().getString(2131559330));
                setStatusStyle(2);

                setPriceVisible(true);
                setSubVisible(true);
                setStatusVisible(false);

                if (((NewServerInfo) getData()).getTaskTotal() > 0 && ((NewServerInfo) getData()).getTaskRemaining() == 0) {
                    setTabVisible(false);
                    setStatusVisible(true);
                    setTipVisible(true);

                    setProgressTextVisible(false);
                    setProgressVisible(false);
                    setTipText(getActivity().getString(2131559240));
                }

                break;
            case 5:
                setTabVisible(true);
                setExtraVisible(false);

                if (stateChanged) {
                    setProgressValue(0, false);
                }

                setStatusText(getHostContext().getString(2131559718));
                setStatusStyle(0);

                setPriceVisible(true);
                setSubVisible(true);
                setStatusVisible(false);

                if (((NewServerInfo) getData()).getTaskTotal() > 0 && ((NewServerInfo) getData()).getTaskRemaining() == 0) {
                    setTabVisible(false);
                    setStatusVisible(true);
                    setTipVisible(true);

                    setProgressTextVisible(false);
                    setProgressVisible(false);
                    setTipText(getActivity().getString(2131559240));
                }

                break;
            case 6: {
                setTabVisible(false);
                setExtraVisible(true);

                float apkProgress = DownloadController.getInstance(getActivity())
                                .getApkProgress(((NewServerInfo) getData()).getId());
                setSecondProgress(apkProgress);
                // Computed once and used for the main value and, without animation, for the
                // secondary value below.
                int percent = (int) (100.0F * progress);
                setProgressValue(percent, !updating && apkProgress != progress);

                setProgressMax(aInfo.getSize());
                setCircleValue(progress, !stateChanged);
                resetCircle();
                resetSecondProgress();

                setDetailText(getActivity().getString(2131558929));
                setDetailColor(getActivity().getColorRes(2131099890));
                // A suspended download clears the detail text and puts a message in the circle
                // instead; if not suspended, a download record with wait reason 9 does the same
                // with another message.
                if (AppPrefs.getInstance(getActivity()).isSuspended(aInfo.getId())) {
                    setDetailText("");
                    setCircleText(getActivity().getString(2131559524));
                } else {
                    DownloadInfo download = DownloadController.getInstance(getActivity())
                                    .getDownloadInfo(aInfo.getId());
                    if (download != null
                                    && download.getWaitReason() == 9) {
                        setDetailText("");
                        setCircleText(getActivity().getString(2131559269));
                    }
                }

                updateSecondProgress(apkProgress);
                setSecondaryProgressValue(percent, false);
                setStatusText(getHostContext().getString(2131559432));
                setStatusStyle(1);
                setPriceVisible(((NewServerInfo) getData()).isCompact());
                setSubVisible(((NewServerInfo) getData()).isCompact());
                setStatusVisible(false);

                break;
            }
            case 7:
                setTabVisible(false);
                setExtraVisible(true);
                setSecondProgress(DownloadController.getInstance(getActivity()).getApkProgress(((NewServerInfo) getData()).getId()));
                // Unlike states 1 and 6, the value here animates whenever the row is not being
                // rebound, whatever the APK progress is.
                setProgressValue((int) (100.0F * progress), !updating);
                setProgressMax(aInfo.getSize());
                setCircleValue(progress, !stateChanged);
                resetCircle();
                setDetailText("等待中");
                setDetailColor(getActivity().getColorRes(2131099890));
                setStatusText(getHostContext().getString(2131558964));
                setProgressTextColor(getActivity().getColorRes(2131099890));
                setStatusStyle(0);
                setPriceVisible(((NewServerInfo) getData()).isCompact());
                setSubVisible(((NewServerInfo) getData()).isCompact());
                setStatusVisible(false);
                break;
            case 8:
                setTabVisible(false);
                setExtraVisible(true);
                setDetailText("下载失败");
                setDetailColor(getActivity().getColorRes(2131099966));

                setStatusText(getHostContext().getString(2131559433));
                // Progress views are set and reset only on entering state 8, so repeated refreshes
                // while the download stays failed keep the bar as it is.
                if (stateChanged) {
                    setSecondProgress(DownloadController.getInstance(getActivity()).getApkProgress(((NewServerInfo) getData()).getId()));
                    setProgressValue((int) (100.0F * progress), !updating);
                    setProgressMax(aInfo.getSize());
                    setCircleValue(progress, true);
                    resetCircle();
                    resetProgress();
                }

                setProgressTextColor(getActivity().getColorRes(2131099890));
                setStatusStyle(0);
                setPriceVisible(((NewServerInfo) getData()).isCompact());
                setSubVisible(((NewServerInfo) getData()).isCompact());
                setStatusVisible(false);
                break;
            case 9: {
                setTabVisible(false);
                setExtraVisible(true);
                setDetailText("");
                setCircleText("空间不足");
                setDetailColor(getActivity().getColorRes(2131099890));
                setStatusText(getHostContext().getString(2131559774));
                setProgressTextColor(getActivity().getColorRes(2131099890));

                // As in state 8, the progress is set, here without animation, and the circle and
                // second progress are reset only on entry.
                if (stateChanged) {
                    setSecondProgress(DownloadController.getInstance(getActivity())
                            .getApkProgress(((NewServerInfo) getData()).getId()));
                    setProgressValue((int) (progress * 100.0F), false);
                    resetCircle();
                    resetSecondProgress();
                }

                setStatusStyle(1);
                setPriceVisible(((NewServerInfo) getData()).isCompact());
                setSubVisible(((NewServerInfo) getData()).isCompact());
                setStatusVisible(false);
                break;
            }
            case 10: {
                setTabVisible(false);
                setExtraVisible(true);
                setDetailText("检查中");
                setDetailColor(getActivity().getColorRes(2131099890));

                setStatusText(getActivity().getString(2131559353));

                // Work done only on entering state 10: the progress is set without animation, the
                // circle and second progress are reset, and the button is disabled.
                if (stateChanged) {
                    setSecondProgress(DownloadController.getInstance(getActivity())
                            .getApkProgress(((NewServerInfo) getData()).getId()));
                    setProgressValue((int) (100.0F * progress), false);
                    setProgressMax(aInfo.getSize());
                    setCircleValue(progress, true);
                    resetCircle();
                    resetSecondProgress();
                    if (buttonTextView != null && getStatusButton() != null) {
                        buttonTextView.setDuplicateParentStateEnabled(false);
                        buttonTextView.setEnabled(false);
                        getStatusButton().setEnabled(false);
                    }
                }

                setProgressTextColor(getActivity().getColorRes(2131099890));
                // Style -1 is passed only in this state.
                setStatusStyle(-1);
                setPriceVisible(((NewServerInfo) getData()).isCompact());
                setSubVisible(((NewServerInfo) getData()).isCompact());
                setStatusVisible(false);

                break;
            }
            // States 11 and 12 differ only in their status string and the order of the tab and
            // extra calls; both come from market status 0 and set no progress.
            case 11:
                setStatusText(getActivity().getString(2131559511));

                setPriceVisible(true);
                setSubVisible(true);
                setStatusVisible(false);

                setTabVisible(true);
                setExtraVisible(false);

                if (((NewServerInfo) getData()).getTaskTotal() > 0 && ((NewServerInfo) getData()).getTaskRemaining() == 0) {
                    setTabVisible(false);
                    setStatusVisible(true);
                    setProgressTextVisible(false);
                    setProgressVisible(false);
                    setTipVisible(true);

                    setTipText(getActivity().getString(2131559240));
                }

                break;
            case 12:
                setStatusText(getActivity().getString(2131558616));

                setPriceVisible(true);
                setSubVisible(true);
                setStatusVisible(false);

                setExtraVisible(false);
                setTabVisible(true);

                if (((NewServerInfo) getData()).getTaskTotal() > 0 && ((NewServerInfo) getData()).getTaskRemaining() == 0) {
                    setTabVisible(false);
                    setStatusVisible(true);
                    setProgressTextVisible(false);
                    setProgressVisible(false);
                    setTipVisible(true);

                    setTipText(getActivity().getString(2131559240));
                }

                break;
            case 13: {
                // State 13 shows the task strip, with bar and remaining count, in place of the tab
                // and extra area.
                setTabVisible(false);
                setExtraVisible(false);

                setStatusVisible(true);
                setTipVisible(false);
                // progress bar and remaining count
                setProgressTextVisible(true);
                setProgressVisible(true);

                if (stateChanged) {
                    setProgressValue(0, false);
                }
                // Percentage of tasks left, for example remaining 3 of total 10 gives 3 * 1.0 / 10
                // * 100 = 30. refreshState picks states 13 and 14 only when the total is above
                // zero.
                setProgress((int) (((NewServerInfo) getData()).getTaskRemaining() * 1.0F / ((NewServerInfo) getData()).getTaskTotal() * 100.0F));
                // The label is a three-character prefix followed by remaining/total, so
                // highlighting from position 3 to the slash index covers the remaining count; for
                // 3/10 that is positions 3 to 4.
                String progressStr = "剩余：" + ((NewServerInfo) getData()).getTaskRemaining() + "/" + ((NewServerInfo) getData()).getTaskTotal();
                setProgressText(TextHelper.highlight(progressStr, Color.RED, 3, progressStr.indexOf("/")));

                setStatusText(getHostContext().getString(2131559048));
                setStatusStyle(0);
                setPriceVisible(true);
                setSubVisible(true);

                // When state 13 comes from refreshState, tasks remain, so this block does not take
                // effect then; it applies when the remaining count is zero.
                if (((NewServerInfo) getData()).getTaskTotal() > 0 && ((NewServerInfo) getData()).getTaskRemaining() == 0) {
                    setTabVisible(false);
                    setStatusVisible(true);
                    setTipVisible(true);

                    setProgressTextVisible(false);
                    setProgressVisible(false);
                    setTipText(getActivity().getString(2131559240));
                }

                break;
            }
            // State 14 uses the same strip as 13 with a different status string; refreshState
            // picks it without checking the remaining count, so the block below can replace the
            // bar with the tip.
            case 14: {
                setTabVisible(false);
                setExtraVisible(false);

                setStatusVisible(true);
                setProgressTextVisible(true);
                setProgressVisible(true);
                setTipVisible(false);

                // progress bar
                if (stateChanged) {
                    setProgressValue(0, false);
                }
                setProgress((int) (((NewServerInfo) getData()).getTaskRemaining() * 1.0F / ((NewServerInfo) getData()).getTaskTotal() * 100.0F));
                String progressStr2 = "剩余：" + ((NewServerInfo) getData()).getTaskRemaining() + "/" + ((NewServerInfo) getData()).getTaskTotal();
                setProgressText(TextHelper.highlight(progressStr2, Color.RED, 3, progressStr2.indexOf("/")));

                setStatusText(getHostContext().getString(2131559049));
                setStatusStyle(0);
                setPriceVisible(true);
                setSubVisible(true);

                if (((NewServerInfo) getData()).getTaskTotal() > 0 && ((NewServerInfo) getData()).getTaskRemaining() == 0) {
                    setTabVisible(false);
                    setStatusVisible(true);
                    setTipVisible(true);

                    setProgressTextVisible(false);
                    setProgressVisible(false);
                    setTipText(getActivity().getString(2131559240));
                }

                break;
            }
            // Any value outside 0 to 14 resets state to -1 and returns before lastState is
            // updated, so the next applyState counts as a change.
            default:
                state = -1;
                LogUtil.e("Undefined state " + newState);
                return;
        }

        lastState = newState;
    }

    /**
     * True when the icon URL is neither null nor empty; getIconUrl already maps an empty string to
     * null.
     */
    public boolean hasIconUrl() {
        return !TextHelper.isEmpty((CharSequence) getIconUrl());
    }

    @Override
    public void onShow() {
        // Cancels requests under the previous keys before recomputing them, because the bound
        // data, and so the URLs, may have changed since the last show.
        iconLoader.cancelLoad(iconUrlKey, this);
        iconLoader.cancelLoad(bannerUrlKey, this);
        iconLoader.cancelLoad(headerUrlKey, this);
        dimBadges();
        iconUrlKey = getIconUrl();
        bannerUrlKey = getBannerUrl();
        headerUrlKey = getHeaderUrl();

        // A cached icon is applied at once; otherwise the badge is cleared and a load is started,
        // whose result arrives through showDrawable.
        Drawable loc = getCachedDrawable(iconUrlKey);
        if (loc == null) {
            setBadgeBackground((Drawable) null);
            iconLoader.startLoad(iconUrlKey, this);
        } else {
            setBadgeBackground(loc);
        }

        getCachedDrawable(bannerUrlKey);
        getCachedDrawable(headerUrlKey);
        super.onShow();

        // After the row becomes visible, each thumbnail's gif is paused or resumed to match the
        // list's scrolling state.
        updateThumbs();
    }

    @Override
    public Object getPrimaryKey() {
        // An empty URL is returned as null, and the other key getters below use the same mapping.
        String url = ((NewServerInfo) getData()).getPrimaryImageUrl();
        return "".equals(url) ? null : (Object) url;
    }

    @Override
    public String getItemIconUrl() {
        return ((NewServerInfo) getData()).getItemIconUrl();
    }

    @Override
    public Object getSecondaryKey() {
        String url = ((NewServerInfo) getData()).getSecondaryImageUrl();
        return "".equals(url) ? null : (Object) url;
    }

    public Object getIconUrl() {
        String url = ((NewServerInfo) getData()).getIconUrl();
        return "".equals(url) ? null : (Object) url;
    }

    public Object getBannerUrl() {
        String url = ((NewServerInfo) getData()).getBannerUrl();
        return "".equals(url) ? null : (Object) url;
    }

    public Object getHeaderUrl() {
        String url = ((NewServerInfo) getData()).getHeaderUrl();
        return "".equals(url) ? null : (Object) url;
    }

    @Override
    public void onHide() {
        iconLoader.cancelLoad(iconUrlKey, this);
        iconLoader.cancelLoad(bannerUrlKey, this);
        iconLoader.cancelLoad(headerUrlKey, this);
        super.onHide();
    }

    /**
     * Icon keys go to the dedicated icon cache; banner, header and other keys fall back to the
     * inherited lookup.
     */
    @Override
    public Drawable getCachedDrawable(Object key) {
        if (key != null && key.equals(getIconUrl())) {
            return DrawableCache.getIcon(key);
        }
        return super.getCachedDrawable(key);
    }

    /**
     * A loaded icon is cached and registered before being set as the badge background, so the next
     * onShow finds it through getCachedDrawable.
     */
    @Override
    public void showDrawable(Object key, Drawable drawable) {
        if (key.equals(getIconUrl())) {
            DrawableCache.putIcon(key, drawable);
            DrawableCache.registerIcon(drawable);
            setBadgeBackground(drawable);
        } else {
            super.showDrawable(key, drawable);
        }
    }

    /**
     * The icon is always loaded when requested; other keys follow the inherited rule.
     */
    @Override
    public boolean needsLoad(Object key) {
        if (key.equals(getIconUrl())) {
            return true;
        }
        return super.needsLoad(key);
    }

    /**
     * The item icon URL is loaded through the shared loadDrawable. Other keys use their hashCode
     * as the local cache name, trying the local copy first and the URL only when that returns
     * null; the primary image key uses the item-icon load type and every other key the default
     * type.
     */
    @Override
    public Drawable getLoadingDrawable(Object key) {
        if (key.equals(getItemIconUrl())) {
            return loadDrawable(getItemIconUrl(), ImageLoadManager.LoadType.ICON_ITEM_IMAGELOAD);
        }
        String realPath = String.valueOf(key.hashCode());
        Drawable drawable1 = ImageLoadManager.loadDrawable(getActivity(), realPath,
                        false, key.equals(getPrimaryKey()) ? ImageLoadManager.LoadType.ICON_ITEM_IMAGELOAD : ImageLoadManager.LoadType.ICON_DEFAULT_IMAGELOAD);
        if (drawable1 != null) {
            return drawable1;
        }
        return ImageLoadManager.loadUrlDrawableCached(getActivity(), realPath, (String) key, false,
                        key.equals(getPrimaryKey()) ? ImageLoadManager.LoadType.ICON_ITEM_IMAGELOAD : ImageLoadManager.LoadType.ICON_DEFAULT_IMAGELOAD);
    }

    /**
     * Does nothing without a target view. When animate is set and a drawable is given, the first
     * bind for an app id records it and shows the image with the transition, and later binds show
     * it without; otherwise the image, possibly null, is set with no transition.
     */
    public void applyIcon(ScalingImageView iconView, Drawable loc, boolean animated, NewServerInfo data) {
        if (iconView != null) {
            if (animate && loc != null) {
                if (!animatedIds.contains(data.getId())) {
                    animatedIds.add(Long.valueOf(data.getId()));
                    iconView.setAnimationed(false);
                    iconView.setImage(loc, true);
                } else {
                    iconView.setAnimationed(true);
                    iconView.setImage(loc, false);
                }
            } else {
                iconView.setImage(loc, false);
            }
        }
    }

    /**
     * When gif playback resumes, the thumbnails are re-synced with the scrolling state as well.
     */
    @Override
    public void resumeGif() {
        super.resumeGif();
        updateThumbs();
    }

    /**
     * Each thumbnail pauses its gif while the list scrolls and plays it otherwise.
     */
    private void updateThumbs() {
        for (int i = 0; i < itemViews.size(); i++) {
            itemViews.get(i).syncPauseState();
        }
    }

    @Override
    public boolean hasCircleProgress() {
        return true;
    }

    @Override
    protected boolean buildLayout() {
        return false;
    }

    /**
     * One screenshot thumbnail: an ImageFrame whose foreground shows the static image, with a gif
     * view for animated screenshots and, on the first thumbnail of an app with videos, a play
     * overlay. It acts as its own click listener and image-load callback.
     */
    public class ScreenshotThumbView extends ImageFrame implements View.OnClickListener,
                     ImageLoadManager.Callback, ItemView {
        /**
         * Set only in the constructor, for index 0 when the app has videos; it decides whether a
         * click opens the video player or the screenshot viewer.
         */
        private boolean hasVideo = false;
        private String url;
        /**
         * Position 0 to 2 within the row; used for the video check and, minus one when videos
         * exist, as the start position in the viewer.
         */
        private int index;
        private GifImageView gifView;
        private ImageView playIcon;

        public ScreenshotThumbView(Context context, String url, int index) {
            super(context);
            this.url = url;
            this.index = index;
            gifView = new GifImageView(NewServerDetailView.this.getViewContext()) {
                // Once the first layout has run, this flag blocks every later requestLayout from
                // the gif view, so content changes in it do not re-layout the row; its size is
                // fixed by setFixedSize.
                private boolean mNoRequestLayout = false;

                @Override
                public void requestLayout() {
                    if (!mNoRequestLayout) {
                        super.requestLayout();
                    }
                }

                @Override
                protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                    mNoRequestLayout = true;
                    super.onLayout(changed, left, top, right, bottom);
                }
            };
            gifView.setId(R.id.content);
            // animated is cleared here and again each time showDrawable sets a movie.
            gifView.animated = false;
            gifView.setFixedSize(NewServerDetailView.this.itemWidth / 3, NewServerDetailView.this.activity.dpToPx(180.0F));
            addView(gifView);
            // the first thumbnail doubles as the video entry
            if (((NewServerInfo) getData()).getVideos() != null && ((NewServerInfo) getData()).getVideos().size() > 0 && index == 0) {
                hasVideo = true;
                playIcon = new ImageView(getActivity());
                playIcon.setScaleType(ImageView.ScaleType.CENTER);
                playIcon.setBackgroundResource(2131230971);
                playIcon.setImageResource(2131231468);
                // The overlay stays GONE until the screenshot image has arrived in showDrawable.
                playIcon.setVisibility(View.GONE);
                addView(playIcon, new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
            setOnClickListener(this);
        }

        /**
         * Image loading can be switched off in the app settings; then no cached screenshot is
         * returned and no load is requested.
         */
        public boolean canLoadImages() {
            return AppSettings.getInstance(getActivity()).isImageLoadEnabled();
        }

        /**
         * Pausing depends on the list controller; without one, the gif keeps its current pause
         * state.
         */
        public void syncPauseState() {
            if (NewServerDetailView.this.controller != null) {
                gifView.setPaused(NewServerDetailView.this.controller.isScrolling());
            }
        }

        @Override
        public Drawable getCachedDrawable(Object obj) {
            if (!canLoadImages()) {
                return null;
            }
            return DrawableCache.getScreenshot(obj);
        }

        @Override
        public Drawable getLoadingDrawable(Object obj) {
            // Gif screenshots go through the row's loadDrawable; other screenshots are first
            // looked up locally under the URL's hashCode and fetched from the URL only on a miss.
            if (ImageUtils.isGifType(url)) {
                return NewServerDetailView.this.loadDrawable(url, ImageLoadManager.LoadType.ICON_ITEM_IMAGELOAD);
            }
            Drawable drawable = ImageLoadManager.loadIcon(getActivity(), "" + url.hashCode(), true);
            return drawable == null ? ImageLoadManager.loadUrlDrawable(getActivity(), "" + url.hashCode(), url, true) : drawable;
        }

        /**
         * Only this thumbnail's own URL is loaded, and only while image loading is enabled.
         */
        @Override
        public boolean needsLoad(Object obj) {
            if (url.equals(obj)) {
                return canLoadImages();
            }
            return false;
        }

        @Override
        public void showDrawable(Object obj, Drawable drawable) {
            // Null results and other keys are ignored. The image is cached, registered and set as
            // the foreground, and the play overlay appears for the video entry; the gif view shows
            // the movie only when the URL is a gif with a movie already cached, and is otherwise
            // set to GONE.
            if (url.equals(obj) && drawable != null) {
                DrawableCache.putScreenshot(obj, drawable);
                DrawableCache.registerScreenshot(drawable);
                setForegroundDrawable(drawable);

                if (hasVideo && playIcon != null) {
                    playIcon.setVisibility(View.VISIBLE);
                }
                if (gifView != null) {
                    if (ImageUtils.isGifType(url) && DrawableCache.getMovie(url) != null) {
                        gifView.setVisibility(View.VISIBLE);
                        gifView.setMovieFromObject(url);
                        gifView.animated = false;
                    } else {
                        gifView.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public void onShow() {
            // Cancelling first avoids a second pending request for the same URL and callback when
            // the row is shown again.
            ImageLoadManager.getInstance(getActivity()).cancel(url, this);
            ImageLoadManager.getInstance(getActivity()).display(url, this);
        }

        @Override
        public void onHide() {
            ImageLoadManager.getInstance(getActivity()).cancel(url, this);
        }

        @Override
        public void onClick(View v) {
            // The video entry reports a click event, records an analysis entry on a background
            // thread, and opens the video player with the first video; that item's key, value,
            // level and hint become the title, URL, orientation and video id.
            if (hasVideo) {
                StatsReporter.report(50462735L);
                BackgroundTasks.execute(new Runnable() {
                    @Override
                    public void run() {
                        OnlineAnalysis analysis = new OnlineAnalysis(getActivity());
                        analysis.setPath(StatsReporter.getPath());
                        analysis.put("BK_VIDEO_CLICK", Integer.valueOf(3)).commit();
                    }
                });
                Intent newIntent = new Intent(getActivity(), VideoActivity.class);
                KeyValueItem kv = (KeyValueItem) ((NewServerInfo) getData()).getVideos().get(0);
                BannerVideoInfo videoInfo = new BannerVideoInfo();
                videoInfo.setTitle(kv.getKey());
                videoInfo.setVideoUrl(kv.getValue());
                videoInfo.setOrientation(kv.getLevel());
                videoInfo.setVideoId(kv.getHint());
                videoInfo.setPkgName(((NewServerInfo) getData()).getPackageName());
                videoInfo.setAppId(((NewServerInfo) getData()).getAppId());
                newIntent.putExtra("EXTRA_VIDEO_INFO", videoInfo);
                getActivity().startActivity(newIntent);
            } else {
                boolean isGif = ImageUtils.isGifType(url);
                // Clicking a gif screenshot opens nothing.
                if (isGif) {
                    return;
                }
                // The thumbnail's screen position and measured size are passed to the viewer as
                // extras, and the viewer is opened with no transition animation.
                int[] location = new int[2];
                getLocationOnScreen(location);

                // when a video exists, its entry is the first element of every list and is skipped
                Intent intent = new Intent(getActivity(), ScreenshotsActivity.class);
                // Example: when videos exist, the second thumbnail, index 1, opens the viewer at
                // position 0.
                intent.putExtra("EXTRA_POS", ((NewServerInfo) getData()).getVideos() != null ? index - 1 : index);
                // Arrays are one shorter when videos exist, matching the lists after their first
                // entry is removed; for example, four thumbs and a video give an array of three
                // holding thumbs two to four. A null thumb list gives an empty array.
                String thumbs[] = new String[((NewServerInfo) getData()).getThumbs() == null ? 0
                                : ((NewServerInfo) getData()).getVideos() != null ? ((NewServerInfo) getData())
                                .getThumbs().size() - 1 : ((NewServerInfo) getData()).getThumbs().size()];
                String thumbsWifi[] = new String[((NewServerInfo) getData()).getWifiThumbs() == null ? 0
                                : ((NewServerInfo) getData()).getVideos() != null ? ((NewServerInfo) getData())
                                .getWifiThumbs().size() - 1 : ((NewServerInfo) getData()).getWifiThumbs().size()];
                String pic3g[] = new String[((NewServerInfo) getData()).getVideos() != null ? ((NewServerInfo) getData())
                                .get3gPics().size() - 1 : ((NewServerInfo) getData()).get3gPics().size()];
                String picWifi[] = new String[((NewServerInfo) getData()).getVideos() != null ? ((NewServerInfo) getData())
                                .getWifiPics().size() - 1 : ((NewServerInfo) getData()).getWifiPics().size()];
                List<String> thumbsList = ((NewServerInfo) getData()).getThumbs() == null ? new ArrayList<String>()
                                : new ArrayList<String>(((NewServerInfo) getData()).getThumbs());
                if (((NewServerInfo) getData()).getVideos() != null && !thumbsList.isEmpty()) {
                    thumbsList.remove(0);
                }
                // toArray fills the pre-sized array, since the edited copy now has the same
                // length.
                thumbsList.toArray(thumbs);
                List<String> thumbsWifiList = ((NewServerInfo) getData()).getWifiThumbs() == null ? new ArrayList<String>()
                                : new ArrayList<String>(((NewServerInfo) getData()).getWifiThumbs());
                if (((NewServerInfo) getData()).getVideos() != null && !thumbsWifiList.isEmpty()) {
                    thumbsWifiList.remove(0);
                }
                thumbsWifiList.toArray(thumbsWifi);
                // Copies are edited, so the lists held by the data keep their first entry.
                List<String> pic3gList = new ArrayList<String>(((NewServerInfo) getData()).get3gPics());
                if (((NewServerInfo) getData()).getVideos() != null) {
                    pic3gList.remove(0);
                }
                pic3gList.toArray(pic3g);
                List<String> picWifiList = new ArrayList<String>(((NewServerInfo) getData()).getWifiPics());
                if (((NewServerInfo) getData()).getVideos() != null) {
                    picWifiList.remove(0);
                }
                picWifiList.toArray(picWifi);

                intent.putExtra("EXTRA_THUMBS", thumbs);
                intent.putExtra("EXTRA_THUMBS_WIFI", thumbsWifi);
                intent.putExtra("EXTRA_3G_PIC", pic3g);
                intent.putExtra("EXTRA_WIFI_PIC", picWifi);
                intent.putExtra("EXTRA_LOCATION_X", location[0]);
                intent.putExtra("EXTRA_LOCATION_Y", location[1]);
                intent.putExtra("EXTRA_SIZE_WIDTH", getMeasuredWidth());
                intent.putExtra("EXTRA_SIZE_HEIGHT", getMeasuredHeight());

                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(0, 0);
            }
        }
    }
}
