/*
 * Renders an app list row whose bottom section shows a title and a one-line description the user
 * can expand, and whose left section holds status text, an action button and two progress bars.
 * createLeftView and createBottomView build the views and fill the fields the other methods read.
 * The expand state is stored on the bound AppInfo: refreshExpandState redraws from it and measures
 * the text once while it is still null, and initState advances it one step. updateButton reads the
 * download manager and the installed version code and routes the result into applyState or
 * showState.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.ui.widget.RotateButton;
import com.priravan.market.control.DownloadManager;

public class AppDescriptionItem extends unnamed.AppItemView {
    /**
     * appManager and downloadStateStore are fetched again at the start of every updateButton call,
     * which is the only method here that reads them.
     */
    private AppManager appManager;
    /**
     * Created in createBottomView; it is single-line with an end ellipsis when COLLAPSED or NONE
     * and multi-line when EXPAND.
     */
    private TextView descriptionView;
    private DownloadManager downloadStateStore;
    /**
     * Arrow at the top right of the bottom view; updateExpandButton null-checks it, so it may be
     * called before createBottomView has run.
     */
    private RotateButton expandButton;
    private TextView extraText;
    private TextView footerText;
    private TextView headerText;
    private TextView subText;
    private TextView titleText;

    /** Scrolls the list so that the expanded item is fully visible. */
    class ScrollToItemTask implements Runnable {
        ScrollToItemTask() {
        }

        @Override
        @SuppressLint({"NewApi"})
        public void run() {
            // The root view's top and height give the item's bottom edge inside the list.
            View rootView = AppDescriptionItem.this.getRootView();
            final ContentListView contentListView;
            if (AppDescriptionItem.this.getParent() != null) {
                // The list comes from the parent's loadMore(). Only a ContentListView is scrolled,
                // because only it reports a bottom overlay height; any other list type is left as
                // it is.
                AbsListView listView = AppDescriptionItem.this.getParent().loadMore();
                if ((listView instanceof ContentListView)) {
                    contentListView = (ContentListView) listView;
                    // listBottom is the lowest pixel not covered by the overlay: a 1000 px list
                    // with a 100 px overlay gives 900.
                    final int listBottom = contentListView.getHeight() - contentListView.getBottomOverlayHeight();
                    final int height = rootView.getHeight();
                    int position = AppDescriptionItem.this.getPosition();
                    int top = rootView.getTop();
                    // Scrolls only when the item's bottom passes listBottom. Top 700 and height
                    // 300 end at 1000 > 900, so the item is placed with its top at 900 - 300 =
                    // 600, bottom flush with the overlay. Header views count as list positions in
                    // setSelectionFromTop, hence the added header count.
                    if (height + top > listBottom) {
                        contentListView.setSelectionFromTop(position + contentListView.getHeaderViewsCount(),
                                listBottom - height);
                    }
                }
            }
        }
    }

    /** Measures the description and decides whether the expand button is needed. */
    class MeasureDescriptionTask implements Runnable {
        private final String text;
        private final AppInfo info;

        MeasureDescriptionTask(String text, AppInfo info) {
            this.text = text;
            this.info = info;
        }

        @Override
        public void run() {
            // Estimates the rendered line count as total text width divided by the usable width
            // (view width minus left and right padding), truncated to an int.
            float paintWidth = AppDescriptionItem.this.descriptionView.getPaint().measureText(text);
            float viewWidth = (float) (AppDescriptionItem.this.descriptionView.getWidth() - AppDescriptionItem.this
                    .descriptionView.getPaddingLeft()) - AppDescriptionItem.this.descriptionView
                    .getPaddingRight();
            int lines = (int) (paintWidth / viewWidth);
            // Without line breaks, a partial last line adds one. For example, 450 px of text in
            // 200 px gives 2, and 2 * 200 - 450 < 0 raises it to 3. Exactly 400 px stays at 2, and
            // 150 px gives 0, then 1.
            if (!text.contains("\r") && !text.contains("\n") && !text.contains("\r\n")) {
                if (lines * viewWidth - paintWidth < 0.0F) {
                    lines++;
                }
            } else if (lines == 0 && paintWidth < viewWidth) {
                // a short text with line breaks still spans several lines
                lines += 2;
            } else if (lines * viewWidth - paintWidth < 0.0F) {
                // Longer text with line breaks is rounded up the same way; its explicit breaks are
                // not counted beyond this.
                lines++;
            }
            // One line or less needs no button: it is hidden (INVISIBLE) and the state is set
            // to NONE so later refreshes skip measuring.
            if (lines <= 1) {
                AppDescriptionItem.this.updateExpandButton(View.INVISIBLE, false, false);
                info.setExpandState(BaseAppInfo.ExpandState.NONE);
            } else {
                // More than one line shows the arrow and starts the item as COLLAPSED, the state
                // initState later toggles.
                AppDescriptionItem.this.updateExpandButton(View.VISIBLE, false, false);
                info.setExpandState(BaseAppInfo.ExpandState.COLLAPSED);
            }
        }
    }

    public AppDescriptionItem(MarketBaseActivity activity, ListItemController parent, AppInfo info) {
        super(activity, parent, info);
    }

    /**
     * Advances the stored state one step and redraws. COLLAPSED becomes EXPAND, with multi-line
     * text, an animated arrow and a posted scroll. EXPAND becomes COLLAPSED. NONE or null becomes
     * NONE with the arrow hidden. The new state is written back to the AppInfo, so
     * refreshExpandState later redraws the same form.
     */
    public void initState() {
        if (((AppInfo) getData3()).getExpandState() == BaseAppInfo.ExpandState.COLLAPSED) {
            descriptionView.setSingleLine(false);
            updateExpandButton(View.VISIBLE, false, true);
            ((AppInfo) getData3()).setExpandState(BaseAppInfo.ExpandState.EXPAND);
            // Posted, so the scroll check runs later on the activity's thread rather than inside
            // this call, after the switch to multi-line text.
            getActivity().post(new ScrollToItemTask());
            return;
        }
        if (((AppInfo) getData3()).getExpandState() == BaseAppInfo.ExpandState.EXPAND) {
            descriptionView.setSingleLine(true);
            updateExpandButton(View.VISIBLE, true, true);
            ((AppInfo) getData3()).setExpandState(BaseAppInfo.ExpandState.COLLAPSED);
            return;
        }
        descriptionView.setSingleLine(true);
        updateExpandButton(View.INVISIBLE, true, false);
        ((AppInfo) getData3()).setExpandState(BaseAppInfo.ExpandState.NONE);
    }

    /**
     * Redraws the description and arrow from the stored state without changing it. The exception
     * is a null state, which triggers a one-time measurement.
     */
    public void refreshExpandState() {
        AppInfo info;
        String text;
        // Null means the text has not been measured yet. The text is set single-line and
        // MeasureDescriptionTask is posted to the view, so the width it divides by is read later
        // rather than at this call. The task then stores NONE or COLLAPSED.
        if (((AppInfo) getData3()).getExpandState() == null) {
            text = getDescriptionText();
            descriptionView.setText(text);
            descriptionView.setSingleLine(true);
            info = (AppInfo) getData3();
            descriptionView.post(new MeasureDescriptionTask(text, info));
        } else if (((AppInfo) getData3()).getExpandState() == BaseAppInfo.ExpandState.EXPAND) {
            descriptionView.setSingleLine(false);
            descriptionView.setText(getDescriptionText());
            // EXPAND and COLLAPSED differ only in single-line mode and the arrow direction passed
            // to updateExpandButton; neither animates here.
            updateExpandButton(View.VISIBLE, true, false);
        } else if (((AppInfo) getData3()).getExpandState() == BaseAppInfo.ExpandState.COLLAPSED) {
            descriptionView.setSingleLine(true);
            descriptionView.setText(getDescriptionText());
            updateExpandButton(View.VISIBLE, false, false);
        } else if (((AppInfo) getData3()).getExpandState() == BaseAppInfo.ExpandState.NONE) {
            descriptionView.setSingleLine(true);
            descriptionView.setText(getDescriptionText());
            updateExpandButton(View.INVISIBLE, true, false);
        }
    }

    /**
     * visibility is View.VISIBLE or View.INVISIBLE. The arrow is only rotated when it
     * will be visible; isUp is passed inverted to applyRotation.
     */
    public void updateExpandButton(int visibility, boolean isUp, boolean animated) {
        if (this.expandButton != null) {
            this.expandButton.clearAnimation();
            if (visibility == View.VISIBLE) {
                this.expandButton.applyRotation(!isUp, animated);
            }
            this.expandButton.setVisibility(visibility);
        }
    }

    /**
     * Returns the app's update description, or a theme string when that is empty.
     * refreshExpandState passes this same text to MeasureDescriptionTask, so the measured text
     * matches the shown text.
     */
    public String getDescriptionText() {
        if (StringUtils.isEmpty(((AppInfo) getData3()).getUpdateDes()))
            return getActivity().getThemeString(2131559720);
        return ((AppInfo) getData3()).getUpdateDes();
    }

    /**
     * Unlike the setters below, this one does not null-check titleText, so createBottomView must
     * have run first.
     */
    public void setTitleText(String text) {
        this.titleText.setText(text);
    }

    /**
     * The header, sub, extra and footer setters share one pattern: they skip the change when the
     * view was not found, and otherwise wrap it in beginTextUpdate and endTextUpdate.
     */
    public void setHeaderText(CharSequence text) {
        if (this.headerText != null) {
            beginTextUpdate();
            this.headerText.setText(text);
            endTextUpdate();
        }
    }

    public void setSubText2(CharSequence text) {
        if (this.subText != null) {
            beginTextUpdate();
            this.subText.setText(text);
            endTextUpdate();
        }
    }

    public void setExtraText(CharSequence text) {
        if (this.extraText != null) {
            beginTextUpdate();
            this.extraText.setText(text);
            endTextUpdate();
        }
    }

    public void setFooterText(CharSequence text) {
        if (this.footerText != null) {
            beginTextUpdate();
            this.footerText.setText(text);
            endTextUpdate();
        }
    }

    private void setStatusVisible(boolean visible) {
        if (this.footerText != null) {
            beginTextUpdate();
            TextView view = this.footerText;
            // Hiding uses INVISIBLE, so the footer keeps its space and the row does not change height as
            // states switch.
            int i = visible ? View.VISIBLE : View.INVISIBLE;
            view.setVisibility(i);
            endTextUpdate();
        }
    }

    /**
     * Adapts the base showState to this row. Codes 1 and 6 to 10 hide the footer and switch to
     * progress mode before the base class draws. Code 5 is drawn entirely here, with a
     * theme-string button label and style 0, and never reaches the base class. Any other code
     * shows the footer and leaves the rest to the base class.
     */
    @Override
    protected void showState(int status, boolean fadein, float progress) {
        switch (status) {
            case 1:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                setStatusVisible(false);
                showProgressMode(true);
                super.showState(status, fadein, progress);
                return;
            case 5:
                setStatusVisible(true);
                showProgressMode(false);
                setButtonText(getActivity().getThemeString(2131559718));
                setButtonStyle(0);
                return;
            default:
                setStatusVisible(true);
                showProgressMode(false);
                super.showState(status, fadein, progress);
        }
    }

    /**
     * Chooses the button state from this app's download state and installed version code. A state
     * passed in is used as given, and null means look it up by app id. Download states with no
     * branch below leave the button unchanged.
     */
    @Override
    public void updateButton(Integer state) {
        this.appManager = AppManager.getInstance(getActivity());
        this.downloadStateStore = DownloadManager.getInstance(getActivity());
        final AppInfo appInfo = (AppInfo) getData3();
        if (appInfo == null) {
            return;
        }
        long id = appInfo.getId();
        String key = appInfo.getPackageName();
        Integer maxVersion = Integer.valueOf(appInfo.getVersionCode());
        if (state == null) {
            state = this.downloadStateStore.getDownloadState(id);
        }
        Integer installVersion = this.appManager.getInstalledVersionCode(key);
        boolean isInstalled = installVersion != null;
        // No download record. Not installed gives 0, installed older than versionCode gives 5, the
        // same version gives 4, and an installed newer version falls back to 0. For example,
        // installed 3 against versionCode 5 yields 5.
        if (state == null) {
            if (!isInstalled) {
                applyState(0, true);
            } else if (installVersion.intValue() < maxVersion.intValue()) {
                applyState(5, true);
            } else if (installVersion.intValue() == maxVersion.intValue()) {
                applyState(4, true);
            } else {
                applyState(0, true);
            }
        } else if (state.intValue() == 1) {
            // Download states are passed to showState with its progress codes (1, 6, 7, 8, 9,
            // 10).
            showState(1, true, this.downloadStateStore.getDownloadProgress(id));
        } else if (state.intValue() == 3) {
            showState(6, true, this.downloadStateStore.getDownloadProgress(id));
        } else if (state.intValue() == 2) {
            showState(7, true, this.downloadStateStore.getDownloadProgress(id));
        } else if (state.intValue() == 5) {
            // Download state 5 is split by whether an install is running, then by whether the app
            // counts as installed, giving 3, 4 or 2.
            if (this.downloadStateStore.isInstalling(id)) {
                applyState(3, true);
            } else if (AppManager.getInstance(getActivity()).isAppInstalled(appInfo)) {
                applyState(4, true);
            } else {
                applyState(2, true);
            }
        } else if (state.intValue() == 6) {
            // Gives 4 only when the installed version code equals versionCode exactly; any other
            // version, or none installed, gives 2.
            if ((installVersion != null) && (installVersion.intValue() == maxVersion.intValue()))
                applyState(4, true);
            else
                applyState(2, true);
        } else if ((state.intValue() == 4) || (state.intValue() == 10)) {
            // For states 4 and 10, an app that is not installed is shown as progress code 8. So is
            // an installed app that isAppInstalled rejects but that is older than versionCode or
            // marked updatable. All other cases give 4.
            if (isInstalled) {
                if (AppManager.getInstance(getActivity()).isAppInstalled(appInfo))
                    applyState(4, true);
                else if (installVersion.intValue() < maxVersion.intValue())
                    showState(8, true, this.downloadStateStore.getDownloadProgress(id));
                else if (appInfo.isUpdatable())
                    showState(8, true, this.downloadStateStore.getDownloadProgress(id));
                else
                    applyState(4, true);
            } else {
                showState(8, true, this.downloadStateStore.getDownloadProgress(id));
            }
        } else if (state.intValue() == 8) {
            // Download states 8 and 9 map to progress codes 9 and 10.
            showState(9, true, this.downloadStateStore.getDownloadProgress(id));
        } else if (state.intValue() == 9)
            showState(10, true, this.downloadStateStore.getDownloadProgress(id));
    }

    /**
     * Inflates the left layout and keeps references to its text views and button. It also adds two
     * progress bars built in code: the center bar goes into the right-hand layout, full width and
     * left-aligned, and the MarketProgressBar goes into the progress layout at
     * getProgressBarHeight(). These fill inherited fields such as buttonText, centerProgressBar
     * and progressBar.
     */
    @Override
    public View createLeftView() {
        View view = findViewById2(2131427479);
        this.headerText = ((TextView) view.findViewById(2131297976));
        // Forces the default typeface on the header, overriding whatever the layout sets.
        this.headerText.setTypeface(Typeface.DEFAULT);
        this.subText = ((TextView) view.findViewById(2131297896));
        this.extraText = ((TextView) view.findViewById(2131297897));
        this.footerText = ((TextView) view.findViewById(2131297887));
        this.buttonLayout = ((RelativeLayout) view.findViewById(2131296512));
        this.buttonText = ((TextView) view.findViewById(2131296514));
        if (this.buttonText != null) {
            // Long button labels are cut with an ellipsis at the end.
            this.buttonText.setEllipsize(TextUtils.TruncateAt.END);
        }
        this.centerProgressBar = new CenterProgressBar(getActivity());
        initCenterProgressBar();
        this.centerProgressBar.setProgressTextSize(getActivity().getThemeDimenPixelSize
                (2131166023));
        this.centerProgressBar.setProgressTextColor(getActivity().getThemeColor
                (2131099890));
        // The center bar takes its pressed and focused state from its parent.
        this.centerProgressBar.setDuplicateParentStateEnabled(true);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        RelativeLayout rightLayout = (RelativeLayout) view.findViewById(2131297105);
        // The right layout must show for the center progress bar to appear.
        rightLayout.setVisibility(View.VISIBLE);

        rightLayout.addView(this.centerProgressBar, layoutParams);

        this.progressLayout = ((RelativeLayout) view.findViewById(2131297108));

        this.progressBar = new MarketProgressBar(getActivity());
        this.progressBar.setProgressBackgroundResource(2131230932);
        this.progressBar.setInitialProgress(0);
        this.progressBar.setProgressResource(2131230931);
        this.progressBar.setProgressTextVisible(false);
        this.progressBar.setInitialProgressResource(2131230934);
        this.progressBar.setProgressTextColor(getActivity().getThemeColor
                (2131100093));
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getProgressBarHeight());
        this.progressLayout.addView(this.progressBar, progressParams);

        return view;
    }

    /**
     * Builds the bottom section in code: the expand arrow (id 2) at top right, the title (id 1) to
     * its left, and below the title a layout holding the description. The LEFT_OF and BELOW rules
     * refer to ids 1 and 2, so changing an id means changing those rules too.
     */
    @Override
    public View createBottomView() {
        RelativeLayout rootLayout = new RelativeLayout(getActivity());
        this.expandButton = new RotateButton(getActivity());
        this.expandButton.setId(2);
        this.expandButton.setImageResource(2131230833);
        // The arrow starts as not-up; its direction is changed afterwards only through
        // updateExpandButton.
        this.expandButton.setIsUpArrow(false);
        RelativeLayout.LayoutParams buttonParams = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonParams.leftMargin = getActivity().dpToPx(8.0F);
        buttonParams.topMargin = getActivity().dpToPx(6.0F);
        rootLayout.addView(this.expandButton, buttonParams);
        RelativeLayout.LayoutParams titleParams = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleParams.addRule(RelativeLayout.LEFT_OF, 2);
        this.titleText = new TextView(getActivity());
        this.titleText.setId(1);
        this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(2131166025));
        this.titleText.setTextColor(getActivity().getColorRes(2131099803));
        rootLayout.addView(this.titleText, titleParams);
        RelativeLayout bottomLayout = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams bottomParams = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomParams.addRule(RelativeLayout.BELOW, 1);
        rootLayout.addView(bottomLayout, bottomParams);
        this.descriptionView = new TextView(getActivity());
        this.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(2131166024));
        this.descriptionView.setTextColor(getActivity().getColorRes(2131099804));
        // Starts single-line with an end ellipsis, matching the COLLAPSED and NONE forms until
        // refreshExpandState runs.
        this.descriptionView.setEllipsize(TextUtils.TruncateAt.END);
        this.descriptionView.setSingleLine(true);
        android.widget.RelativeLayout.LayoutParams descriptionParams = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        descriptionParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        descriptionParams.addRule(RelativeLayout.LEFT_OF, 2);
        bottomLayout.addView(this.descriptionView, descriptionParams);
        // MeasureDescriptionTask subtracts only left and right padding, so this bottom padding
        // does not affect the line count.
        this.descriptionView.setPadding(0, 0, 0, getActivity().dpToPx(6.0F));

        return rootLayout;
    }

    /**
     * Returns false, so the bottom view is reported as not gone.
     */
    @Override
    protected boolean isBottomGone() {
        return false;
    }
}
