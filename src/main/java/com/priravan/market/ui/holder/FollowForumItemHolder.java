/*
 * Shows one followed forum as a list row: a top part with the icon, title and two counts, and a
 * bottom menu with cancel and details actions that clickItem expands and collapses. The expand
 * state is stored on the ForumInfo, so setupHolder can bring it back when the holder is bound
 * again. The holder is its own AsyncImageLoader callback: getCachedImage checks memory,
 * loadInBackground reads a local file or downloads, and onLoadComplete shows the result. Taps on
 * the menu go to a listener as OPTION_CANCEL or OPTION_DETAILS.
 */
package com.priravan.market.ui.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.GraphicUtils;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.RotateButton;

import java.util.ArrayList;
import java.util.List;

public class FollowForumItemHolder extends BaseHolder<ForumInfo> 
implements ImageItem, View.OnClickListener, AsyncImageLoader.ImageLoader{
    /**
     * Option codes passed to OnExpandItemClickListener along with this holder.
     */
    public static final int OPTION_CANCEL = 0;
    public static final int OPTION_DETAILS = 1;
    
    /**
     * URL of the icon this row wants now; loader callbacks for any other key are ignored.
     */
    private Object mIconKey;
    protected AsyncImageLoader mLoader;
    
    private LinearLayout root;
    
    private View topView;
    private View bottomView;
    
    private List<View> mBtnOptions;
    
    private ImageView mIvIcon;
    private TextView mTxtTitle;
    
    private TextView mTxtThemeCount;
    private TextView mTxtPostCount;
    private RotateButton mArrow;
    
    private RelativeLayout mLayCancel;
    private RelativeLayout mLayDetail;
    private FollowsInfoHolder.OnExpandItemClickListener mOnExpandItemClickListener;
    
    private boolean mLoadFromMem;

    public FollowForumItemHolder(MarketBaseActivity activity,
            ForumInfo data, ImageListAdapter adapter) {
        // initView runs before setData because setData writes into the views that initView looks
        // up.
        super(activity, data, adapter);
        initView();
        setData(data);
    }

    /**
     * The bottom menu starts hidden with the arrow set without animation, and the repeating
     * background is applied only when the menu view exists.
     */
    public void initView() {
        root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutparam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        topView = mActivity.inflate(R.layout.follow_forum_item, null, false);
        root.addView(topView, layoutparam);
        bottomView = createBodyBottomView();
        if(bottomView != null){
            bottomView.setId(R.id.my_follow_forum_bottom);
            bottomView.setVisibility(View.GONE);
            LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            root.addView(bottomView, bottomParams);
            
            root.setBackgroundDrawable(getRootBackground());
        }
        mIvIcon = (ImageView)topView.findViewById(R.id.icon);
        mTxtTitle = (TextView)topView.findViewById(R.id.post_title);
        mTxtThemeCount = (TextView)topView.findViewById(R.id.theme_count);
        mTxtPostCount = (TextView)topView.findViewById(R.id.post_count);
        mArrow = (RotateButton)topView.findViewById(R.id.arrow);
        triggerBodyBottom(true, false);
        mLoader = AsyncImageLoader.getInstance(mActivity);
    }
    
    public void setupHolder(){
        if(bottomView != null && mArrow != null){
            // Expanded data shows the menu with the arrow set to false; collapsed data hides it
            // with the arrow set to true.
            if(getData().getState() == ForumInfo.ExpandState.EXPAND){
                bottomView.setVisibility(View.VISIBLE);
                triggerBodyBottom(false, false);
            }else{
                bottomView.setVisibility(View.GONE);
                triggerBodyBottom(true, false);
            }
        }
    }

    public void triggerBodyBottom(boolean trigger, boolean animated) {
        if(mArrow != null){
            // Stops any running arrow animation before setting the new rotation.
            mArrow.clearAnimation();
            mArrow.setRotate(trigger, animated);
        }
    }

    /**
     * Flips menu visibility with an animated arrow and stores the new state on the data, so
     * setupHolder brings it back after the row is bound again.
     */
    public void clickItem() {
        if(getData().getState() == ForumInfo.ExpandState.EXPAND){
            bottomView.setVisibility(View.GONE);
            triggerBodyBottom(false, true);
            if(getData() != null){
                getData().setState(ForumInfo.ExpandState.COLLAPSED);
            }
        }else{
            bottomView.setVisibility(View.VISIBLE);
            triggerBodyBottom(true, true);
            if(getData() != null){
                getData().setState(ForumInfo.ExpandState.EXPAND);
            }
        }
    }
    
    public View createBodyBottomView() {
        // Reuses the download option menu layout: the delete slot is relabelled as cancel follow,
        // the cancel slot is hidden, and mBtnOptions keeps the two shown parent containers.
        View parent = View.inflate(getThemeContext(), R.layout.download_option_menu, null);
        if (parent != null) {
            mBtnOptions = new ArrayList<View>(2);

            mLayCancel = (RelativeLayout) parent.findViewById(R.id.lay_delete);
            ((ImageView) parent.findViewById(R.id.iv_delete)).setImageDrawable(getActivity().getThemeDrawable(R.drawable.cancel_follow));
            ((TextView) parent.findViewById(R.id.btn_delete)).setText(getActivity().getThemeString(R.string.app_follow_cancel));
            mLayCancel.setOnClickListener(this);

            mLayDetail = (RelativeLayout) parent.findViewById(R.id.lay_details);
            mLayDetail.setOnClickListener(this);

            mBtnOptions.add(parent.findViewById(R.id.lay_delete_parent));
            mBtnOptions.add(parent.findViewById(R.id.lay_details_parent));
            View parentCancel = parent.findViewById(R.id.lay_cancel_parent);
            parentCancel.setVisibility(View.GONE);
        }
        return parent;
    }
    
    public Drawable getRootBackground() {
        return GraphicUtils.getRepeatDrawble(getActivity().getThemeDrawable(R.drawable.bg_list_item));
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity; with no listener set, a tap does nothing.
        if(v == mLayCancel){
            if(mOnExpandItemClickListener != null){
                mOnExpandItemClickListener.onExpandItemClick(OPTION_CANCEL, this);
            }
        }else if(v == mLayDetail){
            if(mOnExpandItemClickListener != null){
                mOnExpandItemClickListener.onExpandItemClick(OPTION_DETAILS, this);
            }
        }
    }
    
    public void setOnExpandItemClickListener(FollowsInfoHolder.OnExpandItemClickListener l){
        mOnExpandItemClickListener = l;
    }
    
    @Override
    public void setData(ForumInfo data) {
        super.setData(data);
        
        // Resets the icon to the default before any load so the row does not show a previous
        // forum's icon.
        mIvIcon.setBackgroundResource(R.drawable.ic_app_default);
        mTxtTitle.setText(data.getTitle());
        mTxtThemeCount.setText(data.getSubNum());
        mTxtPostCount.setText(data.getPostNum());
    }

    @Override
    public void loadImages() {
        // Cancels the pending load for the old key before switching to the new URL.
        mLoader.cancel(mIconKey, this);
        mLoadFromMem = false;
        mIconKey = getData().getImgUrl();
        mLoader.load((String) mIconKey, this);
    }
    
    @Override
    public void cancelLoadImages() {
        mLoader.cancel(mIconKey, this);
    }

    @Override
    public View getRootView() {
        return root;
    }

    @Override
    public Drawable getCachedImage(Object key) {
        // Serves from the memory cache only for the current icon key.
        if(key != null && key.equals(mIconKey)){
            mLoadFromMem = true;
            return ImageMemCache.getIcon(key);
        }
        return null;
    }

    @Override
    public Drawable loadInBackground(Object key) {
        mLoadFromMem = false;
        Drawable cachedImg = null;
        // The local file name is the key's hashCode as a string; the local copy is tried first and
        // a download is used only when it is missing.
        String keyStr = String.valueOf(key.hashCode());
        cachedImg = AsyncImageLoader.loadLocalImage(mActivity, keyStr, 
                false, key.equals(mIconKey) ? AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD : AsyncImageLoader.EImageLoaderType.ICON_DEFAULT_IMAGELOAD);
        if (cachedImg != null) {
            return cachedImg;
        } else {
            cachedImg = AsyncImageLoader.downloadImage(mActivity, keyStr,
                    (String) key, false, key.equals(mIconKey) ? AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD : AsyncImageLoader.EImageLoaderType.ICON_DEFAULT_IMAGELOAD);
            return cachedImg;
        }
    }

    @Override
    public boolean onLoadStart(Object key) {
        // Starts a load only for the current key, and only when settings allow icons to be shown.
        return key.equals(mIconKey) ? shouldLoadImages() : false;
    }
    
    public boolean shouldLoadImages() {
        return SettingsManager.getInstance(mActivity).isShowIcon();
    }
    

    @Override
    public void onLoadComplete(Object key, Drawable image) {
        // Results for stale keys or null images are dropped; a good image is cached, kept in
        // memory and set as the icon background.
        if(mIconKey.equals(key.toString()) 
                && image != null){
            ImageMemCache.putIcon(key, image);
            ImageMemCache.keepIcon(image);
            mIvIcon.setBackgroundDrawable(image);
        }
    }

}
