package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * The screenshot viewer's gallery: one screenshot of the given size per page; with snapping on
 * it stops on a whole screenshot after a fling.
 */
@SuppressWarnings("deprecation")
public class ScreenshotGallery extends Gallery {

    private boolean loopEnabled;
    private boolean autoScrollEnabled;
    private int itemWidth;
    private int itemHeight;
    private int scrollMode;

    public ScreenshotGallery(Context context) {
        super(context);
        setSpacing(0);
    }

    /** Clicks go to the listener; a listener that also watches selection hears it too. */
    public void setGalleryListener(final GalleryListener listener) {
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(position, view);
            }
        });
        if (listener instanceof AdapterView.OnItemSelectedListener) {
            setOnItemSelectedListener((AdapterView.OnItemSelectedListener) listener);
        }
    }

    public void setLoopEnabled(boolean loop) {
        loopEnabled = loop;
    }

    public boolean isLoopEnabled() {
        return loopEnabled;
    }

    public void setAutoScrollEnabled(boolean autoScroll) {
        autoScrollEnabled = autoScroll;
    }

    public boolean isAutoScrollEnabled() {
        return autoScrollEnabled;
    }

    public void setItemSize(int width, int height) {
        itemWidth = width;
        itemHeight = height;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public void setScrollMode(int mode) {
        scrollMode = mode;
    }

    public int getScrollMode() {
        return scrollMode;
    }

    /** Snapping: selection callbacks wait until the fling has stopped on one item. */
    public void setSnapEnabled(boolean snap) {
        setCallbackDuringFling(!snap);
    }

    public void bindAdapter(ScreenshotsAdapter adapter) {
        setAdapter(adapter);
    }
}
