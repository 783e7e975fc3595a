/*
 * Shows one thumbnail tile whose image the ImageLoadingItem base loads from thumbUrl, with the
 * data string as the key for matching results and caching. createFrame wraps the base frame in a
 * RelativeLayout and lays a GIF view and a hidden play icon over it. onShow hides both overlays
 * before the base show. onDrawableLoaded acts only for the current key: it caches and shows the
 * image, reveals the play icon when thumbInfo has a non-empty value, and reveals the GIF view when
 * the key is a GIF URL with a cached movie. Clicks on the container go to the listener.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;

public class AppThumbItem extends ImageLoadingItem<String> {
    private GifImageView gifView;
    private RelativeLayout containerLayout;
    private KeyValueItem thumbInfo;
    private ImageView playIconView;
    private String thumbUrl;
    private int thumbPadding;
    private OnThumbClickListener clickListener;

    public interface OnThumbClickListener {
        void onThumbClick(AppThumbItem thumbItem);
    }

    public AppThumbItem(MarketBaseActivity context, String texture, String thumbUrl, KeyValueItem thumbInfo, OnThumbClickListener listener) {
        super(context, texture);
        this.clickListener = listener;
        this.thumbUrl = thumbUrl;
        this.thumbInfo = thumbInfo;
        // containerLayout is used right after super(), so createFrame must already have run by
        // then; with no listener, the tile gets no click handler.
        if (this.clickListener != null) {
            containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onThumbClick(AppThumbItem.this);
                }
            });
        }
    }

    @Override
    protected Object getKey() {
        // The key is the data string, kept apart from thumbUrl, so loaded results are matched by
        // key and not by URL.
        return getData();
    }

    public int getThumbPadding() {
        return thumbPadding;
    }

    @Override
    protected Object getImageUrl() {
        return thumbUrl;
    }

    public boolean hasPlayIcon() {
        return (thumbInfo == null || StringUtils.isEmpty(thumbInfo.getValue())) ? false : true;
    }

    public KeyValueItem getThumbInfo() {
        return thumbInfo;
    }

    /**
     * Only replaces the fields; no load is requested here.
     */
    public void setThumbSource(String thumbUrl, KeyValueItem thumbInfo) {
        this.thumbUrl = thumbUrl;
        this.thumbInfo = thumbInfo;
    }

    public void setThumbPadding(int thumbPadding) {
        this.thumbPadding = thumbPadding;
    }

    @Override
    public boolean isEnabled() {
        // Loading is allowed only while AppSettings allows pictures.
        return AppSettings.getInstance(getActivity()).isPicLoadAllowed();
    }

    @Override
    public View getRootView() {
        return containerLayout;
    }

    @Override
    protected void createFrame() {
        containerLayout = new RelativeLayout(getActivity());

        super.createFrame();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        containerLayout.addView(frame, params);
        gifView = new GifImageView(getContext()) {

            private boolean laidOut = false;

            // Once onLayout has run, later layout requests from the GIF view are dropped.
            @Override
            public void requestLayout() {
                if (!this.laidOut) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                this.laidOut = true;
                super.onLayout(changed, left, top, right, bottom);
            }
        };

        gifView.setId(R.id.imagegifview);
        gifView.animated = true;
        int margin = getActivity().getDimenPixelSize(R.dimen.common_pading_or_margin);
        // The width is one third of the screen minus two list margins and two common margins, and
        // the height is 1.67 times the width. Example: a screen 1080 wide with margins of 16 and
        // 24 gives (1080 - 32 - 48) / 3 = 333 wide by 556 high.
        int imgW = (getActivity().getScreenWidth() - (getActivity().getDimenSize(R.dimen.plug_list_margin) * 2) - margin * 2) / 3;
        gifView.setFixedSize(imgW, (int) (((float) imgW) * 1.67f));
        // These full-size params are also reused for the play icon below.
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containerLayout.addView(gifView, params);
        setGifIcon(gifView);

        playIconView = new ImageView(getActivity());
        playIconView.setBackgroundResource(R.drawable.bg_detail_video_play);
        playIconView.setImageResource(R.drawable.detaill_img_video_play);
        playIconView.setScaleType(ImageView.ScaleType.CENTER);
        playIconView.setVisibility(View.GONE);
        //         icon 小按钮
        containerLayout.addView(playIconView, params);
    }

    @Override
    public void onShow() {
        playIconView.setVisibility(View.GONE);
        gifView.setVisibility(View.GONE);
        super.onShow();
    }

    @Override
    public void onDrawableLoaded(Object key, Drawable drawable) {
        // Results for any other key are ignored, but loading is cleared either way.
        if (key.equals(getKey())) {
            DrawableCache.putSmallDrawable(key, drawable);
            DrawableCache.recycleSmallDrawable(drawable);
            showDrawable(drawable, !loading);
            if (hasPlayIcon()) {
                playIconView.setVisibility(View.VISIBLE);
            }
            // The GIF view shows only when the key looks like a GIF and a movie is cached for it.
            if (!ImageUtils.isGifType(key.toString()) || DrawableCache.getMovie(key) == null) {
                gifView.setVisibility(View.GONE);
            } else {
                gifView.setVisibility(View.VISIBLE);
                gifView.setMovieFromObject(key);
                // Resumes playback if the view was paused.
                if (gifView.isPaused()) {
                    gifView.setPaused(false);
                }
            }
        }
        loading = false;
    }

    @Override
    public Drawable getLoadingDrawable(Object key) {
        String url = key.toString();
        // GIF URLs load with the ICON_ITEM_IMAGELOAD type; other keys use the base behavior.
        if (ImageUtils.isGifType(url)) {
            return loadDrawable(url, ImageLoadManager.ImageLoadType.ICON_ITEM_IMAGELOAD);
        }
        return super.getLoadingDrawable(key);
    }

    @Override
    protected ImageLoadManager.ImageLoadType getLoadType() {
        return ImageLoadManager.ImageLoadType.ICON_APP_THUMB_IMAGELOAD;
    }
}
