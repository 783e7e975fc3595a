package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The clean page's one worker: the junk scan and the clean run on it one after the other. */
public class CleanExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
