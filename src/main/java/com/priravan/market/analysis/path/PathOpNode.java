/*
 * Declares PathOpNode, a PathNode subclass whose constructor hands a predecessor node and a long
 * event id straight to PathNode, and a large table of public static final int codes grouped under
 * screen headings, one for each tracked click, push or dialog action. The class keeps no instance
 * state of its own, and no code in it reads the table, so the codes only matter to callers that
 * pass them as event ids or compare against them. Every code is a compile-time constant, and Java
 * copies such constants into the classes that use them, so a changed value takes effect there only
 * after those classes are recompiled. Many decimal literals read more easily in hex, where codes
 * of one group share their upper digits and count up in their lowest ones.
 */
package com.priravan.market.analysis.path;

/**
 * Adds no instance fields or methods beyond the constructor, so a node behaves exactly as PathNode
 * defines; the codes are static and can be read without creating a node.
 */
public class PathOpNode extends PathNode {

    /**
     * Passes both arguments unchanged to the PathNode constructor, so any linking to prePathNode
     * or storing of eventId is decided there. eventId is a long, so any int code below widens to
     * it without loss; 17891341 stays 17891341.
     */
    public PathOpNode(PathNode prePathNode, long eventId) {
        super(prePathNode, eventId);
    }

    /**
     * 软件详情界面
     */
    public static final int CLICK_DETAIL_MORE_NEWS = 17891341; //点击更多新闻
    /**
     * The detail-screen literals sit in one hex run: 17891340 is 0x111000C and 17891341 is
     * 0x111000D, so this code and the one above are adjacent slots. Literal values in this run go
     * up to 17891365 (0x1110025). Lookups must use the exact number, because nothing in the class
     * maps one code to another.
     */
    public static final int CLICK_DETAIL_REIDERS = 17891340; //点击攻略
    /**
     * The value comes from a field of the platform android.R.bool class rather than a literal, so
     * it is whatever the android.jar used at build time holds, and it is copied into callers at
     * compile time. The number cannot be read from this file, and this file does not show that it
     * differs from the decimal literals around it.
     */
    public static final int CLICK_DETAIL_MORE_RAIDERS = android.R.bool.config_enableDefaultNotesForWorkProfile; //点击更多攻略
    /**
     * 17891342 (0x111000E) follows CLICK_DETAIL_MORE_NEWS at 0x111000D, so the "more" and
     * single-item news codes are neighbours, as the strategy pair one line up is at 0x111000C.
     */
    public static final int CLICK_DETAIL_NEWS = 17891342; //点击新闻
    public static final int CLICK_DETAIL_MORE_ACTIVITY = 17891343; //点击更多活动
    public static final int CLICK_DETAIL_ACTIVITY = 17891344; //点击活动公告
    /**
     * The comment codes run 17891352 to 17891356 (0x1110018 to 0x111001C) in the order list, more,
     * none, view more, submit. The follow pair just below sits one step under them, at 0x1110015
     * and 0x1110016.
     */
    public static final int CLICK_DETAIL_COMMENT_LIST = 17891352; //点击评论item
    public static final int CLICK_DETAIL_COMMENT_MORE = 17891353; //点击更多评论
    public static final int CLICK_DETAIL_COMMENT_NONE = 17891354; //点击无评论
    public static final int CLICK_DETAIL_COMMENT_CLICK_MORE = 17891355; //查看更多评论
    public static final int CLICK_DETAIL_COMMENT_CLICK_SUBMIT = 17891356; //提交评论
    /**
     * The remove-follow code is one above the add-follow code on the next line (0x1110016 against
     * 0x1110015), so a range test or a sort on value puts add before remove.
     */
    public static final int CLICK_DETAIL_REMOVE_FOLLOW = 17891350; //取消关注
    public static final int CLICK_DETAIL_ADD_FOLLOW = 17891349; //添加关注
    /**
     * Like the other codes in this block that read android.R.bool fields, this one gets its number
     * from the platform jar at compile time. A switch that mixes these fields with the literals
     * here compiles only if the jar gives every field a value unused by the other cases.
     */
    public static final int CLICK_DETAIL_REMOVE_FAVORITE = android.R.bool.config_preventImeStartupUnlessTextEditor; //移除收藏
    public static final int CLICK_DETAIL_ADD_FAVORITE = android.R.bool.config_remoteInsetsControllerControlsSystemBars; //添加收藏
    /**
     * 17891351 is 0x1110017, the slot between the follow pair (0x1110015, 0x1110016) and the
     * comment run that starts at 0x1110018.
     */
    public static final int CLICK_DETAIL_GRAB_ACTIVATE = 17891351; //点击抢礼包
    public static final int CLICK_DETAIL_DOWNLOAD_BUTTON = android.R.bool.config_showDefaultHome; //点击下载
    /**
     * The install-and-comment code, 17956865, is 0x1120001. The comment refresh code below is
     * 0x1120003, and no code in this block uses 0x1120002.
     */
    public static final int CLICK_DETAIL_INSTALL_AND_COMMENT_BUTTON = 17956865; //安装并评论
    public static final int CLICK_DETAIL_UPDATE_BUTTON = android.R.bool.config_perDisplayFocusEnabled; //点击更新
    /**
     * A second comment-submit code besides CLICK_DETAIL_COMMENT_CLICK_SUBMIT (17891356). The two
     * numbers differ, so a handler that is meant to react to both submits has to test for each
     * value.
     */
    public static final int CLICK_DETAIL_POST_COMMENT_SUBMIT = 18087937; //提交评论
    public static final int CLICK_DETAIL_TEXTLINK_TAB = 17825796; //点击详情文字链
    /**
     * Unlike its bool-backed neighbours, this code reads a field of android.R.raw. The other
     * detail tab codes are literals from 17825794 to 17825798 (0x1100002 to 0x1100006), with the
     * community tab at 0x1100005 declared further down.
     */
    public static final int CLICK_DETAIL_INTRODUCTION_TAB = android.R.raw.nodomain; //点击详情简介tab
    public static final int CLICK_DETAIL_COMMENT_TAB = 17825794; //点击评论tab
    /**
     * 17956867 is 0x1120003, in the same run as the install-and-comment code at 0x1120001.
     */
    public static final int CLICK_DETAIL_COMMENT_REFRESH = 17956867; //评论刷新
    public static final int CLICK_DETAIL_HISTORY_TAB = 17825795; //点击历史版本tab
    public static final int CLICK_DETAIL_RECOMMEND_TAB = 17825798; //点击相关推荐tab
    public static final int CLICK_DETAIL_USER_DOWNLOAD_OTHER = android.R.bool.config_showDefaultAssistant; //大家都在下tab
    /**
     * The author and everyone-downloads codes 17891345 to 17891348 are 0x1110011 to 0x1110014.
     * They run in the order author download, author update, others download, others update, no
     * matter where each is declared.
     */
    public static final int CLICK_DETAIL_AUTHOR_DOWNLOAD = 17891345; //作者下载详情页
    public static final int CLICK_DETAIL_AUTHOR_UPDATE = 17891346; //作者更新详情页
    public static final int CLICK_DETAIL_AUTHOR_OTHER = android.R.bool.config_showDefaultEmergency; //作者还开发了
    public static final int CLICK_DETAIL_USER_DOWNLOAD_OTHER_DOWNLOAD = 17891347; //大家在下-下载
    public static final int CLICK_DETAIL_USER_DOWNLOAD_OTHER_UPDATE = 17891348; //大家在下-更新
    public static final int CLICK_DETAIL_COMMUNITY_TAB = 17825797; //点击社区tab
    public static final int CLICK_DETAIL_CATEGORY_MARK = android.R.bool.config_enableDefaultNotes; //点击分类标签

    /**
     * The history-tab actions are 0x1130001 to 0x1130003 (18022401 to 18022403), a run of their
     * own after the 0x1120000 run used by the install and refresh codes.
     */
    public static final int CLICK_DETAIL_HISTORY_DOWNLOAD = 18022401; //点击历史下载
    public static final int CLICK_DETAIL_HISTORY_RETRY = 18022402; //点击历史重试
    public static final int CLICK_DETAIL_HISTORY_REFRESH = 18022403; //点击历史刷新

    /**
     * The recommend-tab run fills 0x1210001 to 0x121000A (18939905 to 18939914), but not in
     * declaration order. Here 0x1210002 comes first and 0x1210001 second, and the download and
     * update buttons take 0x1210005 to 0x121000A as category, tag, then subject pairs.
     */
    public static final int CLICK_DETAIL_RECOMMEND_TAG_APPS_MORE = 18939906; //更多同标签
    public static final int CLICK_DETAIL_RECOMMEND_CATEGORY_APPS_MORE = 18939905; //更多同类应用
    public static final int CLICK_DETAIL_RECOMMEND_SUBJECT = 18939907; //应用所属专题
    public static final int CLICK_DETAIL_RECOMMEND_ITEM = 18939908; //相关推荐项目
    /**
     * Tag download and update are 0x1210007 and 0x1210008. The category pair declared below them
     * is lower, at 0x1210005 and 0x1210006.
     */
    public static final int CLICK_DETAIL_RECOMMEND_TAG_DOWNLOAD_BUTTON = 18939911; //同标签下载
    public static final int CLICK_DETAIL_RECOMMEND_TAG_UPDATE_BUTTON = 18939912; //同标签更新
    public static final int CLICK_DETAIL_RECOMMEND_CATEGORY_DOWNLOAD_BUTTON = 18939909; //同分类下载
    public static final int CLICK_DETAIL_RECOMMEND_CATEGORY_UPDATE_BUTTON = 18939910; //同分类更新
    public static final int CLICK_DETAIL_RECOMMEND_SUBJECT_DOWNLOAD_BUTTON = 18939913; //专题详情下载
    public static final int CLICK_DETAIL_RECOMMEND_SUBJECT_UPDATE_BUTTON = 18939914; //专题详情更新

    public static final int CLICK_DETAIL_OTHER_GIFI = android.R.bool.config_safetyProtectionEnabled; //可领取的礼包
    public static final int CLICK_DETAIL_MORE_GIFI = android.R.bool.config_enableQrCodeScannerOnLockScreen; //更多  礼包
    /**
     * The everyone-downloads action, retry and four-icon codes are 0x1110024, 0x1110023 and
     * 0x1110025. They continue directly after the banner codes below, which end at 0x1110022.
     */
    public static final int CLICK_DETAIL_USER_DOWNLOAD_OTHER_ACTION = 17891364; //点击大家都在下
    public static final int CLICK_DETAIL_USER_DOWNLOAD_OTHER_RETRY = 17891363; //点击大家都在下 重试按钮
    public static final int CLICK_DETAIL_USER_DOWNLOAD_OTHER_FOUR_ICON = 17891365; //点击大家都在下 （banner加四个图片）
    /**
     * The banner codes 17891357 to 17891362 are 0x111001D to 0x1110022. They take the slots just
     * after the comment submit at 0x111001C.
     */
    public static final int CLICK_DETAIL_BANNER = 17891357; //点击头像区域
    public static final int CLICK_DETAIL_BANNER_DOWNLOAD = 17891358; //头像区域下载
    public static final int CLICK_DETAIL_BANNER_UPDATE = 17891359; //头像区域更新
    public static final int CLICK_DETAIL_BANNER_RETRY = 17891360; //头像区域重试
    public static final int CLICK_DETAIL_BANNER_ACTION = 17891361; //头像区域点击action
    public static final int CLICK_DETAIL_BANNER_FOUR_ICON = 17891362; //头像区域点击四个图标
    /**
     * The community codes fill 0x1190001 to 0x1190006 (18415617 to 18415622). Here "more raiders"
     * is 1, raiders 2, more news 3, news 4, more forum 5 and forum 6.
     */
    public static final int CLICK_DETAIL_COMMUNITY_MORE_NEWS = 18415619; //社区点击更多新闻
    public static final int CLICK_DETAIL_COMMUNITY_NEWS = 18415620; //社区点击新闻
    public static final int CLICK_DETAIL_COMMUNITY_MORE_FORUM = 18415621; //社区更多论坛
    public static final int CLICK_DETAIL_COMMUNITY_MORE_RAIDERS = 18415617; //社区查看更多攻略
    public static final int CLICK_DETAIL_COMMUNITY_REIDERS = 18415618; //社区点击攻略
    public static final int CLICK_DETAIL_COMMUNITY_FORUM = 18415622; //社区点击论坛

    /**
     * 同作者
     */
    public static final int CLICK_SAME_AUTHOR_LIST = 18219009;
    /**
     * The same-author run is 0x1160001 to 0x1160005, in the order list, download, update, retry,
     * refresh. That order on suffixes 1 to 5 recurs in many groups below, so only the full value
     * tells the screen, not the last digit.
     */
    public static final int CLICK_SAME_AUTHOR_DOWN = 18219010;
    public static final int CLICK_SAME_AUTHOR_UPDATE = 18219011;
    public static final int CLICK_SAME_AUTHOR_RETRY = 18219012;
    public static final int CLICK_SAME_AUTHOR_REFRESH = 18219013;

    /**
     * 网页页面
     */
    public static final int CLICK_WEB_PAGE = 0x50001; //点击网页项目

    /**
     * 外部意图
     */
    public static final int CLICK_OUT_INTENT = 0x40001;

    /**
     * 搜索结果
     */
    public static final int CLICK_SEARCH_RESULT_LIST = 6356993;
    /**
     * The search-result run starts at 6356993, which is 0x610001, and reaches 6357021 (0x61001D).
     * Every code of this run is written in decimal, so converting to hex is the quickest way to
     * see which codes belong to it.
     */
    public static final int CLICK_SEARCH_RESULT_DOWN = 6356994;
    public static final int CLICK_SEARCH_RESULT_UPDATE = 6356995;
    public static final int CLICK_SEARCH_RESULT_RETRY = 6356996;
    public static final int CLICK_SEARCH_RESULT_REFRESH = 6356997;
    /**
     * The hit codes start a sub-sequence at 0x610006: hit 6, download 7, update 8, retry 9, with
     * no refresh.
     */
    public static final int CLICK_SEARCH_RESULT_HIT = 6356998;
    public static final int CLICK_SEARCH_RESULT_HIT_DOWN = 6356999;
    public static final int CLICK_SEARCH_RESULT_HIT_UPDATE = 6357000;
    public static final int CLICK_SEARCH_RESULT_HIT_RETRY = 6357001;
    /**
     * The no-content codes are 0x61000A to 0x61000C, directly after the hit retry at 0x610009.
     */
    public static final int CLICK_SEARCH_RESULT_NO_CONTENT_ITEM = 6357002;
    public static final int CLICK_SEARCH_RESULT_NO_CONTENT_DOWNLOAD = 6357003;
    public static final int CLICK_SEARCH_RESULT_NO_CONTENT_UPDATE = 6357004;
    public static final int CLICK_SEARCH_RESULT_TEXT_LINK = 6357005;//点击搜索结果文字链
    public static final int CLICK_SEARCH_RESULT_VIDEO = 6357006;//点击搜索结果视频
    /**
     * 6357008 is 0x610010. The run skips 6357007 (0x61000F) between the video code and this one.
     */
    public static final int CLICK_RELATED_KEYWORD_DETAIL_PAGE = 6357008;//相关关键词详情页
    public static final int CLICK_SEARCH_RESULT_NEWS_MORE = 6357009;//点击搜索结果新闻更多
    public static final int CLICK_SEARCH_RESULT_NEWS_ITEM = 6357010;//点击搜索结果新闻
    public static final int CLICK_SEARCH_RESULT_NEWS_APP = 6357011;//点击搜索结果新闻应用
    /**
     * 6357013 is 0x610015. The slot below it, 6357012 (0x610014), is taken by
     * CLICK_RELATED_KEYWORD_SEARCH among the search-box codes, which is written in hex and so does
     * not look like a member of this run.
     */
    public static final int CLICK_SEARCH_RESULT_BANNER = 6357013;//点击搜索结果活动
    public static final int CLICK_SEARCH_RESULT_BANNER_DOWNLOAD_BTN = 6357014;//点击搜索游戏活动下载按钮
    public static final int CLICK_SEARCH_RESULT_BANNER_UPDATE_BTN = 6357015;//点击搜索游戏活动更新按钮

    public static final int CLICK_SEARCH_RESULT_BANNER_RETRY_BTN = 6357016;//点击搜索游戏活动重试按钮

    public static final int CLICK_SEARCH_RESULT_BANNER_ACTION_BTN = 6357017;//点击banner action
    /**
     * The installed-app codes are 0x61001A to 0x61001D, right after the banner action at 0x610019,
     * and they close the run.
     */
    public static final int CLICK_SEARCH_RESULT_INSTALLED_ITEM = 6357018;//点击已安装app
    public static final int CLICK_SEARCH_RESULT_INSTALLED_DOWNLOAD_BTN = 6357019;//点击已安装app下载
    public static final int CLICK_SEARCH_RESULT_INSTALLED_UPDATE_BTN = 6357020;//点击已安装app更新
    public static final int CLICK_SEARCH_RESULT_INSTALLED_RETRY_BTN = 6357021;//点击已安装app重试


    /**
     * The recommendation run under search results is 0x620001 to 0x620005 (6422529 to 6422533). It
     * follows the same list, download, update, retry, refresh order as the plain result run.
     */
    public static final int CLICK_SEARCH_RESULT_RECOMM_LIST = 6422529;
    public static final int CLICK_SEARCH_RESULT_RECOMM_DOWN = 6422530;
    public static final int CLICK_SEARCH_RESULT_RECOMM_UPDATE = 6422531;
    public static final int CLICK_SEARCH_RESULT_RECOMM_RETRY = 6422532;
    public static final int CLICK_SEARCH_RESULT_RECOMM_REFRESH = 6422533;

    /**
     * 6488065 is 0x630001, the first slot of the next run after the recommendation codes at
     * 0x620000.
     */
    public static final int CLICK_SEARCH_VIDEO_PLAYBTN_DOWNLOAD = 6488065; //搜索视频播放下载

    /**
     * The search-box run uses 0x600001 to 0x600011. Members sit across this block and elsewhere:
     * 0x600002 is the decimal CLICK_SEARCH_WORD below, and 0x600007 is CLICK_AUTO_WORD, declared
     * much further down as 6291463.
     */
    public static final int CLICK_SEARCH_BUTTON = 0x600001;
    public static final int CLICK_SEARCH_SUGGEST = 0x600009; //点击搜索建议项
    public static final int CLICK_SEARCH_SUGGEST_DOWN = 0x60000A; //搜索建议项 下载
    public static final int CLICK_SEARCH_SUGGEST_UPDATE = 0x60000B; //搜索建议项 更新
    public static final int CLICK_SEARCH_SUGGEST_RETRY = 0x60000C; //搜索建议项 重试
    public static final int CLICK_SEARCH_ICON_WORD = 0x600008;//点击搜索btn
    /**
     * 6291458 is 0x600002, so this decimal literal belongs to the hex-written search-box run
     * around it.
     */
    public static final int CLICK_SEARCH_WORD = 6291458; //搜索框项
    public static final int CLICK_SEARCH_WORD_ITEM = 0x60000E; //搜索框项
    /**
     * The "no change" value (0x600011) is one above the "changed" value declared next (0x600010).
     * Code that orders by value should not expect the declaration order.
     */
    public static final int CLICK_SEARCH_WORD_NO_CHANGE = 0x600011; // 没选择搜索框热词
    public static final int CLICK_SEARCH_WORD_CHANGED =          0x600010;  // 选择热词后，搜索
    /**
     * 0x600006 is 6291462, one below CLICK_AUTO_WORD (6291463, 0x600007).
     */
    public static final int CLICK_HISTROY_WORD = 0x600006;//点击我的历史记录
    /**
     * 0x610014 equals 6357012, so this code sits inside the search-result run, between the
     * news-app code (6357011) and the result banner (6357013), not in the 0x600000 search-box run.
     */
    public static final int CLICK_RELATED_KEYWORD_SEARCH = 0x610014;//点击相关关键词

