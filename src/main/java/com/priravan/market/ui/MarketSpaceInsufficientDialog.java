/*
 * Shows a low-storage prompt as a dialog at the bottom of a transparent, full-screen activity,
 * naming the free space passed in the intent and offering a clean. The clean button, the cancel
 * button, the back key, a tap above the dialog and a 5-second auto-dismiss task each report to
 * MarketSettings and finish. The first four cancel the pending auto-dismiss before finishing. A
 * static counter tracks open instances, and finish() calls onAllWindowsClosed once no activities
 * or DialogActivity dialogs remain.
 */
package com.priravan.market.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.R;
import com.priravan.market.model.LaunchBaseInfo;

import unnamed.MarketDialogView;
import unnamed.SizeFormatter;
import unnamed.ClickUtils;
import unnamed.SpanUtils;
import unnamed.StatTracker;
import unnamed.ReportUtils;
import unnamed.CleanDataManager;
import unnamed.LaunchDispatcher;
import unnamed.MarketSettings;

public class MarketSpaceInsufficientDialog extends MarketBaseActivity {
	/**
	 * Static, so it is shared by all instances; onCreate increments it and finish decrements it.
	 */
	public static int openDialogCount = 0;
	protected MarketDialogView dialog;
	private long availableSpace;
	private CharSequence messageText;
	private LaunchBaseInfo launchInfo = null;
	private String bannerId;
	/**
	 * Reusable buffer for the dialog's screen position in isTouchOutside.
	 */
	int[] location = new int[2];
	/**
	 * Auto-close task posted 5 s after onCreate. The isFinishing check skips it when another path
	 * is already closing the activity.
	 */
	private Runnable dismissTask = new Runnable() {
		@Override
		public void run() {
			if(!isFinishing()) {
				MarketSettings.getInstance(MarketSpaceInsufficientDialog.this).onSpaceDialogDismissed();
				finish();
			}
		}
	};
	
	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
	}
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ReportUtils.report(135266304L);
		launchInfo = CleanDataManager.getInstance(this).getLaunchInfo();
		bannerId = getIntent().getStringExtra("EXTRA_POP_BANNER_ID");
		// Free space in bytes, 0 when the extra is missing.
		availableSpace = getIntent().getLongExtra("EXTRA_AVAILABLE_SPACE", 0);
		String limitSize = getString(R.string.low_storage_dialog_warning, SizeFormatter.formatSize(availableSpace, false));
		// Characters from index 8 to the end of the message are drawn in red.
		messageText = SpanUtils.colorText(limitSize, Color.parseColor("#ff0000"), 8, limitSize.length());
		MarketSettings.getInstance(this).onSpaceDialogShown();
		// The content layout takes the dialog width with weight 1. The button bar is nested inside
		// it, with 16 dp top and bottom margins and side margins equal to the direction argument.
		dialog = new MarketDialogView(this) {
			@Override
			public int getDialogWidth() {
				return computeDialogWidth();
			}
			@Override
			public void createContentLayout(int direction, LinearLayout.LayoutParams params) {
				contentLayout = new LinearLayout(getThemeContext());
				contentLayout.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(getDialogWidth(), 0, 1);
				addView(contentLayout,p);
			}
			@Override
			public void createButtonBar(int direction,LinearLayout.LayoutParams params) {
				buttonBar = new LinearLayout(getThemeContext());
				buttonBar.setGravity(Gravity.CENTER_VERTICAL);
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				p.gravity = Gravity.CENTER_VERTICAL;
				
				p.setMargins(direction, MarketSpaceInsufficientDialog.this.dipToPx(16),direction, MarketSpaceInsufficientDialog.this.dipToPx(16));
				contentLayout.addView(buttonBar,p);
			}
		};
		dialog.setTitleView(createTitleView(messageText, ""));
		dialog.setContentBackground(getResources().getDrawable(R.drawable.rounded_corners_bottom_plain));
		dialog.setButtonBarBackgroundDrawable(getResources().getDrawable(R.drawable.light_title_bkg_plain));
		dialog.setId(11);
		openDialogCount++;
		dialog.setLogoVisible(false);
		dialog.setTextContent(R.string.low_storage_dialog_tips);
		dialog.setNeutralButtonVisible(false);
		dialog.setPositiveButtonText(R.string.phone_clean_now);
		dialog.setPositiveButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns before any reporting or dispatch when ClickUtils.isFastClick(3000) is
				// true.
				if(ClickUtils.isFastClick(3000))
					return;
				ReportUtils.report(135266305L);	
				MarketSettings.getInstance(MarketSpaceInsufficientDialog.this).onSpaceDialogClicked();
				CleanDataManager.getInstance(MarketSpaceInsufficientDialog.this).recordEvent("BK_SPACE_INSUFFICIENT", 2);
				//跳转业务
				if(launchInfo != null) {
					// A null launchInfo means there is no target, so the dialog only records the
					// click and closes.
					LaunchDispatcher.getInstance().dispatch(launchInfo, MarketSpaceInsufficientDialog.this, 22, bannerId);
				}
				// The auto-dismiss is removed so it cannot fire after the click has already been
				// handled.
				removeUiCallback(dismissTask);
				StatTracker.getInstance(MarketSpaceInsufficientDialog.this).record("CLEAN_OPT", 3);
				finish();
			}
		});
		dialog.setNegativeButtonVisible(true);
		dialog.setNegativeButtonText(R.string.low_storage_dialog_cancel);
		dialog.setNegativeButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeUiCallback(dismissTask);
				MarketSettings.getInstance(MarketSpaceInsufficientDialog.this).onSpaceDialogDismissed();	
				finish();
			}
		});
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.BOTTOM;
		int marginSize = getDimensionById(R.dimen.low_storage_dialog_margin);
		param.leftMargin = marginSize;
		param.rightMargin = marginSize;
		// Below API 15 the bottom gap is made by a spacer view of the margin's height under the
		// dialog; from API 15 on it is a plain bottom margin. Both give the same gap.
		if(Build.VERSION.SDK_INT < 15) {
			LinearLayout root = new LinearLayout(this);
			root.setOrientation(LinearLayout.VERTICAL);
			root.addView(dialog);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getDimensionById(R.dimen.low_storage_dialog_margin));
			View v = new View(this);
			v.setLayoutParams(params);
			root.addView(v);
			attachContentView(root, param);
		} else {
			param.bottomMargin = getDimensionById(R.dimen.low_storage_dialog_margin);
			attachContentView(dialog, param);
		}
		// A transparent, full-screen window shows only the dialog and lets taps above it reach
		// onTouchEvent.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		CleanDataManager.getInstance(this).recordEvent("BK_SPACE_INSUFFICIENT", 1);
		// The prompt closes on its own after 5 seconds unless a user action removes this task
		// first.
		postToUiDelayed(dismissTask, 1000 * 5);
	}
	/**
	 * 创建标题视图，默认左对齐
	 */
	protected View createTitleView(CharSequence title, String ...subTitles) {
		// Builds a single-line, end-ellipsized title that is left-aligned and vertically centred
		// in a row of dialog_title_height.
		RelativeLayout v = new RelativeLayout(this);
		
		RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mainParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		TextView t = new TextView(this);
		t.setId(R.id.sdk_mode_id);
		t.setTextColor(getColorById(R.color.title_dialog_text_color));
		t.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionById(R.dimen.dialog_title_text_size));
		t.setSingleLine();
		t.setEllipsize(TextUtils.TruncateAt.END);
		t.setText(SpanUtils.normalizeText(title));
		mainParams.addRule(RelativeLayout.CENTER_VERTICAL);
		v.addView(t, mainParams);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, getDimensionById(R.dimen.dialog_title_height));
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		v.setLayoutParams(param);
		return v;
	}
	
	@Override
	public void finish() {
		super.finish();
		// The counter is decremented before the check, so the last closing window triggers
		// onAllWindowsClosed, which is run on the main thread.
		openDialogCount--;
		if( getActivityCount() + DialogActivity.getDialogCount() == 0) {
			if(android.os.Process.myTid() == getMainThreadId()) {
				onAllWindowsClosed();
			} else {
				postToUi(new Runnable() {
					@Override
					public void run() {
						onAllWindowsClosed();
					}
				});
			}
		}
		overridePendingTransition(0, R.anim.activity_fade_out);
	}
	@Override
	protected void onDestroy () {
		super.onDestroy();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Only ACTION_DOWN counts, and only when the base class allows cancel-on-touch-outside.
		if (action == MotionEvent.ACTION_DOWN && isCancelOnTouchOutside() && isTouchOutside(this, event)) {
			removeUiCallback(dismissTask);
			MarketSettings.getInstance(this).onSpaceDialogDismissed();
			finish();
			return true;
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	protected boolean isTouchOutside(Activity activity, MotionEvent event) {
		// "Outside" means at or above the dialog's top edge. With the top at screen y 1200, a tap
		// at y 1100 closes the dialog, while taps beside it lower down do not.
		dialog.getLocationOnScreen(location);
		final int height = location[1];
		return event.getRawY() <= height;
	}
	
	@Override
	protected boolean onBackKey() {
		removeUiCallback(dismissTask);
		MarketSettings.getInstance(this).onSpaceDialogDismissed();
		finish();
		return true;
	}
	@Override
	protected long getReportId() {
		return 135266304L;
	}
	@Override
	protected boolean useStatusBarTint() {
		return false;
	}
	/**
	 * Protected so that a subclass can narrow the dialog; here it fills the width.
	 */
	protected int computeDialogWidth() {
		return LinearLayout.LayoutParams.MATCH_PARENT;
	}
}
