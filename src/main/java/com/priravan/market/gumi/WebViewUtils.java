/*
 * Sets up a WebView with JavaScript enabled, exposes a bridge object to page scripts under the
 * name "android", and loads the given URL. Page scripts call the bridge, which asks DownloadUtil
 * to save a file into the app's external Downloads folder and report back through a listener. For
 * the ringtone call, a downloaded file is handed to SetSysRing. Otherwise success or failure
 * becomes a message code. The bridge's Handler turns each code into a toast, and the four HANDLER_
 * constants are the codes shared with SetSysRing.
 */
package com.priravan.market.gumi;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import cn.ralrenex.market.R;

import java.io.File;

public class WebViewUtils {
    
    /**
     * Absolute path of the app-specific external Downloads folder, filled in by init and given to
     * DownloadUtil as the target folder for both bridge calls.
     */
    String externalFilesDir;
    
    Context mContext;
    WebView myWebView;
    String url;
    /**
     * One instance serves every bridge call; it is built in init with the application context.
     */
    SetSysRing ssr;
    
    /**
     * Message codes read by the Handler in JsInterface; SetSysRing sends the last two, so a
     * changed value must stay in step in both classes.
     */
    public static final int HANDLER_DOWNLOAD_SUCCESS = 1;
    public static final int HANDLER_DOWNLOAD_FAILED = 2;
    public static final int HANDLER_SETSYSRING_SUCCESS = 3;
    public static final int HANDLER_SETSYSRING_FAILED = 4;
    
    
    public WebViewUtils(Context context, WebView myWebView, String url) {
        super();
        // The application context is kept instead of the caller's, so this object, the bridge and
        // SetSysRing hold no reference to an Activity.
        this.mContext = context.getApplicationContext();
        this.myWebView = myWebView;
        this.url = url;
        // init runs from the constructor, so the page starts loading as soon as the object is
        // created.
        init();
    }
    
    private void init() {
        // Set before loadUrl, because a page script can call the bridge as soon as the page loads,
        // and each call passes this folder to DownloadUtil.
        externalFilesDir = mContext.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        ssr = new SetSysRing(mContext);
        
        WebSettings settings = myWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");   
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        
        // Registered before loadUrl so that scripts on the first page already see the "android"
        // object.
        myWebView.addJavascriptInterface(new JsInterface(mContext), "android");
        myWebView.loadUrl(url);
    }

    final class JsInterface {
        
        Context mContext;
        
        DownloadUtil.OnDownloadListener listener = new DownloadUtil.OnDownloadListener() {
            
            // When noNotify is true the file goes to SetSysRing, which posts its own ringtone
            // result, so no download toast is shown; otherwise only the download success is
            // reported.
            @Override
            public void onDownloadSuccess(File mfile, Handler mHandler, boolean noNotify) {
                Log.i("DEMO", mfile.getName() + "download success");
                if (noNotify) {
                    ssr.setRingTone(mfile.getAbsolutePath(),mHandler);
                } else {
                    mHandler.sendEmptyMessage(HANDLER_DOWNLOAD_SUCCESS);
                }
                
                
            }
            
            // Progress updates are ignored; nothing is shown while a file downloads.
            @Override
            public void onDownloading(long progress, long total) {
                
            }
            
            @Override
            public void onDownloadFailed(Handler mHandler) {
                mHandler.sendEmptyMessage(HANDLER_DOWNLOAD_FAILED);
            }
        };
        
        /**
         * Maps the four result codes to long toasts and ignores any other code. Built with the
         * no-argument Handler constructor, it binds to the looper of the thread that creates the
         * bridge.
         */
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case HANDLER_DOWNLOAD_SUCCESS:
                    Toast.makeText(mContext, R.string.download_success, Toast.LENGTH_LONG).show();
                    break;
                case HANDLER_DOWNLOAD_FAILED:
                    Toast.makeText(mContext, R.string.download_failed, Toast.LENGTH_LONG).show();
                    break;
                case HANDLER_SETSYSRING_SUCCESS:
                    Toast.makeText(mContext, R.string.ringingtone_set_v, Toast.LENGTH_LONG).show();
                    break;
                case HANDLER_SETSYSRING_FAILED:
                    Toast.makeText(mContext, R.string.ringingtone_set_x, Toast.LENGTH_LONG).show();
                    break;
                }
            }
        };
        
        public JsInterface(Context mContext) {
            super();
            this.mContext = mContext;
        }

        /**
         * Bridge methods run on the WebView's background thread, which is why results reach the
         * user through mHandler rather than through toasts shown here; params is passed straight
         * to DownloadUtil as what to fetch.
         */
        @JavascriptInterface
        public void HtmlCallJava(String params){
            Log.i("DEMO", "HtmlCallJava is param: " + params);
            
            DownloadUtil.get().download(params, externalFilesDir, listener, mHandler, true);
        }
        /**
         * Same download as HtmlCallJava but with the flag false, so the file is only saved and a
         * download toast follows.
         */
        @JavascriptInterface
        public void HtmlCallDownload(String params){
            DownloadUtil.get().download(params, externalFilesDir, listener, mHandler, false);
        }
    }
    
    
}
