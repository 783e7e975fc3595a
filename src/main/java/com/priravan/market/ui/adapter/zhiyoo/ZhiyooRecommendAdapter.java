/*
 * Feeds a two-column RecyclerView of mixed recommendation rows. The view type of each ViewTypeInfo
 * selects a layout and holder in createItemHolder, and bindItemHolder fills the holder and wires
 * clicks. A click opens PostDetailsActivity when the post id is positive, and a simple web page
 * otherwise. More rows are fetched page by page through RecommendListProtocol for a column id that
 * setCurrentColumnId must supply first. getSpanSize and the inner RecommendItemDecoration place
 * most types across the full width, pair VIDEO_B and VIDEO_C_B cells side by side, and add margins
 * and dividers by type, reading span indices from the GridLayoutManager kept from the constructor.
 */
package com.priravan.market.ui.adapter.zhiyoo;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.ralrenex.market.R;

import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.control.OperationManager;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.model.zhiyoo.DailyRecommendInfo;
import com.priravan.market.model.zhiyoo.RecommendForumInfo;
import com.priravan.market.model.zhiyoo.TitleInfo;
import com.priravan.market.model.zhiyoo.ViewTypeInfo;
import com.priravan.market.net.protocol.zhiyoo.RecommendListProtocol;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.zhiyoo.AppGameHolder;
import com.priravan.market.ui.holder.zhiyoo.ClickableHolder;
import com.priravan.market.ui.holder.zhiyoo.DailyRecommendHolder;
import com.priravan.market.ui.holder.zhiyoo.HeadlineHolder;
import com.priravan.market.ui.holder.zhiyoo.ImagePostHolder;
import com.priravan.market.ui.holder.zhiyoo.RecommendForumHolder;
import com.priravan.market.ui.holder.zhiyoo.RecommendHolder;
import com.priravan.market.ui.holder.zhiyoo.RecommendVideoHolder;
import com.priravan.market.ui.holder.zhiyoo.ResourcesHolder;
import com.priravan.market.ui.holder.zhiyoo.SimpleHolder;
import com.priravan.market.ui.holder.zhiyoo.VideoHolder;
import com.priravan.market.ui.zhiyoo.PostDetailsActivity;
import com.priravan.market.ui.zhiyoo.RecommendGroup;
import com.priravan.market.util.ClutterUtils;

import java.util.List;

public class ZhiyooRecommendAdapter extends VoteAdapterR {
    /**
     * View-type codes from ViewTypeInfo.getViewType. Code 4, a plain recommendation row, is
     * matched as a literal throughout, and any code not listed here goes to VoteAdapterR.
     */
    public static final int VIEW_TYPE_IMAGE = 5;
    public static final int VIEW_TYPE_DAILY_RECOMMEND = 6;
    public static final int VIEW_TYPE_RESOURCES = 7;
    public static final int VIEW_TYPE_RESOURCES_TITLE = 8;
    public static final int VIEW_TYPE_HEADLINE = 9;
    public static final int VIEW_TYPE_OPERATION = 10;
    public static final int VIEW_TYPE_VIDEO = 11;
    public static final int VIEW_TYPE_VIDEO_A = 12;
    public static final int VIEW_TYPE_VIDEO_B = 13;
    public static final int VIEW_TYPE_VIDEO_C_A = 14;
    public static final int VIEW_TYPE_VIDEO_C_B = 15;
    public static final int VIEW_TYPE_FORUM = 16;
    public static final int VIEW_TYPE_APP = 17;
    public static final int VIEW_TYPE_GAME = 18;
    /**
     * Grid width in spans: getSpanSize gives half-width cells 1 and all others this full width.
     */
    private static final int SPAN_COUNT = 2;
    private GridLayoutManager mLayoutManager;
    /**
     * Integer.MIN_VALUE marks the column as unset; getMoreData throws until setCurrentColumnId has
     * been called.
     */
    private int mColumnId = Integer.MIN_VALUE;
    /**
     * Optional. When set, the title of each type-4 row gets this group's tail click listener.
     */
    private RecommendGroup mRecommendGroup;

    public ZhiyooRecommendAdapter(MarketBaseActivity activity, List<ViewTypeInfo> data, GridLayoutManager layoutManager) {
        super(activity, data);
        mLayoutManager = layoutManager;
    }

