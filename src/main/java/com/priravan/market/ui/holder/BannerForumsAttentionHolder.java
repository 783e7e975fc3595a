/*
 * Renders a banner of followed forums as a titled card with a horizontally scrolling row of up to
 * eight forum items. The constructor builds the whole view tree once in initView and then a fixed
 * pool of eight ForumItemHolder views in createForumsView. setupHolder later binds the current
 * BannerMultipleForumInfo into that pool and hides unused slots. The horizontal scroll offset is
 * written back into the data object on every scroll and restored shortly after each bind, so a
 * recycled card reopens where the user left it. Clicks on the title row or the more button open
 * either the banner's launch target or a full forum list screen.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.control.GlobalData;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.BannerMultipleForumInfo;
import com.priravan.market.model.MultiForumAppInfo;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.MultiForumAppBannerActivity;
import com.priravan.market.ui.SearchActivity;
import com.priravan.market.ui.widget.ObservableScrollView;

import java.util.ArrayList;
import java.util.List;

public class BannerForumsAttentionHolder extends BannerBaseHolder<BannerMultipleForumInfo> implements ImageItem, View.OnClickListener, ObservableScrollView.ScrollCallbacks {

    /**
     * Size of the reusable item pool and the cap on how many forums one banner shows; extra forums
     * in the data are not shown.
     */
    private static final int MAX_ITEM = 8;
    private LinearLayout mRootView;
    private TextView mMoreBtn;

    private TextView mTitle;

    private TextView mDescriptView;

    private ObservableScrollView mScrollView;

    private LinearLayout mForumsLayout;

    /**
     * Filled once by createForumsView; entries are reused across binds and never removed.
     */
    private List<ForumItemHolder> mHolders = new ArrayList<ForumItemHolder>();

    private View topLine;

    private boolean needTopLine = false;
    private View bLine;

    /**
     * Shorthand that passes false for showBottomLine.
     */
    public BannerForumsAttentionHolder(MarketBaseActivity activity, BannerMultipleForumInfo data, ImageListAdapter adapter, boolean needTopLine) {
        this(activity, data, adapter, false, needTopLine);

    }

    /**
     * Order matters: initView creates mForumsLayout, which createForumsView adds item views to, so
     * swapping these calls would throw a NullPointerException. needTopLine must also be assigned
     * before initView, because initView applies it to the top divider.
     */
    public BannerForumsAttentionHolder(MarketBaseActivity activity, BannerMultipleForumInfo data, ImageListAdapter adapter, boolean showBottomLine, boolean needTopLine) {
        super(activity, data, adapter, showBottomLine);
        this.needTopLine = needTopLine;
        initView();
        createForumsView();
    }

    /**
     * While true, the root view drops layout requests after its first one; setTitle switches it on
     * and off around its text update.
     */
    private boolean mBlockLayout = false;

    public void blockLayout() {
        mBlockLayout = true;
    }

    public void unBlockLayout() {
        mBlockLayout = false;
    }

    public void initView() {

        mRootView = new LinearLayout(getActivity()) {

            // Lets the very first layout request through even while blocking, so the root is laid
            // out at least once.
            private boolean mLayouted = false;

            @Override
            public void requestLayout() {
                // Layout requests from child views pass up through this override, so a change made
                // between blockLayout and unBlockLayout stops here instead of reaching the root's
                // parent.
                if (mBlockLayout && mLayouted) {
                    return;
                }
                mLayouted = true;
                super.requestLayout();
            }
        };
        mRootView.setOrientation(LinearLayout.VERTICAL);

        // The same themed padding is used for the side insets of the title row and description,
        // the left inset of the item row, the title row's top margin and the scroll row's bottom
        // margin.
        int dimensionPixel = getActivity().getThemeDimensionPixel(R.dimen.list_icon_padding_left);

        int padding = dimensionPixel;

        // The root stacks, top to bottom: an 8dp divider, the title row, the description, the
        // horizontal item row and a second 8dp divider using the same drawable.
        topLine = new View(mActivity);
        topLine.setBackgroundDrawable(mActivity.getResDrawable(R.drawable.divider));
        LinearLayout.LayoutParams topLineLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mActivity.dip2px(8));
        mRootView.addView(topLine, topLineLp);
        // Applied here rather than in the constructor because setTopLineVisible does nothing while
        // topLine is still null.
        setTopLineVisible(needTopLine);

        LinearLayout titleRoot = new LinearLayout(getActivity());
        titleRoot.setId(R.id.banner_forum_attention_title);
        titleRoot.setOrientation(LinearLayout.HORIZONTAL);
        titleRoot.setPadding(padding, 0, dimensionPixel, 0);
        LinearLayout.LayoutParams rootLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        rootLp.topMargin = padding;
        mRootView.addView(titleRoot, rootLp);
        // The whole title row and the more button share onClick, which does the same thing for
        // either view.
        titleRoot.setOnClickListener(this);

        mTitle = new TextView(getActivity());
        mTitle.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_5));

        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.text_size_19_pt));
        mTitle.setLines(1);
        mTitle.setEllipsize(TruncateAt.END);
        // Zero width with weight 1 gives the title all the space left after the more button,
        // ellipsizing at the end.
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(0,
                LayoutParams.WRAP_CONTENT, 1);
        titleLp.rightMargin = getActivity().dip2px(6);
        titleRoot.addView(mTitle, titleLp);

        mMoreBtn = new TextView(getActivity());
        mMoreBtn.setId(R.id.banner_forum_attention_btn_more);
        mMoreBtn.setText("更多");
        mMoreBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.general_rule_f_3));
        mMoreBtn.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_7));
        mMoreBtn.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams second = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        titleRoot.addView(mMoreBtn, second);
        mMoreBtn.setOnClickListener(this);

        mDescriptView = new TextView(getActivity());
        mDescriptView.setId(R.id.banner_forum_attention_title);
        mDescriptView.setPadding(padding, 0, padding, 0);
        mDescriptView.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_3));
        mDescriptView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getThemeDimensionPixel(R.dimen.text_size_16_pt));
        mDescriptView.setLines(1);
        mDescriptView.setEllipsize(TruncateAt.END);
        LinearLayout.LayoutParams subLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        subLp.topMargin = getActivity().dip2px(3);
        mRootView.addView(mDescriptView, subLp);


        // Reports scrolls to onScrollChanged so the offset can be saved into the data object.
        mScrollView = new ObservableScrollView(getActivity());
        mScrollView.setId(R.id.banner_scrollview);
        mScrollView.setCallbacks(this);
        LinearLayout.LayoutParams scrollLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        scrollLp.topMargin = getActivity().dip2px(8);
        scrollLp.bottomMargin = padding;
        mRootView.addView(mScrollView, scrollLp);


        mForumsLayout = new LinearLayout(getActivity());
        mForumsLayout.setOrientation(LinearLayout.HORIZONTAL);
        mForumsLayout.setGravity(Gravity.CENTER_VERTICAL);
        mForumsLayout.setPadding(padding, 0, 0, 0);
        mScrollView.addView(mForumsLayout, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        bLine = new View(mActivity);
        bLine.setBackgroundDrawable(mActivity.getResDrawable(R.drawable.divider));
        LinearLayout.LayoutParams bottomLineLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mActivity.dip2px(8));
        mRootView.addView(bLine, bottomLineLp);
    }

    /**
     * Before initView has created topLine this call changes nothing, not even the needTopLine
     * flag.
     */
    public void setTopLineVisible(boolean visible) {
        if (topLine != null) {
            needTopLine = visible;
            int visibility = needTopLine ? View.VISIBLE : View.GONE;
            topLine.setVisibility(visibility);
        }
    }

    /**
     * Builds eight empty item holders, each with a themed fixed width and right margin;
     * setupHolder fills and shows them later. Calling it again would append another eight views
     * and holders.
     */
    public void createForumsView() {
        for (int i = 0; i < MAX_ITEM; i++) {
            ForumItemHolder holder = new ForumItemHolder(getActivity(),null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    getActivity().getThemeDimensionPixel(R.dimen.banner_forum_item_width), LayoutParams.WRAP_CONTENT);
            lp.rightMargin = getActivity().getThemeDimensionPixel(R.dimen.banner_forum_item_margin);
            mForumsLayout.addView(holder.getRootView(), lp);
            mHolders.add(holder);
        }
    }

    /**
     * Stores the absolute scroll position rather than the deltas, so scrollToLastPosition can
     * restore it directly.
     */
    @Override
    public void onScrollChanged(int deltaX, int deltaY, int x, int y) {

        if (getData() != null && mScrollView != null) {
            getData().setScrollX(mScrollView.getScrollX());
        }
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    /**
     * Brackets setText with the layout block so the text change does not push a layout request
     * past the root once it has been laid out.
     */
    public void setTitle(String title) {
        if (mTitle != null) {
             blockLayout();
            mTitle.setText(title);
            unBlockLayout();

        }
    }

    /**
     * Null or empty content, as judged by StringUtils.isEmpty, hides the line with GONE so it
     * takes no space.
     */
    public void setDescriptionTxt(String content) {
        if (mDescriptView != null) {
            if (StringUtils.isEmpty(content)) {
                mDescriptView.setVisibility(View.GONE);
            } else {
                mDescriptView.setVisibility(View.VISIBLE);
                mDescriptView.setText(content);
            }
        }
    }

    @Override
    public void setupHolder() {
        // With no data nothing is touched, so the views keep whatever was bound before.
        BannerMultipleForumInfo info = getData();
        if (info == null) {
            return;
        }
        setTitle(info.getName());
        setDescriptionTxt(info.getDescription());

        List<MultiForumAppInfo> infos = info.getForumList();
        // A missing or empty forum list returns after title and description, leaving item slots as
        // previously bound and skipping gesture registration and scroll restore.
        if (infos == null || infos.size() <= 0) {
            return;
        }
        // For example, 3 forums bind slots 0 to 2 and hide slots 3 to 7; 12 forums fill all eight
        // slots and the last four forums are not shown.
        int count = Math.min(infos.size(), MAX_ITEM);
        for (int i = 0; i < mHolders.size(); i++) {
            ForumItemHolder holder = mHolders.get(i);
            if (i < count) {
                // This expression evaluates to true, so the slot is shown; the one in the else
                // branch evaluates to false and hides it.
                holder.setVisibe(View.VISIBLE != View.GONE);
                holder.setData(infos.get(i).getForumInfo());
                holder.setupHolder();
                holder.loadImages();
            } else {
                holder.setVisibe(View.VISIBLE != View.VISIBLE);
            }
        }
        handleBackGestureTouchEvent();
        scrollToLastPosition();
    }

    //添加可拦截手势区域
    public void handleBackGestureTouchEvent() {
        // Only ActionBarActivity and SearchActivity hosts get the root registered; any other host
        // is left unchanged. It runs on each setupHolder that has a non-empty forum list.
        if (getActivity() instanceof ActionBarActivity) {
            ((ActionBarActivity) getActivity()).addIgnoredView(getRootView());
        } else if (getActivity() instanceof SearchActivity) {
            ((SearchActivity) getActivity()).addBackGestrueIgnoreView(getRootView());
        }
    }

    public void scrollToLastPosition() {
        if (mScrollView != null) {
            // Deferred by 50 ms, and getData() is read when the runnable runs, so it restores the
            // offset of whatever data is bound at that moment.
            getActivity().postDelayed(new Runnable() {

                @Override
                public void run() {
                    mScrollView.scrollTo(getData().getScrollX(), 0);
                }
            }, 50);
        }
    }

    @Override
    public void onClick(View view) {
        if (getData() == null) {
            return;
        }
        final BannerMultipleForumInfo info = getData();
        // Records a fixed analytics path node before either navigation branch.
        PathAnalysis.append(25165897L);
        // Without launch info the forum list is handed over through the GlobalData singleton
        // rather than the intent, along with the banner name as title, EXTRA_IS_LOAD_DATA set to
        // false and banner type 2.
        if (info.getLaunchInfo() == null) {
            Intent intent = new Intent(mActivity, MultiForumAppBannerActivity.class);
            intent.putExtra("EXTRA_IS_LOAD_DATA", false);
            intent.putExtra("EXTRA_TITLE", info.getName());
            intent.putExtra("EXTRA_BANNER_TYPE", 2);
            GlobalData.getInstance().setMultiForumAppInfos(info.getForumList());
            mActivity.startActivity(intent);
        } else {
            // Otherwise the banner's own launch info decides the destination, with the banner id
            // passed along.
            LaunchManager.getInstance().launch(
                    info.getLaunchInfo(),
                    this.getActivity(),
                    1,
                    info.getId());
        }

    }

    /**
     * The card draws no image of its own; each item slot's icons are requested through that
     * holder's loadImages during setupHolder.
     */
    @Override
    public void loadImages() {
    }

    @Override
    public void cancelLoadImages() {
    }

}
