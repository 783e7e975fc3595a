// Stand-in for the mini-game SDK (com.cmcm.cmgame; these of its classes are imported under these names), which no registry serves: its clock and the login it keeps.
package unnamed;

import com.cmcm.cmgame.bean.LoginInfoBean;
import com.google.gson.Gson;

/**
 * The SDK's time for its request headers, and the store of the last phone login's answer. The stand-in has no server
 * time to sync with, so its time is the device's.
 */
public class TimeSync {
    private static final TimeSync INSTANCE = new TimeSync();

    public static TimeSync getInstance() {
        return INSTANCE;
    }

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /** Keeps the login answer (as JSON) in the SDK's preferences. */
    public void saveLoginInfo(LoginInfoBean info) {
        OnlineNumUtil.putString("key_login_info", new Gson().toJson(info));
    }
}
