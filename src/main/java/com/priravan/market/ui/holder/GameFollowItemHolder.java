/*
 * Shows one app as a cell in a follow list: an icon stack with the name and follower count, and a
 * progress-bar button centered below them. mStyle picks how the button works. With 2, the default,
 * it shows whether the app is followed and a tap follows the app or opens its details. With other
 * values, it falls back to the download handling of DownloadRecommendHolder. Following needs a
 * login: if no user name is stored, follow() registers this holder with HighOpinionManager and
 * starts the account screen for result code 26. A successful follow posts setTextFollow through
 * the activity so the button shows the new state. A tap anywhere else on the cell opens
 * AppDetailsActivity.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.HighOpinionManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.FollowsInfo;
import com.priravan.market.model.MultiForumAppInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.LayerScene;
import com.priravan.market.ui.widget.MarketProgressBar;

public class GameFollowItemHolder extends DownloadRecommendHolder implements HighOpinionManager.FollowHolder{
	
	/**
	 * Shows the follower count from setData, and stays null until init runs.
	 */
	private TextView mTxtDescrip = null;
	/**
	 * Value 2 selects follow mode in setData, refreshState and onClick. Any other value uses the
	 * parent's download behaviour instead.
	 */
	private int mStyle = 2;
	
	public GameFollowItemHolder(MarketBaseActivity activity, MultiForumAppInfo multiForumAppInfo, ImageListAdapter imageListAdapter, boolean isMultiline) {
		super(activity, multiForumAppInfo, imageListAdapter, isMultiline);
	}

	@Override
	public void init() {
		mContentView = new RelativeLayout(getActivity());
		mContentView.setOnClickListener(this);
		mContentView.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.forum_item_bg));
		mContentView.setPadding(0, 0, 0, getActivity().getThemeDimensionPixel(R.dimen.banner_multi_padding));
		// Fixed small ids let RelativeLayout rules point at these views, for example the BELOW
		// rule that uses mTopView's id 11.
		mContentView.setId(10);
		
		mTopView = new LinearLayout(getActivity());
		mTopView.setId(11);
		mTopView.setOrientation(LinearLayout.VERTICAL);
		mTopView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		
		// Holds icon, GIF, decoration layer and overlay, each an iconSize square, and later
		// children draw on top of earlier ones.
		RelativeLayout layoutIcon = new RelativeLayout(getActivity());
		
		mImgIcon = new IconView(getActivity());
		mImgIcon.setId(1);
		mImgIcon.setDefaultResource(R.drawable.ic_app_default);
		int iconSize = getIconSize();
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
		layoutIcon.addView(mImgIcon, iconParams);
		
		mGifIcon = new GifImageView(getActivity());
		mGifIcon.setId(500);
		mGifIcon.setGifViewParams(iconSize, iconSize);
		RelativeLayout.LayoutParams gifIconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
		layoutIcon.addView(mGifIcon, gifIconParams);
		
		// After the first onLayout, this decoration layer drops its own requestLayout calls, so
		// changes to it do not re-layout the whole cell. The first layout still goes through.
		mImgDecor = new LayerScene(getActivity()) {
			private boolean mLayouted = false;
            @Override
            public void requestLayout() {
                // ignore after first layout
                if (!mLayouted) {
                    super.requestLayout();
                }
            }
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                mLayouted = true;
                super.onLayout(changed, l, t, r, b);
            }
        };
		RelativeLayout.LayoutParams decorParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
		decorParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		decorParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutIcon.addView(mImgDecor, decorParams);
		
		// The overlay starts hidden and is only stacked here at icon size.
		mIv = getBounds();
		mIv.setId(R.id.recommend_install_ic_zhezhao);
		mIv.setVisibility(View.GONE);
		RelativeLayout.LayoutParams zhezhaoParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
		layoutIcon.addView(mIv, zhezhaoParams);
		
		LinearLayout.LayoutParams layoutIconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
		layoutIconParams.topMargin = getActivity().getThemeDimensionPixel(R.dimen.banner_multi_padding);
		mTopView.addView(layoutIcon, layoutIconParams);
		
		int itemMargin = getActivity().dip2px(7);
		mTxtName = new TextView(getActivity());
		mTxtName.setId(2);
		mTxtName.setGravity(Gravity.CENTER_HORIZONTAL);
		mTxtName.setSingleLine();
		mTxtName.setEllipsize(TextUtils.TruncateAt.END);
		mTxtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getAppNameTxtSize());
		mTxtName.setTextColor(getActivity().getThemeColor(R.color.item_title));
		mTxtName.setPadding(0, itemMargin, 0, 0);

		LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mTopView.addView(mTxtName, nameParams);
		
		mTxtDescrip = new TextView(getActivity());
		mTxtDescrip.setId(501);
		mTxtDescrip.setGravity(Gravity.CENTER_HORIZONTAL);
		mTxtDescrip.setSingleLine();
		mTxtDescrip.setEllipsize(TextUtils.TruncateAt.END);
		// The description uses the same size as the name, getAppNameTxtSize, but the content
		// colour.
		mTxtDescrip.setTextSize(TypedValue.COMPLEX_UNIT_PX, getAppNameTxtSize());
		mTxtDescrip.setTextColor(getActivity().getThemeColor(R.color.item_content));
		mTxtDescrip.setPadding(0, itemMargin, 0, 0);

		LinearLayout.LayoutParams descripParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mTopView.addView(mTxtDescrip, descripParams);
		
		LinearLayout.LayoutParams topViewParams = new LinearLayout.LayoutParams(getActivity().getThemeDimensionPixel(R.dimen.banner_forum_item_width), LinearLayout.LayoutParams.WRAP_CONTENT);
		mContentView.addView(mTopView, topViewParams);
		
		// The button is optional. When present, it is centered horizontally under mTopView with a
		// fixed attention-button size.
		mOperateView = createOperationView();
		if(null != mOperateView) {
			RelativeLayout.LayoutParams operateViewParams = new RelativeLayout.LayoutParams(getActivity().getThemeDimensionPixel(R.dimen.forum_attention_btn_width), getActivity().getThemeDimensionPixel(R.dimen.forum_attention_btn_height));
	        operateViewParams.addRule(RelativeLayout.BELOW, mTopView.getId());
	        operateViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        operateViewParams.topMargin = getActivity().getThemeDimensionPixel(R.dimen.banner_multi_padding);
	        mContentView.addView(mOperateView, operateViewParams);
		}
	}

	@Override
	public View createOperationView() {
		// The progress bar fills its wrapper and sends clicks to this holder's onClick. Turning
		// off duplicateParentState stops it from copying the pressed state of the cell.
		LinearLayout layout = new LinearLayout(getActivity());
		
    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mProgress = new MarketProgressBar(getActivity());
        mProgress.setId(4);
        mProgress.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.feautred_btn_new));
        mProgress.setmDrbGravity(Gravity.CENTER);
        mProgress.setProgressTextSize(getActivity().getDimensionPixel(R.dimen.list_item_info_text_size));
        mProgress.setProgressTextColor(getActivity().getThemeColor(R.color.featured_btn_txt_new));
        mProgress.setInitialProgress(0);
        mProgress.setProgress(0, false);
        mProgress.setClickable(true);
        mProgress.setOnClickListener(this);
        mProgress.setDuplicateParentStateEnabled(false);
        layout.addView(mProgress, layoutParams);
		
        return layout;
	}
	
	public void setTextDescripe(CharSequence text) {
		// This guard covers calls made before init creates the view.
		if(null != mTxtDescrip) {
			mTxtDescrip.setText(text);
		}
	}
	
	/** 设置关注或取消关注显示文字 */
	public void setTextFollow(String packageName) {
		if(AppManager.getInstance(getActivity()).isFollowsApp(packageName)) {
			setHalfRawOperationText(getActivity().getThemeString(R.string.followed_txt));
			// 修改操作按钮的背景
			setProStatus(2);
		} else {
			setHalfRawOperationText(getActivity().getThemeString(R.string.app_follow));
			// 修改操作按钮的背景
			setProStatus(3);
		}
		
	}
	
	public int getStyle() {
		return mStyle;
	}
	
	public void setStyle(int style) {
		mStyle = style;
	}

	@Override
	public Drawable getDownloadPrgressBackgroundDrawable() {
		return getActivity().getThemeDrawable(R.drawable.feautred_btn_new);
	}

	@Override
	public int getIconSize() {
		return getActivity().getThemeDimensionPixel(R.dimen.forum_icon_size);
	}

	@Override
	public int getDownloadAreaWidth() {
		return getActivity().getThemeDimensionPixel(R.dimen.list_icon_side);
	}

	@Override
	public int getDownloadAreaHeight() {
		return getActivity().getThemeDimensionPixel(R.dimen.list_progress_height);
	}

	@Override
	public int getAppNameTxtSize() {
		return getActivity().getThemeDimensionPixel(R.dimen.text_size_16_pt);
	}
	
	/**
	 * The method returns early if the activity is null or finishing. Any state other than 0 to 3
	 * keeps the state-0 defaults set first. For example, 1 gives the yellow background and yellow
	 * text. Nothing is applied while mProgress is null.
	 */
	@Override
	public void setProStatus(int appState) {
		if(getActivity() == null || getActivity().isFinishing()) {
			return ;
		}

		Drawable backgroundDrawable = getActivity().getThemeDrawable(R.drawable.feautred_btn_new);;
		ColorStateList itemTxtDrawable = getActivity().getThemeColorStateList(R.color.featured_btn_txt_new);
		switch (appState) {
		case 0:
			backgroundDrawable = getActivity().getThemeDrawable(R.drawable.feautred_btn_new);
			itemTxtDrawable = getActivity().getThemeColorStateList(R.color.featured_btn_txt_new);
			break;

		case 1:
			backgroundDrawable = getActivity().getThemeDrawable(R.drawable.feautred_btn_yellow);
			itemTxtDrawable = getActivity().getThemeColorStateList(R.color.yellow_btn_txt);
			break;
		case 2:
			backgroundDrawable = getActivity().getThemeDrawable(R.drawable.feautred_btn_open);
			itemTxtDrawable = getActivity().getThemeColorStateList(R.color.open_btn_txt);
			break;
		case 3:
			backgroundDrawable = getActivity().getThemeDrawable(R.drawable.btn_follow_gift_new);
			itemTxtDrawable = getActivity().getThemeColorStateList(R.color.featured_btn_txt_new);
			break;
		default:
			break;
		}
		if(mProgress != null) {
			mProgress.setBackgroundDrawable(backgroundDrawable);
			mProgress.setProgressTextColor(itemTxtDrawable);
		}
	}
	
	@Override
	public void setData(AppInfo appInfo) {
		// The description shows getFollowCnt. Only follow mode relabels the button, and the layer
		// is always turned on.
		super.setData(appInfo);
		
		setTextDescripe(getData().getFollowCnt());
		// 如果是关注页，需要设置关注文字
		if(mStyle == 2) {
			setTextFollow(getData().getPackageName());
		}
		
		setIsShowLayer(true);
	}
	
	@Override
	public void refreshState(Integer position) {
		// In follow mode the position is ignored and the follow state is read again from
		// AppManager.
		if(mStyle == 2) {
			setTextFollow(getData().getPackageName());
		} else {
			super.refreshState(position);
		}
	}

	@Override
	public void onClick(View v) {
		// Any clicked view that is not the cell itself is treated as the button: follow mode
		// follows, and other styles use the parent's download click.
		if(v == mContentView) {
			PathAnalysis.append(25165864L);
			Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
			intent.putExtra("EXTRA_DATA_TYPE", 1);
			intent.putExtra("EXTRA_DATA", getData());
			getActivity().startActivity(intent);
		} else {
			if(mStyle == 2) {
				follow();
			} else {
				super.onClick(v);
			}
		}
	}
	
	@Override
	protected int getOperatorClickNode(int downloadState) {
		// Download states 0, 8, 4 and 5 map to this class's own path nodes. Any other state uses
		// the parent's node.
		switch(downloadState) {
		case 0:
			return 25165867;
		case 8:
			return 25165869;
		case 4:
			return 25165870;
		case 5:
			return 25165868;
		default:
			return super.getOperatorClickNode(downloadState);
		}
	}
	
	@Override
	public void follow() {
		// Without a stored user name, the holder is registered with HighOpinionManager and the
		// account screen is started for result code 26. Nothing is followed in this call.
		if(DataPref.getInstance(getActivity()).userNameIsEmpty()) {
			Intent intent = new Intent(getActivity(), AccountTransactionsActivity.class);
			HighOpinionManager.getInstance(getActivity()).setBannerPostLoginHolder(this);
			getActivity().startActivityForResult(intent, 26);
			return ;
		}
		
		// An app that is already followed opens its details page, as a tap on the cell does,
		// instead of following again.
		if(AppManager.getInstance(getActivity()).isFollowsApp(getData().getPackageName())) {
			PathAnalysis.append(25165866L);
			// 详情
			Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
			intent.putExtra("EXTRA_DATA_TYPE", 1);
			intent.putExtra("EXTRA_DATA", getData());
			getActivity().startActivity(intent);
		} else {
			PathAnalysis.append(25165865L);
			// 关注
			FollowsInfo followsInfo = FollowsInfo.fromAppInfo(getData());
			followsInfo.setBannerId(getBannerId());
			
			AppManager.getInstance(getActivity()).addFollowApps(getActivity(), followsInfo, 
					PathAnalysis.getPath(), new AppManager.FollowOperateCallBack() {
						
						@Override
						public void followSuccessCallBack() {
							// The relabel is deferred through the activity's post and reads
							// getData() when it runs, so it uses whatever app is bound then.
							getActivity().post(new Runnable() {
								
								@Override
								public void run() {
									setTextFollow(getData().getPackageName());
								}
							});
						}
						
						@Override
						public void followFailedCallBack() {}
					});
		}
	}
	
	/**  
     * 获取 bannerid 
     */ 
	public String getBannerId() {
		return "";
	}
}
