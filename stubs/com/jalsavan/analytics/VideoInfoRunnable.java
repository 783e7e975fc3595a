// Stand-in for the Jalsavan analytics SDK (com.jalsavan.analytics), which no registry serves: it collects and sends nothing.
package com.jalsavan.analytics;

/** Fetches a video's info for the agent; the stand-in fetches nothing. */
public class VideoInfoRunnable implements Runnable {
    public VideoInfoRunnable(HVTAgent agent, String videoId) {
    }

    @Override
    public void run() {
    }
}
