/*
 * Reads a channel ID string from the ralrenex.ini asset of the market package named by
 * MARKET_PACKAGE_NAME, returning up to two values depending on how that package is installed.
 * getChannelIDs checks the package's install flags to choose sources. getIdByContext opens the
 * asset through a package context. getIdByApk finds the APK path recorded in packages.xml through
 * readSystemXML, then reads the asset from that file, scanning it as a zip when it cannot be
 * loaded as resources. Read failures are logged and give empty strings rather than propagating.
 */
package com.priravan.market.control;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Xml;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.SystemUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * <pre>
 *      渠道号存在 assets下的 ralrenex.ini文件中
 * </pre>
 */
public class ChannelIdReader {
	private static final String MARKET_PACKAGE_NAME = "cn.ralrenex.market";

	private Context mContext;

	public ChannelIdReader(Context context) {
		this.mContext = context;
	}

	/**
	 * Returns {value from the recorded APK path, value from the installed package}. An updated
	 * system app fills both slots, a plain system app fills only slot 0, and a user install fills
	 * only slot 1. If an exception escapes, such as the package not being installed, entries not
	 * yet assigned stay null.
	 */
	public String[] getChannelIDs() {
		String[] result = new String[2];
		PackageManager packageManager = mContext.getPackageManager();
		try {
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(MARKET_PACKAGE_NAME,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			if (applicationInfo == null) {
				return new String[] { "", "" };
			}
			// The updated-system flag is tested before FLAG_SYSTEM because an updated system app
			// carries both flags.
			if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
				// 已更新的系统应用
				result[0] = getIdByApk();
				result[1] = getIdByContext();
			} else if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				// 系统应用
				result[0] = getIdByContext();
				result[1] = "";
			} else {
				result[0] = "";
				// 普通安装的应用
				result[1] = getIdByContext();
			}

		} catch (Exception e) {
			LogUtils.e("获取ID出错!  " + e.toString());
		}
		return result;
	}

	private String getIdByApk() {
		String id = "";
		String appPath = readSystemXML();
		if (appPath != null && !appPath.equals("")) {
			try {
				Resources resource = null;

				// Loading the APK as Resources lets the asset be opened normally; when that gives
				// null, the file is read as a zip instead.
				resource = SystemUtils.getAPKResources(mContext, appPath);
				if (resource != null) {
					id = getIdByAssetManager(resource.getAssets());
				} else {
					id = getIdByGzip(appPath);
				}

			} catch (Exception e) {
				LogUtils.w(e.toString());
			}
		}
		return id;
	}

	/**
	 * Reads the file at path as a zip archive and returns the matching entry's bytes decoded as
	 * UTF-8, or an empty string when the file is missing or reading fails.
	 */
	private String getIdByGzip(String path) {

		File zipFile = new File(path);
		if (!zipFile.exists()) {
			return "";
		}
		String id = "";
		ZipInputStream zis = null;
		ByteArrayOutputStream baos = null;
		try {
			zis = new ZipInputStream(new FileInputStream(zipFile));
			ZipEntry zipEntry = null;
			while ((zipEntry = zis.getNextEntry()) != null) {
				// Matches any entry whose name ends with ralrenex.ini. If several match, only the
				// last one's bytes are kept.
				if (zipEntry.getName().endsWith("ralrenex.ini")) {
					baos = new ByteArrayOutputStream();
					int count;
					byte data[] = new byte[1024];
					// ZipInputStream.read returns -1 at the end of the current entry, so only the
					// matched entry's bytes are copied.
					while ((count = zis.read(data)) != -1) {
						baos.write(data, 0, count);
					}
				}
			}

			String entryString = new String(baos.toByteArray(), "UTF-8");
			id = entryString;

		} catch (Exception e) {
			LogUtils.w(e.toString());
		} finally {
			try {
				if (zis != null) {
					zis.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (IOException e) {
				LogUtils.w(e.toString());
			}
		}
		return id;
	}


	private String getIdByContext() throws Exception {
		String id = "";
		// A missing package makes createPackageContext throw; this method lets that reach
		// getChannelIDs, which catches it.
		Context marcketContext = mContext.createPackageContext(MARKET_PACKAGE_NAME, Context.CONTEXT_IGNORE_SECURITY);
		if (marcketContext != null) {
			id = getIdByAssetManager(marcketContext.getAssets());
		}
		return id;
	}

	/**
	 * Reads the whole ralrenex.ini asset in 1 KB chunks and decodes it as UTF-8 without trimming,
	 * so any trailing newline is kept; returns an empty string on I/O failure.
	 */
	private String getIdByAssetManager(AssetManager assetManager) {
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		try {
			is = assetManager.open("ralrenex.ini");
			baos = new ByteArrayOutputStream();
			int count;
			byte data[] = new byte[1024];
			while ((count = is.read(data)) != -1) {
				baos.write(data, 0, count);
			}

			String id = new String(baos.toByteArray(), "UTF-8");
			return id;
		} catch (IOException ie) {
			LogUtils.w(ie.toString());
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (Exception e) {
				LogUtils.w(e.toString());
			}
		}
		return "";
	}


	/**
	 * 从 packages.xml 中读取本市场更新后的安装路径（updated-package 的 codePath）
	 */
	private String readSystemXML() {
		File file = new File("/data/system/packages.xml");
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(file);
			XmlPullParser parse = Xml.newPullParser();
			parse.setInput(fileInputStream, "UTF-8");
			for (int eventType = parse.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parse
					.next()) {
				// Returns the codePath of the first updated-package element whose name matches
				// MARKET_PACKAGE_NAME; the tag is compared case-insensitively and the name
				// exactly, and any failure, such as an unreadable file, gives an empty string.
				if (eventType == XmlPullParser.START_TAG && parse.getName().equalsIgnoreCase("updated-package")) {
					String name = parse.getAttributeValue(null, "name");
					if (MARKET_PACKAGE_NAME.equals(name)) {
						return parse.getAttributeValue(null, "codePath");
					}
				}
			}
			return "";
		} catch (Exception e) {
			LogUtils.w(e.toString());
			return "";
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					LogUtils.w(e.toString());
				}
			}
		}
	}

}
