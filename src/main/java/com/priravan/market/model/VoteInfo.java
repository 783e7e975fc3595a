/*
 * Holds a two-sided vote: a description, an id, title and count for each side, and a state taken
 * from the VOTE_STATE_ constants.
 */
package com.priravan.market.model;

public class VoteInfo {
    /**
     * 该页面的投票已活动已结束
     */
    public static final int VOTE_STATE_EXPIRE = 0;
    /**
     * 可进行投票操作
     */
    public static final int VOTE_STATE_ENABLE = 1;
    /**
     * 用户已对该主题投过票
     */
    public static final int VOTE_STATE_ALREAY = 2;

    private String mDescription;
    /**
     * Each side has its own id, title and count. The left and right setters and getters map one to
     * one, with no checks.
     */
    private int mLeftId;
    private String mLeftTitle;
    /**
     * The counts are plain ints that the setters store as given. A negative value is kept, and
     * nothing keeps the two counts in step.
     */
    private int mVoteLeftCnt;
    private int mRightId;
    private String mRightTitle;
    private int mVoteRightCnt;
    private int mVoteState;

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public void setLeftId(int mLeftId) {
        this.mLeftId = mLeftId;
    }

    public void setLeftTitle(String mLeftTitle) {
        this.mLeftTitle = mLeftTitle;
    }

    public void setVoteLeftCnt(int mFostCnt) {
        this.mVoteLeftCnt = mFostCnt;
    }

    public void setRightId(int mRightId) {
        this.mRightId = mRightId;
    }

    public void setRightTitle(String mRightTitle) {
        this.mRightTitle = mRightTitle;
    }

    public void setVoteRightCnt(int mOppoCnt) {
        this.mVoteRightCnt = mOppoCnt;
    }

    public void setVoteState(int mVoteState) {
        this.mVoteState = mVoteState;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getLeftId() {
        return mLeftId;
    }

    public String getLeftTitle() {
        return mLeftTitle;
    }

    public int getVoteLeftCnt() {
        return mVoteLeftCnt;
    }

    public int getRightId() {
        return mRightId;
    }

    public String getRightTitle() {
        return mRightTitle;
    }

    public int getVoteRightCnt() {
        return mVoteRightCnt;
    }

    public int getVoteState() {
        return mVoteState;
    }

    @Override
    public String toString() {
        // Reports every field in declaration order, left side before right, with the raw int
        // state. For example, state 2 prints "voteState=2".
        return "description=" + mDescription + ",leftId=" + mLeftId
                + ",leftTitle=" + mLeftTitle + ",voteLeftCnt=" + mVoteLeftCnt
                + ",rightId=" + mRightId + ",rightTitle=" + mRightTitle
                + ",voteRightCnt=" + mVoteRightCnt + ",voteState=" + mVoteState;
    }

}
