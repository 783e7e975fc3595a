/*
 * Image helpers built on BitmapFactory and Canvas: file-type tests for urls and paths, sampled
 * decoding, scaling, cropping and saving of bitmaps, GIF first-frame extraction, and a box blur.
 * Sampled decoding reads the image bounds first, then picks a power-of-two sample size through
 * sampleSize. getSampleImage, decodeFile and compressBitmap all share that path, so they reduce a
 * large image in the same way. Out-of-memory errors during decoding or drawing are logged and
 * turned into null or the unchanged input drawable. GIFs are served from ImageMemCache when
 * present, and otherwise fetched through AsyncImageLoader and stored back there.
 */
package com.priravan.market.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.priravan.common.util.LogUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Decoding, sampling and GIF helpers for images.
 */
public class ImageUtils {

    private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

    private static String pathOf(String url) {
        if (url == null) {
            return null;
        }
        int q = url.indexOf('?');
        // The query is dropped and the rest lower-cased, so "A.GIF?x=1" becomes "a.gif".
        return (q >= 0 ? url.substring(0, q) : url).toLowerCase(Locale.US);
    }

    /** True when the url (without its query) names a .gif file. */
    public static boolean isGifFile(String url) {
        String path = pathOf(url);
        return path != null && path.endsWith(".gif");
    }

    /** True when the url names a gif anywhere in it (also in a query parameter). */
    public static boolean isGifImage(String url) {
        // Unlike isGifFile, this matches ".gif" anywhere in the url: "a.png?from=b.gif" is true
        // here but false for isGifFile.
        return url != null && url.toLowerCase(Locale.US).contains(".gif");
    }

    public static boolean isGifThumbnail(String thumbUrl) {
        return isGifFile(thumbUrl);
    }

    /** True when the file at path decodes as an image. */
    public static boolean isImage(String path) {
        if (path == null) {
            return false;
        }
        String lower = path.toLowerCase(Locale.US);
        // A known suffix answers without touching the file; only other names are opened to read
        // their bounds.
        for (String suffix : IMAGE_SUFFIXES) {
            if (lower.endsWith(suffix)) {
                return true;
            }
        }
        int[] bound = getBitmapBound(path);
        // A file that does not decode leaves both bounds not positive, so the answer is false.
        return bound[0] > 0 && bound[1] > 0;
    }

