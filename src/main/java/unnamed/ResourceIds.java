/*
 * Holds copies of generated R values for drawables, ids, strings and styleables, grouped in nested
 * classes by kind. Styleable and styleable differ only in case, and both hold attribute arrays.
 * The array fields refer to R's own arrays, so an element changed through one name is changed for
 * all users.
 */
package unnamed;

/**
 * Resource ids of the embedded mini-game and widget code under its own group names; each points at the
 * generated R.
 */
public final class ResourceIds {
    private ResourceIds() {
    }

    /**
     * Each nested class is loaded on its first use, and its fields are read from R at that point.
     */
    public static final class DrawableRes {
        public static final int cmgame_sdk_default_loading_game = R.drawable.cmgame_sdk_default_loading_game;
    }

    public static final class IdRes {
        public static final int cmgame_sdk_gameIconIv = R.id.cmgame_sdk_gameIconIv;
        public static final int cmgame_sdk_gameNameTv = R.id.cmgame_sdk_gameNameTv;
        public static final int cmgame_sdk_onlineNumTv = R.id.cmgame_sdk_onlineNumTv;
        public static final int mask_view = R.id.mask_view;
    }

    public static final class StringIds {
        public static final int cmgame_sdk_format_online_num = R.string.cmgame_sdk_format_online_num;
    }

    public static final class Styleable {
        /**
         * The same array object as R's, not a copy.
         */
        public static final int[] MarketRecyclerView = R.styleable.MarketRecyclerView;
    }

    public static final class styleable {
        public static final int[] GifMoviewView = R.styleable.GifMoviewView;
        public static final int[] ImageEditText = R.styleable.ImageEditText;
        /**
         * These three are indexes into the ImageEditText array, not ids; each picks its
         * attribute's slot in the array returned by obtainStyledAttributes.
         */
        public static final int ImageEditText_deleteImage = R.styleable.ImageEditText_deleteImage;
        public static final int ImageEditText_imageSpanMaxHeight = R.styleable.ImageEditText_imageSpanMaxHeight;
        public static final int ImageEditText_imageSpanMaxWidth = R.styleable.ImageEditText_imageSpanMaxWidth;
        /**
         * TailLinearLayout and TailTextView are separate arrays, each with its own attribute set.
         */
        public static final int[] TailLinearLayout = R.styleable.TailLinearLayout;
        public static final int[] TailTextView = R.styleable.TailTextView;
    }
}
