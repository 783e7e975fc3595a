/*
 * Keeps one JSON string in a cache file whose first line is a server timestamp, whose second line
 * is an expiry interval and the body's String.hashCode joined by a comma, and whose remainder is
 * the body. save writes that layout, and load parses it back into the timestamp, interval and hash
 * fields. load deletes the file when a number fails to parse or the hash disagrees. isExpired
 * calls load lazily when mLoaded is false, then checks the server clock against the stored window.
 * mFile is null when no cache directory is available, and every method then reports absence or
 * failure.
 */
package com.priravan.market.persist.cache;

import android.content.Context;

import com.priravan.common.util.FileUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.util.StorageUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 
 * 缓存数据文件<br>
 * 记录着缓存标记和数据<br>
 * 格式<br>
 * line1:currentservertms<br>
 * line2:validinterval,hashcode<br>
 * line3:contents<br>
 * 
 *
 */
public class JSONCacheFile implements JSONProtocol.CacheFile {
	/**
	 * 文件
	 */
	protected File mFile;
	/**
	 * 服务器时间标记
	 */
	private long mTimestamp;
	/**
	 * 有效期(毫秒)
	 */
	private long mExpireInterval;
	/**
	 * 是否已读取过数据
	 */
	private boolean mLoaded;
	/**
	 * 文件内容hashCode
	 */
	private long mContentHashCode = 0;

	/**
	 * @param filename 缓存文件的名称
	 */
	public JSONCacheFile(Context context, String filename) {
		
		String cachedir = StorageUtils.getCacheDirectory(context);
		if (cachedir != null) {
			com.priravan.common.util.FileUtils.createDirs(cachedir);
			// The path is plain string concatenation, with no separator inserted between directory
			// and name.
			mFile = new File(cachedir + filename);
		} else {
			// With a null file, exists() is false, so load returns null, and save fails because
			// createNewFile returns false.
			this.mFile = null;
		}

		//标记为未读取过数据
		mLoaded = false;
	}

	/**
	 * 获取服务器时间标记
	 */
	public long getTimestamp() {
		return mTimestamp;
	}

	/**
	 * 获取有效期
	 */
	public long getExpireInterval() {
		return mExpireInterval;
	}

	public File getFile() {
		return mFile;
	}

