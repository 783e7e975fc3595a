package unnamed;

import android.content.Context;

import com.priravan.market.persist.DataPrefBranch;

public class AppPrefs2 {

    private static AppPrefs2 sInstance;

    private final DataPrefBranch mPref;

    private AppPrefs2(Context context) {
        mPref = DataPrefBranch.getInstance(context);
    }

    public static synchronized AppPrefs2 getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppPrefs2(context);
        }
        return sInstance;
    }
}
