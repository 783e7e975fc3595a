package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.ralrenex.market.download.RalreNexReceiver;

/**
 * Off the receiver's thread: reads the added package, records it in the Go soft list (as the
 * receiver's handleInstall does) and tells the receiver's listeners (dispatchPackageAdded).
 */
public class PackageAddedThread extends Thread {
    private final RalreNexReceiver receiver;
    private final PackageManager pm;
    private final String packageName;
    private final boolean replacing;
    private final Context context;

    public PackageAddedThread(RalreNexReceiver receiver, PackageManager pm, String packageName,
            boolean replacing, Context context) {
        this.receiver = receiver;
        this.pm = pm;
        this.packageName = packageName;
        this.replacing = replacing;
        this.context = context;
    }

    @Override
    public void run() {
        PackageInfo info;
        try {
            info = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
            return;
        }
        // handleInstall and dispatchPackageAdded are the receiver's own (private) steps
        ReflectUtil.invokeMethod(Void.class, RalreNexReceiver.class, "handleInstall",
                new Class<?>[]{Context.class, String.class, PackageInfo.class}, receiver,
                new Object[]{context, packageName, info}, true);
        ReflectUtil.invokeMethod(Void.class, RalreNexReceiver.class, "dispatchPackageAdded",
                new Class<?>[]{PackageInfo.class, boolean.class}, receiver,
                new Object[]{info, replacing}, true);
    }
}
