/*
 * Decides which preload tasks to start or stop, given the current playback, the existing tasks and
 * the ordered media list. Playback and stall callbacks fill two concurrent id sets that
 * probeLoadAction consults. probeLoadAction picks a config through taskConfig, then may stop every
 * task, hold back on play progress via playProgressNotify, or queue start actions for the next few
 * media after the playing one. The download sizes it writes into media are read back by taskConfig
 * on the next probe, so the chosen config follows earlier targets.
 */
package com.ss.ttvideoengine.preload;

import android.text.TextUtils;

import com.ss.ttvideoengine.utils.TTVideoEngineLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;


public class MediaLoadStrategy implements IMediaLoadStrategy {
    public static final String TAG = "MediaLoadStrategy";

    /**
     * These are scene codes for probeLoadAction. In the code here only CHANGE_SCENE and
     * REMOVE_ALL_MEDIA alter its result, by forcing action code 1 on every type-1 task.
     */
    public static final int PROBE_ACTION_CHANGE_SCENE = 1;
    public static final int PROBE_ACTION_PLAY_STALL = 2;
    public static final int PROBE_ACTION_STOP_PLAY_TASK = 3;
    public static final int PROBE_ACTION_REMOVE_ALL_MEDIA = 4;
    public static final int PROBE_ACTION_TIME_INTERVAL = 5;
    public static final int PROBE_ACTION_PLAY_PROGRESS = 6;
    public static final int PROBE_ACTION_PRELOAD_END = 7;

    /**
     * While this is above zero, stall tracking is off: playStall and playStallEnd return at once
     * and probeLoadAction ignores mStallSourceId. The default is 1, so set 0 to enable tracking.
     */
    public int mIgnorePlayerStall = 1;
    /**
     * These maps are used as concurrent sets: each entry maps an id to itself, so membership can
     * be tested by key or by value.
     */
    public ConcurrentHashMap<String, String> mPlaySourceId;
    public ConcurrentHashMap<String, String> mStallSourceId;

    /**
     * This is the starting cap for the smallest download size found in taskConfig; 1024*1024*1024
     * still fits in an int.
     */
    public static final int MAX_PRELOAD_SIZE = 1024 * 1024 * 1024;
    /**
     * A media whose file size lies in (config.size, config.size + mFloatSize] gets a target that
     * covers the whole margin. At 0 that range is empty.
     */
    public int mFloatSize = 0;

    /**
     * taskConfig scans this list in order. The constructor seeds one default entry, so
     * taskConfig's get(0) has something to return.
     */
    public List<PreloadTaskConfig> taskConfigs;
    /**
     * playProgressNotify uses this threshold only when mProbeType is 1. Values up to 0.001 keep
     * that gate open.
     */
    public float mPlayProgress = 0.0f;
    public int mProbeType = 0;

    public MediaLoadStrategy() {
        mPlaySourceId = new ConcurrentHashMap<>();
        mStallSourceId = new ConcurrentHashMap<>();
        taskConfigs = null;

        //load task config defaut set.
        taskConfigs = new ArrayList<>();
        PreloadTaskConfig config = new PreloadTaskConfig(5, 800 * 1024);
        taskConfigs.add(config);
    }

    /**
     * Stopping is handled exactly like pausing.
     */
    public void stopSourceId(String id) {
        pausingSourceId(id);
    }

    /**
     * Drops the id from the playing set and clears any stall for it. A paused source then can no
     * longer anchor the preload window or block it by stalling.
     */
    public void pausingSourceId(final String id) {
        if (id == null) {
            return;
        }
        mPlaySourceId.remove(id);
        playStallEnd(id);
        TTVideoEngineLog.i(TAG, "[preload] pausingSourceId count = " + mPlaySourceId.size() + ", id = "+ id);
    }

    public void playingSourceId(final String id) {
        if (id == null) {
            return;
        }
        // Putting the same id again leaves a single entry.
        mPlaySourceId.put(id, id);
        TTVideoEngineLog.i(TAG, "[preload] playingSourceId count = " + mPlaySourceId.size() + ", id = "+ id);
    }

    public void playStall(final String id) {
        if (mIgnorePlayerStall > 0) {
            return;
        }

        if (id == null){
            return;
        }

        // While tracking is on, any one stalled source is enough to make probeLoadAction stop
        // every type-1 task.
        mStallSourceId.put(id, id);
        TTVideoEngineLog.i(TAG, "[preload] playStall  count = " + mStallSourceId.size());
    }

