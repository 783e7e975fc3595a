/*
 * Stores login accounts and device values in a SQLite file named by DB_NAME under a usercenter
 * folder of external storage. getSQLiteDatabase opens that file afresh for every call, and each
 * method closes it before returning. The user table holds encrypted login names and tokens with a
 * login time and a state flag, where "1" marks the current user; setCurrentUser sets the flag on
 * the named row and clears it on the others. Device values are written by updating every row, or
 * inserting one when the table is empty, and the getters read the first row. Exceptions are logged
 * and swallowed, so a failed write is silent and a failed getter returns null or an empty list.
 */
package com.priravan.market.persist.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.priravan.common.util.LogUtils;
import com.priravan.market.model.AnzhiUserInfo;
import com.priravan.market.util.Des3Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户数据库操作
 */
public class TableUser {

    private static TableUser sInstance = null;

    /**
     * Lazily creates the single instance; synchronized so that two concurrent first calls do not
     * each build one.
     */
    public static synchronized TableUser getInstance() {
        if (sInstance == null) {
            sInstance = new TableUser();
        }
        return sInstance;
    }

    private TableUser() {
    }

    /**
     * Upserts by encrypted name: the update runs first, and an insert follows only when no row
     * matched, so calling again for the same login refreshes sid and logintime instead of adding a
     * row. The handle is closed before setCurrentUser, which opens its own and then clears state
     * on the other rows.
     */
    public void insertUser(AnzhiUserInfo info) {

        SQLiteDatabase tUserDB = getSQLiteDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put(FIELD_NAME, getEncryptStr(info.getLoginName()));
            cv.put(FIELD_SID, getEncryptStr(info.getUserToken()));
            cv.put(FIELD_LOGINTIME, System.currentTimeMillis());
            cv.put(FIELD_STATE, "1");
            if (tUserDB.update(TABLE_USER_NAME, cv, FIELD_NAME + "=?",
                    new String[]{getEncryptStr(info.getLoginName())}) == 0) {
                tUserDB.insert(TABLE_USER_NAME, null, cv);
            }
            tUserDB.close();
            // 插入的时候需要设置
            setCurrentUser(info.getLoginName());
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * Same upsert as insertUser, but state is not put, so an existing row keeps its flag and a new
     * row gets no state value from this call.
     */
    public void insertUserNoLoginState(AnzhiUserInfo info) {
        SQLiteDatabase tUserDB = getSQLiteDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put(FIELD_NAME, getEncryptStr(info.getLoginName()));
            cv.put(FIELD_SID, getEncryptStr(info.getUserToken()));
            cv.put(FIELD_LOGINTIME, System.currentTimeMillis());
            if (tUserDB.update(TABLE_USER_NAME, cv, FIELD_NAME + "=?",
                    new String[]{getEncryptStr(info.getLoginName())}) == 0) {
                tUserDB.insert(TABLE_USER_NAME, null, cv);
            }
            tUserDB.close();
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * Rows come newest login first because of the logintime desc ordering; logintime is copied
     * into each returned object.
     */
    public List<AnzhiUserInfo> getAllUserInfo() {
        List<AnzhiUserInfo> users = new ArrayList<AnzhiUserInfo>();
        SQLiteDatabase tDeviceDB = getSQLiteDatabase();
        Cursor cursor = null;
        try {
            if (tDeviceDB != null) {

                cursor = tDeviceDB.query(TABLE_USER_NAME, null, null, null,
                        null, null, FIELD_LOGINTIME + " desc");
            }
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    AnzhiUserInfo info = new AnzhiUserInfo();
                    String login = getDecryptStr(cursor.getString(cursor
                            .getColumnIndex(FIELD_NAME)));
                    // Names ending with @qq or @weibo are skipped, and the cursor is still
                    // advanced before continue so that the loop index and cursor position stay in
                    // step; for example, three rows where the second is x@qq give a two-element
                    // list.
                    if (login.endsWith("@qq") || login.endsWith("@weibo")) {
                        cursor.moveToNext();
                        continue;
                    }
                    info.setLoginName(login);
                    info.setUserToken(getDecryptStr(cursor.getString(cursor
                            .getColumnIndex(FIELD_SID))));
                    info.setLoginTime(cursor.getLong(cursor
                            .getColumnIndex(FIELD_LOGINTIME)));
                    users.add(info);
                    cursor.moveToNext();
                }

            }
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            if (cursor != null)
                cursor.close();
            if (tDeviceDB != null)
                tDeviceDB.close();
        }
        return users;
    }

