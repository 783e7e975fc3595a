/*
 * Syncs the user's followed items by timestamp. The request sends the follow timestamp saved from
 * the last parsed reply. The reply's TIMESTAMP becomes the new stored value, and the previous
 * value moves into the login-back timestamp. When lists are passed in args, the DATA_A and DATA_D
 * entries are sorted into follow and unfollow lists for the two ID kinds.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.persist.DataPref;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFollowsProtocol extends JSONProtocol {

    public static final String KEY = "MY_FOLLOW_APP";
    /**
     * Both constructors set this DataPref, and the timestamp writes go through it; the reads call
     * DataPref.getInstance(mContext).
     */
    public DataPref pref = null;

    public static final String VERSION = "VERSION";
    public static final String TIMESTAMP = "TIMESTAMP";
    public static final String DATA_A = "DATA_A";
    public static final String DATA_D = "DATA_D";

    public MyFollowsProtocol(Context pContext) {
        super(pContext);
        pref = DataPref.getInstance(pContext);
    }

    public MyFollowsProtocol(Context context, String deviceSign) {
        super(context, deviceSign);
        pref = DataPref.getInstance(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject pReq, Object[] pArgs)
            throws JSONException {
        // VERSION is always 1, and TIMESTAMP is the value stored by the previous onParseResponse.
        pReq.put(VERSION, 1);
        pReq.put(TIMESTAMP, DataPref.getInstance(mContext)
                .getFollowReqTimestamp());
        return pReq;
    }

    @Override
    protected int onParseResponse(int pState, JSONObject pRsp, Object[] pArgs)
            throws JSONException {
        LogUtils.e("---------------MyFollowProtocol------------------");
        if (pRsp != null) {
            // optLong returns 0 when TIMESTAMP is missing, so a reply without it stores 0 as the
            // new request timestamp.
            Long timestamp = pRsp.optLong(TIMESTAMP);
            if (timestamp != null) {
                LogUtils.e("----------setting before:-------------");
                LogUtils.e("----------mDataPref.getFollowReqTimestamp():"
                        + DataPref.getInstance(mContext)
                                .getFollowReqTimestamp()
                        + "-----mDataPref.getLoginBackFollowTimestamp():"
                        + DataPref.getInstance(mContext)
                                .getLoginBackFollowTimestamp());
                // The order matters: the old request timestamp is copied into the login-back slot
                // before it is overwritten. For example, a stored 100 and a reply of 250 leave
                // login-back at 100 and the request timestamp at 250.
                pref.setLoginBackFollowTimestamp(pref
                        .getFollowReqTimestamp());
                pref.setFollowReqTimestamp(timestamp);

                LogUtils.e("----------setting after:-------------");
                LogUtils.e("----------mDataPref.getFollowReqTimestamp():"
                        + DataPref.getInstance(mContext)
                                .getFollowReqTimestamp()
                        + "-----mDataPref.getLoginBackFollowTimestamp():"
                        + DataPref.getInstance(mContext)
                                .getLoginBackFollowTimestamp());

            }
            // When given, pArgs must hold four Lists in this order: followed A IDs, followed D
            // IDs, unfollowed A IDs, unfollowed D IDs. Each A or D pair is filled only when both
            // of its lists are non-null.
            if (pArgs != null && pArgs.length != 0) {

                List followAIds = (List) pArgs[0];
                List followDIds = (List) pArgs[1];
                List unfollowAIds = (List) pArgs[2];
                List unfollowDIds = (List) pArgs[3];

                if (pRsp.has(DATA_A) || pRsp.has(DATA_D)) {
                    // Each section is read as a string and parsed as a JSON array, so an empty
                    // value skips that section and a malformed one throws JSONException out of
                    // this method.
                    String dataA = pRsp.optString(DATA_A);
                    String dataD = pRsp.optString(DATA_D);

                    if (!StringUtils.isEmpty(dataA) && followAIds != null
                            && unfollowAIds != null) {
                        JSONArray dataAs = new JSONArray(dataA);
                        for (int i = 0; i < dataAs.length(); i++) {

                            JSONArray oneData = dataAs.optJSONArray(i);
                            // Each entry is a two-element [flag, id]; flag 1 means followed and
                            // any other flag means unfollowed. For example, [[1,a],[0,b]] adds a
                            // to the follow list and b to the unfollow list. Entries of any other
                            // length are skipped.
                            if (oneData != null && oneData.length() == 2) {
                                if (oneData.optInt(0) == 1) {
                                    followAIds.add(oneData.optString(1));
                                } else {
                                    unfollowAIds.add(oneData.optString(1));
                                }
                            }
                        }
                    }

                    if (!StringUtils.isEmpty(dataD) && followDIds != null
                            && unfollowDIds != null) {
                        JSONArray dataDs = new JSONArray(dataD);
                        for (int i = 0; i < dataDs.length(); i++) {

                            JSONArray oneData = dataDs.optJSONArray(i);
                            if (oneData != null && oneData.length() == 2) {
                                if (oneData.optInt(0) == 1) {
                                    followDIds.add(oneData.optString(1));
                                } else {
                                    unfollowDIds.add(oneData.optString(1));
                                }
                            }
                        }
                    }
                }
            }

        }
        // The incoming state is returned unchanged whether or not the reply was null.
        return pState;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected int getVersion() {
        return 2;
    }

}
