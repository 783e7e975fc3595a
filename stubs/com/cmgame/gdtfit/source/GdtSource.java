// Stand-in for the GDT ad adapter of the mini-game SDK (com.cmgame.gdtfit), which no registry serves: it loads no ad.
package com.cmgame.gdtfit.source;

import android.app.Activity;
import android.content.Context;

import unnamed.AdConfig;
import unnamed.AdLoadCallback;
import unnamed.AdLoader;
import unnamed.AdLoaderFactory;
import unnamed.AdPlacement;
import unnamed.AdSourceConfig;
import unnamed.GdtInteractionLoader;
import unnamed.StartupConfig;

/**
 * The "优量汇" source. Its template interstitial loader goes through the GDT SDK stand-in, which
 * answers every load with no ad, so the chain moves on to the next loader.
 */
public class GdtSource extends AdSourceConfig {

    private String appId = "";

    @Override
    public void initConfig(Context context, StartupConfig appInfo) {
        if (appInfo != null && appInfo.getGdtInfo() != null) {
            appId = appInfo.getGdtInfo().getAppId();
        }
    }

    public String getAppId() {
        return appId;
    }

    @Override
    public AdLoaderFactory getLoaderFactory() {
        return new AdLoaderFactory() {
            @Override
            public AdLoader create(Activity activity, AdConfig config, AdSourceConfig source,
                                   AdLoadCallback listener, AdPlacement placement) {
                if ("模板插屏".equals(config.getAdType())) {
                    return new GdtInteractionLoader(activity, config, source, listener, placement);
                }
                return null;
            }
        };
    }
}
