/*
 * Maps pop-up ad records to and from the pop_ads SQLite table through the shared AbstractTable
 * base. getColumns and getTableName describe the schema, getContentValues flattens a PopAdsInfo
 * into one row, and getData rebuilds a PopAdsInfo from a cursor row. A single instance is shared
 * across the process through getInstance: it is created on the first call and reused afterwards.
 * onUpgrade adds the columns that older databases lack, and the read path tolerates columns
 * missing from a cursor by leaving the matching fields at their defaults.
 */
package com.priravan.market.persist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.common.util.LogUtils;
import com.priravan.market.model.PopAdsInfo;

/**
 * Row mapper for pop ads. The model's id comes from ads_id, while the _id key is left to the
 * database, since getContentValues never writes it.
 */
public class TablePopAds extends AbstractTable<PopAdsInfo> {
    /**
     * Column names are public so that callers can build where clauses and projections against this
     * table. Each string is the name stored in the schema, so changing one breaks reads and writes
     * on databases that already exist.
     */
    public static final String FIELD_ADVERTISEMENT = "advertisement";
    public static final String FIELD_BTN_LABLE = "btn_lable";
    public static final String FIELD_THEME_TYPE = "theme_type";
    public static final String FIELD_LAUNCHINFO = "launchinfo";
    public static final String FIELD_ID = "_id";
    public static final String FIELD_ADS_ID = "ads_id";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_APP_NAME = "app_name";
    public static final String FIELD_PACKAGE_NAME = "package_name";
    public static final String FIELD_ICON_URL = "icon_url";
    public static final String FIELD_ADS_TITLE = "ads_title";
    public static final String FIELD_CLICK_URL = "click_url";
    public static final String FIELD_OPT_FLAG = "opt_flag";
    public static final String FIELD_LAUNCH_PATH = "launch_path";
    public static final String FIELD_APP_ID = "app_id";
    public static final String FIELD_SUBJECT_ID = "subject_id";
    public static final String FIELD_SUBJECT_NAME = "subject_name";
    public static final String FIELD_ACTIVITY_DI = "activity_id";
    public static final String FIELD_ACTION_info = "action_info";
    public static final String FIELD_PAGE_NAME = "page_name";
    public static final String FIELD_OPEN_BROWSER_TYPE = "open_browser_type";
    public static final String FIELD_VERSION_CODE = "version_code";
    public static final String FIELD_BEGIN_TIME = "begin_time";
    public static final String FIELD_END_TIME = "end_time";

    /**
     * The send-back columns are private, so callers reach them only through the three PopAdsInfo
     * send-back getters and setADSSendBackStr.
     */
    private static final String SENDBACK_DISPLAY = "sk_di";
    private static final String SENDBACK_DOWNLOAD = "sk_do";
    private static final String SENDBACK_CLICK = "sk_cl";
    private static final String TABLE_NAME = "pop_ads";
    /**
     * Shared instance, guarded by the class lock that both synchronized getInstance overloads
     * take.
     */
    private static TablePopAds sInstance;


    /**
     * Schema used when the table is created. It must list every column that getContentValues
     * writes, and any column added here for existing installs also needs an ALTER step in
     * onUpgrade.
     */
    private Column[] mColumn = {
            Column.makeIntegerPK(FIELD_ID, true),
            Column.makeInteger(FIELD_ADS_ID, false, true),
            Column.makeInteger(FIELD_TYPE, false, true),
            Column.makeText(FIELD_APP_NAME),
            Column.makeText(FIELD_PACKAGE_NAME),
            Column.makeText(FIELD_ICON_URL),
            Column.makeText(FIELD_ADS_TITLE),
            Column.makeText(FIELD_CLICK_URL),
            Column.makeInteger(FIELD_OPT_FLAG),
            Column.makeText(FIELD_LAUNCH_PATH),
            Column.makeInteger(FIELD_APP_ID),
            Column.makeInteger(FIELD_SUBJECT_ID),
            Column.makeText(FIELD_SUBJECT_NAME),
            Column.makeInteger(FIELD_ACTIVITY_DI),
            Column.makeInteger(FIELD_ACTION_info),
            Column.makeText(FIELD_PAGE_NAME),
            Column.makeInteger(FIELD_OPEN_BROWSER_TYPE),
            Column.makeInteger(FIELD_VERSION_CODE),
            Column.makeInteger(FIELD_BEGIN_TIME,false,false,0),
            Column.makeInteger(FIELD_END_TIME, false, false,0),
            Column.makeText(FIELD_ADVERTISEMENT,false,false),
            Column.makeText(FIELD_BTN_LABLE,false,false),
            Column.makeInteger(FIELD_THEME_TYPE),
            Column.makeText(FIELD_LAUNCHINFO),
            Column.makeText(SENDBACK_DISPLAY),
            Column.makeText(SENDBACK_DOWNLOAD),
            Column.makeText(SENDBACK_CLICK)
    };

    /**
     * Private, so instances come only from getInstance.
     */
    private TablePopAds(AbstractDBHelper abstractDBHelper) {
        super(abstractDBHelper);
    }

