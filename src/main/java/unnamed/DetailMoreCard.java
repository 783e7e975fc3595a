/*
 * Builds a horizontally scrolling card of eight app item holders under a transparent title bar
 * with a right-aligned more label, and routes clicks by the group's status. initViews wraps the
 * parent's layout in a RelativeLayout, moves the scroll view down by the title-bar height and lays
 * the bar from getCurrentImageKey over it. Status 0 defers to the parent for more-label visibility
 * and clicks. Status 1 opens a recommend list after registering the group with StateManager, and
 * status 2 opens a user-download list using the app passed to setAppInfo.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.RecommendAppListActivity;
import com.priravan.market.ui.SearchActivity;
import com.priravan.market.ui.UserDownloadMoreActivity;

import java.util.List;

public class DetailMoreCard extends MultiFlowBannerHolder {
    private RelativeLayout rootLayout;
    /**
     * Read only on the status-2 click path, where it supplies the package-name extra; while it is
     * null that click does nothing.
     */
    private AppInfo appInfo;

    @Override
    public View getRootView() {
        return getRootLayout();
    }

    public DetailMoreCard(MarketBaseActivity activity, AppGroupInfo item, ListItemController controller,
            boolean enforceFooter, StatsProvider stats) {
        super(activity, item, controller, enforceFooter, stats, 0.3859649F);
    }

    public void setAppInfo(AppInfo info) {
        appInfo = info;
    }

    @Override
    public ViewGroup getRootLayout() {
        return rootLayout;
    }

    @Override
    public void initViews() {
        super.initViews();

        // Created here rather than in the constructor, so getRootLayout and getRootView return
        // null until initViews has run.
        rootLayout = new RelativeLayout(getHostActivity());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The parent's own root becomes the first child at full width, so the title bar added last
        // is drawn above it.
        rootLayout.addView(super.getRootLayout(), params);

        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // The scroll view is pushed down by the title-bar height so its content starts below the
        // bar, which later gets the same height.
        params.topMargin = getTitleBarHeight();
        scrollList.getScrollView().setLayoutParams(params);

        View key = getCurrentImageKey();
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getTitleBarHeight());
        rootLayout.addView(key, params);
    }

    /**
     * Despite its name, this builds and returns the title bar, assigning the shared titleBar,
     * moreView and titleView fields. Both the bar and the more label use this card as click
     * listener, and onClick tells them apart by comparing the clicked view with moreView.
     */
    public View getCurrentImageKey() {
        titleBar = new RelativeLayout(getHostActivity());
        titleBar.setId(10);
        titleBar.setOnClickListener(this);
        titleBar.setBackgroundColor(Color.TRANSPARENT);

        moreView = new TextView(getHostActivity());
        // The id is needed because the title view is placed LEFT_OF this view.
        moreView.setId(2);
        moreView.setSingleLine();
        moreView.setEllipsize(TextUtils.TruncateAt.END);
        moreView.setText("更多");
        moreView.setOnClickListener(this);
        moreView.setClickable(true);
        moreView.setGravity(Gravity.BOTTOM);
        moreView.setTextColor(getHostActivity().getThemeColor(2131099861));
        moreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getHostActivity().getDimenPixelSize(2131165648));
        moreView.setPadding(getHostActivity().getDimenPixelSize(2131165337), activity.dpToPx(10f), getHostActivity().getDimenPixelSize(2131165337), 0);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        titleBar.addView(moreView, params);

        titleView = new TextView(getHostActivity());
        titleView.setText("这里是标题!");
        titleView.setSingleLine();
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setPadding(getHostActivity().dpToPx(12f),activity.dpToPx(10f),getHostActivity().dpToPx(12f),0);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getHostActivity().getDimenPixelSize(2131166028));
        titleView.setTextColor(getHostActivity().getThemeColor(2131099859));
        RelativeLayout.LayoutParams typeParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Full width placed left of the more label makes the title take the remaining space and
        // ellipsize instead of running under the label.
        typeParams.addRule(RelativeLayout.LEFT_OF, moreView.getId());
        typeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        typeParams.rightMargin = getHostActivity().dpToPx(3f);
        titleBar.addView(titleView, typeParams);

        return titleBar;
    }

    @Override
    public void updateMoreVisibility(AppGroupInfo item) {
        if (item == null) {
            return;
        }
        if (item.getStatus() == 0) {
            super.updateMoreVisibility(item);
        }
        else if (item.getStatus() == 1
                || item.getStatus() == 2) {
            int itemCount = getItemCount();
            if (itemCount == 4) {
                moreView.setVisibility(View.GONE);
            } else if (itemCount > 4) {
                moreView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void registerIgnoredView() {
        // Each host type exposes its gesture-ignore list through a different call, so the root
        // layout is registered with whichever one matches and other hosts register nothing.
        // Exceptions from the detail-activity call chain are discarded.
        if (getHostActivity() instanceof AppDetailsActivity) {
            try {
                ((AppDetailsActivity) getHostActivity()).getDetailView().getReturnGesture().addIgnoredView(rootLayout);
            } catch (Exception e) {
            }
        } else if (getHostActivity() instanceof ActionBarActivity) {
            ((ActionBarActivity) getHostActivity()).addIgnoredView(rootLayout);
        } else if (getHostActivity() instanceof SearchActivity) {
            ((SearchActivity) getHostActivity()).addBackGestrueIgnoreView(rootLayout);
        }
    }

    @Override
    public void onClick(View v) {
        AppGroupInfo item = getData();
        if (item == null) {
            return;
        }
        if (item.getStatus() == 0) {
            super.onClick(v);
        }
        else if (item.getStatus() == 1) {
            if (item.getAppList().size() <= 4) {
                return;
            }
            if (v == moreView) {
                StatsReporter.report(getStatIdAt(4));
            } else {
                StatsReporter.report(getBottomStatId());
            }

            // The target activity gets no extras, so the group is handed to StateManager before
            // the activity starts.
            StateManager.getInstance().register(item);
            Intent intent = new Intent(getHostActivity(), RecommendAppListActivity.class);
            getHostActivity().startActivity(intent);

        }
        else if (item.getStatus() == 2) {
            if (appInfo == null) {
                return;
            }
            if (v == moreView) {
                StatsReporter.report(17891364L);
            } else {
                StatsReporter.report(17891329L);
            }

            Intent intent = new Intent(activity, UserDownloadMoreActivity.class);
            intent.putExtra("EXTRA_TITLE", getData().getGroupTitle());
            intent.putExtra("EXTRA_PKG_NAME", appInfo.getPackageName());
            activity.startActivity(intent);
        }
    }

    @Override
    public int getTitleBarHeight() {
        return getHostActivity().getThemeDimenPixelSize(2131165340);
    }

    @Override
    protected void createItemHolders() {
        // Always creates eight holders whatever the group size; bindItems resizes only the first
        // getItemCount of them.
        for (int i = 0; i < 8; i++) {
            ProgressItem holder = new ProgressItem(getHostActivity(), null, getParentView(), forceRefresh, getData().getSelectedIndex()) {
                @Override
                protected int getLogCodeForType(int t) {
                    if (DetailMoreCard.this.getData().getStatus() == 2) {
                        if (t == 0) {
                            return 17891347;
                        } else if (t == 5) {
                            return 17891348;
                        } else if (t == 8) {
                            return 17891363;
                        }
                    } else {
                        if (t == 0) {
                            return (int) DetailMoreCard.this.getStatIdAt(1);
                        }
                        if (t == 5) {
                            return (int) DetailMoreCard.this.getStatIdAt(2);
                        } else if (t == 8) {
                            return (int) DetailMoreCard.this.getStatIdAt(3);
                        }
                    }
                    return 0;
                }

                @Override
                public float getScale() {
                    return DetailMoreCard.this.getScrollList().getDeviceFactor();
                }
            };
            getItems().add(holder);
            holder.setPosition(i, false);
            // Uses the itemWidth field as it stands when the holders are created; bindItems sets
            // the width again once the item count is known.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth,  LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            contentContainer.addView(holder.getRootView(), params);
        }
    }

    @Override
    protected void bindItems() {
        super.bindItems();

        List<DownloadRecommendHolder> holders = getItems();
        if (holders != null && holders.size() > 0) {
            // Read once per bind because the width depends on the current item count.
            int itemWidth = getItemWidth();
            for (int i = 0; i < getItemCount(); i++) {
                View view = holders.get(i).getRootView();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                if (params.width != itemWidth) {
                    params.width = itemWidth;
                    view.setLayoutParams(params);
                }
            }
        }
        // The host's detail theme is applied again on every bind so the newly bound holders take
        // its colours.
        onThemeInfo(getHostActivity().getDetailTheme());
    }

    @Override
    public void onThemeInfo(DetailThemeInfo themeInfo) {
        // A null theme or theme id 0 keeps the current colours and also skips the parent's
        // handling.
        if (themeInfo == null || themeInfo.getThemeId() == 0) {
            return;
        }
        super.onThemeInfo(themeInfo);

        int count = getItemCount();

        for (int i = 0; i < count; i++) {
            ((DownloadRecommendHolder) getItems().get(i)).onThemeInfo(themeInfo);
        }
    }

    @Override
    public int getItemWidth() {
        int count = getItemCount();
        if (count == 4) {
            return (int) (getHostActivity().getScreenWidth() / 4f);
        }
        return (int) (getHostActivity().getScreenWidth() * 2 / 9f);
    }

    @Override
    public int getItemGap() {
        return 0;
    }

    @Override
    public int getLeftBlankWidth() {
        return 0;
    }

    @Override
    public View createTitleBar() {
        // The title bar is built by getCurrentImageKey in initViews instead.
        return null;
    }

    @Override
    public View createDescView() {
        return null;
    }

    @Override
    protected int getPlaceholderResId() {
        return 2131230852;
    }

}
