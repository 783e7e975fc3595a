/*
 * Declares the field names and the key for an analysis report. It hooks into the base JSON
 * protocol without changing the request or reading the reply. onMakeRequest passes the input
 * object through untouched, so the request carries only what the base class or the caller placed
 * in it. onParseResponse hands back the status code as its result.
 */
package com.priravan.market.net.protocol.zhiyoo;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p> 数据分析协议</p>
 */
public class AnalysisProtocol extends ZhiyooJSONProtocol {
    public static final String FIELD_PID = "PID";
    public static final String FIELD_DEVICE_ID = "DEVICE_ID";
    public static final String FIELD_IMEI = "IMEI";
    public static final String FIELD_DATE = "DATE";
    public static final String FIELD_IMSI = "IMSI";
    public static final String FIELD_MAC = "MAC";
    public static final String FIELD_SDK = "SDK";
    public static final String FIELD_USER = "USER";
    public static final String FIELD_MODEL = "MODEL";
    public static final String FIELD_RESOLUTIONS = "RESOLUTIONS";
    public static final String FIELD_ABI = "ABI";
    public static final String FIELD_ROM = "ROM";
    public static final String FIELD_VERSION_NAME = "VERSION_NAME";
    public static final String FIELD_VERSION_CODE = "VERSION_CODE";
    public static final String FIELD_CHANNEL = "CHANNEL";

    public static final String FIELD_DATA = "DATA";

    public static final String KEY = "ZHIYOOANALYSIS";
    private static final String DATE_TEMPLATE = "yyyy-MM-dd";
    /**
     * SimpleDateFormat holds mutable state, so using this per-instance formatter from several
     * threads at once needs outside locking.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat(DATE_TEMPLATE, Locale.CHINA);

    public AnalysisProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject input,
                                       Object[] params) throws JSONException {
        return input;
    }

    @Override
    protected int onParseResponse(int statusCode,
                                  JSONObject output, Object[] params) throws JSONException {
        // The output object is ignored, and only the status code goes back to the caller.
        return statusCode;
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
