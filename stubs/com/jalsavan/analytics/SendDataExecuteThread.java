// Stand-in for the Jalsavan analytics SDK (com.jalsavan.analytics), which no registry serves: it collects and sends nothing.
package com.jalsavan.analytics;

import android.content.Context;

import org.json.JSONObject;

/** Sends one event; the stand-in sends nothing. */
public class SendDataExecuteThread implements Runnable {
    public SendDataExecuteThread(HVTAgent agent, JSONObject params, String type, Context context) {
    }

    @Override
    public void run() {
    }
}
