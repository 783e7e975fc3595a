/*
 * Sends one notification carrying an id, a package name and a task time under the
 * NOTIFY_MASTER_WEB_TASK key. onMakeRequest reads these from param indexes 0, 1 and 2 in that
 * order.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDetailMasterTaskProtocol extends JSONProtocol {

    public static final String KEY = "NOTIFY_MASTER_WEB_TASK";

    private static final String ID = "ID";
    private static final String PKG = "PKG";
    private static final String TASK_TIME = "TASK_TIME";

    public AppDetailMasterTaskProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject jsonObj, Object[] param)
            throws JSONException {
        jsonObj.put(ID, param[0]);
        jsonObj.put(PKG, param[1]);
        jsonObj.put(TASK_TIME, param[2]);
        return jsonObj;
    }

    @Override
    protected int onParseResponse(int status, JSONObject jsonObj,
                                  Object[] output) throws JSONException {

        // The reply body is not read and 0 is returned whatever the status, so this value does not
        // reflect the server's answer.
        return 0;
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
