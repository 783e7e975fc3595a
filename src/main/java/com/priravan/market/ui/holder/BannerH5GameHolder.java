/*
 * Shows one H5 game banner entry as an icon list row: a title, a popularity line, a description
 * beneath them and an open button on the right. It overrides the IconItemHolder hooks that build
 * the content, operation and bottom views, binds BannerH5GameInfo text in setupHolder and resolves
 * the icon from a GIF URL, the local image cache or a download. Tapping the button, or the whole
 * row once addTopSingleHolderClick has been called, records analytics path nodes, reports an ad
 * click and launches the game's target through LaunchManager.
 */
package com.priravan.market.ui.holder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.CommonUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.BannerH5GameInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.TextWithDrawableView;

public class BannerH5GameHolder extends IconItemHolder<BannerH5GameInfo> implements View.OnClickListener {

    private TextWithDrawableView mTitleView;

    private TextView mPopularView;

    private int mWidth = 0;
    /**
     * Used only as a not-null check in adjustImageAndRootSize, after its width has been read in
     * the constructor.
     */
    private AbsListView mListView;

    /**
     * Chooses between the two row backgrounds in setBottomLineVisibility; it comes from the
     * constructor's isBottomLine argument.
     */
    private boolean hasDivider = false;

    /**
     * True selects the feature-list background and false the plain list background; setupHolder
     * reapplies it on every bind.
     */
    public void setBottomLineVisibility(boolean topVisible) {
		if(topVisible){
			getRootView().setBackgroundResource(R.drawable.bg_feature_list_left_item);

		}else{
			getRootView().setBackgroundResource(R.drawable.bg_list_item);
		}
    }

    public BannerH5GameHolder(MarketBaseActivity activity, AbsListView listView, ImageListAdapter iconLoader, BannerH5GameInfo data,
                              boolean isTopView, boolean isBottomLine) {
        super(activity, iconLoader, data, false, isTopView);
        hasDivider = isBottomLine;
        mListView = listView;
        // The width is captured once; Android reports 0 for a view that has not been measured yet,
        // and adjustImageAndRootSize then uses that 0.
        mWidth = listView.getMeasuredWidth();
    }

    private TextView mDescriptionView;

