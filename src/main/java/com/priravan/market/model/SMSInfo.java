package com.priravan.market.model;

/**
 * Describes one text message job: its content, where it goes, how many to send, and the interval
 * between sends. The fields are public, so they can be set without the setters.
 */
public class SMSInfo {
    /**
     * 发送的短信内容
     */
    public String content;
    /**
     * 发送给的地址
     */
    public String destAddress;
    /**
     * 间隔时间
     */
    public int interval;
    /**
     * 发送条数
     */
    public int sendCount;

    /**
     * @return the destAddress
     */
    public String getDestAddress() {
        return destAddress;
    }

    /**
     * 发送的短信内容
     *
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * 发送短信的条数
     *
     * @return
     */
    public int getSendCount() {
        return sendCount;
    }

    /**
     * 间隔时间
     *
     * @return the interval
     */
    public int getInterval() {
        return interval;
    }

    /**
     * @param destAddress the destAddress to set
     */
    public void setDestAddress(String destAddress) {
        this.destAddress = destAddress;
    }

    /**
     * @param content the content to set
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * @param sendCount the sendCount to set
     */
    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    /**
     * @param interval the interval to set
     */
    public void setInterval(int interval) {
        this.interval = interval;
    }
}
