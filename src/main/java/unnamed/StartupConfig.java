/*
 * Holds startup settings parsed from JSON with Gson: app identity, UI switches, ad slot positions,
 * ad unit ids grouped in ttInfo and GdtInfo, and account data. Each @SerializedName gives the JSON
 * key, and fields without one are matched by their Java name. The class and its nested classes
 * have implicit no-arg constructors, so Gson keeps the field initializers for keys missing from
 * the JSON, and the defaults below apply whenever a key is missing.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

// Startup configuration
public class StartupConfig {

    /**
     * Reads as an empty string, not null, when appid is missing.
     */
    @SerializedName("appid")
    private String appId = "";

    @SerializedName("apphost")
    private String appHost = "";

    @SerializedName("defaultGameList")
    private boolean defaultGameList = true;

    @SerializedName("quitGameConfirmFlag")
    private boolean quitGameConfirmFlag = true;

    /**
     * Starts as an empty instance, so it stays non-null when account_info is missing.
     */
    @SerializedName("account_info")
    private AccountInfo accountInfo = new AccountInfo();

    /**
     * The field has the same name as its type. Java keeps the two apart, so ttInfo in a type
     * position still means the nested class.
     */
    @SerializedName("tt_info")
    private ttInfo ttInfo = new ttInfo();

    /**
     * Starts as an empty GdtInfo, so getGdtInfo returns non-null unless setGdtInfo or the JSON
     * puts null there.
     */
    @SerializedName("gdt_info")
    private GdtInfo gdtInfo = new GdtInfo();

    /**
     * mute and screenOn read false when their keys are missing, while the other switches here
     * default to true.
     */
    @SerializedName("mute")
    private boolean mute = false;

    @SerializedName("screenOn")
    private boolean screenOn = false;

    @SerializedName("quitGameConfirmRecommand")
    private boolean quitGameConfirmRecommand = true;

    @SerializedName("quitGameConfirmTip")
    private String quitGameConfirmTip = "";

    @SerializedName("showVip")
    private boolean showVip = false;

    /**
     * The three ad positions default to -1 when their keys rv_ad_p, bn_ad_p and exi_ad_p are
     * missing.
     */
    @SerializedName("rv_ad_p")
    private int rewardVideoAdPosition = -1;

    @SerializedName("bn_ad_p")
    private int bannerAdPosition = -1;

    @SerializedName("exi_ad_p")
    private int interAdPosition = -1;

    @SerializedName("showBaoQuLogo")
    private boolean showBaoQuLogo = true;

    @SerializedName("showGameMenu")
    private boolean showGameMenu = true;

    @SerializedName("h5_pay")
    private boolean h5Pay = true;

    @SerializedName("show_login")
    private boolean showLogin = true;

    private boolean quitGameConfirmEnabled;

    private CardStats userInfo;

    /**
     * Keyed by its field name adPlayable, and true when that key is missing.
     */
    private boolean adPlayable = true;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppHost() {
        return appHost;
    }

    public void setAppHost(String appHost) {
        this.appHost = appHost;
    }

    public boolean isDefaultGameList() {
        return defaultGameList;
    }

    /**
     * Returns the parsed quitGameConfirmFlag, which defaults to true.
     */
    public boolean isQuitGameConfirmFlag() {
        return quitGameConfirmFlag;
    }

    /**
     * Reads the same quitGameConfirmFlag field as isQuitGameConfirmFlag, so the two getters always
     * return the same value.
     */
    public boolean isQuitGameConfirmFlagSet() {
        return quitGameConfirmFlag;
    }

    public boolean isQuitGameConfirmRecommand() {
        return quitGameConfirmRecommand;
    }

    public String getQuitGameConfirmTip() {
        return quitGameConfirmTip;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    public ttInfo getTtInfo() {
        return ttInfo;
    }

    public void setTtInfo(ttInfo ttInfo) {
        this.ttInfo = ttInfo;
    }

    public GdtInfo getGdtInfo() {
        return gdtInfo;
    }

    public void setGdtInfo(GdtInfo gdtInfo) {
        this.gdtInfo = gdtInfo;
    }

    public boolean isMute() {
        return mute;
    }

    public boolean isScreenOn() {
        return screenOn;
    }

    public boolean isShowVip() {
        return showVip;
    }

    /**
     * The rv accessors read and write the field parsed from rv_ad_p.
     */
    public int getRvAdPosition() {
        return rewardVideoAdPosition;
    }

    public void setRvAdPosition(int rvAdPosition) {
        this.rewardVideoAdPosition = rvAdPosition;
    }

    /**
     * Value parsed from bn_ad_p.
     */
    public int getBnAdPosition() {
        return bannerAdPosition;
    }

    /**
     * Value parsed from exi_ad_p and stored in interAdPosition.
     */
    public int getExiAdPosition() {
        return interAdPosition;
    }

    public boolean isShowBaoQuLogo() {
        return showBaoQuLogo;
    }

    public boolean isShowGameMenu() {
        return showGameMenu;
    }

    public boolean isH5Pay() {
        return h5Pay;
    }

    public boolean isShowLogin() {
        return showLogin;
    }

    public boolean isAdPlayable() {
        return this.adPlayable;
    }

    public CardStats getExtraInfo() {
        return this.userInfo;
    }

    // TT information
    public static final class ttInfo {

        /**
         * Every id string in ttInfo defaults to empty, so a missing key reads as an empty string,
         * not null.
         */
        @SerializedName("reward_video_id")
        private String rewardVideoId = "";

        @SerializedName("banner_id")
        private String bannerId = "";

        @SerializedName("inter_id")
        private String interId = "";

        @SerializedName("inter_end_id")
        private String interEndId = "";

        @SerializedName("full_video_id")
        private String fullVideoId = "";

        @SerializedName("native_banner_id")
        private String nativeBannerId = "";

        @SerializedName("loading_native_id")
        private String loadingNativeId = "";

        @SerializedName("express_banner_id")
        private String expressBannerId = "";

        @SerializedName("express_interaction_id")
        private String expressInteractionId = "";

        @SerializedName("gamelist_express_interaction_id")
        private String gamelistExpressInteractionId = "";

        @SerializedName("gamelist_feed_id")
        private String gamelistFeedId = "";

        @SerializedName("gamelist_express_feed_id")
        private String gamelistExpressFeedId = "";

        @SerializedName("gameload_exadid")
        private String gameloadExadid = "";

        @SerializedName("game_end_feed_ad_id")
        private String gameEndFeedAdId = "";

        @SerializedName("game_end_express_feed_ad_id")
        private String gameEndExpressFeedAdId = "";

        /**
         * The four ExpressSize configs have no initializer, so unlike the id strings they are null
         * when their keys are missing.
         */
        @SerializedName("express_banner_config")
        private ExpressSize expressBannerConfig;

        @SerializedName("express_interaction_config")
        private ExpressSize expressInteractionConfig;

        @SerializedName("game_list_express_feed_config")
        private ExpressSize gamelistFeedConfig;

        @SerializedName("game_quit_express_feed_config")
        private ExpressSize gameQuitExpressFeedConfig;

        public String getRewardVideoId() {
            return rewardVideoId;
        }

        public void setRewardVideoId(String rewardVideoId) {
            this.rewardVideoId = rewardVideoId;
        }

        public String getInterId() {
            return interId;
        }

        public String getFullVideoId() {
            return fullVideoId;
        }

        public void setFullVideoId(String fullVideoId) {
            this.fullVideoId = fullVideoId;
        }

        public String getNativeBannerId() {
            return nativeBannerId;
        }

        public String getLoadingNativeId() {
            return loadingNativeId;
        }

        public String getExpressBannerId() {
            return expressBannerId;
        }

        public String getExpressInteractionId() {
            return expressInteractionId;
        }

        public String getGamelistExpressInteractionId() {
            return gamelistExpressInteractionId;
        }

        public String getGamelistFeedId() {
            return gamelistFeedId;
        }

        public String getGamelistExpressFeedId() {
            return gamelistExpressFeedId;
        }

        public void setGamelistExpressFeedId(String gamelistExpressFeedId) {
            this.gamelistExpressFeedId = gamelistExpressFeedId;
        }

        public ExpressSize getExpressBannerConfig() {
            return expressBannerConfig;
        }

        public ExpressSize getExpressInteractionConfig() {
            return expressInteractionConfig;
        }

        public ExpressSize getGamelistFeedConfig() {
            return gamelistFeedConfig;
        }

        public ExpressSize getGameQuitExpressFeedConfig() {
            return gameQuitExpressFeedConfig;
        }

        public String getGameloadExadid() {
            return gameloadExadid;
        }

        public String getGameEndFeedAdId() {
            return gameEndFeedAdId;
        }

        public String getGameEndExpressFeedAdId() {
            return this.gameEndExpressFeedAdId;
        }

        public void setGameEndExpressFeedAdId(String gameEndExpressFeedAdId) {
            this.gameEndExpressFeedAdId = gameEndExpressFeedAdId;
        }
    }

    /**
     * Follows the same pattern as ttInfo, with every id defaulting to an empty string. Its app_id
     * is separate from the outer appid key.
     */
    public static final class GdtInfo {
        @SerializedName("app_id")
        private String appId = "";
        @SerializedName("reward_video_id")
        private String rewardVideoId = "";
        @SerializedName("banner_id")
        private String bannerId = "";
        @SerializedName("inter_id")
        private String interId = "";
        @SerializedName("game_load_inter_id")
        private String gameLoadInterId = "";

        @SerializedName("play_game_inter_id")
        private String playGameInterId = "";

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getRewardVideoId() {
            return rewardVideoId;
        }

        public void setRewardVideoId(String rewardVideoId) {
            this.rewardVideoId = rewardVideoId;
        }

        public String getBannerId() {
            return bannerId;
        }

        public void setBannerId(String bannerId) {
            this.bannerId = bannerId;
        }

        public String getInterId() {
            return interId;
        }

        public void setGameLoadInterId(String gameLoadInterId) {
            this.gameLoadInterId = gameLoadInterId;
        }

        public String getGameLoadInterId() {
            return gameLoadInterId;
        }

        public String getPlayGameInterId() {
            return playGameInterId;
        }

        public void setPlayGameInterId(String playGameInterId) {
            this.playGameInterId = playGameInterId;
        }
    }

    /**
     * Width and height are ints parsed from express_width and express_height, and read 0 when the
     * keys are missing.
     */
    public static final class ExpressSize {
        @SerializedName("express_width")
        private int expressWidth;

        @SerializedName("express_height")
        private int expressHeight;

        public int getExpressWidth() {
            return expressWidth;
        }

        public int getExpressHeight() {
            return expressHeight;
        }
    }

    /**
     * uid defaults to 0 and both tokens default to empty strings when their keys are missing.
     */
    public static final class AccountInfo {

        @SerializedName("uid")
        private long uid = 0;

        @SerializedName("token")
        private String token = "";

        @SerializedName("gameToken")
        private String gameToken = "";
    }
}
