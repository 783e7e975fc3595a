package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.priravan.market.ui.ActionManagerActivity;

/**
 * The event page's web client: links open in the page; while a page loads the stop button shows,
 * then reload; the back and forward arrows follow the history; a loaded page is reported (state 1),
 * a failed one with its error code.
 */
public class ActionWebViewClient extends WebViewClient {

    private final ActionManagerActivity activity;

    public ActionWebViewClient(ActionManagerActivity activity, ActivityCallback callback) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        ActionManagerActivity.getStopButton(activity).setVisibility(View.VISIBLE);
        ActionManagerActivity.getReloadButton(activity).setVisibility(View.GONE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        ActionManagerActivity.getStopButton(activity).setVisibility(View.GONE);
        ActionManagerActivity.getReloadButton(activity).setVisibility(View.VISIBLE);
        ActionManagerActivity.getBackButton(activity).setEnabled(view.canGoBack());
        ActionManagerActivity.getForwardButton(activity).setEnabled(view.canGoForward());
        ActionManagerActivity.setState(activity, 1);
        activity.reportAction(url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        ActionManagerActivity.setState(activity, errorCode);
        activity.reportAction(description);
    }
}
