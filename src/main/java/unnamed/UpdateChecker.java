package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;

/** b: asks the server, in the background, whether a newer version of the market is out. */
public class UpdateChecker {

    private final Context context;

    private UpdateChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UpdateChecker a(Context context) {
        return new UpdateChecker(context);
    }

    public void b() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AppManager.getInstance(context).checkMarketUpdate(false);
            }
        });
    }
}