    /**
     * 精选页
     */
    public static final int CLICK_BANNER_MUTIL_LINE_ITEM = 57278465;//点击多行的精选
    /**
     * The multi-line featured item is 57278465 = 0x36A0001, and this line and the two below take
     * 0x36A0002 to 0x36A0004.
     */
    public static final int CLICK_BANNER_MUTIL_LINE_ITEM_DOWNLOAD = 57278466;//点击多文字链的精选下载
    public static final int CLICK_BANNER_MUTIL_LINE_ITEM_UPDATE = 57278467;//点击多文字链的精选更新
    public static final int CLICK_BANNER_MUTIL_LINE_ITEM_RETRY = 57278468;//点击多文字链的精选重试

    /**
     * 菜单
     */
    public static final int CLICK_MENU_SEARCH = 27262981;//点击底部搜索
    /**
     * The menu codes are 0x1A00005, 0x1A00006, 0x1A0000B and 0x1A0000C (27262981 to 27262988), so
     * the run has gaps between the download tab and the app icon.
     */
    public static final int CLICK_MENU_DOWNLOAD = 27262982;//点击下载tab
    public static final int CLICK_MENU_ICON = 27262987;//点击应用icon
    public static final int CLICK_MENU_TOP_AD = 27262988;//点击header广告图

    /**
     * 电子书
     */
    public static final int CLICK_EBOOK_RECOMMEND_TAB = 26214401;
    /**
     * The ebook tab codes count 0x1900001 to 0x1900007 (26214401 to 26214407) in the order
     * recommend, category, top, free, new, hot, bookshelf.
     */
    public static final int CLICK_EBOOK_CATEGORY_TAB = 26214402;
    public static final int CLICK_EBOOK_TOP_TAB = 26214403;
    public static final int CLICK_EBOOK_FREE_TAB = 26214404;
    public static final int CLICK_EBOOK_NEW_TAB = 26214405;
    public static final int CLICK_EBOOK_HOT_TAB = 26214406;
    public static final int CLICK_EBOOK_MYBOOKSHELF_TAB = 26214407;

    /**
     * Each ebook list block starts 65536 above the one before: 26279937 − 26214401 = 65536, so
     * this block is 0x1910001, the category list is 0x1920001, and so on up to the bookshelf at
     * 0x19A0001.
     */
    public static final int CLICK_EBOOK_RECOMMEND_LIST = 26279937;
    public static final int CLICK_EBOOK_RECOMMEND_DOWN = 26279938;
    public static final int CLICK_EBOOK_RECOMMEND_UPDATE = 26279939;
    public static final int CLICK_EBOOK_RECOMMEND_RETRY = 26279940;
    public static final int CLICK_EBOOK_RECOMMEND_REFRESH = 26279941;
    /**
     * The recommend list puts its ad at 0x1910006, which moves its banner codes to 0x1910007 to
     * 0x191000C. The top list below has no ad, so its banner starts at 0x1930006; the same banner
     * action has a different last digit on each tab.
     */
    public static final int CLICK_EBOOK_RECOMMEND_AD = 26279942;
    public static final int CLICK_EBOOK_RECOMMEND_BANNER = 26279943;
    public static final int CLICK_EBOOK_RECOMMEND_BANNER_DOWN = 26279944;
    public static final int CLICK_EBOOK_RECOMMEND_BANNER_UPDATE = 26279945;
    public static final int CLICK_EBOOK_RECOMMEND_BANNER_RETRY = 26279946;
    public static final int CLICK_EBOOK_RECOMMEND_BANNER_ACTION = 26279947;
    public static final int CLICK_EBOOK_RECOMMEND_BANNER_FOUR_ICON = 26279948;

    /**
     * The category list has a single code, 0x1920001, with no download or retry variants.
     */
    public static final int CLICK_EBOOK_CATEGORY_LIST = 26345473;

    public static final int CLICK_EBOOK_TOP_LIST = 26411009;
    /**
     * The top list block is 0x1930001 to 0x193000B, with list, download, update, retry and refresh
     * at 1 to 5 and the banner set at 6 to 11.
     */
    public static final int CLICK_EBOOK_TOP_DOWN = 26411010;
    public static final int CLICK_EBOOK_TOP_UPDATE = 26411011;
    public static final int CLICK_EBOOK_TOP_RETRY = 26411012;
    public static final int CLICK_EBOOK_TOP_REFRESH = 26411013;
    public static final int CLICK_EBOOK_TOP_BANNER = 26411014;
    public static final int CLICK_EBOOK_TOP_BANNER_DOWN = 26411015;
    public static final int CLICK_EBOOK_TOP_BANNER_UPDATE = 26411016;
    public static final int CLICK_EBOOK_TOP_BANNER_RETRY = 26411017;
    public static final int CLICK_EBOOK_TOP_BANNER_ACTION = 26411018;
    public static final int CLICK_EBOOK_TOP_BANNER_FOUR_ICON = 26411019;

    /**
     * The two category-detail tabs are 0x1940001 and 0x1940002. Their list blocks follow at
     * 0x1950001 for new and 0x1960001 for hot.
     */
    public static final int CLICK_EBOOK_CATEGORY_DETAIL_NEW_TAB = 26476545;
    public static final int CLICK_EBOOK_CATEGORY_DETAIL_HOT_TAB = 26476546;

    /**
     * The block 0x1950001 to 0x195000B has the same eleven-step layout as the top list, so offsets
     * within it match: banner action is 0x195000A as the top banner action is 0x193000A.
     */
    public static final int CLICK_EBOOK_CATEGORY_DETAIL_NEW_LIST = 26542081;
    public static final int CLICK_EBOOK_CATEGORY_DETAIL_NEW_DOWN = 26542082;
    public static final int CLICK_EBOOK_CATEGORY_DETAIL_NEW_UPDATE = 26542083;
    public static final int CLICK_EBOOK_CATEGORY_DETAIL_NEW_RETRY = 26542084;
    public static final int CLICK_EBOOK_CATEGORY_DETAIL_NEW_REFRESH = 26542085;
    public static final int CLICK_EBOOK_CATEGORY_DETAIL_NEW_BANNER = 26542086;
    public static final int CLICK_EBOOK_CATEGORY_DETAIL_NEW_BANNER_DOWN = 26542087;
    public static final int CLICK_EBOOK_CATEGORY_DETAIL_NEW_BANNER_UPDATE = 26542088;
    public static final int CLICK_EBOOK_CATEGORY_DETAIL_NEW_BANNER_RETRY = 26542089;
    public static final int CLICK_EBOOK_CATEGORY_DETAIL_NEW_BANNER_ACTION = 26542090;
    public static final int CLICK_EBOOK_CATEGORY_DETAIL_NEW_BANNER_FOUR_ICON = 26542091;

    /**
     * The hot category-detail list is 0x1960001 to 0x196000B, one block above the new list.
     */
    public static final int CLICK_EBOOK_CATEGORY_DETAIL_HOT_LIST = 26607617;
    public static final int CLICK_EBOOK_CATEGORY_DETAIL_HOT_DOWN = 26607618;
    public static final int CLICK_EBOOK_CATEGORY_DETAIL_HOT_UPDATE = 26607619;
    public static final int CLICK_EBOOK_CATEGORY_DETAIL_HOT_RETRY = 26607620;
    public static final int CLICK_EBOOK_CATEGORY_DETAIL_HOT_REFRESH = 26607621;
    public static final int CLICK_EBOOK_CATEGORY_DETAIL_HOT_BANNER = 26607622;
    public static final int CLICK_EBOOK_CATEGORY_DETAIL_HOT_BANNER_DOWN = 26607623;
    public static final int CLICK_EBOOK_CATEGORY_DETAIL_HOT_BANNER_UPDATE = 26607624;
    public static final int CLICK_EBOOK_CATEGORY_DETAIL_HOT_BANNER_RETRY = 26607625;
    public static final int CLICK_EBOOK_CATEGORY_DETAIL_HOT_BANNER_ACTION = 26607626;
    public static final int CLICK_EBOOK_CATEGORY_DETAIL_HOT_BANNER_FOUR_ICON = 26607627;

    /**
     * The new-tab list is 0x1970001 to 0x197000B, the next block after the hot category-detail
     * list.
     */
    public static final int CLICK_EBOOK_NEW_TAB_LIST = 26673153;
    public static final int CLICK_EBOOK_NEW_TAB_DOWN = 26673154;
    public static final int CLICK_EBOOK_NEW_TAB_UPDATE = 26673155;
    public static final int CLICK_EBOOK_NEW_TAB_RETRY = 26673156;
    public static final int CLICK_EBOOK_NEW_TAB_REFRESH = 26673157;
    public static final int CLICK_EBOOK_NEW_TAB_BANNER = 26673158;
    public static final int CLICK_EBOOK_NEW_TAB_BANNER_DOWN = 26673159;
    public static final int CLICK_EBOOK_NEW_TAB_BANNER_UPDATE = 26673160;
    public static final int CLICK_EBOOK_NEW_TAB_BANNER_RETRY = 26673161;
    public static final int CLICK_EBOOK_NEW_TAB_BANNER_ACTION = 26673162;
    public static final int CLICK_EBOOK_NEW_TAB_BANNER_FOUR_ICON = 26673163;

    /**
     * The hot-tab list is 0x1980001 to 0x198000B.
     */
    public static final int CLICK_EBOOK_HOT_TAB_LIST = 26738689;
    public static final int CLICK_EBOOK_HOT_TAB_DOWN = 26738690;
    public static final int CLICK_EBOOK_HOT_TAB_UPDATE = 26738691;
    public static final int CLICK_EBOOK_HOT_TAB_RETRY = 26738692;
    public static final int CLICK_EBOOK_HOT_TAB_REFRESH = 26738693;
    public static final int CLICK_EBOOK_HOT_TAB_BANNER = 26738694;
    public static final int CLICK_EBOOK_HOT_TAB_BANNER_DOWN = 26738695;
    public static final int CLICK_EBOOK_HOT_TAB_BANNER_UPDATE = 26738696;
    public static final int CLICK_EBOOK_HOT_TAB_BANNER_RETRY = 26738697;
    public static final int CLICK_EBOOK_HOT_TAB_BANNER_ACTION = 26738698;
    public static final int CLICK_EBOOK_HOT_TAB_BANNER_FOUR_ICON = 26738699;

    /**
     * The free list is 0x1990001 to 0x199000B, although the free tab code (0x1900004) comes before
     * the new and hot tabs in the tab run.
     */
    public static final int CLICK_EBOOK_FREE_LIST = 26804225;
    public static final int CLICK_EBOOK_FREE_DOWN = 26804226;
    public static final int CLICK_EBOOK_FREE_UPDATE = 26804227;
    public static final int CLICK_EBOOK_FREE_RETRY = 26804228;
    public static final int CLICK_EBOOK_FREE_REFRESH = 26804229;
    public static final int CLICK_EBOOK_FREE_BANNER = 26804230;
    public static final int CLICK_EBOOK_FREE_BANNER_DOWN = 26804231;
    public static final int CLICK_EBOOK_FREE_BANNER_UPDATE = 26804232;
    public static final int CLICK_EBOOK_FREE_BANNER_RETRY = 26804233;
    public static final int CLICK_EBOOK_FREE_BANNER_ACTION = 26804234;
    public static final int CLICK_EBOOK_FREE_BANNER_FOUR_ICON = 26804235;

    /**
     * The bookshelf block 0x19A0001 to 0x19A0004 starts with download rather than a list item, so
     * suffix 1 here means something other than in the blocks above.
     */
    public static final int CLICK_EBOOK_MYBOOKSHELF_DOWN = 26869761;
    public static final int CLICK_EBOOK_MYBOOKSHELF_RETRY = 26869762;
    public static final int CLICK_EBOOK_MYBOOKSHELF_DETAIL = 26869763;
    public static final int CLICK_EBOOK_MYBOOKSHELF_READ = 26869764;

    /**
     * 专题相关
     */
    public static final int CLICK_SUBJECT_LIST = 29360129; //专题页app列表项
    /**
     * The subject codes are 0x1C00001 to 0x1C00008 (29360129 to 29360136). Do not confuse
     * 0x1C00001 with 0x1C0001 (1835009), which opens the tryfresh run; the two differ by one hex
     * digit.
     */
    public static final int CLICK_SUBJECT_REFRESH = 29360130; //专题页刷新
    public static final int CLICK_SUBJECT_LIST_BANNER = 29360131; //专题页列表banner
    public static final int CLICK_SUBJECT_LIST_BANNER_DOWNLOAD = 29360132; //专题页列表banner下载
    public static final int CLICK_SUBJECT_LIST_BANNER_UPDATE = 29360133; //专题页列表banner更新
    public static final int CLICK_SUBJECT_LIST_BANNER_RETRY = 29360134; //专题页列表banner重试
    public static final int CLICK_SUBJECT_LIST_BANNER_ACTION = 29360135; //专题页列表banner点击
    public static final int CLICK_SUBJECT_LIST_BANNER_FOUR_ICON = 29360136; //专题页列表banner四个图标

    /**
     * 专题详情页(新)
     */
    public static final int CLICK_SUBJECT_NEW_DETAIL_LIST = 42991617; //专题详情界面新ITEM
    /**
     * The new subject detail run is 0x2900001 to 0x290000E (42991617 to 42991630). The SEM code
     * without the CLICK_ prefix is its last slot.
     */
    public static final int CLICK_SUBJECT_NEW_DETAIL_DOWN = 42991618; //下载按钮
    public static final int CLICK_SUBJECT_NEW_DETAIL_UPDATE = 42991619; //更新按钮
    public static final int CLICK_SUBJECT_NEW_DETAIL_RETRY = 42991620; //重试按钮
    public static final int CLICK_SUBJECT_NEW_DETAIL_REFRESH = 42991621; //重新刷新按钮
    public static final int CLICK_SUBJECT_NEW_DETAIL_BANNER = 42991622; //头像区域
    public static final int CLICK_SUBJECT_NEW_DETAIL_BANNER_DOWN = 42991623; //头像区域下载
    public static final int CLICK_SUBJECT_NEW_DETAIL_BANNER_UPDATE = 42991624; //头像区域更新
    public static final int CLICK_SUBJECT_NEW_DETAIL_BANNER_RETRY = 42991625; //头像区域重试
    public static final int CLICK_SUBJECT_NEW_DETAIL_BANNER_ACTION = 42991626; //头像区域action
    public static final int CLICK_SUBJECT_NEW_DETAIL_BANNER_MULTIPLE_ICON = 42991627;//头像区域四个标签，广告常用
    public static final int CLICK_SUBJECT_NEW_DETAIL_FAST_ENTRY = 42991628;//专题卡片快捷入口
    public static final int CLICK_SUBJECT_NEW_DETAIL_PIC_ENTER_LIST = 42991629;//专题详情页－纯图入口点击
    /**
     * Takes 0x290000E, so it extends the click run above even though its name lacks the CLICK_
     * prefix.
     */
    public static final int SUBJECT_NEW_DETAIL_SEM = 42991630;//SEM专题详情

    /**
     * 0x150001 is 1376257. CLICK_RECOMMEND_INSTALL, declared further down, is 0X1500001
     * (22020097): the extra zero makes it sixteen times larger, so the two are unrelated values.
     */
    public static final int CLICK_SUBJECT_SUB_LIST = 0x150001; //专题页app列表项
    public static final int CLICK_SUBJECT_SUB_DOWN = 0x150002; //专题页下载
    public static final int CLICK_SUBJECT_SUB_UPDATE = 0x150003; //专题页更新
    public static final int CLICK_SUBJECT_SUB_RETRY = 0x150004; //专题页重试
    public static final int CLICK_SUBJECT_SUB_REFRESH = 0x150005; //专题页重新刷新
    /**
     * The activity-page run 0x160001 to 0x160003 is extended by ClICK_HOT_ACTIVITY_TAB (0x160004)
     * and ClICK_GAME_RESERVE_TAB (0x160005), declared in the theme block below.
     */
    public static final int CLICK_SUBJECT_ACTION_LIST = 0x160001; //活动页面列表项
    public static final int CLICK_SUBJECT_ACTION_REFRESH = 0x160002; //活动页面刷新
    public static final int CLICK_SUBJECT_ACTION_TAG_ITEM = 0x160003; //同标签相似应用项
    /**
     * 0x170002 is 1507330, while CLICK_MY_GIFT_DOWN further down is 0x1700002 (24117250). The two
     * are easy to misread but far apart.
     */
    public static final int CLICK_SUBJECT_PAGE = 0x170002; //专题界面

    /**
     * 43057153 is 0x2910001, the run right after the new subject detail codes at 0x2900000.
     */
    public static final int CLICK_SUBJECT_NEW_WEB_DETAIL_ADDPRAISE = 43057153; //专题页（新网页）点赞


    /**
     * 搜索结果页
     */
    public static final int CLICK_SEARCH_NEWS_LIST_ITEM = 6553601; //搜索结果页新闻
    /**
     * The search-results-page news codes are 0x640001 and 0x640002, then 0x650001 to 0x650003 for
     * download, update and item. Both runs follow the search video code at 0x630001.
     */
    public static final int CLICK_SEARCH_NEWS_LIST_APP = 6553602; //搜索结果页新闻app
    public static final int CLICK_SEARCH_NEWS_DOWNLOAD = 6619137; //搜索结果页新闻下载
    public static final int CLICK_SEARCH_NEWS_UPDATE = 6619138; //搜索结果页新闻更新
    public static final int CLICK_SEARCH_NEWS_ITEM = 6619139; //搜索结果页新闻item

    public static final int ClICK_BANNER_THEME_NEW_TAB = 57016321;//点击一般主题页tab
    /**
     * The theme codes are 0x3660001 to 0x366000C (57016321 to 57016332). They neighbour the
     * scene-more run at 0x3670001, the other-channel run at 0x3680001 and the multi-line featured
     * run at 0x36A0001.
     */
    public static final int ClICK_BANNER_THEME_NEW_LIST = 57016322;//点击一般主题页列表
    public static final int ClICK_BANNER_THEME_NEW_LIST_DOWN = 57016323;//点击一般主题页下载
    public static final int ClICK_BANNER_THEME_NEW_LIST_UPDATE = 57016324;//点击一般主题页更新
    public static final int ClICK_BANNER_THEME_NEW_LIST_RETRY = 57016325;//点击一般主题页重试
    public static final int ClICK_BANNER_THEME_NEW_LIST_REFRESH = 57016326;//点击一般主题页刷新
    public static final int ClICK_BANNER_THEME_NEW_LIST_BANNER = 57016327;//点击一般主题页列表头
    public static final int ClICK_BANNER_THEME_NEW_LIST_BANNER_DOWN = 57016328;//点击一般主题页列表头下载
    public static final int ClICK_BANNER_THEME_NEW_LIST_BANNER_UPDATE = 57016329;//点击一般主题页列表头x更新
    public static final int ClICK_BANNER_THEME_NEW_LIST_BANNER_RETRY = 57016330;//点击一般主题页列表头重试
    public static final int ClICK_BANNER_THEME_NEW_LIST_BANNER_ACTION = 57016331;//点击一般主题页列表头
    public static final int ClICK_BANNER_THEME_NEW_LIST_INSTALL = 57016332; //安装按钮
    /**
     * 0x160004 and the next code, 0x160005, continue the activity run at 0x160001 to 0x160003
     * declared in the subject section.
     */
    public static final int ClICK_HOT_ACTIVITY_TAB = 0x160004; //点击热门活动
    public static final int ClICK_GAME_RESERVE_TAB = 0x160005; //点击预约列表

