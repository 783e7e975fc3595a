/*
 * Adapts UIBackgroundTask so the background result travels through a shared main-looper handler,
 * which then runs onPostExecute or onCancelled on the main thread, depending on the status.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

public abstract class BackgroundTask<Params, Progress, Result> extends com.priravan.common.async.UIBackgroundTask<Params, Progress, Result> {

    /**
     * Created when the class loads; it delivers on the main looper, whichever thread touches this
     * class first.
     */
    private static TaskHandler handler = new TaskHandler();

    protected final void onStart() {
    }

    @Override
    protected abstract Result doInBackground();

    protected abstract void onProgressUpdate(Progress... values);

    protected abstract void onPostExecute(Result result);

    protected void onCancelled() {
    }

    /**
     * Wraps the result in a TaskMessage under what 1, so TaskHandler routes it to finish2 on the
     * main thread.
     */
    @Override
    protected void onDoneInBackground(Result result) {
        handler.obtainMessage(1,
                new TaskMessage(this, new Object[]{result})).sendToTarget();
    }

    /**
     * A cancelled task gets onCancelled instead of onPostExecute; only the normal path sets the
     * status to FINISHED.
     */
    private void finish2(Result result) {
        if (Status.CANCELLED != this.mStatus) {
            onPostExecute(result);
            this.mStatus = Status.FINISHED;
        } else {
            onCancelled();
        }
    }

    static class TaskMessage {

        final BackgroundTask owner;
        final Object[] args;

        TaskMessage(BackgroundTask owner, Object... args) {
            this.owner = owner;
            this.args = args;
        }
    }

    static class TaskHandler extends Handler {

        private TaskHandler() {
            super(android.os.Looper.getMainLooper());
        }

        // what: 1 = result, 2 = progress, 3 = cancelled
        @Override
        public void handleMessage(Message message) {
            TaskMessage result = (TaskMessage) message.obj;
            switch (message.what) {
                case 1:
                    result.owner.finish2(result.args[0]);
                    break;
                case 2:
                    // The whole args array is passed on as the progress varargs.
                    result.owner.onProgressUpdate(result.args);
                    break;
                case 3:
                    result.owner.onCancelled();
                    break;
                default:
                    break;
            }
        }
    }
}
