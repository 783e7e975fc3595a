package unnamed;

import android.content.Context;

/** The older screens' handle on the market configuration: refreshConfig fetches it again (after a logout). */
public class ConfigManager {

    private final Context context;

    private ConfigManager(Context context) {
        this.context = context;
    }

    public static ConfigManager from(Context context) {
        return new ConfigManager(context);
    }

    public void refreshConfig() {
        com.priravan.market.control.ConfigManager.getInstance(context).asynConfig();
    }
}
