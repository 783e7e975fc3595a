/*
 * Binds a forum post row showing author details, title, author group, view and reply counts, and a
 * strip of up to three post images. `setData` fills the text and decides which image slots are
 * visible. `loadImages` then has the base class load the avatar and gives each visible slot its
 * URL through `loadImage`. `onLoadComplete` routes finished images: GIF URLs and the author avatar
 * go back to the base class, while other pictures are drawn into the slot's `GifImageView` and its
 * `IconView` is hidden.
 */
package com.priravan.market.ui.holder.zhiyoo;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.util.ImageUtils;

import java.util.List;

public class ImagePostHolder  extends AuthorClickHolder<CommonInfo> {

    private TextView mAuthorTv;
    private IconView mAuthorAvatarIv;
    private GifImageView mAuthorGifAvatarIv;
    private TextView mTitleTv;
    private TextView mAuthorGroup;
    private TextView mReplyCountTv;
    private TextView mViewCountTv;

    /**
     * Container of the three image slots; it is collapsed with GONE when the post has no images.
     */
    private LinearLayout postImageLayout;
    /**
     * Slot views pair up by index (`postIv0` with `postGif0`, and so on), and each pair is passed
     * together to `loadImage`, so a picture can end up in either view.
     */
    private IconView postIv0;
    private IconView postIv1;
    private IconView postIv2;
    private GifImageView postGif0;
    private GifImageView postGif1;
    private GifImageView postGif2;

    private static Object sDisplayImageOptions;


    public ImagePostHolder(View itemView,MarketBaseActivity activity) {
        super(itemView,activity);
        mTitleTv = (TextView) itemView.findViewById(R.id.recommend_title);
        mAuthorTv = (TextView) itemView.findViewById(R.id.recommend_author);
        mAuthorAvatarIv = (IconView) itemView.findViewById(R.id.author_avatar);
        mAuthorGifAvatarIv = (GifImageView)itemView.findViewById(R.id.author_gif_avatar);
        mAuthorGroup = (TextView) itemView.findViewById(R.id.recommend_author_group);
        mReplyCountTv = (TextView) itemView.findViewById(R.id.recommend_reply_count);
        // `setCompoundDrawables` draws with the bounds the drawable already has, so the comment
        // icon is first given a square of `forum_icon_height` pixels; without `setBounds` it would
        // not appear at that size.
        Drawable drawable = getActivity().getThemeDrawable(R.drawable.ic_comment_normal);
        int iconHeight = activity.getDimensionPixel(R.dimen.forum_icon_height);
        drawable.setBounds(0, 0, iconHeight, iconHeight);
        mReplyCountTv.setCompoundDrawables(drawable, null, null, null);
        mViewCountTv = (TextView) itemView.findViewById(R.id.recommend_view_count);

        postImageLayout = (LinearLayout) itemView
                .findViewById(R.id.post_image_layout);
        postIv0 = (IconView) itemView
                .findViewById(R.id.post_image_0);
        postIv1 = (IconView) itemView
                .findViewById(R.id.post_image_1);
        postIv2 = (IconView) itemView
                .findViewById(R.id.post_image_2);

        postGif0 = (GifImageView) itemView.findViewById(R.id.list_gif_icon_0);
        postGif1 = (GifImageView) itemView.findViewById(R.id.list_gif_icon_1);
        postGif2 = (GifImageView) itemView.findViewById(R.id.list_gif_icon_2);

        if(sDisplayImageOptions == null) {
            sDisplayImageOptions = new Object();
        }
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
    public void setData(CommonInfo data) {
        super.setData(data);
        mTitleTv.setText(data.getTitle());
        mAuthorGroup.setText(data.getAuthorGroup());
        mViewCountTv.setText(data.getViewCount());
        mReplyCountTv.setText(data.getReplyCount());
        List<String> images = data.getImageList();
        // A null or empty image list skips the slot logic and collapses the whole strip, so the
        // row takes no space for images.
        if (images != null && images.size() > 0) {
            postImageLayout.setVisibility(View.VISIBLE);
            int imageCount = images.size();
            // Slot 0 is visible whenever the strip is. Slots 1 and 2 use INVISIBLE, not GONE, so
            // they keep their space in the row. Example: two images leave slot 1's parent visible
            // and slot 2's parent invisible.
            if(imageCount >= 2) {
                ((View)(postIv1.getParent())).setVisibility(View.VISIBLE);
            }else {
                ((View)(postIv1.getParent())).setVisibility(View.INVISIBLE);
            }
            if(imageCount >= 3) {
                ((View)(postIv2.getParent())).setVisibility(View.VISIBLE);
            }else {
                ((View)(postIv2.getParent())).setVisibility(View.INVISIBLE);
            }
        } else {
            postImageLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadImages() {
        super.loadImages();
        // At most three URLs are loaded and later entries are ignored. The count checks mirror
        // `setData`, so a two-image post loads only indexes 0 and 1, into the two visible slots.
        List<String> urlList = getData().getImageList();
        if (urlList != null && urlList.size() > 0) {
            int urlCount = urlList.size();
            if (urlCount >= 1) {
                loadImage(postIv0, postGif0, urlList.get(0));
            }
            if (urlCount >= 2) {
                loadImage(postIv1, postGif1, urlList.get(1));
            }
            if (urlCount >= 3) {
                loadImage(postIv2, postGif2, urlList.get(2));
            }
        }
    }

    @Override
    public void onLoadComplete(Object key, Drawable bitmap) {
        // The loader key is cast to String, so keys must be URL strings or the cast throws.
        final String url = (String)key;
        // Animated images and the author avatar go through the base class's handling; only static
        // post pictures reach the branch below.
        if(ImageUtils.isGifImage(url) || url.equals(getData().getAuthorUrl())) {
            super.onLoadComplete(key, bitmap);
        }else {
            // The `GifImageView` is looked up by URL in the base class's map; if none is
            // registered for this URL, the picture is not shown.
            GifImageView iv = mGifImageViewMap.get(url);
            if(iv != null) {
                iv.setImageDrawable(bitmap);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setVisibility(View.VISIBLE);
                // The matching `IconView` is hidden with INVISIBLE so the slot keeps its size
                // while the picture shows in the GIF view on top.
                if(mImageViewMap.get(url) != null) {
                    mImageViewMap.get(url).setVisibility(View.INVISIBLE);
                }
            }
        }
    }

}
