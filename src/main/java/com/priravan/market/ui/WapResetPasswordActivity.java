/*
 * Shows the web page for resetting a password, prefilled with candidate accounts from the login
 * history. initExtras reads the default user and clears cookies before getPageUrl builds the list,
 * putting the default user first. The page calls back through an anonymous bridge on success, to
 * open feedback, or to drop a name from the login history table. Events are logged when the window
 * opens and when a reset succeeds, and SMS codes are passed to the page.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AnzhiJavaScriptInterface;

import java.util.List;

import com.priravan.market.model.AnzhiUserInfo;
import com.priravan.market.net.protocol.uc.UcenterJsonProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.db.TableLoginHistory;
import unnamed.EventLogger;
import unnamed.Logger;
import unnamed.SmsCodeObserver;
import unnamed.StringUtils;

public class WapResetPasswordActivity extends WebPageBaseActivity {
	private SmsCodeObserver smsReceiver;

	/**
	 * Login name from the EXTRA_DEFAULT_USER extra; may be null, in which case the history list is
	 * sent alone.
	 */
	private String defaultUser;

	@Override
	protected void initExtras() {
		Intent intent = getIntent();
		defaultUser = intent.getStringExtra("EXTRA_DEFAULT_USER");
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

	@Override
	protected String getPageUrl() {
		// findAll may return null, which every use below checks for.
		TableLoginHistory dao = TableLoginHistory.getInstance(this);
		List<AnzhiUserInfo> users = dao.findAll();
		StringBuilder param = new StringBuilder();
		// Builds a comma-separated list with the default user first and no duplicate. For default
		// "a" and history [a, b], the list is "a,b". The removal depends on how AnzhiUserInfo
		// defines equality.
		if (!StringUtils.isEmpty(defaultUser)) {
			AnzhiUserInfo info = new AnzhiUserInfo();
			info.setLoginName(defaultUser);
			// The comma follows even when no other history entry remains, so default "a" with
			// empty history gives "a,".
			param.append(defaultUser).append(",");
			if (users != null)
				users.remove(info);
		}
		// Commas go only between entries, so [b, c] adds "b,c".
		if (users != null && users.size() > 0) {
			for (int i = 0; i < users.size(); i++) {
				param.append(users.get(i).getLoginName());
				if (i < users.size() - 1) {
					param.append(",");
				}
			}
		}
		
		Logger.info("getUrl users="+param.toString()+",users.size="+(users != null ? users.size() : 0));
		

		String retryUrl = getRetryUrl();

		// The account list is appended as is, without URL encoding.
		return (StringUtils.isEmpty(retryUrl) ? UcenterJsonProtocol.REQUEST_URL : retryUrl) + "mweb/account/1/password/resetpwd" +
				"?serviceId=" + "014" + // 服务id
				"&serviceVersion=" + MarketApplication.getVersionCode() +
				"&serviceType=" + "0" +
				"&hideHeader=true&account=" + param.toString();
	}

	@Override
	protected String getFallbackUrl() {
		String sdkWapUrl = DataPref.getInstance(this).getSDKWapUrl();
		if (StringUtils.isEmpty(sdkWapUrl)) {
			sdkWapUrl = UcenterJsonProtocol.REQUEST_URL;
		}
		return sdkWapUrl;
	}

	@Override
	protected String getSecondaryUrl() {
		return UcenterJsonProtocol.BAK_REQUEST_URL;
	}


	@Override
	protected String initViews() {
		return getString(R.string.item_mine_account_reset_password);
	}

	@Override
	public void onPageTitleReceived(String newTitle) {
		updateTitle(newTitle);
	}

	@Override
	protected AnzhiJavaScriptInterface createJavaScriptInterface() {
		return new AnzhiJavaScriptInterface(this) {
			@JavascriptInterface
			public void resetPasswordSuccess() {
				EventLogger.getInstance(WapResetPasswordActivity.this).logEvent("LOGIN_WINDOW", 15);
				Logger.info("resetPasswordSuccess()");
				finish();
			}

			@JavascriptInterface
			public void resetPasswordSuccess(final String account, final String toast) {
				Logger.info("resetPasswordSuccess()" + account + ", "+toast);
				EventLogger.getInstance(WapResetPasswordActivity.this).logEvent("LOGIN_WINDOW", 15);
				if (!StringUtils.isEmpty(toast)) {
					showToast(toast, Toast.LENGTH_SHORT);
				}
				Intent intent = getIntent();
				Parcelable pageData = intent.getParcelableExtra("PAGE_DATA");
				int pageType = intent.getIntExtra("PAGE_TYPE", -1);

				Intent loginIntent = new Intent();
				if (pageData != null) {
					loginIntent.putExtra("PAGE_DATA", pageData);
					loginIntent.putExtra("PAGE_TYPE", pageType);
				}
				loginIntent.setClass(WapResetPasswordActivity.this, AccountTransactionsActivity.class);
				loginIntent.putExtra("login_account", account);
				
				setResult(RESULT_OK, loginIntent);
				finish();
			}

			@JavascriptInterface
			public void feedback() {
				Intent intent = new Intent(getApplicationContext(), FeedbackCommitActivity.class);
				startActivity(intent);
			}
			
			@JavascriptInterface
			public void removeLoginName(String loginName){
				TableLoginHistory dao = TableLoginHistory.getInstance(getApplicationContext());
				// sqlEscapeString quotes the name and escapes any quotes in it; a null name yields
				// "login_name=NULL", which in SQL matches no row.
				dao.remove("login_name=" + (loginName == null ? "NULL" : DatabaseUtils.sqlEscapeString(loginName)));
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		smsReceiver = new SmsCodeObserver(new Handler(), this);
		smsReceiver.setListener(new SmsCodeObserver.SmsCodeListener() {

			@Override
			public void onCodeFound(String code) {
				callJs("AZ.autoValidCode", new Object[]{code});
			}
		});
		smsReceiver.register();
		// Logged once per creation, pairing with the success event logged by both
		// resetPasswordSuccess overloads.
		EventLogger.getInstance(this).logEvent("LOGIN_WINDOW", 14);
	}

	@Override
	protected boolean isUseActionBar() {
		return false;
	}

	@Override
	public boolean handleBack() {
		// Same back behaviour as the registration page: page history first, then the base
		// navigation, and the key always counts as handled.
		if (webFrame.getWebView().canGoBack() && canGoBackInPage()) {
			webFrame.getWebView().goBack();
		} else {
			super.onNavigate();
		}
		return true;
	}

	@Override
	protected void loadPage(String url) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The SMS observer is unregistered after the base teardown here, unlike the other two
		// pages.
		if (smsReceiver != null) {
			smsReceiver.unregister();
		}
	}

	@Override
	protected boolean canPullRefresh() {
		return true;
	}
}
