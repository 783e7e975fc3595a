package unnamed;

import com.priravan.market.async.AsyncCallback;
import com.priravan.market.async.UnimportantTaskExecutor;

/**
 * Another name of {@link UnimportantTaskExecutor} (not the worker pool
 * {@link com.priravan.common.async.ThreadPool}); every member queues the task there.
 */
public class ThreadPool {

    public static void execute(Runnable run) {
        UnimportantTaskExecutor.execute(run);
    }

    public static void execute(Runnable run, AsyncCallback cb) {
        UnimportantTaskExecutor.execute(run, cb);
    }
}
