// Stand-in for the ByteDance TTVideoEngine SDK (com.ss.ttvideoengine), which no registry serves.
package com.ss.ttvideoengine.preload;

/** A preload strategy the engine asks which tasks to start and stop. */
public interface IMediaLoadStrategy {
}
