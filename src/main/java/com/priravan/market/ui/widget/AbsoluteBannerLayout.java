/*
 * Floats a draggable advertising banner over a full-size content view, placing both as children of
 * an absolute layout. Banner data arrives through onPopBannerRefresh, either from AppManager for
 * the display id or from an SEM banner set directly. Static images go through the AsyncImageLoader
 * callbacks and end in onLoadComplete; dynamic images are decoded from bytes into the
 * GifImageView. Touches on the banner container run through onGestureTouch and a GestureDetector:
 * a scroll drags it, and release snaps it to the nearer screen edge or counts as a tap on the
 * close button or the banner. Closing can record the banner id in DataPref so later refreshes skip
 * it. For GifType banners, scroll fling and idle callbacks slide the banner off screen and back,
 * tracked in eAnimStatus.
 */
package com.priravan.market.ui.widget;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.IScrollFlingAndIdleListener;
import com.priravan.common.util.LogUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.AsyncCallback;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.PopBannerInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.util.CommonUtils;
import com.priravan.market.util.StorageUtils;
import com.priravan.market.util.StringFormatUtils;
import com.priravan.plugin.framework.BySDKLibInvoke;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays four roles at once: image loader callbacks for static banner images, observer of banner
 * data changes, observer of banner close events, and listener for list scroll fling and idle.
 */
