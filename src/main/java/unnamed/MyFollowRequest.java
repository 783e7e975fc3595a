/*
 * Fetches follow changes since the last stored timestamp under MY_FOLLOW_APP and sorts them into
 * four caller-owned lists. The request sends the stored follow timestamp. The response's TIMESTAMP
 * becomes the new stored value, after the previous value is copied into the login-back slot.
 * DATA_A entries are additions and DATA_D entries removals, and a flag in each entry sends it to
 * either a follow list or a download-follow list.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFollowRequest extends ApiRequest {

    public MyFollowRequest(Context context) {
        super(context);
        mDataPref = AppPrefs.getInstance(context);

    }

    /**
     * Used for the timestamp writes in parseResponseBody; the reads there call
     * AppPrefs.getInstance again.
     */
    public AppPrefs mDataPref = null;

    @Override
    public String getProtocolKey() {
        return "MY_FOLLOW_APP";
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject body, Object[] input) throws JSONException {
        body.put("VERSION", 1);
        //the lastest request's data timestamp
        body.put("TIMESTAMP", AppPrefs.getInstance(context).getFollowAppReqTimestamp());
        return body;
    }

    @Override
    protected int parseResponseBody(int responseCode, JSONObject body, Object[] output) throws JSONException {
        Logger.e("---------------MyFollowProtocol------------------");
        if (body != null) {
            // optLong gives 0 when TIMESTAMP is absent and the boxed value is never null, so the
            // check below always passes and 0 is stored in that case.
            Long timeStamp = body.optLong("TIMESTAMP");
            if (timeStamp != null) {
                Logger.e("----------setting before:-------------");
                Logger.e("----------mDataPref.getFollowReqTimestamp():" + AppPrefs.getInstance(context).getFollowAppReqTimestamp()
                        + "-----mDataPref.getLoginBackFollowTimestamp():" + AppPrefs.getInstance(context).getFollowAppReqTimestampLoginBack());
                // The current timestamp must be copied into the login-back slot before it is
                // overwritten, so one earlier value is kept.
                mDataPref.setFollowAppReqTimestampLoginBack(mDataPref.getFollowAppReqTimestamp());
                mDataPref.setFollowAppReqTimestamp(timeStamp);
                Logger.e("----------setting after:-------------");
                Logger.e("----------mDataPref.getFollowReqTimestamp():" + AppPrefs.getInstance(context).getFollowAppReqTimestamp()
                        + "-----mDataPref.getLoginBackFollowTimestamp():" + AppPrefs.getInstance(context).getFollowAppReqTimestampLoginBack());
            }
            // A non-empty output must hold at least four lists: follows, removed follows, download
            // follows and removed download follows.
            if (output != null && output.length != 0) {
                List<String> listFollow = (List<String>) output[0];
                List<String> listDelFollow = (List<String>) output[1];
                List<String> listDownLoadFollow = (List<String>) output[2];
                List<String> listDownLoadDelFollow = (List<String>) output[3];

                // Returns early only when both keys are absent; if only one is present, getString
                // throws JSONException for the other.
                if (!body.has("DATA_A") && !body.has("DATA_D")) {
                    return responseCode;
                }
                String dataA = body.getString("DATA_A");
                String dataD = body.getString("DATA_D");

                if (!StringUtils.isEmpty(dataA)) {
                    if (listFollow != null && listDownLoadFollow != null) {
                        // DATA_A is a JSON array encoded as a string; a string that cannot be
                        // parsed throws JSONException.
                        JSONArray arrayTempA = new JSONArray(dataA);
                        for (int i = 0; i < arrayTempA.length(); i++) {
                            JSONArray arrayPackageA = arrayTempA.optJSONArray(i);
                            // Each entry is a pair [flag, package]: flag 1 goes to the follow list
                            // and any other value to the download list, e.g. [1,"a.b"] is a follow
                            // and [0,"a.b"] a download follow. Entries whose length is not 2 are
                            // skipped.
                            if (arrayPackageA != null && arrayPackageA.length() == 2) {
                                if (arrayPackageA.optInt(0) == 1) {
                                    listFollow.add(arrayPackageA.optString(1));
                                } else {
                                    listDownLoadFollow.add(arrayPackageA.optString(1));
                                }
                            }
                        }
                    }
                }

                if (!StringUtils.isEmpty(dataD)) {
                    // Removals use the same pair rule; if either target list is null, the whole
                    // section is skipped.
                    if (listDelFollow != null && listDownLoadDelFollow != null) {
                        JSONArray arrayTempD = new JSONArray(dataD);
                        for (int i = 0; i < arrayTempD.length(); i++) {
                            JSONArray arrayPackageD = arrayTempD.optJSONArray(i);
                            if (arrayPackageD != null && arrayPackageD.length() == 2) {
                                if (arrayPackageD.optInt(0) == 1) {
                                    listDelFollow.add(arrayPackageD.optString(1));
                                } else {
                                    listDownLoadDelFollow.add(arrayPackageD.optString(1));
                                }
                            }
                        }
                    }
                }
            }
        }
        return responseCode;
    }

    @Override
    protected int getVersion() {
        return 2;
    }


}
