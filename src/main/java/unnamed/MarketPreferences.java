package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.priravan.common.util.SystemUtils;

/** Settings of the older Go screens, kept in their own preferences file. */
public class MarketPreferences {
    private static MarketPreferences instance;
    private final Context context;
    private final SharedPreferences prefs;

    private MarketPreferences(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("go_market", Context.MODE_PRIVATE);
    }

    public static synchronized MarketPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new MarketPreferences(context);
        }
        return instance;
    }

    /** The device's IMEI, which the soft list on the SD card is stamped with. */
    public String getImei() {
        String imei = SystemUtils.getIMEI(context);
        return imei == null ? "" : imei;
    }

    /** The app last chosen in the manage list; "" when none was. */
    public String getLastChoiceApp() {
        return prefs.getString("last_choice_app", "");
    }

    public void setLastChoiceApp(String packageName) {
        prefs.edit().putString("last_choice_app", packageName).apply();
    }

    /** Whether a finished download is installed without asking (the settings screen's auto_install). */
    public boolean isAutoInstall() {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto_install", false);
    }

    /** Whether the payment plug-in's downloaded file is removed once the plug-in is installed. */
    public boolean shouldClearAlipayPlugin() {
        return prefs.getBoolean("clear_alipay_plugin", true);
    }

    /** The contact the user left with the last feedback; "" when none. */
    public String getContact() {
        return prefs.getString("contact", "");
    }

    public void setContact(String contact) {
        prefs.edit().putString("contact", contact).apply();
    }

    public void setGuideShown(boolean shown) {
        prefs.edit().putBoolean("guide_shown", shown).apply();
    }
}
