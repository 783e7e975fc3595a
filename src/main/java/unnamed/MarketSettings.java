package unnamed;

import android.content.Context;

import com.priravan.market.persist.DataPref;

/**
 * The cleaning settings, kept in {@link DataPref}.
 */
public class MarketSettings {
    private final DataPref pref;
    private final Context context;

    private MarketSettings(Context context) {
        pref = DataPref.getInstance(context);
        this.context = context;
    }

    public static MarketSettings getInstance(Context context) {
        return new MarketSettings(context);
    }

    /** What a scan looks for and a clean removes: the MarketCleanManager.CLEAN_LEVEL_* bits. */
    public int getCleanOptions() {
        return pref.getClearLevel();
    }

    /** Whether leftovers of an uninstalled app are offered for cleaning (the residual setting). */
    public boolean isTrashCleanEnabled() {
        return AppSettings.getInstance(context).isUninstallResidual();
    }

    /** The low-storage dialog: how often it was shown, taken and dismissed. */
    public void onSpaceDialogShown() {
        count("space_dialog_shown");
    }

    public void onSpaceDialogClicked() {
        count("space_dialog_clicked");
    }

    public void onSpaceDialogDismissed() {
        count("space_dialog_dismissed");
    }

    private void count(String key) {
        android.content.SharedPreferences p = context.getSharedPreferences("clean", Context.MODE_PRIVATE);
        p.edit().putInt(key, p.getInt(key, 0) + 1).putLong(key + "_time", System.currentTimeMillis()).apply();
    }
}
