// Stand-in for the mini-game SDK (com.cmcm.cmgame), which no registry serves.
package com.cmcm.cmgame.utils;

import android.content.Context;
import android.webkit.WebResourceResponse;

/**
 * Preloads a game's first resource packet. The stand-in has no packet to fetch: it is never
 * enabled, and a load ends at once as not successful, so callers start the game directly.
 */
public class FirstPacketManager {
    private String url;

    public interface OnLoadFinishCallback {
        void onProgress(int progress);

        void finish(boolean success);
    }

    public FirstPacketManager(Context context) {
    }

    /** Remembers the game url whose packet would be loaded. */
    public void a(String url) {
        this.url = url;
    }

    /** Whether first-packet loading is switched on. */
    public boolean a() {
        return false;
    }

    /** Whether a first packet exists for the remembered url. */
    public boolean b() {
        return url != null && a();
    }

    public boolean isEnabled() {
        return a();
    }

    /** The preloaded answer for a url; nothing is ever preloaded, so the web view loads it itself. */
    public WebResourceResponse getResponse(String url) {
        return null;
    }

    public void a(String url, OnLoadFinishCallback callback) {
        load(url, callback);
    }

    public void load(String url, OnLoadFinishCallback callback) {
        this.url = url;
        if (callback != null) {
            callback.finish(false);
        }
    }
}
