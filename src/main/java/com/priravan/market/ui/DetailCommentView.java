/*
 * Shows an app's comment tab: a section list of comment groups under a rating header, with an
 * empty-state panel when there are no comments. The flow is initView to build the views, loadData
 * to fill mInfos and mHeaderInfo through AppCommentsListProtocol, then onLoaded to attach the
 * header and adapter. New comments, replies and likes from other screens are merged into the
 * adapter data and written back to a JSON cache file so the cached list matches what is shown.
 * Package install and removal events refresh the header's send button, and the nested adapters
 * handle paging, merging of groups, holder reuse and pinned section headers.
 */
package com.priravan.market.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.SectionListView;
import com.priravan.common.util.LogUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.HighOpinionManager;
import com.priravan.market.control.NoContentImgManager;
import com.priravan.market.csj.CSJAdUtils;
import com.priravan.market.model.AppCommentGroupInfo;
import com.priravan.market.model.AppCommentInfo;
import com.priravan.market.model.AppCommentReplyInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BaseGroupInfo;
import com.priravan.market.model.CommentHeaderInfo;
import com.priravan.market.net.protocol.AppCommentsListProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.persist.cache.JSONCacheFile;
import com.priravan.market.ui.adapter.MarketSectionListAdapter;
import com.priravan.market.ui.holder.AppCommentHolder;
import com.priravan.market.ui.holder.SectionHeaderCommentHolder;
import com.priravan.market.ui.holder.SectionHeaderHolder;
import com.priravan.market.ui.holder.ThemeSectionHeaderHolder;
import com.priravan.market.ui.widget.CommentHeaderView;
import com.priravan.market.ui.widget.ObservableListView;
import com.priravan.market.util.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as a package observer in the constructor and unregistered in onActivityFinish; it
 * also listens for cache refreshes started by the protocol in loadData.
 */
public class DetailCommentView extends BaseDetailsView implements AppManager.PackageObserver, JSONProtocol.OnCacheRefreshListener {

    /**
     * Cap on how many reply previews one comment keeps in refreshDataAndFile: when a list already
     * holds two, the oldest is dropped before the new reply is put in front.
     */
    public static final int COMMENT_REPLY_NUM_MAX = 2;
    public static final int START_ACTIVITY_FOR_RESULT_COMMENT = 100;
    public static final int START_ACTIVITY_FOR_RESULT_COMMENT_UNPOST = 101;
    /**
     * Request code handled by onActivityForResult; it is the only code that method acts on.
     */
    public static final int START_COMMENT_DETAIL = 102;
    public static final String EXTRA_COMMENT_UNPOST = "EXTRA_COMMENT_UNPOST";
    public static final int TYPE_HOT_COMMENT_LIST = 1;
    /**
     * Cid of the group that holds newest comments; addNewCommentInfo only appends to groups with
     * this id, and section headers only show a count for it.
     */
    public static final int TYPE_NEW_COMMENT_LIST = 2;
    private CommentAppAdapter mAdapter;
    /**
     * Shared with the adapter after onLoaded, and replaced by a new list in addNewCommentInfo;
     * saveCache serializes whatever this field holds.
     */
    private List<AppCommentGroupInfo> mInfos;
    private MarketBaseActivity mActivity;
    private ObservableListView mListView;
    private View mRootView;
    private CommentHeaderView mHeader;
    /**
     * Volatile because onCacheRefreshed replaces it on the UI thread while saveCache can read it
     * from a CommonTaskExecutor thread.
     */
    private volatile CommentHeaderInfo mHeaderInfo;
    /**
     * Holds both the portrait and landscape empty-state layouts; only one is visible at a time,
     * picked by the ids innercontainer and landscape.
     */
    private RelativeLayout mSofaContainer;

    public DetailCommentView(MarketBaseActivity activity, AppInfo appInfo) {
        super(activity, null, appInfo);
        // Must be matched by the unregister call in onActivityFinish, or the manager keeps a
        // reference to this view.
        AppManager.getInstance(activity).registerPackageObserver(this);
        // Created here so loadData has a non-null target to fill and saveCache can always read a
        // score and user count.
        mHeaderInfo = new CommentHeaderInfo();
    }

    @Override
    protected void initValue(MarketBaseActivity activity) {
        mActivity = activity;
        mInfos = new ArrayList<AppCommentGroupInfo>();
    }

    @Override
    public View getView() {
        return mRootView;
    }

    public MarketBaseActivity getMarketActivity() {
        return mActivity;
    }

    @Override
    public void onLoaded() {
        // Runs after loadData has filled mInfos, so the adapter built below starts with the loaded
        // groups.
        if (getAppInfo() == null || mActivity == null) {
            return;
        }
        mHeader = new CommentHeaderView(this, getAppInfo());
        if (mHeader.getParent() == null) {
            mHeader.setData(mHeaderInfo);
        }
        // Added after the ad header from initView, so it appears below the ad in the list.
        mListView.addHeaderView(mHeader, null, true);
        // The adapter receives the same mInfos list that loadData filled.
        mAdapter = new CommentAppAdapter(mActivity, mInfos, mListView, PathAnalysis.getPath(), getAppInfo());
        mAdapter.setToEndEnabled(true);
        mListView.setBottomOverlay(null);
        mListView.setAdapter(mAdapter);
        // Posted so the check runs after the list has been laid out; if all rows fit on less than
        // one screen the adapter's to-end behavior is turned off.
        mActivity.post(new Runnable() {
            @Override
            public void run() {
                if (CommonUtils.isLessOneScreenEnough(mListView)) {
                    mAdapter.setToEndEnabled(false);
                }
            }
        });
    }

