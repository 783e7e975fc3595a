/*
 * Reads a channel string from a file named ralrenex.ini belonging to the cn.ralrenex.market
 * package and returns it in a two-slot array. readChannels picks the sources from that package's
 * flag bits: the updated code path found in /data/system/packages.xml, the package's own assets,
 * or neither. The code-path read loads the APK's resources through StorageUtil and falls back to
 * scanning the APK as a zip, while both asset reads share readIniFromAssets. Helper failures are
 * logged and become empty strings, but an exception reaching readChannels leaves the unset slots
 * null.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xmlpull.v1.XmlPullParser;

public class MarketChannelReader {
    /**
     * Used for the package manager, for creating the market package context and for loading APK
     * resources.
     */
    private Context context;

    public MarketChannelReader(Context context) {
        this.context = context;
    }

    /**
     * 读取goapk市场的渠道号, 根据市场是否为系统应用决定放入第一位还是第二位. 出错时未读取到的位置为null.
     */
    public String[] readChannels() {
        String channelId1 = null;
        String channelId2 = null;
        PackageManager pm = this.context.getPackageManager();
        try {
            int apkFlags;
            // An absent package makes this call throw, which is caught below and leaves both slots
            // null.
            ApplicationInfo appInfo = pm.getApplicationInfo("cn.ralrenex.market", PackageManager.GET_UNINSTALLED_PACKAGES);
            if (appInfo != null) {
                apkFlags = appInfo.flags;
                // Bit 128 is tested before bit 1, so a package with both set takes the code-path
                // branch; with neither set the first slot is "" and only the second is read.
                if ((apkFlags & 128) != 0) {
                    // The code path is read first, so if the asset read below throws, the result
                    // keeps this value and a null, for example {"abc", null}.
                    channelId1 = readFromCodePath();
                    channelId2 = readFromMarketAssets();
                } else if ((apkFlags & 1) != 0) {
                    channelId1 = readFromMarketAssets();
                    channelId2 = "";
                } else {
                    channelId1 = "";
                    channelId2 = readFromMarketAssets();
                }
            } else {
                channelId1 = "";
                channelId2 = "";
            }
        } catch (Exception e) {
            Logger.e("获取ID出错!  " + e.toString());
        }
        // Always two elements, each being the text read, "" or null.
        return new String[]{channelId1, channelId2};
    }

    /**
     * 读取codepath下的文件, 无法获取资源时直接读取apk文件.
     */
    private String readFromCodePath() {
        Resources codeRes = null;

        String channelId = "";
        // findCodePath returns "" when nothing matches or on error, so the empty check skips the
        // read entirely.
        String codePath = findCodePath();
        if (codePath != null) {
            if (!codePath.equals("")) {
                try {
                    codeRes = StorageUtil.getResourcesForApk(this.context, codePath);
                    // A null resources object falls back to raw zip scanning of the same path.
                    if (codeRes != null) {
                        channelId = readIniFromAssets(codeRes.getAssets());
                    } else {
                        channelId = readIniFromZip(codePath);
                    }
                } catch (Exception e) {
                    Logger.d(e.toString());
                }
            }
        }
        return channelId;
    }

    /**
     * Scans all entries of the file at apkPath, keeps the bytes of entries whose names end with
     * ralrenex.ini and decodes them as UTF-8; a missing file or any error gives "".
     */
    private String readIniFromZip(String apkPath) {
        String channelId = "";
        File apkFile = new File(apkPath);
        if(!apkFile.exists()){
            return "";
        }
        ZipInputStream zin = null;
        ByteArrayOutputStream baos = null;
        try {
            ZipEntry entry;
            zin = new ZipInputStream(new FileInputStream(apkFile));
            while ((entry = zin.getNextEntry()) != null) {
                // A suffix match accepts the entry at any directory depth; each match starts a new
                // buffer, so the last matching entry wins.
                if (entry.getName().endsWith("ralrenex.ini")) {
                    baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    // After getNextEntry, reads on the ZipInputStream return only the current
                    // entry's bytes and -1 at its end.
                    while (true) {
                        int count = zin.read(buffer);
                        if (count == -1) {
                            break;
                        }
                        baos.write(buffer, 0, count);
                    }
                }
            }
            channelId = new String(baos.toByteArray(), "UTF-8");

            return channelId;
        } catch (Exception e) {
            Logger.d(e.toString());
        } finally {
            try {
                if (zin != null) {
                    zin.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e2) {
                Logger.d(e2.toString());
            }
        }
        return channelId;
    }

    /**
     * 读取goapk的assets下的渠道号
     */
    private String readFromMarketAssets() throws Exception {
        String channelId = "";
        // Throws when the package is absent; the exception propagates to readChannels and leaves
        // that slot null.
        Context marketContext = this.context.createPackageContext("cn.ralrenex.market", Context.CONTEXT_IGNORE_SECURITY);
        if (marketContext != null) {
            channelId = readIniFromAssets(marketContext.getAssets());
        }
        return channelId;
    }

    /**
     * 统一做从assets下读取渠道号的操作
     */
    private String readIniFromAssets(AssetManager am) {
        // Reads the whole ralrenex.ini asset in 1024-byte chunks and decodes it as UTF-8; a
        // missing asset or read error is logged and yields "".
        String channelId1 = "";
        InputStream channelIs = null;
        ByteArrayOutputStream baos = null;

        try {
            channelIs = am.open("ralrenex.ini");
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                int count = channelIs.read(buffer);
                if (count == -1) {
                    break;
                }
                baos.write(buffer, 0, count);
            }
            channelId1 = new String(baos.toByteArray(), "UTF-8");
        } catch (IOException e) {
            Logger.d(e.toString());
        } finally {
            try {
                if (channelIs != null) {
                    channelIs.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception e2) {
                Logger.d(e2.toString());
            }
        }
        return channelId1;
    }

    /**
     * 解析系统的packages.xml, 查找goapk市场更新后的codePath
     */
    private String findCodePath() {
        // Walks packages.xml until the first updated-package start tag whose name attribute is
        // cn.ralrenex.market and returns its codePath attribute; an unreadable file or parse error
        // yields "".
        FileInputStream fis = null;
        String codePath = "";
        try {
            File packages = new File("/data/system/packages.xml");
            fis = new FileInputStream(packages);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(fis, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // The tag name is compared case-insensitively, the package name exactly; the
                // START_DOCUMENT test is already implied by the START_TAG test.
                if (event != XmlPullParser.START_DOCUMENT && event == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("updated-package") && "cn.ralrenex.market".equals(parser.getAttributeValue(null, "name"))) {
                    // A tag without codePath yields null here, which readFromCodePath treats as no
                    // path.
                    codePath = parser.getAttributeValue(null, "codePath");
                    break;
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Logger.d(e.toString());
                }
            }
        } catch (Exception e2) {
            Logger.d(e2.toString());
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e3) {
                    Logger.d(e3.toString());
                }
            }
        } catch (Throwable th) {
            // Throwables that are not Exceptions still close the stream before being rethrown.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e4) {
                    Logger.d(e4.toString());
                }
            }
            throw th;
        }
        return codePath;
    }
}
