package unnamed;

import com.priravan.market.async.UnimportantTaskExecutor;

/**
 * Other name of {@link UnimportantTaskExecutor}; every member queues the task there.
 */
public class TaskRunner {

    public static void execute(Runnable run) {
        UnimportantTaskExecutor.execute(run);
    }

    public static void post(Runnable run) {
        UnimportantTaskExecutor.execute(run);
    }
}
