package unnamed;

/** Runs a screen's network request off the UI thread, with the other background requests. */
public class NetworkExecutor {

    public static void execute(Runnable run) {
        BackgroundExecutor.execute(run);
    }
}
