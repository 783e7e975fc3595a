/*
 * Loads the play-phone thread list through the parent thread-list handling, and additionally reads
 * vote data from each thread row.
 */
package com.priravan.market.net.protocol.zhiyoo;

import android.content.Context;

import com.priravan.market.model.zhiyoo.CommonInfo;

import org.json.JSONArray;

public class PlayPhoneListProtocol extends ThreadListProtocol {

    public PlayPhoneListProtocol(Context context) {
        super(context);

    }

    public static final String KEY = "PLAY_PHONE_LIST";

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected CommonInfo parserOneThreadInfo(JSONArray json) {
        CommonInfo info = super.parserOneThreadInfo(json);
        // In this list, the vote fields of a row start at column 11.
        parserVoteInfo(info, json, 11);
        return info;
    }

    @Override
    public String getCacheFileName(Object... objects) {
        return super.getCacheFileName(objects);
    }

}
