/*
 * Fetches the auto-install prompt text, the system installer package names and a timestamp, and
 * stores all three in DataPref. The request adds no fields of its own, and nothing is returned
 * through outputs.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.persist.DataPref;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Title: <br/> 静默版本更新 OR 自动安装提示信息 获取</p>
 */
public class AutoInstallInfoProtocol extends JSONProtocol{
    /**
     * Key
     */
    private static final String KEY = "AUTO_INSTALL_INFO";
    
    /**
     * 获取数据的时间戳
     */
    private static final String TIMESTAMP = "TIMESTAMP";
    
    private static final String SYSTEM_INSTALL_PACKAGE_NAME = "SYSTEM_INSTALL_PACKAGE_NAME";
    
    private static final String AUTO_INSTALL_STEP_TEXT = "AUTO_INSTALL_STEP_TEXT";
    
    /**
     * 中文
     */
    public static final String FIELD_LANG_CH = "LANG_CN";
    
    /**
     * 英文
     */
    public static final String FIELD_LANG_EN = "LANG_EN";
    
    /**
     * 繁体
     */
    public static final String FIELD_LANG_TW = "LANG_ZH_HK";

    public AutoInstallInfoProtocol(Context context) {
        super(context);
    }

    /* (non-Javadoc)
     * @see com.priravan.market.net.protocol.JSONProtocol#onMakeRequest(org.json.JSONObject, java.lang.Object[])
     */
    @Override
    protected JSONObject onMakeRequest(JSONObject srcJson, Object[] args)
            throws JSONException {
        // No fields beyond what JSONProtocol adds are sent.
        return srcJson;
    }

    /* (non-Javadoc)
     * @see com.priravan.market.net.protocol.JSONProtocol#onParseResponse(int, org.json.JSONObject, java.lang.Object[])
     */
    @Override
    protected int onParseResponse(int code, JSONObject json, Object[] args)
            throws JSONException {
        // Values are stored only for code 200; any other code leaves the stored values as they
        // were.
        if(code == 200){
                
                // Missing fields overwrite the stored values with "" for the text fields and 0 for
                // the timestamp.
                DataPref.getInstance(mContext).setAutoInstallNoteText
                (json.optString(AUTO_INSTALL_STEP_TEXT));

                DataPref.getInstance(mContext).setAutoInstallPackageNames
                (json.optString(SYSTEM_INSTALL_PACKAGE_NAME));

                // The stored timestamp is the server's TIMESTAMP value, kept for later requests to
                // read.
                DataPref.getInstance(mContext).setAnzhiAutoInstallTimestamp
                    (json.optLong(TIMESTAMP));
        }
        return code;
    }

    /* (non-Javadoc)
     * @see com.priravan.market.net.protocol.JSONProtocol#getKey()
     */
    @Override
    public String getKey() {
        return KEY;
    }

}
