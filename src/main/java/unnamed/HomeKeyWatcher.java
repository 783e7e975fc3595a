/*
 * Listens for the system close-system-dialogs broadcast and calls the OnHomeKeyListener when its
 * "reason" extra is "homekey". register and unregister must be paired on the same context. The
 * listener can be set or replaced at any time and is checked for null on each broadcast.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Home键监听
 **/
public class HomeKeyWatcher {

    private OnHomeKeyListener listener;
    private Context context;
    private HomeKeyReceiver receiver;

    public HomeKeyWatcher(Context context) {
        this.context = context;
        receiver = new HomeKeyReceiver();
    }

    /**
     * 注册广播监听 HOME键
     */
    public void register() {
        if (context != null) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            // Calling register again before unregister registers the same receiver a second time.
            context.registerReceiver(receiver, filter);
        }
    }

    public void setListener(OnHomeKeyListener listener) {
        this.listener = listener;
    }

    /**
     * 反注册广播监听 HOME键
     */
    public void unregister() {
        if (context != null) {
            // Android throws IllegalArgumentException if the receiver is not registered, so call
            // this only after register.
            context.unregisterReceiver(receiver);
        }
    }


    /**
     * 这个自定义的HomeKeyReceiver继承了BroadcastReceiver，
     * 收到关闭系统对话框的广播后交给handleIntent处理
     */
    class HomeKeyReceiver extends BroadcastReceiver {

        /**
         * Private, so only HomeKeyWatcher creates it, in its constructor.
         */
        private HomeKeyReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            handleIntent(intent);
        }
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            return;
        }
        String reason = intent.getStringExtra("reason");
        // Any other reason value, or no listener, ends handling silently.
        if (!"homekey".equals(reason) || listener == null) {
            return;
        }
        listener.onHomeKeyPressed();
    }

    public interface OnHomeKeyListener {
        // 当HOME键被点击时触发
        void onHomeKeyPressed();
    }
}
