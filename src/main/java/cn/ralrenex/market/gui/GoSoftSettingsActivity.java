/*
 * Builds a settings screen from R.xml.settings and attaches click and change listeners to the
 * account, clean-data, skin, download-count, install and toggle preferences. Clicks open numbered
 * dialogs through showDialog. Changes report a stats event, and some also store a new value or
 * open a warning. Static accessors expose logout, clearAllData, the handler, the progress dialog
 * and other state to the separate listener, handler and thread classes. A static instance field
 * holds the live activity for finishExisting: onCreate sets it and onDestroy clears it.
 */
package cn.ralrenex.market.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;

import cn.ralrenex.market.RalreNexLoginAndRegister;
import cn.ralrenex.market.R;

import unnamed.PageTracker;
import unnamed.ClickLogger;
import unnamed.HistoryLoader;
import unnamed.FavoritesManager;
import unnamed.DataStore;
import unnamed.DownloadTaskManager;
import unnamed.BaseSearchActivity;
import unnamed.SettingsHandler;
import unnamed.MaxDownloadCountThread;
import unnamed.SettingsDialogKeyListener;
import unnamed.LogoutConfirmListener;
import unnamed.CleanDataConfirmListener;
import unnamed.AutoInstallCancelListener;
import unnamed.AutoInstallForbidListener;
import unnamed.AutoInstallAllowListener;
import unnamed.CleanDataTask;
import unnamed.LogoutThread;
import unnamed.Logger;
import unnamed.UserSettings;

