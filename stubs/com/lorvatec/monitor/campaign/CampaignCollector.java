// Stand-in for the Lorvatec monitor (analytics) SDK (com.lorvatec.monitor), which no registry serves: it stores and uploads nothing.
package com.lorvatec.monitor.campaign;

import android.content.Context;

import com.lorvatec.monitor.manager.PushInfoManager;

public class CampaignCollector {
    public static void addCampaign(Context context, String push, boolean isOpen,
            PushInfoManager.PushListener listener) {
    }
}
