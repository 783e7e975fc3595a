/*
 * Builds and binds one round shortcut tile. The tile has a square icon area holding a static icon,
 * a GIF view laid over it, a top-right corner mark, a red dot and a hidden manage button, with a
 * one-line title below. setupHolder reads the bound LabelItemInfo and picks a mark type from the
 * stored launch-page-change records and the item's timestamp, then shows the matching overlay.
 * loadImages requests the icon, GIF and corner images, and the loader callbacks here place each
 * result. A click saves a "seen" record so the mark or dot goes away, then launches the item; a
 * follow-message DataPref change rewrites the timestamp and re-runs setupHolder and loadImages
 * after a delay.
 */
package com.priravan.market.ui.holder;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.CommonUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.control.LaunchPageChangeManager;
import com.priravan.market.model.LabelItemInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.model.LaunchPageChangeInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.util.ImageUtils;

import java.util.Map;

/**
 * Registers itself as a launch-page-change observer, and for some items as a DataPref observer, so
 * onHolderDestroy must run to undo both registrations.
 */
public class LabelCircleItemHolder extends BaseHolder<LabelItemInfo> implements ImageItem, AsyncImageLoader.ImageLoader,
        LaunchPageChangeManager.LaunchPageChangeObserver, DataPref.DataPrefObserver, View.OnClickListener {

    private LinearLayout mRootView;

    private IconView mIconView;

    private GifImageView mGifIcon;

    private View mCornerView;

    private ImageView mRedView;

    private View mOptionView;

    private TextView mTxtTitle;

    /**
     * Set by getCachedImage when the icon URL is already in the memory cache; onLoadComplete then
     * shows that icon without animation and clears the flag, and loadImages and cancelLoadImages
     * reset it.
     */
    private boolean mLoaded = false;
    
    /**
     * 0 means no mark, 1 to 3 show the corner image (3 is the "new" style) and 4 shows the red
     * dot; handleMarkData sets it, and showMark, loadImages, cancelLoadImages and onClick read it.
     */
    private int mMarkType = 0;
    
    private Animation shake;

    private AsyncImageLoader mLoader;
    
    private LaunchManager mLaunchManager;
    
    /**
     * When true the root view handles its own clicks through onClick; when false no listener is
     * attached here.
     */
    private boolean innerClick;

    public LabelCircleItemHolder(MarketBaseActivity activity, LabelItemInfo data, ImageListAdapter adapter, boolean animation,
            boolean innerClick) {
        super(activity, data, adapter, animation);
        // Tells the adapter that its rows contain GIF views.
        if (adapter != null) {
            adapter.setHasGifView(true);
        }
        mLoader = AsyncImageLoader.getInstance(getActivity());
        mLaunchManager = LaunchManager.getInstance();
        // Paired with the unregister call in onHolderDestroy.
        LaunchPageChangeManager.getInstance(getActivity()).registerLaunchPageChangeObsever(this);
        this.innerClick = innerClick;
        // Runs last because it reads innerClick and the activity's theme sizes.
        initView();
    }

    public LabelCircleItemHolder(MarketBaseActivity activity, LabelItemInfo data, ImageListAdapter adapter, boolean animation) {
        // Defaults innerClick to true, so the tile handles its own clicks.
        this(activity, data, adapter, animation, true);
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    public String getIconUrl() {
        return getData() == null ? null : getData().getIconUrl();
    }
    
    public String getCornerUrl(){
        return getData() == null ? null : getData().getCornerMarkUrl();
    }
    
    public String getIconGifUrl() {
        return getData() == null ? null : getData().getIconGifUrl();
    }

    /**
     * Goes through setGifIcon with showLabel true, so a cached GIF for this item takes precedence
     * over the given drawable.
     */
    public void setIconView(Drawable icon, boolean animation) {
        if (mIconView != null) {
            setGifIcon(mIconView, mGifIcon, icon, animation, getIconGifUrl(), getAdapter(), true);
        }
    };
    
    @Override
    public GifImageView getGifIcon(){
        return mGifIcon;
    }
    
    public void setCornerView(Drawable icon){
        if (mCornerView != null) {
            mCornerView.setBackgroundDrawable(icon);
        }
    }
    
    public void initView(){
        mRootView = new LinearLayout(getActivity());
        mRootView.setGravity(Gravity.CENTER);
        mRootView.setOrientation(LinearLayout.VERTICAL);
        mRootView.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.bg_list_item));
        if(innerClick) mRootView.setOnClickListener(this);
        
        RelativeLayout lableRl = new RelativeLayout(getActivity());
        // The fixed ids let the title be placed BELOW this container through getId.
        lableRl.setId(1);
        int width = getIconViewSize();
        LinearLayout.LayoutParams hp = new LinearLayout.LayoutParams(width,width);
        mRootView.addView(lableRl,hp);
        
        mIconView = new IconView(getActivity()){

            boolean isLayouted = false;

            @Override
            public void requestLayout() {

                // After the first layout pass, layout requests stop here, so later drawable
                // changes on the icon do not trigger a new layout of its ancestors.
                if (!isLayouted) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {

                isLayouted = true;
                super.onLayout(changed, l, t, r, b);
            }
        };
        mIconView.setId(2);
        mIconView.setDefaultResource(R.drawable.ic_app_default);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(width,width);
        lableRl.addView(mIconView,params1); // 添加主图片
        
        mGifIcon = new GifImageView(getActivity()){

            boolean isLayouted = false;

            @Override
            public void requestLayout() {

                // Same one-time layout behavior as the static icon, applied to the GIF view.
                if (!isLayouted) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {

                isLayouted = true;
                super.onLayout(changed, l, t, r, b);
            }
        };
        mGifIcon.setId(3);
        mGifIcon.setGifViewParams(width,width);
        params1 = new RelativeLayout.LayoutParams(width,width);
        lableRl.addView(mGifIcon,params1); // 添加gif动画
        
        // The corner mark, red dot and manage button are all anchored top-right of the icon box;
        // views added later draw on top, so the manage button is uppermost.
        mCornerView = new View(getActivity());
        mCornerView.setBackgroundColor(Color.TRANSPARENT);
        int markWidth = getMarkViewSize();
        params1 = new RelativeLayout.LayoutParams(markWidth,markWidth);
        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lableRl.addView(mCornerView,params1);  //右上角标
        
        mRedView = new ImageView(getActivity());
        mRedView.setImageDrawable(getActivity().getThemeDrawable(R.drawable.bg_msg_bubble));
        params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int margin = getActivity().dip2px(3);
        // Insets the red dot 3dp from the top and right edges of the icon box.
        params1.topMargin = params1.rightMargin = margin;
        lableRl.addView(mRedView, params1); // 红点
        
        mOptionView = new View(getActivity());
        mOptionView.setBackgroundColor(Color.TRANSPARENT);
        mOptionView.setId(R.id.manage_page_op);
        // Stays hidden until setOptionViewVisible(true) is called.
        mOptionView.setVisibility(View.GONE);
        int opWidth = getOptionViewSize();
        params1 = new RelativeLayout.LayoutParams(opWidth,opWidth);
        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lableRl.addView(mOptionView, params1); // 管理按钮

        mTxtTitle = new TextView(getActivity());
        mTxtTitle.setGravity(Gravity.CENTER);
        mTxtTitle.setLines(1);
        mTxtTitle.setEllipsize(TextUtils.TruncateAt.END);
        // Placeholder text; setupHolder replaces it with the item title.
        mTxtTitle.setText("快捷入口");
        mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTitleTxtSize());
        mTxtTitle.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_5));
        int titleHeight = getActivity().getThemeDimensionPixel(R.dimen.circle_title_height);
        params1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,titleHeight);
        params1.addRule(RelativeLayout.BELOW, lableRl.getId());
        mRootView.addView(mTxtTitle,params1);
        
        // Loaded once here and reused by every doShake call.
        shake = AnimationUtils.loadAnimation(getActivity(), R.anim.tag_shake);
    }
    
    /**
     * 设置管理按钮可见
     */
    public void setOptionViewVisible(boolean visible) {
        if (mOptionView != null){
            if(visible){
                mOptionView.setVisibility(View.VISIBLE);
            }else{
                mOptionView.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * 设置管理按钮图标
     */
    public void setOptionImg(int res) {
        if (mOptionView != null)
            mOptionView.setBackgroundResource(res);
    }

    public void doShake() {
        // Clearing first makes a repeated call restart the shake from the beginning; a hardware
        // layer is used while it runs.
        mRootView.clearAnimation();
        mRootView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mRootView.startAnimation(shake);
    }

    public void stopShake() {
        mRootView.clearAnimation();
    }
    
    public int getIconViewSize(){
        return getActivity().getThemeDimensionPixel(R.dimen.circle_img_width);
    }
    
    public int getTitleTxtSize(){
        return getActivity().getThemeDimensionPixel(R.dimen.banner_ladel_four_title_size);
    }
    
    public int getMarkViewSize(){
        // The corner mark is 21dp square and the manage button 16dp square.
        return getActivity().dip2px(21);
    }
    
    public int getOptionViewSize(){
        return getActivity().dip2px(16);
    }

    public void setupHolder() {

        // Without data the tile is left as it is.
        if (getData() == null) {
            return;
        }
        
        mRootView.setVisibility(View.VISIBLE);
        mTxtTitle.setText(getData().getTitle());
        
        LaunchBaseInfo lbi = getData().getLaunchParam();
        // For launch flag 57278464 the timestamp becomes the current time when the follow-message
        // red-dot preference is set, and the holder listens to DataPref so onDataPrefChange can
        // update it later.
        if(lbi != null && lbi.getFlag() == 57278464){
            if(DataPrefBranch.getInstance(getActivity()).isFollowMsgRedDot()){
                getData().setTimeStamp(System.currentTimeMillis());
            }
            DataPref.getInstance(getActivity()).registerDataPrefObserver(this);
        }
        
        // The mark type must be computed before showMark; loadImages also reads it, so setupHolder
        // has to run first.
        handleMarkData();
        showMark();
    }
    
    /**
     * 处理显示类型数据信息
     */
    private void handleMarkData(){
        
        LabelItemInfo data = getData();
        if(data == null) return;
        
        Map<String, LaunchPageChangeInfo> infos = LaunchPageChangeManager.getInstance(mActivity).getLaunchPageChangeInfos();
        
        // A zero timestamp means the item takes part only in corner marks; a non-zero timestamp
        // lets the red dot win when it is due, otherwise the corner rules apply.
        if(data.getTimeStamp() == 0){
            checkMarkType(infos, data);
        }else{
            
            if(isShowRedPoint(infos, data)){
                mMarkType = 4;
            }else{
                checkMarkType(infos, data);
            }
        }
    }
    
    private void checkMarkType(final Map<String, LaunchPageChangeInfo> infos,final LabelItemInfo data){
        
        if(data == null) return;
        
        // Without a corner URL no mark is shown, whatever the style.
        if(StringUtils.isEmpty(data.getCornerMarkUrl()))
                mMarkType = 0;
        else{

            switch(data.getMarkStyle()){
            case 1:mMarkType = 1;break;
            case 2:mMarkType = 2;break;
            case 3:
                // Style 3 shows only until a record exists for this item id; saveNewInfo creates
                // that record on click.
                if(isShowNew(infos, data)){
                    mMarkType = 3;
                }else{
                    mMarkType = 0;
                }
                break;
            default:mMarkType = 0;break;
            }
        }
    }
    
    private boolean isShowNew(final Map<String, LaunchPageChangeInfo> infos,final LabelItemInfo data){
        
        if(data == null) return false;
        
        // A null or empty record map means nothing is recorded yet, so the item counts as new;
        // otherwise the lookup key is String.valueOf of the item id.
        if(infos == null || infos.size()<=0)
            return true;
        else{
            LaunchPageChangeInfo lp = infos.get(String.valueOf(data.getId()));
            if(lp == null) return true;
        }
        return false;
    }
    
    
    /**
     * 是否需要显示红点
     */
    private boolean isShowRedPoint(final Map<String, LaunchPageChangeInfo> infos,final LabelItemInfo data){
        
        if(data == null) return false;
        
        LaunchBaseInfo launchInfo = data.getLaunchParam();
        if(launchInfo == null) return false;
        
        // Records are keyed by the hashCode of the launch param's toString, so items whose launch
        // params print the same share one record; both save methods use the same code.
        int code = launchInfo.toString().hashCode();
        LaunchPageChangeInfo pageInfo = null;
        if(infos != null && infos.size() > 0)
            pageInfo = infos.get(String.valueOf(code));
        
        if(pageInfo != null){
            // Example: a stored record of 1000 against an item timestamp of 1000 gives false,
            // while 1500 gives true; after a click, saveOrUpdateRedPointInfo stores the current
            // time, so an unchanged item timestamp no longer exceeds it.
            if(data.getTimeStamp() > pageInfo.getTimeStamp()) return true;
            else return false;
        }else{  
            // With no record yet, the item's timestamp is saved as the first record; only flag
            // 57278464 shows the dot at once, while other items wait for a later, newer timestamp.
            if(launchInfo.getFlag() == 57278464){
                saveRedPointFirst(data);
                return true;
            } else {
                saveRedPointFirst(data); // 首次入库，保存当前timestamp
            }
        }
        
        return false;
    }
    
    /**
     * 显示标记
     */
    private void showMark(){
        
        // The corner mark and the red dot are never visible together; INVISIBLE keeps their space
        // in the layout.
        switch (mMarkType) {
        case 0:
            mCornerView.setVisibility(View.INVISIBLE);
            mRedView.setVisibility(View.INVISIBLE);
            break;
        case 1:
        case 2:
        case 3:
            mCornerView.setVisibility(View.VISIBLE);
            mRedView.setVisibility(View.INVISIBLE);
            break;
        case 4:
            mCornerView.setVisibility(View.INVISIBLE);
            mRedView.setVisibility(View.VISIBLE);
            break;
        // Any other value leaves both overlays as they were.
        default:
            break;
        }
    }

    @Override
    public Drawable getCachedImage(Object imageKey) {

        Drawable drawable = ImageMemCache.getImage(imageKey);

        // Only a hit on the icon URL marks the icon as loaded; corner and GIF hits do not touch
        // mLoaded.
        if (drawable != null) {
            if (imageKey != null && imageKey.equals(getIconUrl())) {
                if (!mLoaded) {
                    mLoaded = true;
                }
            }
        }
        return drawable;
    }

    @Override
    public Drawable loadInBackground(Object imageKey) {

        if (imageKey == null) {
            return null;
        }

        // The GIF URL goes through getGifIcon; any other URL is read from local storage under the
        // decimal string of its hashCode (a hashCode of -123 gives key "-123") and downloaded
        // under the same key on a miss.
        if (imageKey.equals(getIconGifUrl())) {

            return getGifIcon(getIconGifUrl());
        } else {

            String key = String.valueOf(imageKey.hashCode());

            Drawable d = AsyncImageLoader.loadLocalImage(getActivity(), key, false);
            if (d == null) {
                d = AsyncImageLoader.downloadImage(getActivity(), key, (String) imageKey, false);
            }
            return d;
        }
    }

    @Override
    public boolean onLoadStart(Object imageKey) {
        if (imageKey == null) {
            return false;
        }
        // Accepts only keys that match the current data's URLs, so results for an item no longer
        // bound to this holder are ignored.
        return imageKey.equals(getIconUrl()) || imageKey.equals(getCornerUrl()) || imageKey.equals(getIconGifUrl());
    }

    @Override 
    public void onLoadComplete(Object imageKey, Drawable drawable) {
        // Every completed image is put in the memory cache before it is placed.
        ImageMemCache.putImage(imageKey, drawable);
        ImageMemCache.keepImage(drawable);

        if (imageKey.equals(getIconUrl())) {
            if (mLoaded) {
                setIconView(drawable, false);
                mLoaded = false;
            } else {
                setIconView(drawable, true);
                // Display analytics are sent only for a fresh, non-cached icon load while the tile
                // is displayed.
                if (isDisplayed()) {
                    analysisDisplay();
                }
            }
            isGifAnim = false;
        }else if(imageKey.equals(getCornerUrl())){
            setCornerView(drawable);
        }else if (imageKey.equals(getIconGifUrl())) {
            // A completed GIF replaces the icon only when its bytes are in the GIF cache;
            // setIconView then shows the GIF view.
            if (ImageMemCache.getGifIcon(getIconGifUrl()) != null) {
                setIconView(drawable, false);
            }
        }
    }

    @Override
    protected boolean isImageInMem() {
        // True when either the static icon or the GIF is already in memory.
        return ImageMemCache.getImage(getIconUrl()) != null || ImageMemCache.getGifIcon(getIconGifUrl()) != null;
    }

    @Override
    public void loadImages() {
        // Pending requests are cancelled and a placeholder is set before new requests go out.
        mLoader.cancel(getIconUrl(), this);
        mLoaded = false;
        if (ImageUtils.isGifFile(getIconGifUrl())) {
            mLoader.cancel(getIconGifUrl(), this);
        }
        // Item type 2 and item type 1 get fixed theme placeholders; any other type starts with no
        // drawable.
        if(getData()!= null && getData().getItemType() == 2){
            setIconView(getActivity().getThemeDrawable(R.drawable.label_all), false);
        }else if(getData()!= null && getData().getItemType() == 1){
            setIconView(getActivity().getThemeDrawable(R.drawable.label_competion), false);
        }else{
            setIconView(null, false);
        }
        // The GIF animates on display only when it was not already cached.
        isGifAnim = ImageMemCache.getGifIcon(getIconGifUrl()) == null ? true : false;
        // The static icon is skipped only when the GIF URL is a GIF file that is already cached; a
        // GIF file URL is always requested.
        if (!ImageUtils.isGifFile(getIconGifUrl()) || ImageMemCache.getGifIcon(getIconGifUrl()) == null) {
            mLoader.load(getIconUrl(), this);
        }
        if (ImageUtils.isGifFile(getIconGifUrl())) {
            mLoader.load(getIconGifUrl(), this);
        }
        // The corner image is reloaded only for mark types 1 to 3 and is cleared first so a
        // previous item's corner does not stay while it loads.
        if(mMarkType==1||mMarkType==2||mMarkType==3){
            mLoader.cancel(getCornerUrl(), this);
            setCornerView(null);
            mLoader.load(getCornerUrl(), this);
        }
    }

    @Override
    public void cancelLoadImages() {
        // Cancels the same requests that loadImages can start.
        mLoader.cancel(getIconUrl(), this);
        mLoaded = false;
        if (ImageUtils.isGifFile(getIconGifUrl())) {
            mLoader.cancel(getIconGifUrl(), this);
        }
        if(mMarkType==1||mMarkType==2||mMarkType==3){
            mLoader.cancel(getCornerUrl(), this);
        }
    }
    
    private void saveNewInfo(){
        LaunchPageChangeInfo info = new LaunchPageChangeInfo();
        // Records the item id as aid, which is the key isShowNew looks up, so the "new" mark stops
        // showing.
        info.setAid(Long.valueOf(getData().getId()));
        LaunchPageChangeManager.getInstance(mActivity).updateLaunchPageChangeInfo(info);
    }
    
    private void saveRedPointFirst(LabelItemInfo data){
        LaunchPageChangeInfo info = new LaunchPageChangeInfo();
        info.setCode(data.getLaunchParam().toString().hashCode());
        // Stores the item's own timestamp, so only a later timestamp will show the dot.
        info.setTimeStamp(data.getTimeStamp());
        LaunchPageChangeManager.getInstance(mActivity).saveLaunchPageChangeInfo(info);
    }
    
    private void saveOrUpdateRedPointInfo(){
        LaunchPageChangeInfo info = new LaunchPageChangeInfo();  
        info.setCode(getData().getLaunchParam().toString().hashCode());
        // Stores the click time, so the dot returns only for an item timestamp newer than this
        // click.
        info.setTimeStamp(System.currentTimeMillis());
        LaunchPageChangeManager.getInstance(mActivity).updateLaunchPageChangeInfo(info);
    }

    @Override
    public void onDataPrefChange(String key, Object oldValue, Object newValue) {
        // True sets the timestamp to now; false sets it to 1L, which stays non-zero so the red-dot
        // path still runs but is not newer than any stored current-time record, so the dot hides
        // once such a record exists.
        if ("KEY_FOLLOW_MSG_IS_NEW".equals(key)) {
            
            boolean isNew = (Boolean) newValue;
            if(isNew){
                getData().setTimeStamp(System.currentTimeMillis());
            } else{
                getData().setTimeStamp(1L);
            }
            // Rebinding happens after a delay through notifyDataChange rather than immediately.
            notifyDataChange();
        }
    }

    /**
     * Node appended to PathAnalysis on click; subclasses can override it.
     */
    public int getLableNode() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        
        if(getData() == null) return;
        
        LaunchBaseInfo info = getData().getLaunchParam();
        if(info == null) return;
        
        // Clicks within 500 ms of the previous one are ignored.
        if(CommonUtils.isDoubleClick(500)) return;
        
        // An item id of "-1" launches nothing; it returns to MainActivity and selects page 4, only
        // when that activity is in the foreground and not finishing.
        if("-1".equals(getData().getId())){
            
            MainActivity instance = MainActivity.getInstance();
            if (instance != null && !instance.isFinishing() && (MarketBaseActivity.getForegroundActivity() == instance)) {
            	MarketBaseActivity.finishAll(instance);
            	instance.selectPage(4, 0, false);
            }
        }else{
            
            PathAnalysis.append(getLableNode());
            // The seen state is saved before launching, so the mark or dot is gone when the tile
            // is set up again.
            if(mMarkType == 3){
                saveNewInfo();
            }else if(mMarkType == 4){
                saveOrUpdateRedPointInfo();
            }
            AdsAnalyze.getInstance().clicked(getData());
            /**广告信息copy到启动参数中*/
            getData().adsInfoCopy(getData().getLaunchParam());
            
            // The source string is fromId and id joined by a comma, so fromId 7 and id 42 give
            // "7,42".
            mLaunchManager.launch(info, getPosition(), getActivity(),
                    2,getData().getFromId() + "," + getData().getId());
        }
    }

    @Override
    public void notifyDataChange() {
        // After 500 ms, setupHolder runs before loadImages because loadImages reads the mark type
        // it sets.
        getActivity().postDelayed(new Runnable() {
            
            @Override
            public void run() {
                setupHolder();
                loadImages();
            }
        }, 500);
        
    }

    @Override
    public void setGifIcon(IconView glideView, GifImageView gifView, Drawable d, boolean animation, String gifUrl,
            ImageListAdapter adapter, boolean showLabel) {
        
        // Stores the GIF view and adapter in the base holder before picking which view to show.
        setGifIcon(gifView);
        setAdapter(adapter);

        // The GIF is shown only when the URL is a GIF file, its bytes are cached and showLabel is
        // set; otherwise the static icon shows the given drawable.
        if (ImageUtils.isGifFile(gifUrl) && ImageMemCache.getGifIcon(gifUrl) != null && showLabel) {
            gifView.animated = isGifAnim;
            glideView.setVisibility(View.INVISIBLE);
            gifView.setVisibility(View.VISIBLE);
            gifView.setMovieByteDrawable(gifUrl);
            isGifAnim = false;
            if (adapter != null) {
                // The GIF follows the adapter's pause state, so list-wide pausing also covers this
                // tile.
                gifView.setPaused(adapter.getGifState());
            }
        } else {
            isGifAnim = false;
            gifView.setVisibility(View.INVISIBLE);
            glideView.setVisibility(View.VISIBLE);
            glideView.setForegroundDrawable(d, animation);
        }
    }

    @Override
    public void onHolderDestroy() {
        // Undoes the constructor registration; DataPref is unregistered under the same flag check
        // used to register it in setupHolder.
        LaunchPageChangeManager.getInstance(mActivity).unRegisterLaunchPageChangeObsever(this);
        
        LaunchBaseInfo lbi = getData().getLaunchParam();
        if(lbi != null && lbi.getFlag() == 57278464){
            DataPref.getInstance(mActivity).unregisterDataPrefObserver(this);
        }
    }
}
