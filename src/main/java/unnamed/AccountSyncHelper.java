/*
 * Registers one account for this app with the system AccountManager, named after the app's name
 * string, and only when that account is newly added turns on automatic sync and an hourly periodic
 * sync for it against a fixed content provider authority; the helper itself is a lazily created
 * singleton.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.qq.e.R;

/**
 * 添加账户到系统中，并同步
 * 
 *
 */
public class AccountSyncHelper {

	private static AccountSyncHelper instance = null;

	/**
	 * Double-checked creation: the outer test skips locking once the instance exists, and the
	 * inner test stops two threads that both saw null from each creating one.
	 */
	public static AccountSyncHelper getInstance() {
		if (instance == null) {
			synchronized (AccountSyncHelper.class) {
				if (instance == null) {
					instance = new AccountSyncHelper();
				}
			}
		}
		return instance;
	}

	private AccountSyncHelper() {

	}

	/**
	 * 初始化同步器
	 * 
	 * @param context
	 */
	public void addSyncAccount(Context context) {
		Context mContext = context;
		String accountName = mContext.getString(R.string.app_name);
		String accountType = "cn.ralrenex.market.count";
		Account newAccount = new Account(accountName, accountType);
		AccountManager accountManager = (AccountManager) mContext.getSystemService(Context.ACCOUNT_SERVICE);
		// addAccountExplicitly returns false when the account cannot be added, for example when it
		// already exists, so sync is set up only on the first successful add.
		if (accountManager.addAccountExplicitly(newAccount, null, null)) {
			ContentResolver.setSyncAutomatically(newAccount, "cn.ralrenex.market.provider", true);
			// The period is in seconds: 60 * 60 = 3600 s, one sync per hour.
			ContentResolver.addPeriodicSync(newAccount, "cn.ralrenex.market.provider", Bundle.EMPTY,
					60 * 60);
			Logger2.logInfo("addPeriodicSync--");
		}
	}
}
