package unnamed;

import android.content.Context;

import com.priravan.market.persist.DataPref;

/**
 * The cleaning settings, kept in {@link DataPref}.
 */
public class MarketSettings {
    private final DataPref pref;

    private MarketSettings(Context context) {
        pref = DataPref.getInstance(context);
    }

    public static MarketSettings getInstance(Context context) {
        return new MarketSettings(context);
    }

    /** What a scan looks for and a clean removes: the MarketCleanManager.CLEAN_LEVEL_* bits. */
    public int getCleanOptions() {
        return pref.getClearLevel();
    }
}
