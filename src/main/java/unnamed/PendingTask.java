package unnamed;

/**
 * The request the login screen is waiting for; cancelling its loading dialog cancels it, and a
 * cancelled request hands no result back to the screen.
 */
public class PendingTask {

    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
