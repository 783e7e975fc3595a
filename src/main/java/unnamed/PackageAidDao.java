/*
 * Maps package names to aid numbers in a small table. The NamedItem title carries the package name
 * and its id carries the aid. toValues and cursorToRecord convert each way, getInstance hands out
 * one shared instance, and no schema changes are made on upgrade.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.persist.db.AnzhiDB;

@SuppressWarnings("rawtypes")
public class PackageAidDao extends BaseDao {
	/**
	 * _id is neither written by toValues nor read by cursorToRecord. It exists only in the table.
	 */
	private ColumnDef[] columns = new ColumnDef[] {
	        ColumnDef.integerColumn("_id", true),
	        ColumnDef.textColumn("package_name"), 
	        ColumnDef.integerColumn("aid", false, true)};
    private static PackageAidDao instance = null;
    
    @Override
	public Object fromCursor(Cursor cursor) {
		return this.cursorToRecord(cursor);
	}

	@Override
	protected ContentValues toValues(Object info) {
		return this.toValues((NamedItem) info);
	}
	
    /**
     * Creates the instance on the first call. Later calls ignore their context.
     */
    public static synchronized PackageAidDao getInstance(Context context) {
        if(instance == null) {
            AnzhiDB dbHelper = AnzhiDB.getInstance(context);
            instance = new PackageAidDao(dbHelper);
        }
        return instance;
    }
    
    private PackageAidDao(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    @Override
    protected ColumnDef[] getColumns() {
        return this.columns;
    }

    /**
     * The item's id is stored as aid, not as the row id.
     */
    protected ContentValues toValues(NamedItem record) {
    	ContentValues v = new ContentValues();
        v.put("package_name", record.getTitle());
        v.put("aid", record.getId());
        return v;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    protected String getTableName() {
        return "package_aid";
    }

    @Override
    public int getVersion() {
        return 1;
    }

    /**
     * Reads each column only when the cursor has it. Because _id is skipped, a returned item's id
     * is the aid value rather than the row id.
     */
    public NamedItem cursorToRecord(Cursor c) {
    	NamedItem record = new NamedItem();
    	int index = c.getColumnIndex("package_name");
        if (index != -1) {
        	record.setTitle(c.getString(index));
        }
    	index = c.getColumnIndex("aid");
        if (index != -1) {
        	record.setId(c.getLong(index));
        }
        return record;
    }
}
