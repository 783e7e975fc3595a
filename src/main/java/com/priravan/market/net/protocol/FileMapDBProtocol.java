/*
 * Fetches the changes to the file-map database since a timestamp and fills a FileMapList with
 * added, deleted and updated entries. The request sends the first input element as TIMES_STAMP.
 * Changes are applied only when the body's CODE is 200: the returned timestamp is saved to
 * preferences, then the three change arrays are read. Added and updated rows are positional arrays
 * that parseFileItemInfo turns into FileMapInfo objects.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.FileMapInfo;
import com.priravan.market.model.FileMapList;
import com.priravan.market.persist.DataPref;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取文件目录信息数据库更新协议
 */
public class FileMapDBProtocol extends JSONProtocol {
    private static final String KEY = "FILE_MAP_DB_UPDATE";
    /**
     * One key used both for the request and for the response.
     */
    public static final String TIMESTAMP = "TIMES_STAMP";
    /**
     * DATA_A and DATA_U carry rows of added and updated entries; DATA_D carries plain ids to
     * delete.
     */
    public static final String DATA_A = "DATA_A";
    public static final String DATA_D = "DATA_D";
    public static final String DATA_U = "DATA_U";
    public FileMapDBProtocol(Context context) {
        super(context);
    }
    
    @Override
    protected JSONObject onMakeRequest(JSONObject input, Object[] mInput) throws JSONException {
        input.put(TIMESTAMP, mInput[0]);
        return input;
    }

    @Override
    protected int onParseResponse(int resultCode, JSONObject output, Object[] mInput) throws JSONException {
        if (output == null) {
            return resultCode;
        }
        // CODE inside the body is checked separately from resultCode. A missing CODE reads as 0,
        // and then nothing is saved or added.
        int code = output.optInt("CODE");
        if (200 == code) {
            
            // Saved before the lists are filled and even when all three arrays are empty. A
            // missing timestamp is saved as 0.
            DataPref.getInstance(mContext).setClearDBLastUpdateTime(output.optLong(TIMESTAMP));
            // On this path the first element of the parse input must be a FileMapList.
            FileMapList fileMapList = (FileMapList) mInput[0];
            
            JSONArray jsonDataA = output.optJSONArray(DATA_A);
            // A missing array counts as zero rows.
            int addArrayCnt = (jsonDataA == null ? 0 : jsonDataA.length());

            for (int i = 0; i < addArrayCnt; i++) {
                JSONArray jsonObj = jsonDataA.optJSONArray(i);
                // A row that isn't an array makes parseFileItemInfo return null, and that null is
                // still passed to addAddItem.
                fileMapList.addAddItem(parseFileItemInfo(jsonObj));

            }
            JSONArray jsonDataD = output.optJSONArray(DATA_D);
            int deleteArrayCnt = (jsonDataD == null ? 0 : jsonDataD.length());
            for (int j = 0; j < deleteArrayCnt; j++) {
                // A delete entry that isn't a number reads as id 0.
                int appId = jsonDataD.optInt(j);
                fileMapList.addDeleteItem(appId);
            }
            JSONArray jsonData = output.optJSONArray(DATA_U);
            int updateArrayCnt = (jsonData == null ? 0 : jsonData.length());

            for (int i = 0; i < updateArrayCnt; i++) {
                JSONArray jsonObj = jsonData.optJSONArray(i);
                fileMapList.addUpdateItem(parseFileItemInfo(jsonObj));
            }
        }
        return resultCode;
    }
    
    /**
     * Positions 0 to 6 are id, category, vendor, Chinese name, English name, package and trash
     * file path. A null row gives null, and missing positions give 0 or empty strings.
     */
    private FileMapInfo parseFileItemInfo(JSONArray jsonObj) {
        FileMapInfo newAppInfo = null;
        if (jsonObj != null) {
            newAppInfo = new FileMapInfo();
            newAppInfo.setId(jsonObj.optInt(0));
            newAppInfo.setCategory(jsonObj.optString(1));
            newAppInfo.setVendor(jsonObj.optString(2));
            newAppInfo.setSoftChinesename(jsonObj.optString(3));
            newAppInfo.setSoftEnglishname(jsonObj.optString(4));
            newAppInfo.setPackageName(jsonObj.optString(5));
            newAppInfo.setTrashFilePath(jsonObj.optString(6));
        }
        return newAppInfo;
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
