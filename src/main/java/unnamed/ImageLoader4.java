/*
 * Loads image drawables for arbitrary target objects, either through a queue of background load
 * tasks run by a thread-pool workgroup or through static helpers that read local files or download
 * from a url. display and displayWithFallback first ask the ImageCallback for a drawable and show
 * it at once if there is one. Otherwise they queue a LoadTask, which the pool pulls from a ring
 * queue of capacity 30 and runs on up to five workers, and the task's result reaches the callback
 * in onPostExecute. The static download path passes concurrent fetches of one url through the
 * shared urlLocks map, saves the bytes through StorageDirs, decodes them sampled to an ImageSize
 * and caches the result in DrawableCache keyed by url. The single instance comes from getInstance,
 * which registers it with ThreadPool when it is created.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;

import com.priravan.common.async.ThreadPool;
import com.priravan.market.app.MarketApplication;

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

/**
 * Acts as its own task source for ThreadPool: enqueueTask and dequeueTask hand LoadTasks to the
 * pool, and both run under the taskQueue monitor.
 */
public class ImageLoader4 extends ThreadPool.Workgroup {

    /**
     * Supplied by the caller to decide whether a target needs loading and to provide and show
     * drawables; the loader asks getErrorDrawable first for any target and queues work only when
     * it returns null and needsLoad is true.
     */
    public interface ImageCallback {

        boolean needsLoad(Object target);

        Drawable getErrorDrawable(Object target);

        Drawable getLoadingDrawable(Object target);

        void showDrawable(Object target, Drawable drawable);
    }

    /**
     * One queued load, identified by the triple callback, target and fallbackTarget; equals
     * compares these by reference, so cancel can remove a queued task by building a fresh one with
     * the same three fields.
     */
    class LoadTask extends BackgroundTask {

        protected void onProgress(Void... values)
        {
        }

        /**
         * Runs on a worker thread at the Android background priority. Returns null
         * when the task was cancelled, and display then shows nothing.
         */
        protected LoadTask loadInBackground()
        {
            // Lowers the worker thread's priority before any lookup, so loads yield to foreground
            // threads.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // activeTarget starts as target and switches to fallbackTarget only in the thumbnail
            // branches, so display caches the result under whichever object produced it.
            activeTarget = target;
            // Without a fallback, the callback's getErrorDrawable result for target is taken as
            // the candidate; with a fallback, result stays null here and the thumbnail branches
            // below run.
            if(fallbackTarget == null)
                result = callback.getErrorDrawable(target);
            // Checked before the network-state and cache work, so a cancelled task does no further
            // lookups and returns null.
            if(shouldCancel())
                return null;
            if(result == null)
            {
                // The application context is used because the task holds no context of its own.
                Context context = MarketApplication.getInstance().getApplicationContext();
                NetworkMonitor networkMonitor = NetworkMonitor.getInstance(context);
                String.valueOf(target.hashCode());
                if(fallbackTarget != null)
                {
                    // In thumbnail-only mode only the fallback's in-memory small drawable is
                    // tried, with no file lookup; on a miss activeTarget stays on fallbackTarget
                    // for the loading drawable below.
                    if(networkMonitor.isThumbnailOnly())
                    {
                        String.valueOf(fallbackTarget.hashCode());
                        activeTarget = fallbackTarget;
                        result = DrawableCache.getSmallDrawable(fallbackTarget);
                        if(result != null)
                            return this;
                    } else
                    if(networkMonitor.isThumbnailPreferred() && (DrawableCache.getSmallDrawable(fallbackTarget) != null || ImageLoader4.findLocalPath(context, String.valueOf(String.valueOf(fallbackTarget.hashCode())), false) != null))
                    {
                        // Reached only when thumbnails are preferred and the fallback already has
                        // a small drawable in memory or an icon file on disk; memory is tried
                        // first, then a file decode through loadIcon, keyed by the fallback's
                        // hashCode as a string.
                        String fallbackKey = String.valueOf(fallbackTarget.hashCode());
                        activeTarget = fallbackTarget;
                        result = DrawableCache.getSmallDrawable(fallbackTarget);
                        if(result != null)
                            return this;
                        result = ImageLoader4.loadIcon(context, fallbackKey, false);
                        if(result != null)
                            return this;
                        String.valueOf(target.hashCode());
                        // Both fallback sources missed, so target is restored as activeTarget and
                        // the loading drawable below is asked for target.
                        activeTarget = target;
                    }
                }
                // Whatever branch falls through, result becomes the callback's loading drawable
                // for activeTarget, which is still fallbackTarget after a thumbnail-only miss.
                result = callback.getLoadingDrawable(activeTarget);
            }
            // A second check, so a task cancelled during the lookups returns null and is not
            // shown.
            if(shouldCancel())
                return null;
            else
                return this;
        }

