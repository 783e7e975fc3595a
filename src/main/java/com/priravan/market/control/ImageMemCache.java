/*
 * Holds process-wide caches for icons, GIF movies, downloaded images and general images. Each
 * cache is a synchronized map from key to a WeakReference, paired with a ReferenceKeeper that
 * holds strong references to recently kept objects. Putting an image only stores the weak
 * reference, so callers must also pass the loaded object to the matching keep method. Otherwise
 * the garbage collector may clear it at any time, and the getter then returns null. The getters
 * and putters rely on the synchronized maps, while clear, keep and remove lock that cache's keeper
 * so those operations on one cache do not interleave.
 */
package com.priravan.market.control;

import android.graphics.Movie;
import android.graphics.drawable.Drawable;

import com.priravan.common.struct.CircularQueue;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 以{@link WeakReference}缓存图片, 并用固定容量的队列保留最近使用对象的强引用, 防止其被回收.
 * 队列满时最久未被使用的对象优先失去强引用.
 */
public class ImageMemCache {

    /**
     * Holds the image objects themselves, not map keys; which object is dropped when the queue is
     * full is decided by CircularQueue's offer.
     */
    private static class ReferenceKeeper extends CircularQueue<Object> {

        public ReferenceKeeper(int capacity) {
            super(capacity);
        }

        /**
         * 先移除再重新入队, 使该对象成为最近使用的对象.
         */
        public void keep(Object obj) {
            // Removing first stops an object that is kept repeatedly from occupying several slots
            // of the queue.
            this.remove(obj);
            this.offer(obj);
        }

    }

    /**
     * Each size serves both as the initial HashMap capacity and as the keeper capacity. A HashMap
     * grows past its initial capacity, so only the number of strong references is capped, not the
     * number of map entries.
     */
    public static final int DEFAULT_ICON_CACHE_SIZE = 100;
    public static final int DEFAULT_GIF_ICON_CACHE_SIZE = 100;
    public static final int DEFAULT_DOWNLOAD_CACHE_SIZE = 100;
    public static final int DEFAULT_IMAGE_CACHE_SIZE = 10;
    /**
     * An entry stays in its map after its referent is collected; it goes away only through a
     * remove method or clear.
     */
    public static final Map<Object, WeakReference<Drawable>> sIconCache = Collections.synchronizedMap(new HashMap<Object, WeakReference<Drawable>>(DEFAULT_ICON_CACHE_SIZE));
    public static final Map<Object, WeakReference<Movie>> sGifIconCache = Collections.synchronizedMap(new HashMap<Object, WeakReference<Movie>>(DEFAULT_GIF_ICON_CACHE_SIZE));
    private static final Map<Object, WeakReference<Drawable>> sDownLoadCache = Collections.synchronizedMap(new HashMap<Object, WeakReference<Drawable>>(DEFAULT_DOWNLOAD_CACHE_SIZE));
    public static final Map<Object,WeakReference<Drawable>> sImageCache = Collections.synchronizedMap(new HashMap<Object,WeakReference<Drawable>>(DEFAULT_IMAGE_CACHE_SIZE));
    private static final ReferenceKeeper sIconRefKeeper = new ReferenceKeeper(DEFAULT_ICON_CACHE_SIZE);
    private static final ReferenceKeeper sGifIconRefKeeper = new ReferenceKeeper(DEFAULT_GIF_ICON_CACHE_SIZE);
    private static final ReferenceKeeper sDownLoadRefKeeper = new ReferenceKeeper(DEFAULT_DOWNLOAD_CACHE_SIZE);
    private static final ReferenceKeeper sImageRefKeeper = new ReferenceKeeper(DEFAULT_IMAGE_CACHE_SIZE);

    /**
     * 清除所有缓存和保留的引用.
     */
    public static void clear() {
        // Each cache is cleared while holding its keeper's monitor, the same lock that keep and
        // remove take for that cache.
        synchronized (sIconRefKeeper) {
            sIconRefKeeper.clear();
            sIconCache.clear();
        }
        synchronized (sGifIconRefKeeper) {
            sGifIconRefKeeper.clear();
            sGifIconCache.clear();
        }
        synchronized (sDownLoadRefKeeper) {
            sDownLoadRefKeeper.clear();
            sDownLoadCache.clear();
        }
        synchronized (sImageRefKeeper) {
            sImageRefKeeper.clear();
            sImageCache.clear();
        }
    }

    /**
     * 以弱引用缓存图标.
     * 
     * @param key
     * @param icon
     */
    public static void putIcon(Object key, Drawable icon) {
        WeakReference<Drawable> ref = new WeakReference<Drawable>(icon);
         sIconCache.put(key, ref);
    }

