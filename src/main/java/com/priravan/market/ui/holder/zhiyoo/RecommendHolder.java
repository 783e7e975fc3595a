/*
 * Binds a recommended post card with a cover image, a title with an optional tail label, author
 * details, author group, view and reply counts, and an optional video duration badge. `setData`
 * fills the text through overridable `setTitleText` and `setTailText` hooks. `loadImages` has the
 * base class load the author avatar and then loads the cover into the `IconView` / `GifImageView`
 * pair.
 */
package com.priravan.market.ui.holder.zhiyoo;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.util.StringUtils;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.zhiyoo.TailTextView;

public class RecommendHolder extends AuthorClickHolder<CommonInfo> {

    // recommend: [image] [title][comment][view]
    protected IconView mIconIv;
    private GifImageView mGifImageView;
    private IconView mAuthorAvatarIv;
    private GifImageView mAuthorGifAvatarIv;

    /**
     * The title is a `TailTextView`, so the column name can be attached as tail text next to the
     * title.
     */
    private TailTextView mTitleTv;
    private TextView mAuthorTv;
    private TextView mAuthorGroup;
    private TextView mReplyCountTv;
    private TextView mViewCountTv;

    private TextView mVideoTv;
    
    public RecommendHolder(View itemView,MarketBaseActivity activity) {
        super(itemView,activity);
        mIconIv = (IconView) itemView.findViewById(R.id.recommend_icon);
        mGifImageView = (GifImageView)itemView.findViewById(R.id.list_gif_icon);
        mAuthorAvatarIv = (IconView) itemView.findViewById(R.id.author_avatar);
        mAuthorGifAvatarIv = (GifImageView)itemView.findViewById(R.id.author_gif_avatar);
        mTitleTv = (TailTextView) itemView.findViewById(R.id.recommend_title);
        mAuthorTv = (TextView) itemView.findViewById(R.id.recommend_author);
        mAuthorGroup = (TextView) itemView.findViewById(R.id.recommend_author_group);
        mReplyCountTv = (TextView) itemView.findViewById(R.id.recommend_reply_count);
        // Bounds are set before `setCompoundDrawables` because that call draws with the drawable's
        // existing bounds; the comment icon becomes a square of `forum_icon_height` pixels.
        Drawable drawable = getActivity().getThemeDrawable(R.drawable.ic_comment_normal);
        int iconHeight = activity.getDimensionPixel(R.dimen.forum_icon_height);
        drawable.setBounds(0, 0, iconHeight, iconHeight);
        mReplyCountTv.setCompoundDrawables(drawable, null, null, null);
        mViewCountTv = (TextView) itemView.findViewById(R.id.recommend_view_count);

        mVideoTv = (TextView) itemView.findViewById(R.id.video_duration);
    }

    /**
     * Public setters that change single fields without a full bind.
     */
    public void setTitle(String text) {
        mTitleTv.setText(text);
    }
    
    public void setAuthor(CharSequence text) {
        mAuthorTv.setText(text);
    }
    
    public void setCount(CharSequence text) {
        mViewCountTv.setText(text);
    }

    
    @Override
    public void setData(CommonInfo data) {
        super.setData(data);

        setTitleText(data.getTitle());
        // Only a positive column id shows the column name as tail text. Any other value sets "" so
        // a reused card drops the previous tail.
        if(data.getColumnId() > 0) {
            setTailText(data.getColumnName());
        }else {
            setTailText("");
        }
        mAuthorGroup.setText(data.getAuthorGroup());
        mViewCountTv.setText(data.getViewCount());
        mReplyCountTv.setText(data.getReplyCount());
        // Layouts without a `video_duration` view skip the badge entirely. When the view exists,
        // `video_duration_layout` is looked up on every bind and must also exist in that layout.
        if (!(mVideoTv == null)) {
            if (StringUtils.isEmpty(getData().getVideoDuration())) {
                // The badge keeps its space either way.
                mVideoTv.setVisibility(View.INVISIBLE);
                itemView.findViewById(R.id.video_duration_layout).setVisibility(View.INVISIBLE);
            } else {
                itemView.findViewById(R.id.video_duration_layout).setVisibility(View.VISIBLE);
                mVideoTv.setVisibility(View.VISIBLE);
                mVideoTv.setText(getData().getVideoDuration());
            }
        }
        // Flags the item view to be measured and laid out again on the next layout pass after the
        // title, tail and badge have changed.
        itemView.forceLayout();
    }

    /**
     * Subclasses can override these two hooks to change how the title and tail label are filled.
     */
    protected void setTitleText(CharSequence titleString) {
        mTitleTv.setText(titleString);
    }

    protected void setTailText(String targetString) {
        mTitleTv.setTailText(targetString);
    }

    @Override
    protected TextView getAuthorView() {
        return mAuthorTv;
    }

    @Override
    protected IconView getAuthorAvatarView() {
        return mAuthorAvatarIv;
    }

    @Override
    protected GifImageView getAuthorGifAvatarView() {
        return mAuthorGifAvatarIv;
    }

    @Override
    protected TextView getTitleView() {
        return mTitleTv;
    }

    @Override
    public void loadImages() {
        super.loadImages();
        // The cover URL goes to the shared `loadImage` with both views, which may place the result
        // in either the static or the animated view.
        loadImage(mIconIv,mGifImageView,getData().getImageUrl());

    }
}
