/*
 * Runs an AsyncTask with the given arguments, in whatever way the implementer chooses.
 */
package unnamed;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {
    void execute(AsyncTask task, Object... args);
}