public class GoSoftSettingsActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	private PageTracker statsReporter;

	private PreferenceScreen writeOffScreen;
	private PreferenceScreen skinScreen;
	private PreferenceScreen cleanDataScreen;

	private CheckBoxPreference ksusPreference;
	private CheckBoxPreference tsiPreference;
	private CheckBoxPreference kdwwPreference;
	private CheckBoxPreference autoInstallPreference;
	private CheckBoxPreference alaPreference;

	private ListPreference downloadTaskPreference;
	private ListPreference downloadTaskSummaryPreference;

	/**
	 * Created in a field initializer, before onCreate has run, with this activity passed in.
	 */
	private UserSettings accountManager = UserSettings
			.getInstance(this);
	/**
	 * True for a guest user. The account entry and dialog 1 then offer login instead of logout,
	 * and logout skips clearing the account.
	 */
	private boolean accountWrittenOff = false;

	private DownloadTaskManager taskManager;

	private HistoryLoader cacheCleaner;

	private LoadingDialog progressDialog;

	private static GoSoftSettingsActivity instance;

	public static boolean isAccountWrittenOff(
			GoSoftSettingsActivity instance) {
		return instance.accountWrittenOff;
	}

	protected void onCreate(Bundle savedInstanceState) {

		// Set before super.onCreate, so finishExisting can reach this activity from the start. A
		// newer instance overwrites the reference.
		instance = this;

		super.onCreate(savedInstanceState);

		ClickLogger.enterPage(14680064);

		statsReporter = PageTracker.getInstance(this);

		cacheCleaner = new HistoryLoader(this);

		addPreferencesFromResource(R.xml.settings);

		writeOffScreen = (PreferenceScreen) getPreferenceScreen().findPreference(
				"write_off_accounts");
		if (accountManager.isGuest()) {
			writeOffScreen.setTitle(R.string.sets_load_account);
			writeOffScreen.setSummary(R.string.sets_load_account_description);
			accountWrittenOff = true;
		} else {
			writeOffScreen.setTitle(getString(R.string.str_write_off_no_empty,
					accountManager.getUserName()));
			accountWrittenOff = false;
		}
		writeOffScreen.setOnPreferenceClickListener(this);

		ksusPreference = (CheckBoxPreference) getPreferenceScreen().findPreference(
				"KSUS");
		ksusPreference.setOnPreferenceChangeListener(this);

		// The summary shows the current maximum from UserSettings. The same key is looked up again
		// below for the change listener, so both fields refer to one preference.
		downloadTaskSummaryPreference = (ListPreference) getPreferenceScreen().findPreference(
				"download_task_max_count");
		downloadTaskSummaryPreference.setSummary(getString(
				R.string.sets_down_task_num,
				accountManager.getMaxDownloadCount()));

		cleanDataScreen = (PreferenceScreen) getPreferenceScreen().findPreference(
				"clean_data");
		cleanDataScreen.setOnPreferenceClickListener(this);

		tsiPreference = (CheckBoxPreference) getPreferenceScreen().findPreference(
				"TSI");
		tsiPreference.setOnPreferenceChangeListener(this);

		skinScreen = (PreferenceScreen) getPreferenceScreen().findPreference(
				"TS");
		skinScreen.setOnPreferenceClickListener(this);

		downloadTaskPreference = (ListPreference) getPreferenceScreen().findPreference(
				"download_task_max_count");
		downloadTaskPreference.setOnPreferenceChangeListener(this);

		// KDWW, auto_install and KALA are null-checked, so the XML may leave them out. The entries
		// looked up earlier are dereferenced without a check.
		kdwwPreference = (CheckBoxPreference) getPreferenceScreen().findPreference(
				"KDWW");
		if (kdwwPreference != null) {
			kdwwPreference.setOnPreferenceChangeListener(this);
		}

		autoInstallPreference = (CheckBoxPreference) getPreferenceScreen().findPreference(
				"auto_install");
		if (autoInstallPreference != null) {
			autoInstallPreference.setOnPreferenceChangeListener(this);
		}

		alaPreference = (CheckBoxPreference) getPreferenceScreen().findPreference(
				"KALA");
		if (alaPreference != null) {
			alaPreference.setOnPreferenceChangeListener(this);
		}

		taskManager = DownloadTaskManager.getInstance(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Once this is cleared, finishExisting does nothing.
		instance = null;
	}

	private Handler handler = new SettingsHandler(this);

	// Accessors used by the handler, listener and thread helpers.
	public static void dismissProgressDialog(GoSoftSettingsActivity instance) {
		instance.dismissProgressDialog();
	}

	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public static DownloadTaskManager getTaskManager(
			GoSoftSettingsActivity instance) {
		return instance.taskManager;
	}

	/**
	 * Does nothing when no settings activity is live.
	 */
	public static void finishExisting() {
		if (instance != null) {
			instance.finish();
		}
	}

	public static Handler getHandler(GoSoftSettingsActivity instance) {
		return instance.handler;
	}

	public static void logout(GoSoftSettingsActivity instance) {
		instance.logout();
	}

	public static void clearAllData(GoSoftSettingsActivity instance) {
		instance.clearAllData();
	}

	public static LoadingDialog getProgressDialog(GoSoftSettingsActivity instance) {
		return instance.progressDialog;
	}
	
	public static UserSettings getAccountManager(GoSoftSettingsActivity instance) {
		return instance.accountManager;
	}

	public static PageTracker getStatsReporter(GoSoftSettingsActivity instance) {
		return instance.statsReporter;
	}

	public static CheckBoxPreference getAutoInstallPreference(GoSoftSettingsActivity instance) {
		return instance.autoInstallPreference;
	}
	
	private DialogInterface.OnKeyListener dialogKeyListener = new SettingsDialogKeyListener(this);

	/**
	 * Ids: 1 is the account confirmation, 2 the clean-data confirmation, 3 and 5 progress dialogs
	 * with different texts, and 4 the auto-install warning. Unknown ids return null. Dialogs shown
	 * with showDialog are cached per id, so a dialog's text is fixed when it is first created.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		switch (id) {
		case 1: {
			String description = getString(R.string.str_sets_logoff_group, accountManager.getUserName());
			int titleHint;
			 // For a guest, the title and message switch to the login prompt.
			 if (accountWrittenOff) {
				titleHint = R.string.sets_load_account;
				description = getString(R.string.sets_load_account_description);
			} else {
				titleHint = R.string.str_sets_logoff;
			}
			Dialog dialog = new AlertDialog.Builder(this)
					.setTitle(titleHint)
					.setMessage(description)
					.setPositiveButton(R.string.str_yes,
							new LogoutConfirmListener(this))
					.setNegativeButton(R.string.str_no, null)
					.setOnKeyListener(dialogKeyListener).create();
			return dialog;
		}
		case 2: {
			String s = getString(R.string.sets_clean_data_desciption);
			return new AlertDialog.Builder(this)
					.setTitle(R.string.sets_clean_data)
					.setMessage(s)
					.setPositiveButton(R.string.str_yes,
							new CleanDataConfirmListener(this))
					.setNegativeButton(R.string.str_no, null)
					.setOnKeyListener(dialogKeyListener).create();
		}
		case 3: {
			// Ids 3 and 5 share progressDialog. Creating either one dismisses whichever was stored
			// before.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = new LoadingDialog(this);
			progressDialog.setLoadingText(getString(R.string.sets_clean_data_clean_ongoing));
			return progressDialog;
		}
		case 5: {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = new LoadingDialog(this);
			progressDialog.setLoadingText(getString(R.string.str_feedback_dialog_message));
			return progressDialog;
		}
		case 4: {
			// Allow, forbid and cancel each go to their own listener.
			Dialog dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.str_settings_install_warnning)
					.setPositiveButton(R.string.str_allow,
							new AutoInstallAllowListener(this))
					.setNegativeButton(R.string.str_forbid,
							new AutoInstallForbidListener(this))
					.setOnCancelListener(new AutoInstallCancelListener(this)).create();

			return dialog;
		}

		}
		return null;
	}

	/**
	 * Only a real account is cleared and the logout notified; a guest goes straight to the login
	 * screen. FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing login activity in
	 * the task. finish() only schedules this screen's destruction, so tracking and the
	 * LogoutThread still run afterwards.
	 */
	private void logout() {
		if (!accountWrittenOff) {
			accountManager.clearAccount();
			BaseSearchActivity.notifyLogout();
		}
		Intent intent = new Intent(this, RalreNexLoginAndRegister.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.putExtra("BOOLEAN", true);
		intent.putExtra("TYPE", (byte) 31);
		startActivity(intent);

		finish();

		statsReporter.trackEvent(12);

		new LogoutThread(this).start();

	}

	/**
	 * The progress dialog is shown only while the activity is not finishing. DataStore is cleared
	 * on the calling thread, and CleanDataTask runs on a new thread.
	 */
	private void clearAllData() {
		if (!isFinishing()) {
			showDialog(3);
		}
		DataStore.getInstance(this).clear();
		new Thread(new CleanDataTask(this)).start();
	}

	/**
	 * Returns false in every case, so each click is reported as not handled.
	 */
	@SuppressWarnings("deprecation")
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		if (key.equals("write_off_accounts")) {
			if (!isFinishing()) {
				showDialog(1);
			}
		} else if (key.equals("clean_data")) {
			if (!isFinishing()) {
				showDialog(2);
			}
		} else if (preference.getKey().equals("TS")) {
			ClickLogger.enterPage(14680065);
			Intent i = new Intent(this, GoSkinListActivity.class);
			startActivity(i);

			statsReporter.trackEvent(9);
		}

		return false;

	}

	public void cleanCache() {
		if (cacheCleaner == null) {
			cacheCleaner = new HistoryLoader(this);
		}
		cacheCleaner.load();
	}


	/**
	 * Returns true in every branch, so the framework stores each new value. This includes
	 * auto_install being turned on before the warning dialog is answered.
	 */
	@SuppressWarnings("deprecation")
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		if (key.equals("KSUS")) {
			if (Boolean.TRUE.equals(newValue)) {
				statsReporter.trackEvent(0);
			} else {
				statsReporter.trackEvent(1);
			}
		} else if (key.equals("TSI")) {
			if (Boolean.TRUE.equals(newValue)) {
				statsReporter.trackEvent(2);
			} else {
				statsReporter.trackEvent(3);
			}
		}

		else if (key.equals("KDWW")) {

			// KDWW reports from the setting stored in UserSettings, not from newValue.
			if (accountManager.isWifiDownloadOnly()) {
				statsReporter.trackEvent(6);
			} else {
				statsReporter.trackEvent(7);
			}

		} else if (key.equals("download_task_max_count")) {
			// ListPreference values arrive as strings; for example, "3" becomes 3 in the summary
			// and is passed to MaxDownloadCountThread. A non-numeric value would throw
			// NumberFormatException.
			String text = newValue.toString();
			int numericValue = Integer.parseInt(text);
			preference.setSummary(this
					.getString(R.string.sets_down_task_num, numericValue));
			Logger.debug("Maximum active download tasks is set to " + numericValue);
			new MaxDownloadCountThread(this,
					numericValue).start();
			statsReporter.trackEvent(8);
		} else if ("KALA".equals(key)) {
			FavoritesManager manager = FavoritesManager
					.getInstance(this);
			// KALA is the only toggle here that changes state beyond stats, by enabling or
			// disabling FavoritesManager.
			manager.setEnabled(Boolean.TRUE.equals(newValue));
			if (Boolean.TRUE.equals(newValue)) {
				statsReporter.trackEvent(4);
			} else {
				statsReporter.trackEvent(5);

			}
		} else if (key.equals("auto_install")) {
			// Only turning auto-install on opens the warning. Turning it off takes effect without
			// a dialog.
			if (Boolean.TRUE.equals(newValue)) {
				showDialog(4);
			}
		}
		return true;

	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back ends this page's click logging in the order exit, flush, reset. The key then still
		// goes to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			ClickLogger.exitPage(14680064, true);
			ClickLogger.flush();
			ClickLogger.reset();

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The search key opens GoMainActivity on tab 3. Returning false leaves the event
		// unconsumed and skips the base class's onKeyUp.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {

			Logger.debug("switch to search page!");

			Intent intent = new Intent(this, GoMainActivity.class);
			intent.putExtra("EXTRA_TAB", 3);
			GoMainActivity.launch(this, intent);

			return false;
		}
		return super.onKeyUp(keyCode, event);
	}

}
