/*
 * Reads the web core's version and package name from the core_info properties file that
 * TbsShareManager provides. It stores them in static fields and copies them into
 * X5WebHelper.initCount and X5WebHelper.message. init opens and parses the file once for each
 * value, and the fields keep their defaults until it runs.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.tencent.smtt.sdk.TbsShareManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class TbsCoreInfo {
    public static int coreVersion = 0;
    public static String corePackageName;

    public static void init(Context context) {
        coreVersion = readCoreVersion(context);
        corePackageName = readCorePackageName(context);

        X5WebHelper.initCount = coreVersion;
        X5WebHelper.message = corePackageName;
    }

    private static String readCorePackageName(Context context) {
        BufferedInputStream bis = null;
        try {
            File config = TbsShareManager.getTbsShareFile(context, "core_info");
            if (config == null) {
                return "";
            }
            FileInputStream is = new FileInputStream(config);
            bis = new BufferedInputStream(is);
            Properties properties = new Properties();
            properties.load(bis);
            // getProperty with a default of "" never returns null, so the null check always passes
            // and a missing key yields an empty name.
            String coreVer = properties.getProperty("core_packagename", "");
            if (coreVer != null) {
                return coreVer;
            }
        } catch (Throwable e) {
            // Any failure, such as a file that cannot be opened or malformed properties, is logged
            // and the method returns an empty name.
            Log.e("TbsIniter", "readCorePackageFromConfig: ", e);
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                    Log.e("TbsIniter", "readCorePackageFromConfig: ", e);
                }
            }
        }
        return "";
    }

    private static int readCoreVersion(Context context) {
        BufferedInputStream bis = null;
        try {
            File config = TbsShareManager.getTbsShareFile(context, "core_info");
            if (config == null) {
                return 0;
            }
            FileInputStream is = new FileInputStream(config);
            bis = new BufferedInputStream(is);
            Properties properties = new Properties();
            properties.load(bis);
            String coreVer = properties.getProperty("core_version", "");
            // A missing key or an empty value means version 0.
            if ("".equals(coreVer)) {
                return 0;
            }
            // Negative numbers are clamped to 0; for example, "-5" gives 0.
            return Math.max(Integer.parseInt(coreVer), 0);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // -2 marks a read or parse failure and is distinct from the 0 used for a missing file
            // or key; for example, "abc" throws NumberFormatException and ends up here.
            return -2;
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
