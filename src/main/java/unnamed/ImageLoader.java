package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.priravan.market.async.AsyncImageLoader;

/**
 * Other name of {@link AsyncImageLoader} for the older screens: the one loader of the app, handed every call, or a
 * load by address that tells the screen's {@link ImageLoadCallback}.
 */
public class ImageLoader {
    private static ImageLoader instance;
    private final Context context;

    private ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    public void load(Object imageKey, AsyncImageLoader.ImageLoader item) {
        AsyncImageLoader.getInstance(context).load(imageKey, item);
    }

    public void cancel(Object imageKey, AsyncImageLoader.ImageLoader item) {
        AsyncImageLoader.getInstance(context).cancel(imageKey, item);
    }

    public void loadUrl(String url, final ImageLoadCallback callback) {
        AsyncImageLoader.getInstance(context).load(url, new AsyncImageLoader.ImageLoader() {
            @Override
            public Drawable loadInBackground(Object key) {
                return callback.loadInBackground(key);
            }

            @Override
            public void onLoadComplete(Object key, Drawable drawable) {
                callback.onLoadComplete(key, drawable);
            }

            @Override
            public Drawable getCachedImage(Object key) {
                return callback.getCachedImage(key);
            }

            @Override
            public boolean onLoadStart(Object key) {
                return callback.onLoadStart(key);
            }
        });
    }

    /** Shows the picture at the address in the view. */
    public static void load(Context context, String url, android.widget.ImageView view) {
        ImageLoader3.load(context, url, view);
    }

    /** Loads the picture for the key and hands it to the callback. */
    public void load(Object imageKey, final ImageCallback callback) {
        AsyncImageLoader.getInstance(context).load(imageKey, new AsyncImageLoader.ImageLoader() {
            @Override
            public Drawable loadInBackground(Object key) {
                return callback.loadImage(key);
            }

            @Override
            public void onLoadComplete(Object key, Drawable drawable) {
                callback.onImageLoaded(key, drawable);
            }

            @Override
            public Drawable getCachedImage(Object key) {
                return callback.createDefaultDrawable(key);
            }

            @Override
            public boolean onLoadStart(Object key) {
                return callback.shouldLoad(key);
            }
        });
    }

    /** The image kept on the storage under the key. */
    public static Drawable getCachedDrawable(Context context, String key, boolean screenshot) {
        return AsyncImageLoader.loadLocalImage(context, key, screenshot);
    }

    /** Downloads the image and keeps it under the key. */
    public static Drawable downloadDrawable(Context context, String key, String url, boolean screenshot) {
        return AsyncImageLoader.downloadImage(context, key, url, screenshot);
    }
}
