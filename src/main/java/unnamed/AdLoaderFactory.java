package unnamed;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 广告加载器工厂
 */
public abstract class AdLoaderFactory {

    /**
     * 创建广告加载器。
     */
    public abstract AdLoader create(@NonNull Activity activity, @NonNull AdConfig config,
                                    @Nullable AdSourceConfig source,
                                    @Nullable AdLoadCallback listener,
                                    @Nullable AdPlacement placement);
}
