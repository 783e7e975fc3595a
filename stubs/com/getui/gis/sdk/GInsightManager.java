// Stand-in for the Getui GInsight SDK (com.getui.gis.sdk), which no registry serves: it starts nothing.
package com.getui.gis.sdk;

import android.content.Context;

public class GInsightManager {
    private static final GInsightManager INSTANCE = new GInsightManager();

    private GInsightManager() {
    }

    public static GInsightManager getInstance() {
        return INSTANCE;
    }

    /** Would start collection and later broadcast a generated id; the stand-in starts nothing. */
    public void init(Context context, String appId) {
    }
}