    /**
     * 57147393 and 57147394 are 0x3680001 and 0x3680002.
     */
    public static final int ClICK_THIRD_DOWNLOAD = 57147393;//点击TAB外渠道下载
    public static final int ClICK_THIRD_UPDATE = 57147394;//点击TAB外渠道更新
    /**
     * 32505857 is 0x1F00001, not 0x1F0001 (2031617), which the soaring ranking codes use. The
     * extra hex digit separates them.
     */
    public static final int CLICK_GAME_FAST_ASCEND_ITEM = 32505857;//点击列表
    public static final int CLICK_GAME_FAST_ASCEND_DOWNLOAD = 32505858;//点击列表中App的下载
    public static final int CLICK_GAME_FAST_ASCEND_UPDATE = 32505859;//点击列表中App的更新
    public static final int CLICK_GAME_FAST_ASCEND_RETRY = 32505860;//点击列表中App的重试

    /*** 场景更多****/
    public static final int ClICK_SENCE_MORE_LIST_ITEM = 57081857;//场景更多列表点击
    /**
     * The scene-more codes are 0x3670001 to 0x3670004, in the order item, download, update, retry.
     * Only the value tells them apart, since their trailing comments are identical.
     */
    public static final int ClICK_SENCE_MORE_LIST_DOWNLOAD = 57081858;//场景更多列表点击
    public static final int ClICK_SENCE_MORE_LIST_UPDATE = 57081859;//场景更多列表点击
    public static final int ClICK_SENCE_MORE_LIST_RETRY = 57081860;//场景更多列表点击

    //积分墙
    public static final int CLICK_POINT_REDEEM_GIFT_SUBMIT = 39387137;//积分兑换礼包兑换
    /**
     * The points-wall codes each open their own 65536-wide run. Submit is 0x2590001, download
     * 0x25B0001, everyone-redeems 0x2550001, lottery 0x2510001 to 0x2510004 and my prize
     * 0x2560001. The lottery-page codes further down fill 0x25A0001 and 0x25C0001.
     */
    public static final int CLICK_POINT_REDEEM_GIFT_DOWNLOAD = 39518209;//积分兑换礼包下载
    public static final int CLICK_POINT_REDEEM_LIST_REDEEM = 39124993;//积分兑换 大家都在兑换
    /**
     * My prize (0x2510002) is declared before today's prize (0x2510001). Start draw and draw again
     * follow at 0x2510003 and 0x2510004.
     */
    public static final int CLICK_LOTTERY_MY_PRIZE = 38862850;//我的积分抽奖_我的奖品
    public static final int CLICK_LOTTERY_TODAY_PRIZE = 38862849;//我的积分抽奖_今日奖品
    public static final int CLICK_LOTTERY_START_DRAW = 38862851;//我的积分抽奖_开始抽奖
    public static final int CLICK_LOTTERY_ONCE_MORE_DRAW = 38862852;//我的积分抽奖_再次抽奖
    public static final int CLICK_MY_PRIZE_SUBMIT = 39190529;//我的奖品提交

    /**
     * The user-center run fills 0x2500001 to 0x250000F (38797313 to 38797327), with every slot
     * used. 0x250000C is used twice, by the exchange-record code and by the my-follow code.
     */
    public static final int CLICK_USER_CENTER_POINT = 38797313; //点击我的积分
    public static final int CLICK_USER_CENTER_GIFT = 38797314; //点击礼包
    public static final int CLICK_USER_CENTER_LOTTERY_DESCRIPE = 38797318; //点击抽奖功能说明
    public static final int CLICK_USER_CENTER_DUIBA_PRIZE = 38797325; //点击兑吧金币效应
    public static final int CLICK_USER_CENTER_DUIBA_RECORD = 38797324; //点击兑吧兑换记录
    public static final int CLICK_USER_CENTER_LOGIN = 38797316; //点击立即登录
    public static final int CLICK_USER_CENTER_LOGOFF = 38797323; //点击注销
    public static final int CLICK_USER_CENTER_MY_FAVORITE = 38797315; //点击我的收藏
    public static final int CLICK_USER_CENTER_FAST_ENTRY = 38797326; //点击快捷入口
    /**
     * Holds 38797324 (0x250000C), the same number as the exchange-record code five lines above.
     * Any comparison of event ids sees the two as one event, and Java rejects them as separate
     * case labels in a single switch.
     */
    public static final int CLICK_USER_CENTER_MY_FOLLOW = 38797324;//点击我的关注
    /**
     * 38797327 is 0x250000F, the highest slot in the user-center run.
     */
    public static final int CLICK_USER_CENTER_NUM_BOX = 38797327;//点击我的数码盒子
    public static final int CLICK_USER_CENTER_TEXT_LINK = 38797317; //点击文字链
    public static final int CLICK_USER_CENTER_TASK_MORE = 38797319; //点击更多任务
    public static final int CLICK_USER_CENTER_DO_TASK = 38797320; //点击做任务
    public static final int CLICK_USER_CENTER_POINT_REDEEM_MORE = 38797321; //点击更多积分兑换
    public static final int CLICK_USER_CENTER_POINT_REDEEM = 38797322; //点击积分兑换

    //任务中心
    public static final int CLICK_TASK_CENTER_UNFINISHED = 38928385;
    /**
     * The task-center tabs are 0x2520001 and 0x2520002. The do-task code is 0x2530001 and starts
     * the next run.
     */
    public static final int CLICK_TASK_CENTER_FINISHED = 38928386;
    public static final int CLICK_TASK_CENTER_DO_TASK = 38993921;

    //数码盒子
    public static final int CLICK_NUM_BOX_GIFT_TAB = 0x3400001;//数码盒子引导礼包
    /**
     * 0x3400001 is 54525953. The three box tabs take 0x3400001 to 0x3400003.
     */
    public static final int CLICK_NUM_BOX_CODE_TAB = 0x3400002;//数码盒子数码产品/数码知识
    public static final int CLICK_NUM_BOX_PRIZE_TAB = 0x3400003;//数码盒子幸运大放送


    /**
     * 有奖问答
     */
    public static final int CLICK_PRIZE_DETAIL_PAGE_DOWN = 43646977;//有奖问答详情页下载

    /**
     * 新服
     */
    public static final int CLICK_NEW_SERVER_TAB = 0x3000001; //点击新服
    /**
     * The new-server codes are 0x3010001 to 0x301000C (50397185 to 50397196). The alarm pair is
     * 0x3010005 and 0x3010006, and the banner set runs 0x3010007 to 0x301000C. The tab above is
     * 0x3000001, and CLICK_OPEN_TEST_TAB below takes the neighbouring 0x3000002.
     */
    public static final int CLICK_NEW_SERVER_ALARM = 50397189; //点击新服闹钟
    public static final int CLICK_NEW_SERVER_CANCEL_ALARM = 50397190; //点击新服取消闹钟
    public static final int CLICK_NEW_SERVER_ITEM = 50397185; //点击新服item
    public static final int CLICK_NEW_SERVER_DOWNLOAD = 50397186; //点击新服下载
    public static final int CLICK_NEW_SERVER_UPDATE = 50397187; //点击新服更新
    public static final int CLICK_NEW_SERVER_RETRY = 50397188; //点击新服重试
    public static final int CLICK_NEW_SERVER_BANNER = 50397191; //点击新服头像
    public static final int CLICK_NEW_SERVER_BANNER_DOWN = 50397192; //点击新服头像下载
    public static final int CLICK_NEW_SERVER_BANNER_UPDATE = 50397193; //点击新服头像更新
    public static final int CLICK_NEW_SERVER_BANNER_RETRY = 50397194; //点击新服头像重试
    public static final int CLICK_NEW_SERVER_BANNER_ACTION = 50397195; //点击新服头像action
    /**
     * 50397196 is 0x301000C, the last new-server slot.
     */
    public static final int CLICK_NEW_SERVER_BANNER_MULTIPLE_ICON = 50397196;  //点击新服头像四个ICON

    /**
     * 精品展示页
     */
    public static final int CLICK_EXCELLENT_SELECT_ITEM = 0x3360001;//精品展示页列表item

    /**
     * 游戏助手-活动
     */
    public static final int CLICK_GAME_ASSISTANT_ACTION_TAB = 51380227;//tab
    /**
     * The game-assistant tabs are 0x3100001 to 0x3100003, for walkthrough, gift and action. Their
     * list codes open runs of their own: 0x3110001 for walkthrough, 0x3120001 for gift and
     * 0x3130001 for action.
     */
    public static final int CLICK_GAME_ASSISTANT_ACTION_LIST = 51576833;//list

    /**
     * 游戏助手-游戏攻略
     */

    public static final int CLICK_GAME_ASSISTANT_WALKTHROUGH_TAB = 51380225; //游戏攻略-tab页面
    /**
     * 51445761 is 0x3110001, the walkthrough list, one run above the tab codes at 0x3100000.
     */
    public static final int CLICK_GAME_ASSISTANT_WALKTHROUGH_LIST = 51445761;

    /**
     * 游戏助手-游戏礼包
     */

    public static final int CLICK_GAME_ASSISTANT_GIFT_TAB = 51380226; //游戏礼包-tab页面
    /**
     * The gift list and gift button are 0x3120001 and 0x3120002.
     */
    public static final int CLICK_GAME_ASSISTANT_GIFT_LIST = 51511297;
    public static final int CLICK_GAME_ASSISTANT_GIFT_BUTTON = 51511298;

    /**
     * 应用分类
     */

    public static final int CLICK_CATEGORY_APP_HOT_TAB = 3145729;//应用分类热门 tab
    /**
     * The hot tab is 0x300001, and its sub-codes run 0x310001 to 0x31000E (3211265 to 3211278).
     * Slot 0x31000B is filled by the four-icon code declared in the next block.
     */
    public static final int CLICK_CATEGORY_APP_HOT_SUB_LIST = 3211265;// 应用分类热门 sub count:  list click
    public static final int CLICK_CATEGORY_APP_HOT_SUB_DOWN = 3211266; //  应用分类热门 sub count:  down
    public static final int CLICK_CATEGORY_APP_HOT_SUB_UPDATE = 3211267; // 应用分类热门 sub count:  update
    public static final int CLICK_CATEGORY_APP_HOT_SUB_RETRY = 3211268; // 应用分类热门 sub count:  retry
    public static final int CLICK_CATEGORY_APP_HOT_SUB_REFRESH = 3211269; // 应用分类热门 sub count:  refresh
    public static final int CLICK_CATEGORY_APP_HOT_BANNER = 3211270; //  应用分类热门 sub count:  banner area
    public static final int CLICK_CATEGORY_APP_HOT_BANNER_DOWN = 3211271; // 应用分类热门 sub count:  banner area down
    public static final int CLICK_CATEGORY_APP_HOT_BANNER_UPDATE = 3211272;// 应用分类热门 sub count: banner area update
    public static final int CLICK_CATEGORY_APP_HOT_BANNER_RETRY = 3211273; // 应用分类热门 sub count: banner area retry
    public static final int CLICK_CATEGORY_APP_HOT_BANNER_ACTION = 3211274; // 应用分类热门 sub count: banner area action
    /**
     * The carousel is 0x31000C. The slot below it, 0x31000B, belongs to the four-icon code
     * declared after the game-category list code, not here.
     */
    public static final int CLICK_CATEGORY_APP_HOT_CAROUSEL = 3211276; // 应用分类热门 轮播图
    public static final int CLICK_CATEGORY_APP_HOT_FAST_ENTRY = 3211277; // 应用分类热门 快捷入口
    public static final int CLICK_CATEGORY_APP_HOT_TEXTLINK = 3211278;//热门  hot textlink

    /**
     * 4325377 is 0x420001. It belongs with the game-category codes at 0x420002 to 0x420004
     * declared further down, not with the app-category run around it.
     */
    public static final int CLICK_CATEGORY_GAME_CATEGORY_LIST = 4325377;
    /**
     * 3211275 fills 0x31000B, between the hot banner action (0x31000A) and the hot carousel
     * (0x31000C) above.
     */
    public static final int CLICK_CAEGORY_APP_HOT_BANNER_FOUR_ICON = 3211275;//应用分类热门 banner 四个icon
    /**
     * The new tab is 0x330001, and the hottest tab below is 0x330002. The new sub-codes run
     * 0x340001 to 0x34000C.
     */
    public static final int CLICK_CATEGORY_APP_NEW_TAB = 3342337;//应用分类最新 tab
    public static final int CLICK_CATEGORY_APP_NEW_SUB_LIST = 3407873;//  应用分类最新  list
    public static final int CLICK_CATEGORY_APP_NEW_SUB_DOWN = 3407874; // 应用分类最新  down
    public static final int CLICK_CATEGORY_APP_NEW_SUB_UPDATE = 3407875;  //应用分类最新  update
    public static final int CLICK_CATEGORY_APP_NEW_SUB_RETRY = 3407876; //应用分类最新  retry
    public static final int CLICK_CATEGORY_APP_NEW_SUB_REFRESH = 3407877; //应用分类最新  refresh
    public static final int CLICK_CATEGORY_APP_NEW_BANNER = 3407878;  //应用分类最新  banner area
    public static final int CLICK_CATEGORY_APP_NEW_BANNER_DOWN = 3407879; //应用分类最新  banner area down
    public static final int CLICK_CATEGORY_APP_NEW_BANNER_UPDATE = 3407880; // 应用分类最新  banner area update
    public static final int CLICK_CATEGORY_APP_NEW_BANNER_RETRY = 3407881;  //应用分类最新  banner area retry
    public static final int CLICK_CATEGORY_APP_NEW_BANNER_ACTION = 3407882;  //应用分类最新  banner area action
    public static final int CLICK_CATEGORY_APP_NEW_BANNER_FOUR_ICON = 3407883;  //应用分类最新  banner  点击四个icon
    public static final int CLICK_CATEGORY_APP_NEW_FAST_ENTRY = 3407884; // 应用分类最新 快捷入口

    /**
     * The hottest tab is 0x330002, and its sub-codes, starting on the next line, run 0x350001 to
     * 0x35000C.
     */
    public static final int CLICK_CATEGORY_APP_HOTTEST_TAB = 3342338; // 应用分类抢先 tab
    public static final int CLICK_CATEGORY_APP_HOTTEST_SUB_LIST = 3473409;
    public static final int CLICK_CATEGORY_APP_HOTTEST_SUB_DOWN = 3473410;
    public static final int CLICK_CATEGORY_APP_HOTTEST_SUB_UPDATE = 3473411;
    public static final int CLICK_CATEGORY_APP_HOTTEST_SUB_RETRY = 3473412;
    public static final int CLICK_CATEGORY_APP_HOTTEST_SUB_REFRESH = 3473413;
    public static final int CLICK_CATEGORY_APP_HOTTEST_BANNER = 3473414;
    public static final int CLICK_CATEGORY_APP_HOTTEST_BANNER_DOWN = 3473415;
    public static final int CLICK_CATEGORY_APP_HOTTEST_BANNER_UPDATE = 3473416;
    public static final int CLICK_CATEGORY_APP_HOTTEST_BANNER_RETRY = 3473417;
    public static final int CLICK_CATEGORY_APP_HOTTEST_BANNER_ACTION = 3473418;
    public static final int CLICK_CATEGORY_APP_HOTTEST_BANNER_FOUR_ICON = 3473419;
    public static final int CLICK_CATEGORY_APP_HOTTEST_FAST_ENTRY = 3473420;

    /**
     * The ranking tab is 0x300003, next to the hot tab at 0x300001 and the app-category tab at
     * 0x300002 declared below. Its list codes run 0x360001 to 0x36000D.
     */
    public static final int CLICK_CATEGORY_APP_RANKING_TAB = 3145731; // 应用分类排行 tab
    public static final int CLICK_CATEGORY_APP_RANKING_LIST = 3538945;  // 应用分类热门 ranking count:  list click
    public static final int CLICK_CATEGORY_APP_RANKING_DOWN = 3538946;  // 应用分类热门 ranking count:  down
    public static final int CLICK_CATEGORY_APP_RANKING_UPDATE = 3538947;  // 应用分类热门 ranking count:  update
    public static final int CLICK_CATEGORY_APP_RANKING_RETRY = 3538948;  // 应用分类热门 ranking count:  retry
    public static final int CLICK_CATEGORY_APP_RANKING_REFRESH = 3538949;  // 应用分类热门 ranking count:  refresh
    public static final int CLICK_CATEGORY_APP_RANKING_BANNER = 3538950;
    public static final int CLICK_CATEGORY_APP_RANKING_BANNER_DOWN = 3538951;
    public static final int CLICK_CATEGORY_APP_RANKING_BANNER_UPDATE = 3538952;
    public static final int CLICK_CATEGORY_APP_RANKING_BANNER_RETRY = 3538953;
    public static final int CLICK_CATEGORY_APP_RANKING_BANNER_ACTION = 3538954;
    public static final int CLICK_CATEGORY_APP_RANKING_BANNER_FOUR_ICON = 3538955;
    public static final int CLICK_CATEGORY_APP_RANKING_FAST_ENTRY = 3538956;
    /**
     * 3538957 is 0x36000D, one slot past the fast entry at 0x36000C.
     */
    public static final int CLICK_CATEGORY_APP_RANKING_TEXTLINK = 3538957;

    /**
     * The app-category tab is 0x300002. Its list, fast entry and mark are 0x320001 to 0x320003,
     * and its textlink jumps to 0x320006.
     */
    public static final int CLICK_CATEGORY_APP_TAB = 3145730;  //应用分类主页 tab
    public static final int CLICK_CATEGORY_APP_CATEGORY_LIST = 3276801; // 应用分类主页 category count:  list
    public static final int CLICK_CATEGORY_APP_FAST_ENTRY = 3276802; //应用分类主页快捷入口
    public static final int CLICK_CATEGORY_APP_CATEGORY_MARK = 3276803;  //应用分类主页 category count: active label
    public static final int CLICK_CATEGORY_APP_TEXTLINK = 3276806;  //应用分类主页 textlink


    /**
     * The pure-action codes are 0x3340001 and 0x3340002. The app-action codes further down are the
     * next run, at 0x3350001.
     */
    public static final int CLICK_GAME_ACTION_ITEM = 53739521;  //纯活动item
    public static final int CLICK_GAME_ACTION_REFRESH = 53739522;  //纯活动刷新

    /**
     * The game tab codes are 0x400006 for recommend, 0x400007 for online, 0x400008 for single and
     * 0x400009 for category, declared in that order across this and later blocks.
     */
    public static final int CLICK_CATEGORY_GAME_ONLINE_GAME_TAB = 4194311; //  网游 tab 页面 page id  tabtag
    /**
     * The online list run is 0x4C0001 to 0x4C000D (4980737 to 4980749), and the textlink takes the
     * last slot.
     */
    public static final int CLICK_CATEGORY_GAME_ONLINE_LIST = 4980737; //  网游 tab 页面 list
    public static final int CLICK_CATEGORY_GAME_ONLINE_DOWN = 4980738; //  网游 tab 页面 list down
    public static final int CLICK_CATEGORY_GAME_ONLINE_UPDATE = 4980739;  //  网游 tab 页面 list update
    public static final int CLICK_CATEGORY_GAME_ONLINE_RETRY = 4980740; //  网游 tab 页面 list retry
    public static final int CLICK_CATEGORY_GAME_ONLINE_REFRESH = 4980741; //  网游 tab 页面 list refresh
    public static final int CLICK_CATEGORY_GAME_ONLINE_BANNER = 4980742; //  网游 tab 页面 banner area
    public static final int CLICK_CATEGORY_GAME_ONLINE_BANNER_DOWN = 4980743; //  网游 tab 页面 banner area down
    public static final int CLICK_CATEGORY_GAME_ONLINE_BANNER_UPDATE = 4980744; //  网游 tab 页面 banner area update
    public static final int CLICK_CATEGORY_GAME_ONLINE_BANNER_RETRY = 4980745; //   网游 tab 页面 banner area retry
    public static final int CLICK_CATEGORY_GAME_ONLINE_BANNER_ACTION = 4980746; //    网游 tab 页面 banner area action
    public static final int CLICK_CATEGORY_GAME_ONLINE_BANNER_FOUR_ICON = 4980747; //    网游 tab 页面 banner area four icon
    public static final int CLICK_CATEGORY_GAME_ONLINE_FAST_ENTRY = 4980748; //  网游 快捷入口
    public static final int CLICK_CATEGORY_GAME_ONLINE_TEXTLINK = 4980749;//网游  textlink


