package cn.ralrenex.market.gui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.priravan.market.async.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageCache;

/**
 * The screenshots of GoSoftScreenshotsActivity's gallery: one image a thumbnail address, sized
 * to the gallery and loaded by the screen's ImageLoader. (The screen imported it as
 * unnamed.ScreenshotAdapter, but that name belongs to another version of AppScreenshotsAdapter
 * with another constructor; this is the one the screen calls.)
 */
public class ScreenshotAdapter extends BaseAdapter {
    private final GoSoftScreenshotsActivity activity;
    private final Context context;
    private final List<Item> items = new ArrayList<Item>();

    /** One screenshot's view and its pending load. */
    private class Item implements AsyncImageLoader.ImageLoader {
        final String url;
        final ImageView view;

        Item(String url) {
            this.url = url;
            view = new ImageView(context);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        @Override
        public Drawable loadInBackground(Object key) {
            return AsyncImageLoader.downloadImage(context, String.valueOf(url.hashCode()), url, true);
        }

        @Override
        public void onLoadComplete(Object key, final Drawable d) {
            ImageCache.put(url, d);
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.setImageDrawable(d);
                }
            });
        }

        @Override
        public Drawable getCachedImage(Object key) {
            return ImageCache.get(url);
        }

        @Override
        public boolean onLoadStart(Object key) {
            return true;
        }
    }

    public ScreenshotAdapter(GoSoftScreenshotsActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
        for (String url : GoSoftScreenshotsActivity.getThumbnailUrls(activity)) {
            items.add(new Item(url));
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return GoSoftScreenshotsActivity.getLargePicUrls(activity).length > position
                ? GoSoftScreenshotsActivity.getLargePicUrls(activity)[position] : items.get(position).url;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GoSoftScreenshotsActivity.computeGallerySize(activity, context.getResources().getConfiguration()
                .orientation == Configuration.ORIENTATION_LANDSCAPE);
        Item item = items.get(position);
        item.view.setLayoutParams(new Gallery.LayoutParams(GoSoftScreenshotsActivity.getGalleryWidth(activity),
                GoSoftScreenshotsActivity.getGalleryHeight(activity)));
        GoSoftScreenshotsActivity.getImageLoader(activity).load(item.url, item);
        return item.view;
    }

    /** The views let their images go (the cache keeps them until memory is low). */
    public static void release(ScreenshotAdapter adapter) {
        for (Item item : adapter.items) {
            item.view.setImageDrawable(null);
        }
    }

    /** Stops the loads still pending. */
    public static void cancel(ScreenshotAdapter adapter) {
        for (Item item : adapter.items) {
            GoSoftScreenshotsActivity.getImageLoader(adapter.activity).cancel(item.url, item);
        }
    }
}
