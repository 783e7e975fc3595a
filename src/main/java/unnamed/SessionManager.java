package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.priravan.market.net.protocol.LoginProtocol;

/**
 * The older screens' session: whether the market session is open, the user's choices kept for it
 * (confirm before commenting, the bound Weibo account, the session id), and the flags of the
 * current page visit that are reported when the visit ends.
 */
public class SessionManager {

    private static SessionManager sInstance;
    private static long sFlags;

    private final SharedPreferences prefs;

    private SessionManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public static synchronized SessionManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SessionManager(context);
        }
        return sInstance;
    }

    /** The market session is open once the login protocol has its session. */
    public boolean isReady() {
        return LoginProtocol.getSessionIns() != null;
    }

    public boolean shouldConfirmComment() {
        return prefs.getBoolean("confirm_comment", true);
    }

    public void setConfirmComment(boolean confirm) {
        prefs.edit().putBoolean("confirm_comment", confirm).apply();
    }

    public boolean isWeiboBound() {
        return prefs.getString("weibo_token", null) != null;
    }

    public String getWeiboToken() {
        return prefs.getString("weibo_token", null);
    }

    public void setWeiboToken(String token) {
        prefs.edit().putString("weibo_token", token).apply();
    }

    /** Sets the session id; null clears it (logout). */
    public void setSessionId(String sessionId) {
        prefs.edit().putString("session_id", sessionId).apply();
    }

    /** The click path of the current visit, sent with its requests. */
    public static String getToken() {
        return StatsReporter.getPath();
    }

    public static synchronized void addFlag(int flag) {
        sFlags |= flag;
    }

    public static synchronized void setFlag(int flag, boolean on) {
        if (on) {
            sFlags |= flag;
        } else {
            sFlags &= ~flag;
        }
    }

    /** Reports the visit's flags. */
    public static synchronized void commit() {
        if (sFlags != 0) {
            StatsReporter.onEvent(sFlags);
        }
    }

    public static synchronized void reset() {
        sFlags = 0;
    }

    /** Whether the older Go screens run for the first time (until the welcome is confirmed). */
    public boolean isFirstLaunch() {
        return !prefs.getBoolean("welcomed", false);
    }

    public void setWelcomed() {
        prefs.edit().putBoolean("welcomed", true).apply();
    }
}
