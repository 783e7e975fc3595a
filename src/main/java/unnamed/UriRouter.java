/*
 * Routes cfgame and cfaction URIs to handlers looked up by host and returns a numeric status. The
 * codes are 800 for an empty URL or another scheme, 700 when UriRouteRegistry matches the URI
 * first, 404 for a missing host or handler, 801 when the handler declines, and 200 after the
 * handler opens it. canHandleUrl and canHandleUri run the same checks without the registry step or
 * any side effects.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

public class UriRouter {
    public static int routeUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return 800;
        }
        return routeUri(context, Uri.parse(url));
    }

    public static int routeUri(Context context, Uri uri) {
        if (UriRouteRegistry.matches(uri)) {
            return 700;
        }
        return dispatchUri(context, uri);
    }

    private static int dispatchUri(Context context, Uri uri) {

        if (isForeignScheme(uri.getScheme())) {
            return 800;
        }

        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return 404;
        }

        UriRouteHandler handler = RouteHandlerTable.get(host);
        if (null == handler) {
            return 404;
        }

        if (!handler.canHandle(uri)) {
            return 801;
        }

        // The URI is pushed to the pending queue before opening, so it is queued even if
        // openTarget throws.
        recordUri(uri);

        handler.openTarget(context, uri);
        return 200;
    }

    private static void recordUri(Uri uri) {
        PendingUriQueue.getInstance().push(uri);
    }

    public static boolean canHandleUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return canHandleUri(Uri.parse(url));
    }

    public static boolean canHandleUri(Uri uri) {
        if (uri == null) {
            return false;
        }

        if (isForeignScheme(uri.getScheme())) {
            return false;
        }

        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }

        UriRouteHandler handler = RouteHandlerTable.get(host);
        return handler != null && handler.canHandle(uri);

    }

    /**
     * Null, or any scheme other than these two, counts as foreign.
     */
    private static boolean isForeignScheme(String scheme) {
        boolean cfgameScheme = "cfgame".equals(scheme);
        boolean cfactionScheme = "cfaction".equals(scheme);
        return !cfgameScheme && !cfactionScheme;
    }
}
