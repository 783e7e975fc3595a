// Stand-in for the ByteDance TTVideoEngine SDK (com.ss.ttvideoengine), which no registry serves.
package com.ss.ttvideoengine;

/** The engine's media data loader; the app uses only its progress record. */
public class DataLoaderHelper {
    /** How far the loader got with one media file. */
    public static class DataLoaderTaskLoadProgress {
    }
}
