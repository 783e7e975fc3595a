// Stand-in for the Jalsavan analytics SDK (com.jalsavan.analytics), which no registry serves: it collects and sends nothing.
package com.jalsavan.analytics;

import android.content.Context;

/** Asks the server for the send switch; the stand-in asks nothing. */
public class PassageRequestRunnable implements Runnable {
    public PassageRequestRunnable(Context context) {
    }

    @Override
    public void run() {
    }
}
