package com.priravan.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.security.cert.Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Facts about the device: identifiers, storage, memory, CPU, and package signatures.
 * Identifiers the app may not read come back as null.
 */
public class SystemUtils {

    /** Bits of {@link #getABI()}. */
    private static final String[] ABI_NAMES = {
        "armeabi", "armeabi-v7a", "x86", "mips", "arm64-v8a", "x86_64", "mips64"
    };

    protected SystemUtils() {
    }

    /** A system property ("ro.build.display.id" ...), or "" when it is not set. */
    public static String getSystemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            return (String) c.getMethod("get", String.class, String.class).invoke(null, key, "");
        } catch (Throwable e) {
            LogUtils.w("getSystemProperty " + key, e);
            return "";
        }
    }

    private static TelephonyManager getTelephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = getTelephony(context);
            return tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    /** The IMEIs of both SIM slots, or null when the device has fewer than two or hides them. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String[] getDualIMEI(Context context) {
        try {
            TelephonyManager tm = getTelephony(context);
            if (tm == null || tm.getPhoneCount() < 2) {
                return null;
            }
            return new String[] {tm.getDeviceId(0), tm.getDeviceId(1)};
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMSI(Context context) {
        try {
            TelephonyManager tm = getTelephony(context);
            return tm == null ? null : tm.getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSimSN(Context context) {
        try {
            TelephonyManager tm = getTelephony(context);
            return tm == null ? null : tm.getSimSerialNumber();
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @SuppressLint("HardwareIds")
    public static String getWifiMacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            return info == null ? null : info.getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }

    /** The MAC address of wlan0 read from the network interfaces, else the one Wi-Fi reports. */
    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    break;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            LogUtils.w(e);
        }
        return getWifiMacAddress(context);
    }

    /** Width and height of the screen in pixels, the shorter one first. */
    public static int[] getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[] {Math.min(dm.widthPixels, dm.heightPixels), Math.max(dm.widthPixels, dm.heightPixels)};
    }

    /** Total memory in MB, read from /proc/meminfo; 0 when unknown. */
    public static int getRAM() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    String kb = line.substring("MemTotal:".length()).replace("kB", "").trim();
                    return (int) (Long.parseLong(kb) / 1024);
                }
            }
        } catch (Exception e) {
            LogUtils.w(e);
        } finally {
            closeQuietly(reader);
        }
        return 0;
    }

    public static int getNumCores() {
        File[] cpus = new File("/sys/devices/system/cpu/").listFiles();
        int count = 0;
        if (cpus != null) {
            for (File cpu : cpus) {
                if (cpu.getName().matches("cpu[0-9]+")) {
                    count++;
                }
            }
        }
        return count > 0 ? count : Runtime.getRuntime().availableProcessors();
    }

    /** The highest maximum frequency (kHz) of the first cores CPUs, as text; "" when unknown. */
    public static String getCpuMaxFreq(int cores) {
        long max = 0;
        for (int i = 0; i < Math.max(1, cores); i++) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(
                        "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq"));
                String line = reader.readLine();
                if (line != null) {
                    max = Math.max(max, Long.parseLong(line.trim()));
                }
            } catch (Exception e) {
                // this core gives no frequency
            } finally {
                closeQuietly(reader);
            }
        }
        return max > 0 ? String.valueOf(max) : "";
    }

    public static String getBaseband() {
        String baseband = Build.getRadioVersion();
        return baseband == null ? getSystemProperty("gsm.version.baseband") : baseband;
    }

    /**
     * The primary ABI as one bit: 0x1 armeabi, 0x2 armeabi-v7a, 0x4 x86, 0x8 mips, 0x10 arm64-v8a,
     * 0x20 x86_64, 0x40 mips64; 0 when unknown.
     */
    public static int getABI() {
        String abi = Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : null;
        for (int i = 0; abi != null && i < ABI_NAMES.length; i++) {
            if (ABI_NAMES[i].equals(abi)) {
                return 1 << i;
            }
        }
        return 0;
    }

    public static String getFormattedDateTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    public static boolean isSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Bytes free for the app in the file system holding path; 0 when it cannot be read. */
    public static long getAvailableSpace(String path) {
        if (path == null) {
            return 0;
        }
        try {
            File file = new File(path);
            while (file != null && !file.exists()) {
                file = file.getParentFile();
            }
            if (file == null) {
                return 0;
            }
            StatFs stat = new StatFs(file.getPath());
            return stat.getAvailableBytes();
        } catch (Exception e) {
            LogUtils.w(e);
            return 0;
        }
    }

    /** Bytes free on the external storage; 0 when it is not mounted. */
    public static long getExternalSpace() {
        if (!isSDCardAvailable()) {
            return 0;
        }
        return getAvailableSpace(Environment.getExternalStorageDirectory().getPath());
    }

    /** The shared libraries the system offers (uses-library names). */
    public static List<String> getSystemLibs(Context context) {
        List<String> libs = new ArrayList<String>();
        String[] names = context.getPackageManager().getSystemSharedLibraryNames();
        if (names != null) {
            Collections.addAll(libs, names);
        }
        return libs;
    }

    /** Whether a root shell could be opened and ran "id". */
    public static boolean accessRoot() {
        SuExecProcess process = new SuExecProcess() {
            @Override
            public String onCommand() {
                return "id";
            }

            @Override
            public void onResult(java.io.DataInputStream result) {
            }
        };
        return process.exec(10000);
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The resources of the APK file at path, or null when it cannot be loaded. */
    public static Resources getAPKResources(Context context, String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
            if (info == null || info.applicationInfo == null) {
                return null;
            }
            info.applicationInfo.sourceDir = apkPath;
            info.applicationInfo.publicSourceDir = apkPath;
            return pm.getResourcesForApplication(info.applicationInfo);
        } catch (Exception e) {
            LogUtils.w(e);
            return null;
        }
    }

    /**
     * The MD5 of the signing certificate of the APK at path, read from its jar signature; null
     * when the file is not signed or not readable.
     */
    public static String getJarSignature(String apkPath) {
        if (apkPath == null) {
            return null;
        }
        JarFile jar = null;
        try {
            jar = new JarFile(apkPath);
            JarEntry entry = jar.getJarEntry("AndroidManifest.xml");
            if (entry == null) {
                return null;
            }
            // the certificates of an entry are known only once it has been read to its end
            InputStream in = jar.getInputStream(entry);
            byte[] buffer = new byte[8192];
            while (in.read(buffer) != -1) {
                // reading only
            }
            in.close();
            Certificate[] certs = entry.getCertificates();
            if (certs == null || certs.length == 0) {
                return null;
            }
            return MD5.encodeToString(certs[0].getEncoded());
        } catch (Exception e) {
            LogUtils.w(e);
            return null;
        } finally {
            if (jar != null) {
                try {
                    jar.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }

    /** The MD5 of the signing certificate of an installed package, as {@link #getJarSignature}. */
    @SuppressWarnings("deprecation")
    public static String getInstalledPackageSignature(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            return MD5.encodeToString(signatures[0].toByteArray());
        } catch (Exception e) {
            return null;
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }
}
