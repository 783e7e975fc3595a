/*
 * Runs a junk scan and then a clean, and shows each stage on a CleanProgressView ring: scanning,
 * then results, then cleaned. onCreate registers the activity as a PhoneCleaner listener and
 * starts a Timer task that scans off the UI thread. During the scan, the cleaner's callbacks
 * update junkSize, the ring and a one-time warning background; text and background changes are
 * posted to the UI thread. After the scan the result screen appears, and the ring's operation
 * button either cleans on a new thread or closes the activity, depending on hasJunk and cleanDone.
 * onDestroy unregisters the listener and cancels the pending scan task.
 */
package com.priravan.market.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import com.priravan.market.R;

import unnamed.CleanProgressView;
import unnamed.TouchEffectHelper;
import unnamed.SizeFormatter;
import unnamed.LogUtils;
import unnamed.SpanUtils;
import unnamed.StatTracker;
import unnamed.PhoneCleaner;
import unnamed.MarketSettings;

public class IntelligentClearActivity extends MarketBaseActivity implements CleanProgressView.OnOperationClickListener, View.OnClickListener, PhoneCleaner.CleanListener{
	private int scanState = 0;
	/**
	 * Junk byte count last reported by onJunkSizeChanged. It decides whether the result screen
	 * offers cleaning, whether the ring turns red at 20 MB, and it is the denominator of clean
	 * progress.
	 */
	private long junkSize = 0;
	private PhoneCleaner cleanerEngine;
	/**
	 * Filled from the engine after the scan. It is only read when it has exactly two entries:
	 * index 0 is a count formatted with clean_result_virus_format, and index 1 is a size formatted
	 * as memory.
	 */
	private long[] scanResult;
	private long animStartTime;//动画开始时间
	/**
	 * Ensures FadeOutRunnable is posted at most once per scan, whether the junk size or the risk
	 * count reaches its threshold first; startScan resets it.
	 */
	private boolean animationStarted = false;//动画是否已经开始
	private long savedSize;//已清理垃圾
	private boolean cleanStarted = false;//保证缓存清理阶段只执行一次
	/**
	 * Base value added to each onScanProgress fraction. The timer task raises it by 0.6 after
	 * scanJunk and by another 0.3 after the optional scan, so an adding of 0.05 during the
	 * optional scan draws 0.65.
	 */
	private float progressOffset = 0;
	public boolean canClose = false;
	/**
	 * True when the result screen found junk or a two-entry scanResult; together with cleanDone it
	 * decides whether the operation button cleans or finishes.
	 */
	private boolean hasJunk = true;
	/**
	 * Set only by showCleanedState, after which the operation button closes the activity.
	 */
	private boolean cleanDone = false;
	private RelativeLayout topBackground;
	private RelativeLayout bottomBackground;
	private ImageView topIcon;
	private ImageView bottomIcon;
	private TextView titleText;
	private TextView sizeText;
	private CleanProgressView progressRing;
	private RelativeLayout ringContainer;
	private View rootView;
	private ImageView stateIcon;
	private TextView resultTitleText;
	private ImageView sizeIcon;
	private ImageView shieldIcon;
	private ImageView flagIcon;
	private TextView resultSubText;
	private TextView detailText;
	private RelativeLayout resultPanel;
	/**
	 * Both are kept only so that onDestroy can cancel a pending scan or interrupt a running clean.
	 */
	private Timer scanTimer;
	private Thread cleanThread;
	private TouchEffectHelper touchHandler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 先初始化清理对象
		cleanerEngine = new PhoneCleaner(this);
		// The listener must be registered before startScan, or the first scan callbacks would not
		// reach this activity.
		cleanerEngine.addListener((PhoneCleaner.CleanListener)this);
		touchHandler = new TouchEffectHelper(this);
		// initViews builds rootView, which setContentView needs, and the scanning screen must
		// exist before startScan begins updating the ring.
		initViews();
		setContentView(rootView);
		startScan();
		// Records event 1 for opening; startClean records event 2 under the same key when it
		// actually cleans.
		StatTracker.getInstance(this).record("MOBILE_CLEAN", 1);
	}
	/**
	 * 初始化视图
	 */
	private void initViews() {
		rootView = inflateView(R.layout.intelligent_clear_layout);
		ringContainer = (RelativeLayout)rootView.findViewById(R.id.main_android_layout);
		topBackground = (RelativeLayout)rootView.findViewById(R.id.top_layout);
		bottomBackground = (RelativeLayout)rootView.findViewById(R.id.body_layout);
		topBackground.setBackgroundColor(getColorById(R.color.blue_bg_color));
		View backImage = rootView.findViewById(R.id.menu_back_img);
		backImage.setOnClickListener(this);
		// With a translucent status bar the back image would sit under the status bar, so it is
		// pushed down by the bar's height.
		if(isTranslucentStatusBar() == true) {
			backImage.setPadding(0, getStatusBarHeight(), 0, 0);
		}
		// progressRing初始化，progressRing空间。progressRing是垃圾扫描转的圈部分
		progressRing = new CleanProgressView(this);
		// The ring is created in code rather than inflated, then centred to fill
		// main_android_layout.
		progressRing.setTipImg(getDrawableById(R.drawable.phone_scanning));
		progressRing.setProgressColor(Color.WHITE);
		progressRing.setInnerArcVisible(false);
		progressRing.setOprationClickListener(this);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		param.addRule(RelativeLayout.CENTER_IN_PARENT);
		ringContainer.addView(progressRing,param);
		
		titleText = (TextView)rootView.findViewById(R.id.head_title);
		topIcon = (ImageView)rootView.findViewById(R.id.phone_clear_status);
		bottomIcon = (ImageView)rootView.findViewById(R.id.clear_status_icon);
		sizeText = (TextView)rootView.findViewById(R.id.find_junk_text);
		resultPanel = (RelativeLayout)rootView.findViewById(R.id.get_junk_content_layout);
		stateIcon = (ImageView)rootView.findViewById(R.id.junk_size_status);
		resultTitleText = (TextView)rootView.findViewById(R.id.find_junk_size_text3);
		sizeIcon = (ImageView)rootView.findViewById(R.id.junk_size_icon);
		shieldIcon = (ImageView)rootView.findViewById(R.id.junk_virus_status);
		flagIcon = (ImageView)rootView.findViewById(R.id.junk_virus_icon);
		resultSubText = (TextView)rootView.findViewById(R.id.find_junk_size_text2);
		detailText = (TextView)rootView.findViewById(R.id.find_junk_size_text4);
		// The first screen shown is the scanning state, which requires all the views above to be
		// found first.
		showScanningState();
	}
	/**
	 * 开始扫描手机系统垃圾，完成后显示扫描结果
	 */
	public void startScan() {
		// Clears the flags of any earlier result so that the result and click logic start from an
		// assumed "junk present, not cleaned" state.
		junkSize = 0;
		scanState = 0;
		progressOffset = 0.0f;
		animationStarted = false;
		hasJunk = true;
		cleanDone = false;
		scanTimer = new Timer();
		// The scan runs 500 ms later on the Timer's own thread, so the UI thread never waits on
		// it.
		scanTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				cleanerEngine.scanJunk();		
				progressOffset += 0.6f;
				// Bit 0 of the clean options enables the second, optional scan. For example,
				// options 3 give 3&1 = 1 and run it, while options 2 give 0 and skip it.
				if((MarketSettings.getInstance(IntelligentClearActivity.this).getCleanOptions()&1) == 1) {
					cleanerEngine.scanOptional();
				}		
				progressOffset += 0.3f;
				scanResult = cleanerEngine.getScanResult();
				// The result screen is shown 1.3 s after the scan returns.
				postToUiDelayed(new Runnable() {
					@Override
					public void run() {
						showResultOnUiThread();						
					}
				}, 1300);
			}
		}, 500);
	}
	
	/**
	 * 开始清理手机系统垃圾
	 */
	public void startClean() {
		// The cleaning screen is shown at once on the caller's thread, before the clean thread
		// starts.
		showCleaningStateOnUiThread();
		cleanStarted = false;
		savedSize = 0;
		cleanThread = new Thread() {
			@Override
			public void run() {
				if(!cleanStarted) {
					cleanerEngine.prepareClean();
					cleanStarted = true;
					if(junkSize <= 0) {//系统无垃圾
						// With nothing to clean, no onCleanProgress calls will come, so the ring
						// is filled to 1.0 directly.
						updateProgress(1.0f, true);
					} else {
						// Passes the full option bits, so the clean covers the same optional
						// categories that were scanned.
						cleanerEngine.clean((MarketSettings.getInstance(IntelligentClearActivity.this).getCleanOptions()));
						StatTracker.getInstance(IntelligentClearActivity.this).record("MOBILE_CLEAN", 2);
					}
				}
				// The cleaned screen appears 1.3 s after cleaning ends, or after the no-junk
				// branch fills the ring.
				postToUiDelayed(new Runnable() {
					@Override
					public void run() {
						showCleanedState();
					}
				}, 1300);
			}
		};
		cleanThread.start();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.menu_back_img) {
			finish();
		}
	}
	/**
	 * 显示正在扫描的状态
	 */
	private void showScanningState() {
		resetProgress();
		progressRing.setOperationTextVisible(false);
		progressRing.setProgressTextVisible(true);
		progressRing.setOuterArcImgVisible(true);
		progressRing.setInnerArcVisible(false);
		progressRing.setTipImg(getDrawableById(R.drawable.phone_scanning));
		titleText.setText(getString(R.string.phone_scanning_title));
		sizeText.setVisibility(View.VISIBLE);
		resultPanel.setVisibility(View.GONE);
	}
	/**
	 * 显示结果
	 */
	private void showResultOnUiThread() {
		// Compares the current thread id with the main thread id. It runs showResultState directly
		// on the main thread and posts it otherwise.
		if(android.os.Process.myTid() == getMainThreadId()) {
			showResultState();
		} else {
			postToUi(new Runnable() {
				@Override
				public void run() {
					showResultState();
				}
			});
		}
	}
	/**
	 * 显示结果
	 */
	private void showResultState() {
		// Starts from the "nothing found" look. Each finding below then overrides parts of it and
		// sets hasJunk back to true.
		resetProgress();
		progressRing.setOperationTextVisible(true);
		progressRing.setProgressTextVisible(false);
		progressRing.setOuterArcImgVisible(false);
		titleText.setText(getString(R.string.phone_clean_finished_title));
		sizeText.setVisibility(View.GONE);
		resultPanel.setVisibility(View.VISIBLE);
		progressRing.setTipImg(getDrawableById(R.drawable.checked_pg));
		progressRing.setOperationText(getString(R.string.phone_clean_finish_op));
		progressRing.setInnerArcVisible(false);
		sizeIcon.setVisibility(View.VISIBLE);
		detailText.setVisibility(View.VISIBLE);
		stateIcon.setImageDrawable(getDrawableById(R.drawable.clear_icon_good));
		shieldIcon.setImageDrawable(getDrawableById(R.drawable.safe_icon_good));
		resultTitleText.setText(getString(R.string.find_junk_size_text3));
		resultSubText.setText(getString(R.string.find_junk_size_text4));
		detailText.setVisibility(View.GONE);
		hasJunk = false;
		if(junkSize > 0) {
			hasJunk = true;
			progressRing.setOperationText(getString(R.string.phone_clean_start));
			progressRing.setInnerArcVisible(true);
			progressRing.setTipImg(getDrawableById(R.drawable.attention_pg));
			sizeIcon.setVisibility(View.GONE);
			stateIcon.setImageDrawable(getDrawableById(R.drawable.clear_icon_blocked));
			// Only the part of the formatted string from character 5 onwards is drawn in blue.
			String str = formatString(R.string.clean_result_junk_size_format, new Object[]{SizeFormatter.formatSize(junkSize)});
			resultTitleText.setText(buildColoredText(5, str));
		}
		if(scanResult != null && scanResult.length == 2) {
			hasJunk = true;
			progressRing.setOperationText(getString(R.string.phone_clean_start));
			progressRing.setTipImg(getDrawableById(R.drawable.attention_pg));
			progressRing.setInnerArcVisible(true);
			shieldIcon.setImageDrawable(getDrawableById(R.drawable.safe_icon_blocked));
			flagIcon.setVisibility(View.GONE);
			detailText.setVisibility(View.GONE);
			String countStr = formatString(R.string.clean_result_virus_format, new Object[]{scanResult[0]});
			resultSubText.setText(buildColoredText(5, countStr));
			detailText.setVisibility(View.VISIBLE);
			String memStrFormat = formatString(R.string.clean_result_mem_format, new Object[]{SizeFormatter.formatSize(scanResult[1])});
			detailText.setText(buildColoredText(4, memStrFormat));
		}
		// 扫描计数达到5或垃圾达到20MB时使用红色内圈
		if((scanResult != null && scanResult.length == 2 && scanResult[0] >= 5) || junkSize >= (20 * 1024 * 1024)) {
			progressRing.setInnerImg(getImageById(R.drawable.checked_big_red_pg));
		} else {
			progressRing.setInnerImg(getImageById(R.drawable.checked_big_blue_pg));
		}
		// When neither check found anything, the ring keeps the phone_clean_finish_op text, so the
		// button will close the activity.
		if(!hasJunk) {
			progressRing.setOperationTextVisible(true);
			progressRing.setProgressTextVisible(false);
			progressRing.setInnerArcVisible(true);
			progressRing.setInnerImg(getImageById(R.drawable.checked_big_blue_pg));
			progressRing.setInnerArcLayoutEnabled(true);
			progressRing.setInnerLightVisible(false);
			topBackground.setBackgroundColor(getColorById(R.color.blue_bg_color));
			topIcon.setImageDrawable(getDrawableById(R.drawable.green_background));
		}
	}
	
	/**
	 * 显示清理的状态
	 */
	private void showCleaningStateOnUiThread() {
		// Uses the same thread check as showResultOnUiThread, so view changes always happen on the
		// main thread.
		if(android.os.Process.myTid() == getMainThreadId()) {
			showCleaningState();
		} else {
			postToUi(new Runnable() {
				@Override
				public void run() {
					showCleaningState();
				}
			});
		}
	}
	/**
	 * 显示清理的状态
	 */
	private void showCleaningState() {
		// The operation text is hidden while cleaning, so the ring shows progress instead of a
		// button label.
		progressRing.setOperationTextVisible(false);
		progressRing.setProgressTextVisible(true);
		progressRing.setOuterArcImgVisible(true);
		progressRing.setInnerArcVisible(false);
		progressRing.setInnerArcLayoutEnabled(false);
		resetProgress();
		titleText.setText(getString(R.string.phone_clean_ing_title));
		progressRing.setTipImg(getDrawableById(R.drawable.cleaning_pg));
		sizeText.setVisibility(View.GONE);
		resultPanel.setVisibility(View.VISIBLE);
		sizeIcon.setVisibility(View.GONE);
		flagIcon.setVisibility(View.GONE);
		detailText.setVisibility(View.VISIBLE);
		// The status icons reflect what was found in the scan, not the cleaning progress.
		if(junkSize > 0) {
			stateIcon.setImageDrawable(getDrawableById(R.drawable.clear_icon_blocked));
		} else {
			stateIcon.setImageDrawable(getDrawableById(R.drawable.clear_icon_good));
		}
		if(scanResult != null && scanResult.length == 2) {
			shieldIcon.setImageDrawable(getDrawableById(R.drawable.safe_icon_blocked));
		} else {
			shieldIcon.setImageDrawable(getDrawableById(R.drawable.safe_icon_good));
		}
	}
	
	/**
	 * 显示已经清理完成的状态
	 */
	private void showCleanedState() {
		resetProgress();
		progressRing.setOperationTextVisible(true);
		progressRing.setProgressTextVisible(false);
		progressRing.setInnerArcVisible(true);
		progressRing.setInnerImg(getImageById(R.drawable.checked_big_blue_pg));
		progressRing.setInnerArcLayoutEnabled(true);
		progressRing.setInnerLightVisible(false);
		// Once this is set, onOprationClick finishes instead of cleaning again.
		cleanDone = true;
		topBackground.setBackgroundColor(getColorById(R.color.blue_bg_color));
		topIcon.setImageDrawable(getDrawableById(R.drawable.green_background));
		progressRing.setOperationText(getString(R.string.phone_clean_done));
		progressRing.setAnimationRunning(true);
		titleText.setText(getString(R.string.clean_done_title));
		progressRing.setTipImg(getDrawableById(R.drawable.clean_done));
		progressRing.setOuterArcImgVisible(false);
		sizeText.setVisibility(View.GONE);
		resultPanel.setVisibility(View.VISIBLE);
		sizeIcon.setVisibility(View.GONE);
		flagIcon.setVisibility(View.GONE);
		stateIcon.setImageDrawable(getDrawableById(R.drawable.clear_icon_good));
		// The amount found by the scan is reported as the amount cleaned.
		String resultStr = formatString(R.string.clean_result_tip_clean, new Object[]{SizeFormatter.formatSize(junkSize)});
		resultTitleText.setText(buildWarningText(6, resultStr));
		shieldIcon.setImageDrawable(getDrawableById(R.drawable.safe_icon_good));
		if(scanResult != null && scanResult.length == 2) {
			String countStr = formatString(R.string.clean_result_tip_virus, new Object[]{scanResult[0]});
			resultSubText.setText(buildWarningText(6, countStr));
			detailText.setVisibility(View.VISIBLE);
			String memStrFormat = formatString(R.string.clean_result_tip_mem, new Object[]{SizeFormatter.formatSize(scanResult[1])});
			detailText.setText(buildWarningText(4, memStrFormat));
		}
	}
	@Override
	public void onOprationClick(View v) {
		// A single button serves two actions. After cleaning, or when nothing was found, it closes
		// the activity; otherwise it starts the clean.
		if(v.getId() == R.id.app_default_op) {
			if(cleanDone || !hasJunk) {
				finish();
			} else {
				startClean();
			}		
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The normal dispatch runs first, and then touchHandler receives every event together with
		// the ring, whether or not a view consumed it.
		boolean retVal = super.dispatchTouchEvent(ev);
		touchHandler.handleTouch(ev, progressRing);
		return retVal;
	}
	
	@Override
	public void onJunkSizeChanged(String resultSizeText, long resultSizeNumber) {
		junkSize = resultSizeNumber;
		// The warning is triggered the first time the reported size reaches 20 MB; later updates
		// above the threshold do not repeat it.
		if(junkSize >= 20 * 1024 * 1024 && !animationStarted) {
			animStartTime = System.currentTimeMillis();
			animationStarted = true;
			postToUi(new FadeOutRunnable());
		}
		// The size text is set on the UI thread through postToUi.
		postToUi(new Runnable() {
			@Override
			public void run() {
				sizeText.setText(resultSizeText);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the engine and removing the listener keeps further callbacks from touching this
		// activity's views after it is destroyed.
		cleanerEngine.stop();
		cleanerEngine.removeListener(this);
		progressRing.setAnimationRunning(false);
		if(scanTimer != null) {
			scanTimer.cancel();
		}
		if(cleanThread != null) {
			if(cleanThread.isAlive()) {
				try {
					cleanThread.stop();
				} catch (Exception e) {
					LogUtils.logError(e.toString());
				}
			}
			cleanThread = null;
			
		}
	}
	/**
	 * 切换为警示背景，并淡出原来的背景
	 */
	public class FadeOutRunnable implements Runnable {
		@Override
		public void run() {
			topBackground.setBackgroundColor(getColorById(R.color.orange_bg_color));
			topIcon.setImageDrawable(getDrawableById(R.drawable.red_background));
			bottomBackground.setBackgroundColor(getColorById(R.color.blue_bg_color));
			bottomIcon.setImageDrawable(getDrawableById(R.drawable.green_background));
			AlphaAnimation fade = new AlphaAnimation(1, 0);
			fade.setDuration(2000);
			// A single shared set is applied to both bottom views, so they fade and finish
			// together.
			AnimationSet as = new AnimationSet(true);
			as.addAnimation(fade);
			as.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
									}

									@Override
									public void onAnimationRepeat(Animation animation) {
									}

									@Override
									public void onAnimationEnd(Animation animation) {
										bottomBackground.setBackgroundColor(Color.TRANSPARENT);
										bottomIcon.setImageDrawable(null);
									}
			});
			bottomBackground.setAnimation(as);
			bottomIcon.setAnimation(as);
			fade.start();
		}
	}
	/**
	 * 重置清理的进度圈
	 */
	public void resetProgress() {
		if(progressRing != null) {
			progressRing.setProgressState(0, 0, false);
		}
	}
	/***
	 * 更新清理的进度
	 */
	public void updateProgress(float progress,boolean clean) {
		if(progressRing != null) {
			progressRing.setProgress(progress);
		}
	}
	@Override
	public void onCleanProgress(long s) {
		// s is treated as the amount cleaned so far. For example, with junkSize 40 MB and s 10 MB
		// the ring shows 0.25, and a value of s above junkSize is clamped to 1.
		savedSize = junkSize - s;
		float progress = (float)s / (float)junkSize;
		updateProgress(progress <= 1 ? progress : 1, true);
	}
	@Override
	public void onScanProgress(float adding) {
		// adding is progress within the current scan phase, placed after the bands already
		// finished.
		updateProgress(progressOffset + adding, true);	
	}
	@Override
	public void onRiskCountChanged(long size) {
		// A risk count of 5 or more triggers the same one-time warning as 20 MB of junk.
		if(size >= 5 && !animationStarted) {
			animationStarted = true;
			animStartTime = System.currentTimeMillis();
			postToUi(new FadeOutRunnable());
		}
	}
	private  CharSequence buildColoredText(int start, String str) {
		// Colours the string from index start to its end; buildWarningText does the same in
		// orange.
		return SpanUtils.colorText(str, getColorById(R.color.blue_text_color),start,str.length());
	}
	private  CharSequence buildWarningText(int start, String str) {
		return SpanUtils.colorText(str, getColorById(R.color.orange_text_color),start,str.length());
	}
	protected long getReportId() {
		return 57475072L;
	}
	@Override
	public int getOrientationMode() {
		return 1;
	}

	@Override
	public boolean useTranslucentStatusBar() {
		return true;
	}
}
