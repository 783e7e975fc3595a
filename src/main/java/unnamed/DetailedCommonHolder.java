/*
 * Extends CommonInfoHolder with a fuller post layout: title, subtitle, cover icon and gif, date,
 * view and reply counts, and a strip of up to three thumbnails. bind fills the text and sizes the
 * strip to the number of image URLs. loadThumbnails asks the parent's loadImage for each
 * thumbnail, and onImageLoaded puts each finished thumbnail into the gif view mapped to its URL.
 * The overridden getters give the parent this layout's views, so the parent's shared logic fills
 * them.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;

import java.util.List;

public class DetailedCommonHolder extends CommonInfoHolder {
    /**
     * Static, so all instances share one object; the first constructor creates it.
     */
    private static Object placeholderKey;
    private TextView titleView;
    private TextView subtitleView;
    private IconView badgeIcon;
    private GifImageView coverGif;
    private TextView dateView;
    private TextView priceView;
    private TextView countView;
    private IconView thumbIcon1;
    private IconView thumbIcon2;
    private IconView thumbIcon3;
    private GifImageView thumbGif1;
    private GifImageView thumbGif2;
    private GifImageView thumbGif3;
    private LinearLayout imageStrip;

    @Override
    public void bindItem(Object data) {
        bind((CommonInfo) data);
    }

    public DetailedCommonHolder(View itemView, MarketBaseActivity activity) {
        super(itemView, activity);
        titleView = (TextView) itemView.findViewById(2131297415);
        subtitleView = (TextView) itemView.findViewById(2131297396);
        badgeIcon = (IconView) itemView.findViewById(2131296402);
        coverGif = (GifImageView) itemView.findViewById(2131296403);
        dateView = (TextView) itemView.findViewById(2131297397);
        priceView = (TextView) itemView.findViewById(2131297414);
        // setCompoundDrawables uses a drawable's existing bounds, so the icon is sized here first.
        Drawable iconDrawable = getActivity().getThemeDrawable(2131231354);
        int size = activity.getDimenPixelSize(2131165639);
        iconDrawable.setBounds(0, 0, size, size);
        priceView.setCompoundDrawables(iconDrawable, null, null, null);
        countView = (TextView) itemView.findViewById(2131297419);
        imageStrip = (LinearLayout) itemView.findViewById(2131297357);
        thumbIcon1 = (IconView) itemView.findViewById(2131297354);
        thumbIcon2 = (IconView) itemView.findViewById(2131297355);
        thumbIcon3 = (IconView) itemView.findViewById(2131297356);
        thumbGif1 = (GifImageView) itemView.findViewById(2131297204);
        thumbGif2 = (GifImageView) itemView.findViewById(2131297205);
        thumbGif3 = (GifImageView) itemView.findViewById(2131297206);
        if (placeholderKey == null) {
            placeholderKey = new Object();
        }
    }

    @Override
    protected TextView getSubtitleView() {
        return subtitleView;
    }

    @Override
    protected IconView getIconView() {
        return badgeIcon;
    }

    @Override
    protected GifImageView getGifView() {
        return coverGif;
    }

    @Override
    protected TextView getTitleView() {
        return titleView;
    }

    /**
     * Slots two and three are hidden by setting their parent views to INVISIBLE, which keeps the
     * strip's spacing. For example, two URLs show slots one and two and leave the third blank.
     * With no URLs the whole strip is collapsed with GONE.
     */
    @Override
    public void bind(CommonInfo info) {
        super.bind(info);
        titleView.setText(info.getTitle());
        dateView.setText(info.getAvatarUrl());
        countView.setText(info.getViewCount());
        priceView.setText(info.getReplyCount());
        List<String> images = info.getImageUrls();
        if (images != null && images.size() > 0) {
            imageStrip.setVisibility(View.VISIBLE);
            int count = images.size();
            ((View) thumbIcon2.getParent()).setVisibility(count >= 2 ? View.VISIBLE : View.INVISIBLE);
            ((View) thumbIcon3.getParent()).setVisibility(count < 3 ? View.INVISIBLE : View.VISIBLE);
        } else {
            imageStrip.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadThumbnails() {
        super.loadThumbnails();
        CommonInfo info = (CommonInfo) getData();
        List<String> images = info.getImageUrls();
        if (images != null && images.size() > 0) {
            int count = images.size();
            if (count >= 1) {
                loadImage(thumbIcon1, thumbGif1, images.get(0));
            }
            if (count >= 2) {
                loadImage(thumbIcon2, thumbGif2, images.get(1));
            }
            if (count >= 3) {
                loadImage(thumbIcon3, thumbGif3, images.get(2));
            }
        }
    }

    @Override
    public void onImageLoaded(Object key, Drawable drawable) {
        String url = (String) key;
        if (ImageUtils.isGifFile(url) || url.equals(((CommonInfo) getData()).getSubTitle())) {
            super.onImageLoaded(key, drawable);
            return;
        }
        // a thumbnail arrived: show it and hide its placeholder icon
        GifImageView gifView = gifViews.get(url);
        if (gifView != null) {
            gifView.setImageDrawable(drawable);
            gifView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            gifView.setVisibility(View.VISIBLE);
            if (iconViews.get(url) != null) {
                iconViews.get(url).setVisibility(View.INVISIBLE);
            }
        }
    }
}
