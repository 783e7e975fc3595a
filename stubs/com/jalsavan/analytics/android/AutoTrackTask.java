// Stand-in for the Jalsavan analytics SDK (com.jalsavan.analytics), which no registry serves: it collects and sends nothing.
package com.jalsavan.analytics.android;

import com.jalsavan.analytics.HVTAgent;

import java.util.TimerTask;

/** The auto-track timer tick. */
public class AutoTrackTask extends TimerTask {
    public AutoTrackTask(HVTAgent agent) {
    }

    @Override
    public void run() {
    }
}
