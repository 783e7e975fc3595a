/*
 * Holds copies of generated R colours, ids, layouts and strings, grouped in nested classes by
 * kind. The id group shares its name with one in Res, but the two are separate classes with
 * different fields. String ids appear in two groups, StringIds and h, and one string is copied
 * into both. Each field takes R's value when its class is first used, so changing an R entry
 * changes these copies without touching this file. Removing a resource from R breaks compilation
 * here.
 */
package unnamed;

/**
 * Resource ids of the embedded mini-game and widget code under its own group names; each points at the
 * generated R.
 */
public final class ResourceIds2 {
    /**
     * Not instantiable; only the nested classes' static fields are used.
     */
    private ResourceIds2() {
    }

    /**
     * The two hint colours are separate R entries, one normal and one warning.
     */
    public static final class ColorRes {
        public static final int cmgame_sdk_hint_normal_text = R.color.cmgame_sdk_hint_normal_text;
        public static final int cmgame_sdk_hint_warn_text = R.color.cmgame_sdk_hint_warn_text;
    }

    /**
     * A plain group of view ids; Res.IdRes2 is a different class with other fields.
     */
    public static final class IdRes2 {
        public static final int cmgame_bind_login_ok_btn = R.id.cmgame_bind_login_ok_btn;
        public static final int cmgame_btn_login = R.id.cmgame_btn_login;
        public static final int cmgame_btn_submit = R.id.cmgame_btn_submit;
        public static final int cmgame_login_cancel_btn = R.id.cmgame_login_cancel_btn;
        /**
         * The ad ids stay together, and each one is its own R entry.
         */
        public static final int cmgame_sdk_ad_bottom_line = R.id.cmgame_sdk_ad_bottom_line;
        public static final int cmgame_sdk_ad_container = R.id.cmgame_sdk_ad_container;
        public static final int cmgame_sdk_ad_desc = R.id.cmgame_sdk_ad_desc;
        public static final int cmgame_sdk_ad_logo = R.id.cmgame_sdk_ad_logo;
        public static final int cmgame_sdk_ad_title = R.id.cmgame_sdk_ad_title;
        public static final int cmgame_sdk_bind_login_success_lay = R.id.cmgame_sdk_bind_login_success_lay;
        public static final int cmgame_sdk_bind_login_title = R.id.cmgame_sdk_bind_login_title;
        public static final int cmgame_sdk_bind_phone_lay = R.id.cmgame_sdk_bind_phone_lay;
        public static final int cmgame_sdk_clear_text = R.id.cmgame_sdk_clear_text;
        public static final int cmgame_sdk_close_btn = R.id.cmgame_sdk_close_btn;
        public static final int cmgame_sdk_content_layout = R.id.cmgame_sdk_content_layout;
        public static final int cmgame_sdk_edit_phone = R.id.cmgame_sdk_edit_phone;
        public static final int cmgame_sdk_edit_verify_code = R.id.cmgame_sdk_edit_verify_code;
        public static final int cmgame_sdk_flow_ad_image = R.id.cmgame_sdk_flow_ad_image;
        /**
         * The one and two item layouts are distinct ids, and a view looks each up separately.
         */
        public static final int cmgame_sdk_game_item_one_layout = R.id.cmgame_sdk_game_item_one_layout;
        public static final int cmgame_sdk_game_item_two_layout = R.id.cmgame_sdk_game_item_two_layout;
        /**
         * Each quit-game id has a twin ending in 2. The twins are separate R entries, so looking
         * up one never returns the other.
         */
        public static final int cmgame_sdk_iv_quit_game_icon = R.id.cmgame_sdk_iv_quit_game_icon;
        public static final int cmgame_sdk_iv_quit_game_icon2 = R.id.cmgame_sdk_iv_quit_game_icon2;
        public static final int cmgame_sdk_login_lay = R.id.cmgame_sdk_login_lay;
        public static final int cmgame_sdk_obtain_btn = R.id.cmgame_sdk_obtain_btn;
        public static final int cmgame_sdk_tv_quit_game_desc = R.id.cmgame_sdk_tv_quit_game_desc;
        public static final int cmgame_sdk_tv_quit_game_desc2 = R.id.cmgame_sdk_tv_quit_game_desc2;
        public static final int cmgame_sdk_tv_quit_game_name = R.id.cmgame_sdk_tv_quit_game_name;
        public static final int cmgame_sdk_tv_quit_game_name2 = R.id.cmgame_sdk_tv_quit_game_name2;
        public static final int cmgame_sdk_tv_quit_game_start_btn = R.id.cmgame_sdk_tv_quit_game_start_btn;
        public static final int cmgame_sdk_tv_quit_game_start_btn2 = R.id.cmgame_sdk_tv_quit_game_start_btn2;
        public static final int navigation_back_btn = R.id.navigation_back_btn;
        /**
         * Mixed into this group alongside the sdk-prefixed ids; it is an ordinary view id like the
         * others.
         */
        public static final int recentPlayRecyclerView = R.id.recentPlayRecyclerView;
    }

