package unnamed;

import android.graphics.drawable.Drawable;

/**
 * The older screens' image callbacks ({@link com.priravan.market.async.AsyncImageLoader.ImageLoader}
 * under short names): a the cached image, b the image loaded in the background, c whether to
 * load, a(key, drawable) the loaded image.
 */
public interface ImageLoadCallback {
    Drawable a(Object key);

    Drawable b(Object key);

    boolean c(Object key);

    void a(Object key, Drawable drawable);
}
