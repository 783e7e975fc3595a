// Stand-in for the mini-game SDK (com.cmcm.cmgame; these of its classes are imported under these names), which no registry serves: it has no games and no signed-in user.
package unnamed;

import android.content.Context;

public class SdkInfo {
    /** The SDK was never initialised with a context. */
    public static Context getContext() {
        return null;
    }

    public static long getUid() {
        return 0;
    }

    public static String getAppId() {
        return "";
    }

    public static boolean isShowVip() {
        return false;
    }

    public static boolean isShowReward() {
        return false;
    }
}
