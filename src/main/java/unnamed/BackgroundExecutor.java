/*
 * Forwards runnables to CommonTaskExecutor. The five static entry points differ only in name, and
 * only the two-argument execute also passes a callback.
 */
package unnamed;

import com.priravan.market.async.AsyncCallback;
import com.priravan.market.async.CommonTaskExecutor;

/**
 * Other name of {@link CommonTaskExecutor}; every member queues the task there.
 */
public class BackgroundExecutor {

    public static void execute(Runnable run) {
        CommonTaskExecutor.execute(run);
    }

    /**
     * The callback is passed on with the runnable as it is.
     */
    public static void execute(Runnable run, AsyncCallback cb) {
        CommonTaskExecutor.execute(run, cb);
    }

    public static void runInBackground(Runnable run) {
        CommonTaskExecutor.execute(run);
    }

    public static void post(Runnable run) {
        CommonTaskExecutor.execute(run);
    }

    public static void run(Runnable run) {
        CommonTaskExecutor.execute(run);
    }
}
