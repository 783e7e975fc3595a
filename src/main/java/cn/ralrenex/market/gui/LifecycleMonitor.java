package cn.ralrenex.market.gui;

import unnamed.Logger;

/** How long the Go home page stays open: start() when it opens, stop() logs the time since. */
public class LifecycleMonitor {
    private static final LifecycleMonitor INSTANCE = new LifecycleMonitor();
    private long startedAt;

    public static LifecycleMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        startedAt = System.currentTimeMillis();
    }

    public synchronized void stop() {
        if (startedAt > 0) {
            Logger.debug("home page open for " + (System.currentTimeMillis() - startedAt) + " ms");
            startedAt = 0;
        }
    }
}
