package unnamed;

import android.content.Context;

import cn.ralrenex.market.download.RalreNexUpdateReceiver;

/** The device runs low on storage: the downloads are paused. */
public class StorageLowTask implements Runnable {
    private final Context context;

    public StorageLowTask(RalreNexUpdateReceiver receiver, Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void run() {
        AppInstallChecker.getInstance(context).pauseAllTasks();
    }
}
