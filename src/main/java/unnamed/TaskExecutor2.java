/*
 * Offers several names for queueing work on UnimportantTaskExecutor. Each method passes its
 * arguments unchanged to the matching execute overload, which takes a task alone, a task with a
 * callback, or a task, callback and delay. Picking one name over another changes nothing.
 */
package unnamed;

import com.priravan.market.async.AsyncCallback;
import com.priravan.market.async.UnimportantTaskExecutor;

/**
 * Other name of {@link UnimportantTaskExecutor}; every member queues the task there.
 */
public class TaskExecutor2 {

    public static void execute(Runnable run) {
        UnimportantTaskExecutor.execute(run);
    }

    public static void execute(Runnable run, AsyncCallback cb) {
        UnimportantTaskExecutor.execute(run, cb);
    }

    /**
     * Same call as execute(Runnable); post, run, runTask and submit differ only in name.
     */
    public static void post(Runnable run) {
        UnimportantTaskExecutor.execute(run);
    }

    public static void run(Runnable run) {
        UnimportantTaskExecutor.execute(run);
    }

    public static void runTask(Runnable run) {
        UnimportantTaskExecutor.execute(run);
    }

    public static void runTask(Runnable run, AsyncCallback cb) {
        UnimportantTaskExecutor.execute(run, cb);
    }

    public static void submit(Runnable run) {
        UnimportantTaskExecutor.execute(run);
    }

    /**
     * Same call as execute(Runnable, AsyncCallback), as are runTask and postWithCallback with a
     * callback.
     */
    public static void executeWithCallback(Runnable run, AsyncCallback cb) {
        UnimportantTaskExecutor.execute(run, cb);
    }

    /**
     * The delay is passed as the third argument of UnimportantTaskExecutor.execute.
     */
    public static void executeWithCallback(Runnable run, AsyncCallback cb, int delay) {
        UnimportantTaskExecutor.execute(run, cb, delay);
    }

    public static void postWithCallback(Runnable run, AsyncCallback cb) {
        UnimportantTaskExecutor.execute(run, cb);
    }
}
