package unnamed;

import android.content.Context;

import com.priravan.market.persist.DataPrefBranch;

public class SubscribePrefs {

    private static SubscribePrefs sInstance;

    private final DataPrefBranch mPref;

    private SubscribePrefs(Context context) {
        mPref = DataPrefBranch.getInstance(context);
    }

    public static synchronized SubscribePrefs getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SubscribePrefs(context);
        }
        return sInstance;
    }
}