	/**
	 * 从文件中读取数据, 返回文件内容字符串
	 */
	@Override
	public String load() {
		//标记将要读取数据
		mLoaded = false;

		//文件不存在，不进行加载
		if (!exists()) {
			// The timestamp, interval and hash fields keep whatever an earlier load left in them.
			return null;
		}

		StringBuilder builder = new StringBuilder();
		FileReader readerStream = null;
		BufferedReader reader = null;
		try {
			readerStream = new FileReader(mFile);
			// An empty file makes the first readLine return null, which Long.parseLong rejects
			// with NumberFormatException; the catch below then deletes the file.
			reader = new BufferedReader(readerStream);

			//获取第一行的服务器时间
			mTimestamp = Long.parseLong(reader.readLine());

			//获取第二行的有效期和校验值
			String line2 = reader.readLine();
			
			// A missing second line makes line2 null; the file is then treated as damaged and
			// deleted.
			if (line2 == null) {
				mFile.delete();
				return null;
			}
			// A line with no comma sets only the interval and leaves mContentHashCode as it was;
			// its initial 0 disables the check below.
			String[] intervalAndHash = line2.split(",");
			//获取第二行的有效期
			mExpireInterval = Long.parseLong(intervalAndHash[0]);
			//获取第二行的校验值
			if (intervalAndHash.length > 1) {
				// save writes an int hashCode, possibly negative, so it is parsed as int and
				// widened into the long field.
				mContentHashCode = Integer.parseInt(intervalAndHash[1]);
			}

			//读取文件内容
			char[] buffer = new char[1024];
			// Everything after the second line, newlines included, is the body, read in 1024-char
			// chunks.
			while (true) {
				int len = reader.read(buffer);
				if (-1 == len) {
					break;
				}
				builder.append(buffer, 0, len);
			}

			String json = builder.toString();

			//内容校验
			if ((mContentHashCode != 0) && (mContentHashCode != json.hashCode())) {
				// A stored hash of 0 skips this check, so a body whose hashCode is 0 is never
				// verified.
				LogUtils.e("The local cache fail to check by hash!");
				//删除缓存，不进行加载
				mFile.delete();
				return null;
			}

			//标记为已读
			mLoaded = true;

			return json;
		} catch (FileNotFoundException e) {
			// Unlike the other failures, a missing file is left alone rather than deleted.
			LogUtils.e(e);
		} catch (NumberFormatException e) {
			LogUtils.e(e);
			//删除缓存，不进行加载
			mFile.delete();
		} catch (IOException e) {
			LogUtils.e(e);
			//删除缓存，不进行加载
			mFile.delete();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (readerStream != null) {
					readerStream.close();
				}
			} catch (IOException e) {
				LogUtils.e(e);
			}
		}
		// Every failure path ends here with mLoaded false, so the next isExpired call tries load
		// again.
		return null;
	}

	/**
	 * 存储数据
	 */
	@Override
	public boolean save(long servertms, long expire, String inputjson) {
		// The file is created before the emptiness check, so an empty input can leave a
		// zero-length file; a later load then deletes it through the NumberFormatException path.
		if (!exists()) {//不存在文件
			if (!createNewFile()) {//创建文件失败
				//返回失败标记
				return false;
			}
		}
		//文件内容为空内容
		if (StringUtils.isEmpty(inputjson)) {
			return false;
		}

		FileWriter writerStream = null;
		BufferedWriter writer = null;

		try {
			// FileWriter opened this way truncates any previous contents.
			writerStream = new FileWriter(mFile);
			writer = new BufferedWriter(writerStream);

			//写服务器时间标记第一行
			writer.write(String.valueOf(servertms));
			writer.write('\n');

			//写有效期第二行
			writer.write(String.valueOf(expire));
			writer.write(',');
			// This is the same hashCode of the exact body string that load compares against.
			writer.write(String.valueOf(inputjson.hashCode()));
			writer.write('\n');

			//写数据
			writer.write(inputjson);

			writer.flush();

			// The in-memory timestamp, interval and mLoaded are not updated here; they change only
			// on the next load.
			return true;
		} catch (IOException e) {
			LogUtils.e(e);
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
				if (writerStream != null) {
					writerStream.close();
				}
			} catch (IOException e) {
				LogUtils.e(e);
			}
		}
		//返回保存失败
		return false;
	}

	/**
	 * 验证本地文件存在性
	 */
	@Override
	public boolean exists() {
		// isFile rejects a directory that sits at the same path.
		return ((mFile != null) && mFile.exists() && mFile.isFile());
	}

	/**
	 * 文件是否过期
	 */
	@Override
	public boolean isExpired() {
		//如果文件不存在
		if (!exists()) {
			return true;
		}

		//若还没加载数据
		if (!mLoaded) {
			//加载数据
			load();
		}

		//有效期大于0
		//并且服务器当前时间大于时间标记
		//并且服务器当前时间小于等于时间标记+有效期, 返回未过期标记
		if ((mExpireInterval > 0) && (JSONProtocol.currentServerTMS() > mTimestamp) && (JSONProtocol.currentServerTMS() <= mTimestamp + mExpireInterval)) {
			// Valid only if interval > 0 and timestamp < now <= timestamp + interval; for example,
			// with timestamp 1000 and interval 500, now 1200 and 1500 are valid, while 1000 and
			// 1501 are expired.
			return false;
		}

		//文件过期标记
		return true;
	}

	/**
	 * 删除本地文件
	 */
	@Override
	public boolean delete() {
		if (mFile != null) {
			return mFile.delete();
		}
		return false;
	}

	public boolean createNewFile() {
		boolean result = false;
		try {
			if (mFile != null) {
				// createNewFile returns false when the file already exists.
				result = mFile.createNewFile();
			}
		} catch (IOException e) {
			LogUtils.e(e);
		}
		return result;
	}
}
