package unnamed;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.priravan.market.ui.ActionManagerActivity;

/** The event page's chrome client: the page's title goes to the title bar. */
public class ChromeClient extends WebChromeClient {

    private final ActionManagerActivity activity;

    public ChromeClient(ActionManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        ActionManagerActivity.getTitleBar(activity).setTitle(title);
    }
}
