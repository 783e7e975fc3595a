/*
 * Each row pairs a category, the column marked primary, with a vendor, Chinese and English names,
 * a package name and a trash file path. readCursor and toValues copy these six text columns by
 * name between the cursor, ContentValues and FileMapInfo; _id is never read or written there. The
 * Object overloads cast and delegate to them, and onUpgrade leaves the schema as it is.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.model.FileMapInfo;

/**
 * DAO for the "softdetail" table on the single-table helper; rows map to FileMapInfo.
 */
public class SoftDetailDao extends BaseDao {
    /**
     * Created lazily in getInstance under the class lock. The helper obtained from the first
     * call's Context is kept for every later caller.
     */
    private static SoftDetailDao instance;

    private ColumnDef[] columns = new ColumnDef[]{
            ColumnDef.integerColumn("_id", true),
            ColumnDef.textColumn("category", false, false).setPrimary(true),
            ColumnDef.textColumn("vendor", false, false),
            ColumnDef.textColumn("softChinesename", false, false),
            ColumnDef.textColumn("softEnglishname", false, false),
            ColumnDef.textColumn("packageName", false, false),
            ColumnDef.textColumn("trashFilePath", false, false)
    };

    /**
     * Public, so code outside getInstance can create extra instances bound to some other helper.
     */
    public SoftDetailDao(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    public static synchronized SoftDetailDao getInstance(Context context) {
        if (instance == null) {
            SingleTableDbHelper dbHelper = SingleTableDbHelper.getInstance(context);
            instance = new SoftDetailDao(dbHelper);
        }
        return instance;
    }

    @Override
    protected ColumnDef[] getColumns() {
        return columns;
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    protected String getTableName() {
        return "softdetail";
    }

    /**
     * Every column is read as a string with no conversion. Columns missing from the projection
     * leave the matching FileMapInfo field at its default.
     */
    public FileMapInfo readCursor(Cursor cursor) {
        FileMapInfo fileMap = new FileMapInfo();
        final int categoryIndex = cursor.getColumnIndex("category");
        if (categoryIndex != -1) {
            fileMap.setCategory(cursor.getString(categoryIndex));
        }
        final int vendorIndex = cursor.getColumnIndex("vendor");
        if (vendorIndex != -1) {
            fileMap.setVendor(cursor.getString(vendorIndex));
        }
        final int chineseIndex = cursor.getColumnIndex("softChinesename");
        if (chineseIndex != -1) {
            fileMap.setSoftChinesename(cursor.getString(chineseIndex));
        }
        final int englishIndex = cursor.getColumnIndex("softEnglishname");
        if (englishIndex != -1) {
            fileMap.setSoftEnglishname(cursor.getString(englishIndex));
        }
        final int packageNameIndex = cursor.getColumnIndex("packageName");
        if (packageNameIndex != -1) {
            fileMap.setPackageName(cursor.getString(packageNameIndex));
        }
        final int trashIndex = cursor.getColumnIndex("trashFilePath");
        if (trashIndex != -1) {
            fileMap.setTrashFilePath(cursor.getString(trashIndex));
        }

        return fileMap;
    }

    /**
     * These keys must match the names in columns exactly, including the mixed case of
     * softChinesename and trashFilePath, because readCursor looks them up the same way.
     */
    protected ContentValues toValues(FileMapInfo fileMap) {
        ContentValues values = new ContentValues();
        values.put("category", fileMap.getCategory());
        values.put("vendor", fileMap.getVendor());
        values.put("softChinesename", fileMap.getSoftChinesename());
        values.put("softEnglishname", fileMap.getSoftEnglishname());
        values.put("packageName", fileMap.getPackageName());
        values.put("trashFilePath", fileMap.getTrashFilePath());
        return values;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    protected ContentValues toValues(Object aObject) {
        return toValues((FileMapInfo) aObject);
    }

    @Override
    public Object fromCursor(Cursor aCursor) {
        return readCursor(aCursor);
    }
}
