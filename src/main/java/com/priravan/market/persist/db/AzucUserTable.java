/*
 * Keeps one row per login name in a SQLite file on external storage, holding encrypted credentials
 * and session values, the login time and a state flag for the current account. Each public call
 * opens the database through getSQLiteDatabase, does one operation and closes it, so no connection
 * lives between calls. insertUser writes a row and clears the flag on the others. findUser reads
 * back the newest matching row and decrypts it, and the lookup methods build their conditions on
 * top of it.
 */
package com.priravan.market.persist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.model.AnzhiUserInfo;
import com.priravan.market.util.Des3Util;

import java.io.File;

/**
 * Accounts shared through external storage: the last login of each account, one of them marked
 * as the current one. Values are stored encrypted, as in {@link TableUser}.
 */
public class AzucUserTable {

    /**
     * The instance has no fields of its own; all state lives in the database file.
     */
    private static AzucUserTable sInstance;

    public static synchronized AzucUserTable getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AzucUserTable();
        }
        return sInstance;
    }

    private AzucUserTable() {
    }

    /** Stores the user's login and makes it the current one. */
    public void insertUser(AnzhiUserInfo info) {
        SQLiteDatabase db = getSQLiteDatabase();
        if (db == null) {
            return;
        }
        try {
            // The encrypted name serves as the match key in both updates, so a row is found again
            // only when the same name encrypts to the same text.
            String name = getEncryptStr(info.getLoginName());
            ContentValues cv = new ContentValues();
            cv.put(FIELD_LOGIN_NAME, name);
            cv.put(FIELD_ACCOUNT, getEncryptStr(info.getAccount()));
            cv.put(FIELD_USER_TOKEN, getEncryptStr(info.getUserToken()));
            cv.put(FIELD_LOGIN_TIME, info.getLoginTime());
            cv.put(FIELD_PID, info.getPid());
            cv.put(FIELD_SID, getEncryptStr(info.getSid()));
            cv.put(FIELD_SESSION_ID, getEncryptStr(info.getSessionId()));
            cv.put(FIELD_SESSION_SIGN, getEncryptStr(info.getSessionSign()));
            cv.put(FIELD_STATE, 1);
            // Update first and insert only when no row matched. For a first login of a name,
            // update returns 0 and the row is inserted; later logins update that row. Login name
            // is the primary key, so there is at most one row per name.
            if (db.update(TABLE_NAME, cv, FIELD_LOGIN_NAME + "=?", new String[]{name}) == 0) {
                db.insert(TABLE_NAME, null, cv);
            }
            ContentValues others = new ContentValues();
            others.put(FIELD_STATE, 0);
            // Clears the flag on every other row, so after this call at most one row has state 1.
            db.update(TABLE_NAME, others, FIELD_LOGIN_NAME + "<>?", new String[]{name});
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            db.close();
        }
    }

    public void removeUser(String loginName) {
        SQLiteDatabase db = getSQLiteDatabase();
        if (db == null) {
            return;
        }
        try {
            // If the removed row was the current one, getCurrentUser finds none until the next
            // insertUser.
            db.delete(TABLE_NAME, FIELD_LOGIN_NAME + "=?", new String[]{getEncryptStr(loginName)});
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            db.close();
        }
    }

    /** The current user, null when there is none. */
    public AnzhiUserInfo getCurrentUser() {
        // The text argument "1" matches the INTEGER column because SQLite applies the column's
        // numeric affinity in the comparison.
        return findUser(FIELD_STATE + "=?", new String[]{"1"});
    }

    /** The sid of the current user, null when there is none. */
    public String getCurrentSid() {
        AnzhiUserInfo info = getCurrentUser();
        return info == null ? null : info.getSid();
    }

    /** The latest sid stored for the login name or, when given, the account; null when none. */
    public String getCurrentSid(String account, String loginName) {
        AnzhiUserInfo info;
        // With an empty account only the login name is matched. With account "x" and name "y", a
        // row named y or a row with account x matches, and the newer login wins.
        if (StringUtils.isEmpty(account)) {
            info = findUser(FIELD_LOGIN_NAME + "=?", new String[]{getEncryptStr(loginName)});
        } else {
            info = findUser(FIELD_LOGIN_NAME + "=? OR " + FIELD_ACCOUNT + "=?",
                    new String[]{getEncryptStr(loginName), getEncryptStr(account)});
        }
        return info == null ? null : info.getSid();
    }

    private AnzhiUserInfo findUser(String where, String[] args) {
        AnzhiUserInfo info = null;
        SQLiteDatabase db = getSQLiteDatabase();
        if (db == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Newest login time first, limit "1", so only one row is read even when several match.
            cursor = db.query(TABLE_NAME, null, where, args, null, null, FIELD_LOGIN_TIME + " desc", "1");
            // No matching row leaves info null.
            if (cursor != null && cursor.moveToFirst()) {
                info = new AnzhiUserInfo();
                info.setLoginName(getDecryptStr(cursor.getString(cursor.getColumnIndex(FIELD_LOGIN_NAME))));
                info.setAccount(getDecryptStr(cursor.getString(cursor.getColumnIndex(FIELD_ACCOUNT))));
                info.setUserToken(getDecryptStr(cursor.getString(cursor.getColumnIndex(FIELD_USER_TOKEN))));
                info.setLoginTime(cursor.getLong(cursor.getColumnIndex(FIELD_LOGIN_TIME)));
                // pid is stored unencrypted by insertUser, so it is read back as is.
                info.setPid(cursor.getString(cursor.getColumnIndex(FIELD_PID)));
                info.setSid(getDecryptStr(cursor.getString(cursor.getColumnIndex(FIELD_SID))));
                info.setSessionId(getDecryptStr(cursor.getString(cursor.getColumnIndex(FIELD_SESSION_ID))));
                info.setSessionSign(getDecryptStr(cursor.getString(cursor.getColumnIndex(FIELD_SESSION_SIGN))));
            }
        } catch (Exception e) {
            // An exception after the object was created still returns it, with only the fields set
            // so far.
            LogUtils.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return info;
    }

    /** Opens the shared database, creating it and its table when missing; null on a failure. */
    private SQLiteDatabase getSQLiteDatabase() {
        try {
            // The result of mkdirs is ignored; if the directory is missing, the open below throws
            // and is caught.
            File dir = new File(Environment.getExternalStorageDirectory(), DB_DIR);
            dir.mkdirs();
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, DB_NAME), null);
            // Runs on every open and does nothing once the table exists. State defaults to 0, so
            // rows are not current unless flagged.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + FIELD_LOGIN_NAME + " TEXT PRIMARY KEY, "
                    + FIELD_ACCOUNT + " TEXT, " + FIELD_USER_TOKEN + " TEXT, " + FIELD_LOGIN_TIME + " INTEGER, "
                    + FIELD_PID + " TEXT, " + FIELD_SID + " TEXT, " + FIELD_SESSION_ID + " TEXT, "
                    + FIELD_SESSION_SIGN + " TEXT, " + FIELD_STATE + " INTEGER DEFAULT 0)");
            return db;
        } catch (Throwable e) {
            LogUtils.e(e);
            return null;
        }
    }

    /**
     * Both helpers use the same key, so stored values read back only with it.
     */
    private String getEncryptStr(String s) {
        return Des3Util.encrypt(s, SECRET_KEY);
    }

    private String getDecryptStr(String s) {
        return Des3Util.decrypt(s, SECRET_KEY);
    }

    private static final String DB_DIR = "usercenter";
    private static final String DB_NAME = "azuc";
    private static final String TABLE_NAME = "azuc_user";
    private static final String FIELD_LOGIN_NAME = "login_name";
    private static final String FIELD_ACCOUNT = "account";
    private static final String FIELD_USER_TOKEN = "user_token";
    private static final String FIELD_LOGIN_TIME = "login_time";
    private static final String FIELD_PID = "pid";
    private static final String FIELD_SID = "sid";
    private static final String FIELD_SESSION_ID = "session_id";
    private static final String FIELD_SESSION_SIGN = "session_sign";
    private static final String FIELD_STATE = "state";
    private static final String SECRET_KEY = "YOUR_DES3_SECRET_KEY";
}
