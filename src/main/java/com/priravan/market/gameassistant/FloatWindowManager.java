/*
 * Shows a floating ball over other apps for a service and, when the ball is tapped, swaps it for a
 * larger panel holding a GameAssistantPageGroup. show() posts work to the service handler that
 * builds both views and adds the 46dp ball. Dragging the ball moves it, and releasing it snaps it
 * to the nearer side edge. A delayed runnable then tucks the ball into a narrow edge tab after
 * three seconds. The back key, the logo button or a touch delivered to the panel's own listener
 * removes the panel, re-adds the ball at its saved spot and restarts the tuck timer.
 */
package com.priravan.market.gameassistant;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.market.app.RecentGameService;
import com.priravan.market.gameassistant.GameAssistantPageGroup.onDetailsChangeListener;

public class FloatWindowManager implements OnClickListener, onDetailsChangeListener,
		OnTouchListener {
	private GameAssistantPageGroup mPageGroup;
	private ImageView mImgView;
	private RecentGameService mService;

	private LayoutParams mPopLayoutParams;
	private WindowManager mWinManager;
	private ImageView mBtnBackLeft;
	private ImageView mBtnLogoLeft;
	/**
	 * Screen coordinates at ACTION_DOWN; oldX/oldY below hold the finger's offset inside the ball
	 * at that moment.
	 */
	private int oldRawX = 0;
	private int oldRawY = 0;
	private int oldX = 0;
	private int oldY = 0;
	/**
	 * Last resting position of the ball, saved on release and reused by show() and restorePop();
	 * the default y of 80 matches the initial y set in show().
	 */
	private int mFloatWindowX = 0;
	private int mFloatWindowY = 80;
	private Context mContext;
	private RelativeLayout mExpendContainer;
	/**
	 * Set at once, before the posted work runs, so repeated show() or hide() calls are ignored.
	 */
	private boolean isWindowManagerVisible = false;
	private String mGamePkgName;
	private int mTabLevel;
	/**
	 * Returned from onTouch, so a drag past the threshold consumes the event and does not also
	 * fire onClick.
	 */
	private boolean isMoved = false;
	private boolean isPopVisible = false;
	private boolean isPopDetailsVisible = false;

	/**
	 * Only stores the service, package and tab; no views exist until show() runs
	 * initPopDetailsView().
	 */
	public FloatWindowManager(RecentGameService service, String gamePkgName,
			int showTab) {
		mContext = service.getApplicationContext();
		this.mService = service;
		this.mGamePkgName = gamePkgName;
		this.mTabLevel = showTab;
		mWinManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);

	}

	/**
	 * Called on every show(), so each show builds a fresh ball, panel and page group.
	 */
	private void initPopDetailsView() {
		mImgView = new ImageView(mContext);
		mImgView.setImageResource(R.drawable.ic_gameball);
		mImgView.setOnTouchListener(this);
		mImgView.setOnClickListener(this);

		mPageGroup = new GameAssistantPageGroup(mService, mGamePkgName,
				mTabLevel);
		mPageGroup.setDetailsChangeListener(this);

		// The panel window is added without FLAG_NOT_FOCUSABLE, so it receives keys; a back press
		// closes the panel, brings the ball back, and returns true so the back key is not passed
		// on.
		mExpendContainer = new RelativeLayout(mContext) {
			@Override
			public boolean dispatchKeyEvent(KeyEvent e) {
				switch (e.getAction()) {
				case KeyEvent.ACTION_DOWN:
					switch (e.getKeyCode()) {
					case KeyEvent.KEYCODE_BACK:
						hideDetails();
						restorePop();
						movePopToOutside();
						return true;
					}

					break;

				}
				return super.dispatchKeyEvent(e);
			}
		};
		// title,按钮
		LinearLayout titleLayout = new LinearLayout(mContext);
		// The id lets the RelativeLayout.BELOW rule for the content refer to this title row.
		titleLayout.setId(1);
		titleLayout.setGravity(Gravity.CENTER_VERTICAL);
		titleLayout.setBackgroundResource(R.drawable.bg_pop_game_normal);

		mBtnBackLeft = new ImageView(mContext);
		mBtnBackLeft.setImageResource(R.drawable.ic_back_pop);
		mBtnBackLeft.setScaleType(ScaleType.CENTER);
		mBtnBackLeft.setOnClickListener(this);

		titleLayout.addView(mBtnBackLeft,
				new LinearLayout.LayoutParams(dip2px(39), dip2px(39)));

		mBtnLogoLeft = new ImageView(mContext);
		mBtnLogoLeft.setBackgroundResource(R.drawable.bg_pop_game);
		mBtnLogoLeft.setImageResource(R.drawable.ic_gameicon_pop);
		mBtnLogoLeft.setScaleType(ScaleType.CENTER);
		mBtnLogoLeft.setOnClickListener(this);
		titleLayout.addView(mBtnLogoLeft,
				new LinearLayout.LayoutParams(dip2px(39), dip2px(39)));
		// Starts hidden; showDetails() and onDetailsShow() switch between the back and logo
		// buttons.
		mBtnLogoLeft.setVisibility(View.GONE);

		TextView tv = new TextView(mContext);
		tv.setText("安智游戏助手");
		// Size is given in pixels from dip2px so it scales with density like the other sizes.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(16));
		tv.setPadding(dip2px(8), 0, 0, 0);
		tv.setClickable(true);
		tv.setTextColor(0xff545454);
		LinearLayout.LayoutParams llLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llLp.weight = 1f;
		titleLayout.addView(tv, llLp);

		RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, dip2px(39));
		mExpendContainer.addView(titleLayout, lpTitle);

		// 内容

		RelativeLayout.LayoutParams lpContainer = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpContainer.addRule(RelativeLayout.BELOW, titleLayout.getId());
		lpContainer.bottomMargin = dip2px(5);
		mExpendContainer.addView(mPageGroup, lpContainer);
		mExpendContainer.setBackgroundResource(R.drawable.bg_pop);
		mExpendContainer.setOnTouchListener(this);
	}

	public void show() {
		if (isWindowManagerVisible) {
			return;
		}
		isWindowManagerVisible = true;
		mService.getHandler().post(new Runnable() {

			@Override
			public void run() {
				initPopDetailsView();
				mPopLayoutParams = new LayoutParams();
				mPopLayoutParams.type = LayoutParams.TYPE_PHONE;
				mPopLayoutParams.format = PixelFormat.RGBA_8888;
				// The ball is not focusable, so keys keep going to the app beneath, and outside
				// touches arrive as ACTION_OUTSIDE.
				mPopLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
						| LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
				mPopLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				mPopLayoutParams.x = 0;
				mPopLayoutParams.y = 80;

				// Restores the saved position; on the first show, mFloatWindowY is still 80, so y
				// stays 80.
				if (mFloatWindowX != mPopLayoutParams.x) {
					mPopLayoutParams.x = mFloatWindowX;
				}
				if (mFloatWindowY != mPopLayoutParams.y) {
					mPopLayoutParams.y = mFloatWindowY;
				}
				mPopLayoutParams.width = dip2px(46);
				mPopLayoutParams.height = dip2px(46);
				mWinManager.addView(mImgView, mPopLayoutParams);
				isPopVisible = true;
				movePopToOutside();
			}
		});

	}

	/**
	 * Each removal sits in its own try because either view may be detached, for example while the
	 * panel replaces the ball.
	 */
	public void hide() {
		if (!isWindowManagerVisible) {
			return;
		}
		isWindowManagerVisible = false;
		mService.getHandler().post(new Runnable() {

			@Override
			public void run() {
				try {
					mWinManager.removeView(mImgView);
					isPopVisible = false;
				} catch (Exception e) {
				}
				try {
					mWinManager.removeView(mExpendContainer);
					isPopDetailsVisible = false;
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == mImgView) {
			// The panel is added before the ball is removed, because showDetails() reads the
			// ball's layout x to pick a side.
			showDetails();
			hidePop();
		} else if (v == mBtnLogoLeft) {
			hideDetails();
			restorePop();
		} else if (v == mBtnBackLeft) {
			// Only closes the second page level; the panel itself stays open.
			if (mPageGroup.isSecendContainerVisible()) {
				mPageGroup.setSecondContainerVisible(false);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == mImgView) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Stops any pending tuck and restores the full ball image before the gesture.
				cancelPopOutSide();
				isMoved = false;
				oldRawX = (int) event.getRawX();
				oldRawY = (int) event.getRawY();
				oldX = (int) event.getX();
				oldY = (int) event.getY();
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Each axis must move more than 20px before the ball follows, so small jitter
				// still counts as a click. For example, rawX 300 with oldX 30 gives x = 300 - 20 -
				// 30 = 250.
				if (Math.abs((int) event.getRawX() - oldRawX) > 20) {
					float x = event.getRawX();
					mPopLayoutParams.x = (int) (x - 20 - oldX);
					isMoved = true;
				}
				if (Math.abs((int) event.getRawY() - oldRawY) > 20) {
					mPopLayoutParams.y = (int) event.getRawY() - 20 - oldY - 25;
					isMoved = true;
				}

				// Clamped so the ball cannot go past the top or left edge.
				if (mPopLayoutParams.y < 0) {
					mPopLayoutParams.y = 0;
				}

				if (mPopLayoutParams.x < 0) {
					mPopLayoutParams.x = 0;
				}

				mPopLayoutParams.width = dip2px(46);
				mPopLayoutParams.height = dip2px(46);
				mWinManager.updateViewLayout(mImgView, mPopLayoutParams);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Snaps to the nearer side. With a width of 1080, x 600 is past 540, so x becomes
				// 1080 minus the ball width; x 400 becomes 0. The result is saved as the resting
				// position.
				int width = mWinManager.getDefaultDisplay().getWidth();
				if (mPopLayoutParams.x > width / 2) {
					mPopLayoutParams.x = width - mImgView.getWidth();
				} else {
					mPopLayoutParams.x = 0;
				}
				mFloatWindowX = mPopLayoutParams.x;
				mFloatWindowY = mPopLayoutParams.y;
				mPopLayoutParams.width = dip2px(46);
				mPopLayoutParams.height = dip2px(46);
				mWinManager.updateViewLayout(mImgView, mPopLayoutParams);
				movePopToOutside();
			} else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				Rect rect = new Rect();
				mImgView.getWindowVisibleDisplayFrame(rect);

				LogUtils.e(event.getRawY() + ", "
						+ (mPopLayoutParams.y + rect.top) + ", "
						+ (mPopLayoutParams.y + rect.top + mImgView.getHeight())
						+ ", " + rect.top);
				if (event.getRawX() >= 0
						&& event.getRawY() >= (mPopLayoutParams.y + rect.top)
						&& event.getRawY() <= (mPopLayoutParams.y + rect.top + mImgView
								.getHeight())) {
					cancelPopOutSide();
					movePopToOutside();
				}
			}
		} else if (v == mExpendContainer) {
			// Any event reaching the panel's own listener, including ACTION_OUTSIDE, closes the
			// panel and restores the ball.
			hideDetails();
			restorePop();
			movePopToOutside();
		}
		return isMoved;
	}

	private void showDetails() {

		// Has no FLAG_NOT_FOCUSABLE, unlike the ball, so the container's back-key handling can
		// work.
		LayoutParams popLayoutParams = new LayoutParams();
		popLayoutParams.type = LayoutParams.TYPE_PHONE;
		popLayoutParams.format = PixelFormat.RGBA_8888;
		popLayoutParams.flags = LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		popLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int WIDTH = dm.widthPixels;
		int HEIGHT = dm.heightPixels;
		LayoutParams vlp = (LayoutParams) mImgView.getLayoutParams();
		if (mPageGroup.isSecendContainerVisible()) {
			mBtnBackLeft.setVisibility(View.VISIBLE);
			mBtnLogoLeft.setVisibility(View.GONE);
		} else {
			mBtnBackLeft.setVisibility(View.GONE);
			mBtnLogoLeft.setVisibility(View.VISIBLE);
		}
		// In landscape, the panel is half the width and the full height minus 20dp. In portrait,
		// at 1080x1920 and density 3, the width is 990 and the height is 960 + 90 = 1050, with y =
		// (1920 - 1050) / 2 - 60 = 375. The panel sits 8dp from whichever side the ball was on.
		if (WIDTH > HEIGHT) {
			popLayoutParams.width = WIDTH / 2;
			popLayoutParams.height = HEIGHT - dip2px(20);
			popLayoutParams.x = vlp.x > (WIDTH / 2) ? (WIDTH - popLayoutParams.width - dip2px(8))
					: dip2px(8);
			popLayoutParams.y = (HEIGHT - popLayoutParams.height) / 2;
		} else {
			popLayoutParams.width = WIDTH - dip2px(30);
			popLayoutParams.height = HEIGHT / 2 + dip2px(30);
			popLayoutParams.x = vlp.x > (WIDTH / 2) ? (WIDTH - popLayoutParams.width - dip2px(8))
					: dip2px(8);
			popLayoutParams.y = (HEIGHT - popLayoutParams.height) / 2
					- dip2px(20);
		}
		try {
			// mPageGroup.show() and the flag run only if the add succeeds.
			mWinManager.addView(mExpendContainer, popLayoutParams);
			mPageGroup.show();
			isPopDetailsVisible = true;
		} catch (Exception e) {
		}
	}

	private void hideDetails() {
		try {
			mWinManager.removeView(mExpendContainer);
			isPopDetailsVisible = false;
		} catch (Exception e) {
		}
	}

	private void hidePop() {
		try {
			mWinManager.removeView(mImgView);
			isPopVisible = false;
		} catch (Exception e) {
		}
	}

	private void restorePop() {
		try {
			// Resets the size to 46dp because the tuck runnable shrinks the shared params to
			// 16x49dp.
			mPopLayoutParams.x = mFloatWindowX;
			mPopLayoutParams.y = mFloatWindowY;
			mPopLayoutParams.width = dip2px(46);
			mPopLayoutParams.height = dip2px(46);
			mWinManager.addView(mImgView, mPopLayoutParams);
			isPopVisible = true;
		} catch (Exception e) {
		}
	}

	@Override
	public void onDetailsShow(boolean secondContainerVisible) {
		if (secondContainerVisible) {
			mBtnLogoLeft.setVisibility(View.GONE);
			mBtnBackLeft.setVisibility(View.VISIBLE);
		} else {
			mBtnLogoLeft.setVisibility(View.VISIBLE);
			mBtnBackLeft.setVisibility(View.GONE);
		}
	}

	/**
	 * Tucks the ball into an edge tab, but only while the ball is attached. On the left half, it
	 * moves to x 0; on the right, x is the width minus the right image's intrinsic width.
	 */
	Runnable mPopRunnable = new Runnable() {

		@Override
		public void run() {
			if (isPopVisible) {
				try {
					int width = mContext.getResources().getDisplayMetrics().widthPixels;
					if (mPopLayoutParams.x <= width / 2) {
						mPopLayoutParams.x = 0;
						Drawable left = mContext.getResources().getDrawable(
								R.drawable.ic_gameball01);
						mImgView.setImageDrawable(left);
					} else {
						Drawable right = mContext.getResources().getDrawable(
								R.drawable.ic_gameball02);

						mPopLayoutParams.x = width - right.getIntrinsicWidth();
						mImgView.setImageDrawable(right);
					}
					mPopLayoutParams.width = dip2px(16);
					mPopLayoutParams.height = dip2px(49);
					mWinManager.updateViewLayout(mImgView, mPopLayoutParams);
				} catch (Exception e) {
				}
			}
		}
	};

	private void cancelPopOutSide() {
		// Drops the pending tuck so the ball stays full size during a touch.
		mService.getHandler().removeCallbacks(mPopRunnable);
		mImgView.setImageResource(R.drawable.ic_gameball);
	}

	private void movePopToOutside() {
		// Tucks the ball three seconds later through the service handler.
		mService.getHandler().postDelayed(mPopRunnable, 3000);
	}

	/**
	 * Rounds to the nearest pixel. For example, 39dp at density 1.5 gives 58.5 + 0.5 = 59, and
	 * 46dp at density 3 gives 138.
	 */
	private int dip2px(int dpValue) {
		float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
