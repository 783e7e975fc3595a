/*
 * Fetches a user's wealth from the user/getUserWealthByPid action and copies the reply's pid,
 * points and gifts into a UserWealth the caller passes in. buildData sends the request object on
 * unchanged. handleResult fills the object as a side effect and returns the incoming result code
 * as it came.
 */
package com.priravan.market.net.protocol.tms;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.TmsProtocol;
import unnamed.UserWealth;

public class UserWealthProtocol extends TmsProtocol {

    public UserWealthProtocol(Context context) {
        super(context);
    }

    @Override
    protected String[] getFields() {
        return new String[] { "pid",
                "points",
                "gifts" };
    }

    @Override
    protected int handleResult(int result, JSONObject jobject, Object[] ref)
            throws JSONException {
        // Nothing is filled unless ref holds at least one element. ref[0] must be a UserWealth or
        // the cast throws ClassCastException, and a reply without a "data" object leaves it as it
        // was.
        if (jobject != null && (ref != null && ref.length > 0)) {
            JSONObject jsonObject = jobject
                    .optJSONObject("data");
            if (jsonObject != null) {
                UserWealth mUserWealth = (UserWealth) ref[0];
                mUserWealth.setUserPid(jsonObject
                        .optString("pid"));
                // optLong gives 0 for a missing or non-numeric key, so absent gifts or points read
                // as zero.
                mUserWealth
                        .setGifts(jsonObject
                                .optLong("gifts"));
                mUserWealth
                        .setPoints(jsonObject
                                .optLong("points"));
            }
        }
        return result;
    }

    @Override
    public String getActionName() {
        return "user/getUserWealthByPid";
    }

    @Override
    protected JSONObject buildData(JSONObject jobject, Object[] ref)
            throws JSONException {
        return jobject;
    }

    public @interface FTA {

        ValueType fileType();

        public static enum ValueType {
            String, Int, Long
        }
    }
}
