/*
 * Groups app comments through BaseGroupInfo and adds a count of regular items, starting at 0, that
 * is stored as given rather than computed from the list.
 */
package com.priravan.market.model;

public class AppCommentGroupInfo extends BaseGroupInfo<AppCommentInfo>{

    /**
     * 正常Item总数量
     */
    private int groupCommentNum = 0;

    public int getGroupCommentNum() {
        return groupCommentNum;
    }

    public void setGroupCommentNum(int groupCommentNum) {
        this.groupCommentNum = groupCommentNum;
    }

}
