package unnamed;

import android.content.Context;

import com.priravan.market.persist.DataPref;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user as the user centre reads it: token, avatar, name, nickname and score, and the
 * listeners told when one of them changes.
 */
public class UserManager {

    private static UserManager sInstance;

    private final Context context;
    private final Map<UserListener, AppPrefs.PrefChangeListener> listeners =
            new HashMap<UserListener, AppPrefs.PrefChangeListener>();

    private UserManager(Context context) {
        this.context = context;
    }

    public static synchronized UserManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private DataPref pref() {
        return DataPref.getInstance(context);
    }

    public synchronized void addListener(final UserListener listener) {
        AppPrefs.PrefChangeListener bridge = new AppPrefs.PrefChangeListener() {
            @Override
            public void onPrefChanged(String key, Object oldValue, Object newValue) {
                listener.onUserChanged(key, oldValue, newValue);
            }
        };
        listeners.put(listener, bridge);
        AppPrefs.getInstance(context).addListener(bridge);
    }

    public synchronized void removeListener(UserListener listener) {
        AppPrefs.PrefChangeListener bridge = listeners.remove(listener);
        if (bridge != null) {
            AppPrefs.getInstance(context).removeListener(bridge);
        }
    }

    /** The user centre's token of the session. */
    public String getSessionSign() {
        return pref().getUCSessionSign();
    }

    /** The avatar the user uploaded. */
    public String getAvatarUrl() {
        return pref().getAvatarUrl();
    }

    /** The avatar the user centre gives a user without one. */
    public String getAvatarDefaultUrl() {
        return pref().getAvatarDefaultUrl();
    }

    public String getUserName() {
        return pref().getUserName();
    }

    public String getNickName() {
        return pref().getNickName();
    }

    public int getScore() {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE).getInt("score", 0);
    }

    public void setAvatarUrl(String avatarUrl) {
        pref().setAvatarUrl(avatarUrl);
    }

    /** Signs the user out: the user's data is forgotten. */
    public void logout() {
        pref().clearUserData();
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
