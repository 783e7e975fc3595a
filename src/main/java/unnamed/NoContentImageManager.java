/*
 * Keeps a table of image URLs for content slots that are empty or offline, and turns those URLs
 * into drawables. refresh fills contentByType from a fresh ConfiguredImageRequest, or by replaying
 * the body stored in CacheStore. It stores the two default values and each bit-flagged message,
 * then marks the table loaded. getNoContentImgDrawable looks up a type and tries DrawableCache,
 * then ImageLoader4.loadIcon; failing both, it schedules a download on BackgroundExecutor that can
 * also warm every other entry. The loaded flag doubles as the lock around rebuilding the table and
 * around the background reads of it.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.priravan.plugin.framework.BySDKLibInvoke;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

//坑位无内容背景图片管理
public class NoContentImageManager {
	
	/**
	 * Key 2 in contentByType; the default keys 1 and 2 sit below the bit-flag keys, which start at
	 * 4, so they never collide.
	 */
	@BySDKLibInvoke
	public static final int DEFAULT_OFFLINE = 2;
	@BySDKLibInvoke
	public static final int DEFAULT_NOCONTENT = 1;
	
	@BySDKLibInvoke
	public static final float IMG_NO_CONTENT_SCALE = 3.0f;

	private Context context = null;
	private List<TimedMessage> items = null;
	/**
	 * Set after a successful refresh; the object itself is also the monitor that refresh,
	 * preloadImages and the background download synchronize on.
	 */
	private AtomicBoolean loaded = null;
	/**
	 * Maps a type (1, 2 or a single bit from 4 up to 8388608) to a string that is later passed as
	 * the URL to ImageLoader4.loadUrlDrawable.
	 */
	private SparseArray<String> contentByType = null;

	private static NoContentImageManager instance;

	private NoContentImageManager(Context context) {
		this.context = context;
		items = new ArrayList<TimedMessage>();
		contentByType = new SparseArray<String>();
		loaded = new AtomicBoolean(false);
	}

	/**
	 * The context passed on the first call is the one kept; the argument on later calls is
	 * ignored.
	 */
	public static NoContentImageManager getInstance(Context context) {
		if (instance == null) {
			instance = new NoContentImageManager(context);
		}
		return instance;
	}

	/**
	 * With isPreload true the table is rebuilt even when already loaded; otherwise only calls
	 * before the first successful load do any work.
	 */
	public void refresh(boolean isPreload) {
		synchronized (loaded) {
			if (isPreload || !loaded.get()) {
				ConfiguredImageRequest configuredImageReq = new ConfiguredImageRequest(
						context);
				StringBuilder offlineValue = new StringBuilder();
				StringBuilder noContentValue = new StringBuilder();

				// Both containers are emptied before the request writes into them, so if the
				// request fails the table stays empty while loaded keeps whatever value it had.
				contentByType.clear();
				items.clear();
				configuredImageReq.setOutput(offlineValue, noContentValue, items);

				// A zero saved timestamp forces a network request; after the branch below, the
				// same variable holds whether the send or the parse returned status 200.
				boolean updated = AppPrefs.getInstance(context)
						.getConfiguredImgTimestamp() == 0L;
				CacheStore cacheStore = new CacheStore(this.context,
						"GET_CONFIGURED_IMG");
				String responseBody = cacheStore.getData();
				// An empty cached body also takes the network path, and the cache entry is deleted
				// first.
				if (updated || StringUtils.isEmpty((CharSequence) responseBody)) {
					cacheStore.delete();
					updated = configuredImageReq.send() == 200;
				} else {
					updated = configuredImageReq.parseRaw(responseBody) == 200;
				}

				if (updated) {
					if (!StringUtils.isEmpty((CharSequence) offlineValue.toString())) {
						contentByType
								.put(DEFAULT_OFFLINE, offlineValue.toString());
					}
					if (!StringUtils.isEmpty((CharSequence) noContentValue.toString())) {
						contentByType.put(DEFAULT_NOCONTENT,
								noContentValue.toString());
					}
					List<TimedMessage> msgts = new ArrayList<TimedMessage>(
							items);
					for (TimedMessage item : msgts) {
						// The timestamp is read as a bit mask: each set bit from 4 through 8388608
						// stores the message under that bit. For timestamp 12, bits 4 and 8 are
						// set, so the message lands under keys 4 and 8; a later item with the same
						// bit overwrites it.
						if ((item.getTimestamp() & 4L) == 4L) {
							contentByType.put(4,
									item.getMessage());
						}
						if ((item.getTimestamp() & 8L) == 8L) {
							contentByType.put(8,
									item.getMessage());
						}
						if ((item.getTimestamp() & 16L) == 16L) {
							contentByType.put(16,
									item.getMessage());
						}
						if ((item.getTimestamp() & 32L) == 32L) {
							contentByType.put(32,
									item.getMessage());
						}
						if ((item.getTimestamp() & 64L) == 64L) {
							contentByType.put(64,
									item.getMessage());
						}
						if ((item.getTimestamp() & 128L) == 128L) {
							contentByType.put(128,
									item.getMessage());
						}
						if ((item.getTimestamp() & 256L) == 256L) {
							contentByType.put(256,
									item.getMessage());
						}
						if ((item.getTimestamp() & 512L) == 512L) {
							contentByType.put(512,
									item.getMessage());
						}
						if ((item.getTimestamp() & 1024L) == 1024L) {
							contentByType.put(1024,
									item.getMessage());
						}
						if ((item.getTimestamp() & 2048L) == 2048L) {
							contentByType.put(2048,
									item.getMessage());
						}
						if ((item.getTimestamp() & 4096L) == 4096L) {
							contentByType.put(4096,
									item.getMessage());
						}
						if ((item.getTimestamp() & 8192L) == 8192L) {
							contentByType.put(8192,
									item.getMessage());
						}
						if ((item.getTimestamp() & 16384L) == 16384L) {
							contentByType.put(16384,
									item.getMessage());
						}
						if ((item.getTimestamp() & 32768L) == 32768L) {
							contentByType.put(32768,
									item.getMessage());
						}
						if ((item.getTimestamp() & 65536L) == 65536L) {
							contentByType
									.put(65536, item.getMessage());
						}
						if ((item.getTimestamp() & 131072L) == 131072L) {
							contentByType
									.put(131072, item.getMessage());
						}
						if ((item.getTimestamp() & 262144L) == 262144L) {
							contentByType.put(262144,
									item.getMessage());
						}
						if ((item.getTimestamp() & 524288L) == 524288L) {
							contentByType.put(524288,
									item.getMessage());
						}
						if ((item.getTimestamp() & 1048576L) == 1048576L) {
							contentByType.put(1048576,
									item.getMessage());
						}
						if ((item.getTimestamp() & 2097152L) == 2097152L) {
							contentByType.put(2097152,
									item.getMessage());
						}
						if ((item.getTimestamp() & 4194304L) == 4194304L) {
							contentByType.put(4194304,
									item.getMessage());
						}
						if ((item.getTimestamp() & 8388608L) == 8388608L) {
							contentByType.put(8388608,
									item.getMessage());
						}
					}
					loaded.set(true);
					// Warms the offline image right away without preloading the other entries.
					getNoContentImgDrawable(DEFAULT_OFFLINE, false);
				}
			}
		}
	}

	private boolean hasContentAt(int type) {
		boolean hasLoaded = loaded.get();
		return hasLoaded && contentByType != null && contentByType.indexOfKey(type)>=0;
	}

	/**
	 * Returns the same drawable after handing it to DrawableCache; a null input returns null and
	 * leaves the cache untouched.
	 */
	private Drawable cacheDrawable(Drawable drawable, String iconUrl) {
		if(drawable == null)
			return null;
		
		DrawableCache.putSmallDrawable(iconUrl, drawable);
		DrawableCache.recycleSmallDrawable(drawable);
		return drawable;
	}

	/**
	 * Loads each entry except the one at alreadyLoadedIndex, downloading only when loadIcon finds
	 * nothing and the network is connected. The whole loop holds the loaded lock, so a refresh
	 * waits for it.
	 */
	private void preloadImages(int alreadyLoadedIndex) {
		synchronized (loaded) {
			for (int i = 0; i < contentByType.size(); i++) {
				if (alreadyLoadedIndex != i) {
					// The cache key is the decimal hash code of the URL string, the same key
					// getNoContentImgDrawable builds, so both find the same stored image.
					String iconUrl = String.valueOf(contentByType.valueAt(i)
							.hashCode());
					Drawable drawable = ImageLoader4.loadIcon(context, iconUrl, true);
					if (drawable == null
							&& NetworkMonitor.getInstance(context).isConnected()) {
						cacheDrawable(ImageLoader4.loadUrlDrawable(context, iconUrl,
								contentByType.valueAt(i), true), iconUrl);
					}
				}
			}
		}
	}

	/**
	 * Returns a cached or locally loaded drawable at once; when neither exists it returns null and
	 * downloads in the background, so only a later call gets the image. Unknown types, or any call
	 * before a successful refresh, give null.
	 */
	@BySDKLibInvoke
	public Drawable getNoContentImgDrawable(final int type, boolean preloadOthers) {
		// Read once: a refresh on another thread may clear the map between check and read.
		String content = hasContentAt(type) ? contentByType.get(type) : null;
		if (content != null) {
			final String iconUrl = String.valueOf(content
					.hashCode());
			Drawable drawable = DrawableCache.getSmallDrawable(iconUrl);
			if (drawable == null) {
				drawable = ImageLoader4.loadIcon(context, iconUrl, true);
				if (drawable == null) {
					final boolean preload = preloadOthers;
					BackgroundExecutor.execute(new Runnable() {

						@Override
						public void run() {
							if (NetworkMonitor.getInstance(context)
									.isConnected()) {
								Drawable drawable = null;
								int loadIndex = 0;
								// The table may have been rebuilt since the lookup, so the index
								// and URL are read again under the lock; the index lets
								// preloadImages skip the entry just fetched.
								synchronized (loaded) {
									loadIndex = contentByType
											.indexOfKey(type);
									drawable = ImageLoader4.loadUrlDrawable(
											context, iconUrl,
											contentByType.get(type), true);
									cacheDrawable(drawable, iconUrl);
								}
								// Runs outside the synchronized block because preloadImages takes
								// the same lock itself.
								if (preload) {
									preloadImages(loadIndex);
								}
							}
						}
					});
				} else {
					// A local hit is also put into the memory cache for the next call.
					return cacheDrawable(drawable, iconUrl);
				}
			}
			return drawable;
		}
		return null;
	}

}
