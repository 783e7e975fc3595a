/*
 * Keeps one shared list of observers that receive vote results for a topic. Observers register and
 * unregister, and notifyVotePostObserver calls each one in registration order with the topic id
 * and score.
 */
package com.priravan.market.control;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

public class VotePostManager {
    
    private static volatile VotePostManager sInstance;
    
    private Context mContext;
    private List<VoteObserver> mVoteObserver;

    public interface VoteObserver {
        public void onVotePostResult(long topicId, int score);
    }
    
    private VotePostManager(Context context) {
        mContext = context;
        mVoteObserver = new LinkedList<VoteObserver>();
    }
    
    /**
     * Only the first call's context is stored; contexts passed in later calls are ignored.
     */
    public synchronized static VotePostManager getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new VotePostManager(context);
        }
        return sInstance;
    }
    
    public void registerVotePostObserver(VoteObserver observer) {
        synchronized (mVoteObserver) {
            // Null observers are ignored, and an observer already in the list is not added twice.
            if (null == observer) {
                return;
            }
            
            if (!mVoteObserver.contains(observer)) {
                mVoteObserver.add(observer);
            }
            return;
        }
        
    }
    
    public void unregisterVotePostObserver(VoteObserver observer) {
        synchronized (mVoteObserver) {
            mVoteObserver.remove(observer);
        }
    }
    
    public void notifyVotePostObserver(long topicId, int score) {
        // Walks the list by index in registration order, reading its size again on each step.
        for (int idx = 0; idx < mVoteObserver.size(); idx++) {
            mVoteObserver.get(idx).onVotePostResult(topicId, score);
        }
    }
}
