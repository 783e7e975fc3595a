/*
 * Stores login history in login_history, with the user token encrypted by Des3Util on write and
 * decrypted on read. addAndUpdateUser keeps one row per login name by inserting or updating. The
 * add and remove overrides notify observers of NOTIFY_URI after a change that took effect. findAll
 * drops some account names and orders own accounts before shared ones, with the newest login first
 * in each group. onUpgrade adds the account_from column for older databases, and for some versions
 * rebuilds the table and reinserts the rows.
 */
package com.priravan.market.persist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.model.AnzhiUserInfo;
import com.priravan.market.util.Des3Util;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class TableLoginHistory extends AbstractTable<AnzhiUserInfo> {
    private static final String SECRET_KEY = "<DES3_SECRET_KEY>";
    public static final String TABLE_NAME = "login_history";
    public static final Uri NOTIFY_URI = Uri.parse("content://com.priravan.database/loginhistory");
    public static final String FIELD_LOGIN_NAME = "login_name";
    public static final String FIELD_USER_TOKEN = "user_token";
    public static final String FIELD_LOGIN_TIME = "login_time";
    public static final String FIELD_ACCOUNT_FROM = "account_from";
    public static final String _ID = "_id";

    private static TableLoginHistory sInstance;
    /**
     * Holds the context from the constructor, which getInstance fills with the first caller's
     * context. It is used only to reach the content resolver for change notifications.
     */
    private Context mContext;

    public TableLoginHistory(AbstractDBHelper dbHelper, Context context) {
        super(dbHelper);
        mContext = context;
    }

    public synchronized static TableLoginHistory getInstance(Context context) {
        if (null == sInstance) {
            AnzhiDB db = AnzhiDB.getInstance(context);
            sInstance = new TableLoginHistory(db, context);
        }
        return sInstance;
    }

    @Override
    protected Column[] getColumns() {
        // login_time defaults to 0, and account_from defaults to the own-account code 0.
        return new Column[]{Column.makeIntegerPK(_ID, true),
                Column.makeText(FIELD_LOGIN_NAME, true, true),
                Column.makeText(FIELD_USER_TOKEN, false, false),
                Column.makeInteger(FIELD_LOGIN_TIME, false, true, 0),
                Column.makeInteger(FIELD_ACCOUNT_FROM, false, true, AccountType.ACCOUNT_TYPE_OWN.getAccountFrom())};
    }

    @Override
    public AnzhiUserInfo getData(Cursor cursor) {
        AnzhiUserInfo info = new AnzhiUserInfo();
        int columnIndex = cursor.getColumnIndex(FIELD_LOGIN_NAME);
        if (columnIndex != -1)
            info.setLoginName(cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex(FIELD_USER_TOKEN);
        if (columnIndex != -1){
            // A null or empty stored token skips decryption and leaves the entity's token unset.
            if(!StringUtils.isEmpty(cursor.getString(columnIndex))) {
                info.setUserToken(Des3Util.decrypt(cursor.getString(columnIndex), SECRET_KEY));
            }
        }
        columnIndex = cursor.getColumnIndex(FIELD_LOGIN_TIME);
        if (columnIndex != -1){
            info.setLoginTime(cursor.getLong(columnIndex));
        }
        columnIndex = cursor.getColumnIndex(FIELD_ACCOUNT_FROM);
        if (columnIndex != -1){
            info.setAccountFrom(cursor.getInt(columnIndex));
        }
        return info;
    }

    @Override
    protected ContentValues getContentValues(AnzhiUserInfo entity) {
        ContentValues values = new ContentValues();
        values.put(FIELD_LOGIN_NAME, entity.getLoginName());
        // An empty token is left out of the values entirely, so no token column is written for it.
        // The other three fields are always written.
        if(!StringUtils.isEmpty(entity.getUserToken())) {
            values.put(FIELD_USER_TOKEN, Des3Util.encrypt(entity.getUserToken(), SECRET_KEY));
        }
        values.put(FIELD_ACCOUNT_FROM, entity.getAccountFrom());
        values.put(FIELD_LOGIN_TIME, entity.getLoginTime());
        return values;
    }

    public void addAndUpdateUser(AnzhiUserInfo user){
        // Single quotes are doubled so the name stays inside the SQL literal. String.valueOf turns
        // a null name into the text "null".
        String selection = FIELD_LOGIN_NAME + "='" + String.valueOf(user.getLoginName()).replace("'", "''") + "'";
        // Inserts when no row has this name; otherwise overwrites the matching rows with the
        // user's values. In this class, only add and remove send change notifications.
        AnzhiUserInfo info = findOne(selection);
        if (null == info) {
            add(user);
        } else {
        	set(user, selection);
        }
    }

    @Override
	public int remove(String where) {
		int count = super.remove(where);
		// Notifies only when rows were actually removed and a context is held.
		if (count > 0 && mContext != null)
			mContext.getContentResolver().notifyChange(NOTIFY_URI, null);
		return count;
	}

    @Override
    public long add(AnzhiUserInfo entity) {
        long result = super.add(entity);
        // A result of -1 is treated as a failed insert and sends no notification.
        if (result != -1) {
            if (mContext != null)
                mContext.getContentResolver().notifyChange(NOTIFY_URI, null);
        }
        return result;
    }

    //按账号来源和登录时间排序
    @Override
    public List<AnzhiUserInfo> findAll() {
        List<AnzhiUserInfo> result = super.findAll();
        if (null != result){
            // Removes entries whose login name ends with either of the two fixed suffixes, before
            // sorting.
            Iterator<AnzhiUserInfo> iterator = result.iterator();
            while (iterator.hasNext()) {
                AnzhiUserInfo info = iterator.next();
                if(null != info && (info.getLoginName().endsWith("@weibo") || info.getLoginName().endsWith("@qq")))
                    iterator.remove();
            }
            //排序
            Collections.sort(result, new Comparator<AnzhiUserInfo>() {
                @Override
                public int compare(AnzhiUserInfo lhs, AnzhiUserInfo rhs) {
                    // Rows with the lower account_from come first, and within the same origin, the
                    // later login time comes first. Example: own at time 200, own at 100 and
                    // shared at 300 sort as own 200, own 100, shared 300.
                    if(lhs.getAccountFrom() == rhs.getAccountFrom()){
                        if ((rhs.getLoginTime()-lhs.getLoginTime()) > 0)
                            return 1;
                        else if((rhs.getLoginTime()-lhs.getLoginTime()) < 0)
                            return -1;
                        return 0;
                    }else if(lhs.getAccountFrom() > rhs.getAccountFrom()){
                        return 1;
                    }
                    return -1;
                }
            });
        }
        return result;
    }

    /**
     * Origin codes stored in account_from: 1 for shared and 0 for own.
     */
    public enum AccountType {
        ACCOUNT_TYPE_SHARED(1),
        ACCOUNT_TYPE_OWN(0);

        private int type;

        private AccountType(int type){
            this.type = type;
        }

        public int getAccountFrom(){
            return type;
        }
    }

    public boolean hasAccountRecord(){
        Cursor cursor = null;
        boolean result = false;
        try{
            // Any throwable while querying or counting leaves the result false, and the finally
            // block closes any cursor that was opened.
            cursor = queryAll();
            if(cursor != null) {
                result = cursor.getCount() > 0;
            }
        }catch (Throwable t){
            t.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return result;
    }

    @Override
    protected int getCreateVersion() {
        return 12;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try{
            // Databases older than version 17 gain account_from, and existing rows take the own
            // code 0 as their default.
            if (oldVersion < 17) {
                db.execSQL("alter table " + TableLoginHistory.TABLE_NAME
                        + " add "
                        + FIELD_ACCOUNT_FROM
                        + " integer default " + AccountType.ACCOUNT_TYPE_OWN.getAccountFrom());
                if (oldVersion>=13) {
                    // For old versions 13 to 16, the rows are read with findAll, the table is
                    // dropped and recreated from getColumns, and the saved list is inserted again.
                    List<AnzhiUserInfo> mUserInfoList = this.findAll();
                    //建表
                    db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
                    StringBuilder sql = new StringBuilder();
                    Column[] columns = getColumns();
                    sql.append("CREATE TABLE ").append(getTableName()).append(" (");
                    if (columns != null) {
                        final int len = columns.length;
                        for (int i = 0; i < len; i++) {
                            sql.append(columns[i].getDefinition() + ", ");
                        }
                        // Every definition is followed by ", ". Deleting the character at length
                        // minus 2 removes the last comma and leaves a space before ")", so "(a, b,
                        // " becomes "(a, b )".
                        sql.deleteCharAt(sql.length() - 2);
                    }
                    sql.append(")");
                    db.execSQL(sql.toString());
                    //插入数据
                    add(mUserInfoList);
                }
            }
        }catch (Exception ex){
            // Any failure is logged and swallowed, so the error is not rethrown to the caller.
            LogUtils.e(ex);
        }
    }
}
