package unnamed;

import android.content.Context;
import android.widget.ImageView;

/**
 * The host app's image loader that the game SDK is given: shows the image at iconUrl in iconIv,
 * with defRes until it is loaded.
 */
public interface ImageLoader2 {
    void load(Context context, String iconUrl, ImageView iconIv, int defRes);
}
