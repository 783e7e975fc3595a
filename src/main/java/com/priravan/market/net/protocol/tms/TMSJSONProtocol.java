/*
 * Base for task-system requests. makeRequest wraps a subclass's onMakeRequest fields with device
 * info, the saved sid and pid, and optional filter fields. execute hands that text to the older
 * HTTP engine together with the backup address and the version/key path. parseResponse reads code
 * and msg from the reply and passes the whole object to onParseResponse. request() keeps the final
 * code in mCode for getResultCode. For batches, getInnerReq and onParseInnerResponse let another
 * request carry this one's fields and path, then feed its share of the reply back through the same
 * parser.
 */
package com.priravan.market.net.protocol.tms;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.SystemUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.UcenterProtocolManager;
import com.priravan.market.net.UcenterHttpEngineOld;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.uc.UcenterJsonProtocolOld;
import com.priravan.market.persist.DataPref;
import com.priravan.market.util.BuildOption;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务系统(TMS)协议的父类：JSON 请求体发往 REQUEST_URL + 版本 + "/" + getKey()，响应为 {data: …}。
 * onParseResponse 收到的是 HTTP 状态码和整个响应对象。
 */
public abstract class TMSJSONProtocol extends JSONProtocol {

    public enum EJSON_DATA_TYPE {
        JSONOBJECT, JSONARRAY
    }

    /**
     * Not final, so it can be reassigned at run time, while the backup address is fixed. When
     * SERVER_BASE is set, both resolve to the same SERVER_BASE + "/tms/".
     */
    public static String REQUEST_URL = BuildOption.SERVER_BASE != null ? BuildOption.SERVER_BASE + "/tms/"
            : "http://tms.svc.example/";
    public static final String BAK_REQUEST_URL = BuildOption.SERVER_BASE != null ? BuildOption.SERVER_BASE + "/tms/"
            : "http://tms-bak.svc.example/";

    private static final String FIELD_DEVICE = "device";
    private static final String FIELD_SID = "sid";
    private static final String FIELD_PID = "pid";
    private static final String FIELD_FILTER_FIELDS = "filterFields";

    /** Result of this protocol; inside a batch it is set from the batch reply. */
    protected int mCode;
    /**
     * Set only when a body parses as JSON. It is null if that body has no msg, and a failed or
     * empty reply leaves the previous value in place.
     */
    protected String mResultMessage;

    /**
     * Given to the engine only for cancelable protocols. Once the protocol is canceled, it aborts
     * the request it receives and returns true.
     */
    private UcenterJsonProtocolOld.OperationCallback mHttpOptCallback = new UcenterJsonProtocolOld.OperationCallback() {
        @Override
        public boolean prepareHttpRequest(HttpRequestBase request) {
            if (isCanceled() && request != null) {
                request.abort();
            }
            return isCanceled();
        }
    };

    public TMSJSONProtocol(Context context) {
        super(context);
    }

    /**
     * Path segment placed before the key; for example, key REQ_X gives "v6/REQ_X". Override it to
     * reach another version.
     */
    protected String getRequestVersion() {
        return "v6";
    }

    protected EJSON_DATA_TYPE getJsonDataType() {
        return EJSON_DATA_TYPE.JSONOBJECT;
    }

    /** Response fields the server is asked to return, or null for all. */
    protected String[] getFilterFields() {
        return null;
    }

    protected boolean isGZip() {
        return false;
    }

    @Override
    public int request() {
        // Keeps the base class's outcome so getResultCode reports this stored value.
        mCode = super.request();
        return mCode;
    }

    @Override
    public int getResultCode() {
        return mCode;
    }

    /** The server's message of the last reply. */
    public String getResultMessage() {
        return mResultMessage;
    }

