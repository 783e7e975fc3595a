package unnamed;

import android.content.Context;

import com.priravan.market.persist.DataPrefBranch;

/**
 * Other name of {@link DataPrefBranch}, by way of {@link AppPrefs2}.
 */
public class AppSettings2 extends AppPrefs2 {

    private static AppSettings2 sInstance;

    private AppSettings2(Context context) {
        super(context);
    }

    public static synchronized AppSettings2 getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppSettings2(context);
        }
        return sInstance;
    }
}
