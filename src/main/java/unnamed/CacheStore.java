package unnamed;

import android.content.Context;

import com.priravan.market.persist.cache.JSONCacheFile;

/**
 * Other name of {@link JSONCacheFile}, in the record form that {@link ProtocolRequest} reads.
 */
public class CacheStore extends JSONCacheFile implements ProtocolRequest.CacheRecord {

    public CacheStore(Context context, String filename) {
        super(context, filename);
    }

    @Override
    public String getData() {
        return load();
    }

    @Override
    public boolean isValid() {
        return exists();
    }
}