        /**
         * Receives the value loadInBackground returned; a null task, meaning cancelled, or a null
         * result shows nothing.
         */
        protected void display(LoadTask task)
        {
            if(task != null && task.result != null && task.callback != null)
            {
                // The drawable is always shown for the original target, even when it came from
                // fallbackTarget.
                callback.showDrawable(target, result);
                // Only loads that have a fallback store their result in the small-drawable cache,
                // keyed by activeTarget, so a later thumbnail lookup for that object can find it.
                if(fallbackTarget != null)
                {
                    DrawableCache.putSmallDrawable(activeTarget, result);
                    DrawableCache.recycleSmallDrawable(result);
                }
            }
        }

        /**
         * Lets the pool find a task from the arguments callback, target and fallbackTarget, in
         * that order, each compared by reference.
         */
        @Override
        protected boolean match(Object... args)
        {
            return args != null && args.length > 1 && args[0] == callback && args[1] == target && args[2] == fallbackTarget;
        }

        /**
         * Fields are assigned directly by submit and cancel after construction.
         */
        private LoadTask()
        {
        }

        /**
         * Reference equality on all three fields, so two tasks for equal but distinct target
         * objects count as different tasks.
         */
        @Override
        public boolean equals(Object obj)
        {
            if(obj == this)
                return true;
            if(obj instanceof LoadTask)
            {
                LoadTask task = (LoadTask)obj;
                return callback == task.callback && target == task.target && fallbackTarget == task.fallbackTarget;
            } else
            {
                return false;
            }
        }

        /**
         * The pool's background entry point; the returned LoadTask, or null, is passed on to
         * onPostExecute.
         */
        @Override
        protected Object doInBackground()
        {
            return loadInBackground();
        }

        @Override
        protected void onPostExecute(Object obj)
        {
            // The cast holds because doInBackground returns only a LoadTask or null.
            display((LoadTask)obj);
        }

        @Override
        protected void onProgressUpdate(Object[] values)
        {
            onProgress((Void[])values);
        }

        /**
         * Set by submit; together with target and fallbackTarget it forms the task's identity.
         */
        ImageCallback callback;
        Object target;
        /**
         * Written by loadInBackground on the worker and read by display afterwards.
         */
        Object activeTarget;
        Object fallbackTarget;
        /**
         * The drawable to show; display shows nothing while it is null.
         */
        Drawable result;
    }

    /**
     * Target decode sizes in pixels. The values are computed once, when the enum is initialised,
     * from AppSessionState's density and screen sides at that moment, so those must be set before
     * ImageSize is first used.
     */
    public enum ImageSize {
        /**
         * The default size, substituted wherever a caller passes null; both sides are -1 rather
         * than a pixel size.
         */
        ICON_DEFAULT_IMAGELOAD(-1, -1),
        /**
         * Example: at density 2.0, dpToPx(53) is (int)(106 + 0.5) = 106, so this size is 106x106
         * when scaledDensity is 1.0, and otherwise dpToPx(64) = 128 per side.
         */
        ICON_ITEM_IMAGELOAD(dpToPx(53F), dpToPx(53F), dpToPx(64F), dpToPx(64F)),
        ICON_PRIZE_IMAGELOAD(dpToPx(80F), dpToPx(80F)),
        ICON_APP_THUMB_IMAGELOAD(dpToPx(90F), dpToPx(150F)),
        ICON_APP_SCREEN_IMAGELOAD(AppSessionState.screenShortSide, AppSessionState.screenLongSide),
        ICON_SHARE_IMAGELOAD(dpToPx(60F), dpToPx(60F)),
        /**
         * Banner heights follow from the screen's short side; example: a 1080 px short side gives
         * (int)(1080 * 0.27046785) = 292 px high.
         */
        ICON_BANNER_SINGLE_IMAGELOAD(AppSessionState.screenShortSide, (int)(AppSessionState.screenShortSide * 0.27046785F)),
        /**
         * Half-width banner: a 1080 px short side gives 540 wide and (int)(540 * 0.5782609) = 312
         * high; the halving is integer division.
         */
        ICON_BANNER_DOUBLE_IMAGELOAD(AppSessionState.screenShortSide / 2, (int)(AppSessionState.screenShortSide / 2 * 0.5782609F)),
        ICON_BANNER_FOUR_IMAGELOAD(AppSessionState.screenShortSide, (int)(AppSessionState.screenShortSide * 0.20833333F));

