/*
 * Routes log calls at each level into OpLog, choosing for each message whether to print to the
 * console, write to the log file, or both. getLogFlags builds a bit mask from the SettingsLogger
 * filter, which is created once statically. printLog then turns that mask into OpLog's two boolean
 * outputs. install registers a new instance as the BaseLogger logger.
 */
package unnamed;

import android.util.Log;

import com.cmcm.cmgame.common.log.OpLog;
import com.cmcm.cmgame.common.log.OpLog.LogFilter.Level;

public class CubeLogPrinter extends BaseLogger {
    /**
     * Shared by every instance and built once when the class loads, which reads the settings file
     * from storage.
     */
    private static OpLog.LogFilter settings;

    public static void install() {
        BaseLogger.setLogger(new CubeLogPrinter());
    }

    static {
        settings = new SettingsLogger();
    }

    @Override
    public void debug(String tag, String message) {
        log(Level.DEBUG, tag, message);
    }

    @Override
    public void info(String tag, String message) {
        log(Level.INFO, tag, message);
    }

    @Override
    public void warn(String tag, String message) {
        log(Level.WARN, tag, message);
    }

    @Override
    public void error(String tag, String message) {
        log(Level.ERROR, tag, message);
    }

    @Override
    public void debug(String tag, String message, Throwable throwable) {
        // The Throwable variants append the stack trace and log one level higher than their names:
        // debug goes out as info, and info goes out as error.
        info(tag, message + "\n" + Log.getStackTraceString(throwable));
    }

    @Override
    public void info(String tag, String message, Throwable throwable) {
        error(tag, message + "\n" + Log.getStackTraceString(throwable));
    }

    @Override
    public boolean isLogDisabled() {
        return AppFeatures.isLogDisabled();
    }

    public void log(Level level, String tag, String message) {
        printLog(level, tag, message, getLogFlags(level, tag));
    }

    // Flag 2 prints to the console, flag 4 writes to the log file
    public int getLogFlags(Level level, String tag) {
        if (isLogDisabled()) {
            // Returns 6, which is 2 | 4, so printLog sends the message to both console and file.
            return 6;
        }
        if (!OpLog.sdcardMounted) {
            // With unmounted storage the mask is 0, which matches no branch in printLog, so
            // nothing is logged.
            return 0;
        }
        int flags = 0;
        if (settings.shouldWriteToFile(level, tag)) {
            flags = 4;
        }
        if (settings.shouldPrintToConsole(level, tag)) {
            // Example: a message allowed both to file and to console gives 4 | 2 = 6.
            return flags | 2;
        }
        return flags;
    }

    public void printLog(Level level, String tag, String message, int flags) {
        // Both bits are checked first so that a mask of 6 is not caught by the console-only
        // branch.
        if ((flags & 6) == 6) {
            OpLog.log(level, tag, message, true, true);
        } else if ((flags & 2) == 2) {
            OpLog.log(level, tag, message, true, false);
        } else if ((flags & 4) == 4) {
            OpLog.log(level, tag, message, false, true);
        }
    }
}
