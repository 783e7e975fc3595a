/*
 * Keeps custom push records in SQLite, each row holding an integer id plus the whole record as a
 * Des3-encrypted JSON string. infoToString packs a CustomPushInfo into a JSON array under the
 * "DATA" key and encrypts it; stringToInfo decrypts and unpacks it by the same array positions, so
 * the two must change together. AbstractTable handles rows as these encrypted strings:
 * getContentValues decodes each one only to fill the id column, and getData returns the stored
 * string as is. queryData and updateTimes work on a CustomPushInfo by matching its id against the
 * id column.
 */
package com.priravan.market.persist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.common.util.StringUtils;
import com.priravan.market.model.CustomPushInfo;
import com.priravan.market.util.Des3Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableCustomPush extends AbstractTable<String> {

    public static final String TABLE_NAME = "conn_externalpush_new";
    public static final String FIELD_ID = "_id";// int
    public static final String FIELD_VALUES = "data";// String

    private static TableCustomPush epserviceDB;

    private Column[] mColumns = new Column[] {
            // data：Des3 加密后的 jsonString
            Column.makeIntegerPK(FIELD_ID, false), Column.makeText(FIELD_VALUES),
    };

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from building two; the first caller's
     * Context picks the AnzhiAssistDB helper.
     */
    public static TableCustomPush getInstance(Context context) {
        if (null == epserviceDB) {
            synchronized (TableCustomPush.class) {
                if (null == epserviceDB) {
                    AnzhiAssistDB helper = AnzhiAssistDB
                            .getInstance(context);
                    epserviceDB = new TableCustomPush(helper);
                }
            }
        }
        return epserviceDB;
    }

    public TableCustomPush(AbstractDBHelper helper) {
        super(helper);
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected Column[] getColumns() {
        return mColumns;
    }

    @Override
    protected int getCreateVersion() {
        return 2;
    }

    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public String getData(Cursor c) {
        return c.getString(c.getColumnIndex(FIELD_VALUES));
    }

    /**
     * Only the argument's id is used: for id 7 the filter is "_id=7", and the stored string found
     * is decoded into a new object; an empty result gives null.
     */
    public CustomPushInfo queryData(CustomPushInfo customPushInfo) {
        CustomPushInfo cpushInfo = null;
        String strFilter = FIELD_ID + "=" + customPushInfo.getId();
        String dataString = findOne(strFilter);
        if (!StringUtils.isEmpty(dataString)) {
            cpushInfo = stringToInfo(dataString);
        }
        return cpushInfo;
    }

    /**
     * Rewrites the whole encrypted payload of the row with the same id, so every field of data is
     * stored, not only the counts; the return value is whatever set returns.
     */
    public int updateTimes(CustomPushInfo data) {
        String values = infoToString(data);
        String strFilter = FIELD_ID + "=" + data.getId();
        return set(FIELD_VALUES, values, strFilter);
    }

    /**
     * Array positions are the storage format: 0 id, 1 package name, 2 show timing, 3 times, 4
     * start time, 5 end time, 6 timestamp, 7 dismiss time, 8 actual times, 9 game-assistant flag.
     */
    public static String infoToString(CustomPushInfo data) {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(data.getId());
        jsonArray.put(data.getPackageName());
        jsonArray.put(data.getShowTiming());
        jsonArray.put(data.getTimes());
        jsonArray.put(data.getStartTime());
        jsonArray.put(data.getEndTime());
        jsonArray.put(data.getmTimeStamp());
        jsonArray.put(data.getmDismissTime());
        jsonArray.put(data.getActualTimes());
        // Stored as 1 or 0; stringToInfo reads it back as true only when position 9 equals 1.
        jsonArray.put(data.isGameAssistant() ? 1 : 0);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("DATA", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = Des3Util.encrypt(jsonObject.toString(),
                "DES3_KEY_PLACEHOLDER_24B");

        return result;

    }

    /**
     * Never returns null: when decryption gives an empty string, the JSON is malformed or "DATA"
     * is absent, the object comes back as newly constructed; a short array leaves later fields at
     * the org.json defaults, 0 or an empty string.
     */
    public static CustomPushInfo stringToInfo(String data) {
        CustomPushInfo ci = new CustomPushInfo();
        try {
            // The string is decrypted twice, once for this emptiness test and once for parsing,
            // with the same key string that infoToString encrypts with.
            if (!StringUtils
                    .isEmpty(Des3Util.decrypt(data, "DES3_KEY_PLACEHOLDER_24B"))) {
                JSONObject json = new JSONObject(Des3Util.decrypt(data,
                        "DES3_KEY_PLACEHOLDER_24B"));
                JSONArray jsonArray = json.optJSONArray("DATA");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ci.setId(jsonArray.optInt(0));
                        ci.setPackageName(jsonArray.optString(1));
                        ci.setShowTiming(jsonArray.optInt(2));
                        ci.setTimes(jsonArray.optInt(3));
                        ci.setStartTime(jsonArray.optLong(4));
                        ci.setmEndTime(jsonArray.optLong(5));
                        ci.setmTimeStamp(jsonArray.optLong(6));
                        ci.setmDismissTime(jsonArray.optLong(7));
                        ci.setActualTimes(jsonArray.optInt(8));
                        ci.setGameAssistant(jsonArray.optInt(9) == 1);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ci;
    }

    @Override
    protected ContentValues getContentValues(String data) {
        String values = data;
        // The id column is taken from the decoded payload so it matches the id inside the
        // encrypted data; the data column gets the string unchanged.
        CustomPushInfo ci = stringToInfo(data);
        ContentValues cv = new ContentValues();
        cv.put(FIELD_ID, ci.getId());
        cv.put(FIELD_VALUES, values);
        return cv;
    }
}
