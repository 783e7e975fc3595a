/*
 * Holds one row of the feedback conversation: the message text, its date, who replied, and a type
 * code telling the user's own message apart from a system reply. HEAD_TYPE adds a third code, and
 * headUrl and cornerUrl carry image links. All values are stored as given, and the date stays a
 * string.
 */
package com.priravan.market.model;

/**
 * 意见反馈界面的明细记录
 *
 */
public class FeedbackDetailInfo {

    public static final int SELF_REPLY_TYPE = 0;/**我反馈的意见*/
    public static final int SYSTEM_REPLY_TYPE = 1;/**系统回复*/
    private String msgContent;//消息内容
    private String msgDate;//回复时间
    private String msgReplyer;//回复者
    /**
     * Also compared against HEAD_TYPE (2); the setter accepts any int without checking.
     */
    private int msgReplyType;//0为我反馈的意见,1为系统回复
    
    public static final int HEAD_TYPE = 2;
    private String headUrl;
    private String cornerUrl;
    
    
    public String getMsgContent() {
        return msgContent;
    }
    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }
    public String getMsgDate() {
        return msgDate;
    }
    public void setMsgDate(String msgDate) {
        this.msgDate = msgDate;
    }
    public String getMsgReplyer() {
        return msgReplyer;
    }
    public void setMsgReplyer(String msgReplyer) {
        this.msgReplyer = msgReplyer;
    }
    public int getMsgReplyType() {
        return msgReplyType;
    }
    public void setMsgReplyType(int msgReplyType) {
        this.msgReplyType = msgReplyType;
    }
    public String getHeadUrl() {
        return headUrl;
    }
    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }
    public String getCornerUrl() {
        return cornerUrl;
    }
    public void setCornerUrl(String cornerUrl) {
        this.cornerUrl = cornerUrl;
    }
}