    @Override
    public View createContentView() {
        LinearLayout parentView = new LinearLayout(mActivity);
        parentView.setOrientation(LinearLayout.VERTICAL);
        mTitleView = new TextWithDrawableView(mActivity);
        mTitleView.setId(R.id.center_container);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        parentView.addView(mTitleView, titleLp);

        mPopularView = new TextView(mActivity);
        mPopularView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mActivity.getThemeDimensionPixel(R.dimen.list_item_info_text_size));
        mPopularView.setTextColor(mActivity.getThemeColor(R.color.item_content));
        mPopularView.setSingleLine(true);
        mPopularView.setEllipsize(TruncateAt.END);
        LinearLayout.LayoutParams msgLp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        msgLp.topMargin = mActivity.dip2px(3);
        parentView.addView(mPopularView, msgLp);
        setBottomLineVisibility(hasDivider);
        return parentView;
    }

    @Override
    public View createOperationView() {
        // Refuses to become pressed while its parent row is pressed, so pressing elsewhere on the
        // row does not highlight the open button; the text view mirrors this state through
        // duplicateParentStateEnabled.
        RelativeLayout opView = new RelativeLayout(getThemeContext()) {
			
			@Override
			public void setPressed(boolean pressed) {
				if(pressed && getParent() instanceof View && ((View)getParent()).isPressed()) {
					return;
				}
				super.setPressed(pressed);
			}
		};
        TextView opTxt = new TextView(getThemeContext());
        opTxt.setGravity(Gravity.CENTER);
        opTxt.setText(mActivity.getString(R.string.open));
        opTxt.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.feautred_btn_open));
        opTxt.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimensionPixel(R.dimen.list_item_info_text_size));
        opTxt.setDuplicateParentStateEnabled(true);
        opTxt.setTextColor(getActivity().getThemeColorStateList(R.color.general_rule_c_7));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getActivity()
                .getThemeDimensionPixel(R.dimen.list_op_txt_width),
                getActivity().getThemeDimensionPixel(R.dimen.list_progress_height));
        lp.topMargin = getActivity().getThemeDimensionPixel(R.dimen.list_item_op_magin_top);
        // Pinned to the right edge, with a themed fixed width and height.
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        opView.addView(opTxt, lp);
        // The container, not the text view, receives the click.
        opView.setOnClickListener(this);
        return opView;
    }
    
    @Override
    public View createContentBottomView() {
        LinearLayout parentView = new LinearLayout(mActivity);
        mDescriptionView = new TextView(mActivity);
        mDescriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mActivity.getThemeDimensionPixel(R.dimen.list_item_info_text_size));
        mDescriptionView.setTextColor(mActivity.getThemeColor(R.color.item_content));
        mDescriptionView.setSingleLine(true);
        mDescriptionView.setEllipsize(TruncateAt.END);
        LinearLayout.LayoutParams msgLp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        parentView.addView(mDescriptionView, msgLp);
        return parentView;
    }

    @Override
    public void setupHolder() {
        // With no data every view keeps what was bound before, and no images are loaded.
        if (getData() == null) {
            return;
        }
        setGameName(getData().getName());
        setPopularValue(getData().getPopularValue());
        setDescriptionTxt(getData().getDescription());


        // Reapplied on each bind after the texts are set, followed by an image load.
        setBottomLineVisibility(hasDivider);
        loadImages();
    }


    /**
     * The width comes from mWidth; the height is WRAP_CONTENT when data is bound and 0 when it is
     * not, which collapses an empty row. A root that already holds LinearLayout params gets new
     * LinearLayout params, and any other root, including one with none, gets AbsListView params.
     */
    public void adjustImageAndRootSize() {
        if (getRootView() != null && mListView != null) {
            int height = LayoutParams.WRAP_CONTENT;
            if (getData() == null) {
                height = 0;
            }
            if (getRootView().getLayoutParams() instanceof LayoutParams) {
                getRootView().setLayoutParams(new LinearLayout.LayoutParams(mWidth, height));
            } else {
                getRootView().setLayoutParams(new AbsListView.LayoutParams(mWidth, height));
            }
        }
    }


    public void setGameName(String name) {
        if (mTitleView != null) {
            blockLayoutRequest();
            // Clears any drawable on the title before setting the new text, then invalidates so
            // the change is drawn.
            mTitleView.setToDrawBmp(null);
            mTitleView.setText(name);
            mTitleView.invalidate();
            unblockLayoutRequest();
        }
    }

    /**
     * There is no null check here: it relies on createContentView having already built
     * mPopularView, as setDescriptionTxt relies on createContentBottomView.
     */
    public void setPopularValue(String msg) {
        blockLayoutRequest();
        mPopularView.setText(msg);
        unblockLayoutRequest();
    }

    public void setDescriptionTxt(String content) {
        blockLayoutRequest();
        mDescriptionView.setText(content);
        unblockLayoutRequest();
    }


    @Override
    public Drawable loadInBackground(Object key) {
        // The key must be non-null; a key equal to the GIF URL is served as an animated icon and
        // skips the cache and download steps.
        if (key.equals(getIconGifUrl())) {
            return getGifIcon(getIconGifUrl());
        }
        // The cache name is the key's hashCode as text, so a key hashing to -42 is stored and
        // looked up as "-42". The local copy is tried first, then a download from the key, which
        // must therefore be a String URL.
        String hash = String.valueOf(key.hashCode());
        Drawable ret = AsyncImageLoader.loadLocalImage(mActivity, hash, false);
        if (ret != null) {
            return ret;
        }

        ret = AsyncImageLoader.downloadImage(mActivity, hash, (String) key, false);
        return ret;
    }

    @Override
    public Object getIconKey() {
        if (getData() != null) {
            return getData().getImageWifiUrl();
        }
        return null;
    }

    @Override
    public Object getDecorKey() {
        return null;
    }

    @Override
    public String getIconGifUrl() {
        if (getData() != null) {
            return getData().getIconGifUrl();
        }
        return null;
    }

    @Override
    protected boolean isImageInMem() {
        // Counts as in memory if either the static icon or the GIF is cached.
        return ImageMemCache.getIcon(getIconKey()) != null || ImageMemCache.getGifIcon(getIconGifUrl()) != null;
    }

    @Override
    public void onClick(View v) {
        // Only the operation view triggers a launch; any other view passed here is ignored.
        if (v == getOperationView() && getData() != null) {
            // getBannerOperatorClickNode returns 0 in this class, so a 0 node is appended before
            // the fixed button node.
            PathAnalysis.append(getBannerOperatorClickNode(0));
            PathAnalysis.append(25165845L);
            AdsAnalyze.getInstance().clicked(getData());
            LaunchManager.getInstance().launch(getData().getLaunchParam(), getPosition(), mActivity,
                    1, getData().getId());
        }
    }

    /**
     * Returns 0 whatever the type.
     */
    public long getBannerOperatorClickNode(int type){
        return 0;
    }

    //添加顶部单列条目的点击事件
    public void addTopSingleHolderClick() {
        if (getRootView() != null) {
            // Replaces any earlier click listener on the root, so the whole row launches the same
            // target as the button but records a different fixed path node.
            getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //避免出现点击跳转两次，防止双击
                    if (getData().getLaunchParam() == null || CommonUtils.isDoubleClick(500)) {
                        return;
                    }

                    // Order of steps: click node, row node, ad click report and path log, all
                    // before the launch.
                    PathAnalysis.append(getBannerOperatorClickNode(0));
                    PathAnalysis.append(25165844L);
                    AdsAnalyze.getInstance().clicked(getData());
                    LogUtils.e("--path--" + PathAnalysis.getPath());
                    // Hands the launch parameters to the data's adsInfoCopy just before they are
                    // passed to LaunchManager.
                    getData().adsInfoCopy(getData().getLaunchParam());
                    LaunchManager.getInstance().launch(getData().getLaunchParam(), getPosition(), getActivity(),
                            1, getData().getId());

                }
            });
        }
    }
}
