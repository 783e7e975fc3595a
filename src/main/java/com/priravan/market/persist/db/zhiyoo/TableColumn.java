/*
 * Stores an ordered list of ChannelItem channels with id, name, editable and selected flags, and a
 * position. Boolean flags are written as 1 or 0 and read back as true for any value above zero.
 * findAll returns the rows sorted by column_order. getMaxOrderId reports the highest position in
 * use, and removeById deletes rows by channel id. A single instance, guarded by a synchronized
 * getInstance, wraps the shared database helper.
 */
package com.priravan.market.persist.db.zhiyoo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.market.model.zhiyoo.ChannelItem;
import com.priravan.market.persist.db.AnzhiDB;

import java.util.List;

public class TableColumn extends AbstractTable<ChannelItem> {

    public static final String FIELD_ID = "column_id";

    public static final String FIELD_NAME = "column_name";

    public static final String FIELD_EDITABLE = "column_editable";

    public static final String FIELD_SELECTED = "column_selected";

    public static final String FIELD_ORDER = "column_order";

    public static final String TABLE_NAME = "recommend_column";

    /**
     * No column is built with makeIntegerPK. column_id holds the item's own id, as written by
     * getContentValues.
     */
    private Column[] mColumn = new Column[] {
        Column.makeInteger(FIELD_ID),
        Column.makeText(FIELD_NAME),
        Column.makeInteger(FIELD_EDITABLE),
        Column.makeInteger(FIELD_SELECTED),
        Column.makeInteger(FIELD_ORDER)
    };

    private static TableColumn mInstance;

    private TableColumn(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    public synchronized static TableColumn getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new TableColumn(AnzhiDB.getInstance(ctx));
        }
        return mInstance;
    }

    @Override
    public ChannelItem getData(Cursor cursor) {
        ChannelItem ch = new ChannelItem();
        ch.setId(cursor.getInt(cursor.getColumnIndex(FIELD_ID)));
        ch.setName(cursor.getString(cursor.getColumnIndex(FIELD_NAME)));
        // Any stored value above zero reads as true, and 0 or a negative value reads as false.
        ch.setEditable(cursor.getInt(cursor.getColumnIndex(FIELD_EDITABLE)) > 0);
        ch.setSelected(cursor.getInt(cursor.getColumnIndex(FIELD_SELECTED)) > 0);
        ch.setOrderId(cursor.getInt(cursor.getColumnIndex(FIELD_ORDER)));
        return ch;
    }

    @Override
    protected ContentValues getContentValues(ChannelItem channelItem) {
        ContentValues cv = new ContentValues();
        cv.put(FIELD_ID, channelItem.getId());
        cv.put(FIELD_NAME, channelItem.getName());
        // Booleans become 1 or 0 so they fit the integer columns declared above.
        cv.put(FIELD_EDITABLE, channelItem.isEditable() ? 1 : 0);
        cv.put(FIELD_SELECTED, channelItem.isSelected() ? 1 : 0);
        cv.put(FIELD_ORDER, channelItem.getOrderId());
        return cv;
    }

    @Override
    protected Column[] getColumns() {
        return mColumn;
    }

    @Override
    protected int getCreateVersion() {
        return 30;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public List<ChannelItem> findAll() {
        // Overrides the base findAll so the list always comes back in ascending column_order, the
        // order in which the channels are kept.
        return find(null, null, null, FIELD_ORDER + " asc");
    }

    public int getMaxOrderId() {
        // Sorting descending makes the first row the one with the largest column_order. For
        // example, orders 1, 2 and 5 give 5. An empty table gives 0.
        ChannelItem ch = findOne(null, null, FIELD_ORDER + " desc");
        if (ch != null) {
            return ch.getOrderId();
        }
        return 0;
    }

    public int removeById(int id) {
        // The id is an int, so it is appended to the SQL without quotes, for example column_id =
        // 12. The return value is whatever count remove reports.
        return remove(FIELD_ID + " = " + id);
    }
}
