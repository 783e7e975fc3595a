package com.priravan.market.util;

import com.priravan.common.util.LogUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Debug log that is also appended to a file in the market's log directory on the SD card, so a
 * tester can read it after the fact. Nothing is written unless logging is on (LogUtils.isDebugable()).
 */
public class LogUtilsLocal {

    private static final String LOG_FILE = "local_log.txt";
    private static final String SPLASH_LOG_FILE = "splash_log.txt";
    private static final long MAX_FILE_SIZE = 2 * 1024 * 1024;

    public static void log2File(String msg) {
        if (!LogUtils.isDebugable()) {
            return;
        }
        LogUtils.d(msg);
        write(LOG_FILE, msg);
    }

    public static void log2File(Throwable e) {
        if (!LogUtils.isDebugable() || e == null) {
            return;
        }
        LogUtils.e(e);
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        write(LOG_FILE, sw.toString());
    }

    public static void log2FileWhenSplash(String msg) {
        if (!LogUtils.isDebugable()) {
            return;
        }
        LogUtils.d(msg);
        write(SPLASH_LOG_FILE, msg);
    }

    private static synchronized void write(String fileName, String msg) {
        if (!StorageUtils.isSDCardAvailable()) {
            return;
        }
        String dir = StorageUtils.getExternalLogDirectory();
        if (dir == null) {
            return;
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return;
        }
        File file = new File(folder, fileName);
        // The file starts over once it grows past 2 MB.
        boolean append = file.length() < MAX_FILE_SIZE;
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, append);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            writer.write(time + " " + msg + "\n");
        } catch (IOException e) {
            LogUtils.e(e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }
}
