package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

import com.priravan.common.util.LogUtils;
import com.priravan.market.async.AsyncImageLoader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image helpers of the screens written in the second naming style; decoding, GIF checks and the
 * blur pass on to {@link com.priravan.market.util.ImageUtils}.
 */
public class ImageUtils {

    /** Whether an image url or path is given at all (not null, not only whitespace). */
    public static boolean isNotBlank(String url) {
        return url != null && url.trim().length() > 0;
    }

    /** Whether the GIF movie of this url is already held in the drawable cache. */
    public static boolean isCached(String url) {
        return isNotBlank(url) && DrawableCache.getMovie(url) != null;
    }

    public static boolean isGifFile(String url) {
        return com.priravan.market.util.ImageUtils.isGifFile(url);
    }

    public static boolean isGifIcon(String url) {
        return com.priravan.market.util.ImageUtils.isGifThumbnail(url);
    }

    /** The screenshots screen's name for isGifIcon. */
    public static boolean isUnsupported(String url) {
        return isGifIcon(url);
    }

    public static Bitmap decodeScaledFile(String path, int width, int height) {
        return com.priravan.market.util.ImageUtils.decodeFile(path, width, height);
    }

    /** Blurred copy of the bitmap, scaled down by scale first; null when it fails. */
    public static Bitmap blurDownscale(Bitmap source, int radius, float scale) {
        return com.priravan.market.util.ImageUtils.blur(source, radius, Math.max(1, (int) scale));
    }

    /** The bitmap of a BitmapDrawable, or the drawable drawn into a new bitmap of its size. */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** The file decoded, then scaled and cropped around its centre to width x height. */
    public static Bitmap centerCropBitmap(String path, int width, int height) {
        Bitmap bitmap = com.priravan.market.util.ImageUtils.getSampleImage(path, width, height);
        if (bitmap == null) {
            return null;
        }
        Drawable cropped = com.priravan.market.util.ImageUtils.getCenterCropDrawable(
                new BitmapDrawable(bitmap), width, height);
        return drawableToBitmap(cropped);
    }

    /** The rotation in degrees (0, 90, 180 or 270) recorded in the file's EXIF data. */
    public static int readExifRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            LogUtils.e(e);
            return 0;
        }
    }

    /** Shown in place of a GIF whose movie is already cached; the movie itself is drawn by its view. */
    public static final Drawable placeholderDrawable = new ColorDrawable(Color.TRANSPARENT);

    public static Drawable loadImage(Context context, String url, Object cacheKey, String key) {
        return loadImageWithType(context, url, cacheKey, key, null);
    }

    /** Makes the GIF of url available under cacheKey (local file named key, else downloaded) and returns its first frame. */
    public static Drawable loadImageWithType(Context context, String url, Object cacheKey, String key,
            ImageLoader4.ImageSize type) {
        return com.priravan.market.util.ImageUtils.getGifIcon(context, url, cacheKey, key,
                AsyncImageLoader.EImageLoaderType.valueOf(
                        (type == null ? ImageLoader4.ImageSize.ICON_DEFAULT_IMAGELOAD : type).name()));
    }

    /** The prize dialog's name for loadImageWithType. */
    public static Drawable loadDrawable(Context context, String url, Object cacheKey, String key,
            ImageLoader4.ImageSize type) {
        return loadImageWithType(context, url, cacheKey, key, type);
    }

    public static boolean isNinePatch(Bitmap bitmap) {
        return com.priravan.market.util.ImageUtils.isNinePatchBitmap(bitmap);
    }

    public static Bitmap decodeFileSampled(String path, int width, int height) {
        return com.priravan.market.util.ImageUtils.getSampleImage(path, width, height);
    }

    public static Bitmap decodeStreamSampled(InputStream input, int width, int height) {
        return com.priravan.market.util.ImageUtils.getSampleImage(input, width, height);
    }

    /** All bytes of the stream; the stream is closed afterwards. */
    public static byte[] readStreamBytes(InputStream input) throws IOException {
        try {
            return com.priravan.market.util.ImageUtils.readStream(input);
        } finally {
            input.close();
        }
    }
}
