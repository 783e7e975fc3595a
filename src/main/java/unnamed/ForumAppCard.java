/*
 * Lays out an app card as a column: a stacked icon, a title and a subtitle, with a progress-bar
 * button centred below. The constructor sets buttonMode to 2, and in that mode the button reflects
 * follow state from AppManager, not download state. bindAppInfo and refreshState relabel the
 * button through updateInstallState. Button taps go to performButtonAction, which either sends
 * logged-out users to AccountTransactionsActivity, opens details for an app already followed, or
 * follows the app and relabels on success. Any other mode hands refresh and button clicks to
 * DownloadRecommendHolder, while a tap on the card body always opens AppDetailsActivity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.FollowsInfo;
import com.priravan.market.model.MultiForumAppInfo;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.MarketProgressBar;

public class ForumAppCard extends DownloadRecommendHolder implements PreviewCommentManager.CommentChangeListener {

    private TextView subtitleView;
    /**
     * Starts at 2. Any other value given through setButtonMode makes refreshState and button
     * clicks use the superclass behaviour. bindAppInfo then skips the follow label.
     */
    private int buttonMode;

    public ForumAppCard(MarketBaseActivity activity, MultiForumAppInfo data, AdapterHost adapterHost, boolean flag) {
        super(activity, data, adapterHost, flag);
        buttonMode = 2;
    }

    @Override
    public void bindItem(Object data) {
        bindAppInfo((AppInfo)data);
    }

    @Override
    public void createViews() {
        container = new RelativeLayout(getActivity6());
        container.setOnClickListener(this);
        container.setBackgroundDrawable(getActivity6().getThemeDrawable(2131231230));
        container.setPadding(0, 0, 0, getActivity6().getThemeDimenPixelSize(2131165337));
        // infoLayout needs its own id so the progress layout can be placed BELOW it. container is
        // compared by reference in onClick.
        container.setId(10);
        infoLayout = new LinearLayout(getActivity6());
        infoLayout.setId(11);
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        infoLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        RelativeLayout iconLayout = new RelativeLayout(getActivity6());
        iconView = new IconView(getActivity6());
        iconView.setId(1);
        int iconSize = getIconSize();
        iconView.setDefaultResource(2131231293);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iconSize, iconSize);
        iconLayout.addView(iconView, params);
        gifIconView = new GifImageView(getActivity6());
        gifIconView.setId(500);
        gifIconView.setFixedSize(iconSize, iconSize);
        params = new RelativeLayout.LayoutParams(iconSize, iconSize);
        iconLayout.addView(gifIconView, params);
        // Once it has been laid out, this mask swallows later requestLayout calls, so changing its
        // image does not re-layout the parents. Its layout params fix its size at iconSize ×
        // iconSize.
        iconMaskView = new ScalingImageView(getActivity6()) {

            private boolean laidOut = false;

            @Override
            public void requestLayout() {
                if (!laidOut) {
                    super.requestLayout();
		}
            }

            @Override
            protected void onLayout(boolean b, int l, int t, int r, int b2) {
                laidOut = true;
                super.onLayout(b, l, t, r, b2);
            }
        };
        params = new RelativeLayout.LayoutParams(iconSize, iconSize);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconLayout.addView(iconMaskView, params);
        overlayView = createPlaceholder();
        overlayView.setId(R.id.overlay);
        // Starts hidden. bindAppInfo calls setOverlayVisible(true) on every bind.
        overlayView.setVisibility(View.GONE);
        params = new RelativeLayout.LayoutParams(iconSize, iconSize);
        iconLayout.addView(overlayView, params);
        // The icon stack is a fixed iconSize square, with a top margin from the same theme
        // dimension as the container's bottom padding.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(iconSize, iconSize);
        layoutParams1.topMargin = getActivity6().getThemeDimenPixelSize(2131165337);
        infoLayout.addView(iconLayout, layoutParams1);
        int p = getActivity6().dpToPx(7.0f);
        titleView = new TextView(getActivity6());
        titleView.setId(2);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTitleTextSize());
        titleView.setTextColor(getActivity6().getThemeColor(2131099894));
        titleView.setPadding(0, p, 0, 0);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        infoLayout.addView(titleView, layoutParams2);
        subtitleView = new TextView(getActivity6());
        subtitleView.setId(501);
        subtitleView.setGravity(Gravity.CENTER_HORIZONTAL);
        subtitleView.setSingleLine();
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTitleTextSize());
        subtitleView.setTextColor(getActivity6().getThemeColor(2131099890));
        subtitleView.setPadding(0, p, 0, 0);
        layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        infoLayout.addView(subtitleView, layoutParams2);
        layoutParams2 = new LinearLayout.LayoutParams(getActivity6().getThemeDimenPixelSize(2131165320), LayoutParams.WRAP_CONTENT);
        container.addView(infoLayout, layoutParams2);
        extraView = createProgressLayout();
        // createProgressLayout in this class always returns a layout, so the check matters only
        // for an override that returns null.
        if (extraView != null) {
            RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(getActivity6().getThemeDimenPixelSize(2131165637), getActivity6().getThemeDimenPixelSize(2131165636));
            // Keyed on infoLayout's id, which is why that id is set above.
            layoutParams3.addRule(RelativeLayout.BELOW, infoLayout.getId());
            layoutParams3.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams3.topMargin = getActivity6().getThemeDimenPixelSize(2131165337);
            container.addView(extraView, layoutParams3);
        }
    }

    @Override
    public View createProgressLayout() {
        LinearLayout layout = new LinearLayout(getActivity6());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        progressBar = new MarketProgressBar(getActivity6());
        progressBar.setId(4);
        progressBar.setBackgroundDrawable(getActivity6().getThemeDrawable(2131231216));
        progressBar.setmDrbGravity(17);
        progressBar.setProgressTextSize(getActivity6().getDimenPixelSize(2131165738));
        progressBar.setProgressTextColor(getActivity6().getThemeColor(2131099849));
        progressBar.setInitialProgress(0);
        progressBar.setScaledProgress(0, false);
        // The bar takes its own clicks with this card as listener, so a tap on it reaches onClick
        // with a view other than container. Because it does not duplicate its parent's state,
        // pressing the card does not press the button.
        progressBar.setClickable(true);
        progressBar.setOnClickListener(this);
        progressBar.setDuplicateParentStateEnabled(false);
        layout.addView(progressBar, layoutParams);
        return layout;
    }

    public void setSubtitle(CharSequence subtitle) {
        if (subtitleView != null) {
            subtitleView.setText(subtitle);
	} 
    }

    /**
     * The button shows one theme string with colour state 2 if AppManager reports the package as
     * followed, and another with state 3 if not.
     */
    public void updateInstallState(String packageName) {
        AppManager appManager = AppManager.getInstance((Context) getActivity6());
        if (appManager.isFollowed(packageName)) {
            setProgressCenterText(getActivity6().getThemeString(2131558977));
            setProgressTextColorState(2);
        } else {
            setProgressCenterText(getActivity6().getThemeString(2131558491));
            setProgressTextColorState(3);
        }
    }

    public void setButtonMode(int mode) {
        buttonMode = mode;
    }

    @Override
    public Drawable getProgressBackground() {
        return getActivity6().getThemeDrawable(2131231216);
    }

    @Override
    public int getIconSize() {
        return getActivity6().getThemeDimenPixelSize(2131165640);
    }

    @Override
    public int getProgressWidth() {
        return getActivity6().getThemeDimenPixelSize(2131165725);
    }

    @Override
    public int getProgressHeight() {
        return getActivity6().getThemeDimenPixelSize(2131165766);
    }

    @Override
    public int getTitleTextSize() {
        return getActivity6().getThemeDimenPixelSize(2131166025);
    }

    @Override
    public void setProgressTextColorState(int state) {
        // Returns before any theme lookup when there is no activity or it is finishing.
        if (getActivity6() == null || getActivity6().isFinishing()) {
            return;
        }
        // The defaults equal case 0, so any state outside 0–3 looks the same as state 0.
        Drawable drawable = getActivity6().getThemeDrawable(2131231216);
        ColorStateList list = getActivity6().getThemeColorStateList(2131099849);
        switch (state) {
            case 0: {
                drawable = getActivity6().getThemeDrawable(2131231216);
                list = getActivity6().getThemeColorStateList(2131099849);
                break;
            }
            case 1: {
                drawable = getActivity6().getThemeDrawable(2131231220);
                list = getActivity6().getThemeColorStateList(2131100114);
                break;
            }
            case 2: {
                drawable = getActivity6().getThemeDrawable(2131231218);
                list = getActivity6().getThemeColorStateList(2131099945);
                break;
            }
            case 3: {
                drawable = getActivity6().getThemeDrawable(2131231025);
                list = getActivity6().getThemeColorStateList(2131099849);
                break;
            }
        }
        // Resources are resolved even when the bar is missing; only applying them is skipped.
        if (progressBar != null) {
            progressBar.setBackgroundDrawable(drawable);
            progressBar.setProgressTextColor(list);
        }
    }

    @Override
    public void bindAppInfo(AppInfo appInfo) {
        super.bindAppInfo(appInfo);
        // Subtitle and follow label are read through getData3() after the superclass bind has run.
        setSubtitle(getData3().getSubtitle());
        if (buttonMode == 2) {
            updateInstallState(getData3().getPackageName());
        }
        setOverlayVisible(true);
    }

    @Override
    public void refreshState(Integer id) {
        // In follow mode, id is ignored and the follow state is read again.
        if (buttonMode == 2) {
            updateInstallState(getData3().getPackageName());
        } else {
            super.refreshState(id);
	}
    }

    @Override
    public void onClick(View view) {
        // The body tap always opens details, whatever the mode. The cast to Parcelable throws if
        // the data does not implement it.
        if (view == container) {
            StatsReporter.onEvent(25165864L);
            Intent intent = new Intent(getActivity6(), AppDetailsActivity.class);
            intent.putExtra("EXTRA_DATA_TYPE", 1);
            intent.putExtra("EXTRA_DATA", (Parcelable)getData3());
            getActivity6().startActivity(intent);
        } else if (buttonMode == 2) {
            performButtonAction();
	} else {
            super.onClick(view);
	}
    }

    @Override
    protected int getActionCode(int buttonState) {
        switch (buttonState) {
            case 0:
                return 25165867;
            case 4:
                return 25165870;
            case 5:
                return 25165868;
            case 8:
                return 25165869;
        }
        return super.getActionCode(buttonState);
    }

    @Override
    public void performButtonAction() {
        // Logged-out users are sent to the transactions screen with request code 26, and this card
        // is registered for comment changes.
        if (!AppSettings.getInstance(getActivity6()).isLoggedIn()) {
            Intent intent = new Intent(getActivity6(), AccountTransactionsActivity.class);
            PreviewCommentManager previewCommentManager = PreviewCommentManager.getInstance((Context) getActivity6());
            previewCommentManager.registerObserver(this);
            getActivity6().startActivityForResult(intent, 26);
        } else {
            AppManager appManager = AppManager.getInstance((Context) getActivity6());
            // An app that is already followed opens its details instead of being followed again.
            if (appManager.isFollowed(getData3().getPackageName())) {
                StatsReporter.onEvent(25165866L);
                Intent intent = new Intent(getActivity6(), AppDetailsActivity.class);
                intent.putExtra("EXTRA_DATA_TYPE", 1);
                intent.putExtra("EXTRA_DATA", (Parcelable)getData3());
                getActivity6().startActivity(intent);
            } else {
                StatsReporter.onEvent(25165865L);
                FollowsInfo followsInfo = FollowsInfo.fromAppInfo(getData3());
                // Stored as the follow remark. In this class getReferer returns an empty string.
                followsInfo.setRemark(getReferer());
                AppManager appManager2 = AppManager.getInstance((Context) getActivity6());
                appManager2.follow(getActivity6(), followsInfo, StatsReporter.getPath(), new AppManager.FollowCallback() {
                 
                    @Override
                    public void onSuccess() {
                        // The relabel is posted through the activity's post2. updateInstallState
                        // reads AppManager again, so the followed text appears only if the follow
                        // is now recorded there.
                        getActivity6().post2(new Runnable() {
                            @Override
                            public void run() {
                                updateInstallState(getData3().getPackageName());
                            }
                        });
                    }

				    // A failed follow changes nothing, and the button keeps its unfollowed label.
				    @Override
				    public void onFailure() {

					}
                });
            }
        }
    }

    /**
     * Supplies the remark for follow requests made by performButtonAction.
     */
    public String getReferer() {
        return "";
    }
}
