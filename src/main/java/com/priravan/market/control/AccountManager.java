/*
 * Tracks whether the signed-in user's session is still accepted by the server and announces when
 * it is not. Activities register status observers under a shared lock. blockAccountStatusCheck
 * runs at most one background check at a time, guarded by an atomic flag, and that check reads a
 * response code from the user-center protocol. When the code falls in 51000..51100, every status
 * observer hears that the account is unavailable, stored user data and follow caches are cleared,
 * a toast is shown and the account activity opens in a new task. A separate single login-window
 * observer is told how that activity closed.
 */
package com.priravan.market.control;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.net.protocol.uc.UcenterCheckUserOnlineProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class AccountManager {
	public static final int INVALIDATE_CODE = 9016;
	private static AccountManager mInstance;
	private List<AccountStatusObserver> accountObservers;
	private ReentrantLock observerlock;
	private Context mContext;
	private AtomicBoolean accountStatusChecking;
	private AccountLoginStatueObserver loginWindowObserver;

	/**
	 * Lazily creates the shared instance from the application context of the first activity passed
	 * in, so the manager never keeps a reference to that activity. Later calls ignore their
	 * argument.
	 */
	public static synchronized AccountManager getInstance(
			MarketBaseActivity activity) {
		if (mInstance == null) {
			mInstance = new AccountManager(activity.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * Public, so an instance built here has its own observers and flag, apart from the one
	 * getInstance returns.
	 */
	public AccountManager(Context context) {
		mContext = context;
		accountStatusChecking = new AtomicBoolean(false);
		accountObservers = new ArrayList<AccountStatusObserver>();
		observerlock = new ReentrantLock();
	}

	/**
	 * Holds only one login-window observer, and a new one replaces the old. A null argument is
	 * ignored, so clearing the observer needs unregisterAccountLoginWindowObserver.
	 */
	public void registerAccountLoginWindowObserver(
			AccountLoginStatueObserver observer) {
		observerlock.lock();
		if (observer != null) {
			loginWindowObserver = observer;
		}
		observerlock.unlock();
	}

	public void unregisterAccountLoginWindowObserver() {
		if (loginWindowObserver != null) {
			loginWindowObserver = null;
		}
	}

	public void registerAccountStatusObserver(AccountStatusObserver observer) {
		observerlock.lock();
		// The contains check keeps an observer from being added twice, so it is notified once per
		// event.
		if ((null != observer) && (!accountObservers.contains(observer))) {
			accountObservers.add(observer);
		}
		observerlock.unlock();
	}

	public void unregisterAccountStatusObserver(AccountStatusObserver observer) {
		observerlock.lock();
		if (null != observer) {
			accountObservers.remove(observer);
		}
		observerlock.unlock();
	}

	private void notifyAccountInvalid(int responseCode, String codeDesc) {
		// Any other code, success included, changes nothing. For example, 51050 triggers the
		// invalidation and 51101 does not.
		if ((responseCode >= 51000) && (responseCode <= 51100)) {
			observerlock.lock();
			// Copies the list under the lock and iterates the copy outside it. Callbacks can then
			// register or unregister without disturbing the loop, and no callback runs while the
			// lock is held.
			List<AccountStatusObserver> temp = new ArrayList<AccountStatusObserver>(accountObservers);
			observerlock.unlock();
			for (AccountStatusObserver observer : temp) {
				observer.notifyAccountStatus(false, codeDesc);
			}
			DataPref.getInstance(mContext).clearUserData();

			AppManager.getInstance(mContext).clearFollowsAllCache();
			MarketApplication
					.getApplication()
					.showToastSafe(
							mContext.getString(R.string.account_invalid),
							Toast.LENGTH_SHORT);

			Intent intent = new Intent();
			intent.setClass(mContext, AccountTransactionsActivity.class);
			// Needed because mContext is the application context rather than an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}

	public void notifyLoginWindowClose(AccountTransactionsActivity.CloseCode state) {
		if (loginWindowObserver != null) {
			loginWindowObserver.notifyAccountLoginStatus(state);
		}
	}

	public void blockAccountStatusCheck() {
		// getAndSet(true) lets only the caller that flips the flag proceed. Calls made while a
		// check is pending return at once.
		if (!accountStatusChecking.getAndSet(true)) {
			if (DataPref.getInstance(mContext).userNameIsEmpty()) {
				// The flag must be reset on this early return, or no later check could ever start.
				accountStatusChecking.set(false);
				return;
			}
			CommonTaskExecutor.execute(new Runnable() {
				public void run() {
					AccountManager.this.checkAccountAvaliable();
					// Reset on the executor thread only after the request and any invalidation
					// have finished.
					accountStatusChecking.set(false);
				}
			});
		}
	}

	private void checkAccountAvaliable() {
		UcenterCheckUserOnlineProtocol ccs = new UcenterCheckUserOnlineProtocol(
				this.mContext, UcenterProtocolManager.getCPInfo());
		// request() returns the code directly, so this call waits for the network on the executor
		// thread.
		int code = ccs.request();
		notifyAccountInvalid(code, ccs.getCodeDesc());
	}

	public static abstract interface AccountLoginStatueObserver {
		public abstract void notifyAccountLoginStatus(AccountTransactionsActivity.CloseCode state);
	}

	public static abstract interface AccountStatusObserver {
		public abstract void notifyAccountStatus(boolean available, String desc);
	}
}
