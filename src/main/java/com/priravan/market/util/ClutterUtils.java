/*
 * Forwards a handful of post, web-page, divider, phone-binding and login actions to MarketUtils
 * unchanged, and adds one image loader of its own. loadImage moves the cache lookup and the
 * download onto CommonTaskExecutor, then posts only a successful result back through the
 * application's main handler. As a result, loader.onLoadComplete always runs on the main thread
 * and is never called when no image was found.
 */
package com.priravan.market.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.ui.MarketBaseActivity;

import unnamed.MarketUtils;

/**
 * Small shared actions under the names the named callers use; the bodies stand in unnamed.MarketUtils.
 */
public class ClutterUtils {

    public static void clickPost(MarketBaseActivity activity, String postUrl) {
        MarketUtils.startPostDetails(activity, postUrl);
    }

    public static void clickSimpleWeb(Context context, String url, String title) {
        MarketUtils.openWebPage(context, url, title);
    }

    public static void drawDivider(Rect bounds, Canvas canvas, Drawable drawable) {
        MarketUtils.drawDrawable(bounds, canvas, drawable);
    }

    public static boolean checkBindTel(MarketBaseActivity activity, Runnable runnable) {
        return MarketUtils.checkBindTel(activity, runnable);
    }

    public static boolean checkLoginAndBindTelBefComment(MarketBaseActivity activity, Runnable runnable) {
        return MarketUtils.checkLogin(activity, runnable);
    }

    /**
     * Loads the image of url from the local cache or the network in the background and hands it to
     * loader.onLoadComplete on the main thread; nothing is delivered when both fail.
     */
    public static void loadImage(final Context context, final String url,
            final AsyncImageLoader.ImageLoader loader) {
        // A null or empty url, or a missing loader, returns at once with no callback, because
        // there would be nowhere to deliver a result.
        if (url == null || url.length() == 0 || loader == null) {
            return;
        }
        CommonTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The local lookup and the download both get the decimal hash code of the url as
                // their key, so the two of them agree on the entry for a given url.
                String key = String.valueOf(url.hashCode());
                Drawable drawable = AsyncImageLoader.loadLocalImage(context, key, false);
                if (drawable == null) {
                    // The network is tried only when the local cache returns nothing.
                    drawable = AsyncImageLoader.downloadImage(context, key, url, false);
                }
                if (drawable != null) {
                    final Drawable result = drawable;
                    // Posting the callback to the main handler moves it off the worker thread, so
                    // the loader can touch views.
                    MarketApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            loader.onLoadComplete(url, result);
                        }
                    });
                }
            }
        });
    }
}