    @Override
    protected int getMoreData(List<ViewTypeInfo> outputList, int offset, final int count) {
        final RecommendListProtocol protocol = new RecommendListProtocol(getActivity());
        if (getCurrentColumnId() == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("必须要设置该适配器的 mColumnId");
        }
        // Asks for count rows starting at offset for the current column, fills outputList, and
        // hands the protocol's result code straight back to the base class.
        int ret = protocol.setInput(offset, count, getCurrentColumnId(), false).setOutput(outputList).request();
        return ret;
    }

    @Override
    public ViewTypeInfo getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public int getItemType(int position) {
        // The type comes from the item itself, so position must be inside the data list.
        return getData().get(position).getViewType();
    }

    @Override
    public boolean isItemDuplicate(ViewTypeInfo newInfo, ViewTypeInfo exists) {
        // Only two CommonInfo entries with equal ids count as duplicates. Rows of any other kind,
        // such as two TitleInfo rows, are always kept.
        return (newInfo instanceof CommonInfo) && (exists instanceof CommonInfo) &&
                ((((CommonInfo) newInfo).getId() == ((CommonInfo) exists).getId()));
    }

    public int getCurrentColumnId() {
        return mColumnId;
    }

    /**
     * Refreshes the whole list. The refresh is run directly on the UI thread, and posted to it
     * from any other thread, because notifyDataSetChanged must touch the views on their own
     * thread.
     */
    public void setAdsView(View view) {
        if (getActivity().getUIThreadId() == Process.myTid()) {
            notifyDataSetChanged();
        } else {
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    public void setCurrentColumnId(int columnId) {
        mColumnId = columnId;
    }

    public void setRecommendGroup(RecommendGroup recommendGroup) {
        mRecommendGroup = recommendGroup;
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        // Each type has its own layout and holder. The four recommend-video types share one layout
        // and pass viewType on, so the holder can vary per type.
        if (viewType == 4) {
            view = getActivity().inflate(R.layout.item_recommend, parent, false);
            holder = new RecommendHolder(view, getActivity());
        } else if (viewType == VIEW_TYPE_IMAGE) {
            view = getActivity().inflate(R.layout.item_image, parent, false);
            holder = new ImagePostHolder(view, getActivity());
        } else if (viewType == VIEW_TYPE_DAILY_RECOMMEND) {
            view = getActivity().inflate(R.layout.item_daily_recommend, parent, false);
            holder = new DailyRecommendHolder(view, getActivity());
        } else if (viewType == VIEW_TYPE_RESOURCES_TITLE) {
            view = getActivity().inflate(R.layout.item_title, parent, false);
            // 直接用简单样式的 holder
            holder = new SimpleHolder(view, getActivity());
        } else if (viewType == VIEW_TYPE_RESOURCES) {
            view = getActivity().inflate(R.layout.item_resources, parent, false);
            holder = new ResourcesHolder(view, getActivity());
        } else if (viewType == VIEW_TYPE_HEADLINE) {
            view = getActivity().inflate(R.layout.item_headline, parent, false);
            holder = new HeadlineHolder(view, getActivity());
        } else if (viewType == VIEW_TYPE_OPERATION) {
            // The operation row starts as an empty frame, and its content is added at bind time.
            view = createOperationView();
            holder = new SimpleHolder(view, getActivity());
        } else if (viewType == VIEW_TYPE_VIDEO) {
            view = getActivity().inflate(R.layout.item_video, parent, false);
            holder = new VideoHolder(view, getActivity());
        } else if (viewType == VIEW_TYPE_VIDEO_A || viewType == VIEW_TYPE_VIDEO_B
                || viewType == VIEW_TYPE_VIDEO_C_A || viewType == VIEW_TYPE_VIDEO_C_B) {
            view = getActivity().inflate(R.layout.item_recommend_video, parent, false);
            holder = new RecommendVideoHolder(view, getActivity(), viewType);
        } else if (viewType == VIEW_TYPE_FORUM) {
            view = getActivity().inflate(R.layout.item_recommend_forum, parent, false);
            holder = new RecommendForumHolder(view, getActivity());
        } else if (viewType == VIEW_TYPE_APP || viewType == VIEW_TYPE_GAME) {
            view = getActivity().inflate(R.layout.item_appgame, parent, false);
            holder = new AppGameHolder(view, getActivity());
        } else {
            // Types not handled here, such as those of VoteAdapterR, are built by the base class.
            holder = super.createItemHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    protected void bindItemHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
        if (viewType == 4) {
            if (holder instanceof RecommendHolder) {
                RecommendHolder h = (RecommendHolder) holder;
                CommonInfo commonInfo = (CommonInfo) getItem(position);
                h.setData(commonInfo);
                h.setScenario(getScenario());
                // The title opens the group's tail action only when a group was set, while a click
                // anywhere else on the row opens the post.
                if (mRecommendGroup != null) {
                    View title = h.itemView.findViewById(R.id.recommend_title);
                    title.setOnClickListener(mRecommendGroup.new TailOnClickListener(commonInfo));
                }
                h.itemView.setOnClickListener(new OnItemClickListener(commonInfo));
            }
        } else if (viewType == VIEW_TYPE_IMAGE
                || viewType == VIEW_TYPE_RESOURCES
                || viewType == VIEW_TYPE_HEADLINE
                || viewType == VIEW_TYPE_VIDEO
                || viewType == VIEW_TYPE_VIDEO_A
                || viewType == VIEW_TYPE_VIDEO_B
                || viewType == VIEW_TYPE_VIDEO_C_A
                || viewType == VIEW_TYPE_VIDEO_C_B
                ) {
            CommonInfo commonInfo = (CommonInfo) getItem(position);
            // Every type in this branch must create a ClickableHolder in createItemHolder, or this
            // cast fails.
            ClickableHolder h = (ClickableHolder) holder;
            h.itemView.setOnClickListener(new OnItemClickListener(commonInfo));
            h.setData(commonInfo);
        } else if (viewType == VIEW_TYPE_DAILY_RECOMMEND) {
            DailyRecommendHolder h = (DailyRecommendHolder) holder;
            DailyRecommendInfo info = (DailyRecommendInfo) getItem(position);
            h.setData(info);
        } else if (viewType == VIEW_TYPE_RESOURCES_TITLE) {
            TitleInfo ti = (TitleInfo) getItem(position);
            TextView text = (TextView) holder.itemView.findViewById(R.id.tv_search_result_title);
            text.setText(ti.getTitle());
        } else if (viewType == VIEW_TYPE_OPERATION) {
            TitleInfo ti = (TitleInfo) getItem(position);
            // For operation rows the TitleInfo title is the ad space id, and the index is the
            // row's rank among operation rows.
            bindOperationView((FrameLayout) holder.itemView, ti.getTitle(), getListOperationIndex(ti));
        } else if (viewType == VIEW_TYPE_FORUM) {
            RecommendForumInfo fi = (RecommendForumInfo) getItem(position);
            RecommendForumHolder h = (RecommendForumHolder) holder;
            h.setData(fi);
        } else if (viewType == VIEW_TYPE_APP || viewType == VIEW_TYPE_GAME) {
            AppGameHolder h = (AppGameHolder) holder;
            CommonInfo commonInfo = (CommonInfo) getItem(position);
            h.itemView.setOnClickListener(new OnItemClickListener(commonInfo));
            h.setData(commonInfo, viewType);
        } else {
            super.bindItemHolder(holder, position, viewType);
        }
    }

    /**
     * Counts the operation rows before info, comparing by identity. For data [OP a, post, OP b], b
     * gets 1. If info is not found, the total number of operation rows is returned.
     */
    private int getListOperationIndex(ViewTypeInfo info) {
        int index = 0;
        for (ViewTypeInfo p : getData()) {
            if (p.getViewType() == VIEW_TYPE_OPERATION) {
                if (p == info) {
                    break;
                }
                ++index;
            }
        }
        return index;
    }

    @Override
    public void clickRefresh() {
        // The base refresh runs only once both the refresh button and the spinner background
        // exist.
        if (mBtnRefresh != null && mSpinnerBg != null) {
            super.clickRefresh();
        }
    }

    /**
     * Opens the post detail screen with the post and the current column id as a string. The click
     * listener passes request code 4.
     */
    @Override
    protected void startActivityForResult(int reqCode, CommonInfo info) {
        Intent intent = new Intent(getActivity(), PostDetailsActivity.class);
        intent.putExtra("POST_INFO", info);
        intent.putExtra("threadFromId", String.valueOf(getCurrentColumnId()));
        getActivity().startActivityForResult(intent, reqCode);
    }

    private View createOperationView() {
        FrameLayout view = new FrameLayout(getActivity());
        // Full width; the height follows the banner added in bindOperationView.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        return view;
    }

    private void bindOperationView(FrameLayout operationView, String spaceId, int index){
        // A recycled frame may still hold another operation row's banner, so it is emptied first.
        operationView.removeAllViews();

        // Every banner gets the same fixed height from the dimension resource, whatever its own
        // content size.
        int height = mActivity.getDimensionPixel(R.dimen.operation_search_banner_height);
        FrameLayout.LayoutParams operationViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);


        // The click listener gets a fixed analysis code, the row's operation index and the
        // activity.
        View operationContent = OperationManager.getInstance().getOperationDisplayView(getActivity(), spaceId, operationView,
                new OperationManager.OperationAnalysisOnClickListener(1342767111, index, mActivity));

        operationView.addView(operationContent, operationViewLayoutParams);

    }

    private class OnItemClickListener implements View.OnClickListener {
        private CommonInfo commonInfo;

        public OnItemClickListener(CommonInfo commonInfo) {
            this.commonInfo = commonInfo;
        }

        @Override
        public void onClick(View v) {
            // A null post ignores the click. A positive id records a path step and opens the
            // detail screen with request code 4, while an id of 0 or below opens the post URL as a
            // web page with its title.
            if (commonInfo != null) {
                if (commonInfo.getId() > 0) {
                    PathAnalysis.append(1342767112L);
                }
                if (commonInfo.getId() > 0) {
                    startActivityForResult(4, commonInfo);
                } else {
                    ClutterUtils.clickSimpleWeb(mActivity, commonInfo.getPostUrl(), commonInfo.getTitle());
                }
            }

        }
    }

    @Override
    protected int getFixedCount() {
        // Counts the VIEW_TYPE_RESOURCES rows in the data; three resource rows give 3.
        int count = 0;
        for (ViewTypeInfo info : getData()) {
            if (info.getViewType() == VIEW_TYPE_RESOURCES) {
                ++count;
            }
        }
        return count;
    }

    @Override
    public int getSpanCount() {
        return SPAN_COUNT;
    }

    @Override
    public int getSpanSize(int position, int viewType) {
        // VIDEO_B and VIDEO_C_B take one of the two spans, so two such rows in a row share a line,
        // and every other type spans the full width.
        if (viewType == VIEW_TYPE_VIDEO_B || viewType == VIEW_TYPE_VIDEO_C_B) {
            return 1;
        }
        return SPAN_COUNT;
    }

    public class RecommendItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * One spacing value serves as the left margin, the all-round gap of video and operation
         * cells, and the right inset of each divider.
         */
        private int marginLeft = mActivity.getThemeDimensionPixel(R.dimen.recommend_margin_left);
        private int dividerMarginRight = marginLeft;
        private int dividerHeight = getActivity().getThemeDimensionPixel(R.dimen.list_divider_height);
        private int titleMarginTop = mActivity.getThemeDimensionPixel(R.dimen.recommend_time_margin_left);
        private Drawable divider = new ColorDrawable(getActivity().getThemeColor(R.color.divider_color));
        private Rect mTempRect = new Rect();
        /**
         * Read from the layout manager given to the adapter, which must therefore be set before
         * the decoration is created.
         */
        private GridLayoutManager.SpanSizeLookup mLookup = mLayoutManager.getSpanSizeLookup();

        private void drawDivider(int top, int right, Canvas c) {
            Rect r = mTempRect;
            r.set(marginLeft, top, right, top + dividerHeight);
            ClutterUtils.drawDivider(r, c, divider);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Both values hold the adapter position of the view; childCount is the one used for
            // the span index.
            final int childCount = parent.getChildPosition(view);
            final int pos = parent.getChildPosition(view);
            final int viewType = getItemViewType(pos);
            // Full-width content types get no offset, so their dividers are drawn over their own
            // bottom edge.
            switch (viewType) {
                case 4:
                case VIEW_TYPE_IMAGE:
                case VIEW_TYPE_DAILY_RECOMMEND:
                case VIEW_TYPE_RESOURCES:
                case VIEW_TYPE_HEADLINE:
                case VIEW_TYPE_VIDEO:
                case VIEW_TYPE_APP:
                case VIEW_TYPE_GAME:
                    break;
                case VIEW_TYPE_VIDEO_A:
                case VIEW_TYPE_VIDEO_C_A:
                    outRect.top = marginLeft;
                    outRect.left = marginLeft;
                    outRect.right = marginLeft;
                    outRect.bottom = marginLeft;
                    break;
                case VIEW_TYPE_VIDEO_B:
                case VIEW_TYPE_VIDEO_C_B:
                    // Span index 0 is the left cell and 1 the right one. The inner gap is halved
                    // on each side, so with marginLeft 16 the left cell gets 16/8 and the right
                    // one 8/16, leaving a 16-pixel gap between them, the same as at the outer
                    // edges.
                    int index = mLookup.getSpanIndex(childCount, SPAN_COUNT);
                    if (index == 0) {
                        // 左边一个
                        outRect.left = marginLeft;
                        outRect.right = marginLeft / 2;
                    } else if (index == 1) {
                        // 右边
                        outRect.left = marginLeft / 2;
                        outRect.right = marginLeft;
                    }
                    // Only VIDEO_B cells get a top gap; VIDEO_C_B cells rely on the bottom gap of
                    // the row above.
                    if (viewType == VIEW_TYPE_VIDEO_B) {
                        outRect.top = marginLeft;
                    }
                    outRect.bottom = marginLeft;
                    break;
                case VIEW_TYPE_OPERATION:
                    outRect.left = marginLeft;
                    outRect.right = marginLeft;
                    outRect.top = marginLeft;
                    outRect.bottom = marginLeft;
                    break;
                case VIEW_TYPE_RESOURCES_TITLE:
                case VIEW_TYPE_FORUM:
                    outRect.left = marginLeft;
                    outRect.right = marginLeft;
                    outRect.top = titleMarginTop;
                    // The top gap is one pixel larger than the bottom one: with titleMarginTop 10,
                    // top is 11 and bottom is 10.
                    ++outRect.top;
                    outRect.bottom = titleMarginTop;
                    break;
                default:
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            // Only attached children are decorated, so dividers are drawn for the visible rows
            // alone.
            for (int i = 0; i < parent.getChildCount(); ++i) {
                final View child = parent.getChildAt(i);
                final int pos = parent.getChildPosition(child);
                final int type = getItemViewType(pos);
                // 左右两列加载的情况，即 VIEW_TYPE_VIDEO_C_B，一排第一个的 bottom 为主
                final int nextType = getItemViewType(pos + 1);
                if (nextType == VIEW_TYPE_VIDEO_C_B) {
                    continue;
                }
                final int prevType = getItemViewType(pos - 1);
                switch (type) {
                    case VIEW_TYPE_DAILY_RECOMMEND:
                    case VIEW_TYPE_IMAGE:
                    case 4:
                    case VIEW_TYPE_RESOURCES:
                    case VIEW_TYPE_HEADLINE:
                    case VIEW_TYPE_VIDEO:
                    case VIEW_TYPE_APP:
                    case VIEW_TYPE_GAME:
                        // The divider runs from marginLeft to the parent's right edge minus the
                        // same inset, across the last dividerHeight pixels inside the child.
                        drawDivider(child.getBottom() - dividerHeight, parent.getRight() - dividerMarginRight, c);
                        break;
                    case VIEW_TYPE_VIDEO_C_B:
                    case VIEW_TYPE_VIDEO_A:
                    case VIEW_TYPE_VIDEO_B:
                    case VIEW_TYPE_OPERATION:
                        // These types have a bottom offset of marginLeft, so the divider sits at
                        // the bottom of that gap. With child bottom 500, marginLeft 16 and
                        // dividerHeight 1, it covers 515 to 516.
                        drawDivider(child.getBottom() + marginLeft - dividerHeight, parent.getRight() - dividerMarginRight, c);
                        break;
                    case VIEW_TYPE_FORUM:
                    case VIEW_TYPE_RESOURCES_TITLE:
                        //非文章推荐的标题，添加分隔线
                        drawDivider(child.getBottom() + titleMarginTop - dividerHeight, parent.getRight() - dividerMarginRight, c);
                        break;
                    default:
                }
            }
        }
    }
}
