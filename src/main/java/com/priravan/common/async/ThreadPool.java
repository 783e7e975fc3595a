package com.priravan.common.async;

import android.os.Process;

import com.priravan.common.util.LogUtils;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Worker threads for all registered workgroups. Each workgroup keeps its own queue and runs up to
 * {@link Workgroup#maxWorkers()} of its tasks at a time.
 */
public class ThreadPool {

    private static final List<Workgroup> sWorkgroups = new ArrayList<Workgroup>();

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ThreadPool-" + mCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void registerWorkgroup(Workgroup group) {
        synchronized (sWorkgroups) {
            if (!sWorkgroups.contains(group)) {
                sWorkgroups.add(group);
            }
        }
    }

    public static abstract class Workgroup {

        private final Object mLock = new Object();

        /** Counts additions, so that a worker finding its queue empty can tell if one came meanwhile. */
        private long mAdded;

        private int mWorkers;

        private final Map<BackgroundTask<?>, Thread> mExecutingTasks = new IdentityHashMap<BackgroundTask<?>, Thread>();

        protected abstract boolean enqueueTask(BackgroundTask<?> task);

        public abstract BackgroundTask<?> dequeueTask();

        /** Whether tasks of this group may be shared with other groups. */
        public abstract boolean isTaskShared();

        public int maxWorkers() {
            return 1;
        }

        /** Whether idle workers wait for new tasks instead of ending. */
        public boolean keepAlive() {
            return false;
        }

        public boolean isInQueue(Object o) {
            return false;
        }

        public void addTask(BackgroundTask<?> task) {
            if (task == null) {
                return;
            }
            synchronized (task) {
                // a finished task may be queued again and then runs once more
                if (task.mStatus == BackgroundTask.Status.FINISHED) {
                    task.mStatus = BackgroundTask.Status.PENDING;
                }
            }
            if (!enqueueTask(task)) {
                return;
            }
            synchronized (mLock) {
                mAdded++;
                if (mWorkers < maxWorkers()) {
                    mWorkers++;
                    sExecutor.execute(new Worker());
                } else {
                    mLock.notifyAll();
                }
            }
        }

        /** Cancels every running task of this group. */
        public boolean cancelExecutingTasks() {
            boolean cancelled = false;
            synchronized (mExecutingTasks) {
                for (BackgroundTask<?> task : mExecutingTasks.keySet()) {
                    task.cancel();
                    cancelled = true;
                }
            }
            return cancelled;
        }

        /** Cancels the running tasks that match the tags, interrupting their threads if asked. */
        public boolean cancelExecutingTasks(boolean interruptIfRunning, Object... tags) {
            boolean cancelled = false;
            synchronized (mExecutingTasks) {
                for (Map.Entry<BackgroundTask<?>, Thread> entry : mExecutingTasks.entrySet()) {
                    if (entry.getKey().match(tags)) {
                        entry.getKey().cancel();
                        if (interruptIfRunning) {
                            entry.getValue().interrupt();
                        }
                        cancelled = true;
                    }
                }
            }
            return cancelled;
        }

        private class Worker implements Runnable {

            @Override
            public void run() {
                while (true) {
                    long seen;
                    synchronized (mLock) {
                        seen = mAdded;
                    }
                    BackgroundTask<?> task = dequeueTask();
                    if (task == null) {
                        synchronized (mLock) {
                            if (seen != mAdded) {
                                continue;
                            }
                            if (!keepAlive()) {
                                mWorkers--;
                                return;
                            }
                            try {
                                mLock.wait();
                            } catch (InterruptedException e) {
                                mWorkers--;
                                return;
                            }
                        }
                        continue;
                    }
                    runTask(task);
                }
            }

            private void runTask(BackgroundTask<?> task) {
                synchronized (mExecutingTasks) {
                    mExecutingTasks.put(task, Thread.currentThread());
                }
                try {
                    task.execute();
                } catch (Throwable e) {
                    LogUtils.e(e);
                } finally {
                    synchronized (mExecutingTasks) {
                        mExecutingTasks.remove(task);
                    }
                    try {
                        // a task may have lowered or raised the priority of this pooled thread
                        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
                    } catch (Throwable e) {
                        // keep the worker running at whatever priority it has
                    }
                    Thread.interrupted();
                }
            }
        }
    }
}
