// Stand-in for the mini-game SDK (com.cmcm.cmgame; these of its classes are imported under these names), which no registry serves: it has no games and no signed-in user.
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.priravan.market.async.AsyncImageLoader;

/** The SDK's image loader: shows the picture at the address in the view, through the market's loader. */
public class ImageLoader3 {

    public static void load(final Context context, final String url, final ImageView view) {
        if (url == null || url.length() == 0) {
            return;
        }
        view.setTag(url);
        AsyncImageLoader.getInstance(context).load(url, new AsyncImageLoader.ImageLoader() {
            @Override
            public Drawable loadInBackground(Object key) {
                return AsyncImageLoader.downloadImage(context, String.valueOf(key.hashCode()), (String) key, false);
            }

            @Override
            public void onLoadComplete(Object key, Drawable drawable) {
                if (key.equals(view.getTag())) {
                    view.setImageDrawable(drawable);
                }
            }

            @Override
            public Drawable getCachedImage(Object key) {
                return AsyncImageLoader.loadLocalImage(context, String.valueOf(key.hashCode()), false);
            }

            @Override
            public boolean onLoadStart(Object key) {
                return true;
            }
        });
    }
}
