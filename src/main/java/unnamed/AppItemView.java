/*
 * Builds and drives one recommended-app row in a list: a clickable header, an inner AppItemView3
 * that shows the app, and an optional container that can later hold a related-apps card.
 * createViews stacks these parts in order through the overridable createHeaderLayout,
 * createInnerList and createExtraView, which subclasses replace to change the header or drop the
 * extra area. Binding, GIF resume, show and init calls go to the base class first and then to the
 * inner list. On each update, loadAds checks that the row is expanded and eligible, then posts
 * work that attaches recommendation info to the app and has the adapter redraw the item.
 */
package unnamed;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.ImageFrame;
import com.priravan.market.ui.widget.MarketProgressBar;

/**
 * 推荐软件列表项
 */
public class AppItemView extends AppItemBase implements AppItemView3.Listener {

    /**
     * This flag gates setSubCard and loadAds. Nothing in this class sets it to true, so callers
     * must call setExpanded(true) before either method does anything.
     */
    private boolean expanded = false;

    @Override
    public void bindData(Object data) {
        // Rebinding goes through bindAppInfo so the inner list receives the new banner as well.
        bindAppInfo((SingleColumnsBanner) data);
    }

    public AppItemView(MarketBaseActivity activity, AbsListView parent, SingleColumnsBanner data,
                       ViewGroup.LayoutParams params, boolean showIndexer, boolean showBar,
                       ListItemController adapter) {
        super(activity, parent, data, params, showIndexer, showBar, adapter);
        // A null banner skips binding, and the row stays unbound until bindData is called.
        if (data != null) {
            bindAppInfo(data);
        }
    }

