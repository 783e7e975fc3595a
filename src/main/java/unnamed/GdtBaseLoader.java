/*
 * Shared base for loaders of one ad source, supplying its app id and a fixed source label to
 * AdLoader subclasses.
 */
package unnamed;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cmgame.gdtfit.source.GdtSource;

public abstract class GdtBaseLoader extends AdLoader {

    public GdtBaseLoader(@NonNull Activity activity, @NonNull AdConfig config, AdSourceConfig source,
                         @Nullable AdLoadCallback callback, @Nullable AdPlacement adPlacement) {
        super(activity, config, source, callback, adPlacement);
    }

    protected String showNext() {
        // Throws ClassCastException if the inherited source is not a GdtSource.
        GdtSource gdtSource = (GdtSource) source;
        return gdtSource.getAppId();
    }

    @Override
    protected String getSourceKey() {
        return "优量汇";
    }
}