    /**
     * Layout ids used to inflate whole views, unlike the ids above, which find views inside them.
     */
    public static final class LayoutRes2 {
        public static final int cmgame_sdk_activity_phone_login = R.layout.cmgame_sdk_activity_phone_login;
        public static final int cmgame_sdk_activity_recent_play = R.layout.cmgame_sdk_activity_recent_play;
        public static final int cmgame_sdk_feed_ad_item = R.layout.cmgame_sdk_feed_ad_item;
        public static final int cmgame_sdk_native_feed_ad_layout = R.layout.cmgame_sdk_native_feed_ad_layout;
        public static final int cmgame_sdk_quit_game_list_ver_layout = R.layout.cmgame_sdk_quit_game_list_ver_layout;
    }

    /**
     * String resource ids, to be passed to getString or to a view's setText.
     */
    public static final class StringIds {
        public static final int cmgame_sdk_bind_phone_verify_code_error = R.string.cmgame_sdk_bind_phone_verify_code_error;
        public static final int cmgame_sdk_bind_phone_verify_code_invalid = R.string.cmgame_sdk_bind_phone_verify_code_invalid;
        public static final int cmgame_sdk_bind_success = R.string.cmgame_sdk_bind_success;
        public static final int cmgame_sdk_fail_no_network = R.string.cmgame_sdk_fail_no_network;
        public static final int cmgame_sdk_fail_request = R.string.cmgame_sdk_fail_request;
        public static final int cmgame_sdk_have_bind = R.string.cmgame_sdk_have_bind;
        public static final int cmgame_sdk_have_bind_tip = R.string.cmgame_sdk_have_bind_tip;
        public static final int cmgame_sdk_login_input_phone_code = R.string.cmgame_sdk_login_input_phone_code;
        public static final int cmgame_sdk_login_input_verify_code = R.string.cmgame_sdk_login_input_verify_code;
        public static final int cmgame_sdk_login_phone_error = R.string.cmgame_sdk_login_phone_error;
        public static final int cmgame_sdk_login_success = R.string.cmgame_sdk_login_success;
        public static final int cmgame_sdk_login_verify_error = R.string.cmgame_sdk_login_verify_error;
        public static final int cmgame_sdk_login_verify_send = R.string.cmgame_sdk_login_verify_send;
        /**
         * The same R string is also copied into h below, so both fields hold the same value.
         */
        public static final int cmgame_sdk_membership_failed_no_wx_install = R.string.cmgame_sdk_membership_failed_no_wx_install;
        public static final int cmgame_sdk_pay_title = R.string.cmgame_sdk_pay_title;
        public static final int cmgame_sdk_search_guess = R.string.cmgame_sdk_search_guess;
    }

    /**
     * Despite its name, h holds string ids.
     */
    public static final class h {
        public static final int cmgame_sdk_membership_failed_no_login = R.string.cmgame_sdk_membership_failed_no_login;
        /**
         * Equal to StringIds.cmgame_sdk_membership_failed_no_wx_install, since both read the same
         * R field.
         */
        public static final int cmgame_sdk_membership_failed_no_wx_install = R.string.cmgame_sdk_membership_failed_no_wx_install;
    }
}
