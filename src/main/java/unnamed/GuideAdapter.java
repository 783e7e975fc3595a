package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.priravan.market.ui.GuideActivity;

import java.util.List;

/**
 * Pages of the guide: one full-screen image per drawable id of the list; a tap on a page is
 * handed to the guide (which then opens the main screen). Decoded images stay in the shared
 * CacheManager until the guide clears it.
 */
public class GuideAdapter extends BaseAdapter {
    private final GuideActivity activity;
    private final List images;

    public GuideAdapter(GuideActivity activity, List images) {
        this.activity = activity;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView page = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(activity);
        Integer resId = (Integer) getItem(position);
        CacheManager cache = CacheManager.get(activity);
        Bitmap bitmap = (Bitmap) cache.find(resId);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(activity.getResources(), resId.intValue());
            cache.put(resId, bitmap);
        }
        page.setScaleType(ImageView.ScaleType.FIT_XY);
        page.setImageBitmap(bitmap);
        page.setOnClickListener(activity);
        return page;
    }
}
