/*
 * Screen for download preferences: wifi-only downloads, auto install, update notices and the
 * maximum number of concurrent downloads. `initViews` reads `SettingsManager` and sets each
 * toggle's image. Each click flips one setting, swaps its image and reports a tracker code. The
 * concurrency picker is managed dialog 7, built in `onCreateDialog`. Its listeners use the static
 * accessors to read and write `threadCount`, the settings and the button. `dialogShowing` blocks a
 * second open until `onDismiss` clears it.
 */
package com.priravan.market.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.priravan.market.R;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.ui.widget.MarketListView;

import unnamed.ActionBarBackListener;
import unnamed.ActionBarController;
import unnamed.BaseActivity;
import unnamed.DialogBuilder;
import unnamed.SettingsTracker;
import unnamed.ThreadCountConfirmListener;
import unnamed.ThreadCountDialog;
import unnamed.ThreadCountItemListener;

public class DownloadSettingsActivity extends BaseActivity implements
		DialogInterface.OnDismissListener, View.OnClickListener {
	private boolean dialogShowing = false;
	private SettingsManager settings;
	private ImageView wifiToggle;
	private Button threadCountButton;
	private ImageView noticeToggle;
	private ImageView autoInstallToggle;
	private View contentView;
	/**
	 * Holds the selection written by the dialog listeners through `setThreadCount`. The button
	 * text starts from the stored settings value instead.
	 */
	private int threadCount;

	// Accessors used by the thread count dialog listeners.
	public static int setThreadCount(DownloadSettingsActivity activity, int threadCount) {
		activity.threadCount = threadCount;
		return threadCount;
	}

	public static SettingsManager getSettings(DownloadSettingsActivity activity) {
		return activity.settings;
	}

	public static Button getThreadCountButton(DownloadSettingsActivity activity) {
		return activity.threadCountButton;
	}

	public static int getThreadCount(DownloadSettingsActivity activity) {
		return activity.threadCount;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViews();
		ActionBarController actionBar = getActionBarController();
		actionBar.setTitle(getStringById(R.string.download_settings_title));
		actionBar.setCallback(new ActionBarBackListener(this));
	}

	@Override
	protected void handleMessage(Message msg) {
	}

	@Override
	public View createContentView() {
		this.contentView = LayoutInflater.from(getContext()).inflate(R.layout.activity_download_settings,
				null);
		return this.contentView;
	}

	/**
	 * Relies on `contentView` having been inflated by `createContentView`. `onCreate` calls this
	 * only after `super.onCreate`.
	 */
	private void initViews() {
		this.settings = SettingsManager.getInstance(getContext());

		this.autoInstallToggle = ((ImageView) this.contentView
				.findViewById(R.id.download_auto_install_toggle));
		this.noticeToggle = ((ImageView) this.contentView
				.findViewById(R.id.download_notice_toggle));
		this.threadCountButton = ((Button) this.contentView
				.findViewById(R.id.download_thread_count_button));
		this.wifiToggle = ((ImageView) this.contentView
				.findViewById(R.id.download_wifi_only_toggle));

		this.autoInstallToggle.setOnClickListener(this);
		this.noticeToggle.setOnClickListener(this);
		this.threadCountButton.setOnClickListener(this);
		this.wifiToggle.setOnClickListener(this);

		// Every toggle uses the same pair of images: `setting_select_f` when the setting is on,
		// `setting_select` when it is off.
		this.wifiToggle.setBackgroundDrawable(this.settings.isDownloadOnlyWifi() ? getDrawableById(R.drawable.setting_select_f)
				: getDrawableById(R.drawable.setting_select));
		this.threadCountButton.setText(String.valueOf(this.settings.getCurrentMaxDownloadingCount()));
		this.autoInstallToggle
				.setBackgroundDrawable(this.settings.isAutoInstall() ? getDrawableById(R.drawable.setting_select_f)
						: getDrawableById(R.drawable.setting_select));
		this.noticeToggle
				.setBackgroundDrawable(this.settings.isNotifyUpdate() ? getDrawableById(R.drawable.setting_select_f)
						: getDrawableById(R.drawable.setting_select));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.download_wifi_only_toggle:
			// Both branches call the same switch method; they differ only in the image, which is
			// set to the value the setting is about to take.
			if (this.settings.isDownloadOnlyWifi()) {
				this.wifiToggle
						.setBackgroundDrawable(getDrawableById(R.drawable.setting_select));
				this.settings.switchDwonloadOnlyWifi();
			} else {
				this.wifiToggle
						.setBackgroundDrawable(getDrawableById(R.drawable.setting_select_f));
				this.settings.switchDwonloadOnlyWifi();
			}

			// Each control reports its own tracker code, 6 to 9, after its change.
			SettingsTracker.getInstance(this).trackSetting(6);
			break;
		case R.id.download_thread_count_button:
			// The flag is set before showing, so a quick second tap cannot open a second dialog;
			// only `onDismiss` resets it.
			if (!this.dialogShowing) {
				this.dialogShowing = true;
				// Id 7 must match the case handled in `onCreateDialog`.
				showDialogSafely(7);
				SettingsTracker.getInstance(this).trackSetting(7);
			}
			break;
		case R.id.download_auto_install_toggle:
			if (this.settings.isAutoInstall()) {
				this.autoInstallToggle
						.setBackgroundDrawable(getDrawableById(R.drawable.setting_select));
				this.settings.switchAutoInstall();
			} else {
				this.autoInstallToggle
						.setBackgroundDrawable(getDrawableById(R.drawable.setting_select_f));
				this.settings.switchAutoInstall();
			}

			SettingsTracker.getInstance(this).trackSetting(8);
			break;
		case R.id.download_notice_toggle:
			if (this.settings.isNotifyUpdate()) {
				this.noticeToggle
						.setBackgroundDrawable(getDrawableById(R.drawable.setting_select));
				this.settings.switchUpdateSetting();
			} else {
				this.noticeToggle
						.setBackgroundDrawable(getDrawableById(R.drawable.setting_select_f));
				this.settings.switchUpdateSetting();
			}

			SettingsTracker.getInstance(this).trackSetting(9);
			break;
		default:
			break;
		}
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case 7:
			// The dialog is not cancelable, so it closes through its button. The dismiss listener
			// is this activity, which resets `dialogShowing`.
			ThreadCountDialog threadDialog = new DialogBuilder(this).setTitle(
					getStringById(R.string.download_thread_count_title))
					.setPositiveButton(R.string.ok).setCancelable(false)
					.setPositiveListener(new ThreadCountConfirmListener(this))
					.setOnDismissListener(this).create();

			// Assumes the dialog's content panel holds a `MarketListView`; the item listener
			// records the picked count.
			MarketListView dialogList = (MarketListView) threadDialog
					.getContentPanel().getListView();
			dialogList.setBackgroundDrawable(null);
			dialogList.setDivider(getDrawableById(R.drawable.divider));
			dialogList.setOnItemClickListener(new ThreadCountItemListener(this));
			dialog = threadDialog;
			break;
		default:
			// Any other id is left to the base class.
			dialog = super.onCreateDialog(id, args);
		}

		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		this.dialogShowing = false;
	}
}
