/*
 * Shows one app screenshot as an ImageView. loadImages shows the cached full picture at once, or
 * else shows the cached thumbnail and asks the shared AsyncImageLoader for the picture. The loader
 * then calls onLoadStart, loadInBackground and onLoadComplete. The Wi-Fi addresses win only while
 * Wi-Fi is connected and they are non-empty, and the choice is made again on every call.
 */
package com.priravan.market.ui.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.priravan.common.net.Connectivity;
import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.ui.MarketBaseActivity;

import unnamed.FlowGallery;

/**
 * One screenshot of an app in the screenshot gallery. It shows the thumbnail while the full
 * picture loads; on Wi-Fi it uses the Wi-Fi addresses when there are any.
 */
public class AppScreenshotHolder extends BaseHolder<String> implements ImageItem,
        AsyncImageLoader.ImageLoader {

    private final ImageView mImageView;
    private String mDataWifi;
    private String mThumbKey;
    private String mThumbKeyWifi;

    /**
     * @param data the address of the picture
     * @param dataWifi its address on Wi-Fi, or null
     * @param thumbKey the address of the thumbnail
     * @param thumbKeyWifi the thumbnail's address on Wi-Fi, or null
     */
    public AppScreenshotHolder(MarketBaseActivity activity, String data, String dataWifi,
            String thumbKey, String thumbKeyWifi) {
        super(activity, data);
        // The setters below change which addresses the next loadImages picks.
        mDataWifi = dataWifi;
        mThumbKey = thumbKey;
        mThumbKeyWifi = thumbKeyWifi;
        mImageView = new ImageView(activity);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImageView.setLayoutParams(new FlowGallery.GalleryLayoutParams(FlowGallery.GalleryLayoutParams.MATCH_PARENT,
                FlowGallery.GalleryLayoutParams.MATCH_PARENT));
    }

    public void setDataWIFI(String dataWifi) {
        mDataWifi = dataWifi;
    }

    public void setThumbKey(String thumbKey) {
        mThumbKey = thumbKey;
    }

    public void setThumbKeyWifi(String thumbKeyWifi) {
        mThumbKeyWifi = thumbKeyWifi;
    }

    public void setImage(Drawable drawable) {
        mImageView.setImageDrawable(drawable);
    }

    private boolean useWifi(String wifiAddress) {
        // An empty Wi-Fi address counts as none; with mDataWifi "" the plain address from getData
        // is used.
        return wifiAddress != null && wifiAddress.length() > 0
                && Connectivity.getInstance(getActivity()).isWifiConnected();
    }

    private String getImageKey() {
        return useWifi(mDataWifi) ? mDataWifi : getData();
    }

    private String getThumbImageKey() {
        return useWifi(mThumbKeyWifi) ? mThumbKeyWifi : mThumbKey;
    }

    @Override
    public View getRootView() {
        return mImageView;
    }

    @Override
    public void loadImages() {
        String key = getImageKey();
        // With no address nothing is shown or loaded, and the view keeps its old image.
        if (key == null) {
            return;
        }
        Drawable image = getCachedImage(key);
        if (image != null) {
            setImage(image);
            return;
        }
        String thumbKey = getThumbImageKey();
        // The thumbnail, or null when it is not cached, replaces any picture left over from
        // earlier data.
        setImage(thumbKey == null ? null : getCachedImage(thumbKey));
        AsyncImageLoader.getInstance(getActivity()).load(key, this);
    }

    @Override
    public void cancelLoadImages() {
        String key = getImageKey();
        if (key != null) {
            // The cancel uses the key chosen now, the same way loadImages chose it.
            AsyncImageLoader.getInstance(getActivity()).cancel(key, this);
        }
    }

    @Override
    public boolean onLoadStart(Object key) {
        // The load goes on only while the key is still the address this holder would show.
        return key != null && key.equals(getImageKey());
    }

    @Override
    public Drawable loadInBackground(Object key) {
        String url = (String) key;
        // The local file name is the decimal hashCode of the address; a picture already saved
        // under it is used before downloading.
        String fileKey = String.valueOf(url.hashCode());
        Drawable image = AsyncImageLoader.loadLocalImage(getActivity(), fileKey, true);
        if (image != null) {
            return image;
        }
        return AsyncImageLoader.downloadImage(getActivity(), fileKey, url, true);
    }

    @Override
    public void onLoadComplete(Object key, Drawable image) {
        if (image != null) {
            // A finished picture is cached even when the holder has moved on, so a later
            // loadImages finds it.
            ImageMemCache.putImage(key, image);
        }
        if (key.equals(getImageKey()) && image != null) {
            setImage(image);
        }
    }

    /**
     * Full pictures are kept in the image cache; thumbnails are looked up in the icon cache too.
     */
    @Override
    public Drawable getCachedImage(Object key) {
        // The image cache is checked first, then the icon cache.
        Drawable image = ImageMemCache.getImage(key);
        return image != null ? image : ImageMemCache.getIcon(key);
    }
}