    @Override
    protected JSONObject makeRequest() {
        try {
            JSONObject json = new JSONObject();
            // Common fields go in first, so a subclass's onMakeRequest can replace any of them by
            // putting the same name.
            json.put(FIELD_DEVICE, getDeviceJson(mContext));
            DataPref dataPref = DataPref.getInstance(mContext);
            json.put(FIELD_SID, dataPref.getSID());
            json.put(FIELD_PID, dataPref.getPID());
            String[] filterFields = getFilterFields();
            // With no filter list, the filterFields key is left out altogether.
            if (filterFields != null) {
                JSONArray array = new JSONArray();
                for (String field : filterFields) {
                    array.put(field);
                }
                json.put(FIELD_FILTER_FIELDS, array);
            }
            return onMakeRequest(json, mInput);
        } catch (Exception e) {
            // Any exception, including one thrown by onMakeRequest, is logged and produces a null
            // request.
            LogUtils.e(e);
            return null;
        }
    }

    /** The request of this protocol inside a batch: its fields and its path. */
    protected JSONObject getInnerReq() throws JSONException {
        // Unlike makeRequest, this adds no device, sid or pid fields. It holds only the subclass
        // fields plus the relative path, e.g. {"url": "v6/KEY", ...}.
        JSONObject json = onMakeRequest(new JSONObject(), mInput);
        json.put("url", getRequestVersion() + "/" + getKey());
        return json;
    }

    protected int onParseInnerResponse(int statusCode, JSONObject response) throws JSONException {
        // A batch item's part of the reply goes through the same onParseResponse and mOutput as a
        // single call would.
        return onParseResponse(statusCode, response, mOutput);
    }

    @Override
    protected Object[] execute(String json) {
        // The path is passed separately from the base address. The cancel callback is passed only
        // when isCancelable() is true.
        Object[] resp = UcenterHttpEngineOld.getInstance(mContext).executeTmsPost(json, BAK_REQUEST_URL,
                getRequestVersion() + "/" + getKey(), isCancelable() ? mHttpOptCallback : null, isGZip());
        // A null engine result becomes CODE_HTTP_ERROR with no body, so the caller always gets a
        // two-element array.
        return resp != null ? resp : new Object[] { CODE_HTTP_ERROR, null };
    }

    @Override
    protected int parseResponse(int statusCode, String response, boolean cacheExpired) {
        // A 200 without text counts as a JSON error; any other status is returned unchanged.
        if (response == null) {
            return statusCode == CODE_HTTP_OK ? CODE_JSON_ERROR : statusCode;
        }
        try {
            JSONObject json = new JSONObject(response);
            // the reply is {code, msg, data}: its code is the result, its msg the text to show
            mResultMessage = json.optString("msg", null);
            // If the reply has no code, the HTTP status is used instead. For example, {"data":{}}
            // after HTTP 200 passes 200 on.
            return onParseResponse(json.optInt("code", statusCode), json, mOutput);
        } catch (Exception e) {
            LogUtils.e(e);
        }
        // Reached when the text is not a JSON object or when onParseResponse throws.
        return CODE_JSON_ERROR;
    }

    /**
     * Fields are added in order. If one throws, those already put are kept and the rest are
     * skipped, so the object can be partial but is never null.
     */
    public static JSONObject getDeviceJson(Context context) {
        JSONObject result = new JSONObject();
        try {
            result.put("deviceid", UcenterProtocolManager.getIMEI(context));
            result.put("os", "android");
            result.put("os_ver", android.os.Build.VERSION.RELEASE);
            result.put("net_type", UcenterProtocolManager.getNetType(context));
            result.put("appversion", MarketApplication.getVersionCode());
            result.put("channel", MarketApplication.getChannelCode());
            result.put("device_type", android.os.Build.MODEL);
            result.put("net_server", UcenterProtocolManager.getNetOP(context));
            result.put("screen", UcenterProtocolManager.getScreenSize(context));
            result.put("imsi", SystemUtils.getIMSI(context));
            result.put("mac", SystemUtils.getWifiMacAddress(context));
            result.put("sdk", android.os.Build.VERSION.SDK_INT);
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return result;
    }
}
