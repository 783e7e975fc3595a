/*
 * Offers further names for queueing work on UnimportantTaskExecutor. Each method forwards its
 * arguments unchanged, either the task alone or the task with a callback.
 */
package unnamed;

import com.priravan.market.async.AsyncCallback;
import com.priravan.market.async.UnimportantTaskExecutor;

/**
 * Another name of {@link UnimportantTaskExecutor}; every member queues the task there.
 */
public class TaskRunner2 {

    public static void execute(Runnable run) {
        UnimportantTaskExecutor.execute(run);
    }

    /**
     * post and runAsync make the same call as execute.
     */
    public static void post(Runnable run) {
        UnimportantTaskExecutor.execute(run);
    }

    public static void runAsync(Runnable run) {
        UnimportantTaskExecutor.execute(run);
    }

    /**
     * The callback is handed to the executor together with the task.
     */
    public static void executeWithCallback(Runnable run, AsyncCallback cb) {
        UnimportantTaskExecutor.execute(run, cb);
    }
}
