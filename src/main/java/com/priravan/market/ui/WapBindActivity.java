/*
 * Hosts the web page where the signed-in user binds or unbinds a phone number or email, inside the
 * WebView managed by WebPageBaseActivity, whose overridden hooks this class supplies. Cookies are
 * wiped before loading, and the bind URL carries the stored account and sid as an encrypted,
 * URL-encoded payload, with fallback and secondary hosts as alternatives. The page reports
 * outcomes through the JavaScript bridge, which updates the bound phone or email kept in DataPref
 * and usually closes the activity. An SMS observer, registered in onCreate and unregistered in
 * onDestroy, pushes verification codes it finds into the page.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.control.UcenterProtocolManager;
import com.priravan.market.net.protocol.uc.UcenterJsonProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.util.Des3Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountManager2;
import unnamed.Logger;
import unnamed.SmsCodeObserver;
import unnamed.StringUtils;
import com.priravan.market.control.TaskCenterManager;

public class WapBindActivity extends WebPageBaseActivity {

	/**
	 * Set to true by the page's goBack callback just before the activity finishes.
	 */
	boolean goBackRequested = false;

	private SmsCodeObserver smsReceiver;

	@Override
	protected void initExtras() {
		// Removes session and persistent cookies so the page starts with no earlier web login;
		// CookieSyncManager.getInstance needs the createInstance call first, and sync flushes the
		// removal.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

	@Override
	protected String getPageUrl() {
		String account = DataPref.getInstance(this).getAccount();
		String sid = DataPref.getInstance(this).getSID();

		// A JSONException is only logged, so the payload may then lack fields; the timestamp
		// differs on every call.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("account", account);
			jsonObject.put("sid", sid);
			jsonObject.put("timestamp", System.currentTimeMillis());
		} catch (JSONException e) {
			Logger.logError(e);
		}

		String data = null;
		try {
			// The JSON is encrypted with the app secret, then URL-encoded so that characters in
			// the ciphertext that are special in a query string survive as the data parameter.
			data = Des3Util.encrypt(jsonObject.toString(), UcenterProtocolManager.APP_SECRET);
			data = URLEncoder.encode(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		StringBuilder stringBuilder = new StringBuilder();
		String nextAction = getIntent().getStringExtra("next");
		String retryUrl = getRetryUrl();
		// A retry URL from the base class, when set, replaces the default host; the path is
		// appended with no separator, so the base must end with a slash.
		if (StringUtils.isEmpty(retryUrl)) {
			stringBuilder.append(UcenterJsonProtocol.REQUEST_URL);
		} else {
			stringBuilder.append(retryUrl);
		}

		stringBuilder.append("mweb/account/1/security/bind");
		stringBuilder.append("?hideHeader=true");
		stringBuilder.append("&serviceId=");
		stringBuilder.append("014");
		stringBuilder.append("&serviceVersion=");
		stringBuilder.append(MarketApplication.getVersionCode());
		stringBuilder.append("&serviceType=");
		stringBuilder.append("0");
		stringBuilder.append("&data=");
		stringBuilder.append(data);

		// The optional next extra is appended as is, without URL encoding; since the query already
		// holds '?', this picks '&', giving e.g. "...&data=X&next=home".
		if (!StringUtils.isEmpty(nextAction)) {
			if(stringBuilder.toString().indexOf('?') != -1) {
				stringBuilder.append('&');
			}else {
				stringBuilder.append('?') ;
			}
			stringBuilder.append("next");
			stringBuilder.append('=');
			stringBuilder.append(nextAction);
		}

		return stringBuilder.toString();

	}

	@Override
	protected String getFallbackUrl() {
		// Uses the SDK wap URL saved in preferences, falling back to the default host when none is
		// stored.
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
	protected boolean isUseActionBar() {
		return false;
	}

	@Override
	protected String initViews() {
		return getString(R.string.wap_name_bind);
	}

	@Override
	public void onPageTitleReceived(String newTitle) {
		updateTitle(newTitle);
	}

	@Override
	protected AnzhiJavaScriptInterface createJavaScriptInterface() {
		return new UnBindTelJavaScriptInterface(this);
	}

	@Override
	protected void loadPage(String url) {
	}

	/**
	 * When the first element of the account state is "201", the second element is shown as a
	 * toast, user data is cleared, the account screen opens and this activity finishes, so refresh
	 * is refused.
	 */
	@Override
	protected boolean canPullRefresh() {
		String[] accountState = AccountManager2.queryAccountState(this);
		if ("201".equals(accountState[0])) {
			showToast(accountState[1], Toast.LENGTH_SHORT);
			DataPref.getInstance(this).clearUserData();
			Intent accountIntent = new Intent(this, AccountTransactionsActivity.class);
			startActivity(accountIntent);
			finish();
			return false;
		}

		return true;
	}

	@Override
	public void onNavigate() {
		// Steps back in the page history only if the WebView has history and the base class allows
		// it; otherwise closes the activity.
		if (webFrame != null && webFrame.getWebView().canGoBack() && canGoBackInPage()) {
			webFrame.getWebView().goBack();
		} else {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		smsReceiver = new SmsCodeObserver(new Handler(), this);
		smsReceiver.setListener(new SmsCodeObserver.SmsCodeListener() {

			@Override
			public void onCodeFound(String code) {
				// Each code found in an incoming SMS is handed to the page function
				// AZ.autoValidCode.
				callJs("AZ.autoValidCode", new Object[]{code});
			}
		});
		smsReceiver.register();
	}

	class UnBindTelJavaScriptInterface extends AnzhiJavaScriptInterface {
		public UnBindTelJavaScriptInterface(MarketBaseActivity activity) {
			super(activity);
		}

		@JavascriptInterface
		public void bindSuccess(final String account) {
			Logger.debug("bind " + account);
			if (!StringUtils.isEmpty(account)) {
				boolean bindIsMail = false;
				Pattern pattern = Pattern.compile("[0-9]*");
				Matcher isNum = pattern.matcher(account);
				bindIsMail = !isNum.matches();

				// A phone number is stored and also reported to TaskCenterManager; an email is
				// only stored. The activity finishes even when the account is empty.
				if (!bindIsMail) {
					DataPref.getInstance(WapBindActivity.this).setBindTel(account);
					TaskCenterManager.getInstance(WapBindActivity.this).submitBindTel(WapBindActivity.this, account, true);
				} else {
					DataPref.getInstance(WapBindActivity.this).setBindEmail(account);
				}
			}
			WapBindActivity.this.finish();
		}

		@JavascriptInterface
		public void unbindTelBindEmailSuccess(final String account) {
			Logger.debug("bind " + account);
			if (!StringUtils.isEmpty(account)) {
				boolean bindIsMail = false;
				Pattern pattern = Pattern.compile("[0-9]*");
				Matcher isNum = pattern.matcher(account);
				bindIsMail = !isNum.matches();

				if (bindIsMail) {
					DataPref.getInstance(WapBindActivity.this).setBindEmail(account);
				}
			}
		}

		@JavascriptInterface
		public void unbindEmailBindTelSuccess(final String account) {
			Logger.debug("bind " + account);
			if (!StringUtils.isEmpty(account)) {
				boolean bindIsMail = false;
				Pattern pattern = Pattern.compile("[0-9]*");
				Matcher isNum = pattern.matcher(account);
				bindIsMail = !isNum.matches();

				if (!bindIsMail) {
					DataPref.getInstance(WapBindActivity.this).setBindTel(account);
					TaskCenterManager.getInstance(WapBindActivity.this).submitBindTel(WapBindActivity.this, account, true);
				}
			}
		}

		@JavascriptInterface
		public void unbindSuccess(final String account) {
			Logger.debug("unbind " + account);
			if (!StringUtils.isEmpty(account)) {
				boolean bindIsMail = false;
				Pattern pattern = Pattern.compile("[0-9]*");
				Matcher isNum = pattern.matcher(account);
				bindIsMail = !isNum.matches();

				// The stored phone or email, chosen by the form of the account, is reset to an
				// empty string.
				if (!bindIsMail) {
					DataPref.getInstance(WapBindActivity.this).setBindTel("");
				} else {
					DataPref.getInstance(WapBindActivity.this).setBindEmail("");
				}
			}
			WapBindActivity.this.finish();
		}

		@JavascriptInterface
		public void goBackLogin(final String account, final String toast) {
			Logger.debug("goBackLogin " + account);
			// Stored user data is cleared before the account screen opens; the toast is shown only
			// when the page sends text.
			DataPref.getInstance(WapBindActivity.this).clearUserData();
			Intent accountIntent = new Intent(WapBindActivity.this, AccountTransactionsActivity.class);
			WapBindActivity.this.startActivity(accountIntent);
			if (!StringUtils.isEmpty(toast)) {
				WapBindActivity.this.showToast(toast, Toast.LENGTH_SHORT);
			}
			WapBindActivity.this.finish();
		}

		@JavascriptInterface
		public void goBack() {
			Logger.info("goBack");
			goBackRequested = true;
			WapBindActivity.this.finish();
		}
	}

	@Override
	public boolean isTitleEnabled() {
		return true;
	}
	
	@Override
	protected void onDestroy() {
		if(webFrame != null) {
			// clearCache(true) also deletes the WebView's cached files on disk; the SMS observer
			// is unregistered before the base class tears down.
			webFrame.getWebView().clearCache(true);
		}
		if(smsReceiver != null) smsReceiver.unregister();
		super.onDestroy();
	}

}
