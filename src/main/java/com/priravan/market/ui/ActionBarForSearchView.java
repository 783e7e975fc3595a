/*
 * Builds a search-style action bar: a left avatar button with a tint layer and a red-dot badge, a
 * search field in the center, and, on the right, the base menu plus an optional ad icon read from
 * stored banner JSON. The avatar loads through AsyncImageLoader with this class as the callback;
 * results are rounded, cached under the URL plus "_ACT", and applied on the UI thread. The
 * constructor registers this bar with DataPref and FeedbackManager, so changes to message flags,
 * login state and avatar URL update the badge and avatar; unRegisterObserver drops both
 * registrations. A slot to the right of the avatar shows one registered custom view at a time.
 */
package com.priravan.market.ui;

import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.PagerTabBar2;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.FeedbackManager;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.ActionBarADInfo;
import com.priravan.market.model.SearchKeywordsInfo;
import com.priravan.market.net.protocol.TopActionBarADProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.widget.ActionItem;
import com.priravan.market.ui.widget.BaseActionBar;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.HomeEditRelativeLayout;
import com.priravan.market.util.CommonUtils;
import com.priravan.market.util.ImageUtils;
import com.nineoldandroids.view.ViewHelper;

public class ActionBarForSearchView extends BaseActionBar implements View.OnClickListener,AsyncImageLoader.ImageLoader,DataPref.DataPrefObserver ,FeedbackManager.OnFeedbackReadObserver {

    private RelativeLayout mLeftView;
    private RelativeLayout mIconAreaLayout;
    private ImageView mIcon; //用户头像
    private ImageView mImgLayer;
    private RelativeLayout mCustomView;
    private HomeEditRelativeLayout mEditSearchView;
    /**
     * Icon size in dp; the icon area is dip2px(27 + 11) plus twice the theme's right margin wide,
     * and the avatar itself is dip2px(27) rounded down to an even pixel count.
     */
    public static final int LEFT_VIEW_ICON_WIDTH=27;

    private ImageView menuRedDot;
    private ImageView mAdImageView;//广告图标
    private GifImageView mGifAdView;

    /**
     * Counts shake runs and is never reset, so the first shake sequence runs three times and any
     * later call runs only once.
     */
    private  int mShakeCount = 0;
    private SearchKeywordsInfo mSearchKeywords = null;
    private DataPref mDataPref;
    private AsyncImageLoader mAsyncImageLoader;
    private OnLeftViewClickListerner onLeftViewClickListerner;

    public ActionBarForSearchView(MarketBaseActivity activity) {
        super(activity);
        mAsyncImageLoader = AsyncImageLoader.getInstance(activity);
        mDataPref = DataPref.getInstance(activity);
        mDataPref.registerDataPrefObserver(this);
        FeedbackManager mgr = FeedbackManager.getInstance(activity.getApplicationContext());
        mgr.registerFeedbackReadObs(this);
        // Adds the download menu item; getIconBackground returns null here and can be overridden.
        ActionItem item = new ActionItem(
                -4, // ID
                -4,
                R.drawable.ic_download, // Icons
                "", 2, getIconBackground());

        addMenuItem(item);
        String avatarName = mDataPref.getAvatarUrl();
        // With no stored avatar URL but a stored user name, the default avatar URL is used
        // instead; with neither, nothing loads and the ic_photo placeholder from createLeftView
        // stays.
        if(StringUtils.isEmpty(avatarName) && !mDataPref.userNameIsEmpty() ){
            avatarName = mDataPref.getAvatarDefaultUrl();
        }
        if(!TextUtils.isEmpty(avatarName)) {
            mAsyncImageLoader.load(avatarName, this);
        }

        // 红点显示
        if (mDataPref.getUserMsgNew() || FeedbackManager.getInstance(
                this.mActivity.getApplicationContext()).getUnReadCount() > 0
                || DataPrefBranch.getInstance(mActivity).isFollowMsgRedDot()) {

            // menuRedDot is only assigned in createLeftView, so this needs that method to have run
            // during super(activity); the badge shows if there is a new user message, any unread
            // feedback, or a follow-message red dot.
            menuRedDot.setVisibility(View.VISIBLE);
        } else {
            menuRedDot.setVisibility(View.INVISIBLE);
        }
    }

