package unnamed;

/**
 * What the cache knows of one url: the length of its content and its mime type.
 */
public class CacheEntry {

    public final String url;
    public final long length;
    public final String mime;

    public CacheEntry(String url, long length, String mime) {
        this.url = url;
        this.length = length;
        this.mime = mime;
    }
}
