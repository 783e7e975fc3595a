// Stand-in for the ByteDance TTVideoEngine SDK (com.ss.ttvideoengine), which no registry serves.
package com.ss.ttvideoengine.preload;

/** An action on a task: 0 start, 1 stop. */
public class MediaLoadAction {
    public MediaLoadTask task;
    public int action;

    public MediaLoadAction(MediaLoadTask task, int action) {
        this.task = task;
        this.action = action;
    }

    @Override
    public String toString() {
        return "action = " + action + ", key = " + (task.media == null ? null : task.media.getFileKey());
    }
}
