/*
 * Chain link that loads nothing and reports nothing: loadAd falls straight through to the next
 * loader and showAd draws nothing.
 */
package unnamed;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class EmptyAdLoader extends AdLoader {

    public EmptyAdLoader(@NonNull Activity activity, @NonNull AdConfig config, AdSourceConfig sourceConfig,
                         @Nullable AdLoadCallback listener, @Nullable AdPlacement placement) {
        super(activity, config, sourceConfig, listener, placement);
    }

    @Override
    protected void reportEvent(byte eventId) {
    }

    @Override
    protected void reportFailure(String eventId, int errorCode, String message) {
    }

    @Override
    protected void loadAd() {
        // loadSuccess is never set here, so show on this link always forwards to the next one.
        loadNext();
    }

    @Override
    protected void showAd() {

    }

    @Override
    protected String getSourceKey() {
        return "empty";
    }
}
