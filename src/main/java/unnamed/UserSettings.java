package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.priravan.market.persist.DataPref;

/**
 * The account and download settings of the older Go screens: the account is the app's
 * (DataPref), the download settings are those of the Go settings screen (its preferences).
 */
public class UserSettings {
    private static UserSettings instance;
    private final Context context;
    private static volatile boolean fetching;

    private UserSettings(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UserSettings getInstance(Context context) {
        if (instance == null) {
            instance = new UserSettings(context);
        }
        return instance;
    }

    private SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getUserName() {
        return DataPref.getInstance(context).getUserName();
    }

    /** No account is signed in. */
    public boolean isGuest() {
        return TextUtils.isEmpty(DataPref.getInstance(context).getAccount());
    }

    public boolean isLoggedIn() {
        return !isGuest();
    }

    /** An account is kept whose sign-in is gone (it was never signed in on this install). */
    public boolean isExpired() {
        return isLoggedIn() && DataPref.getInstance(context).getLoginTime() == 0;
    }

    /** Whether the account's favourites are being fetched from the server. */
    public boolean isFetching() {
        return fetching;
    }

    public void setFetching(boolean value) {
        fetching = value;
    }

    /** Signs the account out. */
    public void clearAccount() {
        DataPref.getInstance(context).setAccount("");
    }

    /** How many downloads run at once (the settings screen's download_task_max_count). */
    public int getMaxDownloadCount() {
        return Integer.parseInt(settings().getString("download_task_max_count", "2"));
    }

    /** Whether downloads wait for Wi-Fi (the settings screen's KDWW). */
    public boolean isWifiDownloadOnly() {
        return settings().getBoolean("KDWW", false);
    }
}