    public static final int CLICK_CATEGORY_GAME_RECOMMEND_TAB = 4194310; // 游戏推荐 页面 page id   tabtag
    public static final int CLICK_CATEGORY_GAME_SINGLE_TAB  = 4194312;  //单机游戏页面

    /**
     * The single-game list run starts at 0x4B0007 (4915207 = 4915200 + 7), not at suffix 1, and
     * ends at 0x4B0013 (4915219). Offsets inside it do not line up with other tab runs.
     */
    public static final int CLICK_CATEGORY_SINGLE_LIST = 4915207;  // 单机 tab 页面 list click
    public static final int CLICK_CATEGORY_SINGLE_DOWN = 4915208;  // 单机 tab 页面 list down
    public static final int CLICK_CATEGORY_SINGLE_UPDATE = 4915209; // 单机 tab 页面 list udpate
    public static final int CLICK_CATEGORY_SINGLE_RETRY = 4915210;  // 单机 tab 页面 list retry
    public static final int CLICK_CATEGORY_SINGLE_REFRESH = 4915211;  // 单机 tab 页面 list refresh
    public static final int CLICK_CATEGORY_SINGLE_BANNER = 4915212; //  单机 tab 页面 banner area
    public static final int CLICK_CATEGORY_SINGLE_BANNER_DOWN = 4915213; //  单机 tab 页面 banner area down
    public static final int CLICK_CATEGORY_SINGLE_BANNER_UPDATE = 4915214; // 单机 tab 页面 banner area udpate
    public static final int CLICK_CATEGORY_SINGLE_BANNER_RETRY = 4915215;  // 单机 tab 页面 banner area retry
    public static final int CLICK_CATEGORY_SINGLE_BANNER_ACTION = 4915216; //   单机 tab 页面 banner area action
    public static final int CLICK_CATEGORY_SINGLE_BANNER_FOUR_ICON = 4915217; //   单机 tab 页面 banner 四个图标
    public static final int CLICK_CATEGORY_SINGLE_FAST_ENTRY = 4915218; // 单机 快捷入口
    public static final int CLICK_CATEGORY_SINGLE_TEXTLINK = 4915219;//单机  textlink



    /**
     * The game recommend list run is 0x410001 to 0x41000E (4259841 to 4259854).
     */
    public static final int CLICK_CATEGORY_GAME_HOT_LIST = 4259841; //    游戏推荐  page  list
    public static final int CLICK_CATEGORY_GAME_HOT_DOWN = 4259842; //    游戏推荐  page list down
    public static final int CLICK_CATEGORY_GAME_HOT_UPDATE = 4259843; //  游戏推荐  page list update
    public static final int CLICK_CATEGORY_GAME_HOT_RETRY = 4259844; //  游戏推荐  page list retry
    public static final int CLICK_CATEGORY_GAME_HOT_REFRESH = 4259845; //    游戏推荐  page list refresh
    public static final int CLICK_CATEGORY_GAME_HOT_BANNER = 4259846; //  游戏推荐  page banner area
    public static final int CLICK_CATEGORY_GAME_HOT_BANNER_DOWN = 4259847; //  游戏推荐  page banner area  down
    public static final int CLICK_CATEGORY_GAME_HOT_BANNER_UPDATE = 4259848; //  游戏推荐  page banner area  update
    public static final int CLICK_CATEGORY_GAME_HOT_BANNER_RETRY = 4259849;  // 游戏推荐  page banner area  retry
    public static final int CLICK_CATEGORY_GAME_HOT_BANNER_ACTION = 4259850; //   游戏推荐  page banner area  action
    public static final int CLICK_CATEGORY_GAME_HOT_BANNER_FOUR_ICON = 4259851; // 游戏推荐  page banner area 4 图标
    public static final int CLICK_CATEGORY_GAME_HOT_FAST_ENTRY = 4259852; // 游戏推荐快捷入口
    /**
     * The textlink is 0x41000E, declared before the carousel at 0x41000D on the next line.
     */
    public static final int CLICK_CATEGORY_GAME_HOT_TEXTLINK = 4259854;//游戏推荐  textlink
    public static final int CLICK_CATEGORY_GAME_HOT_CAROUSEL = 4259853;


    /**
     * The new-game tab is 0x430001, and its sub-codes run 0x440001 to 0x44000C.
     */
    public static final int CLICK_CATEGORY_GAME_NEW_TAB = 4390913; //    最新游戏  tab 页面
    public static final int CLICK_CATEGORY_GAME_NEW_SUB_LIST = 4456449;
    public static final int CLICK_CATEGORY_GAME_NEW_SUB_DOWN = 4456450;
    public static final int CLICK_CATEGORY_GAME_NEW_SUB_UPDATE = 4456451;
    public static final int CLICK_CATEGORY_GAME_NEW_SUB_RETRY = 4456452;
    public static final int CLICK_CATEGORY_GAME_NEW_SUB_REFRESH = 4456453;
    public static final int CLICK_CATEGORY_GAME_NEW_BANNER = 4456454;
    public static final int CLICK_CATEGORY_GAME_NEW_BANNER_DOWN = 4456455;
    public static final int CLICK_CATEGORY_GAME_NEW_BANNER_UPDATE = 4456456;
    public static final int CLICK_CATEGORY_GAME_NEW_BANNER_RETRY = 4456457;
    public static final int CLICK_CATEGORY_GAME_NEW_BANNER_ACTION = 4456458;
    public static final int CLICK_CATEGORY_GAME_NEW_BANNER_FOUR_ICON = 4456459;
    public static final int CLICK_CATEGORY_GAME_NEW_FAST_ENTRY = 4456460;

    /**
     * The hottest tab is 0x430002, one above the new-game tab, and its sub-codes run 0x450001 to
     * 0x45000C.
     */
    public static final int CLICK_CATEGORY_GAME_HOTTEST_TAB = 4390914; //    抢先 24h 游戏  tab 页面   tabtag
    public static final int CLICK_CATEGORY_GAME_HOTTEST_SUB_LIST = 4521985; //  抢先 24h 游戏  tab sub count  list
    public static final int CLICK_CATEGORY_GAME_HOTTEST_SUB_DOWN = 4521986;  // 抢先 24h 游戏  tab sub count  down
    public static final int CLICK_CATEGORY_GAME_HOTTEST_SUB_UPDATE = 4521987;  // 抢先 24h 游戏  tab sub count  update
    public static final int CLICK_CATEGORY_GAME_HOTTEST_SUB_RETRY = 4521988;  // 抢先 24h 游戏  tab sub count  retry
    public static final int CLICK_CATEGORY_GAME_HOTTEST_SUB_REFRESH = 4521989; // 抢先 24h 游戏  tab sub count  refresh
    public static final int CLICK_CATEGORY_GAME_HOTTEST_BANNER = 4521990; // 抢先 24h 游戏  banner area
    public static final int CLICK_CATEGORY_GAME_HOTTEST_BANNER_DOWN = 4521991; // 抢先 24h 游戏  banner area down
    public static final int CLICK_CATEGORY_GAME_HOTTEST_BANNER_UPDATE = 4521992; // 抢先 24h 游戏  banner area update
    public static final int CLICK_CATEGORY_GAME_HOTTEST_BANNER_RETRY = 4521993;  // 抢先 24h 游戏  banner area retry
    public static final int CLICK_CATEGORY_GAME_HOTTEST_BANNER_ACTION = 4521994;  // 抢先 24h 游戏  banner area action
    public static final int CLICK_CATEGORY_GAME_HOTTEST_BANNER_FOUR_ICON = 4521995;  // 抢先 24h 游戏  四个图标
    public static final int CLICK_CATEGORY_GAME_HOTTEST_FAST_ENTRY = 4521996; // 抢先24h 快捷入口

    /**
     * 0x400009 closes the game tab run, which starts at 0x400006.
     */
    public static final int CLICK_CATEGORY_GAME_CATEGORY_TAB = 4194313;  // 游戏分类列表页

    /**
     * The list mark is 0x420003, the fast entry 0x420002 and the textlink 0x420004. With
     * CLICK_CATEGORY_GAME_CATEGORY_LIST at 0x420001 the run is complete.
     */
    public static final int CLICK_CATEGORY_GAME_CATEGORY_LIST_MARK = 4325379; //  类别名
    public static final int CLICK_CATEGORY_GAME_FAST_ENTRY = 4325378; //游戏分类热门快捷入口
    public static final int CLICK_CATEGORY_GAME_TEXTLINK = 4325380;//游戏分类热门  textlink

    /**
     * 1342767110 is 0x50090006. Slide (0x50090005) and quick click (0x50090004) sit below it, in
     * the same run as the recommend-list codes further down that take 0x50090001 to 0x50090003,
     * 0x50090007 and 0x50090008.
     */
    public static final int CLICK_FEATURED_COLUMN = 1342767110; // 点击精选栏目
    public static final int SLIDE_FEATURED_COLUMN = 1342767109; // 滑动精选栏目
    public static final int QUICK_CLICK_FEATURED_COLUMN = 1342767108; // 快速点击精选栏目
    /**
     * 25165857 is 0x1800021, a slot inside the PROMOTION_LIST run further down, between the video
     * title (0x1800020) and the large-banner download (0x1800022).
     */
    public static final int CLICK_HOME_BANNER_WITH_RECOMMENDER = 25165857;//点击推荐

    /**
     * The cooperate picture is 0x3440001, and the icon on the next line is 0x3530001, in separate
     * runs.
     */
    public static final int CLICK_COOPERATE_RECOMMEND_PIC = 54788097; //合作推荐预装
    public static final int CLICK_COOPERATE_ICON = 55771137; //合作信息页

    /**
     * The login and register buttons are 0xD00001 and 0xD00002.
     */
    public static final int CLICK_LOGIN_LOGIN_BUTTON = 13631489;
    public static final int CLICK_LOGIN_REGISTER_BUTTON = 13631490;


    //收藏夹
    public static final int CLICK_FAV_LIST_DOWNLOAD = 0x900001;//我的收藏下载
    /**
     * The favorites run mixes notations: download is written 0x900001 (9437185), while delete and
     * view detail are the decimal 9437186 and 9437187, that is 0x900002 and 0x900003.
     */
    public static final int CLICK_FAV_DELETE_FAV = 9437186;//我的收藏删除
    public static final int CLICK_FAV_VIEW_DETAIL = 9437187;//我的收藏详情

    /**
     * 关注界面
     */
    public static final int CLICK_FOLLOW_MANAGER_APP_TAB = 12582913;
    /**
     * The follow-manager tabs are 0xC00001 and 0xC00002. The app list actions are 0xC40001 to
     * 0xC40003 and the forum actions 0xC50001 and 0xC50002.
     */
    public static final int CLICK_FOLLOW_MANAGER_FORUM_TAB = 12582914;
    public static final int CLICK_FOLLOW_LIST_DOWNLOAD = 12845057;
    public static final int CLICK_FOLLOW_CANCEL_FOLLOW = 12845058;
    public static final int CLICK_FOLLOW_VIEW_DETAIL = 12845059;
    public static final int CLICK_FOLLOW_CANCEL_FOLLOW_FORUM = 12910593;
    public static final int CLICK_FOLLOW_VIEW_DETAIL_FORUM = 12910594;

    /**
     * The followed-recommend codes run 0xC10001 to 0xC1000D (12648449 to 12648461).
     */
    public static final int CLICK_FOLLOW_COMMEND_FOLLOWED = 12648449;
    public static final int CLICK_FOLLOWED_COMMEND_LIST = 12648450;
    public static final int CLICK_FOLLOWED_COMMEND_LIST_DOWN = 12648451;
    public static final int CLICK_FOLLOWED_COMMEND_LIST_UPDATE = 12648452;
    public static final int CLICK_FOLLOWED_COMMEND_LIST_RETRY = 12648453;
    public static final int CLICK_FOLLOWED_COMMEND_LIST_INSTALLED = 12648454;
    public static final int CLICK_FOLLOWED_COMMEND_LIST_BANNER = 12648455;
    public static final int CLICK_FOLLOWED_COMMEND_BANNER_DOWN = 12648456;
    public static final int CLICK_FOLLOWED_COMMEND_BANNER_UPDATE = 12648457;
    public static final int CLICK_FOLLOWED_COMMEND_BANNER_RETRY = 12648458;
    public static final int CLICK_FOLLOWED_COMMEND_BANNER_ACTION = 12648459;
    public static final int CLICK_FOLLOWED_COMMEND_BANNER_FOUR_ICON = 12648460;
    public static final int CLICK_FOLLOWED_COMMEND_BANNER_FAST_ENTRY = 12648461;

    /**
     * The unfollowed set starts at 12648466 = 12648449 + 17, that is 0xC10012, and runs to
     * 0xC1001D. It keeps the same order as the followed set but has a 4-value gap, 12648462 to
     * 12648465, between the two.
     */
    public static final int CLICK_UNFOLLOWED_COMMEND_LIST = 12648466;
    public static final int CLICK_UNFOLLOWED_COMMEND_LIST_DOWN = 12648467;
    public static final int CLICK_UNFOLLOWED_COMMEND_LIST_UPDATE = 12648468;
    public static final int CLICK_UNFOLLOWED_COMMEND_LIST_RETRY = 12648469;
    public static final int CLICK_UNFOLLOWED_COMMEND_LIST_INSTALLED = 12648470;
    public static final int CLICK_UNFOLLOWED_COMMEND_LIST_BANNER = 12648471;
    public static final int CLICK_UNFOLLOWED_COMMEND_BANNER_DOWN = 12648472;
    public static final int CLICK_UNFOLLOWED_COMMEND_BANNER_UPDATE = 12648473;
    public static final int CLICK_UNFOLLOWED_COMMEND_BANNER_RETRY = 12648474;
    public static final int CLICK_UNFOLLOWED_COMMEND_BANNER_ACTION = 12648475;
    public static final int CLICK_UNFOLLOWED_COMMEND_BANNER_FOUR_ICON = 12648476;
    public static final int CLICK_UNFOLLOWED_COMMEND_BANNER_FAST_ENTRY = 12648477;

    /**
     * The multi-banner forum codes are 0xC30001 to 0xC30004, with retry at 3 before update at 4,
     * the reverse of the download, update, retry order used in most groups.
     */
    public static final int CLICK_MULTI_BANNER_FORUM_APP_LIST = 12779521;
    public static final int CLICK_MULTI_BANNER_FORUM_APP_LIST_DOWNLOAD = 12779522;
    public static final int CLICK_MULTI_BANNER_FORUM_APP_LIST_RETRY = 12779523;
    public static final int CLICK_MULTI_BANNER_FORUM_APP_LIST_UPDATE = 12779524;

    /**
     * app推荐页关注
     */

    public static final int CLICK_APP_ACTION_ITEM = 53805057;
    public static final int CLICK_APP_ACTION_REFRESH = 53805058;

    /**
     * 经典页
     */
    public static final int CLICK_CLASSIC_LIST_ITEM = 0x2400001;
    /**
     * The classic codes are 0x2400001 to 0x2400006, with the same six-step layout as the release
     * codes below, which run 0x2300001 to 0x2300006. A mark uses suffix 6 in both.
     */
    public static final int CLICK_CLASSIC_LIST_DOWNLOAD = 0x2400002;
    public static final int CLICK_CLASSIC_LIST_UPDATE = 0x2400003;
    public static final int CLICK_CLASSIC_LIST_RETRY = 0x2400004;
    public static final int CLICK_CLASSIC_LIST_REFRESH = 0x2400005;
    public static final int CLICK_CLASSIC_LIST_MARK = 0x2400006;


    /**
     * 发布页
     */
    public static final int CLICK_RELEASE_LIST_ITEM = 0x2300001;
    public static final int CLICK_RELEASE_LIST_DOWNLOAD = 0x2300002;
    public static final int CLICK_RELEASE_LIST_UPDATE = 0x2300003;
    public static final int CLICK_RELEASE_LIST_RETRY = 0x2300004;
    public static final int CLICK_RELEASE_LIST_REFRESH = 0x2300005;
    public static final int CLICK_RELEASE_LIST_MARK = 0x2300006;

    /**
     * 热搜榜
     */

    public static final int CLICK_RANK_FIRST_TAB = 42205185;
    /**
     * The rank tabs are 0x2840001 to 0x2840004, with the textlink at 0x2840005. Each tab's items
     * open a run one step higher: first 0x2850001, second 0x2860001, third 0x2870001, fourth
     * 0x2880001.
     */
    public static final int CLICK_RANK_FIRST_TAB_LIST = 42270721;//item
    public static final int CLICK_RANK_FIRST_TAB_DOWN = 42270722;
    public static final int CLICK_RANK_FIRST_TAB_UPDATE = 42270723;
    public static final int CLICK_RANK_FIRST_TAB_RETRY = 42270724;
    public static final int CLICK_RANK_FIRST_TAB_REFRESH = 42270725;

    public static final int CLICK_RANK_SECOND_TAB = 42205186;
    /**
     * 42336257 − 42270721 = 65536, so each rank tab's item block is exactly one 0x10000 run above
     * the previous one.
     */
    public static final int CLICK_RANK_SECOND_TAB_LIST = 42336257;//item
    public static final int CLICK_RANK_SECOND_TAB_DOWN = 42336258;
    public static final int CLICK_RANK_SECOND_TAB_UPDATE = 42336259;
    public static final int CLICK_RANK_SECOND_TAB_RETRY = 42336260;
    public static final int CLICK_RANK_SECOND_TAB_REFRESH = 42336261;

    public static final int CLICK_RANK_THIRD_TAB = 42205187;
    public static final int CLICK_RANK_THIRD_TAB_LIST = 42401793;//item
    public static final int CLICK_RANK_THIRD_TAB_DOWN = 42401794;
    public static final int CLICK_RANK_THIRD_TAB_UPDATE = 42401795;
    public static final int CLICK_RANK_THIRD_TAB_RETRY = 42401796;
    public static final int CLICK_RANK_THIRD_TAB_REFRESH = 42401797;

    public static final int CLICK_RANK_FOURTH_TAB = 42205188;
    public static final int CLICK_RANK_FOURTH_TAB_LIST = 42467329;//item
    public static final int CLICK_RANK_FOURTH_TAB_DOWN = 42467330;
    public static final int CLICK_RANK_FOURTH_TAB_UPDATE = 42467331;
    public static final int CLICK_RANK_FOURTH_TAB_RETRY = 42467332;
    public static final int CLICK_RANK_FOURTH_TAB_REFRESH = 42467333;

    /**
     * 42205189 is 0x2840005, the slot after the four rank tab codes.
     */
    public static final int CLICK_RANK_TEXTLINK = 42205189; //文字链

    /**
     * 发现页
     */
    public static final int CLICK_DISCOVER_RECOMMEND_TAB = 41943041;
    /**
     * The discover tabs are 0x2800001 to 0x2800003. Their content runs are 0x2810001 to 0x281000E
     * for recommend, 0x2820001 to 0x282000E for chinesization and 0x2830001 to 0x2830004 for
     * subject.
     */
    public static final int CLICK_DISCOVER_CHINESIZATION_TAB = 41943042;
    public static final int CLICK_DISCOVER_SUBJECT_TAB = 41943043;

