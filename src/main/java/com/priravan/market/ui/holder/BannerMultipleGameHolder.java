/*
 * Shows a banner card with a title row, a one-line description and a horizontally scrolling row of
 * up to eight game items, each driven by its own GameFollowItemHolder. The constructor builds the
 * fixed view tree in initView and then fills the row in createForumsView; setupHolder later
 * rebinds the card to its data, reusing those item holders in index order and adding more when
 * needed. The row's horizontal offset is written into the data object on every scroll and restored
 * after each rebind, so it survives view recycling. A tap on the card or its header row either
 * opens a full list of the apps or hands the banner's launch info to LaunchManager.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.control.GlobalData;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.BannerMultipleGameInfo;
import com.priravan.market.model.MultiForumAppInfo;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.MultiForumAppBannerActivity;
import com.priravan.market.ui.SearchActivity;
import com.priravan.market.ui.widget.ObservableScrollView;

import java.util.ArrayList;
import java.util.List;

public class BannerMultipleGameHolder extends BannerBaseHolder<BannerMultipleGameInfo>
        implements ImageItem, View.OnClickListener, ObservableScrollView.ScrollCallbacks {

    /**
     * Caps how many item holders are built and bound; with 12 apps in the data, only the first 8
     * appear in the row.
     */
    private static final int MAX_ITEM = 8;

    private LinearLayout mRootView;

    private TextView mTitle;

    private TextView mDescriptView;
    
    private TextView mMoreBtn;

    private ObservableScrollView mScrollView;

    private LinearLayout mForumsLayout;

    /**
     * Item holders in row order, index i matching the i-th app; they persist across setupHolder
     * calls so views are reused instead of rebuilt.
     */
    private List<GameFollowItemHolder> mHolders = new ArrayList<GameFollowItemHolder>();
    
    /**
     * Read by the root view's requestLayout override; set only for the duration of a change that
     * should not relayout the whole card.
     */
    private boolean mBlockLayout = false;
    
    private boolean needTopLine = false;

    private View topLine;
    
    private View bLine;

    /**
     * initView has to run before createForumsView, because it creates mForumsLayout, which the
     * item views are added to. needTopLine is assigned first because initView reads it when it
     * sets up the top divider.
     */
    public BannerMultipleGameHolder(MarketBaseActivity activity, BannerMultipleGameInfo data,
            ImageListAdapter adapter, boolean isInDetail, boolean isNeedTopLine) {
        super(activity, data, adapter, isInDetail);
        needTopLine = isNeedTopLine;
        initView();
        createForumsView();
    }

    public BannerMultipleGameHolder(MarketBaseActivity activity, BannerMultipleGameInfo data,
            ImageListAdapter adapter, boolean isInDetail) {
        this(activity, data, adapter, false, isInDetail);
    }

    public void blockLayout() {
        mBlockLayout = true;
    }
    
    public void unBlockLayout() {
        mBlockLayout = false;
    }
    
    public void initView() {
        // After the first layout request, this root drops any further requests while mBlockLayout
        // is set. That lets setTitle change text without relaying out the whole card; the first
        // request always passes, so the view still gets its initial layout.
        mRootView = new LinearLayout(getActivity()) {
            private boolean mLayouted = false;

            @Override
            public void requestLayout() {
                if (mBlockLayout && mLayouted) {
                    return;
                }
                mLayouted = true;
                super.requestLayout();
            }
        };
        mRootView.setOrientation(LinearLayout.VERTICAL);
        mRootView.setId(R.id.layout_root);
        int padding = getActivity().getThemeDimensionPixel(R.dimen.list_icon_padding_left);
        mRootView.setOnClickListener(this);
        // 8dp divider above the header; whether it shows comes from needTopLine through
        // setTopLineVisible.
        topLine = new View(mActivity);
        topLine.setBackgroundDrawable(mActivity.getResDrawable(R.drawable.divider));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                mActivity.dip2px(8));
        mRootView.addView(topLine, layoutParams);
        this.setTopLineVisible(needTopLine);
        LinearLayout mTitleLayout = new LinearLayout(getActivity());
        mTitleLayout.setId(R.id.banner_forum_attention_title);
        mTitleLayout.setOrientation(LinearLayout.HORIZONTAL);
        mTitleLayout.setPadding(padding, 0, padding, 0);
        layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = padding;
        mRootView.addView(mTitleLayout, layoutParams);
        // The header row, the root and the "更多" button all route to onClick, so tapping any of
        // them has the same effect.
        mTitleLayout.setOnClickListener(this);
        mTitle = new TextView(getActivity());
        mTitle.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_5));
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimensionPixel(R.dimen.text_size_19_pt));
        mTitle.setLines(1);
        mTitle.setEllipsize(TruncateAt.END);

        // Zero width with weight 1 lets the title take whatever the button leaves over, so the
        // button is never squeezed and a long title is cut with an ellipsis.
        layoutParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        layoutParams.rightMargin = getActivity().dip2px(6);
        mTitleLayout.addView(mTitle, layoutParams);

        mMoreBtn = new TextView(getActivity());
        mMoreBtn.setId(R.id.banner_forum_attention_btn_more);
        mMoreBtn.setText("更多");
        mMoreBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
                .getDimensionPixel(R.dimen.general_rule_f_3));
        mMoreBtn.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_7));
        mMoreBtn.setGravity(Gravity.CENTER);
        layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        
        mTitleLayout.addView(mMoreBtn, layoutParams);
        mMoreBtn.setOnClickListener(this);
        
        mDescriptView = new TextView(getActivity());
        mDescriptView.setId(R.id.banner_forum_attention_title);
        mDescriptView.setPadding(padding, 0, padding, 0);
        mDescriptView.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_3));
        mDescriptView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getThemeDimensionPixel(R.dimen.text_size_16_pt));
        mDescriptView.setLines(1);
        mDescriptView.setEllipsize(TruncateAt.END);
        layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = getActivity().dip2px(3);
        mRootView.addView(mDescriptView, layoutParams);

        mScrollView = new ObservableScrollView(getActivity());
        mScrollView.setId(R.id.banner_scrollview);
        // Scroll events reach onScrollChanged, which stores the current offset in the data.
        mScrollView.setCallbacks(this);
        layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = getActivity().dip2px(8);
        mRootView.addView(mScrollView, layoutParams);

        mForumsLayout = new LinearLayout(getActivity());
        mForumsLayout.setOrientation(LinearLayout.HORIZONTAL);
        mForumsLayout.setGravity(Gravity.CENTER_VERTICAL);
        mForumsLayout.setPadding(padding,0, 0, 0);

        mScrollView.addView(mForumsLayout,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        
        bLine = new View(mActivity);
        bLine.setBackgroundDrawable(mActivity.getResDrawable(R.drawable.divider));
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                mActivity.dip2px(8));
        layoutParams.topMargin = padding;
        mRootView.addView(bLine, layoutParams);
    }
    
    public void setTopLineVisible(boolean isShow) {
        // Before initView has created the divider, this call does nothing at all, not even
        // recording the flag.
        if (topLine != null) {
            needTopLine = isShow;
            int nVisibility = isShow ? View.VISIBLE : View.GONE;
            topLine.setVisibility(nVisibility);
        }
    }

    /**
     * Creates holders for the first min(size, MAX_ITEM) apps and adds their views to the row. Each
     * holder's banner id is read from getData() when it is asked for, so it follows the data held
     * at that moment.
     */
    public void createForumsView() {
        List<MultiForumAppInfo> infoLsit = getData().getAppInfo();
        int length = Math.min(infoLsit.size(), MAX_ITEM);
        for (int i = 0; i < length; i++) {
            GameFollowItemHolder holder = new GameFollowItemHolder(getActivity(),
                    infoLsit.get(i), null, false) {
                @Override
                public String getBannerId() {
                    return BannerMultipleGameHolder.this.getData().getId();
                }
            };
            holder.setStyle(getData().getStatus());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    getActivity().getThemeDimensionPixel(R.dimen.banner_forum_item_width),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = getActivity().getThemeDimensionPixel(R.dimen.banner_forum_item_margin);
            mForumsLayout.addView(holder.getRootView(), layoutParams);
            mHolders.add(holder);
        }

    }

    public void setTitle(String title) {
        if (mTitle != null) {
            // Blocking around setText keeps the text change from relaying out the entire card once
            // it has been laid out.
            blockLayout();
            mTitle.setText(title);
            unBlockLayout();
        }
    }

    @Override
    public void refreshState() {
        if (mHolders != null && mHolders.size() > 0) {
            for (int i = 0; i < mHolders.size(); i++) {
                GameFollowItemHolder holder = (GameFollowItemHolder) mHolders.get(i);
                holder.refreshState(null);
            }
        }
    }

    @Override
    public void refreshGifState() {
        // Only the first min(count, MAX_ITEM) holders are touched; with 5 apps, holders 0 to 4
        // refresh and the loop's later indexes are skipped.
        int length = getData().getAppInfo().size();
        length = Math.min(MAX_ITEM, length);
        for (int i = 0; i < MAX_ITEM; i++) {
            if (i < length) {
                GameFollowItemHolder holder = (GameFollowItemHolder) mHolders.get(i);
                holder.refreshGifState();
            }
        }
    }

    public void setDescriptionTxt(String descrip) {
        if (mDescriptView != null) {

            // An empty description hides the view entirely, so it leaves no blank line.
            if (StringUtils.isEmpty(descrip)) {
                mDescriptView.setVisibility(View.GONE);
            } else {
                mDescriptView.setVisibility(View.VISIBLE);
                mDescriptView.setText(descrip);
            }
        }
    }

    /**
     * Rebinds the card without a new instance. The row is emptied and refilled in order, existing
     * holders are reused by index, and holders are appended only when the data has more apps than
     * before. Holders past the new length stay in mHolders but are detached from the row. An empty
     * or null app list leaves the row untouched.
     */
    public void setupHolder() {
        final BannerMultipleGameInfo data = getData();
        if (data == null) {
            return;
        }

        setTitle(data.getName());
        setDescriptionTxt(data.getDescription());
        final List<MultiForumAppInfo> infos = data.getAppInfo();
        if (infos != null && infos.size() > 0) {
            int length = Math.min(infos.size(), MAX_ITEM);
            mForumsLayout.removeAllViews();
            for (int i = 0; i < length; i++) {
                GameFollowItemHolder holder = null;
                if (i < mHolders.size()) {
                    holder = mHolders.get(i);
                } else {
                    // Unlike holders made in createForumsView, these capture the data object that
                    // was current during this call for their banner id.
                    holder = new GameFollowItemHolder(getActivity(), infos.get(i), null, false) {
                        @Override
                        public String getBannerId() {
                            return data.getId();
                        }
                    };
                    mHolders.add(holder);
                }
                // The banner status is applied as the style before the item's data is bound.
                holder.setStyle(getData().getStatus());
                holder.setData(infos.get(i));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        getActivity().getThemeDimensionPixel(R.dimen.banner_forum_item_width),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = getActivity().getThemeDimensionPixel(R.dimen.banner_forum_item_margin);
                mForumsLayout.addView(holder.getRootView(), layoutParams);
            }
            
            // The saved offset is reapplied after the row is rebuilt. The delay gives the re-added
            // children a chance to be laid out before the scroll position is set.
            scrollToLastPosition();
            handleBackGestureTouchEvent();
        }
    }
    
    /**
     * Registers the card's root with the host activity's back-gesture handling as a view to
     * ignore, so horizontal drags on the row are not read as a back swipe.
     */
    public void handleBackGestureTouchEvent() {
        if (getActivity() instanceof ActionBarActivity) {
            ((ActionBarActivity) getActivity()).addIgnoredView(getRootView());
        }else if (getActivity() instanceof SearchActivity) {
            ((SearchActivity) getActivity()).addBackGestrueIgnoreView(getRootView());
        }
    }

    public void scrollToLastPosition() {
        if (mScrollView != null) {
            getActivity().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // getData() is read when the runnable runs, so the offset comes from whatever
                    // data is bound at that moment.
                    mScrollView.scrollTo(getData().getScrollX(), 0);
                }
            }, 50);
        }
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    @Override
    public void loadImages() {
    }

    @Override
    public void cancelLoadImages() {

    }

    @Override
    public void onClick(View v) {
        // The path node is recorded before the null check, so every click is logged, even one that
        // does nothing else.
        PathAnalysis.append(0x1800027);
        if (getData() == null) {
            return;
        }
        BannerMultipleGameInfo info = getData();
        // With no launch info, the app list is handed to the list screen through the GlobalData
        // singleton rather than the intent. EXTRA_IS_LOAD_DATA false goes with it, and banner type
        // 1.
        if (info.getLaunchInfo() == null) {
            Intent itn = new Intent(mActivity, MultiForumAppBannerActivity.class);
            itn.putExtra("EXTRA_IS_LOAD_DATA", false);
            itn.putExtra("EXTRA_TITLE", info.getName());
            itn.putExtra("EXTRA_BANNER_TYPE", 1);
            GlobalData.getInstance().setMultiForumAppInfos(info.getAppInfo());
            mActivity.startActivity(itn);
        } else {
            LaunchManager.getInstance().launch(info.getLaunchInfo(), getActivity(), 1,
                    info.getId());
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if(getData()!=null && mScrollView != null){
            // The absolute horizontal offset is saved on the data object rather than the holder;
            // scrollToLastPosition reads it back after a rebind.
            getData().setScrollX(mScrollView.getScrollX());
        }
    }
    

}
