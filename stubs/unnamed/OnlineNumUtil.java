// Stand-in for the mini-game SDK (com.cmcm.cmgame; these of its classes are imported under these names), which no registry serves: its preferences.
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's own preferences file. */
public class OnlineNumUtil {

    private static SharedPreferences prefs() {
        return SdkConfig.getContext().getSharedPreferences("cmgamesdk", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
