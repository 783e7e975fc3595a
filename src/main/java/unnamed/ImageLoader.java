package unnamed;

import android.content.Context;

import com.priravan.market.async.AsyncImageLoader;

/**
 * Other name of {@link AsyncImageLoader} for the older Go screens: the one loader of the app,
 * handed every call.
 */
public class ImageLoader {
    private static ImageLoader instance;
    private final AsyncImageLoader loader;

    private ImageLoader(Context context) {
        loader = AsyncImageLoader.getInstance(context);
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    public void load(Object imageKey, AsyncImageLoader.ImageLoader item) {
        loader.load(imageKey, item);
    }

    public void cancel(Object imageKey, AsyncImageLoader.ImageLoader item) {
        loader.cancel(imageKey, item);
    }
}
