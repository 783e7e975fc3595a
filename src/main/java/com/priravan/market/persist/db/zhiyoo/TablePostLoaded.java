/*
 * Tracks posts the user has loaded. real_pid holds the post id, and the column named pid holds the
 * hash of the post URL. An in-memory set of known post ids is loaded once from the table, and the
 * table is trimmed to 10000 rows with a post id at that point. add uses the set to decide between
 * refreshing a known post and matching or inserting by URL hash, and each successful write adds
 * the id to the set. getBrowseRecords hides everything beyond the newest 100 visible records and
 * returns those 100. setShow sets the shown flag to 0 for the listed post ids.
 */
package com.priravan.market.persist.db.zhiyoo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.common.util.LogUtils;
import com.priravan.market.model.zhiyoo.FavoriteInfo;
import com.priravan.market.persist.db.AnzhiDB;

import java.util.HashSet;
import java.util.List;

public class TablePostLoaded extends AbstractTable<FavoriteInfo> {
    public static final String TABLE_NAME = "post_loaded";
    public static final String FIELD_ID = "_id";
    public static final String FIELD_PID = "real_pid";
    public static final String FIELD_HASHCODE = "pid";
    public static final String FIELD_TITLE_ID = "title";
    public static final String FIELD_DATE_ID = "date";
    public static final String FIELD_POSTURL_ID = "posturl";
    public static final String FIELD_SHOW_ID = "isshow";
    /**
     * The constructor casts the helper to the concrete type, so passing any other AbstractDBHelper
     * subclass throws ClassCastException.
     */
    private AnzhiDB anzhiDbHelper;

    private static TablePostLoaded sInstance;
    private static final int MAX_COUNT = 10000;

    /**
     * Holds real_pid values. It stays null until checkDataCount first runs and is then kept in
     * step by add.
     */
    public HashSet<Long> mIDs;

    private TablePostLoaded(AbstractDBHelper dbHelper) {
        super(dbHelper);
        anzhiDbHelper = (AnzhiDB) dbHelper;
    }

    public synchronized static TablePostLoaded getInstance(Context ctx) {
        if (sInstance == null) {
            AnzhiDB dbHelper = AnzhiDB.getInstance(ctx);
            sInstance = new TablePostLoaded(dbHelper);
        }
        return sInstance;
    }

    /**
     * Does its work only once, because mIDs is non-null on every later call.
     */
    public void checkDataCount() {
        if (mIDs != null) {
            return;
        }
        mIDs = new HashSet<Long>();
        // Only rows with a post id are counted, and _id is passed as the ordering argument.
        Cursor cursor = query("real_pid IS NOT NULL", null, null, "_id");
        if (cursor == null) {
            return;
        }
        if (cursor != null) {
            int result = cursor.getCount();
            if (result > 0) {
                // For example, 10005 rows give total = 5. The cursor starts before the first row,
                // so move(5) lands on the fifth row. Deleting every _id up to that row's _id
                // removes five rows and leaves 10000.
                int total = result - MAX_COUNT;
                if (total > 0) {
                    // 超出上限时删除最早的记录
                    cursor.move(total);
                    remove("_id<=" + cursor.getInt(cursor.getColumnIndex("_id")));
                    cursor.close();
                    // The reload has no real_pid filter, so it reads every remaining row into the
                    // set.
                    cursor = query(null, null, null, "_id");
                }
                while (cursor.moveToNext()) {
                    mIDs.add(cursor.getLong(cursor.getColumnIndex(FIELD_PID)));
                }
                cursor.close();
            }
        }
    }

    /**
     * Existing comments note the first step. After it, the visible rows beyond the newest 100 by
     * date are hidden, and then the newest 100 visible rows that have a URL are read.
     */
    public List<FavoriteInfo> getBrowseRecords() {
        // 首先将posturl为空的记录设为不显示
        set(FIELD_SHOW_ID, 0, FIELD_SHOW_ID + "=1" + " AND " + FIELD_POSTURL_ID + " IS NULL");
        // "limit 100,10000" follows the date order, so this skips the newest 100 visible rows and
        // takes up to 10000 after them. For example, 130 visible rows return the 30 oldest.
        List<FavoriteInfo> inFenInfos = find(FIELD_SHOW_ID + "=1", null, null, FIELD_DATE_ID
                + " desc limit 100,10000");

        if (inFenInfos != null && inFenInfos.size() > 0) {
            // Builds a comma-separated id list, for example 7,9,12, for the IN clause.
            StringBuilder realPidString = new StringBuilder();
            for (int i = 0; i < inFenInfos.size(); i++) {
                realPidString.append(inFenInfos.get(i).getId());
                if (i < inFenInfos.size() - 1) {
                    realPidString.append(",");
                }
            }
            String pidString = "real_pid in (" + realPidString.toString() + ")";
            set(FIELD_SHOW_ID, 0, pidString);
        }

        List<FavoriteInfo> browseInfos = find(FIELD_SHOW_ID + "=1" + " AND " + FIELD_POSTURL_ID
                + " IS NOT NULL", null, null, FIELD_DATE_ID + " desc limit 100");

        LogUtils.e("browseInfos的大小：" + browseInfos.size());
        return browseInfos;
    }