    public AppItemView(MarketBaseActivity activity, AbsListView parent, SingleColumnsBanner data, boolean showIndexer,
                       boolean showBar, ListItemController adapter) {
        // List rows default to wrap-content size in both directions.
        this(activity, parent, data, new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT), showIndexer, showBar, adapter);
    }

    private View getHeaderView() {
        return this.headerLayout;
    }

    /**
     * Attaches the header click handler for this banner and resets the inner list's item state for
     * the current position. Call it after createViews, because both the header and the inner list
     * are built there and are skipped while null.
     */
    public void bindItem(final SingleColumnsBanner banner) {

        if (getHeaderView() != null) {
            getHeaderView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (banner != null) {
                        // A click within 500 ms of the previous one is ignored, so a double tap
                        // dispatches only once.
                        if (!ViewUtils.isRepeatedClick(500)) {

                            StatsReporter.report(getStatId(0));
                            AdStatistics.getInstance().reportClicked(banner);
                            banner.setBaseInfo((BaseInfo) banner.getBaseInfo());

                            // The fourth argument is 27 for a selected banner and 1 otherwise.
                            ActionDispatcher.getInstance().dispatch(
                                    banner.getBaseInfo(),
                                    getPosition(),
                                    getActivity(),
                                    banner.isSelected() ? 27 : 1,
                                    banner.getSource());
                        }
                    }
                }
            });
        }

        if (innerList != null) {
            innerList.setItemAt(getPosition(), false);
        }
    }

    public AppItemView3 getInnerList() {
        return this.innerList;
    }

    @Override
    public void onDataChanged() {
        if (innerList != null) {
            // A data change refreshes only the inner list; the header keeps what was bound.
            innerList.refreshState();
        }
    }

    @Override
    public void bindAppInfo(final SingleColumnsBanner banner) {
        // The base class binds the shared header views first; the inner list then gets the banner
        // and its app info.
        super.bindAppInfo(banner);
        if (innerList != null) {
            innerList.bindData(banner, banner.getAppInfo());
        }
    }

    @Override
    public void resumeGif() {
        // GIF playback resumes in the row itself, in its inner list and, once setSubCard has
        // attached a card, in that card.
        super.resumeGif();
        if (innerList != null) {
            innerList.resumeGif();
        }
        if (subCard != null) {
            subCard.resumeGif();
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        if (innerList != null) {
            innerList.onShow();
        }
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void initViews() {
        super.initViews();
        if (innerList != null) {
            innerList.initViews();
        }
    }

    @Override
    public void createViews(final MarketBaseActivity activity) {

        rootLayout = new LinearLayout(activity) {

            private boolean layoutDone = false;

            @Override
            public void requestLayout() {
                // Layout requests pass through unless layoutDone is set and lockLayout is in
                // effect. lockLayout and unlockLayout toggle the shared layoutLocked flag.
                if (!layoutDone || !layoutLocked) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
            }
        };
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        // The header is created first so that headerLayout exists for bindItem. The inner list
        // follows as the footer, then the optional extra area, stacked top to bottom.
        headerLayout = createHeaderLayout();
        headerLayout.setBackgroundDrawable(getActivity().getThemeDrawable(2131230852));
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(headerLayout, headerParams);

        footerView = createInnerList();
        LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(footerView, footerParams);

        // A subclass can return null here to leave out the extra area.
        View extraView = createExtraView();
        if (extraView != null) {
            LinearLayout.LayoutParams extraParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rootLayout.addView(extraView, extraParams);
        }
    }

    public boolean hasExtraChildren() {
        // True only once a view, such as the card added by setSubCard, has been put in the extra
        // area. loadAds uses this check to stop early when the area is already filled.
        return extraContainer != null
                && extraContainer.getChildCount() > 0;
    }

    public RelatedAppsCard getSubCard() {
        return this.subCard;
    }

    protected View createExtraView() {
        extraContainer = new FrameLayout(getActivity());
        return extraContainer;
    }

    public void setSubCard(RelatedAppsCard subCard) {
        // A card is accepted only while the row is expanded; otherwise the argument is dropped and
        // any earlier card stays. Listeners are registered before the card's view is added to the
        // extra container.
        if (subCard != null && isExpanded()) {
            this.subCard = subCard;
            subCard.registerListeners();
            extraContainer.addView(subCard.getRootView(),
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Each guard returns early in one case: no banner, no app info, a collapsed row,
     * recommendations turned off for the app, an extra area that is already filled, or a disabled
     * network. When every check passes, the update is handed to the activity's post2 rather than
     * run inline.
     */
    public void loadAds(final SingleColumnsBanner banner) {
        if (banner == null) {
            return;
        }

        final AppInfo appInfo = banner.getAppInfo();
        if (appInfo == null) {
            return;
        }

        if (!isExpanded()) {
            return;
        }

        if (!appInfo.isShowRecommend()) {
            return;
        }

        if (hasExtraChildren()) {
            return;
        }

        if (MarketApplication.isNetworkDisabled()) {
            return;
        }

        getActivity().post2(new Runnable() {

            @Override
            public void run() {
                // The banner gets load state 34 before the recommendation info is built. That info
                // carries the app's package name and its comment list as tips.
                banner.setLoadState(34);
                DownloadRecommInfo recommInfo = new DownloadRecommInfo();
                recommInfo.setPkgName(appInfo.getPackageName());
                recommInfo.setTips(appInfo.getCommentList());
                appInfo.setRecommInfo(recommInfo);

                // Only the two adapter types get a per-item update. Any other controller just gets
                // notifyDataSetChanged, and a null controller is skipped.
                ListItemController ad = getParent2();
                if (ad instanceof AbstractAppListAdapter) {
                    ((AbstractAppListAdapter) ad).refreshItem(getPosition(), banner);
                } else if (ad instanceof HomeFeaturedAdapter) {
                    ((HomeFeaturedAdapter) ad).updateItemAt(getPosition(), banner);
                }

                if (ad != null) {
                    ad.notifyDataSetChanged();
                }
            }
        });
    }

    public View getFooterView() {
        return footerView;
    }

    protected LinearLayout createHeaderLayout() {
        LinearLayout h = new LinearLayout(activity);
        h.setOrientation(LinearLayout.HORIZONTAL);
        int padding = getActivity().getDimenPixelSize(2131165346);
        // The sides and top are padded but not the bottom, so the header sits flush against the
        // inner list.
        h.setPadding(padding, padding, padding, 0);

        // 图标
        RelativeLayout iconContainer = new RelativeLayout(getActivity());

        iconFrame = new ImageFrame(getActivity());

        iconContainer.addView(iconFrame);
        gifIcon = new GifImageView(getActivity());
        iconContainer.addView(gifIcon);

        ImageView errorView = createPlaceholder();
        iconContainer.addView(errorView);

        int size = getActivity().getDimenPixelSize(2131165347);
        // The icon height is a fixed fraction of its width. For example, a width of 340 px gives
        // (int)(340 * 0.5588235) = 190 px.
        int h2 = (int) (size * 0.5588235f);
        h.addView(iconContainer, new LinearLayout.LayoutParams(size, h2));

        RelativeLayout textContainer = new RelativeLayout(getActivity());

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, h2);
        textParams.leftMargin = getActivity()
                .getThemeDimenPixelSize(2131165345);
        h.addView(textContainer, textParams);

        titleText = new TextView(getActivity());
        titleText.setId(R.id.title);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
                .getDimenPixelSize(2131165759));
        titleText.setTextColor(getActivity()
                .getThemeColor(2131099859));
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setLines(3);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        textContainer.addView(titleText, params);

        return h;
    }

    protected View createInnerList() {
        // getData3 is cast both to AppBaseInfo2 and to SingleColumnsBanner, so the row's data must
        // fit both types before this runs.
        innerList = new AppItemView3(activity, (AppBaseInfo2) getData3(), getParent2(),
                ((SingleColumnsBanner) getData3()).getAppInfo()) {

            @Override
            public long getStatId(int pos) {
                // The inner list takes its statistics ids from this row. A subclass that overrides
                // getStatId therefore also changes what the inner list reports.
                return AppItemView.this.getStatId(pos);
            }
        };
        innerList.setListener(this);
        return innerList.getRootView();
    }

    @Override
    protected int getContentHeight() {
        // The content height is the inner list's height, which is 0 until that view has been laid
        // out.
        return getFooterView().getHeight();
    }

    @Override
    public void onDetached() {
    }

    @Override
    protected void release() {
    }

    @Override
    public View createProgressLayout() {
        RelativeLayout layout = new RelativeLayout(getContext()) {

            @Override
            public void setPressed(boolean pressed) {
                // 父View已按下时不跟随按下状态
                if (pressed && getParent() instanceof View
                        && ((View) getParent()).isPressed()) {
                    return;
                }
                super.setPressed(pressed);
            }
        };

        actionButton = new TextView(getContext());
        actionButton.setGravity(Gravity.CENTER);
        actionButton
                .setBackgroundDrawable(getActivity().getThemeDrawable(
                        2131231216));
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
                .getDimenPixelSize(2131165738));
        // Duplicating the parent state lets the button show the layout's pressed state, which the
        // override above keeps off while the whole row is pressed.
        actionButton.setDuplicateParentStateEnabled(true);
        actionButton.setTextColor(getActivity().getThemeColorStateList(
                2131099849));

        // The button and the progress bar get the same size and the same right-centred spot. The
        // bar is added last, so it draws on top whenever it is visible.
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                getActivity().getThemeDimenPixelSize(2131165762),
                getActivity().getThemeDimenPixelSize(2131165766));
        rp.addRule(RelativeLayout.CENTER_VERTICAL);
        rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout.addView(actionButton, rp);

        progressBar = new MarketProgressBar(getActivity());
        progressBar.setBackgroundDrawable(getActivity().getThemeDrawable(
                2131231216));
        initProgress();
        progressBar.setProgressTextSize(
                getActivity().getThemeDimenPixelSize(2131165689));
        progressBar.setProgressTextColor(getActivity().getThemeColor(
                2131099849));
        progressBar.setDuplicateParentStateEnabled(true);
        setProgressVisible(false);

        rp = new RelativeLayout.LayoutParams(
                getActivity().getThemeDimenPixelSize(2131165762),
                getActivity().getThemeDimenPixelSize(2131165766));
        rp.addRule(RelativeLayout.CENTER_VERTICAL);
        rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout.addView(progressBar, rp);

        // Taps anywhere in this layout go to this row's onClick rather than to the button alone.
        layout.setOnClickListener(this);

        return layout;
    }

    @Override
    public void showToast(CharSequence txt, int pos) {
    }

    @Override
    public void lockLayout() {
        // The root layout's requestLayout override reads this flag.
        layoutLocked = true;
    }

    @Override
    public void unlockLayout() {
        layoutLocked = false;
    }

    @Override
    public void onUpdated() {
        // Every update retries loadAds. Its guards return early once the row has a filled extra
        // area or is not eligible.
        loadAds((SingleColumnsBanner) getData3());
    }

    public boolean canShowAd() {
        return checkAdReady();
    }

    public boolean checkAdReady() {
        // Without a controller, only the picture-loading setting decides. With one, the controller
        // must also report that it is ready.
        ListItemController parent = getParent2();
        if (parent != null) {
            return isPicLoadAllowed() && getParent2().isReady();
        } else {
            return isPicLoadAllowed();
        }
    }

    public boolean isPicLoadAllowed() {
        return AppSettings.getInstance(getActivity()).isPicLoadAllowed();
    }

    /**
     * The related-apps card added by setSubCard; null until then.
     */
    private RelatedAppsCard subCard;
    /**
     * The inner list's root view, returned by getFooterView and measured by getContentHeight.
     */
    protected View footerView;
    /**
     * Holds the sub-card. It stays null when a subclass's createExtraView does not call this
     * version.
     */
    private FrameLayout extraContainer;
    /**
     * Created by createInnerList; the null checks around it cover calls made before that runs.
     */
    private AppItemView3 innerList;
    /**
     * Assigned in createViews and used by bindItem as the click target.
     */
    protected LinearLayout headerLayout;
}