    /**
     * 返回缓存的图标, 不存在或已被回收时返回null.
     * 
     * @return {@link Drawable}
     */
    public static Drawable getIcon(Object key) {
        WeakReference<Drawable> ref = null;
        // containsKey and get are two separate locked calls. If the entry is removed between them,
        // get returns null and the method still returns null.
        if (sIconCache.containsKey(key)) {
            ref = sIconCache.get(key);
        }
        return ref == null ? null : ref.get();
    }

    /**
     * 把已加载的{@link Drawable}加入保留队列，避免被GC回收.
     * 
     * @param icon
     *            {@link Drawable}
     */
    public static void keepIcon(Drawable icon) {
        synchronized (sIconRefKeeper) {
            sIconRefKeeper.keep(icon);
        }
    }

    /**
     * 移除指定图标的缓存和保留的引用.
     * 
     * @param key
     */
    public static void removeIcon(Object key) {
        synchronized (sIconRefKeeper) {
            sIconRefKeeper.remove(key);
            sIconCache.remove(key);
        }
    }

    /**
     * 以弱引用缓存GIF图标.
     * 
     * @param key
     * @param icon
     */
    public static void putGifIcon(Object key, Movie icon) {
        WeakReference<Movie> ref = new WeakReference<Movie>(icon);
        sGifIconCache.put(key, ref);
    }

    /**
     * 返回缓存的GIF图标, 不存在或已被回收时返回null.
     * 
     * @return {@link Movie}
     */
    public static Movie getGifIcon(Object key) {
        WeakReference<Movie> ref = null;
        if (sGifIconCache.containsKey(key)) {
            ref = sGifIconCache.get(key);
        }
        return ref == null ? null : ref.get();
    }

    /**
     * 把已加载的{@link Movie Movie对象}加入保留队列，避免被GC回收.
     * 
     * @param icon
     *            {@link Movie}
     */
    public static void keepGifIcon(Movie icon) {
        synchronized (sGifIconRefKeeper) {
            sGifIconRefKeeper.keep(icon);
        }
    }

    /**
     * 移除指定GIF图标的缓存和保留的引用.
     * 
     * @param key
     */
    public static void removeGifIcon(Object key) {
        synchronized (sGifIconRefKeeper) {
            sGifIconRefKeeper.remove(key);
            sGifIconCache.remove(key);
        }
    }

    /**
     * 判断downloadcache是否存在指定的key
     * 
     * @param key
     * @return
     */
    public static boolean containsDownLoadKey(Object key) {
        // Also true for an entry whose image has been collected, since the WeakReference itself
        // stays in the map, so getDownLoad may still return null.
        return sDownLoadCache.containsKey(key);
    }

    /**
     * 以弱引用缓存下载图片.
     * 
     * @param key
     * @param icon
     */
    public static void putDownLoad(Object key, Drawable icon) {
        WeakReference<Drawable> ref = new WeakReference<Drawable>(icon);
        sDownLoadCache.put(key, ref);
    }

    /**
     * 返回缓存的下载图片, 不存在或已被回收时返回null.
     * 
     * @param key
     * @return {@link Drawable}
     */
    public static Drawable getDownLoad(Object key) {
        // A single get is enough here, because a missing key and a collected image both end in
        // null.
        WeakReference<Drawable> ref = sDownLoadCache.get(key);
        return ref == null ? null : ref.get();
    }

    /**
     * 把已加载的{@link Drawable}加入保留队列，避免被GC回收.
     * 
     * @param icon
     *            {@link Drawable}
     */
    public static void keepDownLoad(Drawable icon) {
        synchronized (sDownLoadRefKeeper) {
            sDownLoadRefKeeper.keep(icon);
        }
    }
    
    
    /**
     * 以弱引用缓存图片.
     * 
     * @param key
     * @param image
     */
    public static void putImage(Object key, Drawable image) {
        // This cache's keeper holds only DEFAULT_IMAGE_CACHE_SIZE (10) strong references, a tenth
        // of what each of the other keepers holds.
        WeakReference<Drawable> ref = new WeakReference<Drawable>(image);
        sImageCache.put(key,ref);
    }
    
    /**
     * 返回缓存的图片, 不存在或已被回收时返回null.
     * @param key
     * @return {@link Drawable}
     */
    public static Drawable getImage(Object key) {
        WeakReference<Drawable> ref = sImageCache.get(key);
        return ref == null ? null : ref.get();
    }
    
    /**
     * 把已加载的{@link Drawable}加入保留队列，避免被GC回收.
     * @param image
     */
    public static void keepImage(Drawable image) {
        synchronized (sImageRefKeeper) {
            sImageRefKeeper.keep(image);
        }
    }
    
    /**
     * 移除指定图片的缓存和保留的引用.
     * @param key
     */
    public static void removeImage(Object key) {
        synchronized (sImageRefKeeper) {
            sImageRefKeeper.remove(key);
            sImageCache.remove(key);
        }
    }

}
