package unnamed;

import com.priravan.market.async.UnimportantTaskExecutor;

/** Other name of {@link UnimportantTaskExecutor} for the clean screen's worker tasks. */
public class ThreadUtils {

    public static void execute(Runnable run) {
        UnimportantTaskExecutor.execute(run);
    }
}
