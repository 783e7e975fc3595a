/*
 * Comment-list protocol for subject details that reuses AbstractCommentProtocol for building
 * requests and parsing. It supplies only the SUBJECT_DETAIL_COMMENTS_LIST key and protocol type 1,
 * and turns caching off.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.SubjectDetailCommentGroupInfo;

public class SubjectDetailCommentListProtocol extends AbstractCommentProtocol<SubjectDetailCommentGroupInfo> {
    public static final String KEY = "SUBJECT_DETAIL_COMMENTS_LIST";

    public SubjectDetailCommentListProtocol(Context context) {
        super(context);
    }

    @Override
    protected int getProtocolType() {
        return 1;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected boolean isCacheEnabled() {
        return false;
    }
}
