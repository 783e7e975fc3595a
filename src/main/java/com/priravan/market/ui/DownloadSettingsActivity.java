package com.priravan.market.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.priravan.market.ui.widget.MarketListView;

import unnamed.ActionBarBackListener;
import unnamed.ActionBarController;
import unnamed.BaseActivity;
import unnamed.DialogBuilder;
import unnamed.SessionManager;
import unnamed.SettingsTracker;
import unnamed.ThreadCountConfirmListener;
import unnamed.ThreadCountDialog;
import unnamed.ThreadCountItemListener;

public class DownloadSettingsActivity extends BaseActivity implements
		DialogInterface.OnDismissListener, View.OnClickListener {
	private boolean dialogShowing = false;
	private SessionManager settings;
	private ImageView wifiToggle;
	private Button threadCountButton;
	private ImageView noticeToggle;
	private ImageView autoInstallToggle;
	private View contentView;
	private int threadCount;

	// Accessors used by the thread count dialog listeners.
	public static int setThreadCount(DownloadSettingsActivity activity, int threadCount) {
		activity.threadCount = threadCount;
		return threadCount;
	}

	public static SessionManager getSettings(DownloadSettingsActivity activity) {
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
		actionBar.setTitle(getStringById(2131362009));
		actionBar.setCallback(new ActionBarBackListener(this));
	}

	@Override
	protected void handleMessage(Message msg) {
	}

	@Override
	public View createContentView() {
		this.contentView = LayoutInflater.from(getContext()).inflate(2130903097,
				null);
		return this.contentView;
	}

	private void initViews() {
		this.settings = SessionManager.getInstance(getContext());

		this.autoInstallToggle = ((ImageView) this.contentView
				.findViewById(2131296560));
		this.noticeToggle = ((ImageView) this.contentView
				.findViewById(2131296562));
		this.threadCountButton = ((Button) this.contentView
				.findViewById(2131296559));
		this.wifiToggle = ((ImageView) this.contentView
				.findViewById(2131296558));

		this.autoInstallToggle.setOnClickListener(this);
		this.noticeToggle.setOnClickListener(this);
		this.threadCountButton.setOnClickListener(this);
		this.wifiToggle.setOnClickListener(this);

		this.wifiToggle.setBackgroundDrawable(this.settings.isWifiOnly() ? getDrawableById(2130837634)
				: getDrawableById(2130837632));
		this.threadCountButton.setText(String.valueOf(this.settings.getThreadCount()));
		this.autoInstallToggle
				.setBackgroundDrawable(this.settings.isAutoInstall() ? getDrawableById(2130837634)
						: getDrawableById(2130837632));
		this.noticeToggle
				.setBackgroundDrawable(this.settings.isNoticeEnabled() ? getDrawableById(2130837634)
						: getDrawableById(2130837632));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 2131296558:
			if (this.settings.isWifiOnly()) {
				this.wifiToggle
						.setBackgroundDrawable(getDrawableById(2130837632));
				this.settings.toggleWifiOnly();
			} else {
				this.wifiToggle
						.setBackgroundDrawable(getDrawableById(2130837634));
				this.settings.toggleWifiOnly();
			}

			SettingsTracker.getInstance(this).trackSetting(6);
			break;
		case 2131296559:
			if (!this.dialogShowing) {
				this.dialogShowing = true;
				showDialogSafely(7);
				SettingsTracker.getInstance(this).trackSetting(7);
			}
			break;
		case 2131296560:
			if (this.settings.isAutoInstall()) {
				this.autoInstallToggle
						.setBackgroundDrawable(getDrawableById(2130837632));
				this.settings.toggleAutoInstall();
			} else {
				this.autoInstallToggle
						.setBackgroundDrawable(getDrawableById(2130837634));
				this.settings.toggleAutoInstall();
			}

			SettingsTracker.getInstance(this).trackSetting(8);
			break;
		case 2131296562:
			if (this.settings.isNoticeEnabled()) {
				this.noticeToggle
						.setBackgroundDrawable(getDrawableById(2130837632));
				this.settings.toggleNotice();
			} else {
				this.noticeToggle
						.setBackgroundDrawable(getDrawableById(2130837634));
				this.settings.toggleNotice();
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
			ThreadCountDialog threadDialog = new DialogBuilder(this).setTitle(
					getStringById(2131361996))
					.setPositiveButton(2131361801).setCancelable(false)
					.setPositiveListener(new ThreadCountConfirmListener(this))
					.setOnDismissListener(this).create();

			MarketListView dialogList = (MarketListView) threadDialog
					.getContentPanel().getListView();
			dialogList.setBackgroundDrawable(null);
			dialogList.setDivider(getDrawableById(2130837650));
			dialogList.setOnItemClickListener(new ThreadCountItemListener(this));
			dialog = threadDialog;
			break;
		default:
			dialog = super.onCreateDialog(id, args);
		}

		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		this.dialogShowing = false;
	}
}