    public void playStallEnd(final String id) {
        if (mIgnorePlayerStall >0) {
            return;
        }

        if (id == null) {
            return;
        }

        mStallSourceId.remove(id);
        TTVideoEngineLog.i(TAG, "[preload] playStallEnd count = " + mStallSourceId.size());
    }

    /**
     * Returns a new list of actions. With null or empty tasks, taskConfig gives null and the list
     * comes back empty. Action code 1 is emitted for existing type-1 tasks (logged as stop), and
     * code 0 for new tasks built from media (logged as start).
     */
    public List<MediaLoadAction> probeLoadAction(int scene, IPlaybackInfo playbackInfo, List<MediaLoadTask> tasks, List<IPreloadMedia> medias) {
        TTVideoEngineLog.i(TAG,"[preload] probe load action. probe scene = " + scene + ", task size = " + tasks.size() + ", media size = " + medias.size());
        List<MediaLoadAction> actions = new ArrayList<>();
        PreloadTaskConfig config = this.taskConfig(tasks);
        if (config == null) {
            TTVideoEngineLog.e(TAG, "[preload] get task config is null");
            return actions;
        }
        // Defaults to one past the end. If the playing source is not found in medias, nothing
        // follows it and no media is selected.
        int currentIndex = medias.size();
        boolean stopCurrentTask = false;
        String playSourceId = null;
        if (scene == PROBE_ACTION_CHANGE_SCENE || scene == PROBE_ACTION_REMOVE_ALL_MEDIA) {
            stopCurrentTask = true;
        }
        if (playbackInfo != null) {
            playSourceId = playbackInfo.getCurrentPlaySourceId();
        }

        //当前播放资源不在播放列表时，停止所有预加载任务
        if (playSourceId != null) {
            // ConcurrentHashMap.contains checks values; since each value equals its key, this
            // tests whether the source is marked playing. The first media with that play source id
            // becomes the anchor.
            if (mPlaySourceId.contains(playSourceId)) {
                for (int i = 0; i < medias.size(); i++) {
                    if (medias.get(i).getPlaySourceId() != null && medias.get(i).getPlaySourceId().equals(playSourceId)) {
                        currentIndex = i;
                        break;
                    }
                }
            } else {
                TTVideoEngineLog.i(TAG, "[preload] playing source not contain, id = " + playSourceId);
                stopCurrentTask = true;
            }
        }
        TTVideoEngineLog.i(TAG, "[preload] current index = " + currentIndex + ", playsourceid = " + playSourceId);
        // When the progress gate is closed, only type-1 tasks in state 0 or 1 get action code 1
        // and nothing is started. Tasks in other states get no action.
        if (!playProgressNotify(tasks, playSourceId)) {
            for (MediaLoadTask task : tasks) {
                if (task.type != 1) {
                    continue;
                }

                if (task.state == 0 || task.state == 1) {
                    MediaLoadAction action = new MediaLoadAction(task, 1);
                    actions.add(action);
                    TTVideoEngineLog.i(TAG, "[preload] add action:  progress "+ action.toString());
                }
            }
            TTVideoEngineLog.i(TAG, "[preload] playProgressNotify != return");
            return actions;
        }

        List<IPreloadMedia> willStartTaskMedias = new ArrayList<>();
        int preloadMediaCount = 0;
        if (playSourceId != null) {
            //配置一次加载几条视频，剩余的需要排队等待
            int i = currentIndex + 1;
            // Example: with currentIndex 2, 10 medias and config.count 5, indices 3 to 7 are
            // selected. With only 4 medias, index 3 alone is selected.
            while (i< medias.size() && preloadMediaCount < config.count) {
                preloadMediaCount++;
                willStartTaskMedias.add(medias.get(i));
                i++;
            }
        }

        // Also stops when nothing follows the playing media, which covers the case of no playing
        // source at all.
        stopCurrentTask = stopCurrentTask | (willStartTaskMedias.size() < 1);

        if (mIgnorePlayerStall == 0) {
            stopCurrentTask = stopCurrentTask | (mStallSourceId.size() > 0);
        }

        TTVideoEngineLog.i(TAG, "[preload] shouldStopAllPreloadTask value: " + stopCurrentTask + ", media array size " + willStartTaskMedias.size());
        boolean shouldStartPreloadTask = false;
        int finishCount = 0;
        HashMap<IPreloadMedia, Integer> stateMaps = new HashMap<>();
        HashMap<IPreloadMedia, Long> cacheSizeMaps = new HashMap<>();
        // Both maps are keyed by media object, so the lookups below rely on the media's equals and
        // hashCode. If several tasks share one media, the last one in the list wins.
        for (final MediaLoadTask task : tasks) {
            stateMaps.put(task.media, task.state);
            cacheSizeMaps.put(task.media, task.cacheSize);
            if (task.type == 1 ) {
                // finishCount counts type-1 tasks in state 3 or 4 whose file key matches a
                // selected media. The all-finished checks below compare it with preloadMediaCount.
                if (task.state == 4 || task.state == 3) {
                    for (IPreloadMedia preMedia : willStartTaskMedias) {
                        if (preMedia.getFileKey().equals(task.media.getFileKey())) {
                            finishCount++;
                            break;
                        }
                    }
                }
                if (stopCurrentTask) {
                    MediaLoadAction action = new MediaLoadAction(task, 1);
                    actions.add(action);
                    TTVideoEngineLog.i(TAG, "[preload] add action:  stop all"+ action.toString());
                }
            }
        }

        if (stopCurrentTask) {
            TTVideoEngineLog.i(TAG, "[preload] shouldStopAllPreloadTask, return");
            return actions;
        }

        TTVideoEngineLog.i(TAG, "[preload] will start task. preloadEndCount = " + finishCount + ", preload count = " + preloadMediaCount);
        for(IPreloadMedia media: willStartTaskMedias) {
            long preloadSize;
            int taskState;
            long cacheSize;
            long mediaSize = media.getFileSize();
            // -1 marks a media with no existing task.
            taskState = stateMaps.get(media) != null ? stateMaps.get(media) : -1;
            cacheSize = cacheSizeMaps.get(media) != null ? cacheSizeMaps.get(media) : -1;
            if (taskState != -1) {//has a task
                if (taskState != 2) {//is not pause
                    if (taskState != 4 || finishCount < preloadMediaCount) {//is not finished
                        shouldStartPreloadTask = false;
                    } else {
                        shouldStartPreloadTask = true;
                    }
                } else {
                    shouldStartPreloadTask = true;
                }
            } else {
                shouldStartPreloadTask = true;
            }

            // A media starts when it has no task or its task is in state 2. With state 4 it starts
            // only once finishCount reaches preloadMediaCount. Any other state produces no action.
            if (shouldStartPreloadTask) {
                boolean fullCache = false;
                // Example: config.size 800, mFloatSize 100, file size 850. preloadSize is 900 and
                // the cache is compared with min(850, 900) = 850; if the cache is short, the
                // download size becomes 900.
                if (media.getFileSize() > config.size && media.getFileSize() <= config.size + mFloatSize) {
                    preloadSize = config.size + mFloatSize;
                    if (cacheSize >= (mediaSize > 0 ? Math.min(mediaSize, preloadSize) : preloadSize)) {
                        fullCache = true;
                    } else {
                        media.setDownloadSize(config.size + mFloatSize);
                    }
                } else {
                    // Example: config.size 800 and file size 500 give preloadSize 500, while an
                    // unknown size (0 or less) uses 800. The download size set below is
                    // config.size even when the file is smaller.
                    preloadSize = mediaSize > 0 ? Math.min(mediaSize, config.size) : config.size;
                    // The media is skipped only when all selected media are finished, this one is
                    // in state 4 and its cache already covers preloadSize.
                    if (finishCount >= preloadMediaCount && taskState == 4 && cacheSize >= preloadSize) {
                        fullCache = true;
                        TTVideoEngineLog.d(TAG, "[preload] " + "preload finished " + media.getFileKey() + ", media size = " + media.getFileSize() + "， cache size = " + cacheSize + ", config size = " + config.size);
                    } else {
                        media.setDownloadSize(config.size);
                    }
                }

                if (!fullCache) {
                    // The target size is the download size just stored on the media. taskConfig
                    // reads that same value on later probes.
                    MediaLoadTask task = new MediaLoadTask(media, media.getDownloadSize(), 1);
                    MediaLoadAction action = new MediaLoadAction(task, 0);
                    actions.add(action);
                    TTVideoEngineLog.i(TAG, "[preload] add action:  start" + action.toString() + "， target size = " + task.targetSize);
                }
            }
        }

        TTVideoEngineLog.i(TAG, "[preload] last, return");
        return actions;
    }


