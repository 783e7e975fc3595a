// Stand-in for the ByteDance TTVideoEngine SDK (com.ss.ttvideoengine), which no registry serves.
package com.ss.ttvideoengine.preload;

import java.util.List;

/** A media file the engine may preload: its key, urls, size and how much of it to load. */
public interface IPreloadMedia {
    List<String> getUrls();

    String getFileKey();

    long getFileSize();

    void setFileSize(long fileSize);

    String getPlaySourceId();

    long getDownloadSize();

    void setDownloadSize(long downloadSize);
}
