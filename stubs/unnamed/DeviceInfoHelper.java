// Stand-in for the mini-game SDK (com.cmcm.cmgame; these of its classes are imported under these names), which no registry serves: it has no games and no signed-in user.
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;

public class DeviceInfoHelper {
    /** The device fields a game page may show: brand, model and system version. */
    public static ContentValues getDeviceInfo(Context context) {
        ContentValues values = new ContentValues();
        values.put("brand", Build.BRAND);
        values.put("model", Build.MODEL);
        values.put("os_version", Build.VERSION.RELEASE);
        return values;
    }
}
