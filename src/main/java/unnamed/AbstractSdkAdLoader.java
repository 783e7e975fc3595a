/*
 * Base class for SDK loaders such as CsjInteractionAdLoader. It only fixes getSourceKey to the key
 * that AdSourceRegistry maps to FirstAdSourceConfig, and AdLoader.reportEvent sends that key with
 * every action event.
 */
package unnamed;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public abstract class AbstractSdkAdLoader extends AdLoader {

    public AbstractSdkAdLoader(@NonNull Activity activity, @NonNull AdConfig config,
                               AdSourceConfig sourceConfig, @Nullable AdLoadCallback listener,
                               @Nullable AdPlacement placement) {
        super(activity, config, sourceConfig, listener, placement);
    }

    @Override
    protected String getSourceKey() {
        return "穿山甲";
    }
}
