package unnamed;

import com.priravan.market.async.LocalControlTaskExecutor;

/**
 * Other name of {@link LocalControlTaskExecutor}: runs long local work off the UI thread.
 */
public class BackgroundExecutor2 {

    public static void execute(Runnable run) {
        LocalControlTaskExecutor.execute(run);
    }
}
