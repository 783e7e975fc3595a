/*
 * Feeds a Gallery one ImageView per screenshot and fills each through AsyncImageLoader, with this
 * adapter acting as the loader. getCachedImage reads the local copy and loadInBackground downloads
 * it, both named by the URL's hash code. The views map ties each URL to the view now showing it,
 * so onLoadComplete draws only on a view that still wants that URL. release cancels the loads of
 * the mapped URLs and empties the map.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.priravan.market.async.AsyncImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * The screenshots of one app, each shown at the gallery's size: the large picture when it has
 * one, else the thumbnail, loaded from the screenshot cache or the network.
 */
@SuppressWarnings("deprecation")
public class ScreenshotsAdapter extends BaseAdapter implements AsyncImageLoader.ImageLoader {

    private final Context context;
    private final int width;
    private final int height;
    private final String[] thumbnailUrls;
    private final String[] largePicUrls;
    private final Map<Object, ImageView> views = new HashMap<Object, ImageView>();

    public ScreenshotsAdapter(Context context, int width, int height, String[] thumbnailUrls,
            String[] largePicUrls) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.thumbnailUrls = thumbnailUrls;
        this.largePicUrls = largePicUrls;
    }

    @Override
    public int getCount() {
        // The count follows the large list whenever it exists, even if it is shorter. Example: 3
        // large and 5 thumbnails give 3.
        String[] urls = largePicUrls != null ? largePicUrls : thumbnailUrls;
        return urls == null ? 0 : urls.length;
    }

    @Override
    public Object getItem(int position) {
        // A missing or null large URL falls back to the thumbnail at the same position, and to
        // null when neither exists.
        if (largePicUrls != null && position < largePicUrls.length && largePicUrls[position] != null) {
            return largePicUrls[position];
        }
        return thumbnailUrls == null || position >= thumbnailUrls.length ? null : thumbnailUrls[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = (ImageView) convertView;
        if (view == null) {
            view = new ImageView(context);
            view.setLayoutParams(new Gallery.LayoutParams(width, height));
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        Object url = getItem(position);
        // A recycled view leaves the map first, so a load finishing for the URL it showed before
        // cannot overwrite the new picture. Clearing the drawable hides the old screenshot until
        // the new one arrives.
        views.values().remove(view);
        view.setImageDrawable(null);
        if (url != null) {
            // When two positions share a URL, the map keeps only the latest view.
            views.put(url, view);
            AsyncImageLoader.getInstance(context).load(url, this);
        }
        return view;
    }

    @Override
    public Drawable getCachedImage(Object key) {
        return AsyncImageLoader.loadLocalImage(context, String.valueOf(key.hashCode()), true);
    }

    @Override
    public Drawable loadInBackground(Object key) {
        // The key is the URL string from getItem. Its hash code names the stored file, the same
        // name getCachedImage reads.
        return AsyncImageLoader.downloadImage(context, String.valueOf(key.hashCode()), (String) key, true);
    }

    @Override
    public boolean onLoadStart(Object key) {
        return true;
    }

    @Override
    public void onLoadComplete(Object key, Drawable drawable) {
        ImageView view = views.get(key);
        if (view != null) {
            view.setImageDrawable(drawable);
        }
    }

    /** Stops the loads still waiting and lets go of the views. */
    public void release() {
        for (Object key : views.keySet()) {
            AsyncImageLoader.getInstance(context).cancel(key, this);
        }
        views.clear();
    }
}
