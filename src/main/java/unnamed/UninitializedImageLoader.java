package unnamed;

import android.content.Context;
import android.widget.ImageView;

/**
 * Implements ImageLoader2 with a load that only logs a warning asking for the SDK to be
 * initialized again, leaving the ImageView unchanged.
 */
public class UninitializedImageLoader implements ImageLoader2 {
    @Override
    public void load(Context context, String iconUrl, ImageView iconIv, int defRes) {
        GameLog.warn("cmgame", "请重新初始化CmGameSdk.INSTANCE.initCmGameSdk，应用未初始化或发生了内存清理");
    }
}
