package unnamed;

/** Runs a screen's background work with the market's other background requests. */
public class WorkerPool {

    public static void execute(Runnable run) {
        BackgroundExecutor.execute(run);
    }
}
