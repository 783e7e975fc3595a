/*
 * Builds and drives one list row for a subscribable event that is tied to an app. The row holds an
 * icon, a text block, an operation button with its own progress bar, and, when isHasBottom is
 * true, a header picture and an area link row. setData and setupHolder fill the row from
 * SubscribeActionAppInfo. For items whose Ssb state is STATE_DOWNLOAD_CAN, refreshState turns the
 * DownloadManager state and the installed version from AppManager into a holder state, and onState
 * redraws the button and progress widgets for that state. onClick sends taps to subscribing,
 * download actions or detail pages; a successful subscription also writes a calendar event and
 * syncs its id through a second protocol.
 */
package com.priravan.market.ui.holder;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.GlobalData;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.ResponseManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.PushInfo;
import com.priravan.market.model.SubscribeActionAppInfo;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.LoginProtocol;
import com.priravan.market.net.protocol.SubscribeActionAppProtocol;
import com.priravan.market.net.protocol.SubscribeActionAppSynCanlenderProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.persist.db.TableMyBookshelf;
import com.priravan.market.ui.ActionWebPageActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.AreaListWebPageActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.ImageFrame;
import com.priravan.market.ui.widget.MarketMultipleThemeProgressBar;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.ui.widget.MarketProgressDialog;

import org.json.JSONArray;

public class SubscribeActionAppHolder extends BaseHolder<SubscribeActionAppInfo> implements View.OnClickListener,ImageItem, AsyncImageLoader.ImageLoader, PreferenceManager.OnActivityResultListener {
	/**
	 * Request code used for every startActivityForResult call made by this holder;
	 * onActivityResult ignores results that carry any other code.
	 */
	public final static int REQUEST_SUBSCRIBE_WAP_DETAIL = 0x34808304;
	/**
	 * Height-to-width ratio of the header picture; initView computes h = (int) (ratio * w), so a
	 * width of 1032 px gives a height of 441 px.
	 */
	public final static float RATIO_IMG_HEADER_H_W = 0.42792794f;

	protected View mSplitLine;

	protected RelativeLayout mRelPic;

	/**
	 * Read by the overridden requestLayout of the inner row layout; it is true only between a
	 * blockLayoutRequest and the next unblockLayoutRequest.
	 */
	protected boolean mBlockLayout = false;

	protected ImageFrame mPicHeadView;

	protected RatingBar mRat;

	protected AsyncImageLoader mLoader;

	protected IconView mImgIcon;

	protected GifImageView mGifIcon;

	protected TextView mTxtTitle;

	protected TextView mTxtCenterInfo;

	private View[] mImgIdentifies;

	protected TextView mTxtCenterInfoWithoutImg;
	protected TextView mTxtCenterRightInfoWithoutImg;

	protected TextView mTxtBottomInfo;

	protected View mIc;

	private View mCenter_container;
	private View center_container_without_img;

	private View center_container_with_img;

	protected TextView mTxtCenterRightInfo;

	protected RelativeLayout mCenterProgress;

	protected MarketMultipleThemeProgressBar mDownloadedSize;

	protected MarketProgressBar mDownloadProgress;

	protected RelativeLayout mProgressLay;

	protected MarketProgressBar mPrg;

	protected TextView mTxtOp;

	protected TextView mTxtCenterProgressLeftInfo;
	protected TextView mTxtCenterProgressRightInfo;

	protected RelativeLayout mRootView;
	protected RelativeLayout opView;

	private View content_bottom;

	/**
	 * Keys of the icon and header image loads last requested by loadImages; cancel calls use them,
	 * and getCachedImage and onLoadStart use them to tell which request a callback belongs to.
	 */
	private Object mIconKey;
	private Object mImgKey;

	/**
	 * Set by getCachedImage when a drawable came from the memory cache, so onLoadComplete shows it
	 * without animation and skips display analytics; loadImages clears both flags for each new
	 * bind.
	 */
	private boolean mLoadFromMem = false;
	private boolean mImgLoadFromMem = false;

	private LinearLayout bottom;
	private TextView flagText;
	private TextView areaTitle;

	private View mBottomLine;
	/**
	 * Holder state last passed to setState, or -1 before the first state and after an undefined
	 * one; onClick switches on it through getState to pick the download action.
	 */
	protected int mState;

	/**
	 * These three values are compared with getData().getSsbState(), not with mState, even though
	 * holder states use some of the same numbers.
	 */
	public static final int STATE_DOWNLOAD_CAN = 3;
	
	public static final int STATE_SUBSCRIBE_CAN = 1;
	
	public static final int STATE_SUBSCRIBE_DONE = 2;

	private AppManager mAppMgr;

	private DownloadManager mDownloadMgr;

	/**
	 * True while the constructor and setData run their first refresh, so the progress bars jump to
	 * the current value instead of animating from zero.
	 */
	private boolean mIsInitProgress;

	public SubscribeActionAppHolder(MarketBaseActivity ctx, ImageListAdapter adapter, SubscribeActionAppInfo data) {
		this(ctx, adapter, data, false);
	}

	private int mIdentifiesSetedFlg = 0;

	/**
	 * initView must run before refreshState because onState writes into the views, and both
	 * managers must be fetched first because refreshState queries them. mState is set to -1 so the
	 * first setState sees a change and passes forceUpdate = true.
	 */
	public SubscribeActionAppHolder(MarketBaseActivity ctx, ImageListAdapter adapter, SubscribeActionAppInfo data, boolean hasBottom) {
		super(ctx, data, adapter, hasBottom);
		if (adapter != null) {
			adapter.setHasGifView(true);
		}
		mLoader = AsyncImageLoader.getInstance(ctx);
		initView();
		mAppMgr = AppManager.getInstance(ctx);
		mDownloadMgr = DownloadManager.getInstance(ctx);
		// The holder receives activity results for all request codes from now on; onActivityResult
		// does the filtering.
		getActivity().registerOnActivityResultObserver(this);
		mState = -1;
		mIsInitProgress = true;
		refreshState();
		mIsInitProgress = false;		
	}

	@Override
	public View getRootView() {
		return mRootView;
	}

	public int getState() {
		return mState;
	}

	/**
	 * State of the last call to onState that finished normally; state 1 reads it to avoid
	 * animating the button progress when the row comes straight from state 8.
	 */
	private int lastState = -1;

	@Override
	public void setData(SubscribeActionAppInfo data) {
		super.setData(data);
		mState = -1;
		lastState = -1;
		mIsInitProgress = true;
		resetProgress();
		if (getData().getSsbState() == SubscribeActionAppHolder.STATE_DOWNLOAD_CAN) {
			refreshState();
		} else {
			setProStatus(0);
		}
		mIsInitProgress = false;
	}

	public void setState(int state) {
		setState(state, -1f);
	}

	public void setState(int state, float percent) {
		setState(state, percent, false);
	}

	protected void setState(int state, boolean forceHide) {
		setState(state, -1f, forceHide);
	}

	/**
	 * Whether the new state differs from the current one is passed to onState as forceUpdate,
	 * which several states use to redraw their progress widgets only on entry.
	 */
	protected void setState(int state, float percent, boolean forceHide) {
		boolean isDiff = mState != state;
		mState = state;
		onState(state, isDiff, percent);
	}

	public void refreshState() {
		refreshState(null);
	}

