package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class WeixinPayWebViewClient extends WebViewClient {
    private Activity activity;

    protected WeixinPayWebViewClient(Activity context) {
        activity = context;
    }
    // 该方法返回 false（默认返回 false），WebView 会自行加载该链接
    // 如果返回 true，WebView 会认为程序内部处理了，不进行后续处理了
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The newer overload passes the request's Uri so it is reused rather than parsed again.
        return handleWeixinPay(request.getUrl(), request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleWeixinPay(null, url);
    }

    private boolean handleWeixinPay(Uri uri, String url) {
        if (url.startsWith("weixin://wap/pay?")) {
            Log.i("MemberCenter", "on weixin pay");
            try {
                // getPackageInfo throws when the package is absent, and any exception is treated
                // as not installed.
                PackageInfo info = SdkConfig.getContext().getPackageManager().getPackageInfo("com.tencent.mm", PackageManager.GET_META_DATA);
                Log.i("MemberCenter", "on weixin pay check install " + info.packageName);
            } catch (Exception e) {
                showToast(ResourceIds2.h.cmgame_sdk_membership_failed_no_wx_install);
                Log.i("MemberCenter", "on weixin pay no install");
                return true;
            }
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return true;
            }
            long uid = SdkInfo.getUid();
            if (uid > 0) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri payUri = uri == null ? Uri.parse(url) : uri;
                intent.setData(payUri);
                activity.startActivity(intent);
                Log.i("MemberCenter", "on weixin pay start");
                // Hook called right after the activity starts; it is empty here, so subclasses can
                // override it.
                onPayReturned();
            } else {
                showToast(ResourceIds2.h.cmgame_sdk_membership_failed_no_login);
                Log.i("MemberCenter", "on weixin pay no login uid=" + uid);
            }
            return true;
        }
        return false;
    }

    private void showToast(final int stringRes) {
        // Posted to the main looper, and the activity is checked again inside because it may have
        // finished before the runnable runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
                Toast.makeText(activity, stringRes, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void onPayReturned() {

    }
}
