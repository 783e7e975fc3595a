package unnamed;

import com.priravan.common.async.BackgroundTask;
import com.priravan.common.async.ThreadPool;
import com.priravan.market.async.AsyncContentLoader;
import com.priravan.market.async.CommonTaskExecutor;

/**
 * Other name of {@link CommonTaskExecutor}: ordinary background work, up to three tasks at a
 * time. Tasks given as BackgroundTask run there too, through their own execute().
 */
public class TaskExecutor {

    private static TaskExecutor sInstance;

    private TaskExecutor() {
    }

    public static synchronized TaskExecutor getInstance() {
        if (sInstance == null) {
            sInstance = new TaskExecutor();
        }
        return sInstance;
    }

    public static void execute(Runnable run) {
        CommonTaskExecutor.execute(run);
    }

    public void execute(final BackgroundTask<?> task) {
        CommonTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        });
    }

    /** The loader of page contents, as PageGroup uses it. */
    public static ThreadPool.Workgroup getDefaultLoader() {
        return AsyncContentLoader.getInstance();
    }
}