    public static final int CLICK_DISCOVER_RECOMMEND_LIST = 42008577;
    public static final int CLICK_DISCOVER_RECOMMEND_DOWN = 42008578;
    public static final int CLICK_DISCOVER_RECOMMEND_UPDATE = 42008579;
    public static final int CLICK_DISCOVER_RECOMMEND_RETRY = 42008580;
    public static final int CLICK_DISCOVER_RECOMMEND_REFRESH = 42008581;
    public static final int CLICK_DISCOVER_RECOMMEND_BANNER = 42008582;
    public static final int CLICK_DISCOVER_RECOMMEND_BANNER_DOWN = 42008583;
    public static final int CLICK_DISCOVER_RECOMMEND_BANNER_UPDATE = 42008584;
    public static final int CLICK_DISCOVER_RECOMMEND_BANNER_RETRY = 42008585;
    public static final int CLICK_DISCOVER_RECOMMEND_BANNER_ACTION = 42008586;
    public static final int CLICK_DISCOVER_RECOMMEND_BANNER_MULTIPLE_ICON = 42008587;
    public static final int CLICK_DISCOVER_RECOMMEND_FAST_ENTRY = 42008588;
    public static final int CLICK_DISCOVER_RECOMMEND_TEXT_LINK = 42008589;
    /**
     * 42008590 is 0x281000E, the last recommend slot. The chinesization block uses its own
     * 0x282000E for the header-more code.
     */
    public static final int CLICK_DISCOVER_RECOMMEND_TAG_ITEM = 42008590;

    public static final int CLICK_DISCOVER_CHINESIZATION_LIST = 42074113;
    public static final int CLICK_DISCOVER_CHINESIZATION_DOWN = 42074114;
    public static final int CLICK_DISCOVER_CHINESIZATION_UPDATE = 42074115;
    public static final int CLICK_DISCOVER_CHINESIZATION_RETRY = 42074116;
    public static final int CLICK_DISCOVER_CHINESIZATION_REFRESH = 42074117;
    public static final int CLICK_DISCOVER_CHINESIZATION_BANNER = 42074118;
    public static final int CLICK_DISCOVER_CHINESIZATION_BANNER_DOWN = 42074119;
    public static final int CLICK_DISCOVER_CHINESIZATION_BANNER_UPDATE = 42074120;
    public static final int CLICK_DISCOVER_CHINESIZATION_BANNER_RETRY = 42074121;
    public static final int CLICK_DISCOVER_CHINESIZATION_BANNER_ACTION = 42074122;
    public static final int CLICK_DISCOVER_CHINESIZATION_BANNER_MULTIPLE_ICON = 42074123;
    public static final int CLICK_DISCOVER_CHINESIZATION_FAST_ENTRY = 42074124;
    public static final int CLICK_DISCOVER_CHINESIZATION_TEXT_LINK = 42074125;
    /**
     * 42074126 is 0x282000E, one slot past the chinesization text link.
     */
    public static final int CLICK_DISCOVER_CHINESIZATION_HEADER_MORE = 42074126;

    public static final int CLICK_DISCOVER_SUBJECT_LIST = 42139649;
    public static final int CLICK_DISCOVER_SUBJECT_REFRESH = 42139650;
    public static final int CLICK_DISCOVER_SUBJECT_FAST_ENTRY = 42139651;
    public static final int CLICK_DISCOVER_SUBJECT_TEXT_LINK = 42139652;

    /**
     *应用页（排行榜）
     */
    public static final int CLICK_TOP_ONLINE_FIRST_TAB = 0x4E0001;
    /**
     * The first online rank tab is 0x4E0001 and its items start at 0x4E1001. The other tabs' items
     * step by 0x1000, not 0x10000: 0x4E2001, 0x4E3001, 0x4E4001.
     */
    public static final int CLICK_TOP_ONLINE_FIRST_TAB_LIST = 0x4E1001;//item
    public static final int CLICK_TOP_ONLINE_FIRST_TAB_DOWN = 0x4E1002;
    public static final int CLICK_TOP_ONLINE_FIRST_TAB_UPDATE = 0x4E1003;
    public static final int CLICK_TOP_ONLINE_FIRST_TAB_RETRY = 0x4E1004;
    public static final int CLICK_TOP_ONLINE_FIRST_TAB_REFRESH = 0x4E1005;

    public static final int CLICK_TOP_ONLINE_SECOND_TAB = 0x4E0002;
    /**
     * 5120001 is 0x4E2001: 5120001 − 5115905 = 4096, one 0x1000 step above the first tab's items,
     * which are written in hex.
     */
    public static final int CLICK_TOP_ONLINE_SECOND_TAB_LIST = 5120001;//item
    public static final int CLICK_TOP_ONLINE_SECOND_TAB_DOWN = 5120002;
    public static final int CLICK_TOP_ONLINE_SECOND_TAB_UPDATE = 5120003;
    public static final int CLICK_TOP_ONLINE_SECOND_TAB_RETRY = 5120004;
    public static final int CLICK_TOP_ONLINE_SECOND_TAB_REFRESH = 5120005;

    public static final int CLICK_TOP_ONLINE_THIRD_TAB = 0x4E0003;
    /**
     * 5124097 is 0x4E3001.
     */
    public static final int CLICK_TOP_ONLINE_THIRD_TAB_LIST = 5124097;//item
    public static final int CLICK_TOP_ONLINE_THIRD_TAB_DOWN = 5124098;
    public static final int CLICK_TOP_ONLINE_THIRD_TAB_UPDATE = 5124099;
    public static final int CLICK_TOP_ONLINE_THIRD_TAB_RETRY = 5124100;
    public static final int CLICK_TOP_ONLINE_THIRD_TAB_REFRESH = 5124101;

    public static final int CLICK_TOP_ONLINE_FOURTH_TAB = 0x4E0004;
    /**
     * 5128193 is 0x4E4001.
     */
    public static final int CLICK_TOP_ONLINE_FOURTH_TAB_LIST = 5128193;//item
    public static final int CLICK_TOP_ONLINE_FOURTH_TAB_DOWN = 5128194;
    public static final int CLICK_TOP_ONLINE_FOURTH_TAB_UPDATE = 5128195;
    public static final int CLICK_TOP_ONLINE_FOURTH_TAB_RETRY = 5128196;
    public static final int CLICK_TOP_ONLINE_FOURTH_TAB_REFRESH = 5128197;

    /**
     * 0x4E0005 follows the four online tab codes at 0x4E0001 to 0x4E0004.
     */
    public static final int CLICK_TOP_ONLINE_TEXTLINK = 0x4E0005;

    //单机应用
    public static final int CLICK_TOP_SINGLE_FIRST_TAB = 0x4D0001;
    /**
     * The single rank codes mirror the online ones under 0x4D0000. Tabs are 0x4D0001 to 0x4D0004
     * and item blocks 0x4D1001, 0x4D2001 (5054465), 0x4D3001 (5058561) and 0x4D4001 (5062657).
     */
    public static final int CLICK_TOP_SINGLE_FIRST_TAB_LIST = 0x4D1001;//item
    public static final int CLICK_TOP_SINGLE_FIRST_TAB_DOWN = 0x4D1002;
    public static final int CLICK_TOP_SINGLE_FIRST_TAB_UPDATE = 0x4D1003;
    public static final int CLICK_TOP_SINGLE_FIRST_TAB_RETRY = 0x4D1004;
    public static final int CLICK_TOP_SINGLE_FIRST_TAB_REFRESH = 0x4D1005;

    public static final int CLICK_TOP_SINGLE_SECOND_TAB = 0x4D0002;
    /**
     * 5054465 − 5050369 = 4096, so this decimal block is 0x4D2001, right after the first tab's
     * 0x4D1001.
     */
    public static final int CLICK_TOP_SINGLE_SECOND_TAB_LIST = 5054465;//item
    public static final int CLICK_TOP_SINGLE_SECOND_TAB_DOWN = 5054466;
    public static final int CLICK_TOP_SINGLE_SECOND_TAB_UPDATE = 5054467;
    public static final int CLICK_TOP_SINGLE_SECOND_TAB_RETRY = 5054468;
    public static final int CLICK_TOP_SINGLE_SECOND_TAB_REFRESH = 5054469;

    public static final int CLICK_TOP_SINGLE_THIRD_TAB = 0x4D0003;
    public static final int CLICK_TOP_SINGLE_THIRD_TAB_LIST = 5058561;//item
    public static final int CLICK_TOP_SINGLE_THIRD_TAB_DOWN = 5058562;
    public static final int CLICK_TOP_SINGLE_THIRD_TAB_UPDATE = 5058563;
    public static final int CLICK_TOP_SINGLE_THIRD_TAB_RETRY = 5058564;
    public static final int CLICK_TOP_SINGLE_THIRD_TAB_REFRESH = 5058565;

    public static final int CLICK_TOP_SINGLE_FOURTH_TAB = 0x4D0004;
    public static final int CLICK_TOP_SINGLE_FOURTH_TAB_LIST = 5062657;//item
    public static final int CLICK_TOP_SINGLE_FOURTH_TAB_DOWN = 5062658;
    public static final int CLICK_TOP_SINGLE_FOURTH_TAB_UPDATE = 5062659;
    public static final int CLICK_TOP_SINGLE_FOURTH_TAB_RETRY = 5062660;
    public static final int CLICK_TOP_SINGLE_FOURTH_TAB_REFRESH = 5062661;

    public static final int CLICK_TOP_SINGLE_TEXTLINK = 0x4D0005;

    /**
     * tryfresh页
     */
    public static final int CLICK_TRYFRESH_NEW_FIRST = 1835023;
    /**
     * The tryfresh codes, spread over this block and the later tryfresh and fast-entry lines, fill
     * 0x1C0001 to 0x1C001B (1835009 to 1835035) with no repeats. Each "more" code is one below its
     * item, as 1835022 is below 1835023.
     */
    public static final int CLICK_TRYFRESH_NEW_FIRST_MORE = 1835022;
    /**
     * 0x1C0010 is 1835024, directly after the new-first item at 1835023 (0x1C000F).
     */
    public static final int CLICK_TRYFRASH_NEW_FIRST_DOWNLOAD = 0x1C0010;
    public static final int CLICK_TRYFRASH_NEW_FIRST_UPDATE = 0x1C0011;

    public static final int CLICK_TRYFRESH_EXCELLENTSELECTION = 1835032;
    /**
     * Excellent selection more and item are 0x1C0017 and 0x1C0018, and download and update follow
     * at 0x1C0019 and 0x1C001A.
     */
    public static final int CLICK_TRYFRESH_EXCELLENTSELECTION_MORE = 1835031;
    public static final int CLICK_TRYFRASH_EXCELLENTSELECTION_DOWNLOAD = 0x1C0019;
    public static final int CLICK_TRYFRASH_EXCELLENTSELECTION_UPDATE = 0x1C001a;

    /**
     * 0x1C001b is 1835035, the highest tryfresh slot. Hex digit case does not change the value.
     */
    public static final int CLICK_TRYFRASH_TEXTLINK = 0x1C001b;

    public static final int CLICK_TRYFRESH_HOT_SUBJECT = 1835018;
    /**
     * The hot subject group is 0x1C0009 to 0x1C000D and the hanization group 0x1C0012 to 0x1C0016,
     * each laid out as more, item, four icon, download, update.
     */
    public static final int CLICK_TRYFRESH_HOT_SUBJECT_MORE = 1835017;
    public static final int CLICK_TRYFRESH_HOT_SUBJECT_FOUR_ICON = 1835019;
    public static final int CLICK_TRYFRESH_HOT_SUBJECT_FOUR_ICON_DOWNLOAD = 1835020;
    public static final int CLICK_TRYFRESH_HOT_SUBJECT_FOUR_ICON_UPDATE = 1835021;
    public static final int CLICK_TRYFRESH_HANIZATION = 1835027;
    public static final int CLICK_TRYFRESH_HANIZATION_MORE = 1835026;
    public static final int CLICK_TRYFRESH_HANIZATION_FOUR_ICON = 1835028;
    public static final int CLICK_TRYFRESH_HANIZATION_FOUR_ICON_DOWNLOAD = 1835029;
    public static final int CLICK_TRYFRESH_HANIZATION_FOUR_ICON_UPDATE = 1835030;


    /**
     * The gift list and gift more are 0x1C0005 and 0x1C0004.
     */
    public static final int CLICK_TRYFRESH_GIFT_LIST = 1835013;
    public static final int CLICK_TRYFRESH_GIFT_MORE = 1835012;

    public static final int CLICK_NEWS_DETAILS_ITEM = 33751043; //新闻详情
    /**
     * The news detail codes put the item at 0x2030003, with download and update below it at
     * 0x2030001 and 0x2030002. The raiders and content detail groups use the same layout.
     */
    public static final int CLICK_NEWS_DETAILS_DOWNLOAD = 33751041;
    public static final int CLICK_NEWS_DETAILS_UPDATE = 33751042;

    //攻略
    public static final int CLICK_RAIDERS_LIST = 33554433;
    /**
     * The raiders list is 0x2000001, and its detail codes are 0x2010003 for the item and 0x2010001
     * and 0x2010002 for download and update.
     */
    public static final int CLICK_RAIDERS_DETAILS_ITEM = 33619971; //攻略详情
    public static final int CLICK_RAIDERS_DETAILS_DOWNLOAD = 33619969;
    public static final int CLICK_RAIDERS_DETAILS_UPDATE = 33619970;

    /**
     * The soaring ranking run is 0x1F0001 to 0x1F000D (2031617 to 2031629). The
     * CLICK_HOME_SOARING_ codes below reuse 0x1F0001 to 0x1F000C one for one, so a home soaring
     * event and the ranking event of the same suffix carry the same number.
     */
    public static final int CLICK_SOARING_APP_RANKING_LIST = 0x1F0001;
    public static final int CLICK_SOARING_APP_RANKING_DOWN = 0x1F0002;
    public static final int CLICK_SOARING_APP_RANKING_UPDATE = 0x1F0003;
    public static final int CLICK_SOARING_APP_RANKING_RETRY = 0x1F0004;
    public static final int CLICK_SOARING_APP_RANKING_REFRESH = 0x1F0005;
    public static final int CLICK_SOARING_APP_RANKING_BANNER = 0x1F0006;
    public static final int CLICK_SOARING_APP_RANKING_BANNER_DOWN = 0x1F0007;
    public static final int CLICK_SOARING_APP_RANKING_BANNER_UPDATE = 0x1F0008;
    public static final int CLICK_SOARING_APP_RANKING_BANNER_RETRY = 0x1F0009;
    public static final int CLICK_SOARING_APP_RANKING_BANNER_ACTION = 0x1F000a;
    public static final int CLICK_SOARING_APP_RANKING_BANNER_FOUR_ICON = 0x1f000b; //点击四个icon
    public static final int CLICK_SOARING_APP_RANKING_FAST_ENTRY = 0x1f000c;
    /**
     * 2031629 is 0x1F000D, the only slot of the soaring run with no CLICK_HOME_SOARING_
     * counterpart.
     */
    public static final int CLICK_SOARING_APP_TEXTLINK = 2031629;

    /**
     * 50331650 is 0x3000002, next to the new-server tab at 0x3000001. The open-test item codes run
     * 0x3020001 to 0x302000F (50462721 to 50462735).
     */
    public static final int CLICK_OPEN_TEST_TAB = 50331650;//开测页tab
    public static final int CLICK_OPEN_TEST_ITEM = 50462721;//开测页列表项
    public static final int CLICK_OPEN_TEST_DOWNLOAD = 50462722;// 下载
    public static final int CLICK_OPEN_TEST_UPDATE = 50462723;//更新
    public static final int CLICK_OPEN_TEST_RETRY = 50462724;// 重试
    public static final int CLICK_OPEN_TEST_ALARM = 50462725;// 添加闹钟
    public static final int CLICK_OPEN_TEST_CANCEL_ALARM = 50462726;// 删除闹钟
    public static final int CLICK_OPEN_TEST_BANNER = 50462727;// banner
    public static final int CLICK_OPEN_TEST_BANNER_DOWN = 50462728;// banner下载
    public static final int CLICK_OPEN_TEST_BANNER_UPDATE = 50462729;// banner更新
    public static final int CLICK_OPEN_TEST_BANNER_RETRY = 50462730;// banner重试
    public static final int CLICK_OPEN_TEST_BANNER_ACTION = 50462731;// banner action
    public static final int CLICK_OPEN_TEST_BANNER_MULTIPLE_ICON= 50462732;// banner四个标签，广告常用
    /**
     * 50462733 is 0x302000D, after the banner four-label code at 0x302000C.
     */
    public static final int CLICK_OPEN_TEST_GRAB = 50462733;
    public static final int CLICK_OPEN_TEST_NEWS = 50462734;//头条新闻
    public static final int CLICK_OPEN_TEST_VIDEO = 50462735;//第一个视频

    /**
     * The well-chosen codes are 0x2950001 to 0x2950005, in the list, download, update, retry,
     * refresh order.
     */
    public static final int CLICK_WELL_CHOSEN_LIST = 43319297;
    public static final int CLICK_WELL_CHOSEN_DOWN = 43319298;
    public static final int CLICK_WELL_CHOSEN_UPDATE = 43319299;
    public static final int CLICK_WELL_CHOSEN_RETRY = 43319300;
    public static final int CLICK_WELL_CHOSEN_REFRESH = 43319301;

    /**
     * The leading zero in 0x01400001 does not change the value, which is 20971521.
     */
    public static final int CLICK_POP_AD = 0x01400001; //主页弹出广告

    /**
     * The subscribe-app run is 0x3510001 to 0x3510007, with subscribe and unsubscribe at 2 and 3
     * before download and update.
     */
    public static final int CLICK_SUBSRIBE_APP_ACTION_ITEM = 55640065;
    public static final int CLICK_SUBSRIBE_APP_ACTION_DO_SUB = 55640066;
    public static final int CLICK_SUBSRIBE_APP_ACTION_DONE_SUB = 55640067;
    public static final int CLICK_SUBSRIBE_APP_ACTION_DOWNLOAD = 55640068;
    public static final int CLICK_SUBSRIBE_APP_ACTION_UPDATE = 55640069;
    public static final int CLICK_SUBSRIBE_APP_ACTION_NEWS = 55640070;
    public static final int CLICK_SUBSRIBE_APP_ACTION_RAIDER = 55640071;

    /**
     * The first-release codes are 0x3710001 to 0x3710004.
     */
    public static final int CLICK_FIRST_RELEASE_APPS_ITEM = 57737217;
    public static final int CLICK_FIRST_RELEASE_APPS_DOWNLOAD = 57737218;
    public static final int CLICK_FIRST_RELEASE_APPS_UPDATE = 57737219;
    public static final int CLICK_FIRST_RELEASE_APPS_RETRY = 57737220;

    /**
     * The privilege envelope codes are 0x2890001 to 0x2890005.
     */
    public static final int CLICK_PRIVILEGE_ENVELOP_ITEM = 42532865;
    public static final int CLICK_PRIVILEGE_ENVELOP_DOWN = 42532866;
    public static final int CLICK_PRIVILEGE_ENVELOP_UPDATE = 42532867;
    public static final int CLICK_PRIVILEGE_ENVELOP_RETRY = 42532868;
    public static final int CLICK_PRIVILEGE_ENVELOP_REFRESH = 42532869;

