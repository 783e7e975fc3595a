/*
 * Fills a three-column RecyclerView grid with app cells built entirely in code. Each cell has a
 * content area (static icon, animated icon, pressed overlay and name) above a bottom area holding
 * a progress-bar button. createItemHolder wraps a freshly built view tree in a
 * RecycleUserDownOtherHolder. bindItemHolder gives that holder its AppInfo, sets it up and records
 * it by aid in the map the caller passed to the constructor. mAppName, mGifIcon, mImgIcon and
 * mTxtOp are overwritten whenever a cell is built, so they refer only to the most recently built
 * cell.
 */
package com.priravan.market.ui.adapter;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.ralrenex.market.R;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.ui.widget.recycler.MarketRecyclerViewAdapter;
import com.priravan.market.ui.widget.recycler.RecycleUserDownOtherHolder;

import java.util.List;
import java.util.Map;

public class RecycleUserOtherDownloadAdapter extends MarketRecyclerViewAdapter<AppInfo> {
    /**
     * Given to the root of every cell.
     */
    protected static final int ITEM_ROOT_ID = 32;
    /**
     * Read by each cell root's requestLayout override. Both flags start false, so layout requests
     * go through by default.
     */
    boolean mForceLayout = false;
    protected boolean mBlockLayout = false;
    /**
     * Maps aid to the holder most recently bound for that app. Entries are added or overwritten
     * here and never removed, so a recycled holder rebound to another app also stays under its old
     * aid.
     */
    private Map<Long, RecycleUserDownOtherHolder> mRecycleUserDownOtherHolderCache;


    public RecycleUserOtherDownloadAdapter(MarketBaseActivity activity, List<? extends AppInfo> datas,
                                      Map<Long, RecycleUserDownOtherHolder> recycleUserDownOtherHolderCache) {
        super(activity, datas);
        mRecycleUserDownOtherHolderCache = recycleUserDownOtherHolderCache;
    }

    @Override
    public int getSpanCount() {
        return 3;
    }

    /**
     * No bounds check; an out-of-range position throws from the data list.
     */
    @Override
    public AppInfo getItem(int position) {
        return getData().get(position);
    }

    @Override
    public int getCount() {
        return getData().size();
    }


    /**
     * Used as the content container's id, which the bottom view is placed below.
     */
    protected static final int UIINTERACT = 0x00000010;
    protected TextView mAppName;
    protected GifImageView mGifIcon;
    protected IconView mImgIcon;

    /**
     * Root of one cell: the content view is full width and centered, and the bottom view, if any,
     * sits below it with a top margin.
     */
    public View initItemView() {
        RelativeLayout root = new RelativeLayout(getActivity()) {
            @Override
            public void requestLayout() {
                // A request goes through when forcing is on or blocking is off. For example,
                // mBlockLayout true with mForceLayout false drops the request, and setting
                // mForceLayout true lets it pass again.
                if (mForceLayout || (!mBlockLayout)) {
                    super.requestLayout();
                }

            }
        };
        root.setId(ITEM_ROOT_ID);
        {
            View content = createContentView();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            root.addView(content, params);
            View bottomView = creatBottomView();
            // creatBottomView is overridable, so a null result is allowed and simply leaves the
            // cell without a bottom row.
            if (bottomView != null) {
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params1.topMargin = getActivity().getThemeResources().getDimensionPixelSize(
                        R.dimen.detail_also_download_item_icon_padding_top);
                // Depends on createContentView having given the content an id; without one, the
                // BELOW rule would have nothing to anchor to.
                params1.addRule(RelativeLayout.BELOW, content.getId());
                params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                root.addView(bottomView, params1);
            }
        }
        return root;
    }

    private MarketProgressBar mTxtOp;