	/**
	 * overrideState lets the caller supply a DownloadManager state instead of querying it. Returns
	 * without changes when there is no data or no AppInfo. For example, no download record,
	 * installed version 10 and AppInfo version 12 that is not a historical version gives holder
	 * state 5, the update button.
	 */
	public void refreshState(Integer overrideState) {
		if (getData() == null) {
			return;
		}
		AppInfo appInfo = getData().getAppInfo();
		if (appInfo == null) {
			return;
		}
		long id = appInfo.getAid();
		String packageName = appInfo.getPackageName();
		int version = appInfo.getAppVersionCode();

		Integer state = overrideState;
		if (state == null) {
			state = mDownloadMgr.getDownloadState(id);
		}

		// A null installed version from AppManager is taken to mean the package is not installed.
		Integer installedVersion = mAppMgr.getInstalledVersion(packageName);
		boolean installed = installedVersion != null;

		// maps the download manager state to the holder state handled by onState
		if (state == null) {
			// With no download record, historical versions always get state 0 (download), whether
			// or not an older or newer copy is installed.
			if (installed) {
				if ((installedVersion).intValue() < version) {
					if (appInfo.isHistoricalVersion()) {
						setState(0, true);
					} else {
						setState(5, true);
					}
				} else {
					if (appInfo.isHistoricalVersion()) {
						setState(0, true);
					} else {
						setState(4, true);
					}
				}
			}
			else {
				setState(0, true);
			}
		} else if (state.intValue() == 1) {
			// Download states 1, 3, 2, 8 and 9 map to holder states 1, 6, 7, 9 and 10 and carry
			// the manager's progress fraction along.
			setState(1, mDownloadMgr.getDownloadProgress(id), true);
		} else if (state.intValue() == 3) {
			setState(6, mDownloadMgr.getDownloadProgress(id), true);
		} else if (state.intValue() == 2) {
			setState(7, mDownloadMgr.getDownloadProgress(id), true);
		} else if (state.intValue() == 5) {
			if (mDownloadMgr.isInstalling(id)) {
				setState(3, true);
			} else {
				setState(2, true);
			}
		} else if (state.intValue() == 4 || state.intValue() == 10) {
			if (installed) {
				if (installedVersion.intValue() < version) {
					setState(8, mDownloadMgr.getDownloadProgress(id), true);
				} else {
					if (appInfo.isHistoricalVersion()) {
						setState(8, mDownloadMgr.getDownloadProgress(id), true);
					} else {
						setState(4, mDownloadMgr.getDownloadProgress(id), true);
					}
				}
			} else {
				setState(8, mDownloadMgr.getDownloadProgress(id), true);
			}
		} else if (state.intValue() == 6) {
			if (installed) {
				setState(4, true);
			} else {
				setState(2, true);
			}
		} else if (state.intValue() == 8) {
			setState(9, mDownloadMgr.getDownloadProgress(id), true);
		} else if (state.intValue() == 9) {
			setState(10, mDownloadMgr.getDownloadProgress(id), true);
		}
	}

	/**
	 * Switches between the two center text layouts; INVISIBLE rather than GONE keeps both in the
	 * layout, so the row size does not change.
	 */
	public void setCenterWithImgContainerVisible(boolean visible) {
		if (mCenter_container != null && center_container_without_img != null) {
			blockLayoutRequest();
			if (visible) {
				center_container_with_img.setVisibility(View.VISIBLE);
				center_container_without_img.setVisibility(View.INVISIBLE);
			} else {
				center_container_with_img.setVisibility(View.INVISIBLE);
				center_container_without_img.setVisibility(View.VISIBLE);
			}
			unblockLayoutRequest();
		}
	}

	public void setCenter_containerVisible(boolean visible) {
		if (mCenter_container != null) {
			blockLayoutRequest();
			mCenter_container.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			unblockLayoutRequest();
		}
	}

	public void setCenter_bottomVisible(boolean visible) {
		if (content_bottom != null) {
			content_bottom.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public void setProgressLayVisible(boolean visible) {
		if (mCenterProgress != null) {
			blockLayoutRequest();
			mCenterProgress.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			if (mTxtCenterProgressRightInfo != null) {
				mTxtCenterProgressRightInfo.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			}
			if (mTxtCenterProgressLeftInfo != null) {
				mTxtCenterProgressLeftInfo.setVisibility(View.INVISIBLE);
			}
			if (mDownloadedSize != null) {
				mDownloadedSize.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			}
			unblockLayoutRequest();
		}
	}

	/**
	 * Builds the whole row in code: a root that handles row taps, an inner layout with the stacked
	 * icon views, and a content layout holding the operation button, the inflated text block and
	 * the bottom text. When isHasBottom is true, a divider, the header picture frame and the area
	 * link row are added below, all GONE until setupHolder decides on them.
	 */
	protected void initView() {
		RelativeLayout root = new RelativeLayout(getActivity());
		root.setBackgroundResource(R.drawable.bg_list_item);
		root.setOnClickListener(this);
		// Lets layout requests through until the first onLayout, so the first measure always
		// happens; after that, requests are dropped only while mBlockLayout is set.
		RelativeLayout layout = new RelativeLayout(getActivity()) {
			private boolean mLayouted = false;

			@Override
			public void requestLayout() {
				if (!mLayouted || !mBlockLayout) {
					super.requestLayout();
				}
			}

			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				mLayouted = true;
				super.onLayout(changed, l, t, r, b);
			}
		};
		layout.setId(R.id.subscribe_info_layout);
		// The icon and gif views drop every layout request after their first layout, whatever the
		// flag says; both use fixed s x s layout params, so their size does not depend on content.
		mImgIcon = new IconView(getActivity()) {
			private boolean mLayouted = false;

			@Override
			public void requestLayout() {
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
		mImgIcon.setId(R.id.list_icon);
		mImgIcon.setDefaultResource(R.drawable.ic_app_default);
		mGifIcon = new GifImageView(getActivity()) {
			private boolean mLayouted = false;

			@Override
			public void requestLayout() {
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
		mGifIcon.setId(R.id.list_gif_icon);
		int s = getActivity().getDimensionPixel(R.dimen.list_icon_side);
		mGifIcon.setGifViewParams(s, s);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(s, s);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layout.addView(mImgIcon, lp);
		// Both icon views use the same params and lie on top of each other in the same square at
		// the left edge.
		layout.addView(mGifIcon, lp);

		RelativeLayout contentLayout = new RelativeLayout(getActivity());
		contentLayout.setId(R.id.subscribe_info_right_layout);
		int gap = getActivity().getDimensionPixel(R.dimen.list_icon_padding_right);
		contentLayout.setPadding(gap, 0, 0, 0);

		// Refuses to become pressed while its parent view reports pressed, so a press on the
		// surrounding row does not also draw the button as pressed; unpressing always goes
		// through.
		opView = new RelativeLayout(getThemeContext()) {
			@Override
			public void setPressed(boolean pressed) {
				if (pressed && getParent() instanceof View && ((View) getParent()).isPressed()) {
					return;
				}
				super.setPressed(pressed);
			}
		};
		opView.setGravity(Gravity.CENTER);
		opView.setId(R.id.grp_op);
		mTxtOp = new TextView(getThemeContext());// 下载按钮部分
		mTxtOp.setGravity(Gravity.CENTER);
		mTxtOp.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.feautred_btn_new));// 下载按钮背景
		mTxtOp.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.list_item_info_text_size));//下载按钮文字大小
		// The text and the progress bar take their drawable state from opView, so enabling,
		// disabling or pressing opView restyles both; states 3 and 10 turn this off while the
		// button is disabled.
		mTxtOp.setDuplicateParentStateEnabled(true);
		mTxtOp.setTextColor(getActivity().getThemeColorStateList(R.color.featured_btn_txt_new));// 下载按钮字体颜色
		lp = new RelativeLayout.LayoutParams(getActivity().getThemeDimensionPixel(R.dimen.list_op_txt_width), getActivity().getThemeDimensionPixel(R.dimen.list_progress_height));
		opView.addView(mTxtOp, lp);
		mPrg = new MarketProgressBar(getActivity());
		mPrg.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.feautred_btn_new));//下载按钮进度条背景
		// mDownloadProgress does not exist yet here, so only mPrg is zeroed; resetProgress checks
		// both for null.
		resetProgress();
		mPrg.setProgressTextSize(getActivity().getThemeDimensionPixel(R.dimen.half_row_list_progress_text_size));//设置下载百分比字体大小
		mPrg.setProgressTextColor(getActivity().getThemeColorStateList(R.color.featured_btn_txt_new));
		mPrg.setDuplicateParentStateEnabled(true);
		// The progress bar starts hidden, so the button shows its text until a download state
		// makes the bar visible.
		setOperationProgressVisible(false);
		lp = new RelativeLayout.LayoutParams(getActivity().getThemeDimensionPixel(R.dimen.list_op_txt_width), getActivity().getThemeDimensionPixel(R.dimen.list_progress_height));
		opView.addView(mPrg, lp);
		opView.setOnClickListener(this);

		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Worked example: a theme margin of 30 px, an icon padding of 10 px and 14 dp equal to 28
		// px give a top margin of -8 px.
		lp.topMargin = getActivity().getThemeDimensionPixel(R.dimen.list_item_op_magin_top) - getActivity().getDimensionPixel(R.dimen.list_icon_padding_right) - getActivity().dip2px(14);
		lp.leftMargin = getActivity().dip2px(5);
		contentLayout.addView(opView, lp);

		View textContentView = createTextContentView();
		contentLayout.addView(textContentView);

