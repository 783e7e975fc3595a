/*
 * Persists channel items in the recommend_column table through a single shared DAO built on
 * BaseDao. readColumn and toValues convert between cursor rows and ChannelItem objects, and store
 * the editable and selected flags as integers. getTableName, getColumns and getVersion describe
 * the table to the base class. findAll returns every row sorted by the stored order value.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.persist.db.AnzhiDB;

import java.util.List;

public class ColumnDao extends BaseDao {
    private static ColumnDao instance;

    /**
     * Schema handed to the base class through getColumns. The entries use the column-name
     * constants declared further down; this works because static constants are set before any
     * instance field initialiser runs.
     */
    private ColumnDef[] columns = {
            ColumnDef.integerColumn(CHANNEL_ID),
            ColumnDef.textColumn(CHANNEL_NAME),
            ColumnDef.integerColumn(CHANNEL_EDITABLE),
            ColumnDef.integerColumn(CHANNEL_SELECTED),
            ColumnDef.integerColumn(COLUMN_ORDER)
    };

    @Override
	public Object fromCursor(Cursor cursor) {
		return readColumn(cursor);
	}
	
	@Override
	protected ContentValues toValues(Object model) {
		return toValues((ChannelItem)model);
	}
	
	
	public static final String TABLE = "recommend_column";
	public static final String CHANNEL_ID = "column_id";
	public static final String CHANNEL_NAME = "column_name";
	public static final String CHANNEL_EDITABLE = "column_editable";
	public static final String CHANNEL_SELECTED = "column_selected";
	public static final String COLUMN_ORDER = "column_order";

	private ColumnDao(AbstractDBHelper helper) {
		super(helper);
	}

	/**
	 * Creates the instance lazily. The method is synchronized, so concurrent first calls build
	 * only one instance. The context is used only on that first call.
	 */
	public synchronized static ColumnDao getInstance(Context context) {
		if (instance == null) {
			instance = new ColumnDao(AnzhiDB.getInstance(context));
		}
		return instance;
	}
	
    public ChannelItem readColumn(Cursor cursor) {
        ChannelItem item = new ChannelItem();
        item.setChannelId(cursor.getInt(cursor.getColumnIndex(CHANNEL_ID)));
        item.setChannelName(cursor.getString(cursor.getColumnIndex(CHANNEL_NAME)));
        // Flags are stored as integers. Any positive value reads back as true, which matches the
        // 1/0 written in toValues.
        item.setEditable(cursor.getInt(cursor.getColumnIndex(CHANNEL_EDITABLE)) > 0);
        item.setSelected(cursor.getInt(cursor.getColumnIndex(CHANNEL_SELECTED)) > 0);
        item.setOrderId(cursor.getInt(cursor.getColumnIndex(COLUMN_ORDER)));
        return item;
    }

    protected ContentValues toValues(ChannelItem item) {
        ContentValues values = new ContentValues();
        values.put(CHANNEL_ID, item.getChannelId());
        values.put(CHANNEL_NAME, item.getChannelName());
        values.put(CHANNEL_EDITABLE, item.isEditable() ? 1 : 0);
        values.put(CHANNEL_SELECTED, item.isSelected() ? 1 : 0);
        values.put(COLUMN_ORDER, item.getOrderId());
        return values;
    }

	@Override
	protected String getTableName() {
		return TABLE;
	}

	@Override
	public int getVersion() {
		return 30;
	}
	
	 @Override
	protected ColumnDef[] getColumns() {
	    return columns;
	}
	 
    /**
     * 查询所有栏目
     */
    @Override
    public List<ChannelItem> findAll() {
        // Null selection and arguments match every row, and ascending column_order sorts the
        // result.
        return findWhere(null, null, null, COLUMN_ORDER + " asc");
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