    /**
     * Builds a fixed-size, centered, clickable progress button that starts at zero progress.
     */
    public View creatBottomView() {
        RelativeLayout bottomLayout = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        mTxtOp = new MarketProgressBar(getActivity());
        mTxtOp.setId(R.id.user_other_down_opt_bar);
        mTxtOp.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.feautred_btn_new));
        mTxtOp.setProgressTextSize(getActivity().getThemeDimensionPixel(R.dimen.user_other_download_item_size));
        mTxtOp.setProgressTextColor(getActivity().getThemeColorStateList(R.color.featured_btn_txt_new));
        mTxtOp.setInitialProgress(0);
        mTxtOp.setProgress(0, false);
        mTxtOp.setClickable(true);
        // The button keeps its own pressed state instead of copying the cell's.
        mTxtOp.setDuplicateParentStateEnabled(false);
        RelativeLayout.LayoutParams opParams = new RelativeLayout.LayoutParams(
                getActivity().getThemeDimensionPixel(R.dimen.list_option_width),
                getActivity().getThemeDimensionPixel(R.dimen.list_recommend_download_btn_height));
        opParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bottomLayout.addView(mTxtOp, opParams);
        return bottomLayout;
    }

    /**
     * 一些容器的初始化方法，子类可以重写来完成自定义的view
     */
    protected View createContentView() {
        // The static icon and the animated icon share one size and the same margins, so they
        // overlap in the same square.
        RelativeLayout uiInteract = new RelativeLayout(getActivity());
        uiInteract.setId(UIINTERACT);
        uiInteract.setBackgroundDrawable(getActivity().getResDrawable(R.drawable.icon_item_selector));
        uiInteract.setDuplicateParentStateEnabled(false);
        // 初始化应用的图标
        mImgIcon = new IconView(getActivity());
        mImgIcon.setId(R.id.maybelike_icon);
        mImgIcon.setDefaultResource(R.drawable.ic_app_default);
        mImgIcon.setFocusable(false);
        mImgIcon.setFocusableInTouchMode(false);
        mImgIcon.setClickable(false);
        // The icon copies the container's pressed state so it shows pressed together with it.
        mImgIcon.setDuplicateParentStateEnabled(true);
        int iconWidth = getIconSide();
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconWidth, iconWidth);
        iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iconParams.topMargin = getActivity().getThemeResources().getDimensionPixelSize(
                R.dimen.detail_also_download_item_icon_padding_top);
        iconParams.bottomMargin = getActivity().getThemeResources().getDimensionPixelSize(
                R.dimen.detail_also_download_item_icon_padding_bottom);
        uiInteract.addView(mImgIcon, iconParams);

        // 动态图

        mGifIcon = new GifImageView(getActivity());
        mGifIcon.setId(R.id.maybelike_icon_gif);
        mGifIcon.setFocusable(false);
        mGifIcon.setFocusableInTouchMode(false);
        mGifIcon.setClickable(false);
        mGifIcon.setDuplicateParentStateEnabled(true);
        mGifIcon.setGifViewParams(iconWidth, iconWidth);
        RelativeLayout.LayoutParams gifParams = new RelativeLayout.LayoutParams(iconWidth, iconWidth);
        gifParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        gifParams.topMargin = getActivity().getThemeResources().getDimensionPixelSize(
                R.dimen.detail_also_download_item_icon_padding_top);
        gifParams.bottomMargin = getActivity().getThemeResources().getDimensionPixelSize(
                R.dimen.detail_also_download_item_icon_padding_bottom);
        uiInteract.addView(mGifIcon, gifParams);

        // 点击时在图标区域显示按下的灰色
        View btn = new View(getActivity());
        btn.setBackgroundResource(R.drawable.item_round_backgroud_selector);
        // Sharing gifParams gives the overlay the same square and margins as the icons, so the
        // pressed gray covers exactly the icon area.
        uiInteract.addView(btn, gifParams);

        // 初始化应用的标题

        mAppName = new TextView(getActivity());
        mAppName.setSingleLine(true);
        mAppName.setEllipsize(TextUtils.TruncateAt.END);
        mAppName.setHorizontalFadingEdgeEnabled(false);
        mAppName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getThemeDimensionPixel(R.dimen.general_rule_f_2));
        mAppName.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_5));
        mAppName.setId(R.id.maybelike_text);
        mAppName.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams appNameparams = new RelativeLayout.LayoutParams(getAppNameWidth(),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The name is anchored below the static icon; the animated icon lines up with it because
        // its size and margins are the same.
        appNameparams.addRule(RelativeLayout.BELOW, mImgIcon.getId());
        appNameparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        uiInteract.addView(mAppName, appNameparams);

        int appNameHeight = getActivity().getThemeResources().getDimensionPixelSize(
                R.dimen.detail_also_download_item_icon_padding_top);

        return uiInteract;
    }

    public int getIconSide() {
        return getActivity().getThemeResources().getDimensionPixelSize(R.dimen.list_icon_side);
    }

    /**
     * Returns the same dimension as getIconSide, so by default the name is exactly as wide as the
     * icon.
     */
    protected int getAppNameWidth() {
        return getActivity().getThemeResources().getDimensionPixelSize(R.dimen.list_icon_side);
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Each holder gets its own new view tree; views are never shared between holders.
        return new RecycleUserDownOtherHolder(initItemView(), mActivity);
    }

    @Override
    protected void bindItemHolder(RecyclerView.ViewHolder holder, int position, int type) {
        RecycleUserDownOtherHolder holder1 = (RecycleUserDownOtherHolder) holder;
        holder1.setData(getItem(position));
        holder1.setupHolder();
        // Records this holder under the bound app's aid, replacing any earlier holder for that
        // aid.
        mRecycleUserDownOtherHolderCache.put(getItem(position).getAid(),
                holder1);
    }

    /**
     * Paging is off: no extra data is fetched, and hasMore reports false.
     */
    @Override
    protected int getMoreData(List<AppInfo> data, int startTime,
            int appsPerRequest) {
        return 0;
    }

    @Override
    public boolean hasMore() {
        return false;
    }


}
