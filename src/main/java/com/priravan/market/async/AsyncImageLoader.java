/*
 * Loads images for list items on a shared pool of background workers and offers static helpers
 * that read images from local storage or download them over HTTP. Callers go through load, which
 * first asks the ImageLoader for a cached drawable and only queues a LoadImageTask in a bounded
 * circular queue when there is none and onLoadStart agrees. A worker then runs the task, which
 * calls loadInBackground, and the result comes back through onLoadComplete. A pair of keys lets a
 * lower-quality 3G image be shown first and replaced with the Wi-Fi image when Wi-Fi is connected.
 * downloadImage lets only one caller download a given URL at a time by way of the shared per-URL
 * lock map, and it checks ImageMemCache both before and after waiting.
 */
package com.priravan.market.async;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.priravan.common.async.BackgroundTask;
import com.priravan.common.async.ThreadPool;
import com.priravan.common.async.UIBackgroundTask;
import com.priravan.common.net.Connectivity;
import com.priravan.common.struct.CircularQueue;
import com.priravan.common.util.FileUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.GlobalData;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.net.AdvancedHttpClient;
import com.priravan.market.net.HttpEngine;
import com.priravan.market.net.ZhiyooHttpEngine;
import com.priravan.market.util.ImageUtils;
import com.priravan.market.util.StorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class AsyncImageLoader extends ThreadPool.Workgroup
{
	
	public static final int DOWNLOAD_IMAGE_TIMEOUT = 10;
	/**
	 * Capacity of the circular task queue; enqueueTask returns whatever offer reports once the
	 * queue is full.
	 */
	public static final int TASK_LIMIT = 30;
	private static final String IMG_RES_PREFIX = "res";
	
	private static AsyncImageLoader sInstance;
	private CircularQueue<LoadImageTask> mTaskQueue;

	/**
	 * Maps a URL to the lock held by the thread that is downloading it, so that other callers for
	 * the same URL block until that download ends; downloadImage adds and removes the entries.
	 */
	static Map<String, ReentrantLock> toBeDownloadLockMap = new ConcurrentHashMap<String, ReentrantLock>();
	
	public static String getResImgUrl(int resourceID)
    {
        return "res://" + resourceID;
    }

	/**
	 * Lazily creates the single instance; synchronized so that two first callers cannot each
	 * construct and register a workgroup.
	 */
	public static synchronized AsyncImageLoader getInstance(Context context)
	{
		if (sInstance == null)
		{
			sInstance = new AsyncImageLoader(context);
		}
		return sInstance;
	}

	@Override
	protected boolean enqueueTask(BackgroundTask<?> task)
	{
		// Queue access uses the queue itself as the monitor, the same one cancel and cancelAll
		// hold, so a worker's poll cannot interleave with a removal.
		synchronized (mTaskQueue)
		{
			// The cast holds because asyncLoad only ever adds LoadImageTask instances.
			return mTaskQueue.offer((LoadImageTask) task);
		}
	}

	@Override
	public BackgroundTask<?> dequeueTask()
	{
		synchronized (mTaskQueue)
		{
			return mTaskQueue.poll();
		}
	}

	@Override
	public boolean isTaskShared()
	{
		return false;
	}

	@Override
	public int maxWorkers()
	{
		return 5;
	}

	private AsyncImageLoader(Context context)
	{
		// The queue is created before the workgroup is handed to ThreadPool, so it exists by the
		// time tasks are requested.
		mTaskQueue = new CircularQueue<LoadImageTask>(TASK_LIMIT);
		ThreadPool.registerWorkgroup(this);
	}

	public interface ImageLoader
	{

		/**
		 * Runs on a worker thread and receives the key the task settled on: the 3G key, or the
		 * Wi-Fi key when Wi-Fi is available.
		 */
		public Drawable loadInBackground(Object imageKey3G);

		/**
		 * Called synchronously from load on a cache hit and later from onPostExecute; it is always
		 * passed the 3G key, even when the drawable is the Wi-Fi image.
		 */
		public void onLoadComplete(Object imageKey, Drawable bitmap);

		/**
		 * 尝试读取本地图片
		 * 
		 * @param imageKey
		 * @return
		 */
		public Drawable getCachedImage(Object imageKey);

		/**
		 * 
		 * @param imageKey
		 *            3G图片的KEY值
		 * @return true代表可以访问网络加载图片，false则需要进行下一步判断
		 */
		public boolean onLoadStart(Object imageKey);

	}

	/**
	 * 加载图片，效果如同load(imageKey, null, item)
	 * 
	 * @param imageKey
	 * @param item
	 */
	public void load(Object imageKey, ImageLoader item)
	{
		// A null key or item is ignored silently, with no callback.
		if (imageKey == null || item == null)
		{
			return;
		}

		// A cache hit is delivered on the calling thread without queuing any task.
		Drawable bitmap = item.getCachedImage(imageKey);
		if (bitmap != null)
		{
			item.onLoadComplete(imageKey, bitmap);
		}
		else
		{

			// onLoadStart acts as a gate; when it returns false nothing is queued and no callback
			// follows.
			if (item.onLoadStart(imageKey))
			{
				asyncLoad(imageKey, null, item);

				
				
			}

		}
	}

	/**
	 * 优先使用已缓存的WIFI图片，其次使用已缓存的3G图片
	 * 如果只有3G图片且当前连接WIFI，则继续异步加载
	 * 如果两者都不存在，则异步加载
	 * 
	 * @param imageKey3G
	 * @param imageKeyWifi
	 * @param item
	 */
	public void load(Object imageKey3G, Object imageKeyWifi, ImageLoader item)
	{
		if (imageKey3G == null || item == null)
		{
			return;
		}

		// With no Wi-Fi key this behaves exactly like the single-key load.
		if (imageKeyWifi == null)
		{
			load(imageKey3G, item);
			return;
		}

		// Records whether the drawable shown came from the 3G key, because only then is an upgrade
		// worth fetching.
		boolean is3G = true;
		Drawable bitmap = item.getCachedImage(imageKeyWifi);
		if (bitmap != null)
		{
			is3G = false;
		}
		else
		{
			bitmap = item.getCachedImage(imageKey3G);
		}

		if (bitmap != null)
		{

			item.onLoadComplete(imageKey3G, bitmap);

			// When only the 3G image was cached and Wi-Fi is connected, a task is queued to fetch
			// the better image while the 3G one stays on screen.
			if (is3G
					&& Connectivity.getInstance(
							MarketApplication.getApplication()
									.getApplicationContext()).isWifiConnected()
					&& item.onLoadStart(imageKey3G))
			{
				asyncLoad(imageKey3G, imageKeyWifi, item);
			}
		}
		else
		{

			if (item.onLoadStart(imageKey3G))
			{

				asyncLoad(imageKey3G, imageKeyWifi, item);
			}
		}
	}

	/**
	 * 取消指定item对该图片的加载
	 * 
	 * @param item
	 */
	public void cancel(Object imageKey3G, ImageLoader item)
	{
		cancel(imageKey3G, null, item);
	}

	/**
	 * First tries to stop a running task whose match accepts (item, key3G, keyWifi). If none is
	 * running, it builds a probe task with the same three fields and removes the queued task equal
	 * to it. Equality is by identity, so the keys must be the same instances that were passed to
	 * load, not merely equal values.
	 */
	public void cancel(Object imageKey3G, Object imageKeyWifi, ImageLoader item)
	{
		if (item == null)
		{
			return;
		}

		// Holding the queue monitor across both steps stops a worker from dequeuing the task
		// between the running check and the removal.
		synchronized (mTaskQueue)
		{
			if (!cancelExecutingTasks(false, item, imageKey3G, imageKeyWifi))
			{
				LoadImageTask task = new LoadImageTask();
				task.item = item;
				task.key3G = imageKey3G;
				task.keyWifi = imageKeyWifi;

				mTaskQueue.remove(task);
			}
		}
	}

	public void cancelAll()
	{
		synchronized (mTaskQueue)
		{
			cancelExecutingTasks();
			mTaskQueue.clear();
		}
	}

	/**
	 * Wraps the keys and item in a task and hands it to the workgroup's addTask, which ends in
	 * enqueueTask.
	 */
	private void asyncLoad(Object imageKey3G, Object imageKeyWifi,
			ImageLoader item)
	{
		LoadImageTask task = new LoadImageTask();
		task.key3G = imageKey3G;
		task.keyWifi = imageKeyWifi;
		task.item = item;
		addTask(task);
	}

	/**
	 * Returns the primary screenshot or icon path when it is readable. Otherwise it tries the
	 * matching cache path, but only when the SD card is available, and returns null when neither
	 * path is readable.
	 */
	public static String getImageLocalPath(Context context, String fileName,
			boolean isScreenShot)
	{
		String path = null;
		if (isScreenShot)
		{
			path = StorageUtils.getScreenshotPath(context, fileName);
		}
		else
		{
			path = StorageUtils.getIconPath(context, fileName);
		}

		if (path == null || !FileUtils.isReadable(path))
		{

			if (StorageUtils.isSDCardAvailable())
			{
				if (isScreenShot)
				{
					path = StorageUtils.getScreenShotCachePath(context,
							fileName);
				}
				else
				{
					path = StorageUtils.getIconCachePath(context, fileName);
				}
				if (path == null || !FileUtils.isReadable(path))
				{
					return null;
				}
			}
			else
			{
				return null;
			}
		}
		return path;
	}

	/**
	 * Decodes the file at path, scaled down to the target size of imageType, while the nine-patch
	 * re-read uses the screenshot or icon path derived from fileName.
	 */
	public static Drawable loadLocalImage(Context context, String fileName,
			String path, boolean isScreenShot, EImageLoaderType imageType)
	{
		if (context == null)
		{
			return null;
		}
		if (imageType == null)
		{
			imageType = EImageLoaderType.ICON_DEFAULT_IMAGELOAD;
		}

		String localPath = null;
		if (isScreenShot)
		{
			localPath = StorageUtils.getScreenshotPath(context, fileName);
		}
		else
		{
			localPath = StorageUtils.getIconPath(context, fileName);
		}
		if (localPath == null)
		{
			return null;
		}
		Bitmap bm = null;
		final BitmapFactory.Options options = new BitmapFactory.Options();

		FileInputStream in = null;
		FileOutputStream out = null;
		try
		{
			File file = new File(path);

			if (file.exists())
			{
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				int srcWidth = options.outWidth;
				int srcHeight = options.outHeight;
				// The sample factor is the larger of the two integer ratios: a 480x320 file with a
				// 53x53 target gives max(9, 6) = 9. With ICON_DEFAULT sizes of -1 the ratios are
				// negative, and BitmapFactory treats any value below 1 as no subsampling.
				options.inSampleSize = Math.max(srcWidth
						/ imageType.getIconWidth(), srcHeight
						/ imageType.getIconHeight());
			}
			options.inJustDecodeBounds = false;
			options.inPurgeable = true;
			// RGB_565 uses two bytes per pixel, half of ARGB_8888, at the cost of alpha.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inInputShareable = true;
			options.inDither = false;

			in = new FileInputStream(new File(path));
			bm = BitmapFactory.decodeStream(in, null, options);

			if (!file.exists())
			{
				out = new FileOutputStream(file);
				bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			}

		}
		catch (OutOfMemoryError e)
		{
			LogUtils.e(e);
			ImageMemCache.clear();
		}
		catch (Exception e)
		{
			LogUtils.e(e);
			bm = null;
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException ignore)
				{
				}
			}
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException ignore)
				{
				}
			}
		}

		if (bm == null || context == null)
		{
			return null;
		}

		// A nine-patch needs its chunk data, which a plain decode drops, so the bitmap is freed
		// and the file is re-read as a resource stream that can yield a nine-patch drawable.
		if (ImageUtils.isNinePatchBitmap(bm))
		{
			bm.recycle();
			bm = null;
			Resources resources = context.getResources();
			TypedValue value = new TypedValue();
			// Marks the source as high density so the framework scales it to the screen as it
			// would an hdpi resource.
			value.density = DisplayMetrics.DENSITY_HIGH;
			FileInputStream is = null;
			try
			{
				is = new FileInputStream(localPath);
				return Drawable.createFromResourceStream(resources, value, is,
						localPath);
			}
			catch (FileNotFoundException e)
			{
				LogUtils.e(e);
			}
			finally
			{
				if (is != null)
				{
					try
					{
						is.close();
					}
					catch (IOException e)
					{
						LogUtils.e(e);
					}
				}
			}
			return null;
		}
		return new BitmapDrawable(context.getResources(), bm);
	}

	/**
	 * 加载某一个应用的图片
	 * 
	 * @param context
	 * @param key
	 * @param isScreenShot
	 * @return 如果为9patch,那么需要特殊处理
	 */
	public static Drawable loadLocalImage(Context context, String key,
			boolean isScreenShot)
	{
		return loadLocalImage(context, key, isScreenShot,
				EImageLoaderType.ICON_DEFAULT_IMAGELOAD);
	}

	/**
	 * Finds the file through getImageLocalPath and decodes a sampled bitmap at the sizes of
	 * imageType; it returns null when there is no readable file or the decode fails.
	 */
	public static Drawable loadLocalImage(Context context, String key,
			boolean isScreenShot, EImageLoaderType imageType)
	{

		if (context == null)
		{
			return null;
		}
		if (imageType == null)
		{
			imageType = EImageLoaderType.ICON_DEFAULT_IMAGELOAD;
		}
		String localPath = getImageLocalPath(context, key, isScreenShot);
		if (localPath == null)
		{
			return null;
		}
		
		Bitmap bm = ImageUtils.getSampleImage(localPath,
				imageType.getIconWidth(), imageType.getIconHeight());

		if (bm == null || context == null)
		{
			return null;
		}

		if (ImageUtils.isNinePatchBitmap(bm))
		{
			bm.recycle();
			bm = null;
			Resources resources = context.getResources();
			TypedValue value = new TypedValue();
			value.density = DisplayMetrics.DENSITY_HIGH;
			FileInputStream is = null;
			try
			{
				is = new FileInputStream(localPath);
				return Drawable.createFromResourceStream(resources, value, is,
						localPath);
			}
			catch (FileNotFoundException e)
			{
				LogUtils.e(e);
			}
			finally
			{
				if (is != null)
				{
					try
					{
						is.close();
					}
					catch (IOException e)
					{
						LogUtils.e(e);
					}
				}
			}
			return null;
		}
		return new BitmapDrawable(context.getResources(), bm);
	}
	
	/**
	 * Decodes a possibly animated image into a Movie by reading the whole icon file into memory;
	 * it returns null when the file is missing or the decode fails.
	 */
	public static Movie loadLocalImage(Context context, String key)
	{
		if (context == null)
		{
			return null;
		}
		
		String localPath = getImageLocalPath(context, key, false);
		if (localPath == null)
		{
			return null;
		}
		
		FileInputStream is = null;
		Movie movie = null;
		try
		{
			is = new FileInputStream(localPath);
			byte[] buf = ImageUtils.readStream(is);
			movie = Movie.decodeByteArray(buf, 0, buf.length);
		}
		catch (FileNotFoundException e)
		{
			LogUtils.e(e);
		}
		catch (Exception e)
		{
			LogUtils.e(e);
		}
		
		return movie;
	}

	/**
	 * Target decode sizes in pixels. They are computed once, when the enum class is first
	 * initialized, from GlobalData's screen values, so those must be set before any constant is
	 * first touched.
	 */
	public enum EImageLoaderType
	{
		/**
		 * Sizes of -1 leave decodes unscaled, as traced in loadLocalImage.
		 */
		ICON_DEFAULT_IMAGELOAD(-1, -1),

		// 53*53 64*64
		ICON_ITEM_IMAGELOAD(dip2px(53), dip2px(53), dip2px(64), dip2px(64)),

		// 80*80
		ICON_PRIZE_IMAGELOAD(dip2px(80), dip2px(80)),

		// 90*150
		ICON_APP_THUMB_IMAGELOAD(dip2px(90), dip2px(150)),

		/**
		 * Full-screen target, so screenshots are sampled down to the display size.
		 */
		ICON_APP_SCREEN_IMAGELOAD(GlobalData.screenWidth,
				GlobalData.screenHeight),

		// 60*60
		ICON_SHARE_IMAGELOAD(dip2px(60), dip2px(60)),

		// 正常首页ICON是480*130
		ICON_BANNER_SINGLE_IMAGELOAD(GlobalData.screenWidth,
				(int) (GlobalData.screenWidth * 0.27046785f)),

		// 正常首页ICON是240*139
		ICON_BANNER_DOUBLE_IMAGELOAD(GlobalData.screenWidth / 2,
				(int) ((GlobalData.screenWidth / 2 * 0.5782609f))),

		// 正常首页ICON是480*100
		ICON_BANNER_FOUR_IMAGELOAD(GlobalData.screenWidth,
				(int) (GlobalData.screenWidth * 0.20833333f));

		private int mIconWidth;
		private int mIconHeight;

		/**
		 * Chooses the first pair only when scaledDensity is exactly 1.0. For example, at density
		 * 1.5 ICON_ITEM gets dip2px(64) = (int)(96 + 0.5) = 96 on each side.
		 */
		private EImageLoaderType(int sw240, int sw240h400, int sw320,
				int sw320h480)
		{
			if (GlobalData.scaledDensity == 1.0f)
			{
				this.mIconWidth = sw240;
				this.mIconHeight = sw240h400;
			}
			else
			{
				this.mIconWidth = sw320;
				this.mIconHeight = sw320h480;
			}
		}

		private EImageLoaderType(int sw320, int sw320h480)
		{
			this.mIconWidth = sw320;
			this.mIconHeight = sw320h480;
		}

		public int getIconWidth()
		{
			return mIconWidth;
		}

		/**
		 * These setters change a shared enum constant, so a new size applies to every later caller
		 * of that type across the app.
		 */
		public void setIconWidth(int mIconWidth)
		{
			this.mIconWidth = mIconWidth;
		}

		public int getIconHeight()
		{
			return mIconHeight;
		}

		public void setIconHeight(int mIconHeight)
		{
			this.mIconHeight = mIconHeight;
		}

	}

	/**
	 * 主动下载图片,根据图片下载的URL下载图片。将图片保存至SD卡，及MemCache中。
	 * 
	 * 
	 * @param context
	 * @param key
	 *            保存该图片标识
	 * @param iconUrl
	 *            url路径
	 * @param isScreenShot
	 *            true代表保存在SD卡中的ScreenShot目录中，false代表保存在SD卡中的Icon目录中
	 * @return 返回下载的Drawable
	 */
	public static Drawable downloadImage(Context context, String key,
			String iconUrl, boolean isScreenShot)
	{
		return downloadImage(context, key, iconUrl, isScreenShot,
				EImageLoaderType.ICON_DEFAULT_IMAGELOAD);
	}

	public static Drawable downloadImageZhiyoo(Context context, String key,
			String iconUrl, boolean isScreenShot,
			EImageLoaderType eImageLoaderType)
	{
		return downloadImage(context, key, iconUrl, isScreenShot,
				eImageLoaderType, false);
	}

	public static Drawable downloadImage(Context context, String key,
			String iconUrl, boolean isScreenShot,
			EImageLoaderType eImageLoaderType)
	{
		return downloadImage(context, key, iconUrl, isScreenShot,
				eImageLoaderType, true);
	}

	public static Drawable downloadImage(Context context, String key,
			String iconUrl, boolean isScreenShot,
			EImageLoaderType eImageLoaderType, boolean ifAndroidHttpEngine)
	{
		return downloadImage(context, key, iconUrl, isScreenShot,
				eImageLoaderType, ifAndroidHttpEngine, false);
	}

	public static Drawable downloadImageGif(Context context, String key,
			String iconUrl, boolean isScreenShot,
			EImageLoaderType eImageLoaderType, boolean ifAndroidHttpEngine)
	{
		return downloadImage(context, key, iconUrl, isScreenShot,
				eImageLoaderType, ifAndroidHttpEngine, true);
	}
	
	/**
	 * Downloads one image URL, saves it to storage and caches the decoded result by URL.
	 * Concurrent callers for the same URL wait on the downloader's lock and then reuse its result.
	 * A null return means failure, a GIF request, or a URL handled by an early exit.
	 */
	public static Drawable downloadImage(Context context, String key,
			String iconUrl, boolean isScreenShot,
			EImageLoaderType eImageLoaderType, boolean ifAndroidHttpEngine,
			boolean ifGifImage)
	{
		if (iconUrl == null || context == null)
		{
			return null;
		}
		if (eImageLoaderType == null)
		{
			eImageLoaderType = EImageLoaderType.ICON_DEFAULT_IMAGELOAD;
		}
		// A download cache hit returns at once, without taking any lock or using the network.
		if (ImageMemCache.containsDownLoadKey(iconUrl))
		{
			return ImageMemCache.getDownLoad(iconUrl);
		}

		// 判断 这个链接是不是以 res 开头的
		final Uri resUri = Uri.parse(iconUrl);
		// "res" URLs map straight to an app resource; a host that is not numeric makes parseInt
		// throw out of this method.
		if (IMG_RES_PREFIX.equals(resUri.getScheme()))
		{
			return context.getResources().getDrawable(Integer.parseInt(resUri.getHost()));
		}

		boolean isDownLoadImage = false;
		// The lookup and insert happen under the map's monitor, so exactly one caller becomes the
		// downloader for a URL that is not yet mapped.
		synchronized (toBeDownloadLockMap)
		{
			ReentrantLock lock = toBeDownloadLockMap.get(iconUrl);
			if (lock == null)
			{
				isDownLoadImage = true;
			}
			if (isDownLoadImage)
			{
				toBeDownloadLockMap.put(iconUrl, new ReentrantLock());
			}
		}
		Drawable drawable = null;
		try
		{
			if (!isDownLoadImage)
			{
				// 等待正在进行的同一下载结束
				ReentrantLock lock = toBeDownloadLockMap.get(iconUrl);
				if (lock != null)
				{
					// Locking and then unlocking straight away only waits for the current
					// downloader to finish; this thread does not own the mapped lock afterwards.
					lock.lock();
					lock.unlock();
				}
				else
				{
					// The entry was already removed, so this thread installs and holds a new lock
					// and acts as the downloader if the checks below miss.
					lock = new ReentrantLock();
					lock.lock();
					toBeDownloadLockMap.put(iconUrl, lock);
				}
				// After waiting, the result is reused from the download cache or the local file;
				// when both miss, execution falls through to a new download.
				if (ImageMemCache.containsDownLoadKey(iconUrl))
				{
					Drawable downLoadDrawable = ImageMemCache
							.getDownLoad(iconUrl);
					return downLoadDrawable;

				}
				else
				{
					Drawable localImage = loadLocalImage(context, key,
							isScreenShot, eImageLoaderType);
					if (localImage != null)
					{
						return localImage;
					}
				}
			}
			else
			{
				ReentrantLock lock = toBeDownloadLockMap.get(iconUrl);
				if (lock != null)
				{
					// The downloader holds its lock until the finally block, so waiters stay
					// blocked in lock() until then.
					lock.lock();
				}
			}

			Object[] buffers = null;
			InputStream iconStream = null;
			AdvancedHttpClient httpClient = null;
			Bitmap bm = null;
			Movie movie = null;
			try
			{
				httpClient = AdvancedHttpClient.createDefaultClient(context,
						null, true, DOWNLOAD_IMAGE_TIMEOUT);
			}
			catch (AdvancedHttpClient.NetworkInfoUnavailableException e)
			{
				// Returning here still runs the finally block, which releases and removes this
				// URL's lock.
				LogUtils.e(e);
				LogUtils.w("downloadImage NetworkInfoUnavailableException... url:"
						+ iconUrl);
				return null;
			}
			if (ifAndroidHttpEngine)
			{
				buffers = HttpEngine.getInstance(context).download(httpClient,
						iconUrl, 1);
			}
			else
			{
				buffers = ZhiyooHttpEngine.getInstance(context).download(
						httpClient, iconUrl, 1);
			}

			// The engine's download result carries the response stream in slot 0, and a null there
			// means nothing was received.
			iconStream = (InputStream) buffers[0];

			if (ifGifImage)
			{//gif image
				// Skipped when a Movie is already cached for this URL. The file is saved and the
				// stream decoded in full; on failure it is fetched again through HttpEngine. The
				// Movie goes into the GIF cache, and drawable stays null, so this path returns
				// null.
				if (ImageMemCache.getGifIcon(iconUrl) == null && iconStream != null)
				{
					StorageUtils.saveIcon(context, key, buffers);

					try
					{
						byte[] buf = new byte[6 * 1024];
						int len;
						ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
						while ((len = iconStream.read(buf)) != -1)
						{
							outputStream.write(buf, 0, len);
						}
						buf = outputStream.toByteArray();
						movie = Movie.decodeByteArray(buf, 0, buf.length);
						outputStream.close();
					}
					catch (Exception e)
					{
						LogUtils.e(e);
					}
					finally
					{
						if (iconStream != null)
						{
							try
							{
								iconStream.close();
							}
							catch (Exception e)
							{
								LogUtils.e(e);
							}
						}
					}
					if (movie == null)
					{
						try
						{
							buffers = HttpEngine.getInstance(context)
									.download(httpClient, iconUrl, 0);
							iconStream = (InputStream) buffers[0];
							if (iconStream != null)
							{

								byte[] buf = new byte[6 * 1024];
								int len;
								ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
								while ((len = iconStream.read(buf)) != -1)
								{
									outputStream.write(buf, 0, len);
								}
								buf = outputStream.toByteArray();
								movie = Movie.decodeByteArray(buf, 0,
										buf.length);
								outputStream.close();
							}
						}
						catch (IOException e)
						{
							LogUtils.e(e);
						}
						finally
						{
							if (iconStream != null)
							{
								try
								{
									iconStream.close();
								}
								catch (Exception e)
								{
									LogUtils.e(e);
								}
							}
						}
					}
					if (movie != null)
					{
						ImageMemCache.putGifIcon(iconUrl, movie);
						ImageMemCache.keepGifIcon(movie);
					}
				}
			}
			else
			{//not gif image
				if (iconStream != null)
				{
					String localPath = null;
					if (isScreenShot)
					{
						localPath = StorageUtils.saveScreenshot(context, key,
								buffers);
					}
					else
					{
						localPath = StorageUtils
								.saveIcon(context, key, buffers);
					}
					// When saving fails it decodes straight from the stream, and if that yields
					// nothing it downloads again through HttpEngine. When saving succeeds it
					// samples the saved file instead.
					if (localPath == null)
					{
						iconStream = (InputStream) buffers[0];
						if (iconStream != null)
						{
							bm = ImageUtils.getSampleImage(iconStream,
									eImageLoaderType.getIconWidth(),
									eImageLoaderType.getIconHeight());
						}

						LogUtils.w("downloadImage img path is null bm:" + bm);

						if (bm == null)
						{
							buffers = HttpEngine.getInstance(context)
									.download(httpClient, iconUrl, 0);
							iconStream = (InputStream) buffers[0];
							if (iconStream != null)
							{
								bm = ImageUtils.getSampleImage(iconStream,
										eImageLoaderType.getIconWidth(),
										eImageLoaderType.getIconHeight());
							}
						}
					}
					else
					{
						bm = ImageUtils.getSampleImage(localPath,
								eImageLoaderType.getIconWidth(),
								eImageLoaderType.getIconHeight());
					}
					if (iconStream != null)
					{
						try
						{
							iconStream.close();
						}
						catch (Exception e)
						{
							LogUtils.e(e);
						}
					}

					if (bm != null && context != null)
					{
						// Nine-patch images are re-read from the saved file as a resource stream,
						// as in loadLocalImage.
						if (ImageUtils.isNinePatchBitmap(bm))
						{// 9patch 应预留空间
							bm.recycle();
							bm = null;
							Resources resources = context.getResources();
							TypedValue value = new TypedValue();
							value.density = DisplayMetrics.DENSITY_HIGH;
							FileInputStream is = null;
							try
							{
								is = new FileInputStream(localPath);
								drawable = Drawable.createFromResourceStream(
										resources, value, is, localPath);
							}
							catch (Exception e)
							{
								LogUtils.e(e);
							}
							finally
							{
								if (is != null)
								{
									try
									{
										is.close();
									}
									catch (IOException e)
									{
										LogUtils.e(e);
									}
								}
							}
						}
						else
						{
							drawable = new BitmapDrawable(
									context.getResources(), bm);

						}
					}

					if (drawable != null)
					{
						// Caching by URL is what lets later calls, and threads that waited, hit
						// the containsDownLoadKey checks.
						ImageMemCache.putDownLoad(iconUrl, drawable);
						ImageMemCache.keepDownLoad(drawable);
					}
					LogUtils.w("downloadImage d:" + drawable + " bm:" + bm
							+ " url:" + iconUrl);
				}
			}

			if (httpClient != null)
			{
				try
				{
					httpClient.getConnectionManager().shutdown();
				}
				catch (NullPointerException e)
				{
					LogUtils.e(e);
				}
			}
		}
		finally
		{
			// Removing the entry before unlocking lets a caller that arrives after this point
			// register a fresh lock and start its own download; waiters already blocked on the
			// removed lock still wake when it is unlocked below. Only the thread holding the
			// mapped lock removes and unlocks it, so an entry registered by another downloader
			// is left in place.
			ReentrantLock lock = toBeDownloadLockMap.get(iconUrl);
			if (lock != null && lock.isHeldByCurrentThread())
			{
				toBeDownloadLockMap.remove(iconUrl);
				if (lock.isLocked())
				{
					try
					{
						lock.unlock();
					}
					catch (Exception e)
					{
						LogUtils.e("downloadImage "
								+ "java.lang.IllegalMonitorStateException");
					}

				}
			}
		}
		return drawable;
	}

	/**
	 * Downloads through HttpEngine, saves the image to the screenshot or icon directory and
	 * returns a new stream over the saved file, which the caller must close. It uses no cache and
	 * no per-URL lock, and returns null when there is no stream or the save fails.
	 */
	public static InputStream downloadImageStream(Context context, String key,
			String iconUrl, boolean isScreenShot)
	{
		if (iconUrl == null || context == null)
		{
			return null;
		}

		AdvancedHttpClient httpClient = null;
		try
		{
			httpClient = AdvancedHttpClient.createDefaultClient(context);
		}
		catch (AdvancedHttpClient.NetworkInfoUnavailableException e)
		{
			LogUtils.e(e);
			return null;
		}

		Object[] buffers = HttpEngine.getInstance(context).download(httpClient,
				iconUrl, 1);
		InputStream iconStream = (InputStream) buffers[0];
		InputStream stream = null;
		if (iconStream != null)
		{
			try
			{

				String localPath = null;
				if (isScreenShot)
				{
					localPath = StorageUtils.saveScreenshot(context, key,
							buffers);
				}
				else
				{
					localPath = StorageUtils.saveIcon(context, key, buffers);
				}
				if (localPath == null)
				{
					// Returning from inside the try still runs the finally block, which closes the
					// network stream and shuts down the client.
					return null;
				}

				stream = new FileInputStream(new File(localPath));
			}
			catch (OutOfMemoryError e)
			{
				LogUtils.e(e);
				stream = null;
				ImageMemCache.clear();
			}
			catch (Exception e)
			{
				LogUtils.e(e);
				stream = null;
			}
			finally
			{

				try
				{
					iconStream.close();
				}
				catch (IOException e)
				{
					LogUtils.e(e);
				}
				finally
				{
					if (httpClient != null)
					{
						try
						{
							httpClient.getConnectionManager().shutdown();
						}
						catch (NullPointerException e)
						{
							LogUtils.e(e);
						}
					}
				}

			}
		}
		else
		{
			if (httpClient != null)
			{
				try
				{
					httpClient.getConnectionManager().shutdown();
				}
				catch (NullPointerException e)
				{
					LogUtils.e(e);
				}
			}
		}
		return stream;
	}

	private static int dip2px(float dipValue)
	{
		return (int) (dipValue * GlobalData.screenDensity + 0.5f);
	}

	/**
	 * One queued load request. Two tasks are equal when item, key3G and keyWifi are the same
	 * instances, which is what the queue removal in cancel depends on.
	 */
	private class LoadImageTask extends
			UIBackgroundTask<Void, Void, LoadImageTask>
	{

		/**
		 * Key actually used for the load. It starts as key3G and may switch to keyWifi;
		 * onPostExecute caches the result under it.
		 */
		Object mImageKey;

		Object key3G;
		Object keyWifi;

		ImageLoader item;
		Drawable drawable;

		/**
		 * Returns null when cancelled and this task otherwise, even when no drawable was found, in
		 * which case onPostExecute does nothing.
		 */
		@Override
		protected LoadImageTask doInBackground()
		{
			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

			mImageKey = key3G;

			// Only single-key tasks ask the item's cache again here; two-key tasks look in
			// ImageMemCache below.
			if (keyWifi == null)
			{
				drawable = item.getCachedImage(mImageKey);
			}

			// Checked before any network work so that a task cancelled while it was queued stops
			// early.
			if (shouldCancel())
			{
				return null;
			}

			if (drawable == null)
			{
				Context context = MarketApplication.getApplication()
						.getApplicationContext();
				Connectivity connectivity = Connectivity.getInstance(context);
				String mem3gKey = String.valueOf(key3G.hashCode());

				// 处理3G,WIFI逻辑
				if (keyWifi != null)
				{// 如果有WIFI地址:
					// On Wi-Fi the task switches to the Wi-Fi key. A memory hit returns at once;
					// otherwise loadInBackground receives keyWifi.
					if (connectivity.isWifiAvailable())
					{// 如果WIFI网络可以连接:
						String memWifiKey = String.valueOf(keyWifi.hashCode());
						mImageKey = keyWifi;

						drawable = ImageMemCache
								.getImage(mImageKey);
						if (drawable != null)
						{
							return this;// 返回WIFI图片
						}
					}
					else if (connectivity.isMobileAvailable())
					{// 如果无WIFI网络，但却可以连接3G网络
						// On mobile data the Wi-Fi image is used only if it is already in memory
						// or stored locally under the file name
						// String.valueOf(keyWifi.hashCode()); a hashCode of 12345 looks up the
						// file "12345".
						if (ImageMemCache.getImage(keyWifi) != null
								|| getImageLocalPath(
										context,
										String.valueOf(String.valueOf(keyWifi
												.hashCode())), false) != null)
						{// 如果内存或本地已有WIFI图片:
							String memWifiKey = String.valueOf(keyWifi
									.hashCode());
							mImageKey = keyWifi;
							drawable = ImageMemCache
									.getImage(mImageKey);
							if (drawable != null)
							{
								return this;
							}
							// 加载本地图片
							drawable = AsyncImageLoader.loadLocalImage(context,
									memWifiKey, false);
							if (drawable != null)
							{
								return this;
							}
							// Neither copy of the Wi-Fi image loaded, so the task falls back to
							// the 3G key and only the 3G image is fetched over mobile data.
							mImageKey = key3G;
							mem3gKey = String.valueOf(key3G.hashCode());
						}
					}
				}
				// Also reached when there is no Wi-Fi key or neither network is available, and
				// then it loads with key3G.
				drawable = item.loadInBackground(mImageKey);
			}

			if (shouldCancel())
			{
				return null;
			}

			return this;
		}

		@Override
		protected void onProgressUpdate(Void... values)
		{
		}

		@Override
		protected void onPostExecute(LoadImageTask task)
		{
			// Reports the result under key3G. Only two-key tasks cache the drawable in
			// ImageMemCache under mImageKey, which later tasks look up through getImage.
			if (task != null && task.drawable != null && task.item != null)
			{
				item.onLoadComplete(key3G, drawable);
				if (keyWifi != null)
				{
					ImageMemCache.putImage(mImageKey, drawable);
					ImageMemCache.keepImage(drawable);
				}
			}
		}

		@Override
		protected boolean match(Object... extra)
		{
			// Compares by identity against the (item, key3G, keyWifi) arguments that cancel passes
			// to cancelExecutingTasks.
			return extra != null && extra.length > 1 && extra[0] == item
					&& extra[1] == key3G && extra[2] == keyWifi;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (obj == this)
			{
				return true;
			}
			else if (obj instanceof LoadImageTask)
			{
				LoadImageTask task = (LoadImageTask) obj;
				return item == task.item && key3G == task.key3G
						&& keyWifi == task.keyWifi;
			}
			return false;
		}

	}

}
