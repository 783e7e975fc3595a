/*
 * Builds one screenshot-style thumbnail cell: a RelativeLayout stacks the base holder's image
 * view, an animated GIF overlay and a hidden play-button cover. loadImages hides both overlays
 * before the base class loads. onLoadComplete then shows the image, reveals the cover when a video
 * URL is attached, and shows the GIF overlay only for GIF thumbnails whose GIF data is cached. The
 * image key is the holder's string data, and a separate Wi-Fi key and the video info can be
 * replaced later.
 */
package com.priravan.market.ui.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ralrenex.market.R;

import com.priravan.common.util.StringUtils;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.VideoInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.util.ImageUtils;

public class AppThumbnailHolder extends LargeImageHolder<String> {

    private RelativeLayout mLayout;

    private GifImageView mGifIcon;

    private String mWifiData;
    private VideoInfo mVideoData;

    private OnItemClickListener mOnItemClickListener;

    private ImageView mImgCover;

    @Override
    public View getRootView() {
        return mLayout;
    }

    /**
     * Kept only for callers through the getter and setter; nothing in this class reads it.
     */
    private int excludeVideoPos;

    public int getExcludeVideoPos() {
        return excludeVideoPos;
    }


    /**
     * True only when video info exists and has a non-empty URL; onLoadComplete uses this to decide
     * whether the play cover shows.
     */
    public boolean isVideoUrl() {
        return mVideoData != null && !StringUtils.isEmpty(mVideoData.getUrl());
    }

    public VideoInfo getVideoInfo() {
        return mVideoData;
    }

    /**
     * Only replaces the Wi-Fi key and the video info; nothing reloads here, so the new values take
     * effect on the next loadImages.
     */
    public void setDataWifiPicAndVideoUrl(String wifiData, VideoInfo url) {
        mWifiData = wifiData;
        mVideoData = url;
    }

    public AppThumbnailHolder(MarketBaseActivity activity, String data, String wifiData, VideoInfo videoUrl,
                              OnItemClickListener onItemClickListener) {
        super(activity, data);
        mOnItemClickListener = onItemClickListener;
        mWifiData = wifiData;
        mVideoData = videoUrl;
        // The constructor relies on mLayout already existing once super returns. The click
        // listener is attached only when a listener was given.
        if (onItemClickListener != null) {
            mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(AppThumbnailHolder.this);
                }
            });
        }
    }

    @Override
    protected void initViews() {
        mLayout = new RelativeLayout(getActivity());

        super.initViews();
        RelativeLayout.LayoutParams lp;

        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mLayout.addView(mRootView, lp);

        // After its first layout pass this view ignores requestLayout, so later GIF changes do not
        // force the surrounding list to lay out again.
        mGifIcon = new GifImageView(getThemeContext()) {
            private boolean mLayouted = false;

            /* (non-Javadoc)
             * @see android.view.View#requestLayout()
             */
            @Override
            public void requestLayout() {
                if (!mLayouted) {
                    super.requestLayout();
                }
            }

            /* (non-Javadoc)
             * @see android.widget.ImageView#onLayout(boolean, int, int, int, int)
             */
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                mLayouted = true;
                super.onLayout(changed, left, top, right, bottom);
            }

        };
        mGifIcon.setId(R.id.list_gif_icon);
        mGifIcon.animated = true;
        int padding = getActivity().getThemeDimensionPixel(R.dimen.detail_screen_thumb_vertical_padding);
        // Three thumbnails fit across the portrait width after side and gap padding. For example,
        // width 1080, side padding 30 and padding 15 give (1080 - 60 - 30) / 3 = 330 px wide and
        // (int)(330 * 1.67) = 551 px tall.
        int imgWidth = (getActivity().getPortScreenWidth() - getActivity().getDimensionPixel(R.dimen.detail_detail_screen_thumb_padding) * 2 - 2 * padding) / 3;
        mGifIcon.setGifViewParams(imgWidth, (int) (imgWidth * 1.67F));
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mLayout.addView(mGifIcon, lp);
        setGifIcon(mGifIcon);

        // The play cover is added last, so it draws above the image and the GIF; it starts GONE.
        mImgCover = new ImageView(getActivity());
        mImgCover.setBackgroundResource(R.drawable.bg_video_thumb);
        mImgCover.setImageResource(R.drawable.ic_play01);
        mImgCover.setScaleType(ImageView.ScaleType.CENTER);
        mImgCover.setVisibility(View.GONE);
        mLayout.addView(mImgCover, lp);
    }

    @Override
    public void loadImages() {
        // Both overlays are hidden first, so a recycled cell never shows the previous item's cover
        // or GIF while the new image loads.
        mImgCover.setVisibility(View.GONE);
        mGifIcon.setVisibility(View.GONE);
        super.loadImages();
    }

    @Override
    public void onLoadComplete(Object id, Drawable d) {
        // Results whose key no longer matches this holder's data are dropped, which ignores late
        // callbacks after the cell was rebound.
        if (id.equals(getImageKey())) {
            ImageMemCache.putImage(id, d);
            ImageMemCache.keepImage(d);
            setImage(d, !mLoadFromMem);
            if (isVideoUrl()) {
                mImgCover.setVisibility(View.VISIBLE);
            }
            // The GIF overlay appears only when the key names a GIF thumbnail and its GIF data is
            // cached; a paused animation is resumed.
            if (ImageUtils.isGifThumbnail(id.toString()) && ImageMemCache.getGifIcon(id) != null) {
                mGifIcon.setVisibility(View.VISIBLE);
                mGifIcon.setMovieByteDrawable(id);
                if (mGifIcon.isPaused()) {
                    mGifIcon.setPaused(false);
                }
            } else {
                mGifIcon.setVisibility(View.GONE);
            }
        }
        // Reset on every callback, matched or not, so the next load starts as a non-memory load.
        mLoadFromMem = false;
    }

    @Override
    protected Object getImageKey() {
        return getData();
    }

    @Override
    protected Object getImageWifiKey() {
        return mWifiData;
    }

    @Override
    protected AsyncImageLoader.EImageLoaderType getImageLoaderType() {
        return AsyncImageLoader.EImageLoaderType.ICON_APP_THUMB_IMAGELOAD;
    }

    @Override
    public Drawable loadInBackground(Object Id) {
        String data = Id.toString();
        // GIF thumbnails are fetched through getGifIcon with the item loader type; all other keys
        // use the base loader.
        if (ImageUtils.isGifThumbnail(data)) {
            return getGifIcon(data, AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD);
        }
        return super.loadInBackground(Id);
    }

    public void setExcludeVideoPos(int excludeVideoPos) {
        this.excludeVideoPos = excludeVideoPos;
    }

    @Override
    public boolean shouldDisplayImages() {
        // Images load only while the user's show-icon setting is on.
        SettingsManager settingsManager = SettingsManager.getInstance(getActivity());
        return settingsManager.isShowIcon();
    }

    public interface OnItemClickListener {
        public void onItemClick(AppThumbnailHolder holder);
    }
}
