package com.priravan.common.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logging for the whole app under one tag. Verbose and debug output is written only while
 * {@link #logEnabled} is on; info, warnings and errors always are. Arguments are joined with
 * spaces, and a Throwable among them is logged with its stack trace.
 */
public class LogUtils {

    private static final String TAG = "Market";

    /** Switch for verbose and debug output. */
    public static volatile boolean logEnabled = Log.isLoggable(TAG, Log.DEBUG);

    protected LogUtils() {
    }

    public static boolean isDebugable() {
        return logEnabled;
    }

    public static void v(Object... msgs) {
        if (logEnabled) {
            Log.v(TAG, join(msgs), findThrowable(msgs));
        }
    }

    public static void d(Object... msgs) {
        if (logEnabled) {
            Log.d(TAG, join(msgs), findThrowable(msgs));
        }
    }

    public static void i(Object... msgs) {
        Log.i(TAG, join(msgs), findThrowable(msgs));
    }

    public static void w(Object... msgs) {
        Log.w(TAG, join(msgs), findThrowable(msgs));
    }

    public static void e(Object... msgs) {
        Log.e(TAG, join(msgs), findThrowable(msgs));
    }

    /**
     * Appends one time-stamped line to the file at path, creating its folder when needed.
     */
    public static synchronized void log2File(String msg, String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, true);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            writer.write(time + " " + msg + "\n");
        } catch (IOException e) {
            Log.w(TAG, "log2File failed: " + path, e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }

    private static String join(Object... msgs) {
        if (msgs == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (Object msg : msgs) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            if (msg instanceof Throwable) {
                sb.append(msg.getClass().getName()).append(": ").append(((Throwable) msg).getMessage());
            } else {
                sb.append(msg);
            }
        }
        return sb.toString();
    }

    private static Throwable findThrowable(Object... msgs) {
        if (msgs != null) {
            for (Object msg : msgs) {
                if (msg instanceof Throwable) {
                    return (Throwable) msg;
                }
            }
        }
        return null;
    }
}
