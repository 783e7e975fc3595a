package unnamed;

import android.app.PendingIntent;
import android.content.Context;

import com.priravan.market.control.UcenterProtocolManager;
import com.priravan.market.model.AnzhiUserInfo;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Account calls of the screens written in the second naming style, passed on to the user-centre
 * requests of {@link UcenterProtocolManager}. The String[] results are {code, description}.
 */
public class AccountManager2 {

    public static String[] loginByCredentials(Context context, String login, String pwd, String serverId) {
        return UcenterProtocolManager.login(context, login, pwd, serverId);
    }

    public static String[] onceRegister(Context context, PendingIntent sentIntent,
            PendingIntent deliveryIntent, Runnable timeout, AtomicBoolean cancelRegister, String userName) {
        return UcenterProtocolManager.registerSMS(context, sentIntent, deliveryIntent, timeout,
                cancelRegister, userName);
    }

    public static String[] changePassword(Context context, String oldPwd, String newPwd) {
        return UcenterProtocolManager.changePwd(context, oldPwd, newPwd);
    }

    public static String[] queryAccountState(Context context) {
        return UcenterProtocolManager.checkUserOnline(context);
    }

    /** Removes the stored account record of loginName; the number of rows removed. */
    public static int deleteAccount(Context context, String loginName) {
        return UcenterProtocolManager.removeUserInfo(context, loginName);
    }

    public static void cancelRequests() {
        UcenterProtocolManager.cancelProtocol();
    }

    /** Keeps the logged-in user in the login history and the shared account store. */
    public static void saveAccount(Context context, AnzhiUserInfo userInfo) {
        UcenterProtocolManager.syncUserToSD(context, userInfo);
    }
}
