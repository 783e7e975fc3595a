/*
 * Opens the web registration page and turns a successful web sign-up into a native login. Cookies
 * are cleared first, and SMS codes are forwarded to the page as they arrive. When the page calls
 * registerSuccess with JSON holding account, sid and pid, the sid is stored, the online check and
 * a login request run in turn, and only if both succeed are the user and account saved and
 * RESULT_OK set for the caller. The activity then finishes.
 */
package com.priravan.market.ui;

import android.app.Activity;
import android.content.Intent;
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

import org.json.JSONObject;

import com.priravan.market.model.AnzhiUserInfo;
import unnamed.AccountManager2;
import com.priravan.market.net.protocol.uc.AzucCheckUserOnlineProtocol;
import com.priravan.market.net.protocol.uc.UcenterJsonProtocol;
import com.priravan.market.persist.DataPref;
import unnamed.LoginRequest;
import unnamed.Logger;
import unnamed.SmsCodeObserver;
import unnamed.StringUtils;
import com.priravan.market.control.TaskCenterManager;

/**
 * 从APP启动Web版本的注册页面
 */
public class WapRegisterActivity extends WebPageBaseActivity {

	/**
	 * Created in onCreate and unregistered in onDestroy.
	 */
	private SmsCodeObserver smsReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		smsReceiver = new SmsCodeObserver(new Handler(), this);
		smsReceiver.setListener(new SmsCodeObserver.SmsCodeListener() {
			@Override
			public void onCodeFound(String code) {
				// The registration page receives codes through AZ.dealValidCode, unlike the bind
				// and reset pages.
				callJs("AZ.dealValidCode", new Object[]{code});
			}
		});
		smsReceiver.register();
	}

	@Override
	protected void initExtras() {
		// Clears every cookie so the sign-up starts with no earlier web session.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

	@Override
	protected String getPageUrl() {
		String retryUrl = getRetryUrl();

		// With base B, the result is B +
		// "mweb/account/1/reg?serviceId=014&serviceVersion=<version>&serviceType=0&hideHeader=true";
		// no user data is sent, unlike the bind page.
		return (StringUtils.isEmpty(retryUrl) ? UcenterJsonProtocol.REQUEST_URL : retryUrl) + "mweb/account/1/reg" + // 注册接口
				"?serviceId=" + "014" + // 服务id
				"&serviceVersion=" + MarketApplication.getVersionCode() + // APP的版本号
				"&serviceType=" + "0" +
				"&hideHeader=true";
	}

	@Override
	protected String getFallbackUrl() {
		// The stored SDK wap URL is preferred, with the default host used when it is empty.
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
		return getString(R.string.wap_name_register);
	}

	@Override
	protected boolean canPullRefresh() {
		return true;
	}

	@Override
	protected AnzhiJavaScriptInterface createJavaScriptInterface() {
		return new RegisterInterface(this);
	}

	@Override
	protected void loadPage(String url) {
	}

	@Override
	public int getOrientation() {
		return -1;
	}

	class RegisterInterface extends AnzhiJavaScriptInterface {
		protected static final String TAG = "RegisterInterface";

		public RegisterInterface(MarketBaseActivity activity) {
			super(activity);
		}

		@JavascriptInterface
		public void registerSuccess(final String json) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				String account = jsonObject.optString("account");
				String sid = jsonObject.optString("sid");
				String pid = jsonObject.optString("pid");

				// The sid is masked in the log; only whether it is present shows.
				Logger.info(getClass().getSimpleName() + "----->registerSuccess loginName =" + account + ", sid="
						+ (StringUtils.isEmpty(sid) ? "" : "***") + ",pid=" + pid);
				if (StringUtils.isEmpty(account) || StringUtils.isEmpty(sid) || StringUtils.isEmpty(pid)) {
					return;
				}
				// The sid is saved and the login state refreshed before the online check, and
				// TaskCenterManager is given this activity and the SMS-register flag.
				DataPref.getInstance(WapRegisterActivity.this).setSID(sid);
				DataPref.getInstance(mActivity).refreshLoginState();
				TaskCenterManager.getInstance(mActivity).setBindTelActivity(WapRegisterActivity.this);
				TaskCenterManager.getInstance(mActivity).setSmsRegister(true);
				processAfterRegisterSuccess(account, sid, pid);
			} catch (Exception e) {

			}
			WapRegisterActivity.this.finish();
		}

		/**
		 * Runs two network requests in turn on the calling thread: the online check must return
		 * 200, then the login with account and sid must return 200. Only then is the user data
		 * from the check saved to preferences and AccountManager2.
		 */
		private void processAfterRegisterSuccess(String account, String sid, String pid) {
			if (StringUtils.isEmpty(account) || StringUtils.isEmpty(sid)) {

			} else {
				AnzhiUserInfo info = new AnzhiUserInfo();
				// The user info is a holder here: the login name holds the account and
				// the sid the session, and both are read back below as the login credentials.
				info.setLoginName(account);
				info.setSid(sid);
				AzucCheckUserOnlineProtocol p = new AzucCheckUserOnlineProtocol(WapRegisterActivity.this);
				if (p.request() == 200) {
					Logger.info("RegisterInterface wap 注册成功");
					LoginRequest request = new LoginRequest(WapRegisterActivity.this);
					int loginStatus = request.setCredentials(info.getLoginName(), info.getSid()).send();
					if (loginStatus == 200) {
						AnzhiUserInfo userOnline = p.getData();
						DataPref.getInstance(mActivity).setLoginInfo(userOnline);
						AccountManager2.saveAccount(mActivity, userOnline);

						// 把数据回传给上一级
						Intent intent = getIntent();
						Parcelable pageData = intent.getParcelableExtra("PAGE_DATA");
						int pageType = intent.getIntExtra("PAGE_TYPE", -1);

						// On success, RESULT_OK is returned, and the caller's PAGE_DATA and
						// PAGE_TYPE are passed back when present, so it can resume what it was
						// doing.
						Intent i = new Intent();
						if (pageData != null) {
							i.putExtra("PAGE_DATA", pageData);
							i.putExtra("PAGE_TYPE", pageType);
							setResult(Activity.RESULT_OK, i);
						} else {
							setResult(Activity.RESULT_OK);
						}

						showToast(R.string.toast_login_success, Toast.LENGTH_SHORT);
					} else {
						// On either failure no result is set and a failure toast appears.
						showToast(R.string.toast_login_failure, Toast.LENGTH_SHORT);
					}
				} else {
					showToast(R.string.toast_login_failure, Toast.LENGTH_SHORT);
				}

			}
		}
	}

	@Override
	public boolean handleBack() {
		// Back goes through the page history when possible; otherwise the base navigation runs.
		// Returning true marks the key as handled.
		if (webFrame != null && webFrame.getWebView().canGoBack() && canGoBackInPage()) {
			webFrame.getWebView().goBack();
		} else {
			super.onNavigate();
		}
		return true;
	}

	@Override
	public boolean isTitleEnabled() {
		return false;
	}

	@Override
	protected void onDestroy() {
		if (smsReceiver != null)
			smsReceiver.unregister();
		super.onDestroy();

	}
}