    /**
     * Returns true (gate open) unless mProbeType is 1 and the playing source's own tasks lag
     * behind mPlayProgress. The start value is 1.0 for a non-empty source and 0.0 otherwise, so
     * with no playing source the gate closes once mPlayProgress is above 0.001.
     */
    private boolean playProgressNotify(List<MediaLoadTask> tasks, String currentPlaySource) {
        if (mProbeType == 1) {
            if (mPlayProgress <= 0.001f) {
                return true;
            }

            float currentTaskProgress = 0.0f;
            if (TextUtils.isEmpty(currentPlaySource)){
                currentTaskProgress = 0.0f;
            } else {
                currentTaskProgress = 1.0f;
            }

            if (currentPlaySource != null) {
                // Lowers the value to the smallest progress among type-0 tasks in state 0 or 1 for
                // this source. Tasks with an empty play source id are logged and skipped.
                for (MediaLoadTask task : tasks) {
                    if (TextUtils.isEmpty(task.media.getPlaySourceId())) {
                        TTVideoEngineLog.e(TAG, "[preload] source id is null, key = " + task.media.getFileKey());
                        continue;
                    }
                    //取当前播放资源的任务中最低的进度
                    if (task.type == 0) {
                        if (task.state == 0 || task.state == 1) {
                            if (task.media.getPlaySourceId().equals(currentPlaySource)) {
                                if (currentTaskProgress > task.progress) {
                                    currentTaskProgress = task.progress;
                                }
                            }
                        }
                    }
                }
            }
            TTVideoEngineLog.i(TAG, "[reload] current play task. progress = " + currentTaskProgress);
            // Example: mPlayProgress 0.3 with current tasks at 0.5 and 0.2 gives 0.2, so the
            // result is false. With no matching task the value stays 1.0 and the gate opens.
            if (mPlayProgress <= currentTaskProgress) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Picks a config by looking only at type-1 tasks. maxMediaSize ends as the smallest download
     * size among them, capped at MAX_PRELOAD_SIZE, and nextMediaSize is the first one's download
     * size. Returns null for a null or empty list, and the first config when no type-1 task
     * exists.
     */
    public PreloadTaskConfig taskConfig(List<MediaLoadTask> tasks) {
        boolean isSuccess;

        if (tasks == null || tasks.size() < 1) {
            return null;
        }

        long maxPreloadSize = MAX_PRELOAD_SIZE;
        long maxMediaSize = maxPreloadSize;
        long nextMediaSize = 0;
        int mediaTaskCount = 0;
        int mediaSuccessCount = 0;
        PreloadTaskConfig resultConfig = null;

        for (MediaLoadTask task : tasks) {
            if (task.type != 1) {
                continue;
            }

            mediaTaskCount++;
            isSuccess = task.state == 4 || task.state == 3;
            if (mediaTaskCount == 1) {
                nextMediaSize = task.media.getDownloadSize();
            }

            maxMediaSize = Math.min(maxMediaSize, task.media.getDownloadSize());
            if (isSuccess) {
                mediaSuccessCount++;
            }
        }

        resultConfig = taskConfigs.get(0);
        if (mediaTaskCount == 0) {
            //get default
            return resultConfig;
        }
        resultConfig = null;

        // When not all tasks finished, configs are walked in order and the first whose size is at
        // most maxMediaSize, while the next one's size exceeds it, is taken; otherwise the last is
        // taken. With sizes 100, 200, 300: maxMediaSize 150 picks 100, and 50 or 350 both fall
        // through to 300.
        if (mediaSuccessCount < mediaTaskCount) {
            for (int i = 0; i < taskConfigs.size(); i++) {
                PreloadTaskConfig item = taskConfigs.get(i);
                if (i == taskConfigs.size() - 1) {
                    resultConfig = item;
                    break;
                }
                PreloadTaskConfig preConfig = null;
                preConfig = taskConfigs.get(i+1);
                if (maxMediaSize < item.size) {
                    continue;
                }

                if (maxMediaSize < preConfig.size) {
                    resultConfig = item;
                    break;
                }
            }
        }

        // When all tasks finished, the first config larger than both maxMediaSize and
        // nextMediaSize is taken. Example: sizes 100, 200, 300 with 150 picks 200; if none is
        // larger, the fallback below takes the last.
        if (mediaSuccessCount == mediaTaskCount) {
            for (PreloadTaskConfig item: taskConfigs) {
                long max = Math.max(maxMediaSize, nextMediaSize);
                if (item.size > max) {
                    resultConfig = item;
                    break;
                }
            }
        }

        if (resultConfig == null) {
            TTVideoEngineLog.d(TAG, "[preload] get last task config");
            resultConfig = taskConfigs.get(taskConfigs.size() - 1);
        }

        return resultConfig;
    }

    /**
     * Stores the list by reference. taskConfig reads it in order and compares neighbouring sizes,
     * so its result depends on how the list is ordered.
     */
    public void setTaskConfigs(List<PreloadTaskConfig> configs){
        this.taskConfigs = configs;
    }
}
