/*
 * Decodes local image files off the main thread and shows them in ImageViews. loadImage serves a
 * cache hit directly; otherwise it adds a task to the shared mTasks list and wakes a worker. The
 * workers started in the constructor take tasks from the front or the back depending on mType,
 * then decode, cache and post the bitmap to the main thread. Each view's tag holds the path most
 * recently requested for it, and that tag decides whether a finished result is still wanted.
 */
package com.priravan.market.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.LinkedList;

/**
 * Loads local image files into ImageViews on a few worker threads, taking queued requests first-in
 * first-out or last-in first-out, with a memory cache of the decoded bitmaps.
 */
public class ImageLoader {

    public enum Type {
        FIFO, LIFO
    }

    private static ImageLoader sInstance;

    private final LruCache<String, Bitmap> mCache;
    private final LinkedList<Runnable> mTasks = new LinkedList<Runnable>();
    private final Type mType;
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Only the first call creates the instance; the thread count and order passed on any later
     * call are ignored.
     */
    public static synchronized ImageLoader getInstance(int threadCount, Type type) {
        if (sInstance == null) {
            sInstance = new ImageLoader(threadCount, type);
        }
        return sInstance;
    }

    private ImageLoader(int threadCount, Type type) {
        mType = type == null ? Type.LIFO : type;
        // The budget is one eighth of the heap in bytes, the same unit that sizeOf reports. For
        // example, a 256 MB heap allows 32 MB of cached bitmaps.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
        // A thread count of zero or below still starts one worker.
        for (int i = 0; i < Math.max(1, threadCount); i++) {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        Runnable task;
                        synchronized (mTasks) {
                            // The wait sits in a loop because a wakeup can come with the list
                            // already emptied by another worker.
                            while (mTasks.isEmpty()) {
                                try {
                                    mTasks.wait();
                                } catch (InterruptedException e) {
                                    // Interrupting a worker ends that worker for good.
                                    return;
                                }
                            }
                            // LIFO hands out the most recently queued request first.
                            task = mType == Type.FIFO ? mTasks.removeFirst() : mTasks.removeLast();
                        }
                        // The task runs outside the lock, so other workers and loadImage can use
                        // the list while it decodes.
                        task.run();
                    }
                }
            }, "ImageLoader-" + i);
            worker.setDaemon(true);
            worker.start();
        }
    }

    /**
     * Shows the image file at path in imageView, sampled to about width x height. A view that has
     * been given another path in the meantime is left alone.
     */
    public void loadImage(final String path, final ImageView imageView, final int width, final int height) {
        if (path == null || imageView == null) {
            return;
        }
        // The tag is set before the cache check, so any older pending task for this view sees a
        // different path and drops its result.
        imageView.setTag(path);
        Bitmap cached = mCache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        synchronized (mTasks) {
            mTasks.add(new Runnable() {
                @Override
                public void run() {
                    // The cache is checked again because an earlier task for the same path may
                    // have filled it after this task was queued.
                    Bitmap bitmap = mCache.get(path);
                    if (bitmap == null) {
                        bitmap = ImageUtils.decodeFile(path, width, height);
                        if (bitmap == null) {
                            // When decoding fails, nothing is posted and the view keeps whatever
                            // it showed before.
                            return;
                        }
                        mCache.put(path, bitmap);
                    }
                    final Bitmap result = bitmap;
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A recycled view that was asked for another path meanwhile keeps the
                            // newer request's image.
                            if (path.equals(imageView.getTag())) {
                                imageView.setImageBitmap(result);
                            }
                        }
                    });
                }
            });
            // notify wakes a single waiting worker, which is enough for the one task just added.
            mTasks.notify();
        }
    }
}
