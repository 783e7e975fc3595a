/*
 * Stores each pre-download record as one row in the conn_pd table of the assist database, holding
 * only an _id key and a single encrypted text column. infoToString packs a PreDownloadInfo into a
 * positional JSON array and encrypts it with Des3Util, and stringToInfo decrypts and unpacks that
 * array. getData and getContentValues use this pair to move records through the AbstractTable
 * base. The two methods must agree on every array position, so a field added to one must be added
 * at the same index in the other. queryData and updateTimes address rows by the record's id.
 */
package com.priravan.market.persist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.model.PreDownloadInfo;
import com.priravan.market.util.Des3Util;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class TablePreDownload extends AbstractTable<PreDownloadInfo>{
    /**
     * Lazily created shared instance; see getInstance.
     */
    private static TablePreDownload epserviceDB;
    /**
     * Only two columns exist, so no field of the record can be filtered in SQL, and rows can be
     * selected by _id alone.
     */
    private Column[] mColumns = new Column[] {
            Column.makeIntegerPK(FIELD_ID, false),
            // 扩展字段，这个字段中存放所有与 predownload类相关的，除_id的所有数据
            Column.makeText(FIELD_VALUES)
    };
    public static final String FIELD_ID = "_id";
    public static final String FIELD_VALUES="data";

    public static final String TABLE_NAME = "conn_pd";

    public TablePreDownload(AbstractDBHelper abstractDBHelper) {
        super(abstractDBHelper);
    }

    @Override
    protected Column[] getColumns() {
        return mColumns;
    }

    /**
     * 返回单例对象
     */
    public static TablePreDownload getInstance(Context context) {

        // The outer check skips locking once the instance exists. The inner check, made under the
        // class lock, stops two threads that both saw null from each creating an instance.
        if (epserviceDB == null) {
            synchronized (TablePreDownload.class) {
                if (epserviceDB == null) {
                    AnzhiAssistDB instance = AnzhiAssistDB.getInstance(context);
                    epserviceDB = new TablePreDownload(instance);
                }
            }
        }
        return epserviceDB;
    }

    @Override
    protected int getCreateVersion() {
        return 2;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * No upgrade steps are defined, so an existing table keeps its schema whatever the old
     * version.
     */
    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
    /**
     * Returns null when the cursor lacks the data column; otherwise it returns the decoded record.
     * The id is taken from _id because infoToString does not put it inside the encrypted string.
     */
    @Override
    public PreDownloadInfo getData(Cursor cursor) {
        PreDownloadInfo info = null;
        int columnIndex = cursor.getColumnIndex(FIELD_VALUES);
        if(columnIndex!=-1){
            String str=cursor.getString(columnIndex);
            info=stringToInfo(str);
          columnIndex=cursor.getColumnIndex(FIELD_ID);
            if(columnIndex!=-1){
                info.setId(cursor.getLong(columnIndex));
            }
        }

        return info;
    }

    /**
     * Looks up the single row whose _id equals the record's id; no other field of the argument is
     * used.
     */
    public PreDownloadInfo queryData(PreDownloadInfo preDownloadInfo){
        String where=null;
        where=FIELD_ID+"="+preDownloadInfo.getId();
        return findOne(where);
    }

    /**
     * @return 更新的行数
     */
    public int updateTimes(PreDownloadInfo preinfo){
        // Despite the method's name, the whole record is re-encoded and written over the data
        // column of the row with the same _id, so every field is saved, not only the counts.
        String data=infoToString(preinfo);
        String where=null;
        where=FIELD_ID+"="+preinfo.getId();
        return set(FIELD_VALUES,data,where);

    }
    /**
     * 把数据存放到JSON格式的字符串中(将json字符串加密)
     */
    public static String infoToString(PreDownloadInfo roomInfo) {
        // Array layout: 0 show timing, 1 parameter array, 2 interval, 3 times, 4 end time, 5
        // timestamp, 6 actual times, 7 APK path, 8 opt flag, 9 package name, 10 version code, 11
        // install-recommend flag as 1 or 0. stringToInfo reads the same positions.
        JSONArray jsonArray = new JSONArray();
        //预下载类型
        jsonArray.put(roomInfo.getShowTiming());
        //预下载参数列表（封装到数组中）
        JSONArray paramsArray = new JSONArray();
        // The parameter array depends on the timing. Timing 1 puts each package name from the set,
        // 3 puts the seconds-after-launch value (30 gives [30]), and 2 puts the general-jump
        // value. Any other timing, or a null package set, leaves the array empty.
        switch (roomInfo.getShowTiming()) {
            case 1:
                Set<String> pkgNameSet = roomInfo.getPkgNameSet();
                if (pkgNameSet != null) {
                    // 依次加入每个APP
                    for (String item: pkgNameSet) {
                        paramsArray.put(item);
                    }
                }
                break;
            case 3:
                paramsArray.put(roomInfo.getSecondsAftLaunch());
                break;
            case 2:
                paramsArray.put(roomInfo.getmGeneralJump());
                break;
            default:
                break;
        }
        jsonArray.put(paramsArray);
        jsonArray.put(roomInfo.getInterval());
        jsonArray.put(roomInfo.getTimes());
        jsonArray.put(roomInfo.getEndTime());
        jsonArray.put(roomInfo.getmTimeStamp());
        jsonArray.put(roomInfo.getActualTimes());
        jsonArray.put(roomInfo.getApkPath());
        jsonArray.put(roomInfo.getOptFlag());
        jsonArray.put(roomInfo.getPkgName());
        jsonArray.put(roomInfo.getVersionCode());
        jsonArray.put(roomInfo.isInstallRecommend() ? 1 : 0);
        // Encrypted with the same key string that stringToInfo decrypts with; the two must match
        // or stored rows cannot be read back.
        return Des3Util.encrypt(jsonArray.toString(), "fd34wf355PDff07g33eP8act");
    }

    /**
     * 从jsonArray 格式的加密字符串中解析数据
     */
    public  static PreDownloadInfo stringToInfo(String dataStr) {
        // This object is returned in every path. Empty decrypted content leaves every field at its
        // default, and a JSONException leaves only the fields set before it.
        PreDownloadInfo roomInfo = new PreDownloadInfo();
        try {
            String decryptContent = Des3Util.decrypt(dataStr, "fd34wf355PDff07g33eP8act");
            if(StringUtils.isEmpty(decryptContent)){
                return roomInfo;
            }
            JSONArray jsonArray = new JSONArray(decryptContent);
            for(int i = 0; i < jsonArray.length(); i++) {
                roomInfo.setShowTiming(jsonArray.optInt(0));
                //预下载参数列表（封装到数组中）
                JSONArray paramsArray = jsonArray.optJSONArray(1);
                //如果为空，直接提示并进行下次循环
                if (paramsArray == null) {
                    LogUtils.e(" predownload param is null!");
                    // Skipping here also skips positions 2 to 11, so a record without a parameter
                    // array keeps only its show timing.
                    continue;
                }
                int timingType = roomInfo.getShowTiming();
                switch (timingType) {
                    case 1:
                        // 获取监听启动的APP列表
                        Set<String> pkgNameSet = new HashSet<String>();
                        // Collecting into a HashSet drops duplicate package names and does not
                        // keep their order.
                        for (int m = 0; m < paramsArray.length(); m++) {
                            String spItem = paramsArray.optString(m);
                            pkgNameSet.add(spItem);
                        }
                        roomInfo.setPkgNameSet(pkgNameSet);
                        break;
                    case 3:
                        roomInfo.setSecondsAftLaunch(paramsArray.optLong(0));
                        break;
                    case 2:
                        // optJSONObject gives null when position 0 of the parameters is not a JSON
                        // object.
                        roomInfo.setmGeneralJump(paramsArray.optJSONObject(0));
                        break;
                    default:
                        break;
                }
                roomInfo.setInterval(jsonArray.optLong(2));
                roomInfo.setTimes(jsonArray.optInt(3));
                roomInfo.setmEndTime(jsonArray.optLong(4));
                roomInfo.setmTimeStamp(jsonArray.optLong(5));
                roomInfo.setActualTimes(jsonArray.optInt(6));

                roomInfo.setApkPath(jsonArray.optString(7));
                roomInfo.setOptFlag(jsonArray.optInt(8));

                roomInfo.setPkgName(jsonArray.optString(9));
                roomInfo.setVersionCode(jsonArray.optInt(10));
                // Only 1 maps to true; 0, a missing value or any other number gives false.
                roomInfo.setInstallRecommend(jsonArray.optInt(11) == 1 ? true : false);
            }

        } catch (JSONException e) {
            LogUtils.e(e);
        }
        return roomInfo;
    }
    /**
     * Writes the id into _id explicitly, because the encrypted data never contains it.
     */
    @Override
    protected ContentValues getContentValues(PreDownloadInfo preDownloadInfo) {
        ContentValues values=new ContentValues();
        values.put(FIELD_ID, preDownloadInfo.getId());
        String str=infoToString(preDownloadInfo);
        values.put(FIELD_VALUES,str);
        return values;
    }
}
