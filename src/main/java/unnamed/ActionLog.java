package unnamed;

import android.content.Context;

import com.priravan.market.persist.cache.JSONCacheFile;

/**
 * Other name of {@link JSONCacheFile}, kept for the screens written against it: commit drops the
 * cached answer of the protocol with this key, so its next request asks the server again.
 */
public class ActionLog extends JSONCacheFile {

    public ActionLog(Context context, String key) {
        super(context, key);
    }

    public boolean commit() {
        return delete();
    }
}