    @Override
    public FavoriteInfo getData(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        FavoriteInfo fav = new FavoriteInfo();
        // The post id is read from real_pid as an int and stored as the record's id.
        fav.setId(cursor.getInt(cursor.getColumnIndex(FIELD_PID)));
        fav.setTitle(cursor.getString(cursor.getColumnIndex(FIELD_TITLE_ID)));
        fav.setDate(cursor.getString(cursor.getColumnIndex(FIELD_DATE_ID)));
        fav.setUrlPost(cursor.getString(cursor.getColumnIndex(FIELD_POSTURL_ID)));
        return fav;
    }

    /**
     * Loads the id set on first use, so the set is never null when it is checked here.
     */
    public boolean contains(long pid) {
        checkDataCount();
        return mIDs.contains(pid);
    }

    @Override
    public synchronized long add(FavoriteInfo t) {
        long result;
        long ret = t.getId();
        // A known post id only gets its date, URL and shown flag refreshed. The result is 1 when
        // at least one row changed and -1 otherwise.
        if (contains(ret)) {
            result = set(FIELD_PID + "=" + ret, new String[] {
                    FIELD_DATE_ID, FIELD_SHOW_ID, FIELD_POSTURL_ID
            },
                    new Object[] {
                            t.getDate(), 1, t.getUrlPost()
                    });
            return result > 0 ? 1 : -1;
        }
        // getUrlPost must be non-null here, because its hashCode is taken. An insert happens
        // unless exactly one row has the same URL hash.
        List<FavoriteInfo> query = find(FIELD_HASHCODE + "=" + t.getUrlPost().hashCode(), null,
                null, null);
        if (query == null || query.size() != 1) {
            result = super.add(t);
        } else {
            String postUrl = query.get(0).getUrlPost();
            // A matching row that already has a URL gives 0 and ends as -1 with nothing written. A
            // matching row with an empty URL is filled in with this post's date, title, URL and id
            // and shown again.
            if (postUrl != null && postUrl.length() != 0) {
                result = 0;
            } else {
                result = set(FIELD_HASHCODE + "=" + t.getUrlPost().hashCode(),
                        new String[] {
                                FIELD_DATE_ID, FIELD_SHOW_ID, FIELD_TITLE_ID, FIELD_POSTURL_ID,
                                FIELD_PID
                        },
                        new Object[] {
                                t.getDate(), 1, t.getTitle(), t.getUrlPost(), t.getId()
                        });
            }
        }
        // Returns 1 only when a row was written and the id was not already in the set.
        if (result > 0) {
            if (mIDs.add(ret)) {
                return 1;
            }
        }
        return -1;
    }

    /**
     * For example, ids {3, 8} give real_pid in (3,8), and those rows get isshow = 0.
     */
    public void setShow(int[] ids) {
        StringBuilder realPidString = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            realPidString.append(ids[i]);
            if (i < ids.length - 1) {
                realPidString.append(",");
            }
        }
        String pidString = "real_pid in (" + realPidString.toString() + ")";
        set(FIELD_SHOW_ID, 0, pidString);
    }

    @Override
    protected Column[] getColumns() {
        // A new array is built on every call. The URL-hash column is declared with two extra true
        // flags, and _id is the auto-assigned key.
        return new Column[] {
                Column.makeInteger(FIELD_HASHCODE, true, true),
                Column.makeIntegerPK(FIELD_ID, true),
                Column.makeText(FIELD_TITLE_ID),
                Column.makeText(FIELD_DATE_ID),
                Column.makeText(FIELD_POSTURL_ID),
                Column.makeInteger(FIELD_SHOW_ID),
                Column.makeInteger(FIELD_PID)
        };
    }

    @Override
    protected ContentValues getContentValues(FavoriteInfo t) {
        ContentValues cv = new ContentValues();
        cv.put(FIELD_HASHCODE, t.getUrlPost().hashCode());
        cv.put(FIELD_TITLE_ID, t.getTitle());
        cv.put(FIELD_DATE_ID, t.getDate());
        cv.put(FIELD_POSTURL_ID, t.getUrlPost());
        // The isshow column is filled from getFavId, so that value decides whether a newly
        // inserted row counts as shown.
        cv.put(FIELD_SHOW_ID, t.getFavId());
        cv.put(FIELD_PID, t.getId());
        return cv;
    }

    @Override
    protected int getCreateVersion() {
        return 22;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