    /**
     * Both updates compare against the same ciphertext, so the matching rows become "1" and the
     * rows with a differing name become "0".
     */
    public void setCurrentUser(String name) {
        SQLiteDatabase tUserDB = getSQLiteDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put(FIELD_STATE, "1");
            tUserDB.update(TABLE_USER_NAME, cv, FIELD_NAME + "=?",
                    new String[]{getEncryptStr(name)});
            ContentValues cv2 = new ContentValues();
            cv2.put(FIELD_STATE, "0");
            tUserDB.update(TABLE_USER_NAME, cv2, FIELD_NAME + "<>?", new String[]{getEncryptStr(name)});
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            if (tUserDB != null) {
                tUserDB.close();
            }
        }
    }

    /**
     * If several rows have state "1", the first row of the unordered query is used; only the name
     * and sid are filled in, not the login time.
     */
    public AnzhiUserInfo getCurrentUser() {
        AnzhiUserInfo info = null;
        SQLiteDatabase tUserDB = getSQLiteDatabase();
        Cursor cursor = null;
        try {
            cursor = tUserDB.query(TABLE_USER_NAME, null, "state=?",
                    new String[]{"1"}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String name = getDecryptStr(cursor.getString(cursor
                        .getColumnIndex(FIELD_NAME)));
                String sid = getDecryptStr(cursor.getString(cursor
                        .getColumnIndex(FIELD_SID)));
                info = new AnzhiUserInfo();
                info.setLoginName(name);
                info.setUserToken(sid);

            }
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            if (cursor != null)
                cursor.close();
            if (tUserDB != null)
                tUserDB.close();
        }
        return info;
    }

    /**
     * The update has no where clause, so it writes server_id into every device row, and a row is
     * inserted only when the table is empty; device_id is passed as the nullColumnHack, which
     * insert uses only when the values are empty.
     */
    public void setServerId(String id) {
        SQLiteDatabase tDeviceDB = getSQLiteDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put(FIELD_SERVERID, id);
            if (tDeviceDB.update(TABLE_DEVICE_NAME, cv, null, null) == 0) {
                tDeviceDB.insert(TABLE_DEVICE_NAME, "device_id", cv);
            }

        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            if (tDeviceDB != null)
                tDeviceDB.close();
        }
    }

    /**
     * Same update-all-or-insert pattern as setServerId, applied to the tel column.
     */
    public void setTel(String tel) {
        SQLiteDatabase tDeviceDB = getSQLiteDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("tel", tel);
            if (tDeviceDB.update(TABLE_DEVICE_NAME, cv, null, null) == 0) {
                tDeviceDB.insert(TABLE_DEVICE_NAME, "tel", cv);
            }

        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            if (tDeviceDB != null)
                tDeviceDB.close();
        }
    }

    /**
     * Reads server_id from the first device row; returns null when the table is empty or the query
     * throws.
     */
    public String getServerId() {
        String id = null;
        SQLiteDatabase tDeviceDB = getSQLiteDatabase();
        Cursor cursor = null;
        try {
            cursor = tDeviceDB.query(TABLE_DEVICE_NAME,
                    new String[]{FIELD_SERVERID}, null, null, null, null,
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                id = cursor
                        .getString(cursor.getColumnIndex(FIELD_SERVERID));
            }
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            if (cursor != null)
                cursor.close();
            if (tDeviceDB != null)
                tDeviceDB.close();
        }
        return id;
    }

    /**
     * Same as getServerId, but reading the tel column.
     */
    public String getTel() {
        String id = null;
        SQLiteDatabase tDeviceDB = getSQLiteDatabase();
        Cursor cursor = null;
        try {
            cursor = tDeviceDB.query(TABLE_DEVICE_NAME,
                    new String[]{"tel"}, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                id = cursor.getString(cursor.getColumnIndex("tel"));
            }
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            if (cursor != null)
                cursor.close();
            if (tDeviceDB != null)
                tDeviceDB.close();
        }
        return id;
    }

    /**
     * Deletes by encrypted name, so the argument must be the plain login name, as passed to
     * insertUser.
     */
    public void removeUser(String name) {
        SQLiteDatabase tUserDB = getSQLiteDatabase();
        try {
            tUserDB.delete(TABLE_USER_NAME, FIELD_NAME + "=?", new String[]{getEncryptStr(name)});
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            if (tUserDB != null)
                tUserDB.close();
        }
    }

    /*
     * 设置设备的sesstionToken*
     */
    public void setSesseionToken(String sessionToken) {
        SQLiteDatabase tDeviceDB = getSQLiteDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put(FIELD_SESSIONTOKEN, sessionToken);
            if (tDeviceDB.update(TABLE_DEVICE_NAME, cv, null, null) == 0) {
                tDeviceDB.insert(TABLE_DEVICE_NAME, null, cv);
            }
        } catch (Exception e) {
            LogUtils.e("", e);
        } finally {
            if (tDeviceDB != null) tDeviceDB.close();
        }
    }

    /*
     * 获取设备的sesstionToken*
     */
    public String getSessionToken() {
        String sessionToken = null;
        SQLiteDatabase tDeviceDB = getSQLiteDatabase();
        Cursor cursor = null;
        try {
            cursor = tDeviceDB.query(TABLE_DEVICE_NAME, new String[]{FIELD_SESSIONTOKEN}, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                sessionToken = cursor.getString(cursor.getColumnIndex(FIELD_SESSIONTOKEN));
            }
        } catch (Exception e) {
            LogUtils.e("", e);
        } finally {
            if (cursor != null) cursor.close();
            if (tDeviceDB != null) tDeviceDB.close();
        }
        return sessionToken;
    }

    /**
     * 获取数据库对象
     */
    private SQLiteDatabase getSQLiteDatabase() {
        String dbPath = Environment.getExternalStorageDirectory() + "/usercenter/" + DB_NAME;
        SQLiteDatabase tDeviceDB = null;
        try {
            tDeviceDB = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
        } catch (Exception e) {
            LogUtils.e(e);
        } catch (Throwable e) {
            LogUtils.e(e);
        }
        return tDeviceDB;
    }

    /**
     * Both helpers use the same fixed SECRET_KEY; the update, delete and setCurrentUser lookups
     * compare ciphertext, so they match only when the same name encrypts to the same stored
     * string.
     */
    private String getEncryptStr(String s) {
        return Des3Util.encrypt(s, SECRET_KEY);
    }

    private String getDecryptStr(String s) {
        return Des3Util.decrypt(s, SECRET_KEY);
    }

    // 用户所存储的数据库的名称
    public static final String DB_NAME = "ucenter";
    // device表
    public static final String TABLE_DEVICE_NAME = "device";
    // user表
    public static final String TABLE_USER_NAME = "user";

    private static final String FIELD_SERVERID = "server_id";

    private static final String FIELD_NAME = "name";

    private static final String FIELD_SID = "sid";

    private static final String FIELD_LOGINTIME = "logintime";

    private static final String FIELD_STATE = "state";

    private static final String SECRET_KEY = "YOUR_DES3_SECRET_KEY";

    private static final String FIELD_SESSIONTOKEN = "sessiontoken";
}
