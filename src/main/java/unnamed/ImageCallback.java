package unnamed;

import android.graphics.drawable.Drawable;

/** A screen that takes one picture from {@link ImageLoader}: the one on hand, the load, whether to load, the result. */
public interface ImageCallback {

    /** The picture already in memory, or null to load it. */
    Drawable createDefaultDrawable(Object data);

    /** Loads the picture; runs off the UI thread. */
    Drawable loadImage(Object data);

    boolean shouldLoad(Object data);

    void onImageLoaded(Object data, Drawable drawable);
}
