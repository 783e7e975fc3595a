package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.StatFs;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import cn.ralrenex.market.control.GoMarketDataProvider;

/**
 * Shared helpers of the older Go screens: toasts, the SD card, and the list of installed softs
 * that is kept on the SD card (INI_FILE_PATH) so that it outlives a reinstall. The list's first
 * line is "KI=" and the IMEI of the device that wrote it, then one line per soft:
 * aid|name|package|version name|author|state|size|version code.
 */
public class DialogHelper {
    public static final String INI_FILE_PATH = Environment.getExternalStorageDirectory().getPath()
            + "/ralrenex/.soft.ini";
    private static final String IMEI_KEY = "KI";
    private static Context appContext;
    private static volatile boolean fileWriting;
    /** Whether the last fetch of the account's favourites from the server succeeded. */
    public static volatile boolean favoritesFetched;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static boolean isFileWriting() {
        return fileWriting;
    }

    public static void setFileWriting(boolean writing) {
        fileWriting = writing;
    }

    /** The IMEI the list was written for, or "" when it has none. */
    public static String readIniImei(File file) {
        for (String line : readLines(file)) {
            if (line.startsWith(IMEI_KEY + "=")) {
                return line.substring(IMEI_KEY.length() + 1);
            }
        }
        return "";
    }

    /** Adds a soft to the list; a new list first gets the device's IMEI line. */
    public static synchronized void appendIniLine(int aid, String name, String packageName,
            String versionName, String author, int state, boolean replace, int size, int versionCode) {
        File file = new File(INI_FILE_PATH);
        if (replace) {
            removeIniLine(packageName);
        }
        List<String> lines = readLines(file);
        if (lines.isEmpty()) {
            lines.add(IMEI_KEY + "=" + MarketPreferences.getInstance(appContext).getImei());
        }
        lines.add(aid + "|" + name + "|" + packageName + "|" + versionName + "|" + author + "|" + state
                + "|" + size + "|" + versionCode);
        writeLines(file, lines);
    }

    /** Takes the package's line out of the list. */
    public static synchronized void removeIniLine(String packageName) {
        File file = new File(INI_FILE_PATH);
        List<String> lines = readLines(file);
        List<String> kept = new ArrayList<String>();
        for (String line : lines) {
            String[] parts = line.split("\\|", -1);
            if (parts.length < 3 || !parts[2].equals(packageName)) {
                kept.add(line);
            }
        }
        if (kept.size() != lines.size()) {
            writeLines(file, kept);
        }
    }

    /**
     * Puts the softs of a list written on this device (its key line holds imei) back into
     * soft_manage; a list of another device is left alone.
     */
    public static void restoreFromIni(File file, String key, String imei) {
        List<String> lines = readLines(file);
        if (lines.isEmpty() || !lines.get(0).equals(key + "=" + imei)) {
            return;
        }
        for (String line : lines.subList(1, lines.size())) {
            String[] parts = line.split("\\|", -1);
            if (parts.length < 8) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("aid", parts[0]);
            values.put("name", parts[1]);
            values.put("package_name", parts[2]);
            values.put("version_name", parts[3]);
            values.put("author", parts[4]);
            values.put("state", parts[5]);
            values.put("size", parts[6]);
            values.put("version_code", parts[7]);
            appContext.getContentResolver().insert(GoMarketDataProvider.manageUri, values);
        }
    }

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A question dialog: titleRes (-1 none), the text, the yes button with its listener and a
     * no button when withNo; cancelable with back.
     */
    public static android.app.AlertDialog createDialog(Context context, int titleRes, String text, String yesText,
            boolean cancelable, boolean withNo, android.content.DialogInterface.OnClickListener yes,
            android.content.DialogInterface.OnClickListener no) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context).setMessage(text)
                .setCancelable(cancelable);
        if (titleRes != -1) {
            builder.setTitle(titleRes);
        }
        if (yesText != null) {
            builder.setPositiveButton(yesText, yes);
        } else {
            builder.setPositiveButton(cn.ralrenex.market.R.string.str_yes, yes);
        }
        if (withNo) {
            builder.setNegativeButton(cn.ralrenex.market.R.string.str_no, no);
        }
        return builder.create();
    }

    /** The favourites kept for an account, each marked "0" when it is installed. */
    public static java.util.Vector buildFavorites(Context context, String account, java.util.List favorites) {
        java.util.Vector built = new java.util.Vector();
        for (Object o : favorites) {
            SoftItem item = (SoftItem) o;
            item.setStatus(AppInstallChecker.getInstance(context).isInstalled(item.getPackageName()) ? "0" : null);
            built.add(item);
        }
        Logger.debug(built.size() + " favourites of " + account);
        return built;
    }

    public static boolean isSdCardMounted(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Whether the SD card can take a download: mounted and writable. */
    public static boolean isSdCardReady(Context context) {
        return isSdCardMounted(context) && Environment.getExternalStorageDirectory().canWrite();
    }

    /** Whether the SD card has room for size more bytes. */
    public static boolean hasEnoughSpace(Context context, long size) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes() > size;
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static void showToast(Context context, int resId) {
        showToast(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    /** Ends a Go list with a line that tells how many entries it holds. */
    public static void attachFooter(Context context, android.view.ViewGroup container, int count) {
        TextView footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setText(String.valueOf(count));
        container.addView(footer);
    }

    public static void updateEmptyView(Context context, android.view.ViewGroup container, int count) {
        attachFooter(context, container, count);
    }

    public static void setupEmptyView(Context context, android.view.View container, int count) {
        if (container instanceof android.view.ViewGroup) {
            attachFooter(context, (android.view.ViewGroup) container, count);
        }
    }

    public static int dipToPx(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The drawable of the context's (skin's) resources, or fallback when it has none. */
    public static Drawable loadDrawable(Context context, int resId, Drawable fallback) {
        return getDrawable(context.getResources(), resId, fallback);
    }

    public static Drawable loadDrawable(Resources resources, int resId) {
        return getDrawable(resources, resId, null);
    }

    public static Drawable getDrawable(Resources resources, int resId, Drawable fallback) {
        try {
            return resources.getDrawable(resId);
        } catch (Resources.NotFoundException e) {
            return fallback;
        }
    }

    private static List<String> readLines(File file) {
        List<String> lines = new ArrayList<String>();
        if (!file.exists()) {
            return lines;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.length() > 0) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            Logger.logException(e);
        }
        return lines;
    }

    private static void writeLines(File file, List<String> lines) {
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            for (String line : lines) {
                writer.write(line);
                writer.write('\n');
            }
        } catch (IOException e) {
            Logger.logException(e);
        }
    }
}
