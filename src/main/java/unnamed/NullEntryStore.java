/*
 * Keeps nothing: get always returns null and put discards the entry.
 */
package unnamed;

public class NullEntryStore implements EntryStore {
    @Override
    public CacheEntry get(String url) {
        return null;
    }

    @Override
    public void put(String url, CacheEntry entry) {
    }
}
