// Stand-in for the ByteDance TTVideoEngine SDK (com.ss.ttvideoengine), which no registry serves.
package com.ss.ttvideoengine.preload;

/** How many media to preload, and how many bytes of each. */
public class PreloadTaskConfig {
    public int count;
    public long size;

    public PreloadTaskConfig(int count, long size) {
        this.count = count;
        this.size = size;
    }
}
