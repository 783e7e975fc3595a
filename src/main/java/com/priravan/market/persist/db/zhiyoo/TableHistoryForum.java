/*
 * Keeps a history of visited forum sections, stamped with the time of each write. add either
 * refreshes the existing row for the same forum_id or trims the table when it is full and then
 * inserts. findAll reads the most recently accessed entries first. Both methods run under one
 * static lock, so a read never interleaves with an update, trim or insert. Two getInstance
 * overloads fill the same cached instance, and the constructor is also public.
 */
package com.priravan.market.persist.db.zhiyoo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.persist.db.AnzhiDB;

import java.util.List;

public class TableHistoryForum extends AbstractTable<ForumInfo> {
    public static final String TABLE_NAME = "historyforum";

    public static final String FIELD_ID = "_id";

    public static final String FIELD_FORUM_ID = "forum_id";

    public static final String FIELD_ICON_URL = "icon_url";

    public static final String FIELD_TITLE = "title";

    public static final String FIELD_THEME_COUNT = "theme_count";

    public static final String FIELD_POST_COUNT = "post_count";

    public static final String FIELD_LAST_ACCESS_TIME = "last_access_time";

    /**
     * 历史纪录最多保存的板块数
     */
    private static final int MAX_COUNT = 15;

    /**
     * 超出上限时一次删除的板块数
     */
    private static final int DEFAULT_MAX_SAVE_COUNT = 3;

    /**
     * _id is the auto-assigned key. last_access_time is an integer that holds milliseconds from
     * System.currentTimeMillis.
     */
    private Column[] mColumns = {
            Column.makeIntegerPK(FIELD_ID, true),
            Column.makeText(FIELD_FORUM_ID),
            Column.makeText(FIELD_ICON_URL),
            Column.makeText(FIELD_TITLE),
            Column.makeText(FIELD_THEME_COUNT),
            Column.makeText(FIELD_POST_COUNT),
            Column.makeInteger(FIELD_LAST_ACCESS_TIME)
    };

    /**
     * 默认条件下的排序方式
     */
    private static final String FIELD_ORDER = "last_access_time DESC";

    /**
     * The lock is static, so it covers every instance, including ones created through the public
     * constructor.
     */
    private static final Object mLock = new Object();

    private static TableHistoryForum sInstance;

    public TableHistoryForum(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * Both overloads share sInstance. Whichever is called first decides the helper, and a later
     * call with a different helper still gets the first instance.
     */
    public static synchronized TableHistoryForum getInstance(AbstractDBHelper dbHelper) {
        if (sInstance == null) {
            sInstance = new TableHistoryForum(dbHelper);
        }
        return sInstance;
    }

    public static synchronized TableHistoryForum getInstance(Context ctx) {
        if (sInstance == null) {
            AnzhiDB dbHelper = AnzhiDB.getInstance(ctx);
            sInstance = new TableHistoryForum(dbHelper);
        }
        return sInstance;
    }

    @Override
    public ForumInfo getData(Cursor cursor) {
        ForumInfo forumInfo = new ForumInfo();
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so the
        // cursor must include all five of these columns. _id and last_access_time are not read
        // back.
        forumInfo.setId(cursor.getString(cursor.getColumnIndexOrThrow(FIELD_FORUM_ID)));
        forumInfo.setImgUrl(cursor.getString(cursor.getColumnIndexOrThrow(FIELD_ICON_URL)));
        forumInfo.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(FIELD_TITLE)));
        forumInfo.setSubNum(cursor.getString(cursor.getColumnIndexOrThrow(FIELD_THEME_COUNT)));
        forumInfo.setPostNum(cursor.getString(cursor.getColumnIndexOrThrow(FIELD_POST_COUNT)));
        // Marks every record built here as coming from the history table.
        forumInfo.setFromHistory(true);
        return forumInfo;
    }

    @Override
    protected ContentValues getContentValues(ForumInfo forumInfo) {
        // The capacity of 7 - 1 = 6 matches the six values put below, since _id is left out.
        ContentValues cv = new ContentValues(mColumns.length - 1);
        cv.put(FIELD_FORUM_ID, forumInfo.getId());
        cv.put(FIELD_ICON_URL, forumInfo.getImgUrl());
        cv.put(FIELD_TITLE, forumInfo.getTitle());
        cv.put(FIELD_THEME_COUNT, forumInfo.getSubNum());
        cv.put(FIELD_POST_COUNT, forumInfo.getPostNum());
        // Every insert gets the current time, which decides the newest-first order of findAll and
        // which rows the trim removes first.
        cv.put(FIELD_LAST_ACCESS_TIME, System.currentTimeMillis());
        return cv;
    }

    @Override
    protected Column[] getColumns() {
        return mColumns;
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

    @Override
    public List<ForumInfo> findAll() {
        synchronized (mLock) {
            final List<ForumInfo> collection =
                    find(null, null, null, FIELD_ORDER, DEFAULT_MAX_SAVE_COUNT + 1, 0);
            return collection;
        }
    }

    @Override
    public long add(ForumInfo forumInfo) {
        synchronized (mLock) {
            // The id is concatenated without quotes, for example forum_id = 42.
            final String where = FIELD_FORUM_ID + " = " +  forumInfo.getId();
            final List<ForumInfo> exist = find(where, null, null, null);
            // Refreshing the existing row keeps the row count the same, so no trim is needed on
            // this path. The last access time is moved to now.
            if (exist.size() > 0) {
                // 已存在则直接更新这一条
                final long value = set(where, new String[] {
                    FIELD_ICON_URL, FIELD_TITLE, FIELD_THEME_COUNT, FIELD_POST_COUNT,
                    FIELD_LAST_ACCESS_TIME
                },  new Object[] {
                    forumInfo.getImgUrl(), forumInfo.getTitle(), forumInfo.getSubNum(),
                    forumInfo.getPostNum(), System.currentTimeMillis()
                });
                return value;
            }

            // Trimming happens before the insert. For example, with 15 rows the three oldest are
            // deleted, leaving 12, and the insert brings the table to 13.
            checkMaxCount();
            final long result = super.add(forumInfo);
            return result;
        }
    }

    /**
     * 如果记录数达到了最多存储的值，则删除最早访问的 DEFAULT_MAX_SAVE_COUNT 个板块
     */
    private void checkMaxCount() {
        // COUNT(*) gives a single row with a single column, so moving to the first row and reading
        // column 0 gives the total.
        final Cursor cursor = query(new String[] { "Count(*)" }, null, null, null, null);
        cursor.moveToFirst();
        final int count = cursor.getInt(0);
        cursor.close();

        if (count >= MAX_COUNT) {
            // 删除最早访问的几条
            final String where = FIELD_ID + " IN (SELECT _id FROM historyforum ORDER BY"
                    + " last_access_time" + " LIMIT " + DEFAULT_MAX_SAVE_COUNT + ")";
            remove(where);
        }
    }

}
