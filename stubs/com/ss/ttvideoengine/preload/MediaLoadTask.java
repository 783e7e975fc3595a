// Stand-in for the ByteDance TTVideoEngine SDK (com.ss.ttvideoengine), which no registry serves.
package com.ss.ttvideoengine.preload;

/** One preload task: its media, target size, kind (0 play, 1 preload), state and progress. */
public class MediaLoadTask {
    public IPreloadMedia media;
    public long targetSize;
    public int type;
    public int state;
    public long cacheSize;
    public float progress;

    public MediaLoadTask(IPreloadMedia media, long targetSize, int type) {
        this.media = media;
        this.targetSize = targetSize;
        this.type = type;
    }
}
