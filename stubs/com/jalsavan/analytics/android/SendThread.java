// Stand-in for the Jalsavan analytics SDK (com.jalsavan.analytics), which no registry serves: it collects and sends nothing.
package com.jalsavan.analytics.android;

import android.content.Context;

/** The log sender; it sends nothing. */
public class SendThread extends Thread {
    public SendThread(Context context, String prefix, String url) {
    }
}
