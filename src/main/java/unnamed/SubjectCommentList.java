/*
 * Extends GenericList of comment records with the subject's id, title, full info object, a comment
 * type and a separate comment count. The inherited list holds the comments, and the added fields
 * describe the subject they belong to.
 */
package unnamed;

import com.priravan.market.model.SubjectDetailCommentInfo;
import com.priravan.market.model.SubjectInfoNew;

/**
 * <p>主题评论列表类</p>
 */
public class SubjectCommentList extends GenericList<SubjectDetailCommentInfo> {

    private String subjectId;// 总主题id
    private String subjectTitle;// 总主题标题
    /**
     * Stored by reference beside the id and title, which are set separately and are not read from
     * it.
     */
    private SubjectInfoNew subjectInfo;
    /**
     * Starts at 0 until setCommentType is called, and no values are checked.
     */
    private int commentType = 0;// 评论类型
    /**
     * Total comments of the section as the server reports it; the list may hold fewer.
     */
    private int commentCount;

    public int getCommentType() {
        return commentType;
    }

    public SubjectInfoNew getSubjectInfo() {
        return subjectInfo;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public String getSubjectTitle() {
        return subjectTitle;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public void setSubjectInfo(SubjectInfoNew subjectInfo) {
        this.subjectInfo = subjectInfo;
    }

    public void setSubjectTitle(String subjectTitle) {
        this.subjectTitle = subjectTitle;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int count) {
        commentCount = count;
    }

}
