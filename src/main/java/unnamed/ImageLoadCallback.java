package unnamed;

import android.graphics.drawable.Drawable;

/**
 * The older screens' image callbacks ({@link com.priravan.market.async.AsyncImageLoader.ImageLoader}
 * under the same names): getCachedImage the cached image, loadInBackground the image loaded in the
 * background, onLoadStart whether to load, onLoadComplete the loaded image.
 */
public interface ImageLoadCallback {
    Drawable getCachedImage(Object key);

    Drawable loadInBackground(Object key);

    boolean onLoadStart(Object key);

    void onLoadComplete(Object key, Drawable drawable);
}