    /**
     * 0x020001c is 0x20001C, which is 2097180. The shortcut code on the next line, 0x2020001, is
     * 33685505, so despite the similar spelling they share no run.
     */
    public static final int CLICK_BANNER_LABEL = 0x020001c;
    public static final int CLICK_SHORTCUT_ITEM = 0x2020001;//首页快捷方式
    public static final int CLICK_SHORTCUT_DOWNLOAD = 0x2020002;//首页快捷方式下载
    public static final int CLICK_SHORTCUT_UPDATE = 0x2020003;//首页快捷方式跟新
    public static final int CLICK_SHORTCUT_SEARCH = 0x2020004;//首页快捷方式搜索
    /**
     * 131078 is 0x20006. From 131073 (0x20001) to 131103 (0x2001F), the push and launch codes
     * spread across this block, the daily-surprise block and the last two lines of the class fill
     * the run except 131100 (0x2001C).
     */
    public static final int CLICK_QR_LAUNCH = 131078;  //二维码唤起
    public static final int CLICK_LAUNCH_PUSH = 131101; //拉活
    /**
     * 0X1500001 is 22020097, unrelated to the 0x150001 subject codes. An upper-case X is valid
     * Java hex notation.
     */
    public static final int CLICK_RECOMMEND_INSTALL = 0X1500001;  //添加桌面推荐
    /**
     * The downloaded codes are 0x1320001 to 0x1320004, next to the downloading runs below at
     * 0x1300001 for tabs and 0x1310001 for actions.
     */
    public static final int CLICK_DOWNLOADED_DETAIL = 0X1320001; //详情页
    public static final int CLICK_DOWNLOADED_RECOMMEND_LIST = 0X1320002; //推荐列表
    public static final int CLICK_DOWNLOADED_RECOMMEND_LIST_DOWNLOAD = 0X1320003; //下载
    public static final int CLICK_DOWNLOADED_RECOMMEND_LIST_UPDATE = 0X1320004; //更新

    /**
     * The downloading and downloaded tabs are 0x1300001 and 0x1300002.
     */
    public static final int CLICK_DOWNLOADING_TAB = 19922945;
    public static final int CLICK_DOWNLOADINGED_TAB = 19922946;
    /**
     * The downloading actions are 0x1310001 to 0x1310005.
     */
    public static final int CLICK_DOWNLOADING_RETRY = 19988481;
    public static final int CLICK_DOWNLOADING_DETAIL = 19988482; //详情页
    public static final int CLICK_DOWNLOADING_RECOMMEND_LIST = 19988483;
    public static final int CLICK_DOWNLOADING_RECOMMEND_LIST_DOWNLOAD = 19988484;
    public static final int CLICK_DOWNLOADING_RECOMMEND_LIST_UPDATE = 19988485;

    //每日惊喜
    public static final int CLICK_SUBSCRIBE_SILENT_DOWNLOAD_PUSH = 131097; //点击每日惊每日惊喜推送地址
    /**
     * 131083 is 0x2000B, and the notify and show codes below are 0x2001A and 0x2001B. The line
     * above this holds 0x20019.
     */
    public static final int CLICK_ONLY_SILENT_DOWNLOAD_PUSH = 131083; //点击每日惊每日惊喜推送(不包含通知）地址
    public static final int CLICK_SUBSCRIBE_NOTIFY = 131098; //点击每日惊每日惊喜通知
    /**
     * The SHOW_ prefix does not move it out of the push run: 131099 is 0x2001B.
     */
    public static final int SHOW_SUBSCRIBE_NOTIFY = 131099; // 标准推送
    //自动搜索框
    public static final int CLICK_AUTO_WORD = 6291463;


    /**
     * The shortcut-push codes take 0x20010 to 0x20014: download 0x20010, detail 0x20011, install
     * 0x20012, open 0x20013, action 0x20014. The three trigger codes and the first launch code
     * below fill 0x20015 to 0x20018.
     */
    public static final int PUSH_SHORTCUT_ICON_DOWN = 131088; //创建桌面通知下载
    public static final int PUSH_SHORTCUT_ICON_INSTALL = 131090; //安装二次通知
    public static final int PUSH_SHORTCUT_ICON_DETAIL = 131089; //查看二次通知
    public static final int PUSH_SHORTCUT_ICON_ACTION = 131092; //点击通知栏
    public static final int PUSH_SHORTCUT_ICON_OPEN = 131091; //启动
    public static final int TRIGER_SILENT_DOWNLOAD_INSTALL = 131093; //行为触发安装
    public static final int TRIGER_DOWNLOAD_INSTALL = 131094; //行为触发安装
    public static final int TMS_GUIDE_DOWNLOAD_INSTALL = 131095; // tms指引安装
    public static final int FIRST_LAUNCH_PAGE_WHEN_INSTALL = 131096; //安装后第一次进入

    /**
     * 131074 is 0x20002, and the silent update on the next line is 131073, 0x20001, the lowest
     * value of the push run.
     */
    public static final int CLICK_SILENT_DOWNLOAD_PUSH = 131074; // 推送下载
    public static final int CLICK_SILENT_UPDATE = 131073; // 更新
    public static final int CLICK_SILENT_DOWNLOAD_BANNER = 131081; // 首页Banner下载
    public static final int CLICK_SILENT_DOWNLOAD_POP = 131075; // 弹出框下载
    public static final int CLICK_SILENT_SELF_UPDATE = 131076; // 自更新
    public static final int CLICK_DOWNLOAD_FROM_BROWSER = 131079; // 浏览器分享下载
    public static final int CLICK_DOWNLOAD_SHARE_URL = 131080; // 分享链接作为通知下载
    /**
     * 131084 to 131087 fill 0x2000C to 0x2000F, after the push-only code at 0x2000B.
     */
    public static final int ANZHI_AUTO_INSTALL = 131084; //自动安装
    public static final int BAIDU_GUIDE_DOWNLOAD_INSTALL = 131085; //引导下载安装
    public static final int CALL_DOWNLOAD_SERVICE = 131086; //调用下载服务
    public static final int RENEW_DOWNLOAD = 131087; //更新下载
    /**
     * 131103 is 0x2001F, the top of the push run.
     */
    public static final int CLICK_FOLLOW_BTN = 131103; //关注按钮

    //********************tryfresh*************************************//
    public static final int CLICK_TRYFRESH_ROB_CANCEL_SCHEDULE = 1835016;//tryfrash专属抢礼包取消预约
    /**
     * The madden item is 0x1C0003 and madden more 0x1C0002. The rob gift and schedule codes below
     * are 0x1C0006 and 0x1C0007, and the cancel above is 0x1C0008.
     */
    public static final int CLICK_TRYFRESH_MADDEN = 1835011;
    public static final int CLICK_TRYFRESH_MADDEN_MORE = 1835010;
    public static final int CLICK_TRYFRESH_ROB_GIFT = 1835014; // 抢礼包
    public static final int CLICK_TRYFRESH_ROB_SCHEDULE = 1835015; // 预约

    /**
     * 官方精选
     */
    public static final int CLICK_TRYFRESH_FAST_ENTRY = 1835009;
    /**
     * The packet-assistant codes form one run across the file: ads 0x3520001, fast entry
     * 0x3520002, news more 0x3520003, news item 0x3520004, and banner codes 0x3520005 to 0x352000A
     * declared near the manage codes.
     */
    public static final int CLICK_PACKET_ASSIST_FAST_ENTERY = 55705602;
    public static final int CLICK_PACKET_ASSIST_NEWS_MORE = 55705603;
    public static final int CLICK_PACKET_ASSIST_NEWS_ITEM = 55705604;
    public static final int CLICK_PACKET_ASSIST_ADS = 55705601;
    /**
     * The gift-center tabs are 0x29D0001 to 0x29D0003. The my-game recommend item opens 0x29E0001,
     * and the action item later opens 0x2A00001.
     */
    public static final int CLICK_MY_GAME_TAB = 43843585;
    public static final int CLICK_GIFT_CENTER_TAB = 43843586;
    public static final int CLICK_ANZHI_ACTION_TAB = 43843587;
    public static final int CLICK_MY_GAME_RECOMMEND_ITEM = 43909121;
    /**
     * The gift-center run 0x29F0001 to 0x29F000A has two parallel halves. The installed half is
     * item, obtain, reserve, cancel, exchange at 1 to 5, and the recommend half repeats that order
     * at 6 to A.
     */
    public static final int CLICK_GIFT_CENTER_INSTALLED_ITEM = 43974657;
    public static final int CLICK_GIFT_CENTER_INSTALLED_OBTAIN_GIFT = 43974658;//精选礼包
    public static final int CLICK_GIFT_CENTER_INSTALLED_RESREVE_GIFT = 43974659; //预约单个礼包
    public static final int CLICK_GIFT_CENTER_INSTALLED_CANCLE_RESERVE_GIFT = 43974660; //取消预约单个礼包
    public static final int CLICK_GIFT_CENTER_INSTALLED_OBTAIN_GIFT_NEW_OBTAIN = 43974661; //兑换礼包
    public static final int CLICK_GIFT_CENTER_RECOMMEND_ITEM = 43974662;
    public static final int CLICK_GIFT_CENTER_RECOMMEND_OBTAIN_GIFT = 43974663;//精选礼包
    public static final int CLICK_GIFT_CENTER_RECOMMEND_RESREVE_GIFT = 43974664;
    public static final int CLICK_GIFT_CENTER_RECOMMEND_CANCLE_RESERVE_GIFT = 43974665;
    public static final int CLICK_GIFT_CENTER_RECOMMEND_OBTAIN_GIFT_NEW_OBTAIN = 43974666;
    public static final int CLICK_ANZHI_ACTION_ITEM = 44040193;


    /**
     * The gift-home run is 0x2A10001 to 0x2A1000B. The new-gift code declared first holds
     * 0x2A10005, and the suggest codes take 0x2A10006 to 0x2A1000B.
     */
    public static final int CLICK_GIFT_HOME_NEW_GIFT = 44105733;//新礼包
    public static final int CLICK_GIFT_HOME_RECOMMEND_PIC = 44105729;//推荐  图片推荐
    public static final int CLICK_GIFT_HOME_SEARCH = 44105730;//搜索  礼包
    public static final int CLICK_GIFT_HOME_ITEM_INSTALLED_GAME = 44105731;//已安装游戏
    public static final int CLICK_GIFT_HOME_ITEM_WELL_CHOSEN = 44105732;//精选礼包
    public static final int CLICK_GIFT_HOME_REALSEARCH_SUGGEST_LIST = 44105734;//搜索建议列表
    public static final int CLICK_GIFT_HOME_REALSEARCH_SUGGEST_RECEIVE = 44105735; //礼包领取
    public static final int CLICK_GIFT_HOME_REALSEARCH_SUGGEST_RESERVE = 44105736;//礼包预约
    public static final int CLICK_GIFT_HOME_REALSEARCH_SUGGEST_CANCEL_RESERVE = 44105737;//礼包取消
    public static final int CLICK_GIFT_HOME_REALSEARCH_SUGGEST_OBTAIN = 44105738;//兑换
    public static final int CLICK_GIFT_HOME_REALSEARCH_SUGGEST_STRING = 44105739;//文字链

    //大家都在聊
    public static final int CLICK_ALL_TALK_LIST_ITEM = 44171265;
    /**
     * The all-talk codes are 0x2A20001 to 0x2A20006.
     */
    public static final int CLICK_ALL_TALK_LINK_AREA = 44171266;
    public static final int CLICK_ALL_TALK_COMMENT_ICON = 44171267;
    public static final int CLICK_ALL_TALK_HIGH_OPINON_ICON = 44171268;
    public static final int CLICK_ALL_TALK_APP_DOWNLOAD = 44171269;
    public static final int CLICK_ALL_TALK_APP_UPDATE = 44171270;

    //礼包搜索
    public static final int CLICK_GIFT_SEARCH_RESULT_LIST = 52428801;
    /**
     * The gift search run is 0x3200001 to 0x320000C. Its suggest codes at 7 to C repeat the order
     * of the gift-home suggest codes at 0x2A10006 to 0x2A1000B.
     */
    public static final int CLICK_GIFT_SEARCH_RESULT_GIFT = 52428802;
    public static final int CLICK_GIFT_SEARCH_RESULT_RESERVE_GIFT = 52428803;
    public static final int CLICK_GIFT_SEARCH_RESULT_CANCEL_RESERVE_GIFT = 52428804;
    public static final int CLICK_GIFT_SEARCH_RESULT_OBTAIN = 52428805;
    public static final int CLICK_GIFT_SEARCH_RESULT_WELL_CHOSEN = 52428806;
    public static final int CLICK_GIFT_REALSEARCH_SUGGEST_LIST = 52428807;
    public static final int CLICK_GIFT_REALSEARCH_SUGGEST_RECEIVE = 52428808;
    public static final int CLICK_GIFT_REALSEARCH_SUGGEST_RESERVE = 52428809;
    public static final int CLICK_GIFT_REALSEARCH_SUGGEST_CANCEL_RESERVE = 52428810;
    public static final int CLICK_GIFT_REALSEARCH_SUGGEST_OBTAIN = 52428811;
    public static final int CLICK_GIFT_REALSEARCH_SUGGEST_STRING = 52428812;

    /**
     * The my-gift-area tabs are 0x180001 to 0x180005. Their list runs use 0x190001, 0x1A0001,
     * 0x1B0001, 0x1D0001 and 0x1E0001, skipping 0x1C0001 because the tryfresh codes already use
     * that run.
     */
    public static final int CLICK_MY_GIFT_AREA_FIRST_TAB = 0x180001;
    public static final int CLICK_MY_GIFT_AREA_FIRST_GIFT_LIST = 0x190001;
    public static final int CLICK_MY_GIFT_AREA_FIRST_RECEIVE_GIFT= 0x190002;
    public static final int CLICK_MY_GIFT_AREA_FIRST_RESERVE_GIFT= 0x190003;//预约
    public static final int CLICK_MY_GIFT_AREA_FIRST_CANCEL_RESERVE_GIFT = 0x190004;//取消预约
    public static final int CLICK_MY_GIFT_AREA_FIRST_RECEIVE_GIFT_NEW_OBTAIN= 0x190005;

    public static final int CLICK_MY_GIFT_AREA_SECOND_TAB = 0x180002;
    /**
     * 1703937 is 0x1A0001: 26 × 65536 + 1. It is written in decimal while the first tab's run uses
     * hex.
     */
    public static final int CLICK_MY_GIFT_AREA_SECOND_GIFT_LIST = 1703937;
    public static final int CLICK_MY_GIFT_AREA_SECOND_RECEIVE_GIFT= 1703938;
    public static final int CLICK_MY_GIFT_AREA_SECOND_RESERVE_GIFT= 1703939;//预约
    public static final int CLICK_MY_GIFT_AREA_SECOND_CANCEL_RESERVE_GIFT = 1703940;//取消预约
    public static final int CLICK_MY_GIFT_AREA_SECOND_RECEIVE_GIFT_NEW_OBTAIN= 1703941;


    public static final int CLICK_MY_GIFT_AREA_THIRD_TAB = 0x180003;
    /**
     * 1769473 is 0x1B0001.
     */
    public static final int CLICK_MY_GIFT_AREA_THIRD_GIFT_LIST = 1769473;
    public static final int CLICK_MY_GIFT_AREA_THIRD_RECEIVE_GIFT= 1769474;
    public static final int CLICK_MY_GIFT_AREA_THIRD_RESERVE_GIFT= 1769475;//预约
    public static final int CLICK_MY_GIFT_AREA_THIRD_CANCEL_RESERVE_GIFT = 1769476;//取消预约
    public static final int CLICK_MY_GIFT_AREA_THIRD_RECEIVE_GIFT_NEW_OBTAIN= 1769477;

    public static final int CLICK_MY_GIFT_AREA_FORTH_TAB = 0x180004;
    /**
     * The fourth tab skips to 0x1D0001, past the 0x1C0000 tryfresh run.
     */
    public static final int CLICK_MY_GIFT_AREA_FORTH_GIFT_LIST = 0x1D0001;
    public static final int CLICK_MY_GIFT_AREA_FORTH_RECEIVE_GIFT= 0x1D0002;
    public static final int CLICK_MY_GIFT_AREA_FORTH_RESERVE_GIFT= 0x1D0003;//预约
    public static final int CLICK_MY_GIFT_AREA_FORTH_CANCEL_RESERVE_GIFT = 0x1D0004;//取消预约
    public static final int CLICK_MY_GIFT_AREA_FORTH_RECEIVE_GIFT_NEW_OBTAIN= 0x1D0005;

    public static final int CLICK_MY_GIFT_AREA_FIFTH_TAB = 0x180005;
    /**
     * The fifth tab is 0x1E0001 to 0x1E0005. Its exchange code is at suffix 5 like the other tabs,
     * despite its different name ending.
     */
    public static final int CLICK_MY_GIFT_AREA_FIFTH_GIFT_LIST = 0x1E0001;
    public static final int CLICK_MY_GIFT_AREA_FIFTH_RECEIVE_GIFT= 0x1E0002;
    public static final int CLICK_MY_GIFT_AREA_FIFTH_RESERVE_GIFT= 0x1E0003;//预约
    public static final int CLICK_MY_GIFT_AREA_FIFTH_CANCEL_RESERVE_GIFT = 0x1E0004;//取消预约
    public static final int CLICK_MY_GIFT_AREA_FIFTH_RECEIVE_GIFT_NEW_OBTAINT= 0x1E0005;



    /**
     * The my-gift run is 0x1700001 to 0x1700005, with the game tab at 0x1700006 and the app tab,
     * written 24117255, at 0x1700007.
     */
    public static final int CLICK_MY_GIFT_OPEN = 0x1700001;
    public static final int CLICK_MY_GIFT_DOWN = 0x1700002;
    public static final int CLICK_MY_GIFT_DEL = 0x1700003;
    public static final int CLICK_MY_GIFI_ITEM = 0x1700004;
    public static final int CLICK_MY_GIFT_ENTER = 0x1700005;
    public static final int CLICK_MY_GIFT_APP_TAB = 24117255;
    /**
     * The app codes are 0x1720001 to 0x1720006. Delete (0x1720003) is declared among the game
     * codes below.
     */
    public static final int CLICK_MY_GIFT_APP_OPEN = 24248321;
    public static final int CLICK_MY_GIFT_APP_DOWN = 24248322;
    public static final int CLICK_MY_GIFT_APP_ENTER = 24248325;
    public static final int CLICK_MY_GIFT_APP_ITEM = 24248324;
    public static final int CLICK_MY_GIFT_APP_OBTAINMORE = 24248326;

    public static final int CLICK_MY_GIFT_GAME_TAB = 0x1700006;
    public static final int CLICK_MY_GIFT_APP_DEL = 24248323;
    /**
     * The game codes are 0x1710001 to 0x1710006 in the order open, download, delete, item, enter,
     * obtain more. The app run uses the same layout.
     */
    public static final int CLICK_MY_GIFT_GAME_OPEN = 24182785;
    public static final int CLICK_MY_GIFT_GAME_DOWN = 24182786;
    public static final int CLICK_MY_GIFT_GAME_DEL = 24182787;
    public static final int CLICK_MY_GIFT_GAME_ENTER = 24182789;
    public static final int CLICK_MY_GIFT_GAME_ITEM = 24182788;
    public static final int CLICK_MY_GIFT_GAME_OBTAINMORE = 24182790;


    /**
     * 0x180006 continues the my-gift-area tab run at 0x180001 to 0x180005.
     */
    public static final int CLICK_MY_GIFT_OBTAIN_DIALOG_DOWNLOAD = 0x180006;