    public void setOnLeftViewClickListerner(OnLeftViewClickListerner l) {
        this.onLeftViewClickListerner = l;
    }

    /**
     * Undoes both registrations from the constructor; until it is called, the DataPref and
     * FeedbackManager instances keep referring to this bar.
     */
    public void unRegisterObserver (){
        mDataPref.unregisterDataPrefObserver(this);
        FeedbackManager mgr = FeedbackManager.getInstance(this.getContext()
                .getApplicationContext());
        mgr.unregisterFeedbackReadObs(this);
    }

    /**
     * Unlike the constructor, there is no default-avatar fallback, so an empty URL leaves the
     * current icon unchanged.
     */
    public void reloadAvatar(){
        String avatarName = mDataPref.getAvatarUrl();
        if(!TextUtils.isEmpty(avatarName)) {
            mAsyncImageLoader.load(avatarName, this);
        }
    }
    
    /**
     * 图标初始化
     * @return
     */
    @Override
    public View createLeftView() {
        // The left view stacks three children in the icon area (layer, avatar, badge) and adds a
        // hidden custom-view slot to the right of it.
        mLeftView = new RelativeLayout(mActivity);
        mIconAreaLayout = new RelativeLayout(mActivity);
        mIconAreaLayout.setId(R.id.action_left_icon_lay);
        mImgLayer = new ImageView(getContext());
        // Lets a state-based drawable on the layer follow the pressed state of the icon area.
        mImgLayer.setDuplicateParentStateEnabled(true);

        RelativeLayout.LayoutParams imgLayerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        imgLayerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mIconAreaLayout.addView(this.mImgLayer, imgLayerParams);

        mIcon = new ImageView(getContext());
        // Gives the avatar an id so the badge's ALIGN_TOP and ALIGN_RIGHT rules can point at it.
        mIcon.setId(5);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                getEvenNumberWidth(), this.getEvenNumberWidth());
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mIconAreaLayout.addView(this.mIcon, params);

        mIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        mIcon.setImageDrawable(mActivity
                .getThemeDrawable(R.drawable.ic_photo));
        mIcon.setBackgroundDrawable(mActivity
                .getThemeDrawable(R.drawable.actionbar_navi));


        menuRedDot = new ImageView(this.mActivity);
        menuRedDot.setImageResource(R.drawable.bg_msg_bubble);

        RelativeLayout.LayoutParams redDotParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        redDotParams.addRule(RelativeLayout.ALIGN_TOP, mIcon.getId());
        redDotParams.addRule(RelativeLayout.ALIGN_RIGHT, mIcon.getId());
        // A negative right margin pushes the badge 2 dp past the avatar's right edge.
        redDotParams.rightMargin =-mActivity.dip2px(2);

        mIconAreaLayout.addView(menuRedDot, redDotParams);

        RelativeLayout.LayoutParams iconLayParam = new RelativeLayout.LayoutParams(mActivity.dip2px(LEFT_VIEW_ICON_WIDTH+11)+mActivity.getThemeDimensionPixel(R.dimen.action_item_right_margin)*2, RelativeLayout.LayoutParams.MATCH_PARENT);
        mLeftView.addView(mIconAreaLayout,iconLayParam);

