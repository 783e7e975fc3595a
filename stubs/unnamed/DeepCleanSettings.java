package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for the outside security SDK's deep-clean settings: the stored deep scan size, -1 while none is stored. */
public class DeepCleanSettings {
    private final SharedPreferences preferences;

    private DeepCleanSettings(Context context) {
        preferences = context.getSharedPreferences("deep_clean", Context.MODE_PRIVATE);
    }

    public static DeepCleanSettings get(Context context) {
        return new DeepCleanSettings(context);
    }

    public long getDeepScanSize() {
        return preferences.getLong("DEEP_SCAN_SIZE", -1L);
    }

    void setDeepScanSize(long size) {
        preferences.edit().putLong("DEEP_SCAN_SIZE", size).apply();
    }
}
