/*
 * Keeps four process-wide caches keyed by arbitrary objects: ordinary drawables, movies, temporary
 * drawables and small drawables. Each map stores weak references, so an entry can outlive its
 * value, and every getter then returns null. Each map is paired with a RecycleQueue that recycle
 * calls reorder by moving the object to the tail. The maps are synchronized maps. Clearing and
 * removal also lock the paired pool, so a pool and its map change together relative to recycle
 * calls on that pool.
 */
package unnamed;

import android.graphics.Movie;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * {@link Drawable} cache
 *
 */
public class DrawableCache {

    /**
     * Values are weak references, so a key can stay mapped after its drawable has been collected;
     * readers must treat a null referent like a miss.
     */
    public static final Map<Object, WeakReference<Drawable>> drawableMap = Collections
            .synchronizedMap(new HashMap<Object, WeakReference<Drawable>>(100));

    public static final Map<Object, WeakReference<Movie>> movieMap = Collections
            .synchronizedMap(new HashMap<Object, WeakReference<Movie>>(100));

    /**
     * Private, so it is reached only through the temp-drawable methods below.
     */
    private static final Map<Object, WeakReference<Drawable>> tempDrawableMap = Collections
            .synchronizedMap(new HashMap<Object, WeakReference<Drawable>>(100));

    public static final Map<Object, WeakReference<Drawable>> smallDrawableMap = Collections
            .synchronizedMap(new HashMap<Object, WeakReference<Drawable>>(10));

    /**
     * Each pool's capacity matches the initial capacity of its map, and each pool object is also
     * the monitor used when its pool and map are changed together.
     */
    private static final RecycleQueue drawablePool = new RecycleQueue(100);
    private static final RecycleQueue moviePool = new RecycleQueue(100);
    private static final RecycleQueue tempDrawablePool = new RecycleQueue(100);
    private static final RecycleQueue smallDrawablePool = new RecycleQueue(10);

    /**
     * Each pool and map pair is cleared under that pool's lock, so a recycle on the same pool
     * cannot run between the two clears; the four pairs are cleared one after another, not as one
     * step.
     */
    public static void clearAll() {
        synchronized (drawablePool) {
            drawablePool.clear();
            drawableMap.clear();
        }
        synchronized (moviePool) {
            moviePool.clear();
            movieMap.clear();
        }
        synchronized (tempDrawablePool) {
            tempDrawablePool.clear();
            tempDrawableMap.clear();
        }
        synchronized (smallDrawablePool) {
            smallDrawablePool.clear();
            smallDrawableMap.clear();
        }
    }

    /**
     * Replaces any earlier entry for the key. The cache holds the drawable only weakly, so it
     * stays available only while the caller keeps a strong reference.
     */
    public static void putDrawable(Object key, Drawable drawable) {
        drawableMap.put(key, new WeakReference<Drawable>(drawable));
    }

    /**
     * containsKey and get are separate synchronized calls, so the null check covers a removal
     * between them. Returns null for an absent key, a null mapping or a collected drawable.
     */
    public static Drawable getDrawable(Object key) {
        Drawable drawable = null;
        if (drawableMap.containsKey(key)) {
            WeakReference<Drawable> reference = drawableMap.get(key);
            if (reference != null) {
                drawable = reference.get();
            }
        }
        return drawable;
    }

    public static void recycleDrawable(Drawable drawable) {
        synchronized (drawablePool) {
            drawablePool.recycle(drawable);
        }
    }

    /**
     * Both removals run under the pool lock, so recycleDrawable cannot interleave between them.
     */
    public static void removeDrawable(Object key) {
        synchronized (drawablePool) {
            drawablePool.remove(key);
            drawableMap.remove(key);
        }
    }

    public static void putMovie(Object key, Movie movie) {
        movieMap.put(key, new WeakReference<Movie>(movie));
    }

    public static Movie getMovie(Object key) {
        Movie movie = null;
        if (movieMap.containsKey(key)) {
            WeakReference<Movie> reference = movieMap.get(key);
            if (reference != null) {
                movie = reference.get();
            }
        }
        return movie;
    }

    public static void recycleMovie(Movie movie) {
        synchronized (moviePool) {
            moviePool.recycle(movie);
        }
    }

    /**
     * True even when the referent has been collected, so getTempDrawable can still return null
     * after this returns true.
     */
    public static boolean containsTempDrawable(Object key) {
        return tempDrawableMap.containsKey(key);
    }

    public static void putTempDrawable(Object key, Drawable drawable) {
        tempDrawableMap.put(key, new WeakReference<Drawable>(drawable));
    }

    /**
     * Uses a single get, with no containsKey check; absent and collected entries both give null.
     */
    public static Drawable getTempDrawable(Object key) {
        Drawable drawable = null;
        WeakReference<Drawable> reference = tempDrawableMap.get(key);
        if (reference != null) {
            drawable = reference.get();
        }
        return drawable;
    }

    public static void recycleTempDrawable(Drawable drawable) {
        synchronized (tempDrawablePool) {
            tempDrawablePool.recycle(drawable);
        }
    }

    public static void putSmallDrawable(Object key, Drawable drawable) {
        smallDrawableMap.put(key, new WeakReference<Drawable>(drawable));
    }

    public static Drawable getSmallDrawable(Object key) {
        Drawable drawable = null;
        WeakReference<Drawable> reference = smallDrawableMap.get(key);
        if (reference != null) {
            drawable = reference.get();
        }
        return drawable;
    }

    public static void recycleSmallDrawable(Drawable drawable) {
        synchronized (smallDrawablePool) {
            smallDrawablePool.recycle(drawable);
        }
    }

    /**
     * Object recycle queue.
     */
    static class RecycleQueue extends RingQueue<Object> {

        public RecycleQueue(int maxSize) {
            super(maxSize);
        }

        // Moves the object to the tail of the queue.
        public void recycle(Object object) {
            // The remove comes first so that an object that is already queued is not offered a
            // second time.
            remove(object);
            offer(object);
        }
    }
}
