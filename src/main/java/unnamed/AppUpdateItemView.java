/*
 * Shows one row of an app-update list. refreshDownloadState combines the download manager's state
 * for the row's app id, the installed version and the update info's flags into one display code
 * from 0 to 12. applyDownloadState then sets the inherited status button, texts, progress bar and
 * circle for that code. Below the row, a description measures itself after layout to decide
 * whether it needs an expand arrow, and stores the result on the data object as its expand state,
 * so a reused row does not measure again. Clicks on the content area go to an ItemClickListener,
 * and clicks on the check box expand or collapse the description.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.RichTxtView;
import com.priravan.market.ui.widget.RotateButton;

import java.util.ArrayList;
import java.util.List;
import com.priravan.market.control.DownloadManager;

/**
 * Row holder whose bottom area is inflated from listitem_app_update. currentState and updating are
 * shared by the refresh path and the state switch.
 */
public class AppUpdateItemView extends AppItemHolder {

    /**
     * Callback for taps on the row's content area. In this class it is only called from onClick,
     * always with position 0.
     */
    public interface ItemClickListener {
        void onItemClick(int position, AppUpdateItemView holder);
    }

    /**
     * When null, taps on the content area are ignored.
     */
    private ItemClickListener clickListener;

    /**
     * Display code last passed to setProgressState. -1 means reset, or that applyDownloadState
     * rejected an unknown code, so the next valid code always counts as changed.
     */
    protected int currentState;
    /**
     * Last code that applyDownloadState handled to the end. It keeps its old value when an unknown
     * code is rejected.
     */
    private int lastState = -1;
    /**
     * When true, the footer stays hidden in the constructor, in refreshView and in
     * expandDescription.
     */
    private boolean compact;
    /**
     * True only while a whole row is being rebound or reset. Cases 1, 6, 7 and 8 pass !updating as
     * the second argument of setSecondProgressValue, so during those refreshes it gets false.
     */
    private boolean updating;

    private LinearLayout actionLayout;
    private LinearLayout footerLayout;
    private RelativeLayout contentLayout;
    private TextView descriptionView;
    private TextView subtitleView;
    private RotateButton expandButton;
    /**
     * Views addressed by index in refreshState and onStateChanged. createBottomView fills it with
     * the content layout only, at index 0.
     */
    private List<View> itemViews;
    /**
     * Instance cached at construction. Some branches below call DownloadManager.getInstance again
     * instead of using this field.
     */
    private DownloadManager downloadManager;

    @Override
    public void setData(Object data) {
        // The data must be an AppUpdateInfo, or the cast throws ClassCastException.
        setAppUpdateInfo((AppUpdateInfo) data);
    }

    /**
     * Order matters here: resetState sets currentState to -1 before the first refresh, so the
     * first code applied counts as changed and its entry-only steps run.
     */
    public AppUpdateItemView(MarketBaseActivity activity, ListItemController parent, AppUpdateInfo info, boolean compact) {
        super(activity, parent, info);
        this.compact = compact;
        downloadManager = DownloadManager.getInstance(activity);
        setRatingVisible(false);
        updating = true;
        resetState();
        setupViews();
        updating = false;
        // Hides the footer again after setupViews, so compact rows start with no footer whatever
        // refreshView did.
        if (this.compact) {
            footerLayout.setVisibility(View.GONE);
        }
    }

