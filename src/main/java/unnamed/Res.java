/*
 * Holds int copies of generated R ids, layouts and a style, grouped in nested classes by kind. Ids
 * and layouts each appear under two group names. Each value is read from R when its nested class
 * is first used.
 */
package unnamed;

/**
 * Resource ids of the embedded mini-game and widget code under its own group names; each points at the
 * generated R.
 */
public final class Res {
    /**
     * Not instantiable; only the nested classes' static fields are used.
     */
    private Res() {
    }

    /**
     * IdRes2 and id both hold view ids and differ only in name.
     */
    public static final class IdRes2 {
        public static final int cmgame_sdk_header_view = R.id.cmgame_sdk_header_view;
        public static final int cmgame_sdk_incentives_root = R.id.cmgame_sdk_incentives_root;
        public static final int search_layout = R.id.search_layout;
    }

    public static final class LayoutRes2 {
        public static final int cmgame_sdk_item_view_incentives = R.layout.cmgame_sdk_item_view_incentives;
        public static final int cmgame_sdk_item_view_search = R.layout.cmgame_sdk_item_view_search;
        public static final int cmgame_sdk_item_view_tabs = R.layout.cmgame_sdk_item_view_tabs;
    }

    public static final class id {
        public static final int cmgame_sdk_lv_dislike_custom = R.id.cmgame_sdk_lv_dislike_custom;
    }

    /**
     * LayoutRes2 and layout both hold layout ids.
     */
    public static final class layout {
        public static final int cmgame_sdk_dialog_dislike_custom = R.layout.cmgame_sdk_dialog_dislike_custom;
        public static final int cmgame_sdk_item_view_recent_play = R.layout.cmgame_sdk_item_view_recent_play;
    }

    public static final class style {
        public static final int cmgamesdk_dialog_notitle = R.style.cmgamesdk_dialog_notitle;
    }
}