    @Override
    protected Column[] getColumns() {
        return mColumn;
    }

    /**
     * Creates the instance with the given helper on the first call only. On later calls the
     * argument is ignored and the existing instance is returned, even if that instance was built
     * from a different helper.
     */
    public static synchronized TablePopAds getInstance(AbstractDBHelper abstractDBHelper) {

        if (sInstance == null) {
            sInstance = new TablePopAds(abstractDBHelper);
        }
        return sInstance;
    }

    /**
     * Resolves the shared AnzhiDB helper only while no instance exists, then delegates to the
     * helper overload. Calling that synchronized overload from here works because the class lock
     * is reentrant.
     */
    public static synchronized TablePopAds getInstance(Context context) {

        if (sInstance == null) {
            AnzhiDB instance = AnzhiDB.getInstance(context);
            sInstance = getInstance(instance);
        }
        return sInstance;
    }

    @Override
    protected int getCreateVersion() {
        return 3;
    }

    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each block runs when the stored version is below its threshold. A database at version 10
        // runs both this block and the send-back block below, while one at version 20 runs only
        // the send-back block.
        if (oldVersion < 17) {
            // All four ALTER statements share one try. If any of them fails, for example because
            // the column already exists, the statements after it are skipped and the error is only
            // logged, so the upgrade carries on.
            try {
                String UPGRADE_SQL_THEME_TYPE = "alter table " + TABLE_NAME + " add "
                        + FIELD_THEME_TYPE + " integer";
                String UPGRADE_SQL_ADVERTISEMENT = "alter table " + TABLE_NAME + " add "
                        + FIELD_ADVERTISEMENT + " text";
                String UPGRADE_SQL_BTN_LABLE = "alter table " + TABLE_NAME + " add "
                        + FIELD_BTN_LABLE + " text";
                String UPGRADE_SQL_LAUNCHINFO = "alter table " + TABLE_NAME + " add "
                        + FIELD_LAUNCHINFO + " text";
                db.execSQL(UPGRADE_SQL_THEME_TYPE);
                db.execSQL(UPGRADE_SQL_ADVERTISEMENT);
                db.execSQL(UPGRADE_SQL_BTN_LABLE);
                db.execSQL(UPGRADE_SQL_LAUNCHINFO);
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
        if (oldVersion < 27) {
            // 添加三个SendBack 字段
            try{
                String sk_di = "alter table "+TABLE_NAME+ " add "+
                        SENDBACK_DISPLAY +" text";
                String sk_do = "alter table "+TABLE_NAME+ " add "+
                        SENDBACK_DOWNLOAD +" text";
                String sk_cl = "alter table "+TABLE_NAME+ " add "+
                        SENDBACK_CLICK +" text";
                // Only SQLException is caught here, so any other exception from these statements
                // propagates out of onUpgrade. The block above, by contrast, catches Exception.
                db.execSQL(sk_di);
                db.execSQL(sk_do);
                db.execSQL(sk_cl);

            }catch (SQLException e){
                LogUtils.e(e);
            }

        }
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Each column is read only if the cursor contains it, since getColumnIndex returns -1
     * otherwise. A query with a partial projection therefore yields an object whose other fields
     * keep PopAdsInfo's defaults.
     */
    @Override
    public PopAdsInfo getData(Cursor cursor) {
        PopAdsInfo popAdsInfo = new PopAdsInfo();
        // The send-back strings stay null when their columns are absent. They are collected first
        // and applied together at the end because the model sets all three in one call.
        String displayedSendBack = null, downloadedSendBack = null, clickedSendBack = null;

        int columnIndex = cursor.getColumnIndex(FIELD_ADS_ID);
        if (columnIndex != -1) {
            // The model id is taken from ads_id, not from the _id row key.
            popAdsInfo.setId(cursor.getLong(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(FIELD_TYPE);
        if (columnIndex != -1) {
            popAdsInfo.setType(cursor.getInt(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(FIELD_APP_NAME);
        if (columnIndex != -1) {
            popAdsInfo.setAppName(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(FIELD_PACKAGE_NAME);
        if (columnIndex != -1) {
            popAdsInfo.setPackageName(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(FIELD_ICON_URL);
        if (columnIndex != -1) {
            popAdsInfo.setIconURL(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(FIELD_ADS_TITLE);
        if (columnIndex != -1) {
            popAdsInfo.setAdsTitle(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(FIELD_CLICK_URL);
        if (columnIndex != -1) {
            popAdsInfo.setClickURL(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(FIELD_OPT_FLAG);
        if (columnIndex != -1) {
            popAdsInfo.setOptFlg(cursor.getInt(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(FIELD_LAUNCH_PATH);
        if (columnIndex != -1) {
            popAdsInfo.setLaunchPath(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(FIELD_APP_ID);
        if (columnIndex != -1) {
            popAdsInfo.setAppId(cursor.getLong(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(FIELD_SUBJECT_ID);
        if (columnIndex != -1) {
            popAdsInfo.setSubjectId(cursor.getLong(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(FIELD_SUBJECT_NAME);
        if (columnIndex != -1) {
            popAdsInfo.setSubjectName(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(FIELD_ACTIVITY_DI);
        if (columnIndex != -1) {
            popAdsInfo.setActivityId(cursor.getLong(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(FIELD_ACTION_info);
        if (columnIndex != -1) {
            popAdsInfo.setInfo(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(FIELD_PAGE_NAME);
        if (columnIndex != -1) {
            popAdsInfo.setPageName(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(FIELD_OPEN_BROWSER_TYPE);
        if (columnIndex != -1) {
            popAdsInfo.setOpenBrowserType(cursor.getInt(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(FIELD_VERSION_CODE);
        if (columnIndex != -1) {
            popAdsInfo.setVersionCode(cursor.getInt(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(FIELD_BEGIN_TIME);
        if(columnIndex != -1){
            popAdsInfo.setBeginTime(cursor.getLong(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(FIELD_END_TIME);
        if(columnIndex != -1){
            popAdsInfo.setEndTime(cursor.getLong(columnIndex));
        }

        // The theme, advertisement, button-label and launch-info columns exist in older databases
        // only after the first upgrade block has run, so the -1 check matters for them as well.
        columnIndex = cursor.getColumnIndex(FIELD_THEME_TYPE);
        if (columnIndex != -1) {
            popAdsInfo.setThemeType(cursor.getInt(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(FIELD_ADVERTISEMENT);
        if (columnIndex != -1) {
            popAdsInfo.setAdvertising(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(FIELD_BTN_LABLE);
        if (columnIndex != -1) {
            popAdsInfo.setBtnLable(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(FIELD_LAUNCHINFO);
        if (columnIndex != -1) {
            popAdsInfo.setLaunchInfoStr(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(SENDBACK_DISPLAY);
        if(columnIndex != -1)
            displayedSendBack = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndex(SENDBACK_DOWNLOAD);
        if(columnIndex != -1)
            downloadedSendBack = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndex(SENDBACK_CLICK);
        if(columnIndex != -1)
            clickedSendBack = cursor.getString(columnIndex);

        // The argument order is display, click, download, which differs from the column order
        // display, download, click. Keep this order when editing the call.
        popAdsInfo.setADSSendBackStr(displayedSendBack,clickedSendBack, downloadedSendBack);

        return popAdsInfo;
    }

    /**
     * Writes every column except _id, so the row key is left to the database and an update built
     * from these values never changes it.
     */
    @Override
    protected ContentValues getContentValues(PopAdsInfo popAdsInfo) {

        ContentValues values = new ContentValues();
        // ads_id is filled from getId, the counterpart of setId in getData, so the model id
        // survives a write followed by a read.
        values.put(FIELD_ADS_ID, popAdsInfo.getId());
        values.put(FIELD_TYPE, popAdsInfo.getType());
        values.put(FIELD_APP_NAME, popAdsInfo.getAppName());
        values.put(FIELD_PACKAGE_NAME, popAdsInfo.getPackageName());
        values.put(FIELD_ICON_URL, popAdsInfo.getIconURL());
        values.put(FIELD_ADS_TITLE, popAdsInfo.getAdsTitle());
        values.put(FIELD_CLICK_URL, popAdsInfo.getClickURL());
        values.put(FIELD_ACTION_info, popAdsInfo.getInfo());
        values.put(FIELD_PAGE_NAME, popAdsInfo.getPageName());
        values.put(FIELD_ACTIVITY_DI, popAdsInfo.getActivityId());
        values.put(FIELD_APP_ID, popAdsInfo.getAppId());
        values.put(FIELD_LAUNCH_PATH, popAdsInfo.getLaunchPath());
        values.put(FIELD_OPEN_BROWSER_TYPE, popAdsInfo.getOpenBrowserType());
        values.put(FIELD_OPT_FLAG, popAdsInfo.getOptFlg());
        values.put(FIELD_SUBJECT_ID, popAdsInfo.getSubjectId());
        values.put(FIELD_SUBJECT_NAME, popAdsInfo.getSubjectName());
        values.put(FIELD_VERSION_CODE, popAdsInfo.getVersionCode());
        values.put(FIELD_BEGIN_TIME, popAdsInfo.getBeginTime());
        values.put(FIELD_END_TIME, popAdsInfo.getEndTime());
        values.put(FIELD_THEME_TYPE, popAdsInfo.getThemeType());
        values.put(FIELD_ADVERTISEMENT, popAdsInfo.getAdvertising());
        values.put(FIELD_BTN_LABLE, popAdsInfo.getBtnLable());
        values.put(FIELD_LAUNCHINFO, popAdsInfo.getLaunchInfoStr());

        // The three send-back strings are written individually here, although getData restores
        // them through a single setter.
        values.put(SENDBACK_DISPLAY,popAdsInfo.getDisplayedSendBack());
        values.put(SENDBACK_DOWNLOAD, popAdsInfo.getDownloadedSendBack());
        values.put(SENDBACK_CLICK, popAdsInfo.getClickedSendBack());

        return values;
    }
}