    public int getCurrentState() {
        return currentState;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Rebinds a reused row. Progress is cleared first so values from the previous app do not carry
     * over. The refresh runs with updating raised.
     */
    public void setAppUpdateInfo(AppUpdateInfo info) {
        super.setData(info);
        updating = true;
        resetProgress();
        refreshView();
        updating = false;
    }

    /**
     * Passes -1 as the progress for codes that carry no download fraction.
     */
    protected void setState(int state, boolean animated) {
        setProgressState(state, -1, animated);
    }

    /**
     * changed is computed before currentState is overwritten. For example, a refresh from 6 to 6
     * gives changed false, so steps that only run on entering a state are skipped.
     */
    protected void setProgressState(int state, float progress, boolean animated) {
        boolean changed = currentState != state;
        currentState = state;
        setAnimated(animated);
        applyDownloadState(state, changed, progress);
    }

    public void setDescription(String s) {
        // Removes at most one trailing line break: "abc\r\n" becomes "abc", "abc\n" becomes "abc",
        // and "abc\n\n" keeps one "\n". An empty string is left as it is, and a null string throws
        // NullPointerException.
        int n = s.endsWith("\r\n") ? 2 : s.endsWith("\r") || s.endsWith("\n") ? 1 : 0;
        String convert = n != 0 ? s.substring(0, s.length() - n) : s;
        descriptionView.setText(convert);
    }

    public void setSubtitle(String s) {
        subtitleView.setText(s);
    }

    @Override
    public void refreshState(int i, boolean enabled) {
        // An index outside the list is ignored. Only index 0, the content layout, exists.
        if (i >= 0 && i < itemViews.size()) {
            View v = itemViews.get(i);
            if (v != null) {
                // GONE hides the view and gives up its space in the layout.
                v.setVisibility(enabled ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onStateChanged(int i, boolean enabled) {
        if (i >= 0 && i < itemViews.size()) {
            View v = itemViews.get(i);
            if (v != null) {
                // Only enables or disables the view. Its visibility is untouched.
                v.setEnabled(enabled);
            }
        }
    }

    /**
     * Forces the next state to count as changed by clearing currentState, then refreshes with
     * updating raised.
     */
    private void resetState() {
        currentState = -1;
        updating = true;
        refreshView();
        updating = false;
    }

    /**
     * For compact rows with data, the footer is hidden again on each refresh, because
     * expandDescription would otherwise show it.
     */
    public void refreshView() {
        if (getItemData() != null) {
            if (compact) {
                footerLayout.setVisibility(View.GONE);
            }
        }
        // Passing null makes refreshDownloadState read the state from DownloadManager.
        refreshDownloadState(null);
    }

    /**
     * Maps the stored download state to a display code. Force update always gives 11. With no
     * download record, an installed older version gives 4 (incremental) or 5, and anything else
     * gives 0. Download states 1, 3, 2, 8 and 9 give 1, 6, 7, 9 and 10, with their fraction. State
     * 5 gives 3 if the file is downloaded, else 2. State 4 gives 8, state 10 gives 12, and state 6
     * gives 2 for an installed older version, else 4. Returns at once when there is no data.
     */
    public void refreshDownloadState(Integer downloadState) {
        AppUpdateInfo info = (AppUpdateInfo) getItemData();
        if (info == null) {
            return;
        }
        DownloadManager dm = DownloadManager.getInstance(getMarketActivity());
        AppManager am = AppManager.getInstance((Context) getMarketActivity());
        long aid = info.getAid();
        String pkn = info.getPackageName();
        int appVersionCode = info.getVersionCode();
        // A caller that already knows the state, for example from a download event, can pass it
        // and skip the lookup.
        if (downloadState == null) {
            downloadState = dm.getDownloadState(aid);
        }
        // A null installed version means the package is not installed.
        Integer installedVersion = am.getInstalledVersion(pkn);
        boolean installed = installedVersion != null;
        if (info.isForceUpdate()) {
            setState(11, true);
        } else if (downloadState == null) {
            if (installed) {
                // For example, installed version 10 against update version 12 shows the start
                // action as 4 or 5. An installed version of 12 or higher shows 0.
                if (installedVersion < appVersionCode) {
                    if (info.isIncremental()) {
                        setState(4, true);
                    } else {
                        setState(5, true);
                    }
                } else {
                    setState(0, true);
                }
            } else {
                setState(0, true);
            }
        } else if (downloadState == 1) {
            setProgressState(1, dm.getDownloadProgress(aid), true);
        } else if (downloadState == 3) {
            setProgressState(6, dm.getDownloadProgress(aid), true);
        } else if (downloadState == 2) {
            setProgressState(7, dm.getDownloadProgress(aid), true);
        } else if (downloadState == 5) {
            if (dm.isDownloaded(aid)) {
                setState(3, true);
            } else {
                setState(2, true);
            }
        } else if (downloadState == 4) {
            setState(8, true);
        } else if (downloadState == 6) {
            if (installed && installedVersion < appVersionCode) {
                setState(2, true);
            } else {
                setState(4, true);
            }
        } else if (downloadState == 8) {
            setProgressState(9, dm.getDownloadProgress(aid), true);
        } else if (downloadState == 9) {
            setProgressState(10, dm.getDownloadProgress(aid), true);
        } else if (downloadState == 10) {
            setState(12, true);
        } else {
            // Other codes are only logged. currentState keeps its old value and nothing is
            // redrawn.
            Logger.debug("DownloadState " + downloadState + " is not supposed to be displayed.");
        }
        // Visibility changes in the states can change the row's height, so a new layout pass is
        // requested.
        getRootView().requestLayout();
    }

    @Override
    public void setRichOrPrice(CharSequence richOrPrice) {
        if (getPriceView() != null) {
            lockLayout();

            if (getRichTextView() != null) {
                if (richOrPrice.toString().endsWith(RichTxtView.spaceTriple)) {
                    getRichTextView().setRichTextColor(getMarketActivity().getThemeColor(R.color.price_view_color));
                    getRichTextView().setMode(RichTxtView.modeBitmap);
                    getRichTextView().setRichText(richOrPrice.toString().trim());
                    getRichTextView().requestLayout();

                    getPriceView().setText("");
                    getPriceView().setVisibility(View.INVISIBLE);
                } else {
                    getRichTextView().setMode(RichTxtView.modeText);
                    getRichTextView().setRichTextColor(getMarketActivity().getThemeColor(R.color.white));
                    getRichTextView().setRichText(richOrPrice.toString().trim());
                    getRichTextView().requestLayout();

                    getPriceView().setText("");
                    getPriceView().setVisibility(View.INVISIBLE);
                }
            }
            unlockLayout();
        }
    }

    /**
     * Applies one display code. Every call first re-enables the status and action views, because
     * codes 3 and 10 disable them on entry, and shows the button again, because code 12 hides it.
     * An unknown code sets currentState to -1 and returns before lastState is updated.
     */
    protected void applyDownloadState(int state, boolean changed, float progress) {
        AppInfo info = (AppInfo) getItemData();
        TextView status = getStatusView();
        if (status != null && getActionView() != null) {
            status.setDuplicateParentStateEnabled(true);
            status.setEnabled(true);
            getActionView().setEnabled(true);
        }
        setButtonVisible(true);
        switch (state) {
            case 0:
                // Code 0: no update action is pending. The tab and price are shown, and progress
                // is cleared only when the code is new.
                setTabVisible(true);
                setExtraVisible(false);
                setPriceVisible(true);
                if (changed) {
                    resetProgress();
                }
                setStatusStyle(0);
                // A banner flag of 2 replaces the plain update label with the app's own
                // description.
                if (info.getIsShowBanner() == 2) {
                    setStatusText(info.getDescription());
                } else {
                    setStatusText(getAppResources().getString(R.string.update));
                }
                break;
            case 1: {
                // Code 1: downloading. ratio is read fresh from the manager, while progress came
                // from the caller. The second bar's value is passed true only outside a bulk
                // refresh and when the two values differ.
                float ratio = DownloadManager.getInstance(getMarketActivity()).getDownloadProgress(((AppUpdateInfo) getItemData()).getAid());
                long downloadSizeLong = info.getDownloadSize();
                // Records the downloaded byte count as fraction times size. For example, 0.25 of
                // 40,000,000 bytes records 10,000,000.
                DownloadStats.record((int) (downloadManager.getDownloadProgress(info.getAid()) * info.getDownloadSize()), true);
                setTabVisible(false);
                setExtraVisible(true);
                setPriceVisible(false);

                setSecondProgress(ratio);
                setSecondProgressValue((int) (100.0F * progress), !updating && ratio != progress);
                setProgressMax(downloadSizeLong);
                setCircleValue(progress, !changed);
                //use download info speed
                DownloadInfo info1 = downloadManager.getDownloadInfo(info.getAid());
                // The speed goes to setPriceWidth only when the manager has a DownloadInfo for
                // this id.
                if (info1 != null) {
                    int speed = info1.getSpeed();
                    setPriceWidth(speed);
                }
                setDetailColor(getMarketActivity().getThemeColor(R.color.downloading_color));
                setProgressTextColor(getMarketActivity().getColorRes(R.color.downloading_color));
                setStatusText(getAppResources().getString(R.string.downloading_btn));
                setStatusStyle(0);
                break;
            }
            case 2:
                setTabVisible(true);
                setExtraVisible(false);
                setPriceVisible(true);
                // Code 2: downloaded and ready to install. The install label and detail text are
                // set only on entry, so repeated refreshes leave them alone.
                if (changed) {
                    setStatusText(getMarketActivity().getString(R.string.install));
                    setDetailText("下载完成");
                }
                setStatusStyle(1);
                break;
            case 3:
                // Code 3: installing. The second bar is pinned to 100 without the flag.
                setSecondProgressValue(100, false);
                setTabVisible(true);
                setExtraVisible(false);
                setPriceVisible(true);
                setDetailText("");
                setStatusText(getAppResources().getString(R.string.installing));

                setDetailColor(getMarketActivity().getThemeColor(R.color.downloading_color));
                // Disables the button only on entry. Turning off duplicate parent state stops the
                // status text from taking its state from the parent view.
                if (changed && status != null && getActionView() != null) {
                    status.setDuplicateParentStateEnabled(false);
                    status.setEnabled(false);
                    getActionView().setEnabled(false);
                }
                setStatusStyle(1);
                break;
            case 4:
            case 5:
                // Codes 4 and 5 look the same. The app's description replaces the start label only
                // when the banner flag is 2 and no signing is needed.
                if (((AppUpdateInfo) getItemData()).getIsShowBanner() == 2 && !((AppUpdateInfo) getItemData()).isNeedSign()) {
                    setStatusText(((AppUpdateInfo) getItemData()).getDescription());
                } else {
                    setStatusText(getAppResources().getString(R.string.start));
                }
                setTabVisible(true);
                setExtraVisible(false);
                setPriceVisible(true);
                if (changed) {
                    setSecondProgressValue(0, false);
                }
                setStatusStyle(0);
                break;
            case 6: {
                // Code 6: paused. The bar and circle are set from the manager's ratio and then
                // reset. The detail shows a paused label unless one of the two checks below
                // replaces it with a title.
                setTabVisible(false);
                setExtraVisible(true);
                setPriceVisible(false);
                float ratio = DownloadManager.getInstance(getMarketActivity()).getDownloadProgress(((AppUpdateInfo) getItemData()).getAid());
                setSecondProgress(ratio);
                int progressInt = (int) (100.0F * progress);
                setSecondProgressValue(progressInt, !updating);
                setProgressMax(info.getDownloadSize());
                setCircleProgress(ratio);
                setCircleValue(progress, !changed);

                resetCircle();
                resetSecondProgress();
                setDetailText(getMarketActivity().getString(R.string.paused_status));
                setDetailColor(getMarketActivity().getThemeColor(R.color.downloading_color));
                setProgressTextColor(getMarketActivity().getColorRes(R.color.downloading_color));
                // An id in PendingTaskStore clears the detail and sets one title string. Otherwise
                // a DownloadInfo with status code 9 sets a different title and progress text
                // color.
                if (PendingTaskStore.getInstance(getMarketActivity()).contains(info.getAid())) {
                    setDetailText("");
                    setTitle(getMarketActivity().getString(2131559524));
                } else {
                    DownloadInfo info1 = DownloadManager.getInstance(getMarketActivity()).getDownloadInfo(info.getAid());
                    if (info1 != null && info1.getStatusCode() == 9) {
                        setDetailText("");
                        setTitle(getMarketActivity().getString(2131559269));
                        setProgressTextColor(getMarketActivity().getColorRes(2131099898));
                    }
                }
                setProgressRatio(ratio);
                setProgressValue(progressInt, false);
                setStatusText(getAppResources().getString(R.string.resume));
                setStatusStyle(1);
                break;
            }
            case 7: {
                // Code 7: waiting. The bytes are recorded as in code 1, and the bar and circle
                // show the manager's ratio.
                setTabVisible(false);
                setExtraVisible(true);
                setPriceVisible(false);
                info.getDownloadSize();
                float ratio = DownloadManager.getInstance(getMarketActivity()).getDownloadProgress(((AppUpdateInfo) getItemData()).getAid());
                DownloadStats.record((int) (downloadManager.getDownloadProgress(info.getAid()) * info.getDownloadSize()), true);
                setSecondProgress(ratio);
                setSecondProgressValue((int) (100.0F * progress), !updating);
                setProgressMax(info.getDownloadSize());
                setCircleProgress(ratio);
                setCircleValue(progress, !changed);

                resetCircle();

                setDetailText("等待中");
                setDetailColor(getMarketActivity().getThemeColor(R.color.downloading_color));
                setProgressTextColor(getMarketActivity().getColorRes(R.color.downloading_color));

                setStatusText(getAppResources().getString(2131558964));
                setStatusStyle(0);
                break;
            }
            case 8:
                // Code 8: failed. The retry label is always set, but the bars and circle are
                // refilled and reset only on entry.
                setTabVisible(false);
                setExtraVisible(true);
                setPriceVisible(false);
                setStatusText(getAppResources().getString(R.string.retry));
                setDetailText("下载失败");
                setDetailColor(getMarketActivity().getThemeColor(R.color.paused_color));
                setProgressTextColor(getMarketActivity().getColorRes(R.color.downloading_color)); //reset color

                if (changed) {
                    float ratio = DownloadManager.getInstance(getMarketActivity()).getDownloadProgress(((AppUpdateInfo) getItemData()).getAid());

                    setSecondProgress(ratio);
                    setSecondProgressValue((int) (100.0F * progress), !updating);
                    setProgressMax(info.getDownloadSize());
                    setCircleProgress(ratio);
                    setCircleValue(progress, true);

                    resetCircle();
                    resetProgress();
                }
                setStatusStyle(0);
                break;
            case 9:
                // Code 9: the detail is cleared and a title is set. The manager's ratio is loaded
                // and the widgets are reset only on entry.
                setTabVisible(false);
                setExtraVisible(true);
                setPriceVisible(false);
                setSecondProgressValue((int) (progress * 100.0F), false);
                setDetailText("");
                setTitle("空间不足");
                setDetailColor(getMarketActivity().getThemeColor(R.color.downloading_color));
                setStatusText(getAppResources().getString(2131559774));
                setProgressTextColor(getMarketActivity().getColorRes(R.color.downloading_color));
                if (changed) {
                    setSecondProgress(DownloadManager.getInstance(getMarketActivity()).getDownloadProgress(((AppUpdateInfo) getItemData()).getAid()));
                    resetCircle();
                    resetSecondProgress();
                }
                setStatusStyle(1);
                break;
            case 10:
                // Code 10: both bars use the manager's progress, not the progress argument. On
                // entry the button is disabled, as in code 3. setStatusStyle gets -1, which no
                // other code uses.
                setSecondProgress(DownloadManager.getInstance(getMarketActivity()).getDownloadProgress(((AppUpdateInfo) getItemData()).getAid()));
                setSecondProgressValue((int) (downloadManager.getDownloadProgress(((AppUpdateInfo) getItemData()).getAid()) * 100.0F), false);
                setTabVisible(false);
                setExtraVisible(true);
                setPriceVisible(false);
                setDetailText(getMarketActivity().getString(R.string.patch));
                setDetailColor(getMarketActivity().getThemeColor(R.color.downloading_color));

                setStatusText(getMarketActivity().getString(R.string.pending_install));

                setProgressTextColor(getMarketActivity().getColorRes(R.color.downloading_color));
                if (changed) {
                    if (status != null && getActionView() != null) {
                        status.setDuplicateParentStateEnabled(false);
                        status.setEnabled(false);
                        getActionView().setEnabled(false);
                    }
                    setProgressMax(info.getDownloadSize());
                    setCircleValue(progress, true);
                    resetCircle();
                    resetSecondProgress();
                }
                setStatusStyle(-1);
                break;
            case 11:
                // Code 11: force update. Label and visibility are set only on entry, so later
                // refreshes with the same code only reapply the style.
                if (changed) {
                    setStatusText(getMarketActivity().getString(R.string.force_update));
                    setTabVisible(true);
                    setExtraVisible(false);
                    setPriceVisible(true);
                }
                setStatusStyle(0);
                break;
            case 12:
                // Code 12: too many failed downloads. The button is hidden here and shown again at
                // the top of the next call. Bar and circle show the manager's ratio.
                setStatusText(getMarketActivity().getString(R.string.retry));
                setDetailText(getMarketActivity().getString(R.string.download_failed_too_many_times));
                setDetailColor(getMarketActivity().getThemeColor(R.color.paused_color));
                setPriceVisible(false);
                setExtraVisible(true);
                setButtonVisible(false);
                setSecondProgress(DownloadManager.getInstance(getMarketActivity()).getDownloadProgress(((AppUpdateInfo) getItemData()).getAid()));
                setSecondProgressValue((int) (downloadManager.getDownloadProgress(((AppUpdateInfo) getItemData()).getAid()) * 100.0F), false);
                setProgressMax(info.getDownloadSize());
                setCircleProgress(DownloadManager.getInstance(getMarketActivity()).getDownloadProgress(((AppUpdateInfo) getItemData()).getAid()));
                setCircleValue(progress, !changed);
                setProgressTextColor(getMarketActivity().getColorRes(R.color.downloading_color));
                setStatusStyle(0);
                break;
            default:
                // currentState is set to -1 so the next valid code counts as changed.
                this.currentState = -1;
                Logger.error("Undefined state " + state);
                return;
        }
        // Reached only by the handled codes 0 to 12.
        this.lastState = state;
    }

    @Override
    public View createLeftView() {
        // Moves the inherited container below view_header and drops its ABOVE rule by passing
        // anchor 0. The container gets top and bottom margins of 10dp and 15dp. Each step is
        // skipped if the parent, container or layout params are missing.
        RelativeLayout parent = (RelativeLayout) super.createLeftView();
        if (parent != null) {
            RelativeLayout container = getContainerLayout();
            if (container != null && container.getLayoutParams() != null) {
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) container.getLayoutParams();
                if (p != null) {
                    p.addRule(RelativeLayout.BELOW, R.id.view_header);
                    p.addRule(RelativeLayout.ABOVE, 0);
                    p.topMargin = ResourceHelper.dpToPx(10.0F);
                    p.bottomMargin = ResourceHelper.dpToPx(15.0F);
                }
            }
        }
        return parent;
    }

    public void expandDescription(boolean reuse, boolean animated) {
        // Removes the line limit. The footer becomes visible only for non-compact rows.
        descriptionView.setMaxLines(Integer.MAX_VALUE);
        if (compact) {
            footerLayout.setVisibility(View.GONE);
        } else {
            footerLayout.setVisibility(View.VISIBLE);
        }
        updateExpandButton(View.VISIBLE, reuse, animated);
    }

    public void collapseDescription(boolean reuse, boolean animated) {
        // Limits the description to one line and always hides the footer.
        descriptionView.setMaxLines(1);
        footerLayout.setVisibility(View.GONE);
        updateExpandButton(View.VISIBLE, reuse, animated);
    }

    /**
     * Any running arrow animation is cleared first. The arrow is rotated only when it is made
     * VISIBLE, and applyRotation gets the opposite of reuse. INVISIBLE keeps the arrow's space in
     * the layout.
     */
    public void updateExpandButton(int visibility, boolean reuse, boolean animated) {
        if (expandButton != null) {
            expandButton.clearAnimation();
            if (visibility == View.VISIBLE) {
                expandButton.applyRotation(!reuse, animated);
            }
            expandButton.setVisibility(visibility);
        }
    }

    @Override
    public View createBottomView() {
        // Builds the bottom area and recreates itemViews on each call. The content layout is its
        // only entry, at index 0. The content layout and expand button are used without null
        // checks, so the layout must contain them.
        View root = inflateLayout(R.layout.listitem_app_update);
        itemViews = new ArrayList<View>();
        if (root != null) {
            actionLayout = (LinearLayout) root.findViewById(R.id.layout_action);
            footerLayout = (LinearLayout) root.findViewById(R.id.footer_layout);

            // Both the root and the content layout send clicks to onClick.
            root.setOnClickListener(this);

            contentLayout = (RelativeLayout) root.findViewById(R.id.layout_expand);
            itemViews.add(contentLayout);
            contentLayout.setOnClickListener(this);

            descriptionView = (TextView) root.findViewById(R.id.desc);
            subtitleView = (TextView) root.findViewById(R.id.subtitle);
            expandButton = (RotateButton) root.findViewById(R.id.expand);
            expandButton.setImageResource(R.drawable.icon_arrow_down);
            expandButton.setIsUpArrow(false);
        }
        return root;
    }

    @Override
    protected boolean isBottomGone() {
        // The bottom area is never reported as gone.
        return false;
    }

    @Override
    protected int getBottomLeftPadding() {
        // The same dimension is used for left and right padding, and both margins below are 0.
        return getAppResources().getDimensionPixelSize(R.dimen.updates_content_bottom_padding);
    }

    @Override
    protected int getBottomRightPadding() {
        return getAppResources().getDimensionPixelSize(R.dimen.updates_content_bottom_padding);
    }

    @Override
    protected int getBottomLeftMargin() {
        return 0;
    }

    @Override
    protected int getBottomRightMargin() {
        return 0;
    }

    private void setupViews() {
        // Done once in the constructor. The root background is removed and the header gets a
        // themed bar drawable wrapped by DrawableUtils.
        hideBadges();
        setSwitchState(false);
        setInfoWidth(-1);

        getRootView().setBackgroundDrawable(null);

        getHeaderContainer().setBackgroundDrawable(
                DrawableUtils.wrapDrawable(
                        getMarketActivity().getThemeDrawable(R.drawable.updates_header_title_bar_bg)));
    }

    @Override
    public Object getPrimaryKey() {
        // Both key methods cast the data to AppUpdateInfo, so they need bound data.
        return ((AppUpdateInfo) getItemData()).getPrimaryKeyValue();
    }

    @Override
    public String getSecondaryKey() {
        // The secondary key is the data's getImageUrl, while the getImageUrl override below
        // returns the data's getSecondaryUrl.
        return ((AppUpdateInfo) getItemData()).getImageUrl();
    }

    @Override
    public Object getImageUrl() {
        String icon = ((AppUpdateInfo) getItemData()).getSecondaryUrl();
        // An empty or missing URL gives null instead of an empty string.
        if (StringUtils.isEmpty(icon)) {
            return null;
        } else {
            return icon;
        }
    }

    @Override
    public Drawable getLoadingDrawable(Object key) {
        // The secondary key loads through loadDrawable. Any other key uses the decimal string of
        // its hashCode as the cache name, checks the cache first, and only then loads from the key
        // as a URL. That branch needs a non-null String key.
        if (key.equals(getSecondaryKey())) {
            return loadDrawable(getSecondaryKey(), ImageLoader.ImageLoadType.ICON_ITEM_IMAGELOAD);
        } else {
            String md5 = String.valueOf(key.hashCode());
            Drawable base = ImageLoader.loadDrawable(getMarketActivity(), md5, false, ImageLoader.ImageLoadType.ICON_ITEM_IMAGELOAD);
            if (base != null) {
                return base;
            } else {
                return ImageLoader.loadUrlDrawableCached(getMarketActivity(), md5, (String) key, false, ImageLoader.ImageLoadType.ICON_ITEM_IMAGELOAD);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The parent class handles the click first. Then a content-area click goes to the listener
        // and a check-box click toggles the description.
        super.onClick(v);

        if (v.getId() == contentLayout.getId()) {
            if (clickListener != null) {
                clickListener.onItemClick(0, this);
            }
        } else if (v.getId() == R.id.check_box) {
            toggleDescription();
        }
    }

    public void updateDescriptionLayout() {
        // expand state not measured yet
        if (((AppUpdateInfo) getItemData()).getExpandState() == null) {
            final String updateDes = ((AppUpdateInfo) getItemData()).getUpdateDes();
            descriptionView.setText(updateDes);
            descriptionView.setMaxLines(1);
            final AppInfo appInfo = (AppInfo) getItemData();

            // make sure condition calculated after render
            descriptionView.post(new Runnable() {
                @Override
                public void run() {
                    // Estimates the line count as text width divided by usable width, rounded
                    // down, then adds one line for a remainder. For example, 450px of text in
                    // 200px gives 2, and 400-450 is negative, so 3. Text with a line break that is
                    // shorter than one line counts as 2.
                    float textLength = descriptionView.getPaint().measureText(updateDes);
                    float maxAvailableWeightPerLine = descriptionView.getWidth() - descriptionView.getPaddingLeft() - descriptionView.getPaddingRight();
                    float ratio = textLength / maxAvailableWeightPerLine;
                    int possibleTotalLines = (int) ratio;

                    if (updateDes.contains("\r") || updateDes.contains("\n") || updateDes.contains("\r\n")) {
                        if (possibleTotalLines == 0 && textLength < maxAvailableWeightPerLine) {
                            // new line
                            possibleTotalLines = possibleTotalLines + 2;
                        } else if ((maxAvailableWeightPerLine * possibleTotalLines - textLength) < 0) {
                            possibleTotalLines = possibleTotalLines + 1;
                        }
                    } else {
                        if ((maxAvailableWeightPerLine * possibleTotalLines - textLength) < 0) {
                            possibleTotalLines = possibleTotalLines + 1;
                        }
                    }
                    // One line or fewer caches NONE and hides the arrow. More lines cache
                    // COLLAPSED, so later binds skip measuring.
                    if (possibleTotalLines <= 1) {
                        updateExpandButton(View.INVISIBLE, false, false);
                        appInfo.setExpandState(BaseAppInfo.ExpandState.NONE);
                    } else {
                        updateExpandButton(View.VISIBLE, false, false);
                        appInfo.setExpandState(BaseAppInfo.ExpandState.COLLAPSED);
                    }
                }
            });
        } else {
            // A cached state restores lines and arrow directly. For EXPAND and NONE, reuse is
            // true.
            if (((AppUpdateInfo) getItemData()).getExpandState() == BaseAppInfo.ExpandState.EXPAND) {
                descriptionView.setText(((AppUpdateInfo) getItemData()).getUpdateDes());
                descriptionView.setMaxLines(Integer.MAX_VALUE);
                updateExpandButton(View.VISIBLE, true, false);
            } else if (((AppUpdateInfo) getItemData()).getExpandState() == BaseAppInfo.ExpandState.COLLAPSED) {
                final String text = ((AppUpdateInfo) getItemData()).getUpdateDes();
                descriptionView.setText(text);
                descriptionView.setMaxLines(1);
                updateExpandButton(View.VISIBLE, false, false);
            } else if (((AppUpdateInfo) getItemData()).getExpandState() == BaseAppInfo.ExpandState.NONE) {
                descriptionView.setText(((AppUpdateInfo) getItemData()).getUpdateDes());
                descriptionView.setMaxLines(1);
                updateExpandButton(View.INVISIBLE, true, false);
            }
        }
    }

    private void toggleDescription() {
        // EXPAND collapses and COLLAPSED expands. Any other state, NONE or still null, is set to
        // NONE with one line and a hidden arrow.
        if (((AppUpdateInfo) getItemData()).getExpandState() == BaseAppInfo.ExpandState.EXPAND) {
            collapseDescription(true, true);
            ((AppUpdateInfo) getItemData()).setExpandState(BaseAppInfo.ExpandState.COLLAPSED);
        } else if (((AppUpdateInfo) getItemData()).getExpandState() == BaseAppInfo.ExpandState.COLLAPSED) {
            expandDescription(false, true);
            ((AppUpdateInfo) getItemData()).setExpandState(BaseAppInfo.ExpandState.EXPAND);
            // Posted so the row's new, expanded height is known before deciding whether to scroll.
            getMarketActivity().postRunnable(new Runnable() {
                @Override
                @SuppressLint("NewApi")
                public void run() {
                    View itemView = getRootView();

                    if (getParentController() != null) {
                        AbsListView view = getParentController().getListView();

                        if (view instanceof PinnedHeaderListView) {
                            PinnedHeaderListView listView = (PinnedHeaderListView) view;

                            // For example, a list 1000px high with a 100px overlay has its edge at
                            // 900. A row at top 700 and 300px high ends at 1000, past the edge, so
                            // it is placed at 600 from the top, counting header views in its
                            // position.
                            int listViewBottomEdge = listView.getHeight() - listView.getBottomOverlayHeight();
                            int itemHeight = itemView.getHeight();
                            int currentPosition = getPosition();

                            // scroll so the expanded item ends at the visible bottom edge
                            if (itemView.getTop() + itemHeight > listViewBottomEdge) {
                                listView.setSelectionFromTop(currentPosition + listView.getHeaderViewsCount(), listViewBottomEdge - itemHeight);
                            }
                        }
                    }
                }
            });
        } else {
            descriptionView.setMaxLines(1);
            updateExpandButton(View.INVISIBLE, true, false);
            ((AppUpdateInfo) getItemData()).setExpandState(BaseAppInfo.ExpandState.NONE);
        }
    }

    @Override
    public boolean hasCircleProgress() {
        return true;
    }
}
