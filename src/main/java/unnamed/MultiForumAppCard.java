/*
 * Builds a card from top to bottom: an optional top divider, a clickable title row with a 更多
 * label, a one-line description, a horizontal strip of eight forum items, and a bottom divider.
 * The constructor builds the views and then the fixed set of items. refreshData later fills the
 * title, the description and up to eight items from the bound MultiForumInfo, and hides the unused
 * items. Every scroll writes the strip's horizontal offset into the data's count, and each refresh
 * replays it shortly afterwards, so a rebound card returns to the same offset. Clicks on the title
 * row or 更多 open either a banner list activity or the data's launch info.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.model.MultiForumAppInfo;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.MultiForumAppBannerActivity;
import com.priravan.market.ui.SearchActivity;

import java.util.ArrayList;
import java.util.List;

public class MultiForumAppCard extends AsyncIconHolder<MultiForumInfo> implements
        ObservableScrollView.ScrollListener, View.OnClickListener, PageRootView{

    /**
     * Exactly eight items, created once in addAppItems and reused on every refresh.
     */
    private List<ForumFollowItem> appItems = new ArrayList<ForumFollowItem>();
    private LinearLayout rootLayout;
    private TextView titleView;
    private TextView descriptionView;
    private TextView moreButton;
    private ObservableScrollView appScrollView;
    private LinearLayout appContainer;
    private View topDivider;
    private View bottomDivider;
    private boolean topDividerVisible = false;
    private boolean layoutSuppressed = false;//是否抑制重新布局

    public MultiForumAppCard(MarketBaseActivity context, MultiForumInfo pInfo,
            ListItemController controller,
            boolean needUnregOnDestroy,
            boolean topDividerVisible) {
        super(context, pInfo, controller, needUnregOnDestroy);
        // Must be stored before buildViews, which applies it through setTopDividerVisible; an
        // earlier call would be ignored because topDivider is still null.
        this.topDividerVisible = topDividerVisible;
        buildViews();
        // addAppItems adds to appContainer, so it has to run after buildViews.
        addAppItems();
    }

    public MultiForumAppCard(MarketBaseActivity context, MultiForumInfo pInfo,
            ListItemController controller,
            boolean needUnregOnDestroy) {
        this(context, pInfo, controller, false, needUnregOnDestroy);
    }

    @Override
    public void initViews() {
    }

    public void suspendLayout() {
        // While set, the root's requestLayout passes only if no request has ever passed before.
        layoutSuppressed = true;
    }

    public void resumeLayout() {
        layoutSuppressed = false;
    }

    public void buildViews() {
        rootLayout = new LinearLayout(getActivity6()) {
            // Turns true after the first forwarded request and stays true.
            private boolean requested = false;

            // 抑制布局期间只放行第一次布局请求
            @Override
            public void requestLayout() {
                if (!layoutSuppressed || !requested) {
                    requested = true;
                    super.requestLayout();
                }
            }

        };

        rootLayout.setOrientation(LinearLayout.VERTICAL);

        int commonPadding = getActivity6().getThemeDimenPixelSize(
                R.dimen.padding_5dp);

        // 关注论坛头部分割线
        topDivider = new View(activity);
        topDivider.setBackgroundDrawable(activity
                .getDrawableRes(R.drawable.tab_split_segment));
        LinearLayout.LayoutParams topDividerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, activity.dpToPx(8));
        rootLayout.addView(topDivider, topDividerParams);
        // False hides the divider with GONE, so it takes no space.
        setTopDividerVisible(topDividerVisible);

        // 1、标题 + 更多
        LinearLayout titleContainer = new LinearLayout(getActivity6());
        titleContainer.setId(R.id.text);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        titleContainer.setPadding(commonPadding, 0, commonPadding, 0);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.topMargin = commonPadding;
        rootLayout.addView(titleContainer, layoutParams1);
        // The title row and 更多 share this listener, and onClick does not tell them apart.
        titleContainer.setOnClickListener(this);

        titleView = new TextView(getActivity6());
        titleView.setTextColor(getActivity6().getThemeColor(R.color.app_text_primary_color));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity6()
                .getDimenPixelSize(R.dimen.home_page_module_title_textsize));
        titleView.setLines(1);
        titleView.setEllipsize(TruncateAt.END);
        // Zero width with weight 1 gives the title all the space left after 更多, and longer text is
        // ellipsized at the end.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        layoutParams2.rightMargin = getActivity6().dpToPx(6);
        titleContainer.addView(titleView, layoutParams2);

        moreButton = new TextView(getActivity6());
        moreButton.setId(R.id.extra_icon_one);
        moreButton.setText("更多");
        moreButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity6()
                .getDimenPixelSize(R.dimen.label_textsize));
        moreButton.setTextColor(getActivity6().getThemeColor(R.color.app_common_three_color));
        moreButton.setGravity(Gravity.CENTER);
        // -2 and -1 are WRAP_CONTENT width and MATCH_PARENT height, so 更多 spans the row height and
        // Gravity.CENTER centers it vertically.
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                -2,
                -1
        );
        titleContainer.addView(moreButton, layoutParams3);
        moreButton.setOnClickListener(this);

        // 2、关注论坛描述
        descriptionView = new TextView(getActivity6());
        descriptionView.setId(R.id.text);
        descriptionView.setPadding(commonPadding, 0, commonPadding, 0);
        descriptionView.setTextColor(getActivity6().getThemeColor(R.color.gray_3));
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity6()
                .getThemeDimenPixelSize(R.dimen.hint_textsize));
        descriptionView.setLines(1);
        descriptionView.setEllipsize(TruncateAt.END);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams4.topMargin = getActivity6().dpToPx(3);
        rootLayout.addView(descriptionView, layoutParams4);

        // 3、应用列表内容
        appScrollView = new ObservableScrollView(getActivity6());
        appScrollView.setId(R.id.item_desc);
        // Scroll callbacks reach onScrolled, which records the offset.
        appScrollView.setCallbacks(this);
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams5.topMargin = getActivity6().dpToPx(8);
        layoutParams5.bottomMargin = commonPadding;
        rootLayout.addView(appScrollView, layoutParams5);

        appContainer = new LinearLayout(getActivity6());
        appContainer.setOrientation(LinearLayout.HORIZONTAL);
        appContainer.setGravity(Gravity.CENTER_VERTICAL);
        // Left padding only; each item adds its own right margin in addAppItems.
        appContainer.setPadding(commonPadding, 0, 0, 0);
        ViewGroup.LayoutParams layoutParams66 = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        appScrollView.addView(appContainer, layoutParams66);

        bottomDivider = new View(activity);
        bottomDivider.setBackgroundDrawable(activity
                .getDrawableRes(R.drawable.tab_split_segment));
        LinearLayout.LayoutParams bottomDividerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, activity.dpToPx(8));
        rootLayout.addView(bottomDivider, bottomDividerParams);
    }

    /**
     * Before buildViews this does nothing, and it does not even store the flag.
     */
    public void setTopDividerVisible(boolean topDividerVisible) {
        if (topDivider != null) {
            this.topDividerVisible = topDividerVisible;
            int visibility = topDividerVisible ? View.VISIBLE : View.GONE;
            topDivider.setVisibility(visibility);
        }
    }

    public void addAppItems() {
        // The count 8 matches the cap in refreshData; items start with null data and are bound
        // later.
        for (int i = 0; i < 8; i++) {
            ForumFollowItem item = new ForumFollowItem(getActivity6(), null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    getActivity6().getThemeDimenPixelSize(
                            R.dimen.multi_follow_forum_width),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = getActivity6().getThemeDimenPixelSize(R.dimen.padding_4dp);
            appContainer.addView(item.getRootView(), layoutParams);
            appItems.add(item);
        }
    }

    @Override
    public void onScrolled(int l, int t, int oldl, int oldt) {
        // Stores the scroll view's current scrollX in the data's count so the offset survives
        // rebinding; nothing is stored while no data is bound.
        if (getData3() != null && appScrollView != null) {
            getData3().setCount(appScrollView.getScrollX());
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            // Suspending around setText stops the title change from requesting a relayout of the
            // card once the first request has gone through.
            suspendLayout();//暂停布局
            titleView.setText(title);
            resumeLayout();//恢复布局
        }
    }

    public void setDescription(String description) {
        if (descriptionView != null) {
            // Empty text hides the view with GONE; otherwise the view is made visible again, so a
            // reused card does not keep a hidden or stale description.
            if (StringUtils.isEmpty((CharSequence) description)) {
                descriptionView.setVisibility(View.GONE);
            } else {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(description);
            }
        }
    }

    public void refreshData() {
        MultiForumInfo multiForumInfo = getData3();
        if (multiForumInfo == null) return;

        setTitle(multiForumInfo.getTitle());

        // The description text is the string the parser stores under the package name.
        setDescription(multiForumInfo.getPackageName());
        List<MultiForumAppInfo> apps = multiForumInfo.getApps();

        // With no apps nothing below runs: the items keep their previous state, and neither the
        // ignored view nor the scroll offset is applied again.
        if (apps != null && apps.size() > 0) {
            // For example, 5 apps show items 0–4 and hide 5–7; 12 apps fill all eight and the
            // other four are not shown.
            int maxCount = Math.min(apps.size(),
                    8);
            for (int i = 0; i < appItems.size(); i++) {
                ForumFollowItem item = appItems.get(i);
                if (i < maxCount) {
                    // Order per item: make it visible, bind the app's forum, update its views,
                    // then run its show logic.
                    item.setContainerVisible(true);
                    item.setData(apps.get(i).getForum());
                    item.updateViews();
                    item.onShow();
                } else {
                    item.setContainerVisible(false);
                }
            }
            registerIgnoredView();
            restoreScrollPosition();
        }
    }

    public void registerIgnoredView() {
        // Hands the card's root to the host activity. ActionBarActivity is checked first,
        // SearchActivity gets its back-gesture ignore list, and any other activity gets nothing.
        if (getActivity6() instanceof ActionBarActivity) {
            ((ActionBarActivity) getActivity6())
                    .addIgnoredView(getRootView());

        } else if (getActivity6() instanceof SearchActivity) {
            ((SearchActivity) getActivity6())
                    .addBackGestrueIgnoreView(getRootView());
        }
    }

    public void restoreScrollPosition() {
        if (appScrollView != null) {
            // Delayed by 50 ms so the newly bound items are laid out before scrolling. The offset
            // is read from the data when the runnable runs, not when it is posted.
            getActivity6().postDelayed2(new Runnable() {
                @Override
                public void run() {
                    appScrollView.scrollTo(getData3().getCount(), 0);
                }
            }, 50);
        }
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    @Override
    public void onClick(View v) {
        // Both the title row and 更多 end up here; the clicked view is not checked.
        if (getData3() == null) {
            return;
        }

        final MultiForumInfo multiForumInfo = getData3();

        // Reports a fixed event id before navigating.
        StatsReporter.report(25165897L);

        // Without launch info, the intent carries the title, banner type 2 and EXTRA_IS_LOAD_DATA
        // false, while the app list itself is placed in the AppSessionState singleton instead of
        // the intent.
        if (multiForumInfo.getLaunchInfo() == null) {
            Intent intent = new Intent(activity,
                    MultiForumAppBannerActivity.class);
            intent.putExtra("EXTRA_IS_LOAD_DATA", false);
            intent.putExtra("EXTRA_TITLE",
                    multiForumInfo.getTitle());
            intent.putExtra("EXTRA_BANNER_TYPE",
                    2);
            AppSessionState.getInstance().setMultiForumApps(
                    multiForumInfo.getApps());
            activity.startActivity(intent);
        } else {
            // With launch info, ActionDispatcher handles the navigation and is given the data's
            // name.
            ActionDispatcher.getInstance().dispatch(
                    multiForumInfo.getLaunchInfo(), getActivity6(),
                    1,
                    multiForumInfo.getName());
        }
    }

    @Override
    public void onShow() {
    }
}
