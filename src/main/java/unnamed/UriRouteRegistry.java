package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Filters registered for a scheme and host see the uris routed with that scheme and host before
 * any handler; the first filter that matches consumes the uri.
 */
public class UriRouteRegistry {

    private static final List<Entry> entries = new CopyOnWriteArrayList<>();

    private static class Entry {
        final String scheme;
        final String host;
        final UriFilter filter;

        Entry(String scheme, String host, UriFilter filter) {
            this.scheme = scheme;
            this.host = host;
            this.filter = filter;
        }
    }

    public static void register(String scheme, String host, UriFilter filter) {
        entries.add(new Entry(scheme, host, filter));
    }

    public static void unregister(UriFilter filter) {
        for (Entry entry : entries) {
            if (entry.filter == filter) {
                entries.remove(entry);
            }
        }
    }

    public static boolean matches(Uri uri) {
        if (uri == null) {
            return false;
        }
        for (Entry entry : entries) {
            if (TextUtils.equals(entry.scheme, uri.getScheme()) && TextUtils.equals(entry.host, uri.getHost())
                    && entry.filter.matches(uri)) {
                return true;
            }
        }
        return false;
    }
}
