/*
 * Keeps the user's gifts in the my_gifts table, mapping each GiftInfo field to a column and back.
 * The constructor is private, so the table is reached only through a single instance that is
 * created lazily on the AnzhiDB helper. updateInfo syncs the table with two lists from the caller:
 * gifts to insert when their gid is not stored yet, and gifts whose rows are deleted by gid.
 * onUpgrade adds the type, app id and SDK range columns to databases older than version 10, using
 * the same SDK defaults as the column definitions.
 */
package com.priravan.market.persist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.common.util.LogUtils;
import com.priravan.market.model.GiftInfo;

import java.util.List;

public class TableMyGift extends AbstractTable<GiftInfo> {
    
    public static final String  TABLE_NAME = "my_gifts";

    // 礼包ID 
    public static final String FIELD_GID = "gid";
    // 礼包名称  
    public static final String FIELD_GIFT_NAME = "gift_name";
    // 礼包ICON 
    public static final String FIELD_ICON_URL = "icon_url";
    // 礼包 KEY 
    public static final String FIELD_KEY = "key";
    //礼包状态码 
    public static final String FIELD_STATE = "state";
    // 时间戳 
    public static final String FIELD_TIMESTEMP = "timestemp";
    // 使用范围 
    public static final String FIELD_USE_RANGE = "use_range";
    // 礼包剩余数量 
    public static final String FIELD_SURPLUS = "surplus";
    // 过期时间
    public static final String FIELD_END_TIME = "end_time";
    // 获取时间
    public static final String FIELD_OBTAIN_TIME = "obtain_time";
    // 是否已经读取了礼包内容   0未读   1已读
    public static final String FIELD_ISREADED = "isreaded";
    // 游戏包名 
    public static final String FIELD_GAME_PACKAGE = "game_package";
    // 礼包类型 
    public static final String FIELD_GIFT_TYPE = "gift_type";
    // 游戏ID
    public static final String FIELD_APP_ID = "aid";
    // 最小版本
    public static final String FIELD_MINSDK_VER = "minsdk_ver";
    //最大版本 
    public static final String FIELD_MAXSDK_VER = "maxsdk_ver";
    // 主键 
    public static final String FIELD_ID = "_id";
    
    /**
     * The SDK bounds default to 0 and Integer.MAX_VALUE, the widest range an int allows; onUpgrade
     * gives existing rows the same two defaults.
     */
    private Column[] mColumn = new Column[] { 
            Column.makeIntegerPK(FIELD_ID, true),
            Column.makeText(FIELD_GID, false ,true ).setHasIndex(true),
            Column.makeText(FIELD_GIFT_NAME, false ,false ),
            Column.makeText(FIELD_ICON_URL, false ,false ),
            Column.makeText(FIELD_KEY, false , false),
            Column.makeText(FIELD_STATE, false , false),
            Column.makeText(FIELD_TIMESTEMP, false , false),
            Column.makeText(FIELD_USE_RANGE, false , false ),
            Column.makeInteger(FIELD_SURPLUS, false , false ),
            Column.makeInteger(FIELD_END_TIME, false , false ),
            Column.makeInteger(FIELD_OBTAIN_TIME , false , false),
            Column.makeInteger(FIELD_ISREADED , false , false),
            Column.makeText(FIELD_GAME_PACKAGE , false  , false),
            Column.makeInteger(FIELD_GIFT_TYPE , false  , false),
            Column.makeInteger(FIELD_APP_ID, false , false),
            Column.makeInteger(FIELD_MINSDK_VER, false ,true, 0),
            Column.makeInteger(FIELD_MAXSDK_VER, false ,true, Integer.MAX_VALUE),
    };
    
    
  
    
    /**
     * Set once by getInstance; later calls return this same object.
     */
    public static TableMyGift sInstance;

    public static synchronized TableMyGift getInstance(Context mContext) {
        if (sInstance == null) {
            AnzhiDB db = AnzhiDB.getInstance(mContext);
            sInstance = new TableMyGift(db);
        }
        return sInstance;

    }

    private TableMyGift(AbstractDBHelper db) {
        super(db);
    }

