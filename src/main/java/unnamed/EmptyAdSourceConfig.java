package unnamed;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The "empty" source: every config gets an EmptyAdLoader, which passes on to the next loader.
 */
public class EmptyAdSourceConfig extends AdSourceConfig {

    @Override
    public AdLoaderFactory getLoaderFactory() {
        return new AdLoaderFactory() {
            @Override
            public AdLoader create(@NonNull Activity activity, @NonNull AdConfig config,
                                   @Nullable AdSourceConfig source, @Nullable AdLoadCallback listener,
                                   @Nullable AdPlacement placement) {
                return new EmptyAdLoader(activity, config, source, listener, placement);
            }
        };
    }
}
