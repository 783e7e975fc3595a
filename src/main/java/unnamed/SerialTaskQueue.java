/*
 * Runs posted Runnables through TaskDispatcher as a loader with one thread, no concurrency and a
 * single FIFO queue. post lazily creates the singleton, which registers itself with the dispatcher
 * in its constructor. It then wraps the runnable with an optional completion callback and submits
 * it. offerTask and pollTask keep the queue, and each wrapped task raises its thread priority
 * before running.
 */
package unnamed;

import java.util.LinkedList;

public class SerialTaskQueue extends TaskDispatcher.ContentLoader {

    private static SerialTaskQueue instance;

    private LinkedList<TaskRunnable> queue = new LinkedList<TaskRunnable>();

    /**
     * Registration happens once, on first use through getInstance.
     */
    private SerialTaskQueue() {
        TaskDispatcher.register(this);
    }

    private synchronized static SerialTaskQueue getInstance() {
        if (instance == null) {
            instance = new SerialTaskQueue();
        }
        return instance;
    }

    public static synchronized void post(Runnable runnable) {
        post(runnable, null);
    }

    /**
     * Both post methods and getInstance lock on the class, so concurrent posts still create only
     * one instance.
     */
    public static synchronized void post(Runnable runnable, TaskCallback callback) {
        SerialTaskQueue serialTaskQueue = SerialTaskQueue.getInstance();
        TaskRunnable taskRunnable = new TaskRunnable(runnable, callback);
        serialTaskQueue.submit(taskRunnable);
    }

    @Override
    protected boolean offerTask(BackgroundTask<?> loadTaskRunnable) {
        if (loadTaskRunnable instanceof TaskRunnable) {
            synchronized (queue) {
                return queue.add((TaskRunnable) loadTaskRunnable);
            }
        }
        return false;
    }

    @Override
    public BackgroundTask<?> pollTask() {
        // Returns null when the queue is empty. The queue's own lock guards it, separate from the
        // class lock that post uses.
        synchronized (queue) {
            return queue.poll();
        }
    }

    @Override
    public int getThreadCount() {
        // Reports a single worker thread, and isConcurrent below reports no concurrency, to the
        // dispatcher for this loader.
        return 1;
    }

    @Override
    public boolean isConcurrent() {
        return false;
    }

    public static class TaskRunnable extends BackgroundTask<Void> {
        private Runnable runnable;
        private TaskCallback callback;

        public TaskRunnable(Runnable runnable, TaskCallback callback) {
            this.runnable = runnable;
            this.callback = callback;
        }

        @Override
        protected Void runInBackground() {
            // Raises the running thread to foreground priority before the task runs.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
            runnable.run();

            return null;
        }

        @Override
        protected void onResult(Void result) {
            // The callback is optional; without one, no completion notice is given.
            if (callback != null) {
                callback.onComplete();
            }
        }

        @Override
        protected boolean doInBackground(Object... params) {

            // True only when the first parameter is this exact Runnable instance, compared by
            // reference rather than equals.
            return params != null && params.length > 0 && params[0] instanceof Runnable && (Runnable) params[0] == runnable;
        }
    }


}
