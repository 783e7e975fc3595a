/*
 * Looks up and stores cache entries keyed by URL.
 */
package unnamed;

public interface EntryStore {
   CacheEntry get(String url);

   void put(String url, CacheEntry entry);
}
