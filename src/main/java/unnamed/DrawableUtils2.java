/*
 * Gives other names to GraphicUtils helpers it inherits; each method returns the inherited result
 * unchanged. Five one-argument byte names and one overload use bmpToByteArray, eight drawable
 * names use getRepeatDrawble, and toBitmap uses drawableToBitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.priravan.common.util.GraphicUtils;

/**
 * Other name of {@link GraphicUtils}; the renamed members delegate to it.
 */
public class DrawableUtils2 extends GraphicUtils {

    public static Bitmap toBitmap(Drawable drawable) {
        return drawableToBitmap(drawable);
    }

    /**
     * Takes no quality or format and leaves both to the one-argument bmpToByteArray.
     */
    public static byte[] compressBitmap(Bitmap bitmap) {
        return bmpToByteArray(bitmap);
    }

    /**
     * Quality and format are passed through as given; any range check is bmpToByteArray's.
     */
    public static byte[] compressBitmap(Bitmap bitmap, int quality, Bitmap.CompressFormat format) {
        return bmpToByteArray(bitmap, quality, format);
    }

    /**
     * No resizing happens here; the result is the same as compressBitmap(bitmap).
     */
    public static byte[] toThumbBytes(Bitmap bitmap) {
        return bmpToByteArray(bitmap);
    }

    public static byte[] compressToBytes(Bitmap bitmap) {
        return bmpToByteArray(bitmap);
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        return bmpToByteArray(bitmap);
    }

    public static byte[] toBytes(Bitmap bitmap) {
        return bmpToByteArray(bitmap);
    }

    /**
     * The eight drawable names from here on give the same result as DrawableUtils.wrap, since both
     * reach getRepeatDrawble.
     */
    public static Drawable wrap(Drawable drawable) {
        return getRepeatDrawble(drawable);
    }

    public static Drawable newDrawable(Drawable drawable) {
        return getRepeatDrawble(drawable);
    }

    public static Drawable tint(Drawable drawable) {
        return getRepeatDrawble(drawable);
    }

    public static Drawable copyOf(Drawable drawable) {
        return getRepeatDrawble(drawable);
    }

    public static Drawable wrapIcon(Drawable drawable) {
        return getRepeatDrawble(drawable);
    }

    public static Drawable duplicate(Drawable drawable) {
        return getRepeatDrawble(drawable);
    }

    public static Drawable wrapDrawable(Drawable drawable) {
        return getRepeatDrawble(drawable);
    }

    public static Drawable createBackground(Drawable drawable) {
        return getRepeatDrawble(drawable);
    }
}
