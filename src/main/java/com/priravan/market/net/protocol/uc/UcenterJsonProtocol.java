/*
 * Base for user-center calls that yield a T. request() has the subclass fill the business fields
 * and adds the session token where required. It then encrypts the plain text, signs it, and calls
 * executePost. executePost sends the request, records code and msg, and asks the subclass's
 * onResponse to build T from data. Results stay in mCode, mCodeDesc, mResponse and mData for
 * getData and getCodeDesc. A 200 whose T is user info also replaces the saved sid. cancel() sets a
 * flag checked before sending and aborts a request already registered through the shared callback.
 */
package com.priravan.market.net.protocol.uc;

import android.content.Context;
import android.text.TextUtils;

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.control.UcenterProtocolManager;
import com.priravan.market.model.AnzhiUserInfo;
import com.priravan.market.net.UcenterHttpEngine;
import com.priravan.market.persist.DataPref;
import com.priravan.market.util.BuildOption;
import com.priravan.market.util.Des3Util;

import java.security.MessageDigest;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

/**
 * 用户中心协议的父类：请求 {serviceId, serviceVersion, serviceType, data, sign}，其中 data 为 3DES
 * 加密的业务数据；响应 {code, msg, data}。
 */
public abstract class UcenterJsonProtocol<T> {

    /**
     * Called by the HTTP engine with its request; the return value reports whether the protocol
     * has been canceled.
     */
    public interface OperationCallback {
        boolean prepareHttpRequest(HttpRequestBase request);
    }

    /** 用户中心地址 */
    public static final String REQUEST_URL = BuildOption.SERVER_BASE != null ? BuildOption.SERVER_BASE + "/uc/"
            : "http://uc.svc.example/";
    /**
     * HTTPS address of the same service, which subclasses such as the login protocol return from
     * getRequestUrl.
     */
    public static final String REQUEST_URL_HTTPS = BuildOption.SERVER_BASE != null ? BuildOption.SERVER_BASE + "/uc/"
            : "https://uc.svc.example/";
    /** 备份域名，UcenterHttpEngine 通过它的重定向取得可用地址 */
    public static final String BAK_REQUEST_URL = BuildOption.SERVER_BASE != null ? BuildOption.SERVER_BASE + "/uc/"
            : "http://uc-bak.svc.example/";

    /** 业务数据的 3DES 密钥 */
    protected static final String DATA_SECRET = "UC_DATA_SECRET_KEY_24B_X"; // PLACEHOLDER

    private static final String SERVICEID = "serviceId";
    private static final String SERVICEVERSION = "serviceVersion";
    private static final String SERVICETYPE = "serviceType";
    private static final String SERVICE_VERSION = "1.0";
    private static final String DATA = "data";
    private static final String SIGN = "sign";
    private static final String CODE = "code";
    private static final String MSG = "msg";
    /**
     * The same name the subclasses use, so a subclass that puts sessiontoken itself prevents the
     * automatic one from being added.
     */
    private static final String SESSIONTOKEN = "sessiontoken";
    private static final String LOGINNAME = "loginName";

    protected Context mContext;
    /**
     * Holds 0 until a reply is parsed, -100 when the engine returns no text, and otherwise the
     * reply's code.
     */
    protected int mCode;
    protected String mCodeDesc;
    protected JSONObject mResponse;
    protected T mData;

    /**
     * Volatile so that a cancel() on one thread is seen by executePost and the callback on
     * another.
     */
    private volatile boolean mCanceled;
    /**
     * Last request handed to the callback, kept so cancel() can abort a request that has already
     * started.
     */
    private HttpRequestBase mHttpRequest;
    private OperationCallback mHttpOptCallback = new OperationCallback() {
        @Override
        public synchronized boolean prepareHttpRequest(HttpRequestBase request) {
            if (mCanceled && request != null) {
                request.abort();
            }
            mHttpRequest = request;
            return mCanceled;
        }
    };

    public UcenterJsonProtocol(Context context) {
        mContext = context;
    }

    public static String getDataRequestUrl() {
        return REQUEST_URL;
    }

    public static String getBakDataRequestUrl() {
        return BAK_REQUEST_URL;
    }

    /** 用户中心地址，配置下发的地址优先 */
    public String getRequestUrl() {
        // A non-empty configured URL replaces REQUEST_URL; the login subclass bypasses this by
        // overriding the method.
        String url = DataPref.getInstance(mContext).getSDKMainUrl();
        return StringUtils.isEmpty(url) ? REQUEST_URL : url;
    }

    /**
     * Prefix between the base URL and the token; for example, "v5/" with token onceregister gives
     * the path "v5/onceregister".
     */
    protected String getUrlVersion() {
        return "";
    }

    public abstract String getUrlToken();

    public abstract void creatDataJson(JSONObject data) throws Exception;

