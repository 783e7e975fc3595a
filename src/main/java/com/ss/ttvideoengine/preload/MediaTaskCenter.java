/*
 * Process-wide registry that keeps preload tasks, media and loader progress in three concurrent
 * maps keyed by caller-chosen strings. The single instance is created on first access through the
 * nested holder class and is returned by center(). Every mutator and lookup that takes a key
 * rejects a null or empty key by logging; lookups then return null and writes are dropped.
 */
package com.ss.ttvideoengine.preload;

import android.text.TextUtils;

import com.ss.ttvideoengine.DataLoaderHelper;
import com.ss.ttvideoengine.utils.TTVideoEngineLog;

import java.util.concurrent.ConcurrentHashMap;


public class MediaTaskCenter {
    public static final String TAG = "MediaTaskCenter";
    /**
     * Keyed by the identify strings used by put, get and remove.
     */
    public ConcurrentHashMap<String, MediaLoadTask> mMediaTasks = null;
    public ConcurrentHashMap<String, IPreloadMedia> mMedias = null;
    /**
     * Keyed by raw key and filled through putByRawKey.
     */
    public ConcurrentHashMap<String, DataLoaderHelper.DataLoaderTaskLoadProgress> mLoadProgress = null;

    public static MediaTaskCenter center(){
        return SingleBuilder.center;
    }

    private MediaTaskCenter() {
        mMediaTasks = new ConcurrentHashMap<>();
        mMedias = new ConcurrentHashMap<>();
        mLoadProgress = new ConcurrentHashMap<>();
    }

    /**
     * Holder idiom: the JVM initializes this static field once, thread-safely, when the class is
     * first used, which gives lazy creation of the singleton.
     */
    public static class SingleBuilder {
        public static MediaTaskCenter center = new MediaTaskCenter();
    }

    /**
     * Overloaded with put(String, IPreloadMedia); the argument type decides which map receives the
     * entry. A second put with the same identify replaces the earlier task.
     */
    public void put(String identify, MediaLoadTask task){
        if (TextUtils.isEmpty(identify) || task == null) {
            TTVideoEngineLog.e(TAG, "param is invalid");
            return;
        }
        mMediaTasks.put(identify, task);
    }

    public MediaLoadTask get(String identify){
        if (TextUtils.isEmpty(identify)) {
            TTVideoEngineLog.e(TAG, "[preload] get, param is invalid key is null");
            return  null;
        }

        return mMediaTasks.get(identify);
    }

    public void remove(String identify){
        if (TextUtils.isEmpty(identify)) {
            TTVideoEngineLog.e(TAG, "[preload] remove, param is invalid key is null");
            return;
        }

        mMediaTasks.remove(identify);
    }

    public int taskSize(){
        return mMediaTasks.size();
    }

    public void put(String mediaKey, IPreloadMedia media) {
        if (TextUtils.isEmpty(mediaKey) || media == null) {
            TTVideoEngineLog.e(TAG, "[preload] param is invalid");
            return;
        }
        mMedias.put(mediaKey, media);
    }

    public void putByRawKey(String mediaKey, DataLoaderHelper.DataLoaderTaskLoadProgress loadProgress) {
        if (TextUtils.isEmpty(mediaKey) || loadProgress == null) {
            TTVideoEngineLog.e(TAG, "[preload] param is invalid");
            return;
        }
        mLoadProgress.put(mediaKey, loadProgress);
    }

    public IPreloadMedia getMedia(String key) {
        if (TextUtils.isEmpty(key)) {
            TTVideoEngineLog.e(TAG, "[preload] get, param is invalid key is null");
            return  null;
        }
        return mMedias.get(key);
    }

    public DataLoaderHelper.DataLoaderTaskLoadProgress getLoadProgressByRawKey(String key) {
        if (TextUtils.isEmpty(key)) {
            TTVideoEngineLog.e(TAG, "[preload] get, param is invalid key is null");
            return null;
        }
        return mLoadProgress.get(key);
    }

    public void removeMedia(String key) {
        if (TextUtils.isEmpty(key)) {
            TTVideoEngineLog.e(TAG, "[preload] remove, param is invalid key is null");
            return;
        }
        mMedias.remove(key);
    }

    /**
     * Clears only the media map; task and load-progress entries stay.
     */
    public void removeAllMedias() {
        mMedias.clear();
    }

    public void removeLoadProgressByRawKey(String key) {
        if (TextUtils.isEmpty(key)) {
            TTVideoEngineLog.e(TAG, "[preload] remove, param is invalid key is null");
            return;
        }
        mLoadProgress.remove(key);
    }

    /**
     * Counts only media entries, which are separate from the tasks counted by taskSize.
     */
    public int mediaSize(){
        return mMedias.size();
    }
}
