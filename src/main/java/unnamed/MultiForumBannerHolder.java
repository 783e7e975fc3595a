/*
 * Shows a titled row of up to eight forum app cards in a horizontal scroll view. An optional top
 * divider sits above it, and a subtitle and a bottom divider below. The constructor builds the
 * views and then the cards; refreshApps later rebinds the title, subtitle and cards, reusing cards
 * by index. The scroll offset is saved into the page data's page size by onScrolled and restored
 * by scrollToStart after a refresh. A loading flag lets the root layout skip repeated layout
 * requests while the title text is set. Any click opens the full banner list or dispatches the
 * page's launch info.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.MultiForumAppInfo;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.MultiForumAppBannerActivity;
import com.priravan.market.ui.SearchActivity;

import java.util.ArrayList;
import java.util.List;

public class MultiForumBannerHolder extends AsyncIconHolder<MultiForumPageInfo> implements
        ObservableScrollView.ScrollListener, View.OnClickListener, PageRootView {

    private LinearLayout rootLayout;
    
    private TextView titleView;
    
    private TextView subtitleView;
    
    private TextView moreView;
    
    private ObservableScrollView horizontalScroll;
    
    private LinearLayout appContainer;
    
    /**
     * Grows in addApps and refreshApps and is never shrunk; cards beyond the current app count
     * stay here but are removed from the container.
     */
    private List<ForumAppCard> appHolders = new ArrayList<ForumAppCard>();
    
    /**
     * Read by the root layout's requestLayout override; setTitle sets it around each text change.
     */
    private boolean loading = false;
    
    private View topDivider;
    
    private View bottomDivider;
    
    private boolean showDivider = false;

    /**
     * createViews must run before addApps, which adds cards to appContainer.
     */
    public MultiForumBannerHolder(MarketBaseActivity activity, MultiForumPageInfo data,
            ListItemController controller, boolean forceRefresh, boolean showDivider) {
        super(activity, data, controller, forceRefresh);
        this.showDivider = showDivider;
        createViews();
        addApps();
    }
    
    public MultiForumBannerHolder(MarketBaseActivity activity,
            MultiForumPageInfo data, ListItemController controller, boolean showDivider) {
        this(activity, data, controller, false, showDivider);
    }
    
    public void startLoading() {
        loading = true;
    }
    
    public void endLoading() {
        loading = false;
    }
    
    public void createViews() {
        // When not loading, every request passes. While loading, a request passes only if no
        // request has ever passed before, because requested is set once and never cleared.
        rootLayout = new LinearLayout(getActivity()) {
            private boolean requested = false;
            @Override
            public void requestLayout() {
                if (!loading || !requested) {
                    requested = true;
                    super.requestLayout();
                }
            }
        };
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setId(2131297166);
        // One theme padding is used for the title row, subtitle, container left edge and several
        // top margins.
        int padding = getActivity().getThemeDimenPixelSize(2131165722);
        rootLayout.setOnClickListener(this);
        
        topDivider = new View(activity);
        topDivider.setBackgroundDrawable(activity.getDrawableRes(2131231199));
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, activity.dpToPx(8.0F));
        rootLayout.addView(topDivider, lp2);
        // Called after topDivider exists, because setDividerVisible does nothing while it is null.
        setDividerVisible(showDivider);
        
        LinearLayout title = new LinearLayout(getActivity());
        title.setId(2131296425);
        title.setOrientation(LinearLayout.HORIZONTAL);
        title.setPadding(padding, 0, padding, 0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = padding;
        rootLayout.addView(title, params);
        title.setOnClickListener(this);
        
        titleView = new TextView(getActivity());
        titleView.setTextColor(getActivity().getThemeColor(2131099859));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(2131166028));
        titleView.setLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        tp.rightMargin = getActivity().dpToPx(6.0F);
        title.addView(titleView, tp);
        
        moreView = new TextView(getActivity());
        moreView.setId(2131296424);
        moreView.setText("更多");
        moreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(2131165648));
        moreView.setTextColor(getActivity().getThemeColor(2131099861));
        moreView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams mp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        title.addView(moreView, mp);
        moreView.setOnClickListener(this);
        
        subtitleView = new TextView(getActivity());
        subtitleView.setId(2131296425);
        subtitleView.setPadding(padding, 0, padding, 0);
        subtitleView.setTextColor(getActivity().getThemeColor(2131099857));
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getThemeDimenPixelSize(2131166025));
        subtitleView.setLines(1);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams sParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        sParams.topMargin = getActivity().dpToPx(3.0F);
        rootLayout.addView(subtitleView, sParams);
        
        horizontalScroll = new ObservableScrollView(getActivity());
        horizontalScroll.setId(2131296436);
        horizontalScroll.setCallbacks(this);
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        scrollParams.topMargin = getActivity().dpToPx(8.0F);
        rootLayout.addView(horizontalScroll, scrollParams);
        
        appContainer = new LinearLayout(getActivity());
        appContainer.setOrientation(LinearLayout.HORIZONTAL);
        appContainer.setGravity(Gravity.CENTER_VERTICAL);
        appContainer.setPadding(padding, 0, 0, 0);
        horizontalScroll.addView(appContainer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        
        bottomDivider = new View(activity);
        bottomDivider.setBackgroundDrawable(activity.getDrawableRes(2131231199));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, activity.dpToPx(8.0F));
        lp.topMargin = padding;
        rootLayout.addView(bottomDivider, lp);
    }
    
    public void setDividerVisible(boolean visible) {
        // Only the top divider is toggled; the bottom divider always stays visible.
        if (topDivider == null) return;
        showDivider = visible;
        int visibility = visible ? View.VISIBLE : View.GONE;
        topDivider.setVisibility(visibility);
    }
    
    public void addApps() {
        final List apps = getData().getApps();
        // At most eight cards are built; each gets its app through its constructor and reads its
        // referer from the current page name when asked.
        final int length =  Math.min(apps.size(), 8);
        for (int i = 0; i < length; i++) {
            ForumAppCard card = new ForumAppCard(getActivity(), (MultiForumAppInfo) apps.get(i), null, false) {
                @Override
                public String getReferer() {
                    return MultiForumBannerHolder.this.getData().getName();
                }
            };
            card.setButtonMode(getData().getPageNo());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    getActivity().getThemeDimenPixelSize(2131165320), LayoutParams.WRAP_CONTENT);
            params.rightMargin = getActivity().getThemeDimenPixelSize(2131165319);
            appContainer.addView(card.getRootView(), params);
            appHolders.add(card);
        }
    }
    
    public void setTitle(String title) {
        if (titleView != null) {
            // The text change runs with loading set, so the layout request it causes passes only
            // if none has passed before.
            startLoading();
            titleView.setText(title);
            endLoading();
        }
    }
    
    @Override
    public void onDataChanged() {
        // Refreshes every card held, including ones not currently in the container.
        if (appHolders == null || appHolders.size() <= 0) return;
        for (int i = 0; i < appHolders.size(); i++) {
            appHolders.get(i).refreshState((Integer) null);
        }
    }
    
    /**
     * 继续gif的播放
     */
    @Override
    public void resumeGif() {
        final List apps = getData().getApps();
        // Resumes the first min(8, app count) cards; appHolders must hold at least that many.
        final int count = Math.min(8, apps.size());
        for (int i = 0; i < 8; i++) {
            
            if (i < count) {
                appHolders.get(i).resumeGif();
            }
        }
    }
    
    public void setSubtitle(String text) {
        if (subtitleView != null) {
            if (StringUtils.isEmpty(text)) {
                subtitleView.setVisibility(View.GONE);
            } else {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(text);
            }
        }
    }
    
    public void refreshApps() {
        // A null page returns before anything changes. A null app list returns after the title and
        // subtitle are set. An empty list leaves the previous cards on screen. The subtitle shows
        // the page name.
        final MultiForumPageInfo pageInfo = getData();
        if (pageInfo == null) {
            return;
        }
        setTitle(pageInfo.getTitle());
        setSubtitle(pageInfo.getName());
        final List apps = pageInfo.getApps();
        if (apps == null) {
            return;
        }
        if (apps.size() > 0) {
            final int length =  Math.min(apps.size(), 8);
            // The container is cleared and refilled in order. Existing cards are rebound by index,
            // and only missing ones are created.
            appContainer.removeAllViews();
            for (int i = 0; i < length; i++) {
                ForumAppCard card = null;
                if (i < appHolders.size()) {
                    card = appHolders.get(i);
                } else {
                    // This referer reads the name of the page captured at refresh time, while
                    // cards from addApps read getData() when asked.
                    card = new ForumAppCard(getActivity(), (MultiForumAppInfo) apps.get(i), null, false) {
                        @Override
                        public String getReferer() {
                            return pageInfo.getName();
                        }
                    };
                    appHolders.add(card);
                }
                card.setButtonMode(getData().getPageNo());
                card.bindAppInfo((AppInfo) apps.get(i));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        getActivity().getThemeDimenPixelSize(2131165320), LayoutParams.WRAP_CONTENT);
                params.rightMargin = getActivity().getThemeDimenPixelSize(2131165319);
                appContainer.addView(card.getRootView(), params);
            }
            scrollToStart();
            registerIgnoredView();
        }
    }
    
    public void registerIgnoredView() {
        if (this.getActivity() instanceof ActionBarActivity) {
            ((ActionBarActivity) this.getActivity()).addIgnoredView(
                    getRootView());
        } else if (this.getActivity() instanceof SearchActivity) {
            ((SearchActivity) this.getActivity()).addBackGestrueIgnoreView(
                    getRootView());
        }
    }
    
    public void scrollToStart() {
        // Restores the horizontal offset that onScrolled saved in the page size. It is posted with
        // a 50 ms delay instead of applied at once.
        if (horizontalScroll != null) {
            getActivity().postDelayed(new Runnable() {
                @Override
                public void run() {
                    horizontalScroll.scrollTo(getData().getPageSize(), 0);
                }
            }, 50L);
        }
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onScrolled(int left, int top, int oldLeft, int oldTop) {
        if (getData() == null || horizontalScroll == null) return;
        // Saves the current horizontal offset into the page data so a later refresh can restore
        // it.
        getData().setPageSize(horizontalScroll.getScrollX());
    }

    @Override
    public void initViews() {
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    @Override
    public void onClick(View view) {
        // The stat is reported before the null check, so it is sent even without data. Without
        // launch info, the banner list activity is opened and the app list is handed over through
        // AppSessionState; otherwise the launch info is dispatched with the page name as referer.
        StatsReporter.report(25165863L);
        if (getData() == null) return;
        final MultiForumPageInfo pageInfo = getData();
        
        if (pageInfo.getLaunchInfo() == null) {
            Intent intent = new Intent(activity, MultiForumAppBannerActivity.class);
            intent.putExtra("EXTRA_IS_LOAD_DATA", false);
            intent.putExtra("EXTRA_TITLE", pageInfo.getTitle());
            intent.putExtra("EXTRA_BANNER_TYPE", 1);
            AppSessionState.getInstance().setMultiForumApps(pageInfo.getApps());
            activity.startActivity(intent);
        } else {
            ActionDispatcher.getInstance().dispatch(pageInfo.getLaunchInfo(),
                    getActivity(), 1, pageInfo.getName());
        }
    }
}
