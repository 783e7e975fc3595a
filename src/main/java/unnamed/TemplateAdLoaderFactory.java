/*
 * Maps an AdConfig's ad type to a concrete loader: the template interstitial type yields a
 * CsjInteractionAdLoader, and every other type returns null.
 */
package unnamed;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class TemplateAdLoaderFactory extends AdLoaderFactory {

    @Override
    public AdLoader create(@NonNull Activity activity, @NonNull AdConfig config,
                           @Nullable AdSourceConfig source, @Nullable AdLoadCallback listener,
                           @Nullable AdPlacement placement) {
        switch (config.getAdType()) {
            case "模板插屏":
                return new CsjInteractionAdLoader(activity, config, source, listener, placement);
        }
        return null;
    }

}
