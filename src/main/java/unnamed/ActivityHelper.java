package unnamed;

import android.app.Activity;

import com.priravan.market.ui.AccountTransactionsActivity;

import java.util.LinkedList;
import java.util.WeakHashMap;

/**
 * Passes the close code of the account (login) screen back to the screen that opened it. Each
 * activity gets one helper; a screen registers itself with a listener before it opens the login
 * screen, and {@link #notifyClose} hands the code to the most recently registered screen that is
 * still registered. Screens unregister when they are destroyed.
 */
public class ActivityHelper {

    public interface CloseCodeListener {
        void onCloseCode(AccountTransactionsActivity.CloseCode code);
    }

    public interface Listener {
        void onCloseResult(AccountTransactionsActivity.CloseCode code);
    }

    public interface Callback {
        void onClose(AccountTransactionsActivity.CloseCode code);
    }

    public interface LoginResultListener {
        void onLoginResult(AccountTransactionsActivity.CloseCode code);
    }

    public interface LoginCloseListener {
        void onLoginClosed(AccountTransactionsActivity.CloseCode code);
    }

    private static final WeakHashMap<Activity, ActivityHelper> sHelpers =
            new WeakHashMap<Activity, ActivityHelper>();
    /** Registered helpers, the most recent first. */
    private static final LinkedList<ActivityHelper> sRegistered = new LinkedList<ActivityHelper>();

    private Object mListener;

    private ActivityHelper() {
    }

    public static ActivityHelper getInstance(Activity activity) {
        synchronized (sHelpers) {
            ActivityHelper helper = sHelpers.get(activity);
            if (helper == null) {
                helper = new ActivityHelper();
                sHelpers.put(activity, helper);
            }
            return helper;
        }
    }

    public static ActivityHelper get(Activity activity) {
        return getInstance(activity);
    }

    /** Puts this screen on top of the registered ones. */
    public void register() {
        synchronized (sHelpers) {
            sRegistered.remove(this);
            sRegistered.addFirst(this);
        }
    }

    public void attach() {
        register();
    }

    public void init() {
        register();
    }

    public void unregister() {
        synchronized (sHelpers) {
            sRegistered.remove(this);
            mListener = null;
        }
    }

    public void detach() {
        unregister();
    }

    public void release() {
        unregister();
    }

    public void clearListener() {
        unregister();
    }

    private void listen(Object listener) {
        synchronized (sHelpers) {
            mListener = listener;
        }
        register();
    }

    public void setListener(CloseCodeListener listener) {
        listen(listener);
    }

    public void setListener(Listener listener) {
        listen(listener);
    }

    public void setCallback(Callback callback) {
        listen(callback);
    }

    public void setLoginResultListener(LoginResultListener listener) {
        listen(listener);
    }

    public void registerListener(LoginResultListener listener) {
        listen(listener);
    }

    public void setLoginCloseListener(LoginCloseListener listener) {
        listen(listener);
    }

    /** Hands the close code to the most recently registered screen that has a listener. */
    public void notifyClose(AccountTransactionsActivity.CloseCode code) {
        Object listener = null;
        synchronized (sHelpers) {
            for (ActivityHelper helper : sRegistered) {
                if (helper != this && helper.mListener != null) {
                    listener = helper.mListener;
                    break;
                }
            }
        }
        if (listener instanceof CloseCodeListener) {
            ((CloseCodeListener) listener).onCloseCode(code);
        } else if (listener instanceof Listener) {
            ((Listener) listener).onCloseResult(code);
        } else if (listener instanceof Callback) {
            ((Callback) listener).onClose(code);
        } else if (listener instanceof LoginResultListener) {
            ((LoginResultListener) listener).onLoginResult(code);
        } else if (listener instanceof LoginCloseListener) {
            ((LoginCloseListener) listener).onLoginClosed(code);
        }
    }
}
