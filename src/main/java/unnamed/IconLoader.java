package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.priravan.market.control.NoContentImgManager;

/**
 * Other name of {@link NoContentImgManager}, which has its own instance: this class passes each
 * call on to the member that does the same. The page ids are NoContentImgManager's (64 is the
 * recent-games page).
 */
public class IconLoader {

    private static IconLoader sInstance;

    private final NoContentImgManager mManager;

    private IconLoader(Context context) {
        mManager = NoContentImgManager.getInstance(context);
    }

    public static synchronized IconLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new IconLoader(context);
        }
        return sInstance;
    }

    public Drawable getDrawable(int pageId, boolean downloadOther) {
        return mManager.getNoContentImgDrawable(pageId, downloadOther);
    }
}
