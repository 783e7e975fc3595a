package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;

/** Asks the server, in the background, whether a newer version of the market is out. */
public class UpdateChecker {

    private final Context context;

    private UpdateChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UpdateChecker from(Context context) {
        return new UpdateChecker(context);
    }

    public void checkForUpdate() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AppManager.getInstance(context).checkMarketUpdate(false);
            }
        });
    }
}
