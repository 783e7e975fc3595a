package unnamed;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Builds the loader for one config with the factory of its source. An ad type the source has no
 * loader for gets an EmptyAdLoader, so the chain still passes on to the next link.
 */
public class AdLoaderRegistry {

    public static AdLoader createAdView(@NonNull Activity activity, @NonNull AdConfig config,
                                        @NonNull AdSourceConfig source, @Nullable AdLoadCallback listener,
                                        @Nullable AdPlacement placement) {
        AdLoader loader = source.getLoaderFactory().create(activity, config, source, listener, placement);
        if (loader == null) {
            loader = new EmptyAdLoader(activity, config, source, listener, placement);
        }
        return loader;
    }
}
