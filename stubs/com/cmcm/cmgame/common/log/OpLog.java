// Stand-in for the mini-game SDK (com.cmcm.cmgame), which no registry serves.
package com.cmcm.cmgame.common.log;

import android.util.Log;

/** The SDK's log sink; the stand-in writes to logcat only, as no log file is kept. */
public final class OpLog {
    public static boolean sdcardMounted;
    public static boolean localSettingEnabled = true;

    private OpLog() {
    }

    public interface LogFilter {
        enum Level {
            VERBOSE, DEBUG, INFO, WARN, ERROR, CORE
        }

        boolean shouldPrintToConsole(Level level, String tag);

        boolean shouldWriteToFile(Level level, String tag);
    }

    public static void log(LogFilter.Level level, String tag, String message, boolean toConsole, boolean toFile) {
        if (!toConsole) {
            return;
        }
        switch (level) {
            case VERBOSE:
                Log.v(tag, message);
                break;
            case DEBUG:
                Log.d(tag, message);
                break;
            case INFO:
            case CORE:
                Log.i(tag, message);
                break;
            case WARN:
                Log.w(tag, message);
                break;
            default:
                Log.e(tag, message);
                break;
        }
    }
}
