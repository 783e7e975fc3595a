/*
 * Holds one preloadable media item, with public fields behind plain getters and setters: its URLs,
 * file key, play source id, sizes, duration and offset. Equality and hashing rest on the file key
 * alone, so an instance can serve as a map key for the preload strategy.
 */
package com.ss.ttvideoengine.preload;

import java.util.List;


public class MediaLoadMedia implements IPreloadMedia {
    public List<String> mUrls = null;
    public long mFileSize = 0;
    public long mDuration = 0;
    public String mFileKey = null;
    public String mPlaySourceId = null;
    public long mOffset = 0;
    public long mDownloadSize = 0;
    public Object mOpacity = null;
    
    @Override
    public List<String> getUrls() {
        return mUrls;
    }

    public void setUrls(List<String> urls) {
        mUrls = urls;
    }

    @Override
    public String getFileKey() {
        return mFileKey;
    }

    public void setFileKey(String key) {
        mFileKey = key;
    }

    @Override
    public long getFileSize() {
        return mFileSize;
    }

    @Override
    public void setFileSize(long fileSize) {
        mFileSize = fileSize;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    @Override
    public String getPlaySourceId() {
        return mPlaySourceId;
    }

    public void setPlaySourceId(String playSourceId) {
        mPlaySourceId = playSourceId;
    }

    public long getOffset() {
        return mOffset;
    }

    public void setOffset(long offset) {
        mOffset = offset;
    }

    @Override
    public long getDownloadSize() {
        return mDownloadSize;
    }

    /**
     * MediaLoadStrategy.probeLoadAction writes the chosen target here before it builds a start
     * task. taskConfig reads the value back through task.media on later probes.
     */
    @Override
    public void setDownloadSize(long downloadSize) {
        mDownloadSize = downloadSize;
    }

    /**
     * Hashing and equality use only mFileKey. Two instances with the same key but different URLs
     * or sizes therefore collapse into one entry when they are used as hash map keys.
     */
    @Override
    public int hashCode() {
        return mFileKey.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (other == null) {
            return false;
        }

        // instanceof also admits subclasses, so a subclass instance with the same file key
        // compares equal.
        if (!(other instanceof  MediaLoadMedia)) {
            return false;
        }

        MediaLoadMedia object = (MediaLoadMedia)other;
        if (object.mFileKey.equals(this.mFileKey)) {
            return true;
        }
        return false;
    }
}