        mCustomView = new RelativeLayout(mActivity);
        mCustomView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // RIGHT_OF depends on the id set on the icon area above.
        param.addRule(RelativeLayout.RIGHT_OF, mIconAreaLayout.getId());
        mLeftView.addView(mCustomView,param);
        mIconAreaLayout.setOnClickListener(this);
        return mLeftView;
    }
    @Override
    public View createRightView() {
        LinearLayout rightLay = (LinearLayout)super.createRightView();

        // The ad is added only if the stored JSON parses and has a GIF URL or a static icon URL.
        String launchBannerJson = DataPrefBranch.getInstance(mActivity.getApplicationContext()).getMainActionBarBannerJSON();
        final ActionBarADInfo actionBarADInfo = TopActionBarADProtocol.parseActionBarADInfo(mActivity, launchBannerJson);
        if (actionBarADInfo != null
                && (!StringUtils.isEmpty(actionBarADInfo.getIconGifUrl()) || !StringUtils.isEmpty(actionBarADInfo.getIconUrl()))) {
            View view = createActionBarADView();
            if(view!=null&&rightLay!=null){
                LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(mActivity.dip2px(LEFT_VIEW_ICON_WIDTH + 11),LinearLayout.LayoutParams.MATCH_PARENT);
                adParams.leftMargin = mActivity.getThemeDimensionPixel(R.dimen.action_item_right_margin);
                rightLay.addView(view,adParams);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PathAnalysis.append(27262988L);
                        LaunchManager.getInstance().launch(actionBarADInfo.getLaunchInfo(), 0, mActivity,
                                34, actionBarADInfo.getId());
                    }
                });

                // Ad images use their own loader, keyed by the raw URL, so they never reach this
                // class's avatar callbacks or its "_ACT" cache keys.
                AsyncImageLoader.ImageLoader imageLoader  = new AsyncImageLoader.ImageLoader(){

                    @Override
                    public Drawable getCachedImage(Object param) {
                        if(param==null)
                            return null;
                        return ImageMemCache.getImage(param);
                    }

                    @Override
                    public Drawable loadInBackground(Object param) {
                        if(param==null)
                            return null;
                        // The local cache file name is the URL string's hashCode.
                        String imageName = String.valueOf(param.hashCode());
                        // The GIF URL is decoded through ImageUtils.getGifIcon; any other URL
                        // first tries the local file and downloads only if that fails.
                        if(param.equals(actionBarADInfo.getIconGifUrl())){
                            Drawable movieGif = ImageUtils.getGifIcon(mActivity, (String) param, param, imageName, AsyncImageLoader.EImageLoaderType.ICON_BANNER_SINGLE_IMAGELOAD);
                            return movieGif;
                        }else{
                            Drawable icon = AsyncImageLoader.loadLocalImage(mActivity, imageName, false);
                            if (icon == null) {
                                String url = (String) param;
                                icon = AsyncImageLoader.downloadImage(mActivity, imageName, url, false);
                            }
                            return icon;
                        }
                    }

                    @Override
                    public void onLoadComplete(Object param, Drawable icon) {
                        // A static icon gets rounded corners and is cached under its raw URL, then
                        // shown while the GIF view is hidden; the GIF branch runs only once a
                        // Movie is cached for the GIF URL.
                        if(param.equals(actionBarADInfo.getIconUrl())){
                            icon = CommonUtils.createRoundConerImage(icon);
                            ImageMemCache.putImage(param,icon);
                            ImageMemCache.keepImage(icon);
                            mAdImageView.setVisibility(View.VISIBLE);
                            mGifAdView.setVisibility(View.INVISIBLE);
                            mAdImageView.setBackgroundDrawable(icon);
                        }else if(param.equals(actionBarADInfo.getIconGifUrl())&&ImageMemCache.getGifIcon(actionBarADInfo.getIconGifUrl())!=null) {
                            mAdImageView.setVisibility(View.INVISIBLE);
                            mGifAdView.setVisibility(View.VISIBLE);
                            Movie gifIcon =ImageMemCache.getGifIcon(actionBarADInfo.getIconGifUrl());
                            if(gifIcon!=null){
                                mGifAdView.setMovie(gifIcon);
                            }
                        }
                    }

                    @Override
                    public boolean onLoadStart(Object param) {
                        if(param==null){
                            return false;
                        }
                        // Rejects any URL that does not belong to this ad.
                        return param.equals(actionBarADInfo.getIconUrl())||param.equals(actionBarADInfo.getIconGifUrl());
                    }

                };
                // The static icon is requested unless the GIF URL is a GIF and its Movie is
                // already cached; if the GIF is not cached yet, both are requested and whichever
                // completes shows its own view and hides the other.
                if(!(ImageUtils.isGifFile(actionBarADInfo.getIconGifUrl())&&ImageMemCache.getGifIcon(actionBarADInfo.getIconGifUrl()) !=null)){
                    AsyncImageLoader.getInstance(mActivity).load(actionBarADInfo.getIconUrl(),imageLoader);
                }
                if(ImageUtils.isGifFile(actionBarADInfo.getIconGifUrl())){
                    AsyncImageLoader.getInstance(mActivity).load(actionBarADInfo.getIconGifUrl(), imageLoader);
                }
            }
        }
        return rightLay;
    }

    public View createActionBarADView() {
        // Three views share one set of centered square params: the static image with a default
        // placeholder, the GIF view (hidden at first) and a pressed-state overlay on top. Sets
        // mAdImageView and mGifAdView, which the ad load callbacks use.
        FrameLayout parentLayout = new FrameLayout(mActivity);
        parentLayout.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.actionbar_navi));
        mAdImageView = new ImageView(mActivity);
        mAdImageView.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.ic_app_default));
        int width  = getEvenNumberWidth();
        FrameLayout.LayoutParams layerParams = new FrameLayout.LayoutParams(width,width);
        layerParams.gravity = Gravity.CENTER;
        parentLayout.addView(mAdImageView, layerParams);
        mGifAdView = new GifImageView(mActivity);
        mGifAdView.setGifViewParams(width,width);
        mGifAdView.setVisibility(View.INVISIBLE);
        parentLayout.addView(mGifAdView, layerParams);
        View pressView  = new View(mActivity);
        pressView.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.item_round_backgroud_selector));
        parentLayout.addView(pressView, layerParams);

        return parentLayout;
    }

    private int getEvenNumberWidth() {
        int eveNum = mActivity.dip2px(LEFT_VIEW_ICON_WIDTH);
        // Rounds down to an even pixel count so centering splits the spare space evenly; for
        // example, 41 px becomes 40.
        if(eveNum%2!=0){
            eveNum=eveNum-1;
        }
        return eveNum;
    }

    /**
     * @see com.priravan.market.ui.widget.BaseActionBar#createCenterView()
     */
    @Override
    public View createCenterView() {
        mEditSearchView = new HomeEditRelativeLayout(mActivity);
        return mEditSearchView;
    }

    /**
     * Custom views keyed by position; adding to a position that is already used replaces the
     * earlier view, and a null view is stored as an empty View.
     */
    private SparseArray<View> mCustomViews = new SparseArray<View>();

    public void addCustomView(int position, View v) {
        if (v == null) {
            v = new View(getContext());
        }

        this.mCustomViews.put(position, v);
    }

    /**
     * An unknown position does nothing and keeps whatever the slot shows now.
     */
    public void showCustomView(int position) {
        View v = this.mCustomViews.get(position);
        if(v==null){
            return;
        }
        mCustomView.removeAllViews();
        ViewParent parent = v.getParent();
        // A view can have only one parent, so it is detached from any earlier container before
        // being added at 300 dp wide.
        if(parent!=null){
            ((ViewGroup)parent).removeView(v);
        }
        mCustomView.addView(v,new RelativeLayout.LayoutParams(mActivity.dip2px(300),RelativeLayout.LayoutParams.MATCH_PARENT));
        mCustomView.setVisibility(View.VISIBLE);
        // Only a PagerTabBar2 leaves the slot visible; for it, layout is requested on the nearest
        // ancestor that has no pending layout. Any other view is added but the slot is hidden
        // again.
        if(v instanceof PagerTabBar2){
            ViewParent mp = ((PagerTabBar2)v).getParent();
            while(mp!=null){
                if(!mp.isLayoutRequested()){
                    mp.requestLayout();
                    break;
                }
                mp = mp.getParent();
            }
        } else {
            mCustomView.setVisibility(View.GONE);
        }
    }
    public void removeCustomView(){
        mCustomView.removeAllViews();
        mCustomView.setVisibility(View.GONE);
    }

    private void setAvatar(Drawable avatar,boolean clearDrawable){
        // With clearDrawable false and no stored user name the call is ignored, keeping the
        // logged-out placeholder; true forces the drawable in.
        if(!clearDrawable&&mDataPref.userNameIsEmpty()){
            return;
        }
        if(mIcon != null) {
            mIcon.setImageDrawable(avatar);
        }
    }

    public void setLayerDrawable(Drawable layer) {
        if(mImgLayer != null){
            mImgLayer.setImageDrawable(layer);
        }
    }

    public void setLayerAlpha(float f) {
        if(mImgLayer != null){
            ViewHelper.setAlpha(mImgLayer, f);
        }
    }
    public void setTwoDimcodeVisible(int visibility){
        mEditSearchView.setTwoDimcodeVisible(visibility);
    }

    public int getLeftViewMeasureWidth() {
        int width = 0;
        if (mLeftView != null) {
            // An UNSPECIFIED measure gives the left view's natural width; the result is 0 before
            // createLeftView has run.
            final int widthSpec = MeasureSpec.makeMeasureSpec(
                    0, MeasureSpec.UNSPECIFIED);
            final int heightSpec = MeasureSpec.makeMeasureSpec(
                    0, MeasureSpec.UNSPECIFIED);
            mLeftView.measure(widthSpec, heightSpec);
            width = mLeftView.getMeasuredWidth();
        }
        return width;
    }

    /**
     * 图标响应事件
     */
    @Override
    public void onClick(View view) {
        if (view == mIconAreaLayout) {
            if (this.onLeftViewClickListerner != null) {
                onLeftViewClickListerner.onLeftViewClick();
            }
        }
    }

    public void setSearchKeywords(final SearchKeywordsInfo searchKeywords) {

        mSearchKeywords = searchKeywords;

        // A null info clears the text; the info object itself is kept as the search view's tag.
        String words = "";
        if (mSearchKeywords == null) {
            words = "";
        } else {
            words = mSearchKeywords.getKeywords();
        }
        mEditSearchView.setTag(mSearchKeywords);
        this.setSearchKeywords(words);
    }

    public void setSearchKeywords(final String keywords) {
        mEditSearchView.setSearchKeywords(keywords);
    }

    @Override
    public Drawable getCachedImage(Object param) {
        // The "_ACT" suffix keeps avatar entries apart from ad entries, which are cached under the
        // bare URL.
        return ImageMemCache.getImage(param+"_ACT");
    }

    @Override
    public Drawable loadInBackground(Object param) {

        if(mActivity==null){
            return null;
        }

        String imageName = String.valueOf(param.hashCode());
        // Locking on the activity makes avatar loads run one at a time: first the local file named
        // by the URL's hashCode, then a download, and the result is rounded.
        synchronized (mActivity) {
            Drawable icon = AsyncImageLoader.loadLocalImage(mActivity, imageName, false);
            if (icon == null) {
                String url = (String) param;
                icon = AsyncImageLoader.downloadImage(mActivity, imageName,url,false);
            }
            return CommonUtils.createRoundConerImage(icon);
        }
    }

    @Override
    public void onLoadComplete(Object param, Drawable icon) {
        if (icon == null || mActivity==null) {
            return;
        }
        mActivity.post(new Runnable() {

            @Override
            public void run() {
                if(mActivity==null){
                    return;
                }
                // Before layout the width and height are 0, so right and bottom equal left and
                // top, and the bounds are left unchanged; for a 54 px avatar with no padding the
                // bounds become 0, 0, 54, 54.
                int leftIconPad = mIcon.getPaddingLeft();
                int tdIconPad = mIcon.getPaddingTop();
                int rightIconPad = mIcon.getWidth() - mIcon.getPaddingRight();
                int bottomIconPad = mIcon.getHeight() - mIcon.getPaddingBottom();

                if (rightIconPad > leftIconPad && bottomIconPad > tdIconPad) {
                    icon.setBounds(leftIconPad, tdIconPad, rightIconPad,
                            bottomIconPad);
                }
                setAvatar(icon,false);
            }
        });
        // The cache is filled right away, while the icon is applied later on the UI thread.
        ImageMemCache.putImage(param+"_ACT", icon);
        ImageMemCache.keepImage(icon);
    }

    @Override
    public boolean onLoadStart(Object param) {
        // Accepts every avatar request.
        return true;
    }

    public interface OnLeftViewClickListerner {
        /**
         * 主左上角的图标被点击时取调用
         */
        public void onLeftViewClick();
    }

    Runnable shakeRunnable = new Runnable() {

        @Override
        public void run() {
            mIconAreaLayout.clearAnimation();
            Animation shakeAnim = AnimationUtils.loadAnimation(getContext(),R.anim.icon_head_shake);
            mIconAreaLayout.startAnimation(shakeAnim);
            mShakeCount++;
            // Runs again 1200 ms later until the count reaches 3.
            if(mShakeCount < 3 ){
                postDelayed(shakeRunnable, 1200);
            }
        }
    };

    public void setHeadIconShakeAnimation() {
        DataPref dataPref = DataPref.getInstance(mActivity);
        boolean showShakeAnimation= dataPref.getShakeState();
        // Shakes only when the stored shake state is true; setShakeState runs before the animation
        // is posted.
        if(showShakeAnimation){
            LogUtils.e("---------头像开始抖动-----------");
            dataPref.setShakeState();
            post(shakeRunnable);
        }
    }

    @Override
    public void onDataPrefChange(final String key,final Object oldValue, final Object newValue) {
        if(mActivity==null){
            return;
        }
        if ("KEY_USER_MSG_NEW".equals(key)|| "KEY_FOLLOW_MSG_IS_NEW".equals(key)) {
            // These keys need a Boolean newValue. The badge stays on if the new value is true, or
            // if the follow flag changed while a user message is pending; for example, the follow
            // flag going false with getUserMsgNew true still gives true.
            final boolean result = (Boolean)newValue
                    || ("KEY_FOLLOW_MSG_IS_NEW".equals(key) && mDataPref.getUserMsgNew());
            mActivity.post(new Runnable() {

                @Override
                public void run() {
                    // 红点显示
                    int fbCount = FeedbackManager.getInstance(
                            mActivity).getUnReadCount();
                    if (result || fbCount > 0 || DataPrefBranch.getInstance(mActivity).isFollowMsgRedDot()) {
                        menuRedDot.setVisibility(View.VISIBLE);
                    } else {
                        menuRedDot.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }else if(key.equals("land")){
            // A non-empty login value loads the stored avatar or the default one; with neither,
            // the placeholder goes through setAvatar, which ignores it when no user name is
            // stored.
            if(newValue!=null&& newValue.toString().length()!=0){
                String avatarName = mDataPref.getAvatarUrl();
                if(TextUtils.isEmpty(avatarName)){
                    avatarName = mDataPref.getAvatarDefaultUrl();
                }
                if(!TextUtils.isEmpty(avatarName)) {
                    mAsyncImageLoader.load(avatarName, this);
                }else{
                    if(mActivity!=null) {
                        mActivity.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mActivity != null) {
                                    setAvatar(mActivity.getThemeDrawable(R.drawable.ic_photo), false);
                                }
                            }
                        });
                    }
                }
            }else{
                // An empty or null login value forces the placeholder back with clearDrawable
                // true.
                mActivity.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mActivity!=null)
                            setAvatar(mActivity.getThemeDrawable(R.drawable.ic_photo),true);
                    }
                });
            }

        }else if(key.equals("AVATAR_URL")){
            // Reloads when the avatar URL changes; the result goes through the "_ACT" cache.
            String millis = mDataPref.getAvatarUrl();
            if (!TextUtils.isEmpty(millis)) {
                mAsyncImageLoader.load(millis, this);
            }
        }
    }

    protected Integer getIconBackground() {
        return null;
    }

    @Override
    public void onReaded() {
        this.refreshNewReplyFlag();
    }

    @Override
    public void onNewReply() {
        this.refreshNewReplyFlag();
    }

    private void refreshNewReplyFlag() {
        if (this.menuRedDot != null) {
            // Rechecks the badge on the UI thread from the user-message flag and the unread
            // feedback count.
            this.post(new Runnable() {
                @Override
                public void run() {
                    if(mActivity==null){
                        return;
                    }
                    int fbCount = FeedbackManager.getInstance(
                            ActionBarForSearchView.this.mActivity)
                            .getUnReadCount();
                    DataPref mDataPref = DataPref.getInstance(mActivity);
                    if (mDataPref.getUserMsgNew() || fbCount > 0) {
                        ActionBarForSearchView.this.menuRedDot
                                .setVisibility(View.VISIBLE);
                    } else {
                        ActionBarForSearchView.this.menuRedDot
                                .setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }
}
