/*
 * Flattens a GameForumInfo into one list of mixed rows and shows it in a two-column RecyclerView
 * grid. convertData builds mData in a fixed order: the ad list as one element, then, for each
 * non-empty group, a LabelInfo header followed by its entries, with a null padding entry after one
 * or three history forums. Each row's view type comes from the runtime class of its element, and
 * that type drives holder creation, binding and span size. A ClickListener opens a forum, post or
 * more-forums screen and records a path code. SetData rebuilds the list and notifies the view.
 */
package com.priravan.market.ui.adapter.zhiyoo;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import cn.ralrenex.market.R;

import com.priravan.common.util.CommonUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.model.zhiyoo.GameForumInfo;
import com.priravan.market.model.zhiyoo.LabelInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.zhiyoo.GameForumHolder;
import com.priravan.market.ui.holder.zhiyoo.GameForumLabelHolder;
import com.priravan.market.ui.holder.zhiyoo.GameForumPostHolder;
import com.priravan.market.ui.widget.recycler.ISpanSizeLookup;
import com.priravan.market.ui.zhiyoo.ForumDetailsActivity;
import com.priravan.market.ui.zhiyoo.GameForumMoreActivity;
import com.priravan.market.ui.zhiyoo.PostDetailsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏版块适配器
 */
public class GameForumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        ISpanSizeLookup{
    private MarketBaseActivity mActivity;
    /**
     * Elements are the ad list, LabelInfo, ForumInfo, CommonInfo or null; getItemViewType throws
     * for any other class.
     */
    private List<Object> mData;
    
    private static final int VIEW_TYPE_AD = 0;
    public static final int VIEW_TYPE_LABEL = 1;
    private static final int VIEW_TYPE_FORUM = 2;
    private static final int VIEW_TYPE_POST = 3;
    private static final int VIEW_TYPE_EMPTY = 4;
    
    public GameForumAdapter(MarketBaseActivity activity, GameForumInfo gameForumInfo) {
        this(activity, gameForumInfo, null);
    }
    
    public GameForumAdapter(MarketBaseActivity activity, GameForumInfo gameForumInfo, View adsView) {
        // mActivity and mData must be assigned before convertData, which reads string resources
        // and fills the list.
        mActivity = activity;
        mData = new ArrayList<Object>();
        mAdsView = adsView;
        convertData(gameForumInfo);
    }
    
    public void SetData(GameForumInfo info) {
        // The list is cleared and refilled while holding the lock on mData, and RecyclerView is
        // then told that everything changed.
        synchronized (mData) {
            convertData(info);
            notifyDataSetChanged();
        }
    }
    
    @Override
    public int getItemCount() {
        return mData.size();
    }
    
    @Override
    public int getItemViewType(int position) {
        // The checks run in this order and the first match wins; null fails every instanceof test
        // and so reaches the empty type.
        Object data = mData.get(position);
        // The ad infos are stored as one ArrayList element, so the whole list becomes a single ad
        // row.
        if (data instanceof ArrayList) {
            return VIEW_TYPE_AD;
        } else if (data instanceof LabelInfo) {
            return VIEW_TYPE_LABEL;
        } else if (data instanceof ForumInfo) {
            return VIEW_TYPE_FORUM;
        } else if (data instanceof CommonInfo) {
            return VIEW_TYPE_POST;
        } else if (data == null){
            return VIEW_TYPE_EMPTY;
        } else {
            throw new IllegalArgumentException("有未处理的数据类型:" + data.getClass().getName());
        }
    }
    
    @Override
    public int getSpanCount() {
        return 2;
    }
    
    @Override
    public int getSpanSize2(int position) {
        int viewType = getItemViewType(position);
        // 广告、标签和帖子占满整行，其余占一列
        if ((viewType == VIEW_TYPE_AD) || (viewType == VIEW_TYPE_LABEL) || (viewType == VIEW_TYPE_POST)) {
            return getSpanCount();
        }
        return 1;
    }
    
