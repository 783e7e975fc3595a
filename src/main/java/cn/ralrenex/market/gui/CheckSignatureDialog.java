/*
 * Shows a dialog for an APK whose package is run through SignatureChecker, offering to uninstall
 * the installed app and later to install. Intent extras supply the soft id, package name, APK
 * path, app name and two flags, and the checker's result decides the message and whether the
 * uninstall button appears. While alive, the activity is registered with InstallObserver, and
 * onInstallFinished records the result that onResume and the back key act on. In auto-install
 * mode, a finished result starts InstallThread and closes the dialog, while cancelling first
 * cancels the download through DownloadController.
 */
package cn.ralrenex.market.gui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.ralrenex.market.R;

import unnamed.BaseDialogActivity;
import unnamed.DownloadController;
import unnamed.InstallClickListener;
import unnamed.InstallObserver;
import unnamed.InstallThread;
import unnamed.SignatureChecker;

public class CheckSignatureDialog extends BaseDialogActivity implements View.OnClickListener {
	private Button mCancelButton;
	private Button mUninstallButton;
	private TextView mMessageView = null;

	private int mSoftId;
	private String mApkPath = null;
	private String mAppName = null;
	private String mPackageName = null;
	private boolean mFromNotification;
	private SignatureChecker mChecker;
	private boolean mAutoInstall;

	private boolean mInstallFinished = false;

	/**
	 * Returns the checker's verdict for mPackageName; true hides the uninstall button in onCreate.
	 */
	private boolean isInstalled() {
		return this.mChecker.check(this.mPackageName);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(inflater.inflate(R.layout.checksign_dialog, null));
		setTitle(R.string.check_signature);

		this.mChecker = SignatureChecker.getInstance(this);

		this.mCancelButton = ((Button) findViewById(R.id.cancel_button));
		this.mUninstallButton = ((Button) findViewById(R.id.uninstall_button));
		this.mMessageView = ((TextView) findViewById(R.id.checksign_message));

		Intent intent = getIntent();
		// -1 when the extra is absent; passed unchanged to DownloadController.cancel.
		this.mSoftId = intent.getIntExtra("softId", -1);
		this.mPackageName = intent.getStringExtra("packageName");
		this.mApkPath = intent.getStringExtra("apkPath");
		this.mAppName = intent.getStringExtra("appName");
		this.mFromNotification = intent.getBooleanExtra("isFromNotification", false);
		this.mAutoInstall = intent.getBooleanExtra("autoInstall", false);
		if (isInstalled()) {
			this.mMessageView.setText(R.string.checksign_chauthorized_present);
			this.mUninstallButton.setVisibility(View.GONE);
		} else {
			this.mMessageView.setText(R.string.checksign_unauthorized_present);
			this.mUninstallButton.setText(R.string.uninstall_app);
			this.mUninstallButton.setOnClickListener(this);
		}

		this.mCancelButton.setText(R.string.cancel);
		this.mCancelButton.setOnClickListener(this);

		// Registered only after the fields are filled; onDestroy unregisters it.
		InstallObserver.register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		InstallObserver.unregister();
		this.mInstallFinished = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// 4 is KeyEvent.KEYCODE_BACK.
		if (4 == keyCode) {
			// Back cancels the download only in auto-install mode and only before an install has
			// finished.
			if ((this.mAutoInstall) && (!this.mInstallFinished)) {
				DownloadController.getInstance(this).cancel(this.mSoftId);
			}
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When onInstallFinished has reported true, auto-install mode closes the dialog; otherwise
		// the button switches to an install action.
		if (this.mInstallFinished)
			if (this.mAutoInstall) {
				finish();
			} else {
				this.mUninstallButton.setText(R.string.install_app);
				this.mMessageView.setText(R.string.dialog_install_message);
				// Replaces this activity as the button's listener, so the uninstall branch of
				// onClick no longer runs for it.
				this.mUninstallButton.setOnClickListener(new InstallClickListener(this));
			}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.cancel_button:
				// Unlike back, cancel also cancels the download after an install has finished.
				if (this.mAutoInstall) {
					DownloadController.getInstance(this).cancel(this.mSoftId);
				}
				finish();
				break;

			case R.id.uninstall_button:
				// A "package:" URI with ACTION_DELETE asks the system to uninstall that package.
				Uri uninstall_uri = Uri.parse("package:" + this.mPackageName);
				Intent intent = new Intent("android.intent.action.DELETE", uninstall_uri);
				startActivity(intent);
				break;
		}

	}

	public void onInstallFinished(boolean finished) {
		this.mInstallFinished = finished;

		if ((this.mInstallFinished) && (this.mAutoInstall)) {
			// The thread receives this activity before it finishes, so it can read the accessors
			// below.
			new InstallThread(this).start();
			finish();
		}
	}

	@Override
	public int getFlags() {
		return 0;
	}

	/**
	 * These static accessors let code holding a CheckSignatureDialog read its private state.
	 */
	public static int getSoftId(CheckSignatureDialog c) {
		return c.mSoftId;
	}

	public static String getPackageName(CheckSignatureDialog c) {
		return c.mPackageName;
	}

	public static String getApkPath(CheckSignatureDialog c) {
		return c.mApkPath;
	}

	public static String getAppName(CheckSignatureDialog c) {
		return c.mAppName;
	}

	public static boolean isFromNotification(CheckSignatureDialog c) {
		return c.mFromNotification;
	}

	public static SignatureChecker getChecker(CheckSignatureDialog c) {
		return c.mChecker;
	}

	public static boolean isAutoInstall(CheckSignatureDialog c) {
		return c.mAutoInstall;
	}
}
