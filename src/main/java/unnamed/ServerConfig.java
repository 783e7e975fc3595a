package unnamed;

import android.content.Context;

import com.priravan.market.persist.DataPrefBranch;

/**
 * Other name of {@link DataPrefBranch}, by way of {@link AppPrefs2}.
 */
public class ServerConfig extends AppPrefs2 {

    private static ServerConfig sInstance;

    private ServerConfig(Context context) {
        super(context);
    }

    public static synchronized ServerConfig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ServerConfig(context);
        }
        return sInstance;
    }
}
