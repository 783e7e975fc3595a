package unnamed;

import android.webkit.WebView;

import com.priravan.market.control.OutDownloadInterface;
import com.priravan.market.ui.ActionManagerActivity;

/**
 * Tells the event page a change of a download it watches (ids it registered through the page's
 * download interface): the page's onDownload* JavaScript callbacks get the app id and values.
 */
class ActionPageNotifier {

    static void notify(ActionManagerActivity activity, long appId, String function, Object... values) {
        OutDownloadInterface downloads = ActionManagerActivity.getDownloadInterface(activity);
        WebView web = ActionManagerActivity.getWebView(activity);
        if (downloads == null || web == null || !downloads.hasRegisterDownloadObsever(appId)) {
            return;
        }
        StringBuilder call = new StringBuilder("javascript:if(window.").append(function).append("){")
                .append(function).append('(').append(appId);
        for (Object v : values) {
            call.append(',').append(v);
        }
        web.loadUrl(call.append(")}").toString());
    }
}
