/*
 * A list item holder for one local APK file, showing title and info text, a check image as its
 * operation view, and an expandable bottom menu with delete and install buttons. Selection lives
 * in mState, and setState and refreshState both go through onState, which swaps the check drawable
 * or resets unknown values to -1. A click on the check area goes to the OnOperationClickListener,
 * and clicks on the delete and install layouts go to the OnExpandItemClickListener with
 * OPTION_DELETE or OPTION_INSTALL. Icons load in the background from a cache keyed by path hash
 * and modification time, falling back to reading the APK itself.
 */
package com.priravan.market.ui.holder;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.FileUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.LocalPackageManager;
import com.priravan.market.model.LocalApkInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.RotateButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalPackageHolder extends BaseAppItemHolder<LocalApkInfo>
implements View.OnClickListener {

	//选择项
	public static final int STATE_UNSELECTED = 11;	
	public static final int STATE_SELECTED = 12;

	//扩展项
	public static final int OPTION_DELETE = 0;
	/**
	 * These values match the order in which createBodyBottomView adds the delete and install
	 * parents to mBtnOptions, so they also work as positions for setOptionItemVisibility.
	 */
	public static final int OPTION_INSTALL = 1;

	private RelativeLayout mLayDelete;
	private RelativeLayout mLayInstall;
	public TextView mTxtTitle;
	private TextView mTxtCenterInfo;
	private ImageView mIvCheck;
	/**
	 * Holds the parent views of the delete and install buttons at index 0 and 1. It stays null
	 * until createBodyBottomView inflates the menu.
	 */
	private List<View> mBtnOptions;
	protected int mState = -1;//-1:错误的状态,未被记录

	private String mThemePackageName;

	private OnOperationClickListener mOnOperationClickListener;
	private OnExpandItemClickListener mOnOptionItemClickListener;


	public static interface OnExpandItemClickListener{
		public void onExpandItemClick(int option,LocalPackageHolder holder);
	}

	public LocalPackageHolder(MarketBaseActivity activity,ImageListAdapter adapter,LocalApkInfo localApkInfo){
		super(activity,adapter,localApkInfo);
	}

	/**
	 * 设置扩展项点击事件监听器
	 * @param onExpandItemClickListener
	 */
	public void setOnExpandItemClickListener(OnExpandItemClickListener onExpandItemClickListener){
		mOnOptionItemClickListener = onExpandItemClickListener;
	}

	private TextView mTxtLeftInfo;
	private TextView mTxtRightInfo;

	@Override
	public void setOnOperationClickListener(OnOperationClickListener onOpClickListener){
		this.mOnOperationClickListener = onOpClickListener;
	}

	/**
	 * Only STATE_SELECTED counts, so STATE_UNSELECTED and the -1 state both read as not selected.
	 */
	public boolean isSelected(){
		return (mState == STATE_SELECTED);
	}
	/**
	 * 获取holder对应的状态
	 * @return  holder对应的状态
	 */
	public int getState() {
		return mState;
	}

	/**
	 * loadInBackground casts this key to String and opens it as a File, so the key must stay the
	 * path string.
	 */
	public Object getIconKey(){
		return getData().getApkPath();
	}


	/**
	 * 设置holder对应的状态
	 * @param state  holder对应的状态
	 */
	public void setState(int state){
		// Comparing before assigning lets onState skip redrawing an unchanged state; for example,
		// calling setState(STATE_SELECTED) twice redraws the check only on the first call.
		boolean needChangeState = (mState != state);
		mState = state;
		onState(state, needChangeState);
	}

	/**
	 * 设置holder的标题内容
	 */
	public void setTxtTitle(CharSequence txt){
		// Null text is ignored and leaves the old text in place. The view itself is null until
		// createContentView has run.
		if(txt != null && mTxtTitle != null){
			blockLayoutRequest();
			mTxtTitle.setText(txt);
			unblockLayoutRequest();
		}
	}

	/**
	 * 设置holder左下角的信息内容。如"2011-09-28"
	 */
	public void setTxtLeftInfo(CharSequence txt) {
		if(txt != null && mTxtLeftInfo != null){
			blockLayoutRequest();
			mTxtLeftInfo.setText(txt);
			unblockLayoutRequest();
		}
	}

	/**
	 * 设置holder右下角的信息内容。如"4.1MB"
	 */
	public void setTxtRightInfo(CharSequence txt){
		if(txt != null && mTxtRightInfo != null){
			blockLayoutRequest();
			mTxtRightInfo.setText(txt);
			unblockLayoutRequest();
		}
	}


	/**
	 * 设置holder右下角信息的可见性
	 */
	public void setTxtRightVisiable(int visibility){
		if(mTxtRightInfo != null){
			blockLayoutRequest();
			mTxtRightInfo.setVisibility(visibility);
			unblockLayoutRequest();
		}
	}

	/**
	 * 设置holder中间的信息内容
	 */
	public void setTxtCenterInfo(CharSequence txt){
		if(txt != null && mTxtCenterInfo != null){
			blockLayoutRequest();
			mTxtCenterInfo.setText(txt);
			unblockLayoutRequest();
		}
	}

	public void setOptionItemVisibility(int position,boolean visible){
		// Positions outside 0..size-1 and missing views are ignored. Hiding uses GONE, so a hidden
		// option takes no space in the menu.
		if(position >= 0 && position < mBtnOptions.size()){
			View view = mBtnOptions.get(position);
			if(view != null){
				view.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		}
	}


	/**
	 * 外部刷新状态
	 * @param state  holder对应的状态
	 */
	public void refreshState(int state){
		// Unlike setState, this always tells onState the state changed, so the check drawable is
		// redrawn even when the value is the same.
		mState = state;
		onState(state, true);
	}


	/**
	 * 根据holder状态更新选择图标，未定义的状态重置为-1。
	 * @param state 更新后的holder状态
	 * @param needChangeState 状态是否需要改变
	 */
	protected void onState(int state, boolean needChangeState){
		// For an undefined value, the check image is left as it was; only the stored state and the
		// log change.
		switch(state){
		case STATE_SELECTED:
			if(needChangeState && mIvCheck != null){
				mIvCheck.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.clean_ok));
			}
			break;
		case STATE_UNSELECTED:
			if(needChangeState && mIvCheck != null){
				mIvCheck.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.clean_not));
			}
			break;
		default:
			mState = -1;
			LogUtils.e("Undefined state " + state);
			break;
		}
	}


	public View createOperationView(){
		// Ignores a press that arrives while the parent is already pressed, so pressing the whole
		// row does not also show the check area as pressed. Presses on this view alone, and all
		// releases, still pass through.
		RelativeLayout layout = new RelativeLayout(getThemeContext()) {
			@Override
			public void setPressed(boolean pressed) {
				if (pressed && getParent() instanceof View && ((View) getParent()).isPressed()) {
					return;
				}
				super.setPressed(pressed);
			}
		};

		// The check always starts with the unselected drawable whatever mState holds. Only a later
		// setState with a new value, or refreshState, switches it.
		mIvCheck = new ImageView(getActivity());
		mIvCheck.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.clean_not));
		RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		ivParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(mIvCheck, ivParams);

		// onClick recognises this click by comparing the view with getOperationView().
		layout.setOnClickListener(this);
		return layout;
	}

	/**
	 * operate操作view右侧边距
	 */
	protected int getOperateViewRightMargin(){
		return 0;
	}

	@Override
	public Drawable loadInBackground(Object key) {
		Drawable icon = null;
		if (key != null) {
			// The cache key joins the path's hashCode with the file's last-modified time, so a
			// file replaced at the same path misses the cache. For example, hash 123 and mtime
			// 1000 give "1231000", and a missing file contributes 0.
			File file = new File((String) key);
			key = String
			.valueOf(key.hashCode())
			+ file.lastModified();
			icon = AsyncImageLoader.loadLocalImage(getActivity(),
					(String) key, false);
			if (icon != null) {
				return icon;
			}

		}
		// On a null key or a cache miss, a vanished APK yields null; otherwise the icon is read
		// from the APK through LocalPackageManager.
		String apkPath = getData().getApkPath();
		if (!FileUtils.exists(apkPath)) {
			return null;
		}

		Drawable apkIcon = (Drawable) LocalPackageManager.showUninstallAPKIcon(getActivity(),apkPath, true);

		return apkIcon;
	}

	@Override
	public Object getDecorKey() {
		return null;
	}

	@Override
	public View createContentView(){
		// The inflated children are kept in fields for the setters to use. If inflation returns
		// null, every field stays null and the null-checking setters do nothing.
		View layout = inflate(R.layout.installed_app_item_content);
		if(layout != null){
			mTxtTitle = (TextView) layout.findViewById(R.id.txt_title);
			mTxtTitle.setTypeface(Typeface.DEFAULT);
			mTxtTitle.setEllipsize(TextUtils.TruncateAt.END);
			mTxtTitle.setHorizontalFadingEdgeEnabled(false);
			mTxtTitle.setFadingEdgeLength(0);

			mTxtCenterInfo = (TextView )layout.findViewById(R.id.txt_center_info);

			// The layout's margins on the centre text are zeroed only when its params are
			// RelativeLayout params; other param types are left untouched.
			ViewGroup.LayoutParams vLayoutParams = mTxtCenterInfo.getLayoutParams();
			if(vLayoutParams instanceof RelativeLayout.LayoutParams) {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)vLayoutParams;	
				layoutParams.setMargins(0, 0, 0, 0);
			}

			mTxtLeftInfo = (TextView )layout.findViewById(R.id.txt_left_info);
			if(mTxtLeftInfo != null) {
				mTxtLeftInfo.setEllipsize(TextUtils.TruncateAt.END);
			}

			mTxtRightInfo = (TextView )layout.findViewById(R.id.txt_right_info);
		}

		return layout;
	}

	@Override
	public View createBodyBottomView(){
		View bottomView = inflate(R.layout.local_package_option_menu);
		//按钮事件绑定
		if(bottomView != null){
			mBtnOptions = new ArrayList<View>();

			// Clicks are bound to the inner lay_delete and lay_install layouts, while visibility
			// is toggled on their parents, so hiding an option hides its whole cell.
			mLayDelete = (RelativeLayout) bottomView.findViewById(R.id.lay_delete);
			mLayDelete.setOnClickListener(this);

			mLayInstall = (RelativeLayout) bottomView.findViewById(R.id.lay_install);
			mLayInstall.setOnClickListener(this);

			mBtnOptions.add(bottomView.findViewById(R.id.lay_delete_parent));
			mBtnOptions.add(bottomView.findViewById(R.id.lay_install_parent));
		}
		return bottomView;
	}

	@Override
	public RotateButton createBodyArrowView() {
		RotateButton btn =  new RotateButton(getActivity());
		btn.setImageResource(R.drawable.arrow_up);
		btn.setIsUpArrow(false);
		return btn;
	}

	@Override
	public void onClick(View v) {
		// Dispatch compares view identity. The check area goes to the operation listener, and the
		// delete and install layouts go to the expand listener with their option constant. When
		// the needed listener is null, the click does nothing.
		if(v == getOperationView()){
			if(v == getOperationView() && mOnOperationClickListener != null){
				mOnOperationClickListener.onOperationClick(this);
			}
		}else if(v == mLayDelete && mOnOptionItemClickListener != null){
			mOnOptionItemClickListener.onExpandItemClick(OPTION_DELETE,this);
		}else if(v == mLayInstall && mOnOptionItemClickListener != null){
			mOnOptionItemClickListener.onExpandItemClick(OPTION_INSTALL,this);
		}
	}

	@Override
	public String getIconGifUrl() {
		return null;
	}
}