    /** Width and height of the image file without decoding its pixels. */
    public static int[] getBitmapBound(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.decodeFile(path, opts);
        return new int[] {opts.outWidth, opts.outHeight};
    }

    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sample = 1;
        if (reqWidth <= 0 || reqHeight <= 0 || width <= 0 || height <= 0) {
            return sample;
        }
        // The sample size doubles while both halved sides still reach the request. For 4000x3000
        // asked as 1000x750 it goes 1, 2, 4, then stops because 4000/8 = 500 is below 1000, giving
        // 4.
        while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }

    /** Decodes the file sampled down to about width x height (no sampling when a size is not positive). */
    public static Bitmap getSampleImage(String path, int width, int height) {
        if (path == null) {
            return null;
        }
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // The first pass reads only the bounds, and the second decodes with the sample size
            // computed from them.
            BitmapFactory.decodeFile(path, opts);
            opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, width, height);
            opts.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, opts);
        } catch (OutOfMemoryError e) {
            LogUtils.e(e);
            return null;
        }
    }

    /** Decodes the stream sampled down to about width x height; the stream is read once. */
    public static Bitmap getSampleImage(InputStream input, int width, int height) {
        if (input == null) {
            return null;
        }
        try {
            // The whole stream is buffered because it has to be decoded twice; this method does
            // not close the stream.
            byte[] data = readStream(input);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, width, height);
            opts.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        } catch (IOException e) {
            LogUtils.e(e);
        } catch (OutOfMemoryError e) {
            LogUtils.e(e);
        }
        return null;
    }

    public static Bitmap decodeFile(String path, int width, int height) {
        return getSampleImage(path, width, height);
    }

    /** Sampled decode, then scaled down to fit inside maxWidth x maxHeight. */
    public static Bitmap compressBitmap(String path, int maxWidth, int maxHeight) {
        Bitmap bitmap = getSampleImage(path, maxWidth, maxHeight);
        // Without positive limits, the sampled bitmap is returned as it is.
        if (bitmap == null || maxWidth <= 0 || maxHeight <= 0) {
            return bitmap;
        }
        // Sampling can leave the image up to twice the limit, and this scale makes it fit. For
        // example, 1000x750 into 800x800 gives min(0.8, 1.07) = 0.8, which yields 800x600.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        // createScaledBitmap may return its input unchanged, so the source is recycled only when a
        // distinct bitmap came back.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /** Writes the bitmap as JPEG into the cache directory and returns the file. */
    public static File saveBitmap(Bitmap bitmap) throws IOException {
        Context context = MarketApplication.getApplication();
        File dir = new File(StorageUtils.getCacheDirectory(context));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Each file is named after the current time in milliseconds.
        File file = new File(dir, "compress_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Quality 85 JPEG; any alpha channel is lost because JPEG has none.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.flush();
        } finally {
            out.close();
        }
        return file;
    }

    public static byte[] readStream(InputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8 * 1024];
        int len;
        while ((len = input.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }

    public static boolean isNinePatchBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        byte[] chunk = bitmap.getNinePatchChunk();
        // The chunk is also checked as a valid nine-patch chunk, not only for being present.
        return chunk != null && NinePatch.isNinePatchChunk(chunk);
    }

    /** Scales and crops the centre of the drawable to width x height. */
    public static Drawable getCenterCropDrawable(Drawable drawable, int width, int height) {
        if (!(drawable instanceof BitmapDrawable) || width <= 0 || height <= 0) {
            return drawable;
        }
        Bitmap src = ((BitmapDrawable) drawable).getBitmap();
        if (src == null || src.getWidth() <= 0 || src.getHeight() <= 0) {
            return drawable;
        }
        // The larger ratio makes the scaled image cover the whole target. For example, 400x200
        // into 100x100 gives scale 0.5, so a 200x200 crop starts at left 100, top 0.
        float scale = Math.max((float) width / src.getWidth(), (float) height / src.getHeight());
        int cropW = Math.min(src.getWidth(), Math.round(width / scale));
        int cropH = Math.min(src.getHeight(), Math.round(height / scale));
        int left = (src.getWidth() - cropW) / 2;
        int top = (src.getHeight() - cropH) / 2;
        try {
            Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            canvas.drawBitmap(src, new Rect(left, top, left + cropW, top + cropH),
                    new Rect(0, 0, width, height), null);
            return new BitmapDrawable(MarketApplication.getApplication().getResources(), out);
        } catch (OutOfMemoryError e) {
            LogUtils.e(e);
            return drawable;
        }
    }

    /**
     * Makes the GIF of url available in ImageMemCache under cacheKey (from memory, the local file
     * named key, or the network) and returns its first frame as a drawable.
     */
    public static Drawable getGifIcon(Context context, String url, Object cacheKey, String key,
            AsyncImageLoader.EImageLoaderType type) {
        // The GIF is looked for in three places in turn: the memory cache under cacheKey, then the
        // local file named key, then the network.
        Movie movie = ImageMemCache.getGifIcon(cacheKey);
        if (movie == null) {
            movie = AsyncImageLoader.loadLocalImage(context, key);
            if (movie == null) {
                AsyncImageLoader.downloadImageGif(context, key, url, false, type, true);
                // After a download, the movie is looked up in ImageMemCache under the url, not
                // under cacheKey.
                movie = ImageMemCache.getGifIcon(url);
            }
            if (movie == null) {
                return null;
            }
            // Storing the movie under cacheKey lets the next call for it skip the file and the
            // network.
            ImageMemCache.putGifIcon(cacheKey, movie);
            ImageMemCache.keepGifIcon(movie);
        }
        int w = movie.width();
        int h = movie.height();
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Time 0 selects the first frame.
        movie.setTime(0);
        movie.draw(new Canvas(frame), 0, 0);
        return new BitmapDrawable(context.getResources(), frame);
    }

    /** Box blur of a copy scaled down by scale, with the given radius; null when it fails. */
    public static Bitmap blur(Bitmap source, int radius, int scale) {
        if (source == null || scale <= 0 || radius < 1) {
            return null;
        }
        try {
            // Each side is divided by scale but kept at least one pixel; for example, 300x200 with
            // scale 4 becomes 75x50.
            int w = Math.max(1, source.getWidth() / scale);
            int h = Math.max(1, source.getHeight() / scale);
            // The copy is a mutable ARGB_8888 bitmap, which setPixels needs.
            Bitmap bitmap = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
            int[] pix = new int[w * h];
            bitmap.getPixels(pix, 0, w, 0, 0, w, h);
            int[] tmp = new int[w * h];
            // A horizontal pass into tmp followed by a vertical pass back into pix gives a square
            // box blur. The cost per pixel grows with the radius rather than with its square.
            boxBlur(pix, tmp, w, h, radius, true);
            boxBlur(tmp, pix, w, h, radius, false);
            bitmap.setPixels(pix, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (OutOfMemoryError e) {
            LogUtils.e(e);
            return null;
        }
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clamped at the edges and n counts only the pixels inside it. For
                // radius 2 at i = 0 it uses k from 0 to 2, so n is 3.
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                    int c = horizontal ? in[line * w + k] : in[k * w + line];
                    // Alpha is taken with an unsigned shift so its high bit does not sign-extend;
                    // the other channels are masked to 8 bits.
                    a += (c >>> 24); r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                    n++;
                }
                // Each channel is averaged on its own and packed back into ARGB order.
                int value = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
                if (horizontal) {
                    out[line * w + i] = value;
                } else {
                    out[i * w + line] = value;
                }
            }
        }
    }
}