public class AbsoluteBannerLayout extends AbsoluteLayout implements AsyncImageLoader.ImageLoader, AppManager.PopBannerDataObserver,
		AppManager.PopBannerColseObserver,IScrollFlingAndIdleListener {

	private MarketBaseActivity mBaseActivity;
	private View mContentView;
	/**
	 * Raw screen position of ACTION_DOWN, kept to measure the total travel of the gesture for
	 * click detection.
	 */
	private float mDownRawX, mDownRawY;
	/**
	 * Position the next move delta is measured from; onScroll advances it, with Y clamped to the
	 * draggable range.
	 */
	private float mLastRawX, mLastRawY;
	/**
	 * Raw screen position of the event being handled, set at the start of each onGestureTouch
	 * call.
	 */
	private float mCurrRawX, mCurrRawY;
	/**
	 * Delta from the last to the current position, computed on ACTION_MOVE and applied by
	 * updateViewPosition.
	 */
	private float dx, dy;
	/**
	 * Set true on ACTION_DOWN and only ever cleared afterwards; justify reads it on release to
	 * decide whether the gesture was a tap.
	 */
	private boolean mIsClick;
	/**
	 * Container holding the banner image and the close button; this is the view that is dragged,
	 * snapped and animated.
	 */
	private RelativeLayout mCombineBannerView;
	private GifImageView mBannerView;
	private ImageView mImgClose;
	// 底部遮挡区域的高度
	private int bottomOverlayHeight;
	private int paddingTop;
	// 广告位下拉的边界
	private int mDragTopLimit;
	/**
	 * Long press is disabled in the constructor, so only onScroll in gestureListener does work.
	 */
	private GestureDetector mGestureDetector;
	// 广告位ID
	private int mDisplay;
	// 移动的距离
	private float movingDistance;
	// 最小滑动位置
	private int mTouchSlop;
	// 图片ID
	private int mBannerViewId = 1;
	// 关闭的宽度
	private int closeWidth;
	// gif和pop的类型的设置
	private PopBannerInfo.EBannerType bannerType = null;
	// 贴框右边距
	private int bannerViewMarginRight = 0;
	// 动画状态
	EAnimStatus eAnimStatus = EAnimStatus.Dock;
	// Sem广告
	private PopBannerInfo mSemPopBannerInfo;
	/**
	 * The banner currently shown, chosen in onPopBannerRefresh; clicks, closes and load callbacks
	 * all act on it.
	 */
	private PopBannerInfo popBannerInfo;

	/**
	 * Cycle driven by the slide animations: Dock, then AnimOut, then Hiden, then AnimIn, then back
	 * to Dock.
	 */
	public enum EAnimStatus {
		Dock,    	// 正常停泊状态
		AnimOut, // 移出动画中
		AnimIn, // 移入动画中
		Hiden, // 已隐藏

	};
	
	/**
	 * Shared by the left and right out animations, so the status is the same whichever side the
	 * banner leaves by.
	 */
	Animation.AnimationListener OutAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			eAnimStatus = EAnimStatus.AnimOut;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			eAnimStatus = EAnimStatus.Hiden;
		}

	};
	/**
	 * Shared by the left and right in animations; reaching Dock lets the delayed runnable in
	 * onScrollIdle resume the GIF.
	 */
	Animation.AnimationListener InAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			eAnimStatus = EAnimStatus.AnimIn;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			eAnimStatus = EAnimStatus.Dock;
		}

	};

	public EAnimStatus getGifViewStatus(){
		return eAnimStatus;
	}

	/**
	 * Undoes both registrations made in the constructor; closeBanner also drops the close
	 * registration on its own.
	 */
	public void unregisterBannerObserver() {
		AppManager.getInstance(mBaseActivity).unregisterPopBannerObserver(this);
		AppManager.getInstance(mBaseActivity).unRegisterPopBannerClose(this);
	}


	/**
	 * Only onScroll does work; returning true there makes the detector report the event as
	 * handled, which onGestureTouch relies on.
	 */
	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			LogUtils.i("onGestureTouch onScroll-----" + getActionName(e2.getAction()) + ",(" + e1.getX() + "," + e1.getY() + ") ,("
					+ e2.getX() + "," + e2.getY() + ") distanceX:" + distanceX + " distanceY:" + distanceY);
			// Any scroll cancels the tap, whatever the distance check in onGestureTouch decided.
			mIsClick &= false;
			// Uses the dx and dy that onGestureTouch computed for this event before passing it to
			// the detector.
			updateViewPosition();

			mLastRawX = mCurrRawX;
			// The stored Y is clamped to the range from mContentLocationY + mDragTopLimit to
			// display height minus bottomOverlayHeight, so the next dy is measured from that edge.
			// With a layout top of 100 and a limit of 50, a finger at 120 stores 150, and moving
			// to 200 gives dy 50 instead of 80.
			if (mCurrRawY < mContentLocationY + mDragTopLimit)
				mLastRawY = mContentLocationY + mDragTopLimit;
			else if (mCurrRawY > mBaseActivity.getWindowManager().getDefaultDisplay().getHeight() - bottomOverlayHeight)
				mLastRawY = mBaseActivity.getWindowManager().getDefaultDisplay().getHeight() - bottomOverlayHeight;
			else
				mLastRawY = mCurrRawY;
			return true;
		}

	};

	/**
	 * Screen Y of this layout's top, captured on each ACTION_DOWN so onScroll can clamp in screen
	 * coordinates.
	 */
	private float mContentLocationY;

	/**
	 * Builds the banner container and the detector, loads the four slide animations and attaches
	 * the status listeners, then registers for banner data and close events. Nothing shows until
	 * addContentView and addBannerView are called.
	 */
	public AbsoluteBannerLayout(MarketBaseActivity baseActivity) {
		super(baseActivity);
		mBaseActivity = baseActivity;
		mCombineBannerView = new RelativeLayout(getContext());
		mGestureDetector = new GestureDetector(mBaseActivity, gestureListener);
		mGestureDetector.setIsLongpressEnabled(false);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		mRightInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.pop_right_in_animation);
		mLeftInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.pop_left_in_animation);

		mLeftOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.pop_left_out_animation);
		mRightOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.pop_right_out_animation);

		mRightInAnimation.setAnimationListener(InAnimationListener);
		mLeftInAnimation.setAnimationListener(InAnimationListener);

		mLeftOutAnimation.setAnimationListener(OutAnimationListener);
		mRightOutAnimation.setAnimationListener(OutAnimationListener);

		initData();
		AppManager.getInstance(mBaseActivity).registerPopBannerObserver(this);
		AppManager.getInstance(mBaseActivity).registerPopBannerClose(this);
	}

	private float mRatio;
	private float density;
	/**
	 * mRatio scales banner images by density / 1.5: at density 3.0 it is 2.0, so a 300x200 image
	 * is shown at 600x200... at 600x400; at density 1.5 images keep their pixel size.
	 */
	private void initData(){
		density = mBaseActivity.getResources().getDisplayMetrics().density;
  		mRatio = (float)(density / 1.5);
	}

	public View getContentView() {
		return mContentView;
	}

	/**
	 * Forces onPopBannerRefresh to use mSemPopBannerInfo, even when it is null, instead of asking
	 * AppManager.
	 */
	public void setInSemShow(){
		mIsSemShow = true;
	}

	/**
	 * A null argument leaves SEM mode and refreshes so AppManager's banner can return. A
	 * DynamicType banner without bytes is fetched in the background first and refreshed once the
	 * bytes arrive; every other case refreshes at once.
	 */
	public void setSemPopBannerInfo(PopBannerInfo popBannerInfo) {
		if(popBannerInfo == null){
			mIsSemShow = false;
			this.mSemPopBannerInfo = null;
			onPopBannerRefresh();
			return;
		}
		this.mSemPopBannerInfo = popBannerInfo;
		if(mSemPopBannerInfo.getImageType() == PopBannerInfo.EImageType.DynamicType
				&&mSemPopBannerInfo.getImageData() == null){
			UnimportantTaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					// Cache file name is the decimal hash code of the icon URL appended to the
					// manage directory path.
					String sdcardPath = StorageUtils.getManageDirectory(getContext());
					String filePath = sdcardPath
							+ String.valueOf(mSemPopBannerInfo.getIconUrl().hashCode());
					LogUtils.i("==== requestPopBanner get gif DynamicType filePath:" + filePath);
					InputStream inputStream = null;
					// The local cached file is tried first; only FileNotFoundException falls back
					// to downloading.
					try {
						inputStream = new FileInputStream(filePath);
					} catch (FileNotFoundException e) {
						inputStream = AsyncImageLoader.downloadImageStream(getContext(),
								String.valueOf(mSemPopBannerInfo.getIconUrl().hashCode()),
								mSemPopBannerInfo.getIconUrl(), false);
					}
					LogUtils.i("==== requestPopBanner inputStream inputStream:"+inputStream);
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int len = 0;
					try {
						// Copies in 1 KB chunks until read returns 0 or -1 at end of stream.
						while ((len = inputStream.read(buffer)) > 0) {
							byteArrayOutputStream.write(buffer, 0, len);
						}
						byteArrayOutputStream.flush();
						mSemPopBannerInfo.setImageData(byteArrayOutputStream.toByteArray());
					} catch (Exception e) {
						LogUtils.e(e);
					} finally{
						try {
							if (inputStream != null)
								inputStream.close();
							byteArrayOutputStream.close();
						} catch (IOException e) {
						}
					}
				}
			}, new AsyncCallback(){
				@Override
				public void onDoneInBackground() {
					// Refreshes only when bytes were stored, so a failed fetch leaves the current
					// display unchanged.
					if(mSemPopBannerInfo.getImageData() != null){
						onPopBannerRefresh();
					}
				}
			});
		} else {
			onPopBannerRefresh();
		}

	}

	/**
	 * A null view is ignored. The new view is detached from any previous parent, replaces the old
	 * content view and fills this layout from 0,0.
	 */
	public void addContentView(View contentView) {
		if (contentView == null)
			return;

		removeView(mContentView);
		final ViewGroup parent = (ViewGroup) contentView.getParent();
		if (parent != null)
			parent.removeView(contentView);
		mContentView = contentView;
		addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0));
	}

	/**
	 * Uses the navigation bar height as the bottom area the banner may not be dragged into.
	 */
	public void addBannerView(GifImageView bannerView, int dispaly) {
		addBannerView(bannerView, mBaseActivity.getDimensionPixel(R.dimen.navi_bar_height), dispaly);
	}

	/**
	 * Records the overlay height and display id, swaps in the new banner view, then refreshes. A
	 * null banner view only removes the old one, and onGestureTouch then ignores every event.
	 */
	public void addBannerView(GifImageView bannerView, int overlayHeight, int display) {
		bottomOverlayHeight = overlayHeight;
		mDisplay = display;
		mCombineBannerView.removeView(mBannerView);
		mBannerView = bannerView;
		if (mBannerView != null) {
			mBannerView.setId(mBannerViewId);
			onPopBannerRefresh();
			// Touches reach the gesture code through the container, so dragging on either the
			// image or the close button area moves the whole banner.
			mCombineBannerView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					return onGestureTouch(motionEvent);
				}
			});
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return super.onInterceptTouchEvent(event);
	}

	/**
	 * Set on ACTION_DOWN when the touch lands inside the container; only then are events consumed
	 * and the banner dragged.
	 */
	boolean isTrack = false;
	
	/**
	 * Returns true while the touch began on the banner, so the container keeps receiving the
	 * gesture; otherwise returns false and the touch goes on to other views.
	 */
	public boolean onGestureTouch(MotionEvent event) {
		if (mBannerView != null) {
			mCurrRawX = event.getRawX();
			mCurrRawY = event.getRawY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownRawX = mCurrRawX;
				mDownRawY = mCurrRawY;

				int[] location = new int[2];
				mCombineBannerView.getLocationOnScreen(location);
				// Bounds check in screen coordinates, inclusive on all four edges.
				if (mDownRawX >= location[0] && mDownRawX <= (location[0] + mCombineBannerView.getWidth()) && mDownRawY >= location[1]
						&& mDownRawY <= (location[1] + mCombineBannerView.getHeight())) {
					isTrack = true;
				} else {
					isTrack = false;
				}

				mLastRawX = mCurrRawX;
				mLastRawY = mCurrRawY;
				movingDistance = 0.0f;
				mContentLocationY = CommonUtils.getStartYOnScreen(this);
				// The GIF stays paused while the finger is down; justify resumes it on release.
				mBannerView.setPaused(true);
				mIsClick = true;
				break;
			case MotionEvent.ACTION_MOVE:
				dx = mCurrRawX - mLastRawX;
				dy = mCurrRawY - mLastRawY;
				// Straight line distance from the down point; down at (100,100) and current at
				// (106,108) gives 10, which still counts as a tap with a touch slop of 16.
				movingDistance = (float) Math.sqrt((mCurrRawX - mDownRawX) * (mCurrRawX - mDownRawX)
						+ (mCurrRawY - mDownRawY) * (mCurrRawY - mDownRawY));
				// The AND keeps the flag false once cleared, so moving back inside the slop does
				// not restore the tap.
				if (movingDistance < mTouchSlop) {
					mIsClick &= true;
				} else {
					mIsClick &= false;
				}
				break;
			}

			// Release events that the detector does not report as handled end the gesture: justify
			// snaps the banner and decides whether it was a tap.
			if (isTrack && !mGestureDetector.onTouchEvent(event)) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					justify(event);
					isTrack = false;
					return true;
				}
			}

			if (isTrack) {
				return true;
			}

		}

		return false;
	}

	/**
	 * Snaps the container to the nearer screen edge based on where the finger lifted, keeping its
	 * top. On a 1080 pixel wide display, lifting at x 400 puts the left at 0; lifting at 700 puts
	 * the right at 1080.
	 */
	private void justify(MotionEvent e) {
		int l = 0, r = 0;
		if (mCurrRawX < mBaseActivity.getWindowManager().getDefaultDisplay().getWidth() / 2) {
			l = 0;
			r = l + mCombineBannerView.getWidth();
		} else {
			r = mBaseActivity.getWindowManager().getDefaultDisplay().getWidth();
			l = r - mCombineBannerView.getWidth();
		}
		mCombineBannerView.layout(l, mCombineBannerView.getTop(), r, mCombineBannerView.getTop() + mCombineBannerView.getHeight());
		// Copying the position into the layout params keeps it, since the next layout pass of
		// AbsoluteLayout places children from x and y rather than from the last layout() call.
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) mCombineBannerView.getLayoutParams();
		if (params != null) {
			params.x = l;
			params.y = mCombineBannerView.getTop();
		}

		mBannerView.setPaused(false);
		// Only a tap acts: a tap on the close button closes for good, and a tap elsewhere opens
		// the banner.
		if (mIsClick) {
			if (isInCloseArea(e))
				closeBanner(true);
			else
				onGifClick();
		}
	}

	/** 点击贴片 */
	private void onGifClick() {
		// Records a path event that ORs the display id into a constant chosen by banner type,
		// reports the click, and closes with allClose false before launching.
		if (popBannerInfo != null) {
			if (popBannerInfo.getBannerType() == PopBannerInfo.EBannerType.PopType) {
				PathAnalysis.append(0x2200000 | mDisplay);
			} else if (popBannerInfo.getBannerType() == PopBannerInfo.EBannerType.GifType) {
				PathAnalysis.append(0x2100000 | mDisplay);
			}
			AdsAnalyze.getInstance().clicked(popBannerInfo);
			closeBanner(false);
			String query = popBannerInfo.getBannerId();
			// An id of "-1" launches nothing; it only switches the main activity's page, and only
			// when that activity is alive and in the foreground.
			if ("-1".equals(query)) {
				MainActivity activity = MainActivity.getInstance();
				if (null != activity && !activity.isFinishing() && activity == MarketBaseActivity.getForegroundActivity()) {
					MarketBaseActivity.finishAll(activity);
					activity.selectPage(4, 0, false);
				}
				return;
			} else {
				// An id made of exactly three parts separated by the divider passes its middle
				// part as the launch query; any other id passes whole.
				if (query.contains(StringFormatUtils.POPBANNER_SAME_ADD_DIVIDER)) {
					String[] queryStrings = query.split(StringFormatUtils.POPBANNER_SAME_ADD_DIVIDER);
					if (queryStrings != null && queryStrings.length == 3) {
						query = queryStrings[1];
					}
				}
			}
			popBannerInfo.adsInfoCopy(popBannerInfo.getLaunchInfo());
			LaunchManager.getInstance().launch(popBannerInfo.getLaunchInfo(), mBaseActivity, 5, query);
		}
	}

	/**
	 * Runs 500 ms later so the content view has its new height. Keeps the banner on its current
	 * side and rescales its top to the new vertical travel. With an old content height of 1000, an
	 * overlay of 100 and a banner of 200, the travel is 700; a top of 350 with a new height of 600
	 * (travel 300) becomes 350*300/700 = 150.
	 */
	public void updateViewLayout(boolean isPortrait) {
		if (mCombineBannerView != null && mContentView != null) {
			final int oldContentViewHeight = mContentView.getHeight();
			mBaseActivity.postDelayed(new Runnable() {
				@Override
				public void run() {
					int l = 0, r = 0;
					if (mCombineBannerView.getLeft() == 0) {
						l = 0;
						r = l + mCombineBannerView.getWidth();
					} else {
						r = mBaseActivity.getWindowManager().getDefaultDisplay().getWidth();
						l = r - mCombineBannerView.getWidth();
					}

					// Integer arithmetic multiplies before dividing so the fraction is not
					// truncated to zero; the old travel must be nonzero, since integer division by
					// zero throws.
					int t = mCombineBannerView.getTop() * (mContentView.getHeight() - bottomOverlayHeight - mCombineBannerView.getHeight())
							/ (oldContentViewHeight - bottomOverlayHeight - mCombineBannerView.getHeight());

					if (t < 0) {
						t = 0;
					} else if (t > (mContentView.getHeight() - bottomOverlayHeight - mCombineBannerView.getHeight())) {
						t = mContentView.getHeight() - bottomOverlayHeight - mCombineBannerView.getHeight();
					}

					mCombineBannerView.layout(l, t, r, t + mCombineBannerView.getHeight());

					AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) mCombineBannerView.getLayoutParams();
					if (params != null) {
						params.x = l;
						params.y = t;
					}

				}
			}, 500);
		}
	}

	/**
	 * Moves the container by the truncated dx and dy, then clamps it inside the content width and
	 * between mDragTopLimit and the content height minus bottomOverlayHeight. Moving a 200 pixel
	 * wide banner to left -30 puts it at left 0, right 200.
	 */
	private void updateViewPosition() {
		if (mCombineBannerView != null && mCombineBannerView.isShown() && mContentView != null) {
			int l = mCombineBannerView.getLeft() + (int) dx;
			int t = mCombineBannerView.getTop() + (int) dy;
			int r = mCombineBannerView.getRight() + (int) dx;
			int b = mCombineBannerView.getBottom() + (int) dy;

			if (l < 0) {
				l = 0;
				r = l + mCombineBannerView.getWidth();
			} else if (r > mContentView.getWidth()) {
				r = mContentView.getWidth();
				l = r - mCombineBannerView.getWidth();
			}

			if (t < 0 + mDragTopLimit) {
				t = 0 + mDragTopLimit;
				b = t + mCombineBannerView.getHeight();
			} else if (b > mContentView.getHeight() - bottomOverlayHeight) {
				b = mContentView.getHeight() - bottomOverlayHeight;
				t = b - mCombineBannerView.getHeight();
			}
			mCombineBannerView.layout(l, t, r, b);

			AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) mCombineBannerView.getLayoutParams();
			if (params != null) {
				params.x = l;
				params.y = t;
			}
		}
	}

	/**
	 * Re-clamps the banner right away so a raised limit takes effect without waiting for a drag.
	 */
	public void setDragTopLimit(int top, boolean isBottom) {
		mDragTopLimit = top;
		ensureBannerInLimit();
	}

	public int getDragTopLimit() {
		return mDragTopLimit;
	}

	/**
	 * Clamps only vertically, with the same bounds as updateViewPosition, and does nothing until
	 * the container has been measured (height above zero).
	 */
	private void ensureBannerInLimit() {
		if (mCombineBannerView != null && mCombineBannerView.isShown() && mContentView != null) {
			int l = 0, t = 0, r = 0, b = 0;
			AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) mCombineBannerView.getLayoutParams();
			if (params != null && mCombineBannerView.getHeight() > 0) {
				l = mCombineBannerView.getLeft();
				t = mCombineBannerView.getTop();
				r = mCombineBannerView.getRight();
				b = mCombineBannerView.getBottom();

				if (t < 0 + mDragTopLimit) {
					t = 0 + mDragTopLimit;
					b = t + mCombineBannerView.getHeight();
				} else if (b > mContentView.getHeight() - bottomOverlayHeight) {
					b = mContentView.getHeight() - bottomOverlayHeight;
					t = b - mCombineBannerView.getHeight();
				}

				mCombineBannerView.layout(l, t, r, b);
				params.x = l;
				params.y = t;
			}
		}
	}

	@Override
	public boolean onLoadStart(Object param) {
		return true;
	}

	@Override
	public Drawable getCachedImage(Object param) {
		return ImageMemCache.getImage(param);
	}

	/**
	 * The parameter is the icon URL; its hash code string is the cache key, and the local copy is
	 * tried before downloading.
	 */
	@Override
	public Drawable loadInBackground(Object param) {
		String iconUrl = String.valueOf(param.hashCode());
		Drawable drawable = AsyncImageLoader.loadLocalImage(mBaseActivity, iconUrl, true);
		if (drawable == null) {
			drawable = AsyncImageLoader.downloadImage(mBaseActivity, iconUrl, (String) param, true);
		}
		return drawable;
	}

	/**
	 * Caches the drawable, scales it by mRatio and, 500 ms later, places the banner. PopType sits
	 * in the bottom right corner above the overlay; with a 1080 pixel screen, a 300x200 bitmap,
	 * content height 1600 and overlay 100, that is x 780, y 1300. Other types sit at the right
	 * edge, centred in the space above the overlay, raised by closeWidth to make room for the
	 * close button.
	 */
	@Override
	public void onLoadComplete(Object param, Drawable drawable) {
		ImageMemCache.putImage(param, drawable);
		ImageMemCache.keepImage(drawable);
		// The cast requires the loaded drawable to be a BitmapDrawable.
		final Bitmap bm = getScaleBitmap(((BitmapDrawable) drawable).getBitmap());
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mBannerView != null && popBannerInfo != null && mContentView != null) {
					final int oldContentViewHeight = mContentView.getHeight();
					// A content view that has not been laid out yet has height 0; the banner is
					// then not shown for this load.
					if (oldContentViewHeight > 0) {
						AdsAnalyze.getInstance().displayed(popBannerInfo);
						// 添加到界面
						removeView(mCombineBannerView);
						mBannerView.setImageBitmap(bm);
						if(bannerType == PopBannerInfo.EBannerType.PopType){
							AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(bm.getWidth(), bm.getHeight(), mBaseActivity.getWindowManager().getDefaultDisplay().getWidth()
									- bm.getWidth(), oldContentViewHeight - bottomOverlayHeight - bm.getHeight());
							addViewInner(bm.getWidth(), bm.getHeight());
							addView(mCombineBannerView, lp);
						} else {
							AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(bm.getWidth()+ bannerViewMarginRight, bm.getHeight()+closeWidth, mBaseActivity.getWindowManager().getDefaultDisplay().getWidth()
									- bm.getWidth() - bannerViewMarginRight, (oldContentViewHeight - bottomOverlayHeight)/2+paddingTop-closeWidth);
							addViewInner(bm.getWidth(), bm.getHeight());
							addView(mCombineBannerView, lp);
						}
					}
				}
			}
		}, 500);
	}

	/**
	 * Rebuilds the container's children: the image aligned to the bottom with
	 * bannerViewMarginRight on its right, then a new close button each time. For PopType the close
	 * button overlaps the image's top right corner; otherwise it sits above the image, and for
	 * GifType at the container's right edge.
	 */
	private void addViewInner(int width, int height) {
		mCombineBannerView.removeView(mBannerView);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width+ bannerViewMarginRight, height);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.rightMargin=bannerViewMarginRight;
		mCombineBannerView.addView(mBannerView, lp);
		lp = new RelativeLayout.LayoutParams(closeWidth, closeWidth);
		lp.addRule(RelativeLayout.ALIGN_RIGHT, mBannerView.getId());
		mCombineBannerView.removeView(mImgClose);
		mImgClose = new ImageView(mBaseActivity);
		if(bannerType == PopBannerInfo.EBannerType.PopType){
			lp.addRule(RelativeLayout.ALIGN_TOP, mBannerView.getId());
			mImgClose.setBackgroundDrawable(mBaseActivity.getThemeDrawable(R.drawable.banner_close));
		}else{
			// 关闭按钮放在贴片上方
			lp.addRule(RelativeLayout.ABOVE, mBannerView.getId());
			if(bannerType == PopBannerInfo.EBannerType.GifType)
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mImgClose.setBackgroundDrawable(mBaseActivity.getThemeDrawable(R.drawable.banner_close_no_padding));
		}
    	mImgClose.setOnClickListener(new CloseOnClickListener());
		mCombineBannerView.addView(mImgClose, lp);
	}

	/**
	 * Hit tests the raw event against a closeWidth square at the close button's screen position;
	 * left and top edges count, right and bottom do not.
	 */
	public boolean isInCloseArea(MotionEvent e) {
		boolean isInCloseArea = false;
		if (e != null && mImgClose != null) {
			int[] location = new int[2];
			mImgClose.getLocationOnScreen(location);
			int left = location[0];
			int right = location[0] + closeWidth;
			int top = location[1];
			int bottom = location[1] + closeWidth;
			if (e.getRawX() >= left && e.getRawX() < right && e.getRawY() >= top && e.getRawY() < bottom)
				isInCloseArea = true;
		}
		return isInCloseArea;
	}

	private class CloseOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			closeBanner(true);
		}
	}

	/**
	 * allClose is true for the close button and false for a banner click. Bit 1 of the close flag
	 * (close button) or bit 4 (click) stores the id as closed for good. Bit 8 keeps the banner on
	 * screen after a click; otherwise its data is removed, its views are taken down and other
	 * observers are told.
	 */
	private void closeBanner(boolean allClose) {
		if(popBannerInfo != null){
			if((allClose && (popBannerInfo.getCloseFlg() & 1) == 1)
					||(!allClose && (popBannerInfo.getCloseFlg() & 4) == 4)){
				String strID = DataPref.getInstance(mBaseActivity).getClosePopBannerIds();
				// Ids are stored as divider, id, divider, and so on; checking with a divider on
				// both sides keeps one id from matching inside a longer one.
				if(strID!= null && popBannerInfo != null && !strID.contains(StringFormatUtils.POPBANNER_STRING_DIVIDER + popBannerInfo.getBannerId() + StringFormatUtils.POPBANNER_STRING_DIVIDER)){
					String[] tempStringArray = StringFormatUtils.StringToArray(strID, StringFormatUtils.POPBANNER_STRING_DIVIDER);
					// Past 200 entries, the list is rebuilt from the entries from index 100 up to
					// its length, with a leading divider, before the new id is added.
					if(tempStringArray != null && tempStringArray.length > 200){
						strID = StringFormatUtils.POPBANNER_STRING_DIVIDER + StringFormatUtils.ArrayToString(tempStringArray, StringFormatUtils.POPBANNER_STRING_DIVIDER, 100, tempStringArray.length);
					}
					// Appending the id followed by a divider keeps the divider-wrapped form for
					// the next check.
					strID += popBannerInfo.getBannerId() + StringFormatUtils.POPBANNER_STRING_DIVIDER;
					DataPref.getInstance(mBaseActivity).setClosePopBannerIds(strID);
				}
			}
			if(allClose || (popBannerInfo.getCloseFlg() & 8) != 8)
				AppManager.getInstance(mBaseActivity).removePopBannerData(popBannerInfo);
			if(allClose || (popBannerInfo.getCloseFlg() & 8) != 8){
				if(mImgClose != null){
					mImgClose.setVisibility(View.GONE);
					mCombineBannerView.removeView(mImgClose);
				}
				
				if(mBannerView != null){
					mBannerView.setVisibility(View.GONE);
					mCombineBannerView.removeView(mBannerView);
				}
				try {
					removeView(mCombineBannerView);
				} catch (Exception e) {
					LogUtils.e(e);
				}
				// This layout stops listening for close events before broadcasting the close, with
				// the same allClose flag, to other observers.
				AppManager.getInstance(mBaseActivity).unRegisterPopBannerClose(this);
				AppManager.getInstance(mBaseActivity).notifyPopBannerClose(popBannerInfo, allClose);
			}
		}
	}

	private boolean mIsSemShow = false;
	@Override
	public void onPopBannerRefresh() {
		PopBannerInfo tPopBannerInfo = mSemPopBannerInfo;
		if(mIsSemShow || tPopBannerInfo != null){
			popBannerInfo = tPopBannerInfo;
		}else{
			popBannerInfo = AppManager.getInstance(mBaseActivity).getPopBannerInfo(mDisplay, getTagId(), false);
		}
		LogUtils.e("SEM onPopBannerRefresh mDisplay "+mDisplay+", popBannerInfo "+popBannerInfo);
		boolean isRemoveBanner = true;
		if(popBannerInfo != null){

			bannerType = popBannerInfo.getBannerType();
			if(bannerType == PopBannerInfo.EBannerType.PopType){
				closeWidth = mBaseActivity.getThemeDimensionPixel(R.dimen.banner_close_width);
			} else {
				closeWidth = (int)(density*23/1.5);
			}

			if(bannerType == PopBannerInfo.EBannerType.GifType){
				bannerViewMarginRight = closeWidth/2;
			}

			String strID = DataPref.getInstance(mBaseActivity).getClosePopBannerIds();
			LogUtils.e("SEM onPopBannerRefresh mDisplay "+mDisplay+", getClosePopBannerIds "+strID);
			if(!strID.contains(StringFormatUtils.POPBANNER_STRING_DIVIDER + popBannerInfo.getBannerId() + StringFormatUtils.POPBANNER_STRING_DIVIDER)){
				isRemoveBanner = false;
				// A DynamicType banner whose bytes are still missing sets nothing up here;
				// setSemPopBannerInfo refreshes again once they are fetched.
				if(popBannerInfo.getImageType() == PopBannerInfo.EImageType.StaticType){
					AsyncImageLoader.getInstance(mBaseActivity).load(popBannerInfo.getIconUrl(), this);
				} else if(popBannerInfo.getImageType() == PopBannerInfo.EImageType.DynamicType &&
						popBannerInfo.getImageData() != null && mBannerView != null) {
					postDelayed(new Runnable() {
						@Override
						public void run() {
							mBannerView.setMovieByteArray(popBannerInfo.getImageData());
							if (mBannerView.getMovie() != null) {
								// Placement is posted again so it runs only after the movie has
								// been set, reading the content height at that point.
								post(new Runnable() {
									@Override
									public void run() {
										final int oldContentViewHeight = mContentView.getHeight();
										if (oldContentViewHeight > 0) {
											removeView(mCombineBannerView);
											AdsAnalyze.getInstance().displayed(popBannerInfo);
											if (bannerType == PopBannerInfo.EBannerType.PopType) {
												// GIF frames are scaled by mRatio: a 200x100 movie
												// at ratio 2 becomes 400x200 and, on a 1080 pixel
												// wide screen, sits at x 680.
												AbsoluteLayout.LayoutParams lp =
														new AbsoluteLayout.LayoutParams(
														(int)(mBannerView.getMovie().width()*mRatio),
																(int)(mBannerView.getMovie().height()*mRatio),
																(int)(mBaseActivity.getScreenWidth() - mBannerView.getMovie().width()*mRatio),
														oldContentViewHeight - bottomOverlayHeight - (int)(mBannerView.getMovie().height()*mRatio) + paddingTop);
												addViewInner((int)(mBannerView.getMovie().width()*mRatio),(int) (mBannerView.getMovie().height()*mRatio));
												addView(mCombineBannerView, lp);
											} else {
												AbsoluteLayout.LayoutParams lp =
														new AbsoluteLayout.LayoutParams((int)(mBannerView.getMovie().width()*mRatio+ bannerViewMarginRight),
														(int)(mBannerView.getMovie().height()*mRatio+ closeWidth),
														(int)(mBaseActivity.getScreenWidth() - mBannerView.getMovie().width()*mRatio - bannerViewMarginRight),
														(oldContentViewHeight - bottomOverlayHeight) / 2 + paddingTop - closeWidth);
												addViewInner((int)(mBannerView.getMovie().width()*mRatio), (int)(mBannerView.getMovie().height()*mRatio));
												addView(mCombineBannerView, lp);
												LogUtils.e("SEM addView mCombineBannerView width " + lp.width + ", height " + lp.height);
											}
										}
									}
								});
							}
						}
					}, 500);
				}
			}
		}
		if (isRemoveBanner) {
			removeOverlay();
		}
	}

	/**
	 * Posts the removal, so it runs on the UI thread after the current call returns.
	 */
	private void removeOverlay() {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				removeView(mCombineBannerView);
			}
		}, 0);
	}

	/**
	 * Reacts only when the closed banner has the same id as the one shown here; others are
	 * ignored.
	 */
	@Override
	public void onBannerClose(PopBannerInfo popBannerInfo, boolean allClose) {
		if(this.popBannerInfo != null && popBannerInfo != null && this.popBannerInfo.getBannerId().equals(popBannerInfo.getBannerId())){
			closeBanner(allClose);
		}
	}

	/**
	 * Scales both sides by mRatio with filtering; a 300x200 bitmap at ratio 2 becomes 600x400.
	 */
	private Bitmap getScaleBitmap(Bitmap bitmap) {
		Matrix m = new Matrix();
		m.setScale(mRatio, mRatio);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}
	/**
	 * Passed to AppManager.getPopBannerInfo; returns -1 here and, being protected, can be
	 * overridden by a subclass.
	 */
	protected int getTagId() {
			return -1;
	}
	private Animation mRightInAnimation = null, mLeftInAnimation = null, mRightOutAnimation = null, mLeftOutAnimation = null;
	/**
	 * Created with no arguments, so it posts to the looper of the thread that builds this layout.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Chosen on each fling so the banner slides in and out on the side it is docked on.
	 */
	private boolean isAnimationFromLeft ;
	/**
	 * Slides the container out toward its side and pauses the GIF.
	 */
	private final Runnable mScrollBarPanelFadeOutRunnable = new Runnable() {
		@Override
		public void run() {
			if (mRightOutAnimation != null && mCombineBannerView != null) {
				mCombineBannerView.startAnimation(isAnimationFromLeft ? mLeftOutAnimation : mRightOutAnimation);
				if(mBannerView != null)
					mBannerView.setPaused(true);
			}
		}
	};
	/**
	 * Slides the container back in, leaving the GIF paused; onScrollIdle resumes it later if the
	 * banner has docked.
	 */
	private final Runnable mScrollBarPanelFadeInRunnable = new Runnable() {
		@Override
		public void run() {
			if (mRightInAnimation != null && mCombineBannerView != null) {
				mCombineBannerView.startAnimation(isAnimationFromLeft ? mLeftInAnimation : mRightInAnimation);
				if(mBannerView != null)
					mBannerView.setPaused(true);
			}
		}
	};

	/**
	 * 滑动时将gif贴框移出屏幕
	 */
	@Override
	@BySDKLibInvoke
	public void onScrollFling(){
		// From Dock, or from AnimIn after cancelling the running in animation, it starts sliding
		// out. While already moving out or hidden it only cancels pending runnables. The status is
		// set to AnimOut at once, so repeated flings before the animation starts return early.
		if(bannerType == PopBannerInfo.EBannerType.GifType
				&& mCombineBannerView != null && mCombineBannerView.getChildCount() > 0){
			switch (eAnimStatus) {
				case Dock:
					break;
				case AnimOut:
				case Hiden:
					mHandler.removeCallbacks(mScrollBarPanelFadeInRunnable);
					mHandler.removeCallbacks(mScrollBarPanelFadeOutRunnable);
					return;
				case AnimIn:
					mCombineBannerView.clearAnimation();
					break;
				default:
					return;
			}

			eAnimStatus = EAnimStatus.AnimOut;
			// A container whose left edge is in the left half of the display leaves toward the
			// left.
			isAnimationFromLeft = mCombineBannerView.getLeft()
					< mBaseActivity.getWindowManager().getDefaultDisplay().getWidth() / 2 ? true : false;
			mHandler.removeCallbacks(mScrollBarPanelFadeInRunnable);
			mHandler.removeCallbacks(mScrollBarPanelFadeOutRunnable);
			mHandler.post(mScrollBarPanelFadeOutRunnable);
		}
	}

	/**
	 * 滑动停止后将gif贴框移回屏幕
	 */
	@Override
	@BySDKLibInvoke
	public void onScrollIdle(){
		// While docked or moving in, it only cancels pending slides. When out or hidden, it slides
		// back in after 500 ms and resumes the GIF after 1000 ms, but only if the banner has
		// docked by then.
		if(bannerType == PopBannerInfo.EBannerType.GifType
				&& mCombineBannerView != null && mCombineBannerView.getChildCount() > 0) {
			switch (eAnimStatus) {
				case Dock:
				case AnimIn:
					mHandler.removeCallbacks(mScrollBarPanelFadeInRunnable);
					mHandler.removeCallbacks(mScrollBarPanelFadeOutRunnable);
					break;
				case AnimOut:
				case Hiden:
					mHandler.removeCallbacks(mScrollBarPanelFadeInRunnable);
					mHandler.removeCallbacks(mScrollBarPanelFadeOutRunnable);
					mHandler.postDelayed(mScrollBarPanelFadeInRunnable,500);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (eAnimStatus == EAnimStatus.Dock) {
								mBannerView.setPaused(false);
							}
						}
					}, 1000);
					break;
			}
		}
	}

	/**
	 * Names only down, move and up for the log; any other action gives an empty string.
	 */
	private String getActionName(int event) {
		switch (event) {
		case MotionEvent.ACTION_DOWN:
			return "ACTION_DOWN";
		case MotionEvent.ACTION_MOVE:
			return "ACTION_MOVE";
		case MotionEvent.ACTION_UP:
			return "ACTION_UP";
		}

		return "";
	}
}