        private int width;
        private int height;

        ImageSize(int width, int height)
        {
            this.width = width;
            this.height = height;
        }

        // The second pair of sizes is used when the scaled density is not 1.0
        ImageSize(int width, int height, int scaledWidth, int scaledHeight)
        {
            // scaledDensity is read once at initialisation, so a later change does not resize
            // these constants.
            if(AppSessionState.scaledDensity == 1.0F)
            {
                this.width = width;
                this.height = height;
            } else
            {
                this.width = scaledWidth;
                this.height = scaledHeight;
            }
        }

        public int getWidth()
        {
            return width;
        }

        public int getHeight()
        {
            return height;
        }
    }


    /**
     * The context argument is not kept; the constructor only registers the instance with
     * ThreadPool, which then pulls tasks through dequeueTask.
     */
    private ImageLoader4(Context context)
    {
        ThreadPool.registerWorkgroup(this);
    }

    /**
     * Synchronized, so concurrent first calls create and register just one workgroup; only the
     * first caller's context reaches the constructor.
     */
    public static synchronized ImageLoader4 getInstance(Context context)
    {
        if(instance == null)
            instance = new ImageLoader4(context);
        return instance;
    }

    @Override
    public int maxWorkers()
    {
        // The pool runs at most five loads from this workgroup at once.
        return 5;
    }

    /**
     * Called by the pool when addTask queues work; offer's result on the 30-slot ring queue is
     * returned as it is, so acceptance when the queue is full follows RingQueue.offer.
     */
    @Override
    protected boolean enqueueTask(com.priravan.common.async.BackgroundTask<?> task)
    {
        synchronized(taskQueue)
        {
            return taskQueue.offer((LoadTask)task);
        }
    }

    /**
     * Locks the same monitor as enqueueTask and cancel, so a task cannot be polled while cancel is
     * removing it.
     */
    @Override
    public com.priravan.common.async.BackgroundTask<?> dequeueTask()
    {
        synchronized(taskQueue)
        {
            return taskQueue.poll();
        }
    }

    @Override
    public boolean isTaskShared()
    {
        return false;
    }

    /**
     * The callback's getErrorDrawable result is shown directly when non-null; otherwise a task is
     * queued only if needsLoad(target) is true. A null target or callback does nothing.
     */
    public void display(Object target, ImageCallback callback)
    {
        if(target != null && callback != null)
        {
            Drawable drawable = callback.getErrorDrawable(target);
            if(drawable != null)
                callback.showDrawable(target, drawable);
            else
            if(callback.needsLoad(target))
                submit(target, null, callback);
        }
    }

    /**
     * A null fallback reduces to display(). A drawable found for the fallback (fallbackTarget) is
     * shown with no load. A drawable found only for target is shown, and a load still runs if the
     * network allows full images.
     */
    public void displayWithFallback(Object target, Object fallbackTarget, ImageCallback callback)
    {
        if(target != null && callback != null)
        {
            if(fallbackTarget == null)
            {
                display(target, callback);
                return;
            }
            // Records that the lookup for fallbackTarget gave null, so any drawable shown next
            // came from target.
            boolean fallbackMissing = false;
            Drawable drawable = callback.getErrorDrawable(fallbackTarget);
            if(drawable == null)
            {
                fallbackMissing = true;
                drawable = callback.getErrorDrawable(target);
            }
            if(drawable != null)
            {
                callback.showDrawable(target, drawable);
                // When full images are not allowed, the target's drawable stays as shown and no
                // task is queued.
                if(fallbackMissing && NetworkMonitor.getInstance(MarketApplication.getInstance().getApplicationContext()).isFullImageAllowed() && callback.needsLoad(target))
                    submit(target, fallbackTarget, callback);
            } else
            if(callback.needsLoad(target))
                submit(target, fallbackTarget, callback);
        }
    }

    /**
     * Matches loads queued by display, which submits with a null fallback.
     */
    public void cancel(Object target, ImageCallback callback)
    {
        cancel(target, null, callback);
    }

