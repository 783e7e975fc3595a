package unnamed;

import android.content.Context;

import com.priravan.market.persist.DataPrefBranch;

public class ServerConfig {

    private static ServerConfig sInstance;

    private final DataPrefBranch mPref;

    private ServerConfig(Context context) {
        mPref = DataPrefBranch.getInstance(context);
    }

    public static synchronized ServerConfig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ServerConfig(context);
        }
        return sInstance;
    }
}
