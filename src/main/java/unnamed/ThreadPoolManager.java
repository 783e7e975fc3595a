/*
 * Runs named tasks on one shared scheduled pool of six core threads, created on first use through
 * a holder class. schedule wraps each task so that an exception it throws is logged with the
 * task's name. It then schedules the task after the given delay in milliseconds, and execute is
 * the zero-delay case.
 */
package unnamed;

import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {


    private static ScheduledThreadPoolExecutor getExecutor() {
        return ExecutorHolder.executor;
    }

    private static ScheduledThreadPoolExecutor createExecutor() {
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(6);
        // Core threads stay alive when idle instead of timing out.
        executor.allowCoreThreadTimeOut(false);
        return executor;
    }

    public static RunnableScheduledFuture<?> schedule(final NamedRunnable task, long delay) {
        if (task == null) {
            return null;
        }
        ensureInit();
        // The cast holds because this executor returns RunnableScheduledFuture objects. A null
        // task returns null without scheduling anything.
        return (RunnableScheduledFuture<?>) getExecutor().schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Exception e) {
                    GameLog.error("gamesdk_ThreadPool", "ThreadPoolManager::" + task.getName(), e);
                }
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    public static void execute(final NamedRunnable runnable) {
        ThreadPoolManager.schedule(runnable, 0);
    }


    private static void ensureInit() {
    }

    public static abstract class AbstractNamedRunnable implements NamedRunnable {

        private String name;

        protected AbstractNamedRunnable(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    public interface NamedRunnable extends Runnable{
        String getName();
    }

    static class ExecutorHolder {
        private static final ScheduledThreadPoolExecutor executor = createExecutor();
    }

}