		// 设置列表Item标题下面的文字
		mTxtBottomInfo = new TextView(getActivity());
		mTxtBottomInfo.setEllipsize(TextUtils.TruncateAt.END);
		mTxtBottomInfo.setLines(1);
		mTxtBottomInfo.setTextColor(getActivity().getColorRes(R.color.item_content)); // 设置字体颜色
		mTxtBottomInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.list_item_info_text_size));//设置字体大小
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		contentLayout.addView(mTxtBottomInfo, lp);
		// The content layout has the icon's height s and sits centered to the right of the icon.
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, s);
		lp.addRule(RelativeLayout.RIGHT_OF, R.id.list_icon);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		layout.addView(contentLayout, lp);
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getActivity().getDimensionPixel(R.dimen.list_item_height));
		gap = getActivity().getDimensionPixel(R.dimen.list_icon_padding_left);
		int top = gap;
		lp.leftMargin = lp.rightMargin = gap;
		root.addView(layout, lp);

		// When isHasBottom is false, mSplitLine, mRelPic and bottom stay null, and setupHolder and
		// setupAreaInfoHolder skip them by their null checks.
		if (isHasBottom()) {
			mSplitLine = new View(getActivity());
			mSplitLine.setId(R.id.splite_history);
			mSplitLine.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.divider));
			lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getActivity().getThemeDimensionPixel(R.dimen.list_divider_height));
			lp.addRule(RelativeLayout.BELOW, R.id.subscribe_info_layout);
			mSplitLine.setVisibility(View.GONE);
			root.addView(mSplitLine, lp);

			mRelPic = new RelativeLayout(getActivity());
			mRelPic.setId(R.id.subscribe_rl_pic);
			mPicHeadView = createPicHeadView();
			mPicHeadView.setId(R.id.subscribe_info_pic);
			// The picture spans the screen width minus the side margins; with a 1080 px screen and
			// gap 24 this is 1032 px wide and 441 px high.
			int w = GlobalData.screenWidth - gap * 2;
			int h = (int) (RATIO_IMG_HEADER_H_W * w);
			lp = new RelativeLayout.LayoutParams(w, h);
			mRelPic.addView(mPicHeadView, lp);
			mIc = getBounds();
			lp = new RelativeLayout.LayoutParams(w, h);
			mRelPic.addView(mIc, lp);
			lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.leftMargin = lp.rightMargin = gap;
			mRelPic.setPadding(0, top, 0, 0);
			// The bottom views form a vertical chain in the root: divider below the info layout,
			// picture below the divider, area row below the picture.
			lp.addRule(RelativeLayout.BELOW, R.id.splite_history);

			mRelPic.setVisibility(View.GONE);
			root.addView(mRelPic, lp);

			bottom = new LinearLayout(getActivity());
			bottom.setId(R.id.subscribe_bottom_layout);
			bottom.setOnClickListener(this);
			bottom.setVisibility(View.GONE);
			bottom.setGravity(Gravity.CENTER_VERTICAL);
			bottom.setBackgroundResource(R.drawable.bg_list_item);
			flagText = new TextView(getActivity());
			flagText.setGravity(Gravity.CENTER);
			// White label text; setupAreaInfoHolder sets the colored background that goes with it.
			flagText.setTextColor(0xffffffff);
			flagText.setPadding(getActivity().dip2px(3), 0, getActivity().dip2px(3), 0);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			bottom.addView(flagText, llp);
			areaTitle = new TextView(getActivity());
			areaTitle.setSingleLine();
			areaTitle.setEllipsize(TextUtils.TruncateAt.END);
			areaTitle.setTextColor(getActivity().getThemeColor(R.color.item_content));
			areaTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().dip2px(14));
			llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			llp.leftMargin = llp.rightMargin = getActivity().dip2px(5);
			llp.weight = 1.0f;
			bottom.addView(areaTitle, llp);
			ImageView img = new ImageView(getActivity());
			img.setImageResource(R.drawable.arrow_right_sigle);
			llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			bottom.addView(img, llp);
			lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.BELOW, R.id.subscribe_rl_pic);
			bottom.setPadding(gap, gap, gap, gap);
			root.addView(bottom, lp);
		}
		mRootView = root;
	}

	/**
	 * Inflates the text block and keeps references to its views. The progress widgets are created
	 * only when showProgress returns true. The block is LEFT_OF the operation button, so long text
	 * stops before the button.
	 */
	protected View createTextContentView() {
		View v = inflate(R.layout.subscribe_action_app_item_content);
		mCenter_container = v.findViewById(R.id.center_container);// 获取所有文案
		center_container_without_img = v.findViewById(R.id.center_container_without_img);// Item排版方式
		center_container_with_img = v.findViewById(R.id.center_container_with_img); 
		mTxtTitle = (TextView) v.findViewById(R.id.txt_title);
		mTxtTitle.setTypeface(Typeface.DEFAULT);
		mRat = (RatingBar) v.findViewById(R.id.rat_rating);
		setRatingVisible(false);
		if (mTxtCenterProgressLeftInfo != null) {
			mTxtCenterProgressLeftInfo.setEllipsize(TextUtils.TruncateAt.END);
		}
		mTxtCenterProgressRightInfo = (TextView) v.findViewById(R.id.center_progress_right_info);
		if (mTxtCenterProgressRightInfo != null) {
			mTxtCenterProgressRightInfo.setEllipsize(TextUtils.TruncateAt.END);
		}
		mTxtCenterInfo = (TextView) v.findViewById(R.id.txt_center_info); // 获取List的详情页文本描述
		mTxtCenterInfoWithoutImg = (TextView) v.findViewById(R.id.txt_center_info_without_img);
		// The info view of the layout without an image starts GONE and is not shown anywhere in
		// this class.
		mTxtCenterInfoWithoutImg.setVisibility(View.GONE);
		createImgIdentifies(v);
		mTxtCenterRightInfo = (TextView) v.findViewById(R.id.txt_center_right_info); // 获取List页文本描述右边的时间优惠等
		mTxtCenterRightInfoWithoutImg = (TextView) v.findViewById(R.id.txt_center_right_info_without_img); 

		if (showProgress()) {
			mCenterProgress = (RelativeLayout) v.findViewById(R.id.center_progress);
			mDownloadedSize = new MarketMultipleThemeProgressBar(getActivity());
			resetDownloadedSizeProgress();
			mDownloadedSize.setProgressTextSize(getActivity().getThemeDimensionPixel(R.dimen.text_size_14_pt));
			mDownloadedSize.setProgressTextColor(getActivity().getThemeColor(R.color.item_content));
			mDownloadedSize.setDuplicateParentStateEnabled(true);
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			RelativeLayout ll = (RelativeLayout) v.findViewById(R.id.lay_multiple_progress);
			ll.setVisibility(View.VISIBLE);
			ll.addView(mDownloadedSize, lp2);

			mProgressLay = (RelativeLayout) v.findViewById(R.id.lay_progress);// 下载的进度条
			mDownloadProgress = new MarketProgressBar(getActivity());
			mDownloadProgress.setProgressBackgroundResource(R.drawable.bg_progress_bottom);
			mDownloadProgress.setInitialProgress(0);
			mDownloadProgress.setProgressResource(R.drawable.bg_progress_blue);
			mDownloadProgress.setProgressTextVisible(false);
			mDownloadProgress.setInitialProgressResource(R.drawable.bg_progress_gray);
			mDownloadProgress.setProgressTextColor(getActivity().getThemeColor(R.color.txt_op_downloading));
			// The download progress bar fills the width of lay_progress and takes its height from
			// getDownloadProgressHeight, which subclasses can override.
			RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getDownloadProgressHeight());
			mProgressLay.addView(mDownloadProgress, lp3);
		}
		// The value is the icon side, so the text block is exactly as tall as the icon.
		int gap = getActivity().getDimensionPixel(R.dimen.list_icon_side);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, gap);
		lp.addRule(RelativeLayout.LEFT_OF, R.id.grp_op);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		v.setLayoutParams(lp);
		return v;
	}

	/**
	 * Adds a one-pixel divider at the bottom of the root, at most once: if the line is already
	 * attached to the root it returns. Once mBottomLine exists, setupAreaInfoHolder puts the
	 * bottom spacing on the picture's margin instead of the root's padding.
	 */
	public void setBottomLineVisible() {
		if (mBottomLine != null && mBottomLine.getParent() == mRootView) {
			return;
		}
		mBottomLine = new View(mActivity);
		mBottomLine.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.divider));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mRootView.addView(mBottomLine, lp);
	}

	/**
	 * Needs data to be set. Fills the texts, then styles the button by Ssb state:
	 * STATE_DOWNLOAD_CAN leaves the button to onState, a done subscription gets the yellow style,
	 * and every state gets its state text except STATE_DOWNLOAD_CAN. The divider and header
	 * picture are shown only when the header picture URL is non-empty.
	 */
	public void setupHolder() {
		setTitle(getData().getName());
		setCenterInfo(getData().getOnlineTime());
		setCenterRightTxt(getData().getNum());
		setBottomTxt(getData().getDesc());

		switch (getData().getSsbState()) {
		case STATE_DOWNLOAD_CAN:
			break;
		case STATE_SUBSCRIBE_DONE:// 已订阅，还没查看更新
			setProStatus(1);
			setOperationText(getData().getSsbStateTxt());
			break;
		default:
			setOperationText(getData().getSsbStateTxt());
			break;
		}
		if (StringUtils.isEmpty(getImageKey())) {
			if (mSplitLine != null) {
				mSplitLine.setVisibility(View.GONE);
			}
			if (mRelPic != null) {
				mRelPic.setVisibility(View.GONE);
			}
		} else {
			if (mSplitLine != null) {
				mSplitLine.setVisibility(View.VISIBLE);
			}
			if (mRelPic != null) {
				mRelPic.setVisibility(View.VISIBLE);
			}
		}
		setupAreaInfoHolder();
		loadImages();
	}

	protected ImageFrame createPicHeadView() {
		return new ImageFrame(getActivity());
	}

	/**
	 * Without area info, the area row is hidden and a bottom gap is added, either as root padding
	 * or as the picture's bottom margin when a bottom line exists. With area info, the gap is
	 * removed and the row is shown. Data type 1 gets one label and color; any other type gets the
	 * other pair.
	 */
	public void setupAreaInfoHolder() {
		if (bottom == null) {
			return;
		}
		AreaItemInfo areaItemInfo = getData().getAreaItemInfo();
		if (areaItemInfo == null) {
			bottom.setVisibility(View.GONE);
			if (mBottomLine == null) {
				getRootView().setPadding(0, 0, 0, getActivity().getDimensionPixel(R.dimen.list_icon_padding_left));
			} else {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPicHeadView.getLayoutParams();
				lp.bottomMargin = getActivity().getDimensionPixel(R.dimen.list_icon_padding_left);
				mPicHeadView.requestLayout();
			}
		} else {
			if (mBottomLine == null) {
				getRootView().setPadding(0, 0, 0, 0);
			} else {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPicHeadView.getLayoutParams();
				lp.bottomMargin = 0;
				mPicHeadView.requestLayout();
			}
			// The area row forces the divider on, even when setupHolder hid it because there is no
			// header picture.
			if (mSplitLine != null && mSplitLine.getVisibility() == View.GONE) {
				mSplitLine.setVisibility(View.VISIBLE);
			}
			bottom.setVisibility(View.VISIBLE);
			if (flagText != null) {
				if (areaItemInfo.getDataType() == 1) {
					flagText.setText("攻略");
					flagText.setBackgroundColor(0xfff73f4d);
				} else {
					flagText.setText("资讯");
					flagText.setBackgroundColor(0xfffd76a3);
				}
			}
			if (areaTitle != null) {
				areaTitle.setText(areaItemInfo.getAName());
			}
		}
	}

	public void resetDownloadedSizeProgress() {
		if (mDownloadedSize != null) {
			mDownloadedSize.setInitialProgress(0);
			mDownloadedSize.setProgress(0, false);
		}
	}

	protected int getDownloadProgressHeight() {
		return mActivity.getDimensionPixel(R.dimen.download_progress_height);
	}

	protected void setOperationProgressVisible(boolean visible) {
		if (mPrg != null) {
			blockLayoutRequest();
			mPrg.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			unblockLayoutRequest();
		}
	}

	/**
	 * The flag is a plain boolean, not a counter: an inner block/unblock pair, as in
	 * setOperationText calling setOperationTextVisible, clears it for the rest of the outer pair.
	 */
	public void blockLayoutRequest() {
		mBlockLayout = true;
	}

	public void unblockLayoutRequest() {
		mBlockLayout = false;
	}

	public void setRatingVisible(boolean visible) {
		if (mRat != null) {
			blockLayoutRequest();
			mRat.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			unblockLayoutRequest();
		}
	}

	protected void createImgIdentifies(View v) {
		mImgIdentifies = new View[3];
		mImgIdentifies[0] = v.findViewById(R.id.item_middle_img); // 获取小图标的id
		mImgIdentifies[1] = v.findViewById(R.id.item_middle_img);
		mImgIdentifies[2] = v.findViewById(R.id.item_middle_img);
	}

	/**
	 * Zeroes both operation and download bars without animation; setData calls this before
	 * refreshing so the new state starts from zero.
	 */
	public void resetProgress() {
		if (mPrg != null) {
			mPrg.setInitialProgress(0);
			mPrg.setProgress(0, false);
		}

		if (mDownloadProgress != null) {
			mDownloadProgress.setInitialProgress(0);
			mDownloadProgress.setProgress(0, false);
		}
	}

	/**
	 * A negative percent disables the initial segment and leaves visibility alone; any
	 * non-negative value sets the segment and shows the bar.
	 */
	public void setOperationInitialProgress(float percent) {
		if (mPrg != null) {
			if (percent >= 0) {
				blockLayoutRequest();
				mPrg.setInitialProgress(percent);
				mPrg.setVisibility(View.VISIBLE);
				unblockLayoutRequest();
			} else {
				mPrg.setInitialProgressEnabled(false);
			}
		}
	}

	/**
	 * The bar is updated and shown only for progress above 0, while the button text is always
	 * hidden; at progress 0 the bar keeps its earlier visibility.
	 */
	public void setOperationProgress(int progress, boolean animation) {
		if (mPrg != null) {
			blockLayoutRequest();
			if (progress > 0) {
				mPrg.setProgress(progress, animation);
				mPrg.setVisibility(View.VISIBLE);
			}
			unblockLayoutRequest();
		}
		setOperationTextVisible(false);
	}

	public void setTitle(CharSequence title) {
		if (mTxtTitle != null) {
			blockLayoutRequest();
			mTxtTitle.setText(title);
			unblockLayoutRequest();
		}
	}

	/**
	 * 根据下载状态设置字体和背景<br>
	 * 0 -> 下载、更新 1 -> 订阅 2-> 打开
	 * */
	public void setProStatus(int state) {
		Drawable progressBar = getActivity().getThemeDrawable(R.drawable.feautred_btn_new);
		ColorStateList progressTextColor = getActivity().getThemeColorStateList(R.color.featured_btn_txt_new);
		switch (state) {
		case 0:
			progressBar = getActivity().getThemeDrawable(R.drawable.feautred_btn_new);
			progressTextColor = getActivity().getThemeColorStateList(R.color.featured_btn_txt_new);
			break;
		case 1:
			progressBar = getActivity().getThemeDrawable(R.drawable.feautred_btn_yellow);
			progressTextColor = getActivity().getThemeColorStateList(R.color.yellow_btn_txt);
			break;
		case 2:
			progressBar = getActivity().getThemeDrawable(R.drawable.feautred_btn_open);
			progressTextColor = getActivity().getThemeColorStateList(R.color.open_btn_txt);
			break;
		default:
			break;
		}
		if (mTxtOp != null) {
			mTxtOp.setBackgroundDrawable(progressBar);
			mTxtOp.setTextColor(progressTextColor);
		}
	}

	/**
	 * Animation is switched off when the value goes backwards, so a drop from 60 to 20 jumps
	 * instead of animating down.
	 */
	public void setProgress(int progress, boolean animation) {
		if (mPrg != null) {
			blockLayoutRequest();
			if (progress < mPrg.getProgress()) {
				animation = false;
			}
			mPrg.setProgress(progress, animation);
			unblockLayoutRequest();
		}
	}

	private void setOperationTextVisible(boolean visible) {
		if (mTxtOp != null) {
			blockLayoutRequest();
			mTxtOp.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			unblockLayoutRequest();
		}
	}

	public void nonSmoothForDownloadedPause() {
		if (mDownloadedSize != null) {
			blockLayoutRequest();
			mDownloadedSize.nonStopToProgress();
			unblockLayoutRequest();
		}
	}

	public void nonSmoothForProgressBarPause() {
		if (mDownloadProgress != null) {
			blockLayoutRequest();
			mDownloadProgress.nonStopToProgress();
			unblockLayoutRequest();
		}
	}

	/**
	 * Empty text leaves the old text and its visibility alone, but the operation progress bar is
	 * hidden in every case.
	 */
	public void setOperationText(CharSequence text) {
		if (mTxtOp != null && !TextUtils.isEmpty(text)) {
			blockLayoutRequest();
			mTxtOp.setText(text);
			setOperationTextVisible(true);
			unblockLayoutRequest();
		}
		setOperationProgressVisible(false);
	}

	public void setMaxDownloadedProgress(long max) {
		if (mDownloadedSize != null) {
			blockLayoutRequest();
			mDownloadedSize.setMax(max);
			unblockLayoutRequest();
		}
	}

	public void setProgressTextColor(int color) {
		if (mDownloadedSize != null) {
			blockLayoutRequest();
			mDownloadedSize.setProgressTextColor(color);
			unblockLayoutRequest();
		}
	}

	/**
	 * Despite the near-identical name of setDownloadedInitialProgress below, this one works on
	 * mDownloadProgress, and it re-enables the initial segment before setting it.
	 */
	public void setDowloadedInitialProgress(float percent) {
		if (mDownloadProgress != null) {
			blockLayoutRequest();
			if (percent >= 0) {
				mDownloadProgress.setInitialProgressEnabled(true);
				mDownloadProgress.setInitialProgress(percent);
				mDownloadProgress.setVisibility(View.VISIBLE);
			} else {
				mDownloadProgress.setInitialProgressEnabled(false);
			}
			unblockLayoutRequest();
		}
	}

	/**
	 * Works on mDownloadedSize; unlike setDowloadedInitialProgress it does not re-enable a segment
	 * that was disabled earlier.
	 */
	public void setDownloadedInitialProgress(float percent) {
		if (mDownloadedSize != null) {
			if (percent >= 0) {
				blockLayoutRequest();
				mDownloadedSize.setInitialProgress(percent);
				mDownloadedSize.setVisibility(View.VISIBLE);
				unblockLayoutRequest();
			} else {
				mDownloadedSize.setInitialProgressEnabled(false);
			}

		}
	}

	public void setDownloadProgressErrorInfo(String text) {
		if (mDownloadedSize != null) {
			blockLayoutRequest();
			mDownloadedSize.setCenterText(text);
			unblockLayoutRequest();
		}
	}

	/**
	 * As in setProgress, moving backwards never animates.
	 */
	public void setDownloadedSizeProgress(float progress, boolean animation) {
		if (mDownloadedSize != null) {
			blockLayoutRequest();
			if (progress < mDownloadedSize.getProgress()) {
				animation = false;
			}
			mDownloadedSize.setProgress(progress, animation);
			unblockLayoutRequest();
		}
	}

	/**
	 * Only redraws items in STATE_DOWNLOAD_CAN that have an AppInfo. percent is a fraction from 0
	 * to 1 taken from DownloadManager; the button bar gets it times 100. The button is re-enabled
	 * at the start of each call, and states 3 and 10 disable it again only when they are entered.
	 */
	protected void onState(int state, boolean forceUpdate, float percent) {
		if (getData() == null || getData().getSsbState() != STATE_DOWNLOAD_CAN) {
			return;
		}
		AppInfo appInfo = getData().getAppInfo();
		if (appInfo == null) {
			return;
		}
		long id = appInfo.getAid();
		if (mTxtOp != null && opView != null) {
			mTxtOp.setDuplicateParentStateEnabled(true);
			mTxtOp.setEnabled(true);
			opView.setEnabled(true);
		}
		switch (state) {
		case 0:// 未下载
			if (forceUpdate) {
				setProgress(0, false);
			}
			// App-from type 2 uses the app's own download text; otherwise privileged apps get the
			// privilege label with the yellow style.
			if (appInfo.getAppFrom() == 2) {
				setOperationText(appInfo.getDownloadTxt());
				setProStatus(0);
			} else if (appInfo.hasPrivilege()) {
				setOperationText(getThemeResources().getString(R.string.privilege_download));
				setProStatus(1);
			} else {
				setOperationText(getThemeResources().getString(R.string.download));
				setProStatus(0);
			}
			break;
		case 7: {// 等待中
			setDowloadedInitialProgress(DownloadManager.getInstance(getActivity()).getDeltaDownloadInitialProgress(id));
			// The fraction is cut to a whole percent: 0.375 gives 37.
			setProgress((int) (percent * 100), !mIsInitProgress);
			setMaxDownloadedProgress(appInfo.getAppSize());
			setDownloadedSizeProgress(percent, !forceUpdate);
			nonSmoothForDownloadedPause();
			setRightProgressIndicator("等待中");
			setRightProgressColor(getActivity().getColorRes(R.color.item_content));
			setOperationText(getThemeResources().getString(R.string.feature_waiting));
			setProgressTextColor(getActivity().getColorRes(R.color.item_content));
			setProStatus(0);
			break;
		}
		case 1: {// 下载中
			float initialProgress = DownloadManager.getInstance(getActivity()).getDeltaDownloadInitialProgress(id);
			long size = appInfo.getAppSize();
			setDowloadedInitialProgress(initialProgress);
			int progress = (int) (percent * 100);
			// The button bar animates only outside the initial bind, and only when the current
			// fraction differs from the delta download's initial fraction.
			setProgress(progress, !mIsInitProgress && initialProgress != percent);
			setMaxDownloadedProgress(size);
			setDownloadedSizeProgress(percent, !forceUpdate);
			DownloadInfo d = mDownloadMgr.getDownloadInfo(appInfo.getAid());
			if (d != null) {
				setRightProgressIndicator(d.getCurrentSpeed());
			}
			setProgressTextColor(getActivity().getColorRes(R.color.item_content));
			setRightProgressColor(getActivity().getThemeColor(R.color.item_content));
			setOperationInitialProgress(initialProgress);
			// No animation when the previous state was 8, so a retry starts at the stored value
			// instead of sweeping up to it.
			setOperationProgress(progress, !mIsInitProgress && lastState != 8);
			setProStatus(0);
			break;
		}
		case 6: {// 已暂停
			float initialProgress = DownloadManager.getInstance(getActivity()).getDeltaDownloadInitialProgress(id);
			long size = appInfo.getAppSize();
			setDowloadedInitialProgress(initialProgress);
			int progress = (int) (percent * 100);
			setProgress(progress, !mIsInitProgress && initialProgress != percent);
			setMaxDownloadedProgress(size);
			setDownloadedSizeProgress(percent, !forceUpdate);
			nonSmoothForDownloadedPause();
			nonSmoothForProgressBarPause();
			setRightProgressIndicator(getActivity().getString(R.string.download_paused));
			setRightProgressColor(getActivity().getColorRes(R.color.item_content));
			// A suspended download takes precedence; otherwise a download error type of 9 shows
			// the no_space text in the center of the downloaded-size bar.
			if (DataPref.getInstance(getActivity()).isSuspendedDownload(appInfo.getAid())) {
				setRightProgressIndicator("");
				setDownloadProgressErrorInfo(getActivity().getString(R.string.suspended_task_txt));
			} else {
				DownloadInfo d = DownloadManager.getInstance(getActivity()).getDownloadInfo(appInfo.getAid());
				if (d != null && d.getErrorType() == 9) {
					setRightProgressIndicator("");
					setDownloadProgressErrorInfo(getActivity().getString(R.string.no_space));
				}
			}
			setOperationInitialProgress(initialProgress);
			setOperationProgress(progress, false);
			setOperationText(getThemeResources().getString(R.string.resume));
			setProStatus(1);
			break;
		}
		case 8: {// 下载失败
			setRightProgressIndicator("下载失败");
			setRightProgressColor(getActivity().getColorRes(R.color.red));
			setOperationText(getThemeResources().getString(R.string.retry));
			// On entering the failed state, the downloaded-size bar is brought up to date, and
			// then resetProgress zeroes mPrg and mDownloadProgress again.
			if (forceUpdate) {
				setDowloadedInitialProgress(DownloadManager.getInstance(getActivity()).getDeltaDownloadInitialProgress(id));
				setProgress((int) (percent * 100), !mIsInitProgress);
				setMaxDownloadedProgress(appInfo.getAppSize());
				setDownloadedSizeProgress(percent, true);
				nonSmoothForDownloadedPause();
				resetProgress();
			}
			setProgressTextColor(getActivity().getColorRes(R.color.item_content));
			setProStatus(0);
			break;
		}
		case 10: {// 检查中
			setRightProgressIndicator("检查中");
			setRightProgressColor(getActivity().getColorRes(R.color.item_content));
			setOperationText(getActivity().getString(R.string.please_wait));
			// The button is disabled only when this state is entered, while progress bars are set
			// without animation.
			if (forceUpdate) {
				setDowloadedInitialProgress(DownloadManager.getInstance(getActivity()).getDeltaDownloadInitialProgress(id));
				setProgress((int) (percent * 100), false);
				setMaxDownloadedProgress(appInfo.getAppSize());
				setDownloadedSizeProgress(percent, true);
				nonSmoothForDownloadedPause();
				nonSmoothForProgressBarPause();
				if (mTxtOp != null && opView != null) {
					mTxtOp.setDuplicateParentStateEnabled(false);
					mTxtOp.setEnabled(false);
					opView.setEnabled(false);
				}
			}
			setProgressTextColor(getActivity().getColorRes(R.color.item_content));
			setProStatus(-1);
			break;
		}
		case 9: {// 空间不足
			setRightProgressIndicator("");
			setDownloadProgressErrorInfo("空间不足");
			setRightProgressColor(getActivity().getColorRes(R.color.item_content));
			setOperationText(getThemeResources().getString(R.string.wait_to_check));
			setProgressTextColor(getActivity().getColorRes(R.color.item_content));
			if (forceUpdate) {
				setDowloadedInitialProgress(DownloadManager.getInstance(getActivity()).getDeltaDownloadInitialProgress(id));
				setProgress((int) (percent * 100), false);
				nonSmoothForDownloadedPause();
				nonSmoothForProgressBarPause();
			}
			setProStatus(1);
			break;
		}
		case 2: {// 下载完成，待安装
			setRightProgressIndicator("下载完成");
			setRightProgressColor(getActivity().getThemeColor(R.color.item_content));
			setOperationText(getThemeResources().getString(R.string.install));
			setProStatus(1);
			break;
		}
		case 3: {// 安装中
			setRightProgressIndicator("安装中");
			setRightProgressColor(getActivity().getColorRes(R.color.item_content));
			setOperationText(getThemeResources().getString(R.string.installing));
			// While installing, the button is disabled only when the state is entered.
			if (forceUpdate && mTxtOp != null && opView != null) {
				mTxtOp.setDuplicateParentStateEnabled(false);
				mTxtOp.setEnabled(false);
				opView.setEnabled(false);
			}
			setProStatus(1);
			break;
		}
		case 4:// 打开
			if (forceUpdate) {
				setProgress(0, false);
			}
			setOperationText(getThemeResources().getString(R.string.open));
			setProStatus(2);
			break;
		case 5:// 更新
			if (forceUpdate) {
				setProgress(0, false);
			}
			setOperationText(getThemeResources().getString(R.string.update));
			setProStatus(0);
			break;
		default:
			// Undefined states reset mState to -1 and return before lastState is updated, so the
			// next valid state counts as a change.
			mState = -1;
			LogUtils.e("Undefined state " + state);
			return;
		}
		lastState = state;
	}

	public void setRightProgressIndicator(CharSequence text) {
		if (mTxtCenterProgressRightInfo != null) {
			blockLayoutRequest();
			mTxtCenterProgressRightInfo.setText(text);
			unblockLayoutRequest();
		}
	}

	public void setRightProgressColor(int color) {
		if (mTxtCenterProgressRightInfo != null) {
			blockLayoutRequest();
			mTxtCenterProgressRightInfo.setTextColor(color);
			unblockLayoutRequest();
		}
	}

	public void setBottomTxt(String desc) {
		if (mTxtBottomInfo != null) {
			mTxtBottomInfo.setText(desc);
		}
	}

	public void setCenterRightTxt(String remain) {
		if (mTxtCenterRightInfo != null) {
			mTxtCenterRightInfo.setText(remain);
		}
	}

	public void setCenterInfo(String onlinetime) {
		if (mTxtCenterInfo != null) {
			mTxtCenterInfo.setText(onlinetime);
		}
	}

	/**
	 * Sets the icon through the base-class helper, passing both the plain and the gif icon view
	 * along with the adapter.
	 */
	public void setIcon(Drawable icon, boolean animation) {
		if (mImgIcon != null) {
			blockLayoutRequest();
			setGifIcon(mImgIcon, mGifIcon, icon, animation, null, getAdapter(), true);
			unblockLayoutRequest();
		}
	}

	/**
	 * Returning false skips creating the progress widgets in createTextContentView; every progress
	 * setter checks them for null.
	 */
	public boolean showProgress() {
		return true;
	}

	private String getIconKey() {
		return getData().getPicUrl();
	}

	protected String getImageKey() {
		return getData().getHeaderPicUrl();
	}

	@Override
	public Drawable getCachedImage(Object key) {
		if (key != null) {
			Drawable drawable = ImageMemCache.getIcon(key);
			if (drawable != null && key.equals(mIconKey)) {
				mLoadFromMem = true;
			} else if (drawable != null && key.equals(mImgKey)) {
				mImgLoadFromMem = true;
			}
			return drawable;
		}
		return null;
	}

	@Override
	public Drawable loadInBackground(Object key) {
		String saveFile = String.valueOf(key.hashCode());
		Drawable drawable = AsyncImageLoader.loadLocalImage(getActivity(), saveFile, false, key.equals(getIconKey()) ? AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD
				: AsyncImageLoader.EImageLoaderType.ICON_DEFAULT_IMAGELOAD);
		if (drawable == null) {
			drawable = AsyncImageLoader.downloadImage(getActivity(), saveFile, (String) key, false, key.equals(getIconKey()) ? AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD
					: AsyncImageLoader.EImageLoaderType.ICON_DEFAULT_IMAGELOAD);
		}
		return drawable;
	}

	@Override
	public boolean onLoadStart(Object key) {
		return key != null && (key.equals(mImgKey) || key.equals(mIconKey));
	}

	@Override
	public void setPosition(int position) {
		super.setPosition(position, false);
		analysisDisplay();
		analysisDisplay(getData().getAreaItemInfo(), false);

	}

	@Override
	protected boolean isImageInMem() {
		Drawable drawable = ImageMemCache.getIcon(getIconKey());
		if (drawable != null) {
			return true;
		}
		drawable = ImageMemCache.getIcon(getImageKey());
		if (drawable != null) {
			return true;
		}
		return false;
	}

	@Override
	public void onLoadComplete(Object key, Drawable drawable) {
		if (drawable == null) {
			return;
		}
		if (key != null) {
			if (key.equals(getIconKey())) {
				ImageMemCache.putIcon(key, drawable);
				ImageMemCache.keepIcon(drawable);
				if (mLoadFromMem) {
					setIcon(drawable, false);
					mLoadFromMem = false;
				} else {
					setIcon(drawable, true);
					if (isDisplayed()) {
						analysisDisplay(getData(), true);
					}
				}
			} else if (key.equals(getImageKey())) {
				ImageMemCache.putIcon(key, drawable);
				ImageMemCache.keepIcon(drawable);
				mPicHeadView.setForegroundDrawable(drawable, false);
				if (mImgLoadFromMem) {
					mImgLoadFromMem = false;
				} else if (isDisplayed()) {
					analysisDisplay(getData(), true);
				}
			}
		}
	}

	@Override
	public void loadImages() {
		mLoader.cancel(mIconKey, this);
		mLoader.cancel(mImgKey, this);
		mLoadFromMem = false;
		mImgLoadFromMem = false;
		setIcon(null, false);
		if (mPicHeadView != null) {
			mPicHeadView.setForegroundDrawable(null);
		}
		mIconKey = getIconKey();
		mLoader.load((String) mIconKey, this);
		mImgKey = getImageKey();
		mLoader.load((String) mImgKey, this);
	}

	@Override
	public void cancelLoadImages() {
		mLoader.cancel(mIconKey, this);
		mLoader.cancel(mImgKey, this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.subscribe_bottom_layout: {
			AreaItemInfo areaItemInfo = getData().getAreaItemInfo();
			// Area data types 2 and 1 each append their own path node; other types append none but
			// still open the page.
			if (areaItemInfo.getDataType() == 2) {
				PathAnalysis.append(55640070);
			} else if (areaItemInfo.getDataType() == 1) {
				PathAnalysis.append(55640071);
			}
			AdsAnalyze.getInstance().clicked(areaItemInfo);
			Intent intent = new Intent(getActivity(), AreaListWebPageActivity.class);
			intent.putExtra("EXTRA_TYPE", areaItemInfo.getDataType());
			intent.putExtra("EXTRA_LAUNCH", true);
			if (getData().getAppInfo() != null) {
				intent.putExtra("EXTRA_PACKAGENAME", getData().getAppInfo().getPackageName());
			}
			intent.putExtra("EXTRA_TITLE", areaItemInfo.getAName());
			intent.putExtra("EXTRA_URL", areaItemInfo.getUrl2());
			getActivity().startActivity(intent);
			break;
		}
		case R.id.grp_op:
			switch (getData().getSsbState()) {
			case STATE_SUBSCRIBE_DONE: {// 查看
				PathAnalysis.append(getSubscribeStateOpNode(STATE_SUBSCRIBE_DONE));
				Intent intent = new Intent();
				intent.setClass(getActivity(), ActionWebPageActivity.class);
				intent.putExtra("ACTION_NAME", getData().getWapTitle());
				intent.putExtra("ACTION_URL", getData().getWapDetailUrl());
				intent.putExtra("ACTION_ID", getData().getActId());
				intent.putExtra("ACTION_FROM", 8);
				getActivity().startActivityForResult(intent, REQUEST_SUBSCRIBE_WAP_DETAIL);
				break;
			}
			case STATE_SUBSCRIBE_CAN: {// 订阅
				PathAnalysis.append(getSubscribeStateOpNode(STATE_SUBSCRIBE_CAN));
				// The progress dialog is shown on the UI thread and the request runs on
				// CommonTaskExecutor; from then on, UI work goes through the activity's Safe
				// methods.
				showProcessingDialog(getActivity());
				CommonTaskExecutor.execute(new Runnable() {
					@Override
					public void run() {
						MarketBaseActivity activity = getActivity();
						SubscribeActionAppInfo data = getData();
						// Activity and data are read again when the task runs and the task stops
						// if either is missing.
						if (activity == null || data == null) {
							return;
						}
						SubscribeUpdateInfo info = new SubscribeUpdateInfo();
						JSONProtocol protocol = new SubscribeActionAppProtocol(getActivity());
						protocol.setPath(PathAnalysis.getPath());
						int code = protocol.setInput(data.getSsbId()).setOutput(info).request();
						// Only status 200 counts as success; the local data is then marked as done
						// with the returned subscriber count before the adapter is refreshed.
						if (code == 200) {
							data.setNum(info.getNumerbers());
							data.setSsbState(STATE_SUBSCRIBE_DONE);
							data.setSsbStateTxt(activity.getThemeString(R.string.subscribe_done));
							info.setId(data.getSsbId());
							DataPrefBranch.getInstance(getActivity()).setSubscribeActionAppBannerInfo(info);
							// On this path the SubscribeSucess hook runs on the executor thread,
							// not on the UI thread.
							SubscribeSucess(data);
							ResponseManager.getInstance().noticeSubscribeActionOk(info);
							activity.refreshAdapterViewSafe(getAdapter());
							// eid 0 forces a new calendar event; the description falls back to the
							// item description when the calendar text is empty, and the returned
							// id is -1 when no event was written.
							long eid = addOrUpdateCalendar(activity, 0, activity.getThemeString(R.string.subscribe_calender_title, data.getName()), StringUtils.isEmpty(data.getCalDes()) ? data.getDesc() : data.getCalDes(), info.getTimeStamp());
							// Called even when no event was written; postEventMapSubscribeId then
							// sends only earlier failed pairs and the stored subscription ids.
							postEventMapSubscribeId(activity, eid, data.getSsbId());
							dismissProcessingDialog(activity);
							if (eid > 0) {
								activity.showToastSafe(R.string.subscribe_ok_caledar, Toast.LENGTH_SHORT);
							} else {
								activity.showToastSafe(R.string.subscribe_ok, Toast.LENGTH_SHORT);
							}
							// When no user name is stored, the detail page is opened with the
							// login flag set after subscribing.
							if (DataPref.getInstance(getActivity()).userNameIsEmpty()) {
								Intent intent = new Intent();
								intent.setClass(getActivity(), ActionWebPageActivity.class);
								intent.putExtra("ACTION_NAME", getData().getWapTitle());
								intent.putExtra("ACTION_URL", getData().getWapDetailUrl());
								intent.putExtra("ACTION_ID", getData().getActId());
								intent.putExtra("ACTION_FROM", 8);
								intent.putExtra("EXTRA_SUBSCRIBE_LOGIN_DIV", true);
								getActivity().startActivityForResult(intent, REQUEST_SUBSCRIBE_WAP_DETAIL);
							}
						} else {
							dismissProcessingDialog(activity);
							activity.showToastSafe(R.string.subscribe_app_failed, Toast.LENGTH_SHORT);
						}
					}
				});
				break;
			}
			case STATE_DOWNLOAD_CAN: {// 可以下载
				AppInfo appInfo = getData().getAppInfo();
				if (appInfo == null) {
					return;
				}
				// Copies the item's ad info into the AppInfo before any download action uses it.
				getData().adsInfoCopy(appInfo);
				long id = appInfo.getAid();
				// The switch uses the holder state from the last refresh, not the raw
				// DownloadManager state.
				switch (getState()) {
				case 0: {// 未下载
					appInfo.setSrcPosition(getPosition());
					PathAnalysis.append(getDownloadStateOpNode(0));
					if (appInfo.getAppFrom() == 2) {
						AppInfoListAdapter.enterThirdWapDetail(getActivity(), appInfo);
					} else {
						DownloadManager.getInstance(mActivity).checkAndDownload(getActivity(), appInfo);
					}
					break;
				}
				case 1: {// 下载中
					DownloadManager.getInstance(mActivity).pauseDownload(id);
					break;
				}
				case 2: {// 下载完成
					DownloadManager.getInstance(mActivity).installDownloaded(id, false, false);
					break;
				}
				case 4:// 打开
					getActivity().startActivityForBackupLauncher(appInfo.getPackageName(), appInfo.getAid());
					final AppInfo app = appInfo;
					// For file type 3, the bookshelf timestamp is updated on
					// UnimportantTaskExecutor, and the ebook list is reloaded and notified only
					// when the update returns a non-zero result.
					if (app.getFileType() == 3) {
						UnimportantTaskExecutor.execute(new Runnable() {
							@Override
							public void run() {
								if (TableMyBookshelf.getInstance(getActivity()).updateTimestamp(app.getAid()) != 0) {
									DownloadManager.getInstance(getActivity()).initEbookDBList();
									DownloadManager.getInstance(getActivity()).notifyEbookOpen(app.getAid());
								}
							}
						});
					}
					break;
				case 5:// 更新
					PathAnalysis.append(getDownloadStateOpNode(5));
					appInfo.setSrcPosition(getPosition());
					DownloadManager.getInstance(mActivity).checkAndDownload(getActivity(), appInfo);
					break;
				case 6: {// 已暂停
					DownloadManager.getInstance(mActivity).checkAndResumeDownload(getActivity(), id);
					break;
				}
				case 7: {// 等待中
					DownloadManager.getInstance(mActivity).pauseDownload(id);
					break;
				}
				case 8: {// 下载失败
					appInfo.setSrcPosition(getPosition());
					DownloadManager.getInstance(mActivity).checkAndRetryDownload(getActivity(), id);
					break;
				}
				case 9: {// 空间不足
					DownloadManager.getInstance(mActivity).patchDeltaDownload(id);
					break;
				}
				default:
					break;
				}
				// Refreshes right after the action, so the button follows the manager's new state
				// without waiting for a callback; states 3 and 10 only refresh.
				refreshState();
				break;
			}
			default:
				break;
			}
			break;
		default:
			// A row tap opens the app detail page only when there is an AppInfo and the item
			// reports isOver; otherwise it opens the event web page for a result.
			addListItemOpNode();
			AdsAnalyze.getInstance().clicked(getData());
			AppInfo appInfo = getData().getAppInfo();
			if (appInfo != null && getData().isOver()) {
				if (appInfo.getAppFrom() == 2) {
					AppInfoListAdapter.enterThirdWapDetail(getActivity(), appInfo);
				} else {
					Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
					intent.putExtra("EXTRA_DATA", appInfo);
					intent.putExtra("EXTRA_DATA_TYPE", 2);
					getActivity().startActivity(intent);
				}
			} else {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ActionWebPageActivity.class);
				intent.putExtra("ACTION_NAME", getData().getWapTitle());
				intent.putExtra("ACTION_URL", getData().getWapDetailUrl());
				intent.putExtra("ACTION_ID", getData().getActId());
				intent.putExtra("ACTION_FROM", 8);
				getActivity().startActivityForResult(intent, REQUEST_SUBSCRIBE_WAP_DETAIL);
			}
			break;
		}
	}

	protected void addListItemOpNode() {
		PathAnalysis.append(55640065);
	}

	/**
	 * Empty hook that subclasses can override; it runs after a successful subscription both from
	 * the background task and from onActivityResult.
	 */
	protected void SubscribeSucess(SubscribeActionAppInfo data) {
	}

	/**
	 * State 0 returns one path node and every other state the other.
	 */
	protected int getDownloadStateOpNode(int state) {
		switch (state) {
		case 0:
			return 55640068;
		default:
			return 55640069;
		}
	}

	/**
	 * STATE_SUBSCRIBE_CAN returns one path node and every other state the other.
	 */
	protected int getSubscribeStateOpNode(int state) {
		switch (state) {
		case STATE_SUBSCRIBE_CAN:
			return 55640066;
		default:
			return 55640067;
		}
	}

	protected boolean isHasBottom() {
		return true;
	}

	/**
	 * Output object the subscribe protocol fills; the click handler sets its id from the item
	 * afterwards, before storing it and passing it on.
	 */
	public static class SubscribeUpdateInfo {
		private int id;
		private long timeStamp;
		private String sNumerbers;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public long getTimeStamp() {
			return timeStamp;
		}

		public void setTimeStamp(long timeStamp) {

			this.timeStamp = timeStamp;
		}

		public String getNumerbers() {
			return sNumerbers;
		}

		public void setNumerbers(String numerbers) {
			sNumerbers = numerbers;
		}

	}

	public static class SubcribeAlarmInfo extends SubscribeUpdateInfo {

		private String pushId;

		private String picHeaderUrl;
		private String picLogoUrl;
		private long stopStamp;

		private String launchStr;

		/**
		 * Reads fields by position from the array. A missing id becomes -1, and both times are
		 * turned from seconds into milliseconds, so 1500 becomes 1500000.
		 */
		public SubcribeAlarmInfo(JSONArray data) {
			pushId = data.optString(0);
			setId(data.optInt(2, -1));
			setNumerbers(data.optString(3));
			picHeaderUrl = data.optString(4);
			picLogoUrl = data.optString(5);
			setTimeStamp(data.optLong(6) * 1000);
			setStopStamp(data.optLong(7) * 1000);
			setLaunchStr(data.optString(8));
		}

		public String getPushId() {
			return pushId;
		}

		public void setPushId(String pushId) {
			this.pushId = pushId;
		}

		public String getPicHeaderUrl() {
			return picHeaderUrl;
		}

		public void setPicHeaderUrl(String picHeaderUrl) {
			this.picHeaderUrl = picHeaderUrl;
		}

		public String getPicLogoUrl() {
			return picLogoUrl;
		}

		public void setPicLogoUrl(String picLogoUrl) {
			this.picLogoUrl = picLogoUrl;
		}

		public long getStopStamp() {
			return stopStamp;
		}

		public void setStopStamp(long stopStamp) {
			this.stopStamp = stopStamp;
		}

		public String getLaunchStr() {
			return launchStr;
		}

		public void setLaunchStr(String launchStr) {
			this.launchStr = launchStr;
		}

	}

	/**
	 * Wraps a SubcribeAlarmInfo in a package-private field so it can be handled as a PushInfo.
	 */
	public static class SubcribeAlarmPushInfo extends PushInfo {

		SubcribeAlarmInfo info;

		public SubcribeAlarmPushInfo(SubcribeAlarmInfo info) {
			this.info = info;
		}
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_SUBSCRIBE_WAP_DETAIL && resultCode == 143096208) {
			int id = data.getIntExtra("EXTRA_SUBSCRIBE_ID", 0);
			if (id == getData().getSsbId()) {
				String number = data.getStringExtra("EXTRA_SUBSCRIBE_DONE_NUMBER");
				if (!StringUtils.isEmpty(number)) {
					getData().setSsbState(STATE_SUBSCRIBE_DONE);
					getData().setSsbStateTxt(getActivity().getThemeString(R.string.subscribe_done));
					getData().setNum(number);
					SubscribeSucess(getData());
					getActivity().refreshAdapterViewSafe(getAdapter());
				}
			}
		}

		return false;
	}

	/**
	 * timeStamp is in seconds and is stored in milliseconds, with the end one millisecond after
	 * the start: 100 gives DTSTART 100000 and DTEND 100001.
	 */
	private static ContentValues getEventValues(String title, String description, long timeStamp) {
		ContentValues values = new ContentValues();
		values.put(Events.CALENDAR_ID, new Integer(1));
		values.put(Events.TITLE, title);
		values.put(Events.DESCRIPTION, description);
		values.put(Events.DTSTART, timeStamp * 1000);
		values.put(Events.DTEND, timeStamp * 1000 + 1);

		values.put(Events.STATUS, Events.STATUS_TENTATIVE);

		values.put(Events.EVENT_TIMEZONE, "GMT+8:00");

		values.put(Events.HAS_ALARM, new Integer(1));
		return values;
	}

	/**
	 * The reminder alerts five minutes before the event it is linked to by eventId.
	 */
	private static ContentValues getRemainderValues(long eventId) {
		ContentValues values = new ContentValues();
		values.put(Reminders.EVENT_ID, eventId);
		values.put(Reminders.MINUTES, 5);

		values.put(Reminders.METHOD, Reminders.METHOD_ALERT);
		return values;
	}

	/**
	 * Returns the event id, or -1 for a null context, a non-positive timestamp, an empty title, an
	 * update that matched no row, or any exception. A positive eid updates that event only;
	 * otherwise a new event is inserted, its id is read from the last segment of the returned URI,
	 * and a reminder is inserted for it.
	 */
	public static long addOrUpdateCalendar(Context ctx, long eid, String title, String description, long timeStamp) {
		if (ctx == null) {
			return -1;
		}
		if (timeStamp <= 0) {
			return -1;
		}
		if (StringUtils.isEmpty(title)) {
			return -1;
		}
		String content;
		// Below ECLAIR the older calendar provider authority is used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
			content = "content://calendar/";
		} else {
			content = "content://com.android.calendar/";
		}
		try {
			ContentResolver cr = ctx.getContentResolver();
			Uri uri = Uri.parse(content + "events");
			if (eid > 0) {
				int row = cr.update(uri, getEventValues(title, description, timeStamp), Events._ID + "=?", new String[] { eid + "" });
				if (row > 0) {
					return eid;
				}
				return -1;
			}
			Uri uri2 = cr.insert(uri, getEventValues(title, description, timeStamp));
			long id = Long.parseLong(uri2.getLastPathSegment());
			uri2 = Uri.parse(content + "reminders");
			cr.insert(uri2, getRemainderValues(id));
			return id;
		} catch (Exception e) {
			LogUtils.e(e);
			return -1;
		}

	}

	/**
	 * request() returns a status code, so it blocks; the caller here runs it on a background
	 * executor. It sends two arrays: event/subscription pairs that failed before, plus the new
	 * pair when eid is positive, and the subscription ids at index 1 of stored entries whose time
	 * at index 3 is later than the server time.
	 */
	public static void postEventMapSubscribeId(Context ctx, long eid, int id) {
		JSONProtocol protocol = new SubscribeActionAppSynCanlenderProtocol(ctx);
		protocol.setPath(PathAnalysis.getPath());
		JSONArray data = new JSONArray();
		try {
			JSONArray array = new JSONArray(DataPrefBranch.getInstance(ctx).getSubscribeActionAppInfo());
			for (int i = 0; i < array.length(); i++) {
				JSONArray item = array.optJSONArray(i);
				long time = item.optLong(3);
				if (time > LoginProtocol.currentServerTMS()) {
					data.put(item.optInt(1));
				}
			}
		} catch (Exception e) {
			// A parse failure sends an empty id list rather than a partial one.
			data = new JSONArray();
			LogUtils.e(e);
		}

		JSONArray eventArray;

		try {
			eventArray = new JSONArray(DataPrefBranch.getInstance(ctx).getSubScribeEventFailedId());
		} catch (Exception e) {
			eventArray = new JSONArray();
			LogUtils.e(e);
		}

		if (eid > 0) {
			JSONArray arr = new JSONArray();
			arr.put(eid);
			arr.put(id);
			eventArray.put(arr);
		}
		int code = protocol.setInput(eventArray, data).request();
		// On failure, only the new pair is stored for the next attempt; pairs that were already
		// stored stay as they are.
		if (code != 200) {
			if (eid > 0) {
				DataPrefBranch.getInstance(ctx).addSubscribeEventFailedId(id, eid);
			}
		}
	}

	/**
	 * Shows a progress dialog with the subscribing text; dismissProcessingDialog closes it.
	 */
	public static void showProcessingDialog(MarketBaseActivity ctx) {
		String text = ctx.getString(R.string.subscribe_app_processing);
		MarketProgressDialog dialog = new MarketProgressDialog(ctx);
		dialog.setText(text);
		dialog.showSafe();
	}

	/**
	 * Dismisses every dialog of the activity, not only the processing dialog, and does nothing
	 * once the activity is finishing.
	 */
	public static void dismissProcessingDialog(MarketBaseActivity ctx) {
		if (ctx.isFinishing()) {
			return;
		}
		ctx.dismissAllDialogSafe();
	}
}
