package unnamed;

import android.content.Context;

/** The older screens' handle on the market configuration: c fetches it again (after a logout). */
public class ConfigManager {

    private final Context context;

    private ConfigManager(Context context) {
        this.context = context;
    }

    public static ConfigManager a(Context context) {
        return new ConfigManager(context);
    }

    public void c() {
        com.priravan.market.control.ConfigManager.getInstance(context).asynConfig();
    }
}