    /**
     * Matches by reference on callback, target and fallbackTarget, so the fallback must be the
     * same object given to displayWithFallback. A null callback returns without touching the
     * queue.
     */
    public void cancel(Object target, Object fallbackTarget, ImageCallback callback)
    {
        if(callback == null)
            return;
        // Holding taskQueue keeps dequeueTask from handing out the task between the running-task
        // check and the queue removal.
        synchronized(taskQueue)
        {
            // Not running yet: drop the matching task from the queue
            if(!cancelExecutingTasks(false, callback, target, fallbackTarget))
            {
                // A probe task carrying the same three fields; remove finds the queued task
                // through LoadTask.equals.
                LoadTask task = new LoadTask();
                task.callback = callback;
                task.target = target;
                task.fallbackTarget = fallbackTarget;
                taskQueue.remove(task);
            }
        }
    }

    private void submit(Object target, Object fallbackTarget, ImageCallback callback)
    {
        // All three fields are set before addTask, so the pool and a later cancel see the full
        // identity triple.
        LoadTask task = new LoadTask();
        task.target = target;
        task.fallbackTarget = fallbackTarget;
        task.callback = callback;
        addTask(task);
    }

    /**
     * Checks the primary icon or screenshot path first and then the internal one; if the primary
     * file is missing and StorageDirs reports no sd card, it returns null without checking the
     * internal path. Null means no existing file was found.
     */
    public static String findLocalPath(Context context, String key, boolean isScreenshot)
    {
        String path;
        if(isScreenshot)
        {
            path = StorageDirs.getScreenshotPath(context, key);
        } else
        {
            path = StorageDirs.getIconFilePath(context, key);
        }
        if(path == null || !FileUtil.exists(path))
        {
            if(!StorageDirs.isSdcardAvailable())
                return null;
            if(isScreenshot)
            {
                path = StorageDirs.getInternalScreenshotPath(context, key);
            } else
            {
                path = StorageDirs.getInternalIconPath(context, key);
            }
            if(path == null || !FileUtil.exists(path))
                return null;
        }
        return path;
    }