    @Override
    protected int getCreateVersion() {
        return 6;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected Column[] getColumns() {
        return mColumn;
    }
    
    /**
     * Each gift in add is looked up by its escaped gid and inserted only when no row matches, so a
     * gift already stored is not inserted again. The remove list is turned into one IN clause and
     * deleted in a single remove call.
     */
    public void updateInfo(List<GiftInfo> add,List<GiftInfo> remory){
        if(add != null && add.size() >=0 ) {
           for(GiftInfo data : add){
               // sqlEscapeString wraps the id in single quotes and doubles any quote inside it, so
               // gid 12 becomes gid='12', matching the text column.
               GiftInfo info = findOne(FIELD_GID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(data.getGiftId())));
               if(info == null){
                   add(data);
               }
           }
        }
        if(remory != null && remory.size() >=0) {
            // For remove ids 7 and 9 the loop builds " in ('7','9')", which is then appended to
            // gid; the comma is skipped after the last element.
            StringBuilder sb = new StringBuilder();
            sb.append(" in (");
            for(int i =0; i < remory.size();i++){
                sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(remory.get(i).getGiftId())));
                if(i !=remory.size() -1){
                    sb.append(",");
                }
            }
            sb.append(")");
            remove(FIELD_GID+sb.toString());
        }
    }

    @Override
    protected ContentValues getContentValues(GiftInfo giftInfo) {
        ContentValues values = new ContentValues();
        values.put(FIELD_GID, giftInfo.getGiftId());
        values.put(FIELD_GIFT_NAME, giftInfo.getGiftName());
        values.put(FIELD_ICON_URL, giftInfo.getIconUrl());
        values.put(FIELD_KEY, giftInfo.getKey());
        values.put(FIELD_STATE, giftInfo.getState());
        values.put(FIELD_TIMESTEMP, giftInfo.getTimestemp());
        values.put(FIELD_USE_RANGE, giftInfo.getUseRange());
        values.put(FIELD_SURPLUS, giftInfo.getSurplus());
        values.put(FIELD_END_TIME, giftInfo.getEndTime());
        values.put(FIELD_OBTAIN_TIME, giftInfo.getObtainTime());
        // The boolean read flag is stored as 1 or 0.
        values.put(FIELD_ISREADED, giftInfo.isReaded() ? 1 : 0);
        values.put(FIELD_GAME_PACKAGE, giftInfo.getGamePkg());
        values.put(FIELD_GIFT_TYPE, giftInfo.getGiftType());
        values.put(FIELD_APP_ID, giftInfo.getAid());
        values.put(FIELD_MINSDK_VER, giftInfo.getMinSdk());
        values.put(FIELD_MAXSDK_VER, giftInfo.getMaxSdk());
        return values;
    }

    @Override
    public GiftInfo getData(Cursor cur) {
        GiftInfo  info = new GiftInfo();
        int index = cur.getColumnIndex(FIELD_GID);
        if (index != -1) {
            info.setGiftId(cur.getString(index));
        }
        index = cur.getColumnIndex(FIELD_GIFT_NAME);
        if (index != -1) {
            info.setGiftName(cur.getString(index));
        }
        index = cur.getColumnIndex(FIELD_ICON_URL);
        if (index != -1) {
            info.setIconUrl(cur.getString(index));
        }
        index = cur.getColumnIndex(FIELD_KEY);
        if (index != -1) {
            info.setKey(cur.getString(index));
        }
        index = cur.getColumnIndex(FIELD_STATE);
        if (index != -1) {
            info.setState(cur.getString(index));
        }
        index = cur.getColumnIndex(FIELD_TIMESTEMP);
        if (index != -1) {
            info.setTimestemp(cur.getString(index));
        }
        index = cur.getColumnIndex(FIELD_USE_RANGE);
        if (index != -1) {
            info.setUseRange(cur.getString(index));
        }
        index = cur.getColumnIndex(FIELD_SURPLUS);
        if (index != -1) {
            info.setSurplus(cur.getString(index));
        }
        index = cur.getColumnIndex(FIELD_END_TIME);
        if (index != -1) {
            info.setEndTime(cur.getString(index));
        }
        index = cur.getColumnIndex(FIELD_OBTAIN_TIME);
        if (index != -1) {
            info.setObtainTime(cur.getLong(index));
        }
        index = cur.getColumnIndex(FIELD_ISREADED);
        if (index != -1) {
            // Only a stored 1 counts as read; any other value gives unread.
            info.setReaded(cur.getInt(index)==1);
        }
        index = cur.getColumnIndex(FIELD_GAME_PACKAGE);
        if (index != -1) {
            info.setGamePkg(cur.getString(index));
        }
        index = cur.getColumnIndex(FIELD_GIFT_TYPE);
        if (index != -1) {
            info.setGiftType(cur.getInt(index));
        }
        index = cur.getColumnIndex(FIELD_APP_ID);
        if (index != -1) {
            info.setAid(cur.getInt(index));
        }
        index = cur.getColumnIndex(FIELD_MINSDK_VER);
        if (index != -1) {
            info.setMinSdk(cur.getInt(index));
        }
        index = cur.getColumnIndex(FIELD_MAXSDK_VER);
        if (index != -1) {
            info.setMaxSdk(cur.getInt(index));
        }
        return info;
    }


    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs for any database older than version 10, whatever newVersion is.
        if(oldVersion < 10){
            // All four alters share one try, so the first one that throws skips the rest. Both
            // Exceptions and other Throwables are logged and not rethrown, so the upgrade carries
            // on.
            try{
                db.execSQL("alter table my_gifts add gift_type INTEGER default 2");
                db.execSQL("alter table my_gifts add aid INTEGER");
                db.execSQL("alter table my_gifts add minsdk_ver integer not null default 0");
                db.execSQL("alter table my_gifts add maxsdk_ver ineger not null default 2147483647");
            }catch(Exception e){
                LogUtils.e(e);
            }catch(Throwable e){
                LogUtils.e(e);
            }
        }
    }

}
