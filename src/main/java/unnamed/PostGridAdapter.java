/*
 * Feed adapter for one column's posts in a two-span grid, built on the vote adapter. Each item
 * carries an int view type; createDataViewHolder and bindDataViewHolder map each type to a holder
 * and its binding and pass unlisted types to the vote base class. fetchData loads pages for the
 * column given to setColumnId, which must be called first. GridSpacingDecoration reads the same
 * types to set gutters and draw dividers. Clicks open post details tagged with the column id or,
 * for items without a positive id, a web page.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.model.zhiyoo.DailyRecommendInfo;
import com.priravan.market.model.zhiyoo.RecommendForumInfo;
import com.priravan.market.model.zhiyoo.TitleInfo;
import com.priravan.market.model.zhiyoo.ViewTypeInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.zhiyoo.PostDetailsActivity;

import java.util.List;

public class PostGridAdapter extends BaseVoteAdapter {

    /**
     * Integer.MIN_VALUE marks the column as not set; fetchData throws until setColumnId gives
     * another value.
     */
    private int columnId = Integer.MIN_VALUE;
    private ChannelTabFragment listener;
    private GridLayoutManager layoutManager;

    public PostGridAdapter(MarketBaseActivity activity, List<ViewTypeInfo> dataList, GridLayoutManager manager) {
        super(activity, dataList);
        this.layoutManager = manager;
    }

    /**
     * Loads one page for the column into dataList and returns the task's request result.
     */
    @Override
    protected int fetchData(List<ViewTypeInfo> dataList, int pageNum, int pageSize) {
        RecommendThreadListTask task = new RecommendThreadListTask(getActivity());
        if (getColumnId() == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("必须要设置该适配器的 mColumnId");
        }
        return task.setParams(pageNum, pageSize, getColumnId(), false).setOutput(dataList).request();
    }

    public ViewTypeInfo getInfo(int position) {
        return (ViewTypeInfo) super.getItem(position);
    }

    @Override
    public int getDataViewType(int position) {
        return ((ViewTypeInfo) getDataList().get(position)).getViewType();
    }

    /**
     * Two items can match only when both are CommonInfo with the same id; any other pair counts as
     * different items.
     */
    @Override
    public boolean areItemsTheSame(ViewTypeInfo oldInfo, ViewTypeInfo newInfo) {
        if (oldInfo instanceof CommonInfo && newInfo instanceof CommonInfo) {
            return ((CommonInfo) oldInfo).getInfoId() == ((CommonInfo) newInfo).getInfoId();
        }
        return false;
    }

    public int getColumnId() {
        return this.columnId;
    }

    /**
     * Notifies directly on the activity's thread and posts the notify to that thread otherwise,
     * since adapter changes belong there.
     */
    public void refresh(View view) {
        if (getActivity().getThreadId() == android.os.Process.myTid()) {
            notifyDataSetChanged();
        } else {
            getActivity().post2(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    public void setColumnId(int columnId) {
        this.columnId = columnId;
    }

    public void setListener(ChannelTabFragment listener) {
        this.listener = listener;
    }

    /**
     * Type 10 gets a bare FrameLayout that bindAdView fills on each bind. Types 12 to 15 share the
     * banner layout, and the holder is told its type. Any type not listed falls back to the vote
     * row.
     */
    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 4) {
            View item = getActivity().inflateView(R.layout.item_app_detail, parent, false);
            return new AppDetailHolder(item, getActivity());
        } else if (viewType == 5) {
            View item = getActivity().inflateView(R.layout.item_single_detailed, parent, false);
            return new DetailedCommonHolder(item, getActivity());
        } else if (viewType == 6) {
            View item = getActivity().inflateView(R.layout.item_recommend, parent, false);
            return new DailyRecommendHolder(item, getActivity());
        } else if (viewType == 8) {
            View item = getActivity().inflateView(R.layout.item_recommend_forum, parent, false);
            return new StringHolder(item, getActivity());
        } else if (viewType == 7) {
            View item = getActivity().inflateView(R.layout.item_app_simple, parent, false);
            return new AppSimpleHolder(item, getActivity());
        } else if (viewType == 9) {
            View item = getActivity().inflateView(R.layout.item_post_single_simple, parent, false);
            return new SimpleCommonHolder(item, getActivity());
        } else if (viewType == 10) {
            // The placeholder is full width with wrap-content height until an ad view is added.
            return new StringHolder(createPlaceholder(), getActivity());
        } else if (viewType == 11) {
            View item = getActivity().inflateView(R.layout.item_string_holder, parent, false);
            return new SimpleHolder(item, getActivity());
        } else if (viewType == 12 || viewType == 13 || viewType == 14 || viewType == 15) {
            View item = getActivity().inflateView(R.layout.item_banner, parent, false);
            return new BannerItemHolder(item, getActivity(), viewType);
        } else if (viewType == 16) {
            View item = getActivity().inflateView(R.layout.item_video, parent, false);
            return new RecommendForumHolder(item, getActivity());
        } else if (viewType == 17 || viewType == 18) {
            View item = getActivity().inflateView(R.layout.item_view_pager, parent, false);
            return new BannerHolder2(item, getActivity());
        } else {
            return super.createDataViewHolder(parent, viewType);
        }
    }

    // Total span count of the grid.
    @Override
    public int getDefaultSpanSize() {
        return 2;
    }

    // View types 13 and 15 take half a row, all others the full row.
    @Override
    public int getSpanSizeAt(int position, int viewType) {
        if (viewType != 13 && viewType != 15) {
            return 2;
        }
        return 1;
    }

    /**
     * Each branch casts the item and the holder to what its type implies, so a type and its data
     * class must agree. Type 4 binds only when the holder really is an AppDetailHolder, and its
     * top button gets a listener only after setListener.
     */
    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
        if (viewType == 4) {
            if (holder instanceof AppDetailHolder) {
                AppDetailHolder detailHolder = (AppDetailHolder) holder;
                CommonInfo info = (CommonInfo) getInfo(position);
                detailHolder.bindInfo(info);
                detailHolder.setVoteType(getVoteType());

                if (listener != null) {
                    detailHolder.itemView.findViewById(R.id.top).setOnClickListener(listener.new TopClickListener(info));
                }
                detailHolder.itemView.setOnClickListener(new ItemClickListener(info));
            }
        } else if (viewType == 5 ||
                viewType == 7 ||
                viewType == 9 ||
                viewType == 11 ||
                viewType == 12 ||
                viewType == 13 ||
                viewType == 14 ||
                viewType == 15
                ) {
            // All these types need holders that implement ClickableHolder.
            CommonInfo info = (CommonInfo) getInfo(position);
            ClickableHolder clickableHolder = (ClickableHolder) holder;
            clickableHolder.itemView.setOnClickListener(new ItemClickListener(info));
            clickableHolder.bindData(info);
        } else if (viewType == 6) {
            DailyRecommendInfo info = (DailyRecommendInfo) getInfo(position);
            DailyRecommendHolder recommendHolder = (DailyRecommendHolder) holder;
            recommendHolder.bindRecommendInfo(info);
        } else if (viewType == 8) {
            // Title rows only set their text and get no click listener.
            TitleInfo info = (TitleInfo) getInfo(position);
            TextView title = (TextView) holder.itemView.findViewById(R.id.title);
            title.setText(info.getTitle());
        } else if (viewType == 10) {
            TitleInfo info = (TitleInfo) getInfo(position);
            // An ad slot is bound with its title text and its ordinal among the type-10 items.
            bindAdView((FrameLayout) holder.itemView, info.getTitle(), countPrecedingTitles(info));
        } else if (viewType == 16) {
            RecommendForumInfo forumInfo = (RecommendForumInfo) getInfo(position);
            RecommendForumHolder forumHolder = (RecommendForumHolder) holder;
            forumHolder.bindInfo(forumInfo);
        } else if (viewType == 17 || viewType == 18) {
            BannerHolder2 bannerHolder2 = (BannerHolder2) holder;
            CommonInfo info = (CommonInfo) getInfo(position);
            bannerHolder2.itemView.setOnClickListener(new ItemClickListener(info));
            bannerHolder2.bindBadge(info, viewType);
        } else {
            super.bindDataViewHolder(holder, position, viewType);
        }
    }

    /**
     * Ordinal of target among type-10 items, matched by identity. Example: with types [10, 4, 10,
     * 5, 10] and the third item as target, the result is 2; a target not in the list gives the
     * count of all type-10 items.
     */
    private int countPrecedingTitles(ViewTypeInfo target) {
        int count = 0;
        for (ViewTypeInfo info : getDataList()) {
            if (info.getViewType() != 10) {
                continue;
            }
            if (info == target) {
                break;
            }
            count++;
        }
        return count;
    }

    /**
     * Retries only once both the load-more text and its layout exist.
     */
    @Override
    public void retryLoad() {
        if (loadMoreText != null && loadMoreLayout != null) {
            super.retryLoad();
        }
    }

    /**
     * Same launch as the base screen, plus the column id as a string under threadFromId.
     */
    @Override
    protected void openPostDetails(int requestCode, CommonInfo info) {
        Intent intent = new Intent(getActivity(), PostDetailsActivity.class);
        intent.putExtra("POST_INFO", info);
        intent.putExtra("threadFromId", String.valueOf(getColumnId()));
        getActivity().startActivityForResult(intent, requestCode);
    }

    /**
     * 广告位的 place holder
     */
    private View createPlaceholder() {
        FrameLayout view = new FrameLayout(getActivity());
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * Old ad views are removed first because the holder is reused. The new view is full width with
     * the recommend_ad_height height, and its click listener gets a fixed event code and the slot
     * ordinal.
     */
    private void bindAdView(FrameLayout layout, String content, int position) {
        layout.removeAllViews();
        int height = activity.getDimenPixelSize(R.dimen.recommend_ad_height);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);

        layout.addView(OperationViewFactory.getInstance().createView(getActivity(), content, layout,
                new OperationViewFactory.PositionClickListener(1342767111, position, activity)), layoutParams);
    }

    /**
     * Counts type-7 items by scanning the whole data list on each call.
     */
    @Override
    protected int countType7() {
        int count = 0;
        for (ViewTypeInfo info : getDataList()) {
            if (info.getViewType() == 7) {
                count++;
            }
        }
        return count;
    }

    /**
     * Needs the layoutManager given to the adapter, because its span lookup is read in the
     * constructor; horizontalSpacing equals edgeSpacing.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private int edgeSpacing;
        private int horizontalSpacing;
        private int dividerHeight;
        private int titleSpacing;
        private Drawable dividerDrawable;
        private Rect tmpRect;
        private GridLayoutManager.SpanSizeLookup spanLookup;

        public GridSpacingDecoration() {
            edgeSpacing = activity.getThemeDimenPixelSize(R.dimen.post_grid_padding);
            horizontalSpacing = edgeSpacing;
            dividerHeight = getActivity().getThemeDimenPixelSize(R.dimen.divider_height);
            titleSpacing = activity.getThemeDimenPixelSize(R.dimen.view_type_header_height);
            dividerDrawable = new ColorDrawable(getActivity().getThemeColor(R.color.list_divider));
            tmpRect = new Rect();
            spanLookup = layoutManager.getSpanSizeLookup();
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Title types 8 and 16 get edge margins, titleSpacing plus one px above and
            // titleSpacing below. Types 10, 12 and 14 get edgeSpacing on all sides. Types not
            // handled get no offset.
            int pos = parent.getChildPosition(view);
            parent.getChildPosition(view);
            int viewType = getItemViewType(pos);
            switch (viewType) {
                case 8:
                case 16:
                    outRect.left = edgeSpacing;
                    outRect.right = edgeSpacing;
                    outRect.top = titleSpacing;
                    outRect.top++;
                    outRect.bottom = titleSpacing;
                    break;
                case 10:
                    outRect.left = edgeSpacing;
                    outRect.right = edgeSpacing;
                    outRect.top = edgeSpacing;
                    outRect.bottom = edgeSpacing;
                    break;
                case 12:
                case 14:
                    outRect.top = edgeSpacing;
                    outRect.left = edgeSpacing;
                    outRect.right = edgeSpacing;
                    outRect.bottom = edgeSpacing;
                    break;
                case 13:
                case 15:
                    // Half-width cells split the gutter. With edgeSpacing 16, a left cell gets 16
                    // left and 8 right and a right cell gets 8 left and 16 right, so the middle
                    // gap is 16 like the outer edges. Only type 13 gets space above.
                    int spanIndex = spanLookup.getSpanIndex(pos, 2);
                    if (spanIndex == 0) {
                        outRect.left = edgeSpacing;
                        outRect.right = edgeSpacing / 2;
                    } else if (spanIndex == 1) {
                        outRect.left = edgeSpacing / 2;
                        outRect.right = edgeSpacing;
                    }
                    if (viewType == 13) {
                        outRect.top = edgeSpacing;
                    }
                    outRect.bottom = edgeSpacing;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            // Each visible child gets a divider unless the next item is type 15.
            for (int i = 0; i < parent.getChildCount(); i++) {
                View v = parent.getChildAt(i);
                int pos = parent.getChildPosition(v);
                int viewType = getItemViewType(pos);

                int nextType = getItemViewType(pos + 1);
                if (nextType == 15) {
                    continue;
                }
                getItemViewType(pos - 1);

                switch (viewType) {
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 9:
                    case 11:
                    case 17:
                    case 18:
                        // These types have no bottom offset, so the divider sits on the item's own
                        // bottom edge.
                        drawDivider(v.getBottom() - dividerHeight, parent.getRight() - horizontalSpacing, c);
                        break;
                    case 8:
                    case 16:
                        // For items with a bottom offset, the divider is drawn at the bottom of
                        // that gap, below the view.
                        drawDivider(v.getBottom() + titleSpacing - dividerHeight, parent.getRight() - horizontalSpacing, c);
                        break;
                    case 10:
                    case 12:
                    case 13:
                    case 15:
                        drawDivider(v.getBottom() + edgeSpacing - dividerHeight, parent.getRight() - horizontalSpacing, c);
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Reuses tmpRect so that onDraw allocates nothing per divider; the line runs from
         * edgeSpacing to the given right edge and is dividerHeight tall.
         */
        private void drawDivider(int top, int right, Canvas c) {
            Rect dividerRect = tmpRect;
            dividerRect.set(edgeSpacing, top, right, top + dividerHeight);
            MarketUtils.drawDrawable(dividerRect, c, dividerDrawable);
        }
    }

    class ItemClickListener implements View.OnClickListener {

        private CommonInfo info;

        public ItemClickListener(CommonInfo info) {
            this.info = info;
        }

        /**
         * Null info does nothing. A positive id reports an event and opens post details with
         * request code 4; an id of 0 or less opens the item's post URL as a web page with its
         * title.
         */
        @Override
        public void onClick(View v) {
            CommonInfo info = this.info;
            if (info != null) {
                if (info.getInfoId() > 0) {
                    StatsReporter.report(1342767112L);
                }
                if (info.getInfoId() > 0) {
                    int requestCode = 4;
                    openPostDetails(requestCode, info);
                } else {
                    MarketUtils.openWebPage(activity, info.getPostUrl(), info.getTitle());
                }
            }
        }
    }
}
