/*
 * Fetches the skin (theme) list, saves the raw reply in DataPref and turns it into ThemeInfo
 * entries in a caller-supplied list. The request sends a required version and a timestamp from
 * params, plus the SIM serial from SystemUtils. On a 200 reply the list is cleared and a built-in
 * default theme is added first. The timestamp, the whole reply and the silent-download flag are
 * then saved, and each DATA row becomes a ThemeInfo whose exists flag comes from AppManager.
 * getVersion reports protocol version 2.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.StringUtils;
import com.priravan.common.util.SystemUtils;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.ThemeInfo;
import com.priravan.market.persist.DataPref;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkinListProtocol extends JSONProtocol {

    public static final String KEY = "SKIN_LIST_REQ";
    
    public static final String REQUIRED_VERSION = "REQUIRED_VERSION" ;
    
    public static final String TIMESTAMP = "TIMESTAMP";
    
    public static final String SSN = "SSN";
    
    public static final String DATA = "DATA";
    private static final String SILENT_DOWNLOAD = "SILENT_DOWNLOAD";
    private static final String SKP_RED = "SKP_RED";

    /**
     * Obtained once in the constructor and written on every successful parse.
     */
    private DataPref mPref;
    
    /**
     * Used for the SIM serial lookup and for getting the AppManager.
     */
    private Context mContext;
    
    public SkinListProtocol(Context context) {
        super(context);
        mPref = DataPref.getInstance(context);
        mContext = context;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject jo, Object[] params)
            throws JSONException {
        
        // params[0] and params[1] are sent as given, with no type check.
        jo.put(REQUIRED_VERSION, params[0]);
        jo.put(TIMESTAMP, params[1]);
        String simSN = SystemUtils.getSimSN(mContext);
        jo.put(SSN, simSN);
        
        return jo;
    }

    @Override
    protected int onParseResponse(int errCode, JSONObject jo, Object[] params)
            throws JSONException {

        // Unchecked cast. If the list is null, nothing is parsed or saved, even on a 200 reply.
        List<ThemeInfo> output = (List<ThemeInfo>)params[0];
        if(200 == errCode && output != null){
            // clear output
            output.clear();
            
            // add default theme information
            ThemeInfo defaultTheme = new ThemeInfo();
            // The default entry with id 0 always comes first, so the list holds one item even when
            // DATA is empty.
            defaultTheme.setAid(0);
            defaultTheme.setPackageName("cn.ralrenex.market.skin.default");
            defaultTheme.setLogoUrl("cn.ralrenex.market.skin.default");
            defaultTheme.setExists(true);
            output.add(defaultTheme);
            
            // get timestamp
            long timestamp = jo.getLong(TIMESTAMP);
            
            mPref.setSkinTimestamp(timestamp);
            //皮肤数据
            String data = jo.getString(DATA);
            // The whole reply object is stored, not just the DATA string.
            mPref.setSkinData(jo.toString());
            
            //皮肤更新是否显示通知栏
            int slient = jo.optInt(SILENT_DOWNLOAD);
            // Only the value 1 counts as silent; a missing field reads as 0 and so as not silent.
            mPref.setSkinSlientDownload(slient==1);
            
            AppManager am = AppManager.getInstance(mContext);
            if(!StringUtils.isEmpty(data)){
                JSONArray ja = new JSONArray(data);
                for (int i = 0; i < ja.length(); i++) {
                    JSONArray tempJa = ja.getJSONArray(i);
                    ThemeInfo temp = new ThemeInfo();
                    // Each DATA row is a positional array: id, name, package, icon URL, version
                    // code, size, download URL, version name, logo URL, MD5. The post-increment
                    // walks slots 0 to 9 in that order, so inserting a field shifts every later
                    // one.
                    int arrayIndex = 0;
                    // The get slots (id, name, package, icon, download URL) are required and throw
                    // JSONException when missing. The opt slots default to 0 or an empty string.
                    temp.setAid(tempJa.getLong(arrayIndex++));
                    temp.setAppName(tempJa.getString(arrayIndex++));
                    temp.setPackageName(tempJa.getString(arrayIndex++));
                    temp.setIconUrl(tempJa.getString(arrayIndex++));
                    temp.setAppVersionCode(tempJa.optInt(arrayIndex++));
                    temp.setAppSize(tempJa.optLong(arrayIndex++));
                    temp.setIntegrateUrl(tempJa.getString(arrayIndex++));
                    temp.setAppVersionName(tempJa.optString(arrayIndex++, ""));
                    temp.setLogoUrl(tempJa.optString(arrayIndex++));
                    temp.setMd5(tempJa.optString(arrayIndex++));
                    // SKP_RED is read from the top-level reply, not from the row, so every theme
                    // gets the same download flag, defaulting to 0.
                    int flag = jo.optInt(SKP_RED, 0);
                    temp.setDownloadFlg(flag);
                   
                    // AppManager checks each parsed theme, and its answer sets the exists flag.
                    boolean isExist = am.isSkinExists(temp);
                    temp.setExists(isExist);
                    output.add(temp);
                }    
            }
            
        }
        return errCode;
    }
    
    @Override
    protected int getVersion() {
        return 2;
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
