/*
 * A list or detail row for a topic item: it shows a title with an optional coloured label and,
 * when the item carries an AppInfo, a description line and a combined action button and progress
 * bar for that app. Refreshing starts in updateView, which calls resetState, then onDataChanged,
 * then updateState. updateState turns the download manager's state, plus the installed version
 * from AppManager, into a button state number, and setStateWithProgress and applyState render it.
 * A click on the button dispatches on that stored number, so rendering and clicking must agree on
 * the numbering. View changes are bracketed by getKey and endUpdate so that the root layout can
 * drop repeated layout requests.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.model.LaunchAppDetailInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketProgressBar;

public class AppActionButton extends AsyncIconHolder<TopicItem> implements View.OnClickListener, ItemView {

    /**
     * Set by getKey and cleared by endUpdate; while true, the root layout's requestLayout override
     * drops requests once one has already passed.
     */
    private boolean layoutLocked;
    private LinearLayout rootLayout;
    private RelativeLayout buttonContainer;
    private TextView nameView;
    private TextView descView;
    private TextView actionText;
    private MarketProgressBar progressBar;
    /**
     * Button state chosen by updateState and read by onClick; -1 means no state, which forces the
     * next setState to count as a change.
     */
    protected int state;
    /**
     * State last rendered by a successful applyState; a state 1 progress update skips animation
     * when this is 8.
     */
    private int lastState = -1;

    /**
     * True only while resetState runs onDataChanged, so progress shown during a full refresh is
     * not animated.
     */
    private boolean refreshing;
    private AppDownloadManager downloadManager;
    private AppManager appManager;

    /**
     * Optional; when set, a click on the row sends a share statistic before the details open.
     */
    private AppDetailActionBar listener;

    /**
     * The whole view tree is built here, so the action row exists only if the item already has an
     * AppInfo at construction; otherwise descView, actionText, progressBar and buttonContainer
     * stay null.
     */
    public AppActionButton(MarketBaseActivity context, TopicItem item, AdapterHost parent) {
        super(context, item, parent, false);
        this.layoutLocked = false;
        downloadManager = AppDownloadManager.getInstance(context);
        appManager = AppManager.getInstance((Context) context);
        initViews21();
    }

    /**
     * With no parent adapter, isHighlighted always returns false.
     */
    public AppActionButton(MarketBaseActivity context, TopicItem item) {
        this(context, item, null);
    }

    /**
     * Begins a view update by locking layout requests; each caller pairs it with endUpdate, and
     * the flag is a plain boolean, so an inner endUpdate also ends an outer update.
     */
    public void getKey() {
        layoutLocked = true;
    }

    /**
     * Unlocks layout requests; calls made while locked are not replayed.
     */
    public void endUpdate() {
        layoutLocked = false;
    }

    public void setListener(AppDetailActionBar listener) {
        this.listener = listener;
    }

    /**
     * An empty or null text leaves the button label unchanged, but the progress bar is hidden in
     * every case, so text and bar never show together after this call.
     */
    public void showStatusText(String text) {
        if (actionText != null && !StringHelper.isEmpty((CharSequence) text)) {
            getKey();

            actionText.setText(text);
            actionText.setVisibility(View.VISIBLE);

            endUpdate();
        }
        setProgressVisible(false);
    }

    public void setActionEnabled(boolean enabled) {
        if (actionText != null) {
            actionText.setEnabled(enabled);
        }
    }

    /**
     * Builds root (vertical) containing a top row with the name, then, if there is app data, the
     * action row with description and button.
     */
    public void initViews21() {
        rootLayout = new LinearLayout(getActivity6()) {
            private boolean layoutRequested;

            {
                layoutRequested = false;
            }

            // while an update is running, only the first layout request is passed on
            @Override
            public void requestLayout() {
                // A request passes when layout is unlocked or when none has passed yet;
                // layoutRequested is never cleared, so after the first request only unlocked
                // requests reach the parent.
                if (!layoutRequested || !layoutLocked) {
                    layoutRequested = true;
                    super.requestLayout();
                }
            }
        };

        rootLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout topLayout = new LinearLayout(getActivity6());
        topLayout.setPadding(0, 0, 0, getActivity6().getThemeDimenPixelSize(2131165361));
        topLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(topLayout, layoutParams);

        //app name
        nameView = new TextView(getActivity6());
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity6().getThemeDimenPixelSize(2131165759));
        nameView.setTextColor(getActivity6().getThemeColor(2131099859));
        nameView.setLines(1);
        nameView.setEllipsize(TextUtils.TruncateAt.END);

        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        topLayout.addView(nameView, nameParams);

        // Without an AppInfo no action row is added and all the button fields stay null, which is
        // why later methods null-check them.
        if (getData() != null && getData().getAppInfo() != null) {
            View actionLayout = createActionRow();
            if (actionLayout != null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rootLayout.addView(actionLayout, params);
            }
        }
    }

    /**
     * The whole row is clickable with the launch container id, which onClick uses to open the app
     * details rather than act on the button.
     */
    private View createActionRow(){
        LinearLayout actionLayout = new LinearLayout(getActivity6());
        actionLayout.setId(R.id.launch_action_app_container);
        actionLayout.setPadding(0, 0, 0, getActivity6().getThemeDimenPixelSize(2131165360));
        actionLayout.setOrientation(LinearLayout.HORIZONTAL);
        actionLayout.setOnClickListener(this);

        //app desc
        descView = new TextView(getActivity6());
        descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity6().getThemeDimenPixelSize(2131165759));
        descView.setTextColor(getActivity6().getThemeColor(2131099894));
        descView.setLines(1);
        descView.setEllipsize(TextUtils.TruncateAt.END);

        // Width 0 with weight 1 lets the description fill the space left after the fixed-width
        // button, ellipsizing at the end.
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
                0, getButtonHeight(), 1);
        actionLayout.addView(descView, descParams);

        actionLayout.addView(createActionButton(),
                new LinearLayout.LayoutParams(getButtonWidth(), getButtonHeight()));

        return actionLayout;
    }

    /**
     * Creates the update container id that onClick dispatches on, holding the status text and the
     * progress bar.
     */
    public View createActionButton(){
        buttonContainer = new RelativeLayout(getActivity6());
        buttonContainer.setId(R.id.update_action_container);

        actionText = new TextView(getContext3());
        actionText.setGravity(Gravity.CENTER);
        actionText.setBackgroundDrawable(getActivity6()
                .getThemeDrawable(2131231216));
        actionText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity6().getDimenPixelSize(2131165738));
        // The text takes pressed and enabled state from its container, so setButtonEnabled and
        // touches on the container drive its colour state list.
        actionText.setDuplicateParentStateEnabled(true);
        actionText.setTextColor(getActivity6()
                .getThemeColorStateList(2131099849));

        // The text and the bar get identical size and right-aligned rules, so they overlap exactly
        // and visibility decides which one shows.
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                getActivity6().getThemeDimenPixelSize(2131165762), getButtonHeight());
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        buttonContainer.addView(actionText, textParams);

        progressBar = new MarketProgressBar(getActivity6());
        progressBar.setBackgroundDrawable(getActivity6()
                .getThemeDrawable(2131231216));
        resetProgress();
        progressBar.setProgressTextSize(getActivity6()
                .getThemeDimenPixelSize(2131165689));
        progressBar.setProgressTextColor(getActivity6()
                .getThemeColor(2131099849));
        progressBar.setDuplicateParentStateEnabled(true);

        // Starts hidden; applyState shows it for download states via setProgress and
        // updateProgress.
        setProgressVisible(false);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                getActivity6().getThemeDimenPixelSize(2131165762), getButtonHeight());
        progressParams.addRule(RelativeLayout.CENTER_VERTICAL);
        progressParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonContainer.addView(progressBar, progressParams);

        buttonContainer.setOnClickListener(this);

        return buttonContainer;
    }

    public int getButtonWidth(){
        return getActivity6().getThemeDimenPixelSize(2131165746);
    }

    public int getButtonHeight(){
        return getActivity6().getThemeDimenPixelSize(2131165766);
    }

    /**
     * Expects a title whose first four characters are a placeholder: with "mark Foo" the span
     * covers "mark", the drawable drawn at iconSize square replaces it, and " Foo" follows; a null
     * tag throws.
     */
    private SpannableString buildTitle(CharSequence title, Drawable tag) {
        SpannableString gridText = new SpannableString(title);
        // "mark "
        final int iconSize = activity.getDimenPixelSize(2131165639);
        tag.setBounds(0, 0, iconSize, iconSize);
        gridText.setSpan(new CenteredImageSpan(tag), 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return gridText;
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    /**
     * Sets the title and its colour, then, for app items, the brief, a zeroed progress bar and a
     * forced state refresh through resetState.
     */
    public void updateView() {
        if (getData() == null) {
            return;
        }
        TopicItem app = getData();
        CharSequence text = app.getTitle31();
        if (!StringHelper.isEmpty((CharSequence) app.getLabelText())
                && !StringHelper.isEmpty((CharSequence) app.getLabelColor())) {
            // A label whose color is missing or cannot be parsed is left out, and the plain title
            // is shown.
            try {
                text = buildTitle("mark " + text,
                        LabelDrawable.newBuilder().buildWithColor(app.getLabelText(), Color.parseColor(app.getLabelColor())));
            } catch (IllegalArgumentException e) {
                LogUtils.e("Undefined label color " + app.getLabelColor());
            }
        }

        nameView.setText(text);
        int color = 2131099894;
        // The alternate name colour is used only while the parent FeatureListAdapter is refreshing
        // and the post dao reports a real pid for this news id.
        if (isHighlighted() && PostLoadedDao.getInstance(activity).hasRealPid(app.getNewsId())) {
            color = 2131099890;
        }
        nameView.setTextColor(activity.getThemeColor(color));

        // Uses descView without a null check, relying on the action row having been built because
        // an AppInfo was present at construction.
        if (app.getAppInfo() != null) {
            descView.setText(app.getAppInfo().getBrief());
            resetProgress();
            resetState();
        }
    }

    @Override
    public void onThemeInfo(DetailThemeInfo themeInfo) {
        nameView.setTextColor(themeInfo.getTitleColor());
    }

    @Override
    public void initDataSet() {

    }

    @Override
    public void updateData() {

    }

    /**
     * Returns the parent adapter's refreshing flag, or false for any other parent or none.
     */
    public boolean isHighlighted() {
        if (getParent2() != null && getParent2() instanceof FeatureListAdapter) {
            return ((FeatureListAdapter) getParent2()).isRefreshing();
        }
        return false;
    }

    /**
     * Clearing state to -1 makes the next setState see a change, so applyState rewrites the label
     * even if the app's state is the same as before.
     */
    protected void resetState() {
        state = -1;
        refreshing = true;

        onDataChanged();

        refreshing = false;
    }

    public int getState(){
        return state;
    }

    /**
     * Two clickable areas share this listener: the row id opens app details, and the button id
     * acts according to the current state number.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.launch_action_app_container) {
            if (getData() == null || getData().getAppInfo() == null) {
                return;
            }

            if (listener != null) {
                listener.sendShareStat(listener.getPostUrl());
            }
            openAppDetails(getData().getAppInfo());
        } else if (v.getId() == R.id.update_action_container) {
            if (getData() == null || getData().getAppInfo() == null) {
                return;
            }
            AppInfo info = getData().getAppInfo();
            if (info == null) {
                return;
            }
            getData().setAppInfo(info);

            final long appId = info.getId();
            // Each case follows the label applyState gave that state: 5 starts an update download,
            // 4 launches the installed app, 2 installs, 6 resumes, 1 and 7 pause, 8 restarts and 9
            // cancels verification; other states, including 3, 10 and -1, do nothing.
            switch (getState()) {
                case 5:
                    StatsReporter.report(25165905L);
                    info.setSrcPosition(getPosition());
                    downloadManager.startDownload(getActivity6(), info);

                    break;

                case 4:
                    getActivity6().launchAppTracked(info.getPackageName(), info.getId());

                    break;

                // An item with banner flag 2 opens a web page instead of downloading, matching
                // applyState showing its description as the label.
                case 0:
                    info.setSrcPosition(getPosition());
                    if (info.getIsShowBanner() == 2) {
                        FeatureListAdapter2.openWebPage(getActivity6(), info);

                    } else {
                        StatsReporter.report(25165904L);
                        downloadManager.startDownload(getActivity6(), info);
                    }
                    break;

                case 2:
                    downloadManager.install(info, false, false);
                    break;

                case 6:
                    downloadManager.resumeDownload(getActivity6(), appId);
                    break;

                case 1:
                case 7:
                    downloadManager.pauseDownload(appId);
                    break;

                case 8:
                    StatsReporter.report(25165906L);
                    info.setSrcPosition(getPosition());
                    downloadManager.restartDownload(getActivity6(), appId);
                    break;

                case 9:
                    downloadManager.cancelVerify(appId);
                    break;
                default:break;
            }
        }
    }

    /**
     * Reports the click, then chooses among three routes: web page for banner flag 2, the ads
     * launcher only on an available Wi-Fi network with a non-zero app count, and otherwise an
     * explicit AppDetailsActivity intent.
     */
    public void openAppDetails(AppInfo info) {
        if (info == null) {
            return;
        }

        AdStatistics.getInstance().reportClicked(getData());
        StatsReporter.report(25165903L);

        if (info.getIsShowBanner() == 2) {
            FeatureListAdapter2.openWebPage(getActivity6(), info);
        } else if (NetworkMonitor.getInstance(activity).isNetworkAvailable() && NetworkMonitor.getInstance(activity).isWifi() && info.getAppCount() != 0) {
            AdsLauncher.getInstance(getActivity6())
                    .launchAppDetails(info, LaunchAppDetailInfo.TYPE_THREE);
        } else {

            // Type 1 with the AppInfo under EXTRA_DATA is the extra pair AppDetailsActivity
            // receives from this route.
            Intent intent = new Intent(getActivity6(), AppDetailsActivity.class);
            intent.putExtra("EXTRA_DATA_TYPE", 1);
            intent.putExtra("EXTRA_DATA", info);
            getActivity6().startActivity(intent);
        }
    }

    @Override
    public void onDataChanged(){
        updateState(null);
    }

    /**
     * Zeroes both the initial and the current progress without animation; does nothing if the
     * action row was never built.
     */
    public void resetProgress() {
        if (progressBar != null) {
            progressBar.setInitialProgress(0);
            progressBar.setProgressAnimated(0, false);
        }
    }

    /**
     * Styles 0, 1 and 2 pick a background and text colour pair, and any other value keeps the
     * defaults, which equal style 0; nothing happens once the activity is finishing.
     */
    public void setActionStyle(int style){
        if(getActivity6() == null || getActivity6().isFinishing()){
            return;
        }
        // These defaults are the fallback for unknown style values.
        Drawable background = getActivity6()
                .getThemeDrawable(2131231216);
        ColorStateList textColorList = getActivity6()
                .getThemeColorStateList(2131099849);
        switch (style) {
            case 0:
                background = getActivity6().getThemeDrawable(
                        2131231216);
                textColorList = getActivity6().getThemeColorStateList(
                        2131099849);
                break;
            case 1:
                background = getActivity6().getThemeDrawable(
                        2131231220);
                textColorList = getActivity6().getThemeColorStateList(
                        2131100114);
                break;
            case 2:
                background = getActivity6().getThemeDrawable(
                        2131231218);
                textColorList = getActivity6().getThemeColorStateList(
                        2131099945);
                break;
            default:break;
        }
        if(actionText != null){
            actionText.setBackgroundDrawable(background);
            actionText.setTextColor(textColorList);
        }
        if(progressBar != null){
            progressBar.setBackgroundDrawable(background);
            progressBar.setProgressTextColor(textColorList);
        }
    }

    protected void setProgressVisible(boolean visible) {
        if (progressBar != null) {
            getKey();
            progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            endUpdate();

        }
    }

    /**
     * Maps download and install facts to a button state; a non-null argument skips the download
     * manager query, and an item without AppInfo leaves the state untouched.
     */
    public void updateState(Integer queryState) {
        AppInfo info = getData() == null || getData().getAppInfo() == null ? null
                : getData().getAppInfo();
        if (info == null) {
            return;
        }

        final long appId = info.getId();
        String packageName = info.getPackageName();

        int latest = info.getVersionCode();

        // A null result from the download manager means no download record, handled by the install
        // checks below.
        if (queryState == null) {
            queryState = downloadManager == null ? null : downloadManager.getDownloadState(appId);
        }
        int queryVersion = -1;
        // A null version code means not installed, and queryVersion then stays -1.
        Integer i = appManager == null ? null : appManager.getInstalledVersionCode(packageName);
        final boolean isInstalled = i != null;
        if (isInstalled) {
            queryVersion = i;
        }

        // Example: installed version 3 and latest 5 gives state 5 (update), equal versions give 4
        // (open), and web games always get 0.
        if (queryState == null) {
            if (!isInstalled) {
                setState(0, true);
            } else {
                if (queryVersion < latest) {
                    //有更新
                    if (info.isWebGame()) {
                        setState(0, true);
                    } else {
                        setState(5, true);
                    }
                } else {
                    //已安装最新版本
                    if (info.isWebGame()) {
                        //网页游戏
                        setState(0, true);
                    } else {
                        //非网页游戏
                        setState(4, true);
                    }
                }
            }
        } else if (queryState == 1) {
            // Download state 1 shows as button state 1 with the fraction from getProgress;
            // applyState multiplies it by 100, so 0.42 shows as 42.
            setStateWithProgress(1,
                    downloadManager.getProgress(appId), true);

        } else if (queryState == 3) {
            setStateWithProgress(6,
                    downloadManager.getProgress(appId), true);

        } else if (queryState == 2) {
            setState(7, true);

        } else if (queryState == 5) {
            // Download state 5 is shown as verifying (3) while the manager verifies, else ready to
            // install (2).
            if (downloadManager.isVerifying(appId)) {
                //验证
                setState(3, true);
            } else {
                setState(2, true);
            }

        } else if (queryState == 4
                || queryState == 10) {
            // Download states 4 and 10 show restart (8) unless the newest version is installed and
            // the app is not a web game, which shows open (4).
            if (isInstalled) {
                if (queryVersion < latest) {
                    //有更新
                    setState(8, true);
                } else {
                    //已安装最新版本
                    if (info.isWebGame()) {
                        //网页游戏
                        setState(8, true);
                    } else {
                        //非网页游戏
                        setState(4, true);
                    }
                }

            } else {
                setState(8, true);
            }

        } else if (queryState == 6) {
            // Download state 6 shows open when the package is installed, otherwise install.
            if (isInstalled) {
                setState(4, true);
            } else {
                setState(2, true);
            }

        } else if (queryState == 8) {
            // Download states 8 and 9 map to button states 9 and 10; any other download state
            // value leaves the previous state shown.
            setState(9, true);

        } else if (queryState == 9) {
            setState(10, true);
        }
    }

    /**
     * Renders one state; changed tells whether the number differs from the previous one, and most
     * cases rewrite the label only then, while the style is always applied.
     */
    protected void applyState(int state, boolean changed, float progress) {
        AppInfo info = getData() == null || getData().getAppInfo() == null ? null
                : getData().getAppInfo();
        if (info == null) {
            return;
        }

        switch(state) {

            // Banner flag 2 shows the item's description as the label; the bar is zeroed so no old
            // progress remains.
            case 0:
                if (info.getIsShowBanner() == 2) {
                    showStatusText(info.getDescription());
                } else {
                    showStatusText(getResources2().getString(2131558923));
                }
                setActionEnabled(true);

                if (progressBar != null) {
                    progressBar.setProgress(0);
                }
                setActionStyle(0);
                break;

            case 1:
                setProgress(AppDownloadManager.getInstance(getActivity6()).getInitialProgress(info.getId()));
                // The percentage comes from the 0 to 1 fraction; animation is skipped during
                // resetState and right after a restart state, and updateProgress hides the label.
                updateProgress((int) (progress * 100f), !refreshing && lastState != 8);
                setActionEnabled(true);
                setActionStyle(0);
                break;

            case 6:
                setProgress(AppDownloadManager.getInstance(getActivity6()).getInitialProgress(info.getId()));
                updateProgress((int) (progress * 100f), false);
                // updateProgress first shows the bar and hides the text, then showStatusText shows
                // the label and hides the bar, leaving the progress value set underneath.
                if (progressBar != null) {
                    showStatusText(getResources2().
                            getString(2131559432));
                }
                setActionEnabled(true);
                setActionStyle(1);
                break;

            case 2:
                // Repeated calls in the same state only restyle, so the label is not rewritten and
                // enablement stays as it was.
                if (changed) {
                    showStatusText(getResources2().
                            getString(2131559091));
                    setActionEnabled(true);
                }
                setActionStyle(1);
                break;

            case 7:
                if (changed) {
                    showStatusText(getResources2().getString(2131558964));
                    setActionEnabled(true);
                }
                setActionEnabled(true);
                setActionStyle(0);
                break;

            case 3:
                if (changed) {
                    showStatusText(getResources2().getString(2131559107));
                    setActionEnabled(false);
                }
                setActionStyle(1);
                break;

            case 8:
                if (changed) {
                    // 重置进度条
                    resetProgress();

                    showStatusText(getResources2().getString(2131559433));
                    setActionEnabled(true);
                }
                setActionStyle(0);
                break;

            case 4:
                if (changed) {
                    showStatusText(getResources2().getString(2131559330));
                    setActionEnabled(true);
                }
                setActionStyle(2);
                break;

            case 5:
                if (changed) {
                    // 重置进度条
                    resetProgress();

                    showStatusText(getResources2().getString(2131559718));

                    setActionEnabled(true);
                }
                setActionStyle(0);
                break;

            case 9:
                if (changed) {
                    showStatusText(getResources2()
                            .getString(2131559774));

                    setActionEnabled(true);
                }
                setActionStyle(1);
                break;

            case 10:
                if (changed) {
                    showStatusText(getResources2().getString(2131558629));

                    setActionEnabled(false);
                }
                setActionStyle(0);
                break;

            // An unknown number clears state to -1 and returns before lastState is updated.
            default:
                this.state = -1;
                LogUtils.e("Undefined state " + state);
                return;
        }
        // 最后一次更新后状态
        lastState = state;
    }

    /**
     * -1 as progress gives -100 percent in applyState, which updateProgress ignores because it
     * only applies positive values.
     */
    protected void setState(int state, boolean changed) {
        setStateWithProgress(state, -1f, changed);
    }

    /**
     * Compares against the old state before storing the new one; resetState's -1 guarantees that
     * comparison is true.
     */
    protected void setStateWithProgress(int state, float progress, boolean changed) {
        boolean isChanged = this.state != state;
        this.state = state;

        // The caller's flag sets the container's enabled state, separately from the state-change
        // flag passed to applyState.
        setButtonEnabled(changed);

        applyState(state, isChanged, progress);
    }

    public void setButtonEnabled(boolean enabled) {
        if(buttonContainer != null){
            buttonContainer.setEnabled(enabled);
        }
    }

    /**
     * A negative value turns off the initial progress and leaves visibility alone; zero or more
     * sets it and shows the bar.
     */
    public void setProgress(float initialProgress) {
        if (progressBar != null) {
            if (initialProgress >= 0f) {
                getKey();
                progressBar.setInitialProgress(initialProgress);
                progressBar.setVisibility(View.VISIBLE);
                endUpdate();

            } else {
                progressBar.setInitialProgressEnabled(false);
            }
        }
    }

    /**
     * Progress of zero or less leaves the bar as it is, but the label is hidden in every case.
     */
    public void updateProgress(int progress, boolean useAnimation) {
        if (progressBar != null) {
            getKey();
            if (progress > 0) {
                progressBar.setProgressAnimated(progress, useAnimation);
                progressBar.setVisibility(View.VISIBLE);
            }
            endUpdate();
        }

        setActionVisible(false);
    }

    /**
     * Uses INVISIBLE rather than GONE so the overlapping text keeps its space in the container.
     */
    private void setActionVisible(boolean visible) {
        if (actionText != null) {
            getKey();
            actionText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            endUpdate();

        }
    }
}