    public abstract T onResponse(int code, JSONObject data) throws Exception;

    /** 请求中是否附带签名 */
    public boolean isputSign() {
        return true;
    }

    /** 成功后是否用响应中的会话更新本地用户的 sid */
    public boolean isuPdataUserInfo() {
        return true;
    }

    /** 请求中是否附带当前用户的会话 */
    protected boolean isCheckSid() {
        return false;
    }

    protected boolean isCancelable() {
        return false;
    }

    public int request() {
        try {
            JSONObject dataJson = new JSONObject();
            // Subclass fields are filled first, so the session fields below can replace them when
            // isCheckSid() is true.
            creatDataJson(dataJson);
            DataPref dataPref = DataPref.getInstance(mContext);
            if (isCheckSid()) {
                dataJson.put(SESSIONTOKEN, dataPref.getSID());
                dataJson.put(LOGINNAME, dataPref.getUserName());
            } else if (!dataJson.has(SESSIONTOKEN) && !StringUtils.isEmpty(dataPref.getSID())) {
                // 其余请求也带上已保存的会话：用户中心据此识别用户（如 validatelogin 校验会话是否在线）
                dataJson.put(SESSIONTOKEN, dataPref.getSID());
            }
            LogUtils.d("req data :" + getUrlToken());
            // The encrypted data and the signature are both built from this one plain text, so the
            // sign covers the unencrypted fields.
            String data = dataJson.toString();

            JSONObject requestJson = new JSONObject();
            requestJson.put(SERVICEID, UcenterProtocolManager.SERVICE_ID);
            requestJson.put(SERVICEVERSION, SERVICE_VERSION);
            requestJson.put(SERVICETYPE, UcenterProtocolManager.SERVICE_TYPE);
            requestJson.put(DATA, Des3Util.encrypt(data, DATA_SECRET));
            if (isputSign()) {
                // Lowercase hex MD5 of the plain data followed by APP_SECRET.
                requestJson.put(SIGN, md5Hex(data + UcenterProtocolManager.APP_SECRET));
            }
            return executePost(requestJson);
        } catch (Exception e) {
            // Any failure while building, encrypting, sending or parsing is logged, and request
            // returns whatever mCode holds at that point.
            LogUtils.e(e);
        }
        return mCode;
    }

    protected int executePost(JSONObject data) throws Exception {
        // A canceled protocol sends nothing and returns its current code.
        if (mCanceled) {
            return mCode;
        }
        String path = getUrlVersion() + getUrlToken();
        // The engine receives both the chosen URL and the backup URL with the same path. It also
        // receives the sign read back from the request, which is null when unsigned.
        String resultStr = new UcenterHttpEngine(mContext.getApplicationContext()).executePost(data.toString(),
                UcenterProtocolManager.APP_KEY, data.optString(SIGN, null), getRequestUrl() + path,
                BAK_REQUEST_URL + path, isCancelable() ? mHttpOptCallback : null);
        if (!TextUtils.isEmpty(resultStr)) {
            mResponse = new JSONObject(resultStr);
            mCode = mResponse.optInt(CODE);
            mCodeDesc = mResponse.optString(MSG);
            JSONObject dataJson = mResponse.optJSONObject(DATA);
            // A reply without a data object gives onResponse an empty object, so subclasses can
            // read fields with opt methods without null checks.
            mData = onResponse(mCode, dataJson != null ? dataJson : new JSONObject());
            // Only code 200 with a non-empty sid updates the stored session; a subclass returning
            // false from isuPdataUserInfo leaves it unchanged.
            if (mCode == 200 && isuPdataUserInfo() && mData instanceof AnzhiUserInfo) {
                String sid = ((AnzhiUserInfo) mData).getSid();
                if (!StringUtils.isEmpty(sid)) {
                    DataPref.getInstance(mContext).setSID(sid);
                }
            }
        } else {
            // onResponse is not called here, so mData keeps any value from an earlier call.
            mCode = -100;
            mCodeDesc = mContext.getString(R.string.service_connection_error_title);
        }
        return mCode;
    }

    public T getData() {
        return mData;
    }

    public String getCodeDesc() {
        return mCodeDesc;
    }

    public void setCodeDesc(String codeDesc) {
        mCodeDesc = codeDesc;
    }

    protected long getSysTime() {
        return System.currentTimeMillis();
    }

    /**
     * Sets the flag, then runs an already registered request through the callback, which aborts it
     * because the flag is now set.
     */
    public void cancel() {
        mCanceled = true;
        if (mHttpRequest != null) {
            mHttpOptCallback.prepareHttpRequest(mHttpRequest);
        }
    }

    /**
     * Each byte is masked to 0..255 and written as two lowercase hex digits (0x0A becomes "0a"),
     * giving 32 characters.
     */
    private static String md5Hex(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
