package com.priravan.market.analysis.path;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of a doubly linked navigation path. Each node keeps one active next node and a list of
 * earlier next nodes, so a branch can be switched back in without being rebuilt.
 */
public abstract class PathNode {

	public static final int DEFAULT_SAVE_NEXT_COUNT = 5;

	public static final int NONE = 0;
	public static final int SPECIAL = -1;
	public static final int UNDEFINED = 1 << 16;

	protected long mCode;
	protected long mDepth;
	protected PathNode mPrev;
	protected PathNode mCurrentNext;
	protected List<PathNode> mSavedNext;

	/**
	 * The depth starts at 0. The caller sets it through setDepth.
	 */
	public PathNode(PathNode prev, long code) {
		this.mPrev = prev;
		this.mCode = code;
		this.mDepth = 0;
	}

	public long getCode() {
		return mCode;
	}

	public Object getKey() {
		return mCode;
	}

	/**
	 * 从最底层开始的深度，最底层的深度（depth）为0
	 */
	public long getDepth() {
		return mDepth;
	}

	public void setDepth(long depth) {
		this.mDepth = depth;
	}

	/**
	 * 获取当前处于路径上的下一个节点,如果不存在，返回null.
	 */
	public PathNode next() {
		return mCurrentNext;
	}

	/**
	 * 获取当前节点的前一个节点，如果不存在，返回null
	 */
	public PathNode prev() {
		return mPrev;
	}

	/**
	 * 设置下一个节点
	 * 
	 * @param node
	 */
	public void setNext(PathNode node) {
		// Linking a node also points its prev back at this node, so both directions stay
		// consistent.
		if (node != null) {
			node.mPrev = this;
			this.mCurrentNext = node;
		} else if (mCurrentNext != null) {
			mCurrentNext.mPrev = null;
			mCurrentNext = null;
		}
	}

	/**
	 * 设置下一个节点为指定的key对应的节点，如果找不到，保存当前节点并置空，返回false
	 * 
	 * @param key
	 */
	public boolean alterNext(Object key) {
		// mCurrentNext may be null here, for a node without a next node or after a miss.
		if (mCurrentNext != null && mCurrentNext.getKey().equals(key)) {
			return true;
		}

		if (mSavedNext != null) {
			PathNode node = null;
			for (int i = 0; i < mSavedNext.size(); i++) {
				node = mSavedNext.get(i);
				if (node.getKey().equals(key)) {
					// This is a swap: the active node takes the found node's slot, so the saved
					// list keeps its size. With no active node, the found node leaves the list.
					if (mCurrentNext != null) {
						mSavedNext.set(i, mCurrentNext);
					} else {
						mSavedNext.remove(i);
					}
					mCurrentNext = node;
					return true;
				}
			}
		} else {
			// The saved list is created only on the first miss.
			mSavedNext = new ArrayList<PathNode>(DEFAULT_SAVE_NEXT_COUNT);
		}

		// On a miss the active branch is kept for later, and next() then returns null until
		// setNext is called. Nothing checks for an existing entry with the same key, so repeated
		// misses can store duplicates.
		if (mCurrentNext != null) {
			mSavedNext.add(mCurrentNext);
		}
		mCurrentNext = null;

		return false;
	}

}
