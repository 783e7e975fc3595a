package unnamed;

import android.graphics.drawable.Drawable;

import com.priravan.market.control.ImageMemCache;

/** The picture the app already holds in memory for a key, or null. */
public class DrawableFactory {

    public static Drawable createDrawable(Object data) {
        return ImageMemCache.getImage(data);
    }
}