    //更多礼包
    public static final int CLICK_MORE_GIFT_ITEM= 4849665;
    /**
     * The more-gift run uses 0x4A0001, 0x4A0002, 0x4A0003, 0x4A0004 and 0x4A0006. Receive is 3
     * while schedule is 2, and no code in the block takes 0x4A0005.
     */
    public static final int CLICK_MORE_GIFT_RECEIVE_GIFT = 4849667;
    public static final int CLICK_MORE_GIFT_SCHEDULT = 4849666;
    public static final int CLICK_MORE_GIFT_CANCEL_SCHEDULT = 4849668;
    public static final int CLICK_MORE_GIFT_OBTAIN_GIFT_NEW_OBTAIN= 4849670;
    //根据包名日期来获取礼包
    public static final int CLICK_NEW_GIFT_BY_PKG_DATE_LIST= 44236801;
    /**
     * The package-date gift run is 0x2A30001 to 0x2A30005, after the all-talk run at 0x2A20000.
     */
    public static final int CLICK_NEW_GIFT_BY_PKG_DATE_RECEIVE_GIFT = 44236802;
    public static final int CLICK_NEW_GIFT_BY_PKG_DATE_RESERVE_GIFT = 44236803;
    public static final int CLICK_NEW_GIFT_BY_PKG_DATE_CANCEL_RESERVE_GIFT = 44236804;
    public static final int CLICK_NEW_GIFT_BY_PKG_DATE_RECEIVE_GIFT_NEW_OBTAIN= 44236805;
    //我的礼包详情页
    public static final int CLICK_MYGIFT_DETAIL_LAUNCH= 4784129;
    /**
     * The my-gift detail run is 0x490001 to 0x490007, just below the more-gift run at 0x4A0000.
     */
    public static final int CLICK_MYGIFT_DETAIL_DOWNLOAD = 4784130;
    public static final int CLICK_MYGIFT_DETAIL_SCHEDULE = 4784131;
    public static final int CLICK_MYGIFT_DETAIL_RECEIVE = 4784132;
    public static final int CLICK_MYGIFT_DETAIL_CANCEL_SCHEDULE = 4784133;
    public static final int CLICK_MYGIFT_DETAIL_MORE = 4784134;
    public static final int CLICK_MYGIFT_DETAIL_OTHER= 4784135;
    // 首页操作区赋值
    public static final int CLICK_HOME_RECOMMEND_TAB = 0x100001;//首页——精品推荐
    /**
     * 1048578 is 0x100002, so the home tabs are 0x100001 recommend, 0x100002 new, 0x100003
     * necessary and 0x100005 try fresh, mixing decimal and hex.
     */
    public static final int CLICK_HOME_NEW_TAB = 1048578;//首页——最新
    public static final int CLICK_HOME_TRY_FRESH_TAB = 0x100005;//首页——尝鲜
    public static final int CLICK_HOME_NECESSARY_TAB = 0x100003;//首页——必备
    /**
     * The home recommend list is 0x110001 to 0x110004 and the ad 0x110006. The banner set starts
     * at 1114123, 0x11000B.
     */
    public static final int CLICK_HOME_RECOMMEND_LIST = 0x110001;
    public static final int CLICK_HOME_RECOMMEND_DOWN = 0x110002;
    public static final int CLICK_HOME_RECOMMEND_UPDATE = 0x110003;
    public static final int CLICK_HOME_RECOMMEND_RETRY = 0x110004;
    public static final int CLICK_HOME_RECOMMEND_AD = 0x110006;//广告
    public static final int CLICK_HOME_RECOMMEND_BANNER = 1114123;//banner
    public static final int CLICK_HOME_RECOMMEND_BANNER_DOWN = 1114124;//bannerdown
    public static final int CLICK_HOME_RECOMMEND_BANNER_UPDATE = 1114125;// bannerupdate

    public static final int CLICK_HOME_RECOMMEND_BANNER_RETRY = 1114126;//  bannerretry
    public static final int CLICK_HOME_RECOMMEND_BANNER_ACTION = 1114127;//   bannerone count
    public static final int CLICK_HOME_RECOMMEND_BANNER_FOUR_ICON = 1114128;// 4 count
    public static final int CLICK_HOME_RECOMMEND_TEXT_LINK = 1114129; //首页热词
    public static final int CLICK_HOME_RECOMMEND_FAST_ENTRY = 1114130; //首页推荐页快捷入口
    /**
     * MOVE_HOME_POP_GIF takes 0x110013, a slot of the click run despite its prefix. The
     * bottom-action codes declared later fill 0x110014 and 0x110015.
     */
    public static final int MOVE_HOME_POP_GIF = 1114131; //首页弹出gif
    /**
     * 1114134 and 1114135 are 0x110016 and 0x110017.
     */
    public static final int CLICK_HOME_RECOMMEND_FAILED_REFRESH = 1114134; //首页推荐加载失败刷新
    public static final int CLICK_HOME_RECOMMEND_PULL_REFRESH = 1114135; //首页推荐下拉刷新

    /**
     * The installed-recommend run is 0x8300001 to 0x830000C (137363457 to 137363468). Its list
     * actions are declared later: download, update and retry at 2 to 4, list action at 5 and
     * banner at 6.
     */
    public static final int CLICK_INSTALLED_RECOMMEND_LIST = 137363457;
    public static final int CLICK_INSTALLED_RECOMMEND_BANNER_DOWN = 137363463;
    public static final int CLICK_INSTALLED_RECOMMEND_BANNER_UPDATE= 137363464;
    public static final int CLICK_INSTALLED_RECOMMEND_BANNER_RETRY = 137363465;
    public static final int CLICK_INSTALLED_RECOMMEND_BANNER_ACTION = 137363466;   //bannerone count
    public static final int CLICK_INSTALLED_RECOMMEND_FOUR_ICON = 137363467;// 4 count
    public static final int CLICK_INSTALLED_RECOMMEND_FAST_ENTRY = 137363468; //已安装推荐快捷入口


    public static final int CLICK_INSTALLED_RECOMMEND_LIST_DOWN = 137363458;
    public static final int CLICK_INSTALLED_RECOMMEND_LIST_UPDATE = 137363459;
    public static final int CLICK_INSTALLED_RECOMMEND_LIST_RETRY = 137363460;

    /**
     * The banner is 0x8300006 and its action 0x8300005, declared in the reverse order of their
     * values.
     */
    public static final int CLICK_INSTALLED_RECOMMEND_LIST_BANNER = 137363462;//banner
    public static final int CLICK_INSTALLED_RECOMMEND_LIST_ACTION = 137363461;//banner action
    /**
     * 1114132 and 1114133 are 0x110014 and 0x110015, filling the gap between the pop gif code and
     * the refresh codes of the home recommend run.
     */
    public static final int CLICK_HOME_BOTTOM_RECOMMEND_ACTION = 1114132;//底部链接
    public static final int CLICK_HOME_BOTTOM_RECOMMEND_ACTION_DOWNLOAD = 1114133;//底部链接下载

    /**
     * The home necessary run is 0x130001 to 0x13000C. Textlink and fast entry take 0x130006 and
     * 0x130007, and the banner set starts at 0x130008.
     */
    public static final int CLICK_HOME_NECESSARY_LIST = 1245185;
    public static final int CLICK_HOME_NECESSARY_DOWN = 1245186;
    public static final int CLICK_HOME_NECESSARY_UPDATE = 1245187;
    public static final int CLICK_HOME_NECESSARY_RETRY = 1245188;

    public static final int CLICK_HOME_NECESSARY_REFRESH = 1245189;
    public static final int CLICK_HOME_NECESSARY_BANNER = 1245192;
    public static final int CLICK_HOME_NECESSARY_BANNER_DOWN = 1245193;
    public static final int CLICK_HOME_NECESSARY_BANNER_UPDATE = 1245194;
    public static final int CLICK_HOME_NECESSARY_BANNER_RETRY= 1245195;

    public static final int CLICK_HOME_NECESSARY_BANNER_ACTION= 1245196;
    public static final int CLICK_HOME_NECESSARY_TEXTLINK = 1245190;//文字链
    public static final int CLICK_HOME_NECESSARY_FAST_ENTRY = 1245191; //首页必备快捷入口

    /**
     * Each CLICK_HOME_SOARING_ code has the same value as the CLICK_SOARING_APP_RANKING_ code with
     * the same suffix, so an event id alone does not say which of the two was meant.
     */
    public static final int CLICK_HOME_SOARING_LIST = 0x1F0001;
    public static final int CLICK_HOME_SOARING_DOWN = 0x1F0002;
    public static final int CLICK_HOME_SOARING_UPDATE = 0x1F0003;
    public static final int CLICK_HOME_SOARING_RETRY = 0x1F0004;
    public static final int CLICK_HOME_SOARING_REFRESH = 0x1F0005;
    public static final int CLICK_HOME_SOARING_BANNER = 0x1F0006;
    public static final int CLICK_HOME_SOARING_BANNER_DOWN = 0x1F0007;
    public static final int CLICK_HOME_SOARING_BANNER_UPDATE = 0x1F0008;
    public static final int CLICK_HOME_SOARING_BANNER_RETRY = 0x1F0009;
    public static final int CLICK_HOME_SOARING_BANNER_ACTION = 0x1F000a;
    public static final int CLICK_HOME_SOARING_BANNER_FOUR_ICON = 0x1f000b; //首页飙升点击四个icon
    public static final int CLICK_HOME_SOARING_FAST_ENTRY = 0x1f000c; //首页飙升点击快捷入口

    // 抽奖页点击
    public static final int CLICK_LOTTERY_GIFT_DOWNLOAD = 39583745;//抽奖页--下载按钮
    /**
     * The lottery-page submit is 0x25A0001 and the download above is 0x25C0001. They slot into the
     * points-wall runs 0x2550001 to 0x25C0001.
     */
    public static final int CLICK_LOTTERY_GIFT_SUBMIT = 39452673;//抽奖页--兑换按钮

    /************************专题详情新ITEM****************************/
    public static final int CLICK_CONTENT_DETIALS_ITEM= 33882115;//专题新ITEM界面点击item
    /**
     * The content detail run is 0x2050001 to 0x2050005, with download at 1, update 2, item 3 and
     * the two SEM codes at 4 and 5.
     */
    public static final int CLICK_CONTENT_DETAILS_DOWNLOAD = 33882113;//专题新ITEM点击下载按钮
    public static final int CLICK_CONTENT_DETIALS_UPDATE = 33882114;//专题新ITEM点击更新按钮
    /**
     * The SEM codes share the content detail run: 0x2050004 and 0x2050005.
     */
    public static final int SEM_CONTENT_DETAILS = 33882116;//SEM专题点击点击item/按钮
    public static final int SEM_CONTENT_DETAILS_BUTTON = 33882117;//SEM专题点击按钮

    /***********************专题详情新广告卡片*********************/
    public static final int CLICK_COOPERATE_DETAILS_ITEM = 54984706;//广告卡片
    /**
     * The cooperate card codes live in the 0x3470000 run, with download at 0x3470001.
     */
    public static final int CLICK_COOPERATE_DETAILS_DOWNLOAD = 54984705;//广告卡片下载按钮
    /**
     * Holds 54984706 (0x3470002), the same number as the card-item code two lines above, so the
     * two are one event to any code that compares ids.
     */
    public static final int CLICK_COOPERATE_DETAILS_UPDATE = 54984706;//广告卡片更新按钮

    /**
     * The sum is folded at compile time to 0x9000001, which is 150994945.
     */
    public static final int CLICK_SEARCH_RESULT_DIALOG_BTN  = 0X9000000+0x01;//推广游戏 导流


  //平台升级弹窗
    public static final int CLICK_MARKET_UPDATE_DIALOG_BUTTON = 15728641;
    /**
     * The forced update dialog is 0xF10001 and the plain one above it 0xF00001. The message dialog
     * below is 0xE00001.
     */
    public static final int CLICK_MARKET_UPDATE_FORCE_DIALOG_BUTTON = 15794177;
    public static final int CLICK_MESSAGE_DIALOG_BUTTON = 14680065;

    //清理弹窗
    public static final int CLICK_DIALOG_SPACE_INSUFFICIENT_CLEAN = 135266305;
    /**
     * The cleanup dialogs are 0x8100001 (135266305) and 0x8200001 (136314881).
     */
    public static final int CLICK_DIALOG_UNINSTALL_TRASH_CLEAN = 136314881;

    //皮肤
    public static final int CLICK_SKIN_DOWNLOAD = 11534337;

    //智游
    public static final int CLICK_ZHIYOO_RECOMMEND_VOTE = 1342701569;
    /**
     * 1342701569 and 1342701570 are 0x50080001 and 0x50080002. The list codes below take
     * 0x50090001 to 0x50090003 and 0x50090007 to 0x50090008, sharing their run with the
     * featured-column codes declared earlier.
     */
    public static final int CLICK_ZHIYOO_RECOMMEND_ITEM = 1342701570;
    public static final int CLICK_ZHIYOO_RECOMMEND_LIST_AD = 1342767105;
    /**
     * The top-1 and top-2 codes are 0x50090002 and 0x50090003. The featured-column codes fill
     * 0x50090004 to 0x50090006 before operation and post.
     */
    public static final int CLICK_ZHIYOO_RECOMMEND_LIST_TOP_1 = 1342767106;
    public static final int CLICK_ZHIYOO_RECOMMEND_LIST_TOP_2 = 1342767107;
    public static final int CLICK_ZHIYOO_RECOMMEND_LIST_OPERATION = 1342767111;
    public static final int CLICK_ZHIYOO_RECOMMEND_LIST_POST = 1342767112;

    //论坛
    public static final int CLICK_BBS_HOME_HOT_CAROUSEL = 46137345;
    /**
     * The forum home codes are 0x50000002 to 0x50000007. The hot carousel above is 46137345 =
     * 0x2C00001, outside the 0x50000000 range that the other forum codes share.
     */
    public static final int CLICK_BBS_HOME_HISTORY = 1342177282;
    public static final int CLICK_BBS_HOME_RECOMMEND_POST = 1342177283;
    public static final int CLICK_BBS_HOME_MORE_FORUM = 1342177284;
    public static final int CLICK_BBS_HOME_FORUM = 1342177285;
    public static final int CLICK_BBS_HOME_MYPOST = 1342177286;
    public static final int CLICK_BBS_HOME_MYFAVORITE = 1342177287;
    /**
     * Forum runs step by 0x10000 above 0x50000000: more 0x50020001, forum detail 0x50030001, post
     * detail 0x50040001, send 0x50050001, my post 0x50060001, favorite 0x50070001. All stay below
     * Integer.MAX_VALUE, 2147483647.
     */
    public static final int CLICK_BBS_FORUM_MORE_ITEM = 1342308353;
    /**
     * The forum detail codes are 0x50030001 to 0x50030007, with unfollow at 6 before follow at 7.
     */
    public static final int CLICK_BBS_FORUM_DETAIL_SEND_POST = 1342373889;
    public static final int CLICK_BBS_FORUM_DETAIL_MYPOST = 1342373890;
    public static final int CLICK_BBS_FORUM_DETAIL_MYFAVORITE = 1342373891;
    public static final int CLICK_BBS_FORUM_DETAIL_ITEM = 1342373892;
    public static final int CLICK_BBS_FORUM_DETAIL_VOTE = 1342373893;
    public static final int CLICK_BBS_FORUM_DETAIL_UNFOLLOW = 1342373894;
    public static final int CLICK_BBS_FORUM_DETAIL_FOLLOW = 1342373895;
    /**
     * The post detail codes are 0x50040001 to 0x5004000A, with the page-index and reply-other
     * codes inside the run.
     */
    public static final int CLICK_BBS_POST_DETAIL_COLLECT = 1342439425;
    public static final int CLICK_BBS_POST_DETAIL_MASTER = 1342439426;
    public static final int CLICK_BBS_POST_DETAIL_ZAN = 1342439427;
    public static final int CLICK_BBS_POST_DETAIL_REPLY = 1342439428;
    public static final int CLICK_BBS_POST_DETAIL_ORDER = 1342439429;
    public static final int CLICK_BBS_DETAIL_PAGE_INDEX = 1342439430;
    public static final int CLICK_BBS_POST_DETAIL__SHARE = 1342439431;
    public static final int CLICK_BBS_POST_DETAIL__MORE = 1342439432;
    public static final int CLICK_BBS_DETAIL_REPLY_OTHER = 1342439433;
    public static final int CLICK_BBS_POST_DETAIL_DELCOLLECT = 1342439434;
    /**
     * The send code is 0x50050001.
     */
    public static final int CLICK_BBS_SEND_POST_SEND = 1342504961;
    /**
     * My post theme and reply items are 0x50060001 and 0x50060002.
     */
    public static final int CLICK_BBS_MY_POST_THEME_ITEM = 1342570497;
    public static final int CLICK_BBS_MY_POST_REPLY_ITEM = 1342570498;
    /**
     * The favorite item and delete are 0x50070001 and 0x50070002.
     */
    public static final int CLICK_BBS_MY_FAVORITE_ITEM = 1342636033;
    public static final int CLICK_BBS_MY_FAVORITE_DELETE = 1342636034;


    /**
     * The message header is 0x2930001 and the message list 0x2920001, one run below it.
     */
    public static final int CLICK_MESSAGE_DETAIL_HEADER = 43188225;
    public static final int CLICK_MY_MESSAGE_LIST = 43122689;

    //文字链
    public static final int PROMOTION_TEXT_LINK_LIST = 28311553;
    /**
     * The text-link codes are 0x1B00001 to 0x1B0000A, in the list, download, update, retry,
     * refresh order followed by the banner set.
     */
    public static final int PROMOTION_TEXT_LINK_DOWN = 28311554;
    public static final int PROMOTION_TEXT_LINK_UPDATE = 28311555;
    public static final int PROMOTION_TEXT_LINK_RETRY = 28311556;
    public static final int PROMOTION_TEXT_LINK_REFRESH = 28311557;
    public static final int PROMOTION_TEXT_LINK_BANNER = 28311558;
    public static final int PROMOTION_TEXT_LINK_BANNER_DOWN = 28311559;
    public static final int PROMOTION_TEXT_LINK_BANNER_UPDATE = 28311560;
    public static final int PROMOTION_TEXT_LINK_BANNER_RETRY = 28311561;
    public static final int PROMOTION_TEXT_LINK_BANNER_ACTION = 28311562;

    /**
     * The PROMOTION_LIST run is 0x1800001 onward. Every slot from 0x1800001 to 0x1800036 is used,
     * including 0x1800021 by the home-banner code declared earlier. Slot 0x1800037 is unused,
     * 0x1800038 to 0x1800059 are used again, and the new-style vote takes 0x1800060.
     */
    public static final int PROMOTION_LIST_LIST = 25165825;
    public static final int PROMOTION_LIST_DOWN = 25165826;
    public static final int PROMOTION_LIST_UPDATE = 25165827;
    public static final int PROMOTION_LIST_RETRY = 25165828;
    public static final int PROMOTION_LIST_REFRESH = 25165829;


    /**
     * The scene banner is 0x1800016 to 0x180001A, and the H5 game pair below is 0x1800014 and
     * 0x1800015.
     */
    public static final int PROMOTION_LIST_BANNER_SCENE = 25165846;        // 头部banner_场景
    public static final int PROMOTION_LIST_BANNER_SCENE_DOWNLOAD = 25165847;
    public static final int PROMOTION_LIST_BANNER_SCENE_UPDATE = 25165848;
    public static final int PROMOTION_LIST_BANNER_SCENE_RETRY = 25165849;
    public static final int PROMOTION_LIST_BANNER_SCENE_MORE = 25165850;

    public static final int PROMOTION_LIST_BANNER_H5_GAME = 25165844;  //  头部banner_H5游戏
    public static final int PROMOTION_LIST_BANNER_H5_GAME_ACTION = 25165845;

    /**
     * The video banner codes are 0x180001C to 0x1800020, with the top code declared last at
     * 0x180001B.
     */
    public static final int PROMOTION_LIST_BANNER_VIDEO_BOTTOM = 25165852;     //视频banner
    public static final int PROMOTION_LIST_BANNER_VIDEO_DOWNLOAD = 25165853;
    public static final int PROMOTION_LIST_BANNER_VIDEO_UPDATE = 25165854;
    public static final int PROMOTION_LIST_BANNER_VIDEO_RETRY = 25165855;
    public static final int PROMOTION_LIST_BANNER_VIDEO_TITLE = 25165856;
    public static final int PROMOTION_LIST_BANNER_VIDEO_TOP = 25165851;

    /**
     * The large banner codes are 0x1800022 to 0x1800026.
     */
    public static final int PROMOTION_LIST_BANNER_LARGE_DOWNLOAD = 25165858;  //头部banner大图
    public static final int PROMOTION_LIST_BANNER_LARGE_UPDATE = 25165859;
    public static final int PROMOTION_LIST_BANNER_LARGE_DO_SUB = 25165860;
    public static final int PROMOTION_LIST_BANNER_LARGE_DONE_SUB = 25165861;
    public static final int PROMOTION_LIST_BANNER_LARGE_ITEM = 25165862;

