/*
 * Carries a search feedback code, no more matches or a sensitive query, together with the tip text
 * shown for that code.
 */
package com.priravan.market.model;

public class SearchResultFeedback {

    /**
     * 没有更多匹配结果
     */
    public static final int NOMATCH = 0;
    /**
     * 搜索内容包含敏感词
     */
    public static final int SENSITIVE = 1;

    /**
     * 搜索反馈的类型
     */
    private int feedbackType;
    /**
     * 对应feedbackType，此字段会有不同的显示内容
     */
    private String tips;

    public int getFeedbackType() {
        return feedbackType;
    }

    /**
     * Any int is stored; NOMATCH and SENSITIVE are the codes defined here.
     */
    public void setFeedbackType(int feedbackType) {
        this.feedbackType = feedbackType;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

}
