package unnamed;

import android.content.Context;

import com.priravan.market.persist.DataPrefBranch;

public class AppSettings2 {

    private static AppSettings2 sInstance;

    private final DataPrefBranch mPref;

    private AppSettings2(Context context) {
        mPref = DataPrefBranch.getInstance(context);
    }

    public static synchronized AppSettings2 getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppSettings2(context);
        }
        return sInstance;
    }
}