    /**
     * Decodes filePath sampled to imagesize, and returns null when key is not mapped to a path.
     * Example: a 1024x768 file with an 80x80 target gives inSampleSize max(12, 9) = 12.
     */
    public static Drawable loadFileDrawable(Context context, String key, String filePath, boolean isScreenshot, ImageSize imagesize)
    {
        FileInputStream fileInput = null;
        Drawable drawable = null;
        if(context == null)
            return null;
        if(imagesize == null)
            imagesize = ImageSize.ICON_DEFAULT_IMAGELOAD;
        String storedPath;
        if(isScreenshot)
        {
            storedPath = StorageDirs.getScreenshotPath(context, key);
        } else
        {
            storedPath = StorageDirs.getIconFilePath(context, key);
        }
        // storedPath is read again only in the nine-patch branch, where the image is re-created
        // from it rather than from filePath.
        if(storedPath == null)
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        FileOutputStream fileOutput = null;
        Bitmap bitmap = null;
        try
        {
            File file = new File(filePath);
            if(file.exists())
            {
                // The first pass decodes only the bounds to size the sample factor; inSampleSize
                // keeps its default when the file does not exist.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);
                int i = options.outWidth;
                int j = options.outHeight;
                // Integer division takes the larger shrink ratio; a ratio of 0, from an image
                // smaller than the target, means no sampling to BitmapFactory.
                options.inSampleSize = Math.max(i / imagesize.getWidth(), j / imagesize.getHeight());
            }
            // The second pass decodes pixels as RGB_565, two bytes per pixel instead of four for
            // ARGB_8888, with purgeable and input-shareable options.
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inInputShareable = true;
            options.inDither = false;
            fileInput = new FileInputStream(new File(filePath));
            bitmap = BitmapFactory.decodeStream(fileInput, null, options);
            if(!file.exists())
            {
                fileOutput = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutput);
            }
        }
        catch(OutOfMemoryError outofmemoryerror)
        {
            // On out of memory all DrawableCache entries are cleared to free space, and the method
            // continues with whatever bitmap was assigned.
            Logger.logException(outofmemoryerror);
            DrawableCache.clearAll();
        }
        catch(Exception exception)
        {
            Logger.logException(exception);
            bitmap = null;
        }
        finally
        {
            // Both streams are closed here whatever happened; close errors are ignored.
            if(fileInput != null)
                try
                {
                    fileInput.close();
                }
                catch(IOException ioexception) { }
            if(fileOutput != null)
                try
                {
                    fileOutput.close();
                }
                catch(IOException ioexception1) { }
        }
        if(bitmap != null && context != null)
        {
            // A nine-patch bitmap is recycled and re-created through createFromResourceStream,
            // with the TypedValue density set to 240, so the result keeps nine-patch behaviour
            // instead of being a plain BitmapDrawable.
            if(ImageUtils.isNinePatch(bitmap))
            {
                bitmap.recycle();
                TypedValue typedValue = new TypedValue();
                typedValue.density = 240;
                InputStream stream = null;
                try
                {
                    stream = new FileInputStream(storedPath);
                    drawable = Drawable.createFromResourceStream(context.getResources(), typedValue, stream, storedPath);
                }
                catch(FileNotFoundException filenotfoundexception)
                {
                    Logger.logException(filenotfoundexception);
                }
                finally
                {
                    if(stream != null)
                        try
                        {
                            stream.close();
                        }
                        catch(IOException ioexception2)
                        {
                            Logger.logException(ioexception2);
                        }
                }
                return drawable;
            }
            drawable = new BitmapDrawable(context.getResources(), bitmap);
        }
        return drawable;
    }

    /**
     * Reads a stored icon file at the default size; null when no local file exists.
     */
    public static Drawable loadIcon(Context context, String key, boolean isScreenshot)
    {
        return loadDrawable(context, key, isScreenshot, ImageSize.ICON_DEFAULT_IMAGELOAD);
    }

    /**
     * Finds the file through findLocalPath, decodes it sampled to imagesize, and wraps it in a
     * BitmapDrawable, or for a nine-patch re-reads the same path. Null means no context, no file
     * or a failed decode.
     */
    public static Drawable loadDrawable(Context context, String key, boolean isScreenshot, ImageSize imagesize)
    {
        Drawable drawable = null;
        if(context == null)
            return null;
        if(imagesize == null)
            imagesize = ImageSize.ICON_DEFAULT_IMAGELOAD;
        String path = findLocalPath(context, key, isScreenshot);
        if(path == null)
            return null;
        Bitmap bitmap = ImageUtils.decodeFileSampled(path, imagesize.getWidth(), imagesize.getHeight());
        if(bitmap != null && context != null)
        {
            if(ImageUtils.isNinePatch(bitmap))
            {
                bitmap.recycle();
                TypedValue typedValue = new TypedValue();
                typedValue.density = 240;
                InputStream stream = null;
                try
                {
                    stream = new FileInputStream(path);
                    drawable = Drawable.createFromResourceStream(context.getResources(), typedValue, stream, path);
                }
                catch(FileNotFoundException filenotfoundexception)
                {
                    Logger.logException(filenotfoundexception);
                }
                finally
                {
                    if(stream != null)
                        try
                        {
                            stream.close();
                        }
                        catch(IOException ioexception)
                        {
                            Logger.logException(ioexception);
                        }
                }
                return drawable;
            }
            drawable = new BitmapDrawable(context.getResources(), bitmap);
        }
        return drawable;
    }

    /**
     * Reads the whole icon file into memory and decodes it as an animated Movie; screenshot paths
     * are never searched, and any read or decode exception is logged and gives null.
     */
    public static Movie loadMovie(Context context, String key)
    {
        if(context == null)
            return null;
        String path = findLocalPath(context, key, false);
        if(path == null)
            return null;
        try
        {
            byte data[] = ImageUtils.readStreamBytes(new FileInputStream(path));
            return Movie.decodeByteArray(data, 0, data.length);
        }
        catch(FileNotFoundException filenotfoundexception)
        {
            Logger.logException(filenotfoundexception);
        }
        catch(Exception exception)
        {
            Logger.logException(exception);
        }
        return null;
    }

    private static int dpToPx(float f)
    {
        // Adds 0.5 before the cast so positive values round to the nearest pixel; example: 53 dp
        // at density 1.5 gives (int)(79.5 + 0.5) = 80 rather than 79.
        return (int)(f * AppSessionState.density + 0.5F);
    }

    public static Drawable loadUrlDrawable(Context context, String key, String url, boolean isScreenshot)
    {
        // Downloads with retry at the default size, with no Movie decoding.
        return loadUrlDrawableCached(context, key, url, isScreenshot, ImageSize.ICON_DEFAULT_IMAGELOAD);
    }

    /**
     * Whatever the name suggests, the flag it passes only selects the downloader; both variants
     * read and write DrawableCache in the same way.
     */
    public static Drawable loadUrlDrawableUncached(Context context, String key, String url, boolean isScreenshot, ImageSize imagesize)
    {
        return loadUrlDrawableOptions(context, key, url, isScreenshot, imagesize, false);
    }

    public static Drawable loadUrlDrawableCached(Context context, String key, String url, boolean isScreenshot, ImageSize imagesize)
    {
        return loadUrlDrawableOptions(context, key, url, isScreenshot, imagesize, true);
    }

    /**
     * Overload chain: loadUrlDrawable, the Cached/Uncached variants and loadUrlDrawableAnimated
     * all end in loadUrlDrawableFull. withRetry picks NetworkClient.downloadWithRetry (true) or
     * HttpEngine.downloadFile (false), and asMovie picks the Movie path.
     */
    public static Drawable loadUrlDrawableOptions(Context context, String key, String url, boolean isScreenshot, ImageSize imagesize, boolean withRetry)
    {
        return loadUrlDrawableFull(context, key, url, isScreenshot, imagesize, withRetry, false);
    }

    /**
     * Returns the temp drawable cached for url if present, resolves res: urls from resources, and
     * otherwise downloads while holding the url's lock, saves, decodes and caches the result. On
     * the Movie path the Movie is cached under url and the returned drawable is null.
     */
    public static Drawable loadUrlDrawableFull(Context context, String key, String url, boolean isScreenshot, ImageSize imagesize, boolean withRetry, boolean asMovie)
    {
        Drawable drawable = null;
        if(url == null || context == null)
            return null;
        if(imagesize == null)
            imagesize = ImageSize.ICON_DEFAULT_IMAGELOAD;
        // The temp cache is checked before taking any lock, so repeated requests skip the
        // download.
        if(DrawableCache.containsTempDrawable(url))
            return DrawableCache.getTempDrawable(url);
        Uri uri = Uri.parse(url);
        if("res".equals(uri.getScheme()))
            return context.getResources().getDrawable(Integer.parseInt(uri.getHost()));
        boolean ownsLock;
        // Check and insert happen under one monitor, so only one caller per url sees ownsLock
        // true.
        synchronized(urlLocks)
        {
            ownsLock = urlLocks.get(url) == null;
            if(ownsLock)
                urlLocks.put(url, new ReentrantLock());
        }
        try
        {
            // The caller that created the lock (ownsLock true) locks it and downloads. Every other
            // caller blocks on lock() until that download ends, then releases it at once.
            if(!ownsLock)
            {
                // Another caller is already downloading this url: wait for it, then try the caches
                ReentrantLock lock = urlLocks.get(url);
                // The owner may already have finished and removed its lock; this caller then
                // creates and locks a new one and downloads itself if the caches below miss.
                if(lock != null)
                {
                    lock.lock();
                    lock.unlock();
                } else
                {
                    ReentrantLock newLock = new ReentrantLock();
                    newLock.lock();
                    urlLocks.put(url, newLock);
                }
                // After waiting, the owner's result is looked for in the temp cache and then on
                // disk before downloading again.
                if(DrawableCache.containsTempDrawable(url))
                    return DrawableCache.getTempDrawable(url);
                Drawable storedDrawable = loadDrawable(context, key, isScreenshot, imagesize);
                if(storedDrawable != null)
                    return storedDrawable;
            } else
            {
                // The owner takes its lock before downloading, so later callers block on it from
                // here on.
                ReentrantLock lock = urlLocks.get(url);
                if(lock != null)
                    lock.lock();
            }
            RetryHttpClient client;
            try
            {
                // If the client cannot be created, null is returned; the finally block still
                // removes and unlocks the url's lock.
                client = RetryHttpClient.createClient(context, null, true, 10);
            }
            catch(RetryHttpClient.HttpClientException networkinfounavailableexception)
            {
                Logger.logException(networkinfounavailableexception);
                Logger.debug("downloadImage NetworkInfoUnavailableException... url:" + url);
                return null;
            }
            Object download[];
            if(withRetry)
            {
                download = NetworkClient.getInstance(context).downloadWithRetry(client, url, 1);
            } else
            {
                download = HttpEngine.getInstance(context).downloadFile(client, url, 1);
            }
            // download[0] is the response stream; the whole array is handed to StorageDirs when
            // saving.
            InputStream stream = (InputStream)download[0];
            // Skipped when a Movie is already cached for url; otherwise the download is saved as
            // an icon and the stream is read to decode the Movie.
            if(asMovie)
            {
                if(DrawableCache.getMovie(url) == null && stream != null)
                {
                    StorageDirs.saveIcon(context, key, download);
                    Movie movie = null;
                    try
                    {
                        // The stream is read in 6144-byte chunks into memory because
                        // Movie.decodeByteArray needs the complete image bytes.
                        byte buffer[] = new byte[6144];
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        int i;
                        while((i = stream.read(buffer)) != -1)
                            bytes.write(buffer, 0, i);
                        byte data[] = bytes.toByteArray();
                        movie = Movie.decodeByteArray(data, 0, data.length);
                        bytes.close();
                    }
                    catch(Exception exception)
                    {
                        Logger.logException(exception);
                    }
                    finally
                    {
                        if(stream != null)
                            try
                            {
                                stream.close();
                            }
                            catch(Exception exception1)
                            {
                                Logger.logException(exception1);
                            }
                    }
                    // When decoding fails, a second download through downloadWithRetry, with 0 as
                    // its last argument, is read and decoded the same way.
                    if(movie == null)
                    {
                        InputStream retryStream = null;
                        try
                        {
                            retryStream = (InputStream)NetworkClient.getInstance(context).downloadWithRetry(client, url, 0)[0];
                            if(retryStream != null)
                            {
                                byte buffer[] = new byte[6144];
                                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                int j;
                                while((j = retryStream.read(buffer)) != -1)
                                    bytes.write(buffer, 0, j);
                                byte data[] = bytes.toByteArray();
                                movie = Movie.decodeByteArray(data, 0, data.length);
                                bytes.close();
                            }
                        }
                        catch(IOException ioexception)
                        {
                            Logger.logException(ioexception);
                        }
                        finally
                        {
                            if(retryStream != null)
                                try
                                {
                                    retryStream.close();
                                }
                                catch(Exception exception2)
                                {
                                    Logger.logException(exception2);
                                }
                        }
                    }
                    // putMovie and recycleMovie are called as a pair, as with the temp-drawable
                    // entries below.
                    if(movie != null)
                    {
                        DrawableCache.putMovie(url, movie);
                        DrawableCache.recycleMovie(movie);
                    }
                }
            } else
            if(stream != null)
            {
                // The download is saved to disk first so the decode can read the file with
                // sampling.
                String savedPath;
                if(isScreenshot)
                {
                    savedPath = StorageDirs.saveScreenshot(context, key, download);
                } else
                {
                    savedPath = StorageDirs.saveIcon(context, key, download);
                }
                Bitmap bitmap;
                // A null savedPath means the save failed; the response stream is decoded directly,
                // and if that gives no bitmap a fresh downloadWithRetry stream is tried.
                if(savedPath == null)
                {
                    stream = (InputStream)download[0];
                    if(stream != null)
                        bitmap = ImageUtils.decodeStreamSampled(stream, imagesize.getWidth(), imagesize.getHeight());
                    else
                        bitmap = null;
                    Logger.debug("downloadImage img path is null bm:" + bitmap);
                    if(bitmap == null)
                    {
                        stream = (InputStream)NetworkClient.getInstance(context).downloadWithRetry(client, url, 0)[0];
                        if(stream != null)
                            bitmap = ImageUtils.decodeStreamSampled(stream, imagesize.getWidth(), imagesize.getHeight());
                    }
                } else
                {
                    // The normal case: the saved file is decoded sampled to imagesize.
                    bitmap = ImageUtils.decodeFileSampled(savedPath, imagesize.getWidth(), imagesize.getHeight());
                }
                // Closes whichever stream was assigned last, the original or the re-downloaded
                // one.
                if(stream != null)
                    try
                    {
                        stream.close();
                    }
                    catch(Exception exception3)
                    {
                        Logger.logException(exception3);
                    }
                if(bitmap != null && context != null)
                {
                    // A nine-patch is re-read from the saved file so the patch data is kept. This
                    // needs savedPath to be a real path.
                    if(ImageUtils.isNinePatch(bitmap))
                    {
                        bitmap.recycle();
                        TypedValue typedValue = new TypedValue();
                        typedValue.density = 240;
                        InputStream savedStream = null;
                        try
                        {
                            savedStream = new FileInputStream(savedPath);
                            drawable = Drawable.createFromResourceStream(context.getResources(), typedValue, savedStream, savedPath);
                        }
                        catch(Exception exception4)
                        {
                            Logger.logException(exception4);
                        }
                        finally
                        {
                            if(savedStream != null)
                                try
                                {
                                    savedStream.close();
                                }
                                catch(IOException ioexception1)
                                {
                                    Logger.logException(ioexception1);
                                }
                        }
                    } else
                    {
                        drawable = new BitmapDrawable(context.getResources(), bitmap);
                    }
                }
                if(drawable != null)
                {
                    // Only a non-null drawable is cached, under url, so the next call returns it
                    // from the check near the top.
                    DrawableCache.putTempDrawable(url, drawable);
                    DrawableCache.recycleTempDrawable(drawable);
                }
                Logger.debug("downloadImage d:" + drawable + " bm:" + bitmap + " url:" + url);
            }
            // A NullPointerException from getConnectionManager is logged rather than thrown.
            if(client != null)
                try
                {
                    client.getConnectionManager().shutdown();
                }
                catch(NullPointerException nullpointerexception)
                {
                    Logger.logException(nullpointerexception);
                }
            return drawable;
        }
        finally
        {
            // Runs on every exit, early returns included: removes the url's lock so later calls
            // start fresh and unlocks it if it is locked; an unlock by a thread that does not hold
            // it is caught and logged.
            ReentrantLock lock = urlLocks.remove(url);
            if(lock != null && lock.isLocked())
                try
                {
                    lock.unlock();
                }
                catch(Exception exception5)
                {
                    Logger.error("downloadImage java.lang.IllegalMonitorStateException");
                }
        }
    }

    /**
     * The same pipeline with asMovie true; the decoded Movie goes to DrawableCache, and a drawable
     * is returned only when the temp cache, a stored file or a res: url supplied one.
     */
    public static Drawable loadUrlDrawableAnimated(Context context, String key, String url, boolean isScreenshot, ImageSize imagesize, boolean withRetry)
    {
        return loadUrlDrawableFull(context, key, url, isScreenshot, imagesize, withRetry, true);
    }

    /**
     * Downloads with retry, saves the result as an icon or screenshot, and returns a stream opened
     * on the saved file, which the caller must close. Null when the url or context is null, the
     * client cannot be made, nothing was downloaded or the save failed.
     */
    public static InputStream loadUrlStream(Context context, String key, String url, boolean isScreenshot)
    {
        if(url == null || context == null)
            return null;
        RetryHttpClient client;
        try
        {
            client = RetryHttpClient.createClient(context);
        }
        catch(RetryHttpClient.HttpClientException networkinfounavailableexception)
        {
            Logger.logException(networkinfounavailableexception);
            return null;
        }
        Object download[] = NetworkClient.getInstance(context).downloadWithRetry(client, url, 1);
        InputStream stream = (InputStream)download[0];
        if(stream != null)
        {
            FileInputStream fileInput;
            try
            {
                String savedPath;
                if(isScreenshot)
                {
                    savedPath = StorageDirs.saveScreenshot(context, key, download);
                } else
                {
                    savedPath = StorageDirs.saveIcon(context, key, download);
                }
                if(savedPath == null)
                    fileInput = null;
                else
                    fileInput = new FileInputStream(new File(savedPath));
            }
            catch(OutOfMemoryError outofmemoryerror)
            {
                // Out of memory while saving clears the drawable caches and leads to a null
                // result.
                Logger.logException(outofmemoryerror);
                DrawableCache.clearAll();
                fileInput = null;
            }
            catch(Exception exception)
            {
                Logger.logException(exception);
                fileInput = null;
            }
            try
            {
                // The network stream is closed before the file stream is returned, since the data
                // is read back from disk.
                stream.close();
            }
            catch(IOException ioexception)
            {
                Logger.logException(ioexception);
            }
            if(client != null)
                try
                {
                    client.getConnectionManager().shutdown();
                }
                catch(NullPointerException nullpointerexception)
                {
                    Logger.logException(nullpointerexception);
                }
            return fileInput;
        }
        if(client != null)
            try
            {
                client.getConnectionManager().shutdown();
            }
            catch(NullPointerException nullpointerexception1)
            {
                Logger.logException(nullpointerexception1);
            }
        return null;
    }

    // One lock per url so that the same image is downloaded only once at a time
    static Map<String, ReentrantLock> urlLocks = new ConcurrentHashMap<>();
    /**
     * Set once by getInstance.
     */
    private static ImageLoader4 instance;
    /**
     * Holds up to 30 pending LoadTasks; every access is synchronized on this queue.
     */
    private RingQueue<LoadTask> taskQueue = new RingQueue<>(30);
}
