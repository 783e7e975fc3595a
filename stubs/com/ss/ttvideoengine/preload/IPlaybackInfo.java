// Stand-in for the ByteDance TTVideoEngine SDK (com.ss.ttvideoengine), which no registry serves.
package com.ss.ttvideoengine.preload;

/** What the player is playing now. */
public interface IPlaybackInfo {
    String getCurrentPlaySourceId();
}
