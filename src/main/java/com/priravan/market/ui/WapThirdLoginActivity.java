/*
 * Logs the user in through the user centre's third-party login web page. initExtras picks Weibo or
 * QQ and clears every cookie before getPageUrl builds the page address. When the page reports
 * success through loginSuccess, openSession runs on a background task: it stores the sid, checks
 * it with the user centre, logs in to the market and stores the user. On success the caller's
 * PAGE_DATA and PAGE_TYPE go back with RESULT_OK and the screen finishes. On failure the stored
 * user data is cleared and the page stays open.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Parcelable;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.R;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.control.UcenterProtocolManager;
import com.priravan.market.model.AnzhiUserInfo;
import com.priravan.market.net.protocol.LoginProtocol;
import com.priravan.market.net.protocol.uc.AzucCheckUserOnlineProtocol;
import com.priravan.market.net.protocol.uc.UcenterJsonProtocol;
import com.priravan.market.persist.DataPref;

import org.json.JSONObject;

/**
 * 第三方登录的Web页面。Extras: REQUEST_TYPE (1 微博, 0 QQ), PAGE_DATA and PAGE_TYPE of the screen
 * that asked for the login; they go back with RESULT_OK once the page has logged the user in.
 */
public class WapThirdLoginActivity extends WebPageBaseActivity {

    public static final int REQUEST_TYPE_QQ = 0;
    public static final int REQUEST_TYPE_WEIBO = 1;

    private int mRequestType;

    @Override
    protected void initExtras() {
        // A missing extra means QQ, and later choices test only for Weibo, so any value other than
        // 1 acts as QQ.
        mRequestType = getIntent().getIntExtra("REQUEST_TYPE", REQUEST_TYPE_QQ);
        // Session and stored cookies are removed, so the login page starts without an earlier
        // third-party session.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    @Override
    protected String getPageUrl() {
        // appType is "weibo" for request type 1 and "qq" for anything else; hideHeader asks the
        // page to drop its own header.
        return getRetryUrl() + "mweb/account/1/snslogin"
                + "?serviceId=" + UcenterProtocolManager.SERVICE_ID
                + "&serviceVersion=" + MarketApplication.getVersionCode()
                + "&serviceType=" + UcenterProtocolManager.SERVICE_TYPE
                + "&appType=" + (mRequestType == REQUEST_TYPE_WEIBO ? "weibo" : "qq")
                + "&hideHeader=true";
    }

    @Override
    protected String getFallbackUrl() {
        // The stored SDK wap address is used when set; an empty one falls back to the user
        // centre's request address.
        String wapUrl = DataPref.getInstance(this).getSDKWapUrl();
        return StringUtils.isEmpty(wapUrl) ? UcenterJsonProtocol.REQUEST_URL : wapUrl;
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
        // The returned title follows the same Weibo-or-QQ choice as the page address.
        return getString(mRequestType == REQUEST_TYPE_WEIBO ? R.string.name_weibo : R.string.name_qq);
    }

    @Override
    protected boolean canPullRefresh() {
        return true;
    }

    @Override
    protected void loadPage(String url) {
    }

    @Override
    protected AnzhiJavaScriptInterface createJavaScriptInterface() {
        return new AnzhiJavaScriptInterface(this) {
            /**
             * The page calls this with {account, sid} once the third-party account is logged in
             * to the user centre.
             */
            @JavascriptInterface
            public void loginSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // optString gives an empty string for a missing key, so a reply without
                    // account or sid ends here without logging in.
                    final String account = jsonObject.optString("account");
                    final String sid = jsonObject.optString("sid");
                    if (StringUtils.isEmpty(account) || StringUtils.isEmpty(sid)) {
                        return;
                    }
                    // The session requests run on the task executor, not on the thread the page
                    // script calls from.
                    CommonTaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            openSession(sid);
                        }
                    });
                } catch (Exception e) {
                    // Malformed JSON from the page is only logged.
                    LogUtils.e(e);
                }
            }
        };
    }

    /** Opens the market session of sid and stores the user, as the in-app third-party login does. */
    private void openSession(String sid) {
        DataPref dataPref = DataPref.getInstance(this);
        // The sid is stored before any request; a failed login clears it again through
        // clearUserData.
        dataPref.setSID(sid);
        AzucCheckUserOnlineProtocol checker = new AzucCheckUserOnlineProtocol(this);
        int code = checker.request();
        AnzhiUserInfo info = checker.getData();
        // The login request runs only after a successful online check and fills the same info
        // object, whose code then decides the outcome.
        if (code == 200 && info != null) {
            code = new LoginProtocol(this).setInput(info.getLoginName(), info.getSid()).setOutput(info).request();
        }
        if (code == 200 && info != null) {
            dataPref.setAccountType(3);
            dataPref.setLoginInfo(info);
            dataPref.setLoginFromSDState(true);
            UcenterProtocolManager.syncUserToSD(this, info);

            Intent intent = getIntent();
            Parcelable pageData = intent.getParcelableExtra("PAGE_DATA");
            Intent data = new Intent();
            // PAGE_TYPE is returned only together with PAGE_DATA, defaulting to -1 when it was not
            // passed.
            if (pageData != null) {
                data.putExtra("PAGE_DATA", pageData);
                data.putExtra("PAGE_TYPE", intent.getIntExtra("PAGE_TYPE", -1));
            }
            // RESULT_OK is set even when no page data came with the request.
            setResult(RESULT_OK, data);
            showToast(R.string.toast_login_success, Toast.LENGTH_SHORT);
            finish();
        } else {
            dataPref.clearUserData();
            showToast(R.string.toast_login_failure, Toast.LENGTH_SHORT);
        }
    }
}
