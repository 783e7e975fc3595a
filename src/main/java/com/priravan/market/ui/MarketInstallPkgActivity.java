/*
 * Shows a prompt about the downloaded package file named by the intent's "name", "size" and "path"
 * extras. Confirming deletes that file and drops it from LocalPackageManager. A checkbox is shown
 * when the stored count of confirmations reaches a threshold, and ticking it turns on automatic
 * deletion. onDestroy updates that count from how the dialog closed, then reports dialogState to
 * OnlineAnalysis on a worker thread.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.ui.widget.CustomCheckView;

import java.io.File;

import unnamed.AppPrefs;
import unnamed.AppPrefs2;
import unnamed.AppSettings;
import unnamed.DescTextView;
import unnamed.EventLogger;
import unnamed.FormatUtils;
import com.priravan.market.control.LocalPackageManager;
import unnamed.Logger;
import unnamed.OnlineAnalysis;
import unnamed.StorageUtil;
import unnamed.TaskExecutor2;

public class MarketInstallPkgActivity extends DialogActivity {
	
	/**
	 * Stays null unless createMessageView built the checkbox row, so the positive handler can skip
	 * the checkbox setting.
	 */
	private CustomCheckView checkView;
	/**
	 * Starts at 1 and becomes 2 only when the positive button is pressed; logDialogState reports
	 * whichever value it holds when the dialog is destroyed.
	 */
	private int dialogState = 1;
	/**
	 * Defaults to true so every close except the positive button, including back and the early
	 * finish for a missing path, counts as a cancel in onDestroy.
	 */
	private boolean cancelled = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String name = getIntent().getStringExtra("name");
		final long downloadSize = getIntent().getLongExtra("size", 0);
		final String path = getIntent().getStringExtra("path");
		// Without a path there is nothing to delete, so the dialog closes at once; onDestroy still
		// runs and records it as cancelled with state 1.
		if(path == null){
			finish();
			return;
		}
		
		// A missing "size" extra falls back to 0, which is formatted like any other size.
		String installText = getString(2131558872, name, FormatUtils.formatFileSizeTrimmed(downloadSize));
		
		initResources().setNegativeButtonVisible(true);
		initResources().setNegativeButtonText(2131558612);
		initResources().setNegativeButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelled = true;
				MarketInstallPkgActivity.this.finish();
			}
		});
		
		initResources().setLogoVisible(true);
		initResources().setTitle(2131558792);
		initResources().setContentViewWithParams(createMessageView(installText),
				new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		
		initResources().setNeutralButtonVisible(false);
		
		initResources().setPositiveButtonText(2131558793);
		initResources().setPositiveButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cleared before finish() so that onDestroy counts this close as a confirmation
				// instead of a cancel.
				cancelled = false;
				if (checkView != null) {
					applyCheckedSetting();
				}
				
				dialogState = 2;
				// The file is only deleted if it still exists; a path that is already gone just
				// skips to the toast and cleanup.
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
				
				String toastMsg = getString(2131559651, name);
				showToast((CharSequence) toastMsg, Toast.LENGTH_SHORT);
				LocalPackageManager.getInstance(MarketInstallPkgActivity.this).deleteLocalApkFromRam(path);
				MarketInstallPkgActivity.this.finish();
			}
		});
		
		// Dims the window behind the dialog to half strength.
		WindowManager.LayoutParams params = getWindow().getAttributes(); 
		params.dimAmount = 0.5f;
		getWindow().setAttributes(params);
	}
	
	/**
	 * Returns the bare message view, or a RelativeLayout with the checkbox row placed below it
	 * when the stored AppPrefs count has reached the AppPrefs2 threshold. For example, a count of
	 * 3 against a threshold of 3 shows the checkbox, while 2 against 3 does not.
	 */
	private View createMessageView(String message) {
		final DescTextView messageView = new DescTextView(this);
		// The id is needed so the checkbox row can be placed BELOW this view.
		messageView.setId(11);
		messageView.setTextColor(this.getThemeColor(2131099836));
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getThemeDimenPixelSize(2131165551));
		messageView.setGravity(Gravity.CENTER_VERTICAL);
		messageView.setText(message);
		// Posted so it runs after layout, when getLineCount reflects the wrapped text; one line
		// gets 10dp above and below, and more lines get only bottom padding.
		messageView.post(new Runnable() {
			
			@Override
			public void run() {
				if (messageView.getLineCount() == 1) {
					messageView.setPadding(0, dpToPx(10), 0, dpToPx(10));
				} else {
					if(TextUtils.isEmpty(StorageUtil.getSystemProperty("ro.miui.ui.version.code")))
						messageView.setPadding(0, 0, 0, dpToPx(2));
					else//MIUI 系统下底部留白更大
						messageView.setPadding(0, 0, 0, dpToPx(8));
				}
			}
		});
		
		int pkgDelTime = AppPrefs.getInstance(this).getPkgDelTime();
		int delPkgCount = AppPrefs2.getInstance(this).getDelPkgCount();
		if (pkgDelTime >= delPkgCount) {
			RelativeLayout dialogContent = new RelativeLayout(this);
			RelativeLayout.LayoutParams messageLayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			dialogContent.addView(messageView, messageLayoutParams);
			
			RelativeLayout checkRow = new RelativeLayout(this);
			checkRow.setId(14);
			checkRow.setGravity(Gravity.CENTER_VERTICAL);
			
			checkView = new CustomCheckView(this);
			// The label uses this id in its RIGHT_OF rule, so it must be set before that rule is
			// added.
			checkView.setId(12);
			checkView.setButtonDrawable(getThemeDrawable(2131231007));
			checkView.setChecked(false);
			RelativeLayout.LayoutParams checkViewLayoutParams = new RelativeLayout.LayoutParams(
					getThemeDimenPixelSize(2131165540),
					getThemeDimenPixelSize(2131165540));
			checkViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			checkRow.addView(checkView, checkViewLayoutParams);
			
			TextView textView = new TextView(this);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getThemeDimenPixelSize(2131165550));
			textView.setText(getThemeString(2131559347));
			textView.setTextColor(getThemeColor(2131099837));
			RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			textViewLayoutParams.leftMargin = getThemeDimenPixelSize(2131165539);
			textViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			textViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, checkView.getId());
			checkRow.addView(textView, textViewLayoutParams);
			
			RelativeLayout.LayoutParams checkRowLayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			checkRowLayoutParams.topMargin = dpToPx(9);
			checkRowLayoutParams.addRule(RelativeLayout.BELOW, messageView.getId());
			dialogContent.addView(checkRow, checkRowLayoutParams);
			checkView.setCheckView(dialogContent);
			
			return dialogContent;
		} else {
			return messageView;
		}
	}
	
	/**
	 * Runs only when the checkbox is marked. It always sets the AppPrefs flag, but it switches on
	 * AppSettings auto-delete and logs the SETTING event only when auto-delete was off, so a
	 * repeat confirmation does not log twice.
	 */
	private void applyCheckedSetting() {
		
		if (checkView.isMarked()) {
			AppPrefs.getInstance(this).setPkgDelAuto(true);
			if (!AppSettings.getInstance(this).isAutoDelApk()) {
				AppSettings.getInstance(this).setAutoDelApk(true);
				EventLogger.getInstance(this).log("SETTING", 8);
			}
		}
	}

	/**
	 * Any cancel resets the confirmation count to 0. A confirm adds 1 only when isOswchsBit5 is
	 * set. For example, three confirms in a row take the count from 0 to 3, which meets a
	 * threshold of 3 on the next dialog, and one cancel drops it back to 0.
	 */
	@Override
	protected void onDestroy() {
		if (cancelled) {
			AppPrefs.getInstance(getApplicationContext()).setPkgDelTime(0);
		} else {
			if (AppPrefs.getInstance(getApplicationContext()).isOswchsBit5()) {
				AppPrefs.getInstance(getApplicationContext()).setPkgDelTime(
						AppPrefs.getInstance(getApplicationContext()).getPkgDelTime() + 1);
			}
		}
		
		// Called before super.onDestroy while the activity can still supply its application
		// context.
		logDialogState();
		
		super.onDestroy();
	}
	
	private void logDialogState() {
		// The request runs on TaskExecutor2, not the UI thread. It reads dialogState when it runs
		// and uses the application context because the activity is being torn down.
		TaskExecutor2.execute(new Runnable() {
			@Override
			public void run() {
				int ret = new OnlineAnalysis(MarketInstallPkgActivity.this.getApplicationContext())
						.setParams("BK_DIALOG_PKG_DEl", dialogState)
						.request();
				Logger.error("BK_DIALOG_PKG_DEl-----"+dialogState+"-----"+ret);
			}
		});
	}
}
