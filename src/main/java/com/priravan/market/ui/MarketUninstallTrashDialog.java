/*
 * Offers to delete the leftovers of an uninstalled app, using the name, package and total size
 * passed in the intent. It closes at once when the size is not positive. Otherwise the clean
 * button deletes each TrashItem that CleanDataManager holds for the package, but only when
 * MarketSettings allows trash cleaning, and then shows a custom toast with the freed size. Both
 * buttons finish the activity. Events 1, 3 and 4 are recorded for showing, cleaning and cleaning
 * being switched off.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import com.priravan.market.R;

import unnamed.FileSizeUtils;
import unnamed.TrashItem;
import unnamed.LogUtils;
import unnamed.ReportUtils;
import unnamed.CleanDataManager;
import unnamed.MarketSettings;

public class MarketUninstallTrashDialog extends DialogActivity {
	/**
	 * Shows the freed-size toast for a message with what 25 that carries a totalSize string in its
	 * data bundle.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 25) {
				Bundle bundle = msg.getData();
				String totalSizeText = bundle.getString("totalSize");
				showFreedSizeToast(totalSizeText);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ReportUtils.report(136314880L);
		String name = getIntent().getStringExtra("name");
		final String pkg = getIntent().getStringExtra("pkg");
		final long totalSize = getIntent().getLongExtra("totalSize", 0);
		// A missing extra defaults to 0, so the activity finishes here before building any dialog.
		if (totalSize <= 0) {
			finish();
			return;
		}
		
		final String totalSizeText = FileSizeUtils.format(totalSize);
		
		// The list is fetched when the dialog opens, so the button deletes what was found then.
		final List<TrashItem> trashItems = CleanDataManager.getInstance(MarketUninstallTrashDialog.this).getTrashItems(pkg);		
		
		// 主内容
		String content = getString(R.string.market_uninstall_trash_content,
				name, totalSizeText);
		getDialogView().setNegativeButtonVisible(true);
		getDialogView().setNegativeButtonText(R.string.dialog_cancel);
		getDialogView().setNegativeButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getDialogView().setLogoVisible(true);
		getDialogView().setTitle(R.string.dialog_title);
		getDialogView().setTextContent(content);
		getDialogView().setNeutralButtonVisible(false);
		getDialogView().setPositiveButtonText(R.string.phone_clean_now);
		getDialogView().setPositiveButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReportUtils.report(136314881L);
				
				MarketSettings setting = MarketSettings.getInstance(MarketUninstallTrashDialog.this);
				// When trash cleaning is disabled, nothing is deleted and only event 4 is
				// recorded.
				if(setting.isTrashCleanEnabled() == true) {
					CleanDataManager.getInstance(MarketUninstallTrashDialog.this).recordEvent("BK_UNINSTALL_TRASH", 3);
					if (trashItems != null && trashItems.size() > 0) {
						// 删除扫描到的卸载残余项
						for (TrashItem trashItem : trashItems) {	
								// Items are deleted one after another on the click's thread.
								trashItem.delete();
								LogUtils.log("delete Trash:" + trashItem);
						}
						// The toast appears only when at least one item was found; event 3 is
						// recorded even for an empty list.
						postToUi(new Runnable() {
							@Override
							public void run() {
								showFreedSizeToast(totalSizeText);
							}
						});
					}
				} else {
					CleanDataManager.getInstance(MarketUninstallTrashDialog.this).recordEvent("BK_UNINSTALL_TRASH", 4);
					LogUtils.log("Tencent and Baidu switch is off! ");
				}
				finish();
			}
		});
		CleanDataManager.getInstance(MarketUninstallTrashDialog.this).recordEvent("BK_UNINSTALL_TRASH", 1);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private void showFreedSizeToast(String totalSizeText) {
		// Builds the toast view by hand: a blue bar with a 26 dp icon and the freed-size text,
		// shown for the long duration.
		LinearLayout ll = new LinearLayout(this);
		ll.setBackgroundResource(R.drawable.toast_ui_bottom_blue);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		int padding = dipToPx(8);
		ll.setPadding(padding, dipToPx(4), padding, padding);
		View finishIcon = new View(this);
		finishIcon.setBackgroundDrawable(getDrawableById(R.drawable.finish_icon));
		ll.addView(finishIcon, new LinearLayout.LayoutParams(dipToPx(26), dipToPx(26)) );
		TextView textView = new TextView(this);
		textView.setTextColor(getColorById(R.color.title_dialog_text_color));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionById(R.dimen.toast_text_size));
		textView.setText(getString(R.string.market_uninstall_trash_toast, totalSizeText));
		textView.setPadding(dipToPx(5), 0, padding, 0);
		ll.addView(textView);
		
		Toast toast = new Toast(this);
		toast.setView(ll);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}
	
	@Override
	protected long getReportId() {
		return 136314880L;
	}
}
