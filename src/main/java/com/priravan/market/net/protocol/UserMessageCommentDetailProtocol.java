/*
 * Uses the same request and parsing as AppCommentDetailProtocol, but under its own
 * USER_MESSAGE_DETAIL_LIST key and with isCacheEnabled returning false.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

/**
 * 记录用户 或是 官方通知的消息列表详细信息.
 */
public class UserMessageCommentDetailProtocol extends AppCommentDetailProtocol {

    private static final String KEY = "USER_MESSAGE_DETAIL_LIST";

    public UserMessageCommentDetailProtocol(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected boolean isCacheEnabled() {
        // 不做缓存
        return false;
    }

}
