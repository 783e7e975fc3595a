package unnamed;

import android.net.Uri;

/**
 * A listener for routed uris; returning true consumes the uri.
 */
public interface UriFilter {
    boolean matches(Uri uri);
}