    public Object getItem(int position) {
        // Out-of-range positions give null, which is also the value padding rows hold.
        if (position >= 0 && position < getItemCount()) {
            return mData.get(position);
        }
        return null;
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Object data = mData.get(position);
        int viewType = getItemViewType(position);
        // Ad and empty rows have nothing to bind; forum and post holders load their images after
        // their data is set.
        switch (viewType) {
            case VIEW_TYPE_AD:
                break;
            case VIEW_TYPE_LABEL:
                ((GameForumLabelHolder) viewHolder).setData((LabelInfo) data);
                break;
            case VIEW_TYPE_FORUM:
                GameForumHolder gameForumHolder = (GameForumHolder) viewHolder;
                gameForumHolder.setData((ForumInfo) data);
                gameForumHolder.loadImages();
                break;
            case VIEW_TYPE_POST:
                GameForumPostHolder gameForumPostHolder = (GameForumPostHolder) viewHolder;
                gameForumPostHolder.setData((CommonInfo) data);
                gameForumPostHolder.loadImages();
                break;
            default:
                break;
        }
        
        // Every row, ad and padding rows included, gets a new listener tied to its element;
        // ClickListener does nothing for elements it doesn't handle.
        viewHolder.itemView.setOnClickListener(new ClickListener(viewType, data));
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final View itemView;
        switch (viewType) {
            case VIEW_TYPE_AD:
                // Every ad holder created wraps this same mAdsView, either the view passed in or a
                // blank view made on first need.
                if (mAdsView == null) {
                    mAdsView = new View(mActivity);
                }
                return new RecyclerView.ViewHolder(mAdsView) {
                };
            case VIEW_TYPE_LABEL:
                itemView = mActivity.inflate(
                        R.layout.section_header_item, viewGroup,
                        false);
                GameForumLabelHolder recyclerSectionViewHolder = new GameForumLabelHolder(itemView, mActivity);
                // The holder is stored as the view's tag so setSectionHeaderVisible can reach it
                // from the view alone.
                itemView.setTag(recyclerSectionViewHolder);
                recyclerSectionViewHolder.setSectionNameBackground(mActivity.getThemeDrawable(R.drawable.bubble_blue_normal));
                recyclerSectionViewHolder.setSectionTxtLayoutParams(
                        mActivity.getThemeDimensionPixel(R.dimen.section_txt_title_margintop), 
                        mActivity.getThemeDimensionPixel(R.dimen.section_txt_title_marginbottom));
                recyclerSectionViewHolder.setSectionTxtColor(mActivity.getColorRes(R.color.white));
                recyclerSectionViewHolder.setSectionLableRightColor(mActivity.getThemeColorStateList(R.color.general_rule_c_7));
                recyclerSectionViewHolder.setSectionBackground(mActivity.getResDrawable(R.drawable.bg_list_item));
                recyclerSectionViewHolder.setDividerVisible(true);
                return recyclerSectionViewHolder;
            case VIEW_TYPE_FORUM:
                itemView = mActivity.inflate(R.layout.item_game_forum2, viewGroup, false);
                return new GameForumHolder(itemView, mActivity);
            case VIEW_TYPE_POST:
                itemView = mActivity.inflate(R.layout.item_game_forum_post, viewGroup, false);
                return new GameForumPostHolder(itemView, mActivity);
            case VIEW_TYPE_EMPTY:
                // A padding row is a plain background view one list_item_height tall, held in a
                // RelativeLayout.
                RelativeLayout relativeLayout = new RelativeLayout(mActivity);
                View view = new View(mActivity);
                view.setBackgroundResource(R.drawable.bg_feature_list_left_normal);
                relativeLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, 
                        mActivity.getThemeDimensionPixel(R.dimen.list_item_height));
                return new RecyclerView.ViewHolder(relativeLayout) {};
            default:
                // Unknown types throw, just as getItemViewType does.
                throw new IllegalArgumentException("不存在的数据类型:" + viewType);
        }
    }
    
    private void convertData(GameForumInfo gameForumInfo) {
        // Clearing first makes each call replace the data rather than add to it; gameForumInfo and
        // each of its lists must be non-null, since size() is called on every one.
        mData.clear();
        if (gameForumInfo.getAdInfos().size() > 0) {
            mData.add(gameForumInfo.getAdInfos());
        }
        if (gameForumInfo.getHistoryInfos().size() > 0) {
            LabelInfo section = new LabelInfo();
            // Label types are 4 for history, 5 for recommended, 1 for online, 2 for single and 3
            // for new; ClickListener acts only on types 1 to 3.
            section.setType(4);
            section.setText(mActivity.getString(R.string.label_game_forum_history));
            mData.add(section);
            mData.addAll(gameForumInfo.getHistoryInfos());
            // 奇数个历史版块时补一个空位，使两列对齐
            if (gameForumInfo.getHistoryInfos().size() == 1 ||
                    gameForumInfo.getHistoryInfos().size() == 3) {
                // With 3 history forums the grid gets the full-width label, then three forum cells
                // and this null, which fill two rows of two.
                mData.add(null);
            }
        }
        if(gameForumInfo.getRecommendPosts().size() > 0) {
            LabelInfo section = new LabelInfo();
            section.setType(5);
            section.setText(mActivity.getString(R.string.label_game_forum_recommend));
            mData.add(section);
            mData.addAll(gameForumInfo.getRecommendPosts());
        }
        
        if (gameForumInfo.getHotOnlineInfos().size() > 0) {
            LabelInfo section = new LabelInfo();
            section.setText(mActivity.getString(R.string.label_game_forum_online));
            section.setType(1);
            mData.add(section);
            mData.addAll(gameForumInfo.getHotOnlineInfos());
        }
        
        if (gameForumInfo.getHotSingleInfos().size() > 0) {
            LabelInfo section = new LabelInfo();
            section.setText(mActivity.getString(R.string.label_game_forum_single));
            section.setType(2);
            mData.add(section);
            mData.addAll(gameForumInfo.getHotSingleInfos());
        }
        
        if (gameForumInfo.getNewHotInfos().size() > 0) {
            LabelInfo section = new LabelInfo();
            section.setText(mActivity.getString(R.string.label_game_forum_new));
            section.setType(3);
            mData.add(section);
            mData.addAll(gameForumInfo.getNewHotInfos());
        }
    }
    
    /**
     * Sets the label holder's visibility value only when it differs from the current one; views
     * whose tag isn't a GameForumLabelHolder are ignored.
     */
    public void setSectionHeaderVisible(View headerView, int vsiible) {
        if (headerView != null && headerView.getTag() instanceof GameForumLabelHolder) {
            GameForumLabelHolder headerHolder = (GameForumLabelHolder) headerView.getTag();
            if (headerHolder.getSectionNameVisible() != vsiible) {
                headerHolder.setSectionNameVisible(vsiible);
            }
        }
    }
    
    /**
     * Keeps the row's view type and element from bind time; onClick branches on the element's
     * class, not on mViewType.
     */
    class ClickListener implements View.OnClickListener {
        private int mViewType;
        private Object mObj;
        
        public ClickListener(int viewType, Object obj) {
            mViewType = viewType;
            mObj = obj;
        }
        
        @Override
        public void onClick(View v) {
            // A tap is dropped when CommonUtils.isDoubleClick(1000) returns true.
            if (CommonUtils.isDoubleClick(1000)) {
                return;
            }
            
            if (mObj instanceof LabelInfo) {
                LabelInfo label = (LabelInfo) mObj;
                // Only label types 1, 2 and 3 open GameForumMoreActivity, with the label type sent
                // as FORUM_ID; history and recommended labels do nothing.
                if (label.getType() == 2 || 
                        label.getType() == 1 ||
                        label.getType() == 3) {
                    PathAnalysis.append(1342177284L);
                    Intent intent = new Intent();
                    intent.setClass(mActivity, GameForumMoreActivity.class);
                    intent.putExtra("FORUM_ID", label.getType());
                    intent.putExtra("FORUM_TITLE", label.getText());
                    // Started for a result with request code 1000, like the forum detail screen
                    // below; post details start without a result.
                    mActivity.startActivityForResult(intent, 1000);
                }
            } else if (mObj instanceof CommonInfo) {
                CommonInfo postInfo = (CommonInfo) mObj;
                PathAnalysis.append(1342177283L);
                Intent intent = new Intent(mActivity, PostDetailsActivity.class);
                intent.putExtra("POST_INFO", postInfo);
                mActivity.startActivity(intent);
            } else if (mObj instanceof ForumInfo) {
                ForumInfo forumInfo = (ForumInfo) mObj;
                // History forums and other forums record different path codes.
                PathAnalysis.append(forumInfo.isFromHistory() ? 1342177282L : 1342177285L);
                Intent intent = new Intent();
                intent.setClass(mActivity, ForumDetailsActivity.class);
                intent.putExtra("FORUM_ID", forumInfo.getId());
                intent.putExtra("FORUM_TITLE", forumInfo.getTitle());
                mActivity.startActivityForResult(intent, 1000);
            }
        }
    }
    
    /**
     * View for the ad row; it stays null until passed to the constructor or created for the first
     * ad holder.
     */
    private View mAdsView;
}
