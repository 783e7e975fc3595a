package unnamed;

import android.content.Context;
import android.net.Uri;

/**
 * Opens the screen a routed uri names, once canHandle has accepted the uri.
 */
public interface UriRouteHandler {
    boolean canHandle(Uri uri);

    void openTarget(Context context, Uri uri);
}
