package com.priravan.market.app;

import android.content.Context;
import android.os.Build;

import com.priravan.common.util.FileUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.SystemUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.util.BuildOption;
import com.priravan.market.util.StorageUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Set;

/**
 * Appends each distinct crash to log.txt and then kills the process.
 */
public class MarketUncaughtExceptionHandler implements
		Thread.UncaughtExceptionHandler {

	private Context mContext;

	public MarketUncaughtExceptionHandler(Context context) {
		mContext = context;
	}

	public void uncaughtException(Thread t, Throwable ex) {
		handleException(ex);
	}

	private void handleException(final Throwable ex) {
		if (ex == null) {
			return;
		}
		// Read on the crashing thread before handing off, while the current path is still
		// available.
		final String path = PathAnalysis.getPath();
		UnimportantTaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				RandomAccessFile raf = null;
				try {
					String externalLogDirectory = StorageUtils
							.getExternalLogDirectory();
					// Falls back to internal storage when the external log directory is not
					// writable.
					if (!FileUtils.isWriteable(externalLogDirectory)) {
						externalLogDirectory = StorageUtils
								.getInternalLogDirectory(mContext);
					}
					raf = new RandomAccessFile(externalLogDirectory + "log.txt",
							"rw");
					// A trace already logged is skipped, so a repeating crash adds only one
					// record.
					if (!isExistsException(ex, raf)) {
						StringWriter sw = new StringWriter();
						PrintWriter pw = new PrintWriter(sw);
						ex.printStackTrace(pw);
						StringBuilder info = new StringBuilder();
						info.append(getTime()).append(",");
						info.append("versionCode=").append("6694")
								.append(BuildOption.FEEDBACK_VR).append(",");
						String sdk = Build.VERSION.RELEASE;
						if (sdk == null) {
							sdk = "";
						}
						info.append("sdk=").append(sdk).append("path=").append(path)
								.append("\n");
						// record layout: "#hash\n" "*length\n" info stacktrace
						byte[] key = ("#" + sw.toString().hashCode() + "\n")
								.getBytes();
						byte[] value = info.toString().getBytes();
						byte[] exception = sw.toString().getBytes();
						byte[] nextStart = ("*" + (value.length + exception.length) + "\n")
								.getBytes();
						long oldLen = raf.length();
						// Grows the file first, then writes at the old end, so records are only
						// appended.
						raf.setLength(oldLen + exception.length + value.length
								+ key.length + nextStart.length);
						raf.seek(oldLen);
						raf.write(key);
						raf.write(nextStart);
						raf.write(value);
						raf.write(exception);
					}
				} catch (Exception e) {
					LogUtils.e(e);
				} finally {
					// Runs even when logging fails, so the process always ends after an uncaught
					// exception.
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}

		});
	}

	/**
	 * Walks the file from its start, jumping over each record body by its "*" length, and compares
	 * "#" keys with this trace's hash.
	 */
	private boolean isExistsException(Throwable ex, RandomAccessFile raf) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			int hashCode = sw.toString().hashCode();
			String line = null;
			while ((line = raf.readLine()) != null) {
				if (line.startsWith("*")) {
					raf.skipBytes(Integer.parseInt(line.replace("*", "")));
				} else {
					int key = Integer.parseInt(line.replace("#", ""));
					if (key == hashCode) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			// A line that is not a number ends the scan as "not found".
			LogUtils.e(e);
		}
		return false;
	}

	private String getTime() {
		return SystemUtils.getFormattedDateTime("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Returns the info lines and traces from both files. Records whose key already appeared
	 * externally are left out of the internal file's output.
	 */
	public static String getExceptionLog(Context context) {
		if (context == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		String exfile = StorageUtils.getExternalLogDirectory()
				+ "log.txt";
		String infile = StorageUtils.getInternalLogDirectory(context);
		if (infile != null) {
			infile = infile + "log.txt";
		}
		Set<String> keySet = new HashSet<String>();
		if (StorageUtils.isSDCardAvailable()) {
			File exfile_f = new File(exfile);
			RandomAccessFile raf = null;
			if (exfile_f.exists()) {
				try {
					raf = new RandomAccessFile(exfile_f, "r");
					String line = null;
					while ((line = raf.readLine()) != null) {
						if (line.startsWith("#") || line.startsWith("*")) {
							if (line.startsWith("#")) {
								keySet.add(line.replace("#", ""));
							}
							continue;
						}
						builder.append(line).append("\n");
					}
					raf.close();
				} catch (Exception e) {
					LogUtils.e(e);
				}
			}
		}
		if (infile != null) {
			File infile_f = new File(infile);
			RandomAccessFile raf = null;
			if (infile_f.exists()) {
				try {
					raf = new RandomAccessFile(infile_f, "r");
					String line = null;
					// skip entries already read from the external file
					boolean isEntryBlock = false;
					while ((line = raf.readLine()) != null) {
						// After a known key, the next "*" line gives the body length, and that
						// body is skipped.
						if (line.startsWith("*") && isEntryBlock) {
							isEntryBlock = false;
							int nextBlockStart = Integer.parseInt(line.replace("*", ""));
							raf.skipBytes(nextBlockStart);
							continue;
						} else if (keySet.contains(line.replace("#", ""))) {
							isEntryBlock = true;
							continue;
						}
						if (!line.startsWith("#") && !line.startsWith("*")) {
							builder.append(line).append("\n");
						}
					}
					raf.close();
				} catch (Exception e) {
					LogUtils.e(e);
				}
			}
		}
		return builder.toString();
	}
	
	public static void deleteExceptionFile(Context context) {
		String exfile = StorageUtils.getExternalLogDirectory()
				+ "log.txt";
		String infile = StorageUtils.getInternalLogDirectory(context);
		if (infile != null) {
			infile = infile + "log.txt";
		}
		FileUtils.deleteFile(exfile);
		FileUtils.deleteFile(infile);
	}
}
