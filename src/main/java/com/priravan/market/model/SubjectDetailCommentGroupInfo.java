/*
 * Groups the comment items of a subject detail page. It extends BaseGroupInfo typed to
 * SubjectDetailCommentInfo and adds a comment count, the owning SubjectInfoNew, and background
 * color and image strings, all through plain getters and setters.
 */
package com.priravan.market.model;

/**
 * 专题详情页中评论和专题Group分类
 * */
public class SubjectDetailCommentGroupInfo
        extends BaseGroupInfo<SubjectDetailCommentInfo> {
    
    /**
     * Integer.MAX_VALUE sits at the top of the int range. No other type code can equal it unless
     * it also uses that maximum.
     */
    public static final int TYPE_SUBJECT_INFO = Integer.MAX_VALUE;
    
    /**
     * The count is stored separately from the group's items and is only changed through
     * setGroupCommentNum.
     */
    private int groupCommentNum = 0;
    private SubjectInfoNew mSubjectInfo;
    private String groupBgColor;
    private String groupBgImg;
    
    public int getGroupCommentNum() {
        return groupCommentNum;
    }
    
    public SubjectInfoNew getSubjectInfo() {
        return mSubjectInfo;
    }
    
    public String getGroupBgColor() {
        return groupBgColor;
    }
    
    public String getGroupBgImg() {
        return groupBgImg;
    }
    
    public void setGroupCommentNum(int num) {
        this.groupCommentNum = num;
    }

    public void setSubjectInfo(SubjectInfoNew subjectInfo) {
        this.mSubjectInfo = subjectInfo;
    }

    public void setGroupBgImg(String groupBgImg) {
        this.groupBgImg = groupBgImg;
    }

    public void setGroupBgColor(String groupBgColor) {
        this.groupBgColor = groupBgColor;
    }
}