    /**
     * The multi-game codes are 0x1800027 to 0x180002E. Child, unfollow, followed, download,
     * update, retry and action take 0x28 to 0x2E in that value order, not the declaration order.
     */
    public static final int PROMOTION_LIST_BANNER_MULTI_GAME = 25165863;  //头部banner多个游戏
    public static final int PROMOTION_LIST_BANNER_MULTI_GAME_UNFOLLOW = 25165865;
    public static final int PROMOTION_LIST_BANNER_MULTI_GAME_CHILD = 25165864;
    public static final int PROMOTION_LIST_BANNER_MULTI_GAME_FOLLOWED= 25165866;
    public static final int PROMOTION_LIST_BANNER_MULTI_GAME_DOWNLOAD = 25165867;
    public static final int PROMOTION_LIST_BANNER_MULTI_GAME_RETRY = 25165869;
    public static final int PROMOTION_LIST_BANNER_MULTI_GAME_UPDATE = 25165868;
    public static final int PROMOTION_LIST_BANNER_MULTI_GAME_ACTION = 25165870;

    /**
     * The gift banner codes are 0x1800030 to 0x1800036, with the list item declared last at
     * 0x180002F.
     */
    public static final int PROMOTION_APP_GIFT_BANNER_APP_DOWNLOAD = 25165872; //礼包banner下载
    public static final int PROMOTION_APP_GIFT_APP_BANNER_DOWNLOAD_FAILED = 25165873; //礼包banner下载失败
    public static final int PROMOTION_APP_GIFT_BANNER_APP_UPDATE = 25165874;
    public static final int PROMOTION_APP_GIFT_BANNER_GIFT_OBTAIN = 25165875;
    public static final int PROMOTION_APP_GIFT_BANNER_GIFT_RESERVE = 25165876;
    public static final int PROMOTION_APP_GIFT_BANNER_GIFT_CACLE_RESERVE = 25165877;
    public static final int PROMOTION_APP_GIFT_BANNER_GIFT_NEW_OBTAIN = 25165878;
    public static final int PROMOTION_APP_GIFT_BANNER_LIST_ITEM = 25165871;

    /**
     * The multiple-forum codes are 0x1800049 to 0x180004C, with more at 0x49 and the sub item at
     * 0x4A.
     */
    public static final int PROMOTION_LIST_BANNER_MULTIPLE_FORUM_SUB_ITEM = 25165898; //论坛进入深度标签
    public static final int PROMOTION_LIST_BANNER_MULTIPLE_FORUM_BTN_MORE = 25165897; //点击更多按钮
    public static final int PROMOTION_LIST_BANNER_MULTIPLE_FORUM_BTN_ATTENTION = 25165899; //点击关注
    public static final int PROMOTION_LIST_BANNER_MULTIPLE_FORUM_BTN_ENTER_DETAIL = 25165900; //点击进入详情按钮

    /**
     * The multi-line activity codes are 0x1800038 to 0x180003C, the first slots after the unused
     * 0x1800037.
     */
    public static final int PROMOTION_LIST_BANNER_MUTIL_LINE_ITEM = 25165880; //活动二级页item点击
    public static final int PROMOTION_LIST_BANNER_MUTIL_LINE_ITEM_DOWMLOAD = 25165881; //活动二级页下载
    public static final int PROMOTION_LIST_BANNER_MUTIL_LINE_ITEM_UPDATE = 25165882; //活动二级页更新
    public static final int PROMOTION_LIST_BANNER_MUTIL_LINE_ITEM_RETRY = 25165883; //活动二级页重试
    public static final int PROMOTION_LIST_BANNER_MUTIL_LINE_ITEM_MORE = 25165884; //活动二级页更多

    /**
     * The action card and free-grab codes fill 0x180003D to 0x1800045.
     */
    public static final int PROMOTION_LIST_BANNER_ACTION_CARD = 25165885; //活动卡片
    public static final int PROMOTION_LIST_BANNER_SCAN_INNER_SINGLE_PIC = 25165886; //免费抢主题单图
    public static final int PROMOTION_LIST_BANNER_SCAN_INNER_THREE_PIC = 25165887; //免费抢三图
    public static final int PROMOTION_LIST_BANNER_SCAN_INNER_SINGLE_PIC_DOWNLOAD = 25165888; //免费抢主题下载
    public static final int PROMOTION_LIST_BANNER_SCAN_INNER_SINGLE_PIC_UPDATE = 25165889; //免费抢主题更新
    public static final int PROMOTION_LIST_BANNER_SCAN_INNER_SINGLE_PIC_RETRY = 25165890; //免费抢主题重试
    public static final int PROMOTION_LIST_BANNER_SCAN_INNER_THREE_PIC_DOWNLOAD = 25165891; //免费抢三图下载
    public static final int PROMOTION_LIST_BANNER_SCAN_INNER_THREE_PIC_UPDATE = 25165892; //免费抢三图更新
    public static final int PROMOTION_LIST_BANNER_SCAN_INNER_THREE_PIC_RETRY = 25165893; //免费抢三图重试

    /**
     * The video guide codes are 0x1800046 to 0x1800048, with download at 0x46 declared after
     * update and retry.
     */
    public static final int PROMOTION_LIST_BANNER_VIDEO_GUILDE_UPDATE = 25165895; //视频引导更新
    public static final int PROMOTION_LIST_BANNER_VIDEO_GUILDE_RETRY = 25165896; //视频引导重试
    public static final int PROMOTION_LIST_BANNER_VIDEO_GUILDE_DOWNLOADSTATE = 25165894; //视频引导下载

    /**
     * The home forum codes are 0x180004D to 0x1800053: head icon 0x4D, title 0x4E, detail 0x4F,
     * download, update and retry 0x50 to 0x52, comment 0x53.
     */
    public static final int PROMOTION_LIST_BANNER_HOME_FORUM_ENTER_APP_DETAIL = 25165903; //论坛进入详情
    public static final int PROMOTION_LIST_BANNER_HOME_FORUM_TOPIC_TITLE = 25165902; //论坛名字
    public static final int PROMOTION_LIST_BANNER_HOME_FORUM_HEAD_ICON = 25165901; //论坛小图标
    public static final int PROMOTION_LIST_BANNER_HOME_FORUM_COMMENT = 25165907; //论坛评论
    public static final int PROMOTION_LIST_BANNER_HOME_FORUM_DOWANLOAD = 25165904; //论坛下载
    public static final int PROMOTION_LIST_BANNER_HOME_FORUM_UPDATE = 25165905; //论坛更新
    public static final int PROMOTION_LIST_BANNER_HOME_FORUM_RETRY = 25165906; //论坛重试

    /**
     * The topic codes are 0x1800054 to 0x1800059. The vote code jumps to 0x1800060, leaving
     * 0x180005A to 0x180005F unused.
     */
    public static final int PROMOTION_LIST_BANNER_TOPIC_IMG_ENTER_DETAIL= 25165909; //论坛进入详情
    public static final int PROMOTION_LIST_BANNER_TOPIC_HEAD_ICON = 25165908; //论坛小图标
    public static final int PROMOTION_LIST_BANNER_TOPIC_COMMENT = 25165910; //论坛评论
    public static final int PROMOTION_LIST_BANNER_TOPIC_NEW_STYLE_HEAD_ICON = 25165911; //新样式小图标
    public static final int PROMOTION_LIST_BANNER_TOPIC_NEW_STYLE_TITLE = 25165912; //新样式标题
    public static final int PROMOTION_LIST_BANNER_TOPIC_NEW_STYLE_COMMENT = 25165913; //新样式评论
    public static final int PROMOTION_LIST_BANNER_TOPIC_NEW_STYLE_VOTE= 25165920; //新样式投票

    /**
     * 25165835 is 0x180000B. Hot, top search and plan take 0x180000C to 0x180000E, and the
     * plan-app codes 0x180000F to 0x1800013.
     */
    public static final int PROMOTION_LIST_BANNER_PLAN_SINGLE= 25165835; //策划专题




    public static final int PROMOTION_LIST_BANNER_TOP_SEARCH= 25165837; //热门搜索

        //猜你喜欢-策划专题
    public static final int PROMOTION_LIST_BANNER_PLAN_APP = 25165839; //策划专题
    /**
     * The subscribe pair and the download and update codes of the plan app are 0x1800010 to
     * 0x1800013.
     */
    public static final int PROMOTION_LIST_BANNER_PLAN_APP_DO_SUB = 25165840; //预约
    public static final int PROMOTION_LIST_BANNER_PLAN_APP_DONE_SUB = 25165841; //取消预约
    public static final int PROMOTION_LIST_BANNER_PLAN_APP_DOWNLOAD = 25165842; //下载
    public static final int PROMOTION_LIST_BANNER_PLAN_APP_UPDATE = 25165843; //更新

    public static final int PROMOTION_LIST_BANNER_TOP_PLAN = 25165838; //策划

    public static final int PROMOTION_LIST_BANNER_TOP_HOT = 25165836; //热门

    /**
     * The list banner set is 0x1800006 to 0x180000A, directly after the list codes at 0x1800001 to
     * 0x1800005.
     */
    public static final int PROMOTION_LIST_BANNER = 25165830; //list头部banner
    public static final int PROMOTION_LIST_BANNER_DOWN = 25165831;
    public static final int PROMOTION_LIST_BANNER_UPDATE = 25165832;
    public static final int PROMOTION_LIST_BANNER_RETRY = 25165833;
    public static final int PROMOTION_LIST_BANNER_ACTION = 25165834;


    /**
     * 196615 is 0x30007. The notification and follow codes from here to the follow-server pair
     * fill 0x30001 to 0x3000D, each slot once.
     */
    public static final int CLICK_CLOUD_PUSH_DOWN = 196615; //点击推送地址

    /**
     * 43581441 is 0x2990001.
     */
    public static final int CLICK_APP_IGNORE_LIST = 43581441; //忽略列表

    /**
     * The follow action and follow gift are 0x3000C and 0x30009, and the push market action below
     * is 0x30006.
     */
    public static final int CLICK_FOLLOW_ACTION = 196620; //点击action
    public static final int CLICK_FOLLOW_GIFT = 196617; //点击礼包
    public static final int CLICK_NOTI_PUSH_MARKET_ACTION = 196614;

    /**
     * The notification push codes 196609 to 196613 are 0x30001 to 0x30005. The web page and
     * app-update codes take 0x30008 and 0x3000D.
     */
    public static final int CLICK_NOTI_PUSH_AD = 196609; //通知推送广告
    public static final int CLICK_NOTI_PUSH_SUBJECT = 196610; //通知推送专题
    public static final int CLICK_NOTI_PUSH_APP = 196611; //通知推送应用
    public static final int CLICK_NOTI_PUSH_UPDATE = 196612; //通知更新
    public static final int CLICK_NOTI_PUSH_MARKET_UPDATE = 196613; //通知市场更新
    public static final int CLICK_NOTI_WEB_PAGE = 196616; //自己网页
    public static final int CLICK_NOTI_APP_UPDATE_PUSH = 196621; //应用更新通知栏点击


    /**
     * 131102 is 0x2001E, part of the push run that ends at 0x2001F.
     */
    public static final int CLICK_THIRD_APP_SCAN = 131102; //第三方应用扫描


    /**
     * The test-server and new-server follow codes are 0x3000A and 0x3000B.
     */
    public static final int CLICK_FOLLOW_TEST_SERVER = 196618; //开测
    public static final int CLICK_FOLLOW_NEW_SERVER = 196619; //新服


    /**
     * The external-other codes are 0x1200001 to 0x1200004. The detail recommend codes at 0x1210001
     * are the next run.
     */
    public static final int CLICK_EXTERNAL_OTHER_LIST = 18874369;
    public static final int CLICK_EXTERNAL_OTHER_DOWNLOAD = 18874370;
    public static final int CLICK_EXTERNAL_OTHER_UPDATE = 18874371;
    public static final int CLICK_EXTERNAL_OTHER_RETRY = 18874372;


    /**
     * The manage-update run is 0x740001 to 0x74000D (7602177 to 7602189), each slot once. The
     * ignored-detail code here is 0x740006.
     */
    public static final int CLICK_MANAGE_IGNORED_VIEW_DETAIL = 7602182; //忽略应用管理界面 点击详情页

    /**
     * 7340033 is 0x700001. The manage-tab codes declared below fill 0x700004 to 0x70000A.
     */
    public static final int CLICK_MANAGE_UPDATE = 7340033; //点击手动升级
    public static final int CLICK_MANAGE_UPDATE_UPDATEALL = 7602180; //点击一键升级
    public static final int CLICK_MANAGE_UPDATE_VIEW_DETAIL = 7602179; //点击升级页面详情页
    public static final int CLICK_MANAGE_RETRY_BUTTON = 7602178; //升级失败
    public static final int CLICK_MANAGE_UPDATE_TEXT_LINK = 7602183; //无升级应用引导
    public static final int CLICK_MANAGE_UPDATE_OFFLINE_UPDATE = 7602184; //离线升级
    public static final int CLICK_MANAGE_UPDATE_OFFLINE_UPDATE_ALL = 7602185; //离线一键升级

    /**
     * The common update button is 0x740001, the lowest slot of the manage-update run; install,
     * list guide and recommend codes fill 0x74000A to 0x74000D.
     */
    public static final int CLICK_COMMON_UPDATE_BUTTON = 7602177; //升级按钮
    public static final int CLICK_COMMON_INSTALL_BUTTON = 7602188; //安装按钮
    public static final int CLICK_UPDATE_LIST = 7602189;  //管理列表页的引导
    public static final int CLICK_RECOMMEND_UPDATE_BUTTON = 7602186; //推荐项更新
    public static final int CLICK_RECOMMEND_INSTALL_BUTTON = 7602187; //推荐项安装


    /**
     * The installed-manage codes are 0x750001 to 0x750003.
     */
    public static final int CLICK_MANAGE_INSTALLED_VIEW_DETAIL = 7667713; //管理已安装页面详情页
    public static final int CLICK_MANAGE_INSTALLED_ADD_FAV = 7667714; //添加收藏
    public static final int CLICK_MANAGE_INSTALLED_REMOVE_FAV = 7667715; //移除收藏

    /**
     * The deep clean codes are 0x770001 and 0x770002.
     */
    public static final int CLICK_MANAGE_CLEAN_DEEP = 7798785; //点击深度清理
    public static final int CLICK_MANAGE_CLEAN_DEEP_CENTER = 7798786; //点击清理中心


    public static final int CLICK_MANAGE_TEXTLINK_TAB = 7340037; //文字链
    public static final int CLICK_MANAGE_SOFTMANAGE= 7340036; //软件管理
    public static final int CLICK_MANAGE_PACKET_ASSIST_ITEM = 7340038; //点赚小助手
    public static final int CLICK_MANAGE_GOLD_MALL_MORE = 7340039; //金币商城更多
    public static final int CLICK_MANAGE_TASK_CENTER_MORE = 7340040; //任务中心更多
    public static final int CLICK_MANAGE_TASK_DO_TASK = 7340041; //做任务
    public static final int CLICK_MANAGE_GOLD_MALL_PRIZE = 7340042; //金币商城奖品
    /**
     * 55705605 is 0x3520005. This banner set fills 0x3520005 to 0x352000A, after the
     * packet-assistant codes at 0x3520001 to 0x3520004.
     */
    public static final int CLICK_PACKET_ASSIST_BANNER = 55705605;  //点赚小助手头部banner
    public static final int CLICK_PACKET_ASSIST_BANNER_DOWN = 55705606;  //点赚小助手头部banner down
    public static final int CLICK_PACKET_ASSIST_BANNER_UPDATE = 55705607;  //点赚小助手头部banner up
    public static final int CLICK_PACKET_ASSIST_BANNER_RETRY = 55705608;  //点赚小助手头部banner retry
    public static final int CLICK_PACKET_ASSIST_BANNER_ACTION = 55705609;  //点赚小助手头部banner action
    public static final int CLICK_PACKET_ASSIST_BANNER_MULTIPLE_ICON = 55705610;  //点赚小助手四个标签，广告常用
    //最近玩过的游戏
    public static final int CLICK_RECENT_GAME_ACTIVITY = 31457284;

    /**
     * The recent-game run is 0x1E00001 to 0x1E0000B. Detail is 1, gift, raiders, activity and
     * forum are 2 to 5, and the recommend codes are 6 to B.
     */
    public static final int CLICK_RECENT_GAME_GIFT  = 31457282;
    public static final int CLICK_RECENT_GAME_RAIDERS = 31457283;

    public static final int CLICK_RECENT_GAME_BBS     = 31457285;
    /**
     * The recommend codes 0x1E00006 to 0x1E0000B repeat the gift, raiders, activity and forum
     * order after their own detail and download codes.
     */
    public static final int CLICK_RECENT_GAME_RECOMMEND_DETAIL = 31457286;
    public static final int CLICK_RECENT_GAME_RECOMMEND_DOWNLOAD = 31457287;
    public static final int CLICK_RECENT_GAME_RECOMMEND_GIFT  = 31457288;
    public static final int CLICK_RECENT_GAME_RECOMMEND_RAIDERS = 31457289;
    public static final int CLICK_RECENT_GAME_RECOMMEND_ACTIVITY = 31457290;
    public static final int CLICK_RECENT_GAME_RECOMMEND_BBS = 31457291;

    /**
     * 31457281 is 0x1E00001, declared after the rest of its run.
     */
    public static final int CLICK_RECENT_GAME_DETAIL = 31457281;
    /**
     * The recommend-download codes are 0x60001 to 0x60006 (393217 to 393222), with the subscribe
     * pair at 5 and 6.
     */
    public static final int CLICK_RECOMMEND_DOWNLOAD_LIST_ITEM = 393217;
    public static final int CLICK_RECOMMEND_DOWNLOAD_LIST_DOWNLOAD = 393218;
    public static final int CLICK_RECOMMEND_DOWNLOAD_LIST_UPDATE = 393219;
    public static final int CLICK_RECOMMEND_DOWNLOAD_LIST_RETRY = 393220;
    public static final int CLICK_RECOMMEND_DOWNLOAD_LIST_DO_SUB = 393221;
    public static final int CLICK_RECOMMEND_DOWNLOAD_LIST_DONE_SUB = 393222;

    //大家都在下更多页
    public static final int CLICK_USER_DOWNLOAD_OTHER_MORE_PAGE_ITEM = 59768833;
    /**
     * The everyone-downloads more-page codes are 0x3900001 to 0x3900005, with the item at 1
     * declared just above.
     */
    public static final int CLICK_USER_DOWNLOAD_OTHER_MORE_PAGE_ITEM_DOWNLOAD = 59768834;
    public static final int CLICK_USER_DOWNLOAD_OTHER_MORE_PAGE_UPDATE = 59768835;
    public static final int CLICK_USER_DOWNLOAD_OTHER_MORE_PAGE_RETRY = 59768836;
    public static final int CLICK_USER_DOWNLOAD_OTHER_MORE_PAGE_FAILED_REFRESH = 59768837;


 //专题详情
    public static final int CLICK_CUSTOM_PUSH_TOP_CHECK = 43384833; //点击去专题页


    /**
     * The custom-push dialog codes are 0x2970001 and 0x2970002. The top-check code above them is
     * 0x2960001.
     */
    public static final int CLICK_CUSTOM_PUSH_DIALOG_CHECK_DETAIL = 43450369; //点击去查看详情
    public static final int CLICK_CUSTOM_PUSH_DIALOG_DOWNLOAD = 43450370; //点击去下载
    /**
     * 131082 and 131077, on this line and the next, are 0x2000A and 0x20005, two slots of the push
     * run otherwise declared in the push and silent-download blocks above.
     */
    public static final int CLCCK_BACK_AD_LOGO = 131082; //点击返回广告logo
    public static final int CLCCK_AD_SPLASH_LOGO = 131077; //点击闪屏广告logo

}