    @Override
    public void initView() {
        // Builds the view tree once; the list view is created in code rather than inflated and
        // placed behind the layout's other children.
        mRootView = mActivity.inflate(R.layout.detail_comment_layout);
        mSofaContainer = (RelativeLayout) mRootView.findViewById(R.id.no_comment);
        mRootView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        final RelativeLayout rlView = (RelativeLayout) mRootView.findViewById(R.id.relative_comment_rootview);

        mListView = new ObservableListView(mActivity);
        mListView.setId(R.id.id_stickynavlayout_contentview);
        RelativeLayout.LayoutParams listViewParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Index 0 puts the list first among rlView's children, so siblings such as the empty-state
        // panel are drawn above it.
        rlView.addView(mListView, 0, listViewParam);

        // May return null, in which case no ad header is added.
        View ad = CSJAdUtils.createAdFeedViewByListView(mActivity, mListView, "AD_SLOT_ID_PLACEHOLDER", 4194304, false);
        if (ad != null) {
            mListView.addHeaderView(ad);
        }
        RelativeLayout.LayoutParams param;
        //竖屏情况下的布局
        RelativeLayout commentPortraitLayout = new RelativeLayout(mActivity);
        commentPortraitLayout.setId(R.id.innercontainer);
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView iconImg = new ImageView(mActivity);
        iconImg.setImageResource(R.drawable.bg_no_comment);
        TextView noComment = new TextView(mActivity);
        noComment.setText(R.string.no_comment_content);
        noComment.setTextColor(Color.BLACK);
        noComment.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getDimensionPixel(R.dimen.no_content_page_text_size));
        noComment.setLines(2);
        noComment.setEllipsize(TextUtils.TruncateAt.END);
        noComment.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        param1.gravity = Gravity.CENTER_HORIZONTAL;
        layout.addView(iconImg, param1);
        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        param2.topMargin = mActivity.dip2px(6.0F);
        layout.addView(noComment, param2);
        param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        commentPortraitLayout.addView(layout, param);
        //横屏情况下的布局
        RelativeLayout commentLandscapeLayout = (RelativeLayout) mActivity.inflate(R.layout.landscape_btn_no_content_layout);
        commentLandscapeLayout.setId(R.id.landscape);
        ImageView imgIcon = (ImageView) commentLandscapeLayout.findViewById(R.id.img_icon);
        TextView txtNoContent = (TextView) commentLandscapeLayout.findViewById(R.id.txt_no_content);
        TextView btnNoContent = (TextView) commentLandscapeLayout.findViewById(R.id.btn_no_content_refresh);
        imgIcon.setImageResource(R.drawable.bg_no_comment);
        txtNoContent.setText(R.string.no_comment_content);
        btnNoContent.setVisibility(View.GONE);
        //添加主要内容视图
        param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The landscape layout is added without layout params here; the portrait layout gets
        // match-parent params.
        mSofaContainer.addView(commentLandscapeLayout);
        mSofaContainer.addView(commentPortraitLayout, param);
        //设置无全屏内容显示的图片
        Drawable drawable = NoContentImgManager.getInstance(mActivity).getNoContentImgDrawable(256, true);
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                float density = mActivity.getResources().getDisplayMetrics().density;
                ViewGroup.LayoutParams para_icon = iconImg.getLayoutParams();
                ViewGroup.LayoutParams land_para_icon = imgIcon.getLayoutParams();
                BitmapDrawable bitmapDrawable = ((BitmapDrawable) drawable);
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null) {
                    // Scales the bitmap size by density divided by 3; for a 300x240 bitmap at
                    // density 2.0 this gives 200x160 px, and at density 3.0 it stays 300x240.
                    int hight = (int) (bitmap.getHeight() * density / 3.0F);
                    int width = (int) (bitmap.getWidth() * density / 3.0F);
                    para_icon.height = hight;
                    land_para_icon.height = hight;
                    para_icon.width = width;
                    land_para_icon.width = width;
                    iconImg.setLayoutParams(para_icon);
                    imgIcon.setLayoutParams(land_para_icon);
                }
            }
            iconImg.setImageDrawable(drawable);
            imgIcon.setImageDrawable(drawable);
        }
        //判断显示哪种布局
        if (mActivity.isLandscape()) {
            if (mSofaContainer != null) {
                mSofaContainer.findViewById(R.id.innercontainer).setVisibility(View.GONE);
                mSofaContainer.findViewById(R.id.landscape).setVisibility(View.VISIBLE);
            }
        } else {
            mSofaContainer.findViewById(R.id.landscape).setVisibility(View.GONE);
            mSofaContainer.findViewById(R.id.innercontainer).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityConfigurationChanged(boolean landscape) {
        // 处理横竖屏切换
        if (landscape) {
            if (mSofaContainer != null) {
                mSofaContainer.findViewById(R.id.innercontainer).setVisibility(View.GONE);
                mSofaContainer.findViewById(R.id.landscape).setVisibility(View.VISIBLE);
            } else {
                mSofaContainer = new RelativeLayout(mActivity);
                mSofaContainer.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        } else {
            if (mSofaContainer != null) {
                mSofaContainer.findViewById(R.id.landscape).setVisibility(View.GONE);
                mSofaContainer.findViewById(R.id.innercontainer).setVisibility(View.VISIBLE);
            } else {
                mSofaContainer = new RelativeLayout(mActivity);
                mSofaContainer.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
    }

    @Override
    public boolean loadData(String listPath) {
        // Returning true here lets the caller continue without data when the app or activity is
        // missing.
        if (getAppInfo() == null || mActivity == null) {
            return true;
        }
        // Cleared before the request because the protocol writes results into this list, so data
        // from a previous load must not stay behind.
        mInfos.clear();

        AppCommentsListProtocol protocol = new AppCommentsListProtocol(mActivity);
        // Asks for the first page, from 0 to 20, the same range convention that getMoreSectionData
        // uses for later pages.
        protocol.setInput(getAppInfo().getAid(), getAppInfo().getPackageName(), 0, 20);
        protocol.setOutput(mInfos, mHeaderInfo, 0);
        // Registers this view so that a later refresh of cached data arrives through
        // onCacheExpired and onCacheRefreshed.
        protocol.setOnCacheRefreshListener(DetailCommentView.this);
        protocol.setPath(listPath);

        final int ret = protocol.request();
        // Both 200 and 204 count as success, so an empty result still returns true and the
        // empty-state panel can be shown.
        if (ret == 200 || ret == 204) {
        } else {
            return false;
        }
        return true;
    }


    @Override
    public boolean hasContent() {
        if (mInfos != null && mInfos.size() == 0) {
            mSofaContainer.setVisibility(View.VISIBLE);
        } else {
            mSofaContainer.setVisibility(View.GONE);
        }
        return super.hasContent();
    }

    /**
     * Synchronized with saveCache so a cache write never sees the list halfway through being
     * rebuilt here.
     */
    public synchronized void addNewCommentInfo(final AppCommentInfo info) {
        if (info == null || mAdapter == null) {
            return;
        }
        // Starts from the adapter's current data rather than the old field, because
        // onCacheRefreshed may have handed the adapter a different list.
        mInfos = new ArrayList<>(mAdapter.getData());
        if (mInfos == null)
            return;
        try {
            if (mInfos.size() > 0) {
                // Every group whose cid is TYPE_NEW_COMMENT_LIST receives the comment and a count
                // increase of one; other groups are left alone.
                for (int i = 0; i < mInfos.size(); i++) {
                    AppCommentGroupInfo groupInfo = mInfos.get(i);
                    if (groupInfo.getCid() == TYPE_NEW_COMMENT_LIST) {
                        groupInfo.addInfo(info, -1);
                        groupInfo.setGroupCommentNum(groupInfo.getGroupCommentNum() + 1);
                    }
                }
            } else {
                // With no groups yet, a new newest-comments group is built so the first comment
                // has a section to live in.
                AppCommentGroupInfo groupInfo = new AppCommentGroupInfo();
                groupInfo.setCid(TYPE_NEW_COMMENT_LIST);
                groupInfo.setGroupName(mActivity.getThemeString(R.string.comment_new));
                groupInfo.setItems(new ArrayList());
                groupInfo.addInfo(info, -1);
                groupInfo.setGroupCommentNum(groupInfo.getGroupCommentNum() + 1);
                mInfos.add(groupInfo);
            }
            // The adapter and empty-state panel are only touched on the UI thread; the posted
            // runnable reads the new mInfos list built above.
            mActivity.post(new Runnable() {
                @Override
                public void run() {
                    if (mAdapter != null)
                        mAdapter.setData(mInfos);
                    if (mSofaContainer != null)
                        mSofaContainer.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
        }
        // Cache writing is done off the calling thread; saveCache being synchronized makes it wait
        // until this method has released the lock.
        CommonTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                saveCache();
            }
        });
    }

    /**
     * Applies a like or a reply to the comment tracked by HighOpinionManager, then refreshes the
     * list and rewrites the cache on the calling thread.
     */
    public void refreshDataAndFile(AppCommentReplyInfo replyInfo) {
        if (replyInfo == null || mAdapter == null) {
            return;
        }
        AppCommentInfo goodView = HighOpinionManager.getInstance(
                mActivity).getCommentInfo();
        if (goodView == null) {
            return;
        }
        // A reply with no parent comment is treated as a like; the guard keeps repeated calls from
        // counting the same like twice.
        if (replyInfo.getParentComment() == null) {   //点赞
            if (!goodView.isGood()) {
                goodView.setGood(true);
                goodView.setGoodNum(goodView.getGoodNum() + 1);
            }
        } else {
            List<AppCommentGroupInfo> infos = new ArrayList<AppCommentGroupInfo>(
                    mAdapter.getData());
            for (AppCommentGroupInfo groupInfo : infos) {
                if (groupInfo.size() == 0)
                    continue;
                // indexOf relies on AppCommentInfo equality to find the tracked comment in each
                // group, and the match from the list is then used so the shown instance is
                // updated.
                int findIndex = groupInfo.getItems().indexOf(
                        goodView);
                if (findIndex != -1) {
                    goodView = groupInfo.getItems().get(findIndex);
                    List<AppCommentReplyInfo> replyInfos = goodView
                            .getCommentReplyInfos();
                    // First reply for this comment: a one-element list is created and the reply
                    // count goes up by one.
                    if (replyInfos == null) {
                        replyInfos = new ArrayList<AppCommentReplyInfo>();
                        replyInfos.add(replyInfo);
                        goodView.setCommentReplyInfos(replyInfos);
                        goodView.setReplyNum(goodView.getReplyNum() + 1);
                    } else {
                        // Keeps at most COMMENT_REPLY_NUM_MAX previews: with replies [a, b], a new
                        // reply c removes b and the insert below gives [c, a].
                        if (replyInfos.size() >= COMMENT_REPLY_NUM_MAX) {
                            replyInfos.remove(replyInfos.size() - 1);
                        } else if (replyInfos.size() == 1
                                && goodView.getReplyNum() == replyInfo
                                .getReplyNum()) {
                            AppCommentReplyInfo commentReplyInfo = (AppCommentReplyInfo) replyInfos
                                    .get(0);
                            // With a single preview, equal reply counts and an equal reply, the
                            // old entry is removed so the insert below does not show the same
                            // reply twice.
                            if (commentReplyInfo.equals(replyInfo)) {
                                replyInfos.remove(0);
                            }
                        }
                        replyInfos.add(0, replyInfo);
                        // The like and reply counts are taken from the reply object instead of
                        // being incremented, so they follow the server's numbers.
                        goodView.setGoodNum(replyInfo.getGoodNum());
                        goodView.setReplyNum(replyInfo.getReplyNum());
                    }
                }
            }
        }
        mActivity.refreshAdapterViewSafe(mAdapter);
        saveCache();
    }

    public synchronized void saveCache() {
        // The cache file name is the fixed key plus the package name, giving one cache file per
        // app.
        final String path = "SOFT_COMMENTS_LIST_NEW" + "_" + this.getAppInfo().getPackageName();
        final JSONCacheFile cacheFile = new JSONCacheFile(mActivity, path);
        // Loaded first so the existing timestamp and expire interval can be carried over into the
        // rewritten file.
        cacheFile.load();

        JSONObject jsonObject_header = new JSONObject();
        try {
            jsonObject_header.put(
                    "KEY", "SOFT_COMMENTS_LIST_NEW");
            jsonObject_header.put(
                    "USER_MARK_GRADE",
                    mHeaderInfo.getMarkScore());
            jsonObject_header.put(
                    "MARK_GRADE_USER_NUMS", this.mHeaderInfo.getMarkUserNum());
            JSONObject jsonObject_data = new JSONObject();
            JSONArray jsonArray_content = new JSONArray();
            JSONArray jsonArray_title = new JSONArray();
            int count = 0;
            // Comments from all groups are flattened into one COMMENTS array, while each group
            // adds a [cid, name, count] entry to GROUP_INFO.
            for (int i = 0; i < mInfos.size(); i++) {
                AppCommentGroupInfo item_title = mInfos.get(i);
                if (item_title.getItems() == null) continue;
                for (int j = 0; j < item_title.getItems().size(); j++) {
                    AppCommentInfo commentInfo = (AppCommentInfo) item_title.getItems().get(j);
                    jsonArray_content.put(createNewItem(commentInfo));
                    // count is shared across groups and the check runs after each write, so once
                    // 20 is reached a later non-empty group still writes its first comment before
                    // breaking.
                    if (++count >= 20) break;
                }
                jsonArray_title.put(creatNewGroup(item_title));
            }
            jsonObject_data.put(
                    "COMMENTS", jsonArray_content);
            jsonObject_data.put("GROUP_INFO", jsonArray_title);
            jsonObject_header.put("DATA", jsonObject_data);
            jsonObject_header.put(
                    "EXPIRED_INTERVAL", cacheFile.getExpireInterval() / 1000);
            jsonObject_header.put("CODE", 200);
            final long timestamp = cacheFile.getTimestamp();
            // The old file is removed before saving, and the loaded timestamp is reused rather
            // than a new one.
            cacheFile.delete();
            cacheFile.save(timestamp, cacheFile.getExpireInterval(), jsonObject_header.toString());
        } catch (JSONException e) {
            LogUtils.e(e);
        }
    }

    protected JSONArray creatNewGroup(AppCommentGroupInfo groupInfo) {
        // Positional array of cid, group name and comment count; a reader of the cache must use
        // the same order.
        JSONArray group = new JSONArray();
        group.put(groupInfo.getCid());
        group.put(groupInfo.getGroupName());
        group.put(groupInfo.getGroupCommentNum());
        return group;
    }

    /**
     * Returns null for a null comment; otherwise builds an object with TYPE taken from the
     * comment's gid, plus COMMENT, USER and REPLAY arrays.
     */
    protected JSONObject createNewItem(AppCommentInfo item) {
        if (item == null)
            return null;
        JSONObject mJSONObject_item = null;
        try {
            mJSONObject_item = new JSONObject();
            mJSONObject_item.put(
                    "TYPE", item.getGid());
            // Fixed order: id, content, app version, date, reply count, like count, phone type,
            // comment type; null strings are written as "".
            JSONArray comment = new JSONArray();
            comment.put(item.getId());
            comment.put(item.getContent() == null ? "" : item.getContent());
            comment.put(item.getAppVersionName() == null ? ""
                    : item.getAppVersionName());
            comment.put(item.getDate() == null ? "" : item.getDate());
            comment.put(item.getReplyNum());
            comment.put(item.getGoodNum());
            comment.put(item.getPhoneType() == null ? ""
                    : item.getPhoneType());
            comment.put(item.getCommentType());
            mJSONObject_item.put("COMMENT", comment);
            JSONArray user = new JSONArray();
            if (item.getCommentUserInfo() != null) {
                user.put(item.getCommentUserInfo().getId());
                user.put(item.getCommentUserInfo().getNickName() == null ? ""
                        : item.getCommentUserInfo().getNickName());
                user.put(item.getCommentUserInfo().getAvatarUrl() == null ? ""
                        : item.getCommentUserInfo()
                        .getAvatarUrl());
                // The official flag is stored as 1 or 0.
                user.put(item.getCommentUserInfo().isOffical() ? 1 : 0);
            } else {
                // Without user info, four placeholder entries keep the array the same length as a
                // filled one.
                user.put(0);
                user.put("");
                user.put("");
                user.put("");
            }
            mJSONObject_item.put("USER", user);
            JSONArray replays = new JSONArray();
            if (item.getCommentReplyInfos() != null) {
                List<AppCommentReplyInfo> replayList = item.getCommentReplyInfos();
                for (AppCommentReplyInfo replayInfos : replayList) {
                    replays.put(creatCommentReply(replayInfos));
                }
            }
            mJSONObject_item.put("REPLAY", replays);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mJSONObject_item;
    }

    /**
     * Returns null when the reply has no user info; otherwise a positional array of user id,
     * nickname, avatar, official flag, version, phone type, date, content and comment type,
     * followed by three reply-to entries.
     */
    protected JSONArray creatCommentReply(AppCommentReplyInfo replayInfo) {
        if (replayInfo == null)
            return null;
        JSONArray replays = new JSONArray();
        if (replayInfo.getCommentUserInfo() != null) {
            replays.put(replayInfo.getCommentUserInfo().getId());
            replays.put(replayInfo.getCommentUserInfo().getNickName() == null ? ""
                    : replayInfo.getCommentUserInfo().getNickName());
            replays.put(replayInfo.getCommentUserInfo().getAvatarUrl() == null ? ""
                    : replayInfo.getCommentUserInfo()
                    .getAvatarUrl());
            replays.put(replayInfo.getCommentUserInfo().isOffical() ? 1 : 0);
        } else {
            return null;
        }
        replays.put(replayInfo.getAppVersionName() == null ? ""
                : replayInfo.getAppVersionName());
        replays.put(replayInfo.getPhoneType() == null ? ""
                : replayInfo.getPhoneType());
        replays.put(replayInfo.getDate() == null ? "" : replayInfo
                .getDate());
        replays.put(replayInfo.getContent() == null ? "" : replayInfo.getContent());
        replays.put(replayInfo.getCommentType());
        if (replayInfo.getCommentReplyToInfo() != null) {
            if (replayInfo.getCommentReplyToInfo().getCommentUserInfo() != null) {
                replays.put(replayInfo.getCommentReplyToInfo()
                        .getCommentUserInfo().getNickName() == null ? ""
                        : replayInfo.getCommentReplyToInfo()
                        .getCommentUserInfo().getNickName());
                replays.put(replayInfo.getCommentReplyToInfo()
                        .getCommentUserInfo().isOffical() ? 1 : 0);
                replays.put(replayInfo.getContent() == null ? "" : replayInfo.getContent());
            } else {
                replays.put("");
                replays.put(0);
                replays.put(replayInfo.getCommentReplyToInfo().getContent());
            }
        } else {
            // No reply-to target: an empty name, 0 and an empty string keep the array at its full
            // length.
            replays.put("");
            replays.put(0);
            replays.put("");
        }
        return replays;
    }

    @Override
    public void onActivityForResult(int requestCode, int resultCode,
                                    Intent intent) {
        // Only successful results are handled; a cancelled detail screen leaves the counts as they
        // are.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case START_COMMENT_DETAIL:
                if (intent == null) {
                    return;
                }
                if (mInfos == null) {
                    return;
                }
                // Both extras must be present: the defaults 0 and -1 mark a missing id or count
                // and skip the update.
                long commentId = intent.getLongExtra(
                        "EXTRA_COMMENT_ID", 0L);
                int commentReplyNum = intent.getIntExtra(
                        "EXTRA_COMMENT_CNT", -1);
                if (commentReplyNum != -1 && commentId != 0L) {
                    Iterator<AppCommentGroupInfo> group = mInfos.iterator();
                    while (group.hasNext()) {
                        AppCommentGroupInfo groupInfo = group.next();
                        if (groupInfo.getItems() == null)
                            continue;
                        Iterator<AppCommentInfo> commentInfoIterator = groupInfo.getItems().iterator();
                        while (commentInfoIterator.hasNext()) {
                            AppCommentInfo commentInfo = commentInfoIterator
                                    .next();
                            // Only raises the count: a stored 3 with a returned 5 becomes 5, while
                            // a returned 2 leaves 3 in place.
                            if (commentId == commentInfo.getId() && commentReplyNum > commentInfo.getReplyNum()) {
                                commentInfo.setReplyNum(commentReplyNum);
                                // Called once per matching comment, inside the loop.
                                mActivity.refreshAdapterViewSafe(mAdapter);
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onPackageAdded(final PackageInfo packageInfo,
                               boolean reinstall) {
        if (mActivity == null) {
            return;
        }
        if (!getAppInfo().getPackageName().equals(
                packageInfo.packageName)) {
            return;
        }
        mActivity.post(new Runnable() {
            @Override
            public void run() {
                // mHeader is created in onLoaded, so events arriving before that do nothing.
                if (mActivity == null || mHeader == null) {
                    return;
                }
                mHeader.refreshSendButton();
            }
        });
    }

    @Override
    public void onPackageRemoved(String packageName, boolean replacing) {
        if (mActivity == null) {
            return;
        }
        if (!getAppInfo().getPackageName().equals(packageName)) {
            return;
        }
        mActivity.post(new Runnable() {
            @Override
            public void run() {
                if (mActivity == null || mHeader == null) {
                    return;
                }
                mHeader.refreshSendButton();
            }
        });
    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onActivityFinish() {
        // Balances the registration in the constructor.
        AppManager.getInstance(mActivity).unregisterPackageObserver(this);
        super.onActivityFinish();
    }

    @Override
    public void currentTabClicked() {
        // Tapping the tab again scrolls the list back to its first row, which is the ad or comment
        // header.
        if (mListView != null) {
            mListView.setSelection(0);
        }
    }

    @Override
    public int getDetailOpNode() {
        return 17825794;
    }

    @Override
    public int getDetailUiNode() {
        return 17956864;
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Blocks paging while cached data is being refreshed; only a 200 response in onCacheRefreshed
     * unblocks it, so other response codes leave paging blocked.
     */
    @Override
    public void onCacheExpired() {
        if (mAdapter != null) {
            mAdapter.blockLoadMore();
        }
    }

    @Override
    public void onCacheRefreshed(final int responseCode, final Object... outputs) {
        if (mActivity == null) {
            return;
        }
        if (responseCode == 200) {
            mActivity.post(new Runnable() {
                @Override
                public void run() {
                    // This local list hides the field: the refreshed groups go to the adapter, and
                    // the mInfos field is left unchanged.
                    List<AppCommentGroupInfo> mInfos = (List<AppCommentGroupInfo>) outputs[0];
                    if (mInfos != null) {
                        // An empty or missing refreshed list keeps the current data and
                        // empty-state panel.
                        if (mInfos.size() > 0) {
                            if (mAdapter != null) {
                                mSofaContainer.setVisibility(View.GONE);
                                mAdapter.setData(mInfos);
                                CommentHeaderInfo headerInfo = (CommentHeaderInfo) outputs[1];
                                if (headerInfo != null) {
                                    // The header is updated only together with a non-empty list
                                    // and an existing adapter.
                                    mHeaderInfo = headerInfo;
                                    if (mHeader != null) {
                                        mHeader.setData(headerInfo);
                                    }
                                }
                            }
                        }
                    }
                    // Runs for every 200 response, whether or not the data changed, ending the
                    // block set in onCacheExpired.
                    if (mAdapter != null)
                        mAdapter.unblockLoadMore();
                }
            });
        }
    }

    /**
     * Comment adapter for one app: pages come from AppCommentsListProtocol, and each row gets this
     * app's details copied into it.
     */
    public static class CommentAppAdapter extends
            CommenstListAdapter<AppCommentInfo, AppCommentGroupInfo> {
        private AppInfo mAppInfo;

        public CommentAppAdapter(MarketBaseActivity activity,
                                 List<AppCommentGroupInfo> infos, ListView view, String path, AppInfo appInfo) {
            super(activity, infos, view, path);
            mAppInfo = appInfo;
        }

        @Override
        protected int getMoreSectionData(List<AppCommentGroupInfo> infos,
                                         int from, int to) {
            CommentHeaderInfo headerInfo = new CommentHeaderInfo();
            AppCommentsListProtocol protocol = new AppCommentsListProtocol(
                    this.getActivity());
            protocol.setInput(mAppInfo.getAid(), mAppInfo.getPackageName(), from, to);
            protocol.setOutput(infos, headerInfo, from);
            // One-shot flag: the next request after a click refresh gets an extra path segment,
            // then later requests use the plain path.
            if (clickRefreshed) {
                protocol.setPath(this.mPath + ",17956867");
                clickRefreshed = false;
            } else {
                protocol.setPath(this.mPath);
            }
            return protocol.request();
        }

        @Override
        protected AppInfo getAppInfo(AppCommentInfo data) {
            return mAppInfo;
        }

        @Override
        protected SectionHeaderHolder<AppCommentGroupInfo> getPinHeaderHolder() {
            return new SectionHeaderCommentHolder<AppCommentGroupInfo>(this.getActivity(), new AppCommentGroupInfo());
        }

        @Override
        protected int getCommentCnt(int position) {
            return getData().get(position).getGroupCommentNum();
        }

    }

    /**
     * Section list adapter for comment groups: groups with the same name and cid are merged when
     * more pages arrive, comments with replies use their own view type and holder type, and only
     * the newest-comments group shows a count in its header.
     */
    public static abstract class CommenstListAdapter<Data, T extends BaseGroupInfo<Data>>
            extends MarketSectionListAdapter<Data, T, Void> {
        /**
         * Set to true outside this file; getMoreSectionData reads and clears it.
         */
        protected boolean clickRefreshed = false;
        protected static final int VIEW_TYPE_HAS_REPLY_VIEW_ITEM = 21;
        /**
         * Section last bound to the pinned header, -1 before the first bind, so the pinned header
         * is only rebound when the section changes.
         */
        private int mFirstVisibleSection = -1;
        protected abstract AppInfo getAppInfo(AppCommentInfo data);
        protected String mPath;

        // 拿到评论总条数
        protected abstract int getCommentCnt(int position);

        public CommenstListAdapter(MarketBaseActivity activity, List<T> infos,
                                   ListView view, String path) {
            super(activity, infos, view);
            this.mPath = path;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
        }

        @Override
        public int getSectionItemCount(int arg0) {
            if (getData() != null && arg0 > -1 && arg0 < getData().size()) {
                return getData().get(arg0).size();
            }
            return 0;
        }

        @Override
        public List<T> getData() {
            return super.getData();
        }

        @Override
        protected boolean isLoadMoreByItem() {
            return true;
        }

        @Override
        protected int unionSection(T baseSection, T baseSection2) {
            baseSection.addAllInfo(baseSection2.getItems());
            return baseSection2.size();
        }

        /**
         * 如果section名字相同则不用增加list。如果不同则增加section,然后加数据
         */
        @Override
        public boolean isSectionDuplicate(T baseSection, T baseSection2) {
            return baseSection == null
                    || baseSection2 == null
                    || (baseSection.getGroupName().equals(
                    baseSection2.getGroupName()) && baseSection.getCid() == baseSection2
                    .getCid());
        }

        @Override
        protected CharSequence getSectionName(int section) {
            return getData().get(section).getGroupName();
        }

        @Override
        public Object getItemInner(int section, int position,
                                   int positionInSection) {
            if (getData() != null)
                return getData().get(position).getChildItem(positionInSection);
            return null;
        }

        @Override
        protected int getNonHeaderItemViewType(int section, int position,
                                               int positionInSection) {
            int type = super.getNonHeaderItemViewType(section, position,
                    positionInSection);
            // Base type 3 is split in two: comments that carry reply previews report
            // VIEW_TYPE_HAS_REPLY_VIEW_ITEM so they are not recycled into rows laid out without
            // replies.
            if (type == 3) {
                Object item = getItem(section, position, positionInSection);
                if (item instanceof AppCommentInfo) {
                    AppCommentInfo commentInfo = (AppCommentInfo) item;
                    if (commentInfo.getCommentReplyInfos() != null
                            && commentInfo.getCommentReplyInfos().size() > 0) {
                        return VIEW_TYPE_HAS_REPLY_VIEW_ITEM;
                    }
                }
            }
            return type;
        }

        @Override
        protected int getNonHeaderItemViewTypeCount() {
            // One more type than the base adapter, for VIEW_TYPE_HAS_REPLY_VIEW_ITEM.
            return super.getNonHeaderItemViewTypeCount() + 1;
        }

        @Override
        protected ImageItem getHolder(int currentSection, int position,
                                      int positionInSection, ImageItem skimedView) {
            AppCommentInfo appCommentInfo = null;
            Object rawData = getItem(currentSection, position, positionInSection);
            if (rawData instanceof AppCommentInfo) {
                appCommentInfo = (AppCommentInfo) rawData;
                // App details are copied onto each comment before binding so the holder can show
                // and act on the app from the comment alone.
                AppInfo appInfo = this.getAppInfo(appCommentInfo);
                if (appInfo != null) {
                    appCommentInfo.setAppName(appInfo.getAppName());
                    appCommentInfo.setPushInfo(appInfo.getPushInfo());
                    appCommentInfo.setIconRawUrl(appInfo.getIconRawUrl());
                    appCommentInfo.setWeiXinUrl(appInfo.getWeiXinUrl());
                    appCommentInfo.setAnXiaoZhiType(appInfo.getAnXiaoZhiType());
                    appCommentInfo.setScore(appInfo.getScore());
                    appCommentInfo.setAppVersionName(appInfo.getAppVersionName());
                    appCommentInfo.setIconUrl(appInfo.getIconUrl());
                    appCommentInfo
                            .setAppVersionCode(appInfo.getAppVersionCode());
                    appCommentInfo.setLibs(appInfo.getLibs());
                    appCommentInfo.setSignature(appInfo.getSignature());
                    appCommentInfo.setAppSize(appInfo.getAppSize());
                    appCommentInfo.setIntegrateUrl(appInfo.getIntegrateUrl());
                    appCommentInfo.setMinSdk(appInfo.getMinSdk());
                    appCommentInfo.setMaxSdk(appInfo.getMaxSdk());
                }
                AppCommentHolder holder = getCurrentAdpaterReuseHolder(
                        appCommentInfo, skimedView);
                holder.setPosition(currentSection);
                holder.setupHolder();
                return holder;
            }
            // Rows that are not comments get no holder.
            return null;
        }

        /**
         * 需要根据集合数据状态调整显示
         */
        protected AppCommentHolder getCurrentAdpaterReuseHolder(
                AppCommentInfo appCommentInfo, ImageItem skimedView) {
            AppCommentHolder sectionHeaderHolder = null;
            // Holder type 4 is used for comments with reply previews and type 1 for those without,
            // matching the split in getNonHeaderItemViewType.
            if (appCommentInfo.getCommentReplyInfos() != null && appCommentInfo.getCommentReplyInfos().size() > 0) {
                // A recycled holder is reused only when its type matches; otherwise a new one is
                // built, because a holder of the other type has the wrong layout.
                if (skimedView instanceof AppCommentHolder) {
                    sectionHeaderHolder = (AppCommentHolder) skimedView;
                    if (sectionHeaderHolder.getType() != 4) {
                        sectionHeaderHolder = this
                                .getCurrentAdapterHolder(this
                                                .getActivity(), appCommentInfo,
                                        4);
                    } else {
                        sectionHeaderHolder.setData(appCommentInfo);
                    }
                } else {
                    sectionHeaderHolder = this
                            .getCurrentAdapterHolder(this.getActivity(), appCommentInfo,
                                    4);
                }
            } else {

                if (skimedView instanceof AppCommentHolder) {
                    sectionHeaderHolder = (AppCommentHolder) skimedView;
                    if (sectionHeaderHolder.getType() != 1) {
                        sectionHeaderHolder = this
                                .getCurrentAdapterHolder(this
                                                .getActivity(), appCommentInfo,
                                        1);
                    } else {
                        sectionHeaderHolder.setData(appCommentInfo);
                    }
                } else {
                    sectionHeaderHolder = this
                            .getCurrentAdapterHolder(this.getActivity(), appCommentInfo,
                                    1);
                }
            }
            return sectionHeaderHolder;
        }

        protected AppCommentHolder getCurrentAdapterHolder(MarketBaseActivity activity, AppCommentInfo appCommentInfo
                , int type) {
            AppCommentHolder holder = new AppCommentHolder(activity,
                    appCommentInfo, type);
            return holder;
        }

        protected abstract SectionHeaderHolder<T> getPinHeaderHolder();

        @Override
        protected ImageItem getSectionHeader(int currentSection, int positionInSection, ImageItem skimedView) {
            SectionHeaderCommentHolder<T> holder = null;
            if (skimedView instanceof ThemeSectionHeaderHolder) {
                holder = (SectionHeaderCommentHolder<T>) skimedView;
            } else {
                // positionInSection is used as the group index here, and every lookup below uses
                // that same index.
                holder = new SectionHeaderCommentHolder<T>(getActivity(), getData().get(positionInSection));
            }
            holder.setSectionName(getSectionName(positionInSection));
            // Only the newest-comments group shows an item count, taken from getCommentCnt, so it
            // is the group's total rather than the loaded rows.
            if (getData().get(positionInSection).getCid() == TYPE_NEW_COMMENT_LIST) {
                holder.setSectionItemCountVisible(true);
                holder.setItemCount(getCommentCnt(positionInSection));
            }
            return holder;
        }

        @Override
        public SectionHeaderHolder<T> getPinnedHeaderHolder() {
            // The pinned header starts with its count hidden and no background drawable.
            SectionHeaderHolder<T> holder = getPinHeaderHolder();
            holder.setSectionItemCountVisible(false);
            holder.getRootView().setBackgroundDrawable(null);
            return holder;
        }

        @Override
        public void onConfigurePinnedHeader(View view, int position, int alpha) {
            // Only views tagged with a SectionHeaderCommentHolder are configured; others are left
            // as they are.
            if (view != null && view.getTag() instanceof SectionHeaderCommentHolder) {
                SectionHeaderCommentHolder<T> holder = (SectionHeaderCommentHolder<T>) view.getTag();
                int section = getSectionForPosition(position);
                // Same section as the last bind: nothing to update, which saves a layout pass on
                // every scroll event.
                if (section == mFirstVisibleSection) {
                    return;
                }
                if (mSections != null && section >= 0
                        && section < mSections.size()) {
                    holder.setSectionName(getSectionName(section));
                    if (getData().get(section).getCid() == TYPE_NEW_COMMENT_LIST) {
                        holder.setSectionItemCountVisible(true);
                        holder.setSectionItemCountVisible(false);
                    } else {
                        holder.setSectionItemCountVisible(false);
                    }
                }
                // After a rebind the pinned header is laid out again so its size matches the new
                // content.
                if (getListView() instanceof SectionListView) {
                    ((SectionListView) getListView()).layoutPinnedHeader();
                }
                mFirstVisibleSection = section;
            }
        }
    }

}
