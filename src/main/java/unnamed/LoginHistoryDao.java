/*
 * Keeps a history of logins in AppBaseInfo objects, reusing that type's fields. packageName holds
 * the login name, screenshotUrl the token, id the login time and flag the account source. The
 * token is encrypted with Des3Util before it is stored and decrypted when a row is read.
 * Successful inserts and deletes notify observers of LOGIN_HISTORY_URI; updates do not. findAll
 * filters and orders the list. onUpgrade adds a column and, for some versions, rebuilds the table.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.persist.db.AnzhiDB;
import com.priravan.market.util.Des3Util;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class LoginHistoryDao extends BaseDao {
	private static LoginHistoryDao instance = null;
	/**
	 * Used only to send change notifications. When it is null, inserts and deletes still happen
	 * but notify no one.
	 */
	private Context context;
	/**
	 * The value stored in account_from: 1 for a shared account, 0 for the account's own.
	 */
	public static enum AccountType {
		/**
		 * 共享账号
		 */
		ACCOUNT_TYPE_SHARED(1),
		/**
		 * 自带账号
		 */
		ACCOUNT_TYPE_OWN(0);
		
		private int v;
		private AccountType(int i){
			this.v = i;
		}
		
		public int getValue() {
			return this.v;
		}
	}

	public static final Uri LOGIN_HISTORY_URI = Uri.parse("content://com.priravan.database/loginhistory");

	/**
	 * Sends the base-class insert path through insertRecord so it also notifies. insertRecord
	 * calls super.insert, which avoids calling this method again.
	 */
	@Override
	public long insert(Object obj) {
		return this.insertRecord((AppBaseInfo) obj);
	}

	@Override
	public Object fromCursor(Cursor cursor) {
		return this.cursorToRecord(cursor);
	}

	@Override
	protected ContentValues toValues(Object info) {
		return this.toValues((AppBaseInfo) info);
	}

	public LoginHistoryDao(AbstractDBHelper dbHelper, Context context) {
		super(dbHelper);
		this.context = context;
	}

	public static synchronized LoginHistoryDao getInstance(Context context) {
		if (instance == null) {
			AnzhiDB dbHelper = AnzhiDB.getInstance(context);
			instance = new LoginHistoryDao(dbHelper, context);
		}
		return instance;
	}

	@Override
	protected ColumnDef[] getColumns() {
		// Builds a new array on every call. onUpgrade also uses it to recreate the table.
		// account_from defaults to 0, the own-account value.
		return new ColumnDef[] { ColumnDef.integerColumn("_id", true),
				ColumnDef.textColumn("login_name", true, true),
				ColumnDef.textColumn("user_token", false, false),
				ColumnDef.integerColumn("login_time", false, true, 0),
				ColumnDef.integerColumn("account_from", false, true, AccountType.ACCOUNT_TYPE_OWN.getValue())};
	}

	public AppBaseInfo cursorToRecord(Cursor cursor) {
		AppBaseInfo record = new AppBaseInfo();
		int index = cursor.getColumnIndex("login_name");
		if (index != -1) {
			record.setPackageName(cursor.getString(index));
		}
		index = cursor.getColumnIndex("user_token");
		// A blank stored token is skipped, leaving screenshotUrl unset. A non-blank token is
		// decrypted with the same key toValues encrypts with.
		if (index != -1 && !StringUtils.isBlank(cursor.getString(index))) {
			record.setScreenshotUrl(Des3Util.decrypt(
					cursor.getString(index), "<DES3_SECRET_KEY>"));
		}
		index = cursor.getColumnIndex("login_time");
		if (index != -1) {
			record.setId(cursor.getLong(index));
		}
		index = cursor.getColumnIndex("account_from");
		if (index != -1){
			record.setFlag(cursor.getInt(index));
		}
		return record;
	}

	protected ContentValues toValues(AppBaseInfo record) {
		ContentValues v = new ContentValues();
		v.put("login_name", record.getPackageName());
		
		// A blank token is left out of the values entirely rather than stored empty.
		if (!StringUtils.isBlank(record.getScreenshotUrl())){
			v.put("user_token", Des3Util.encrypt(record.getScreenshotUrl(),
					"<DES3_SECRET_KEY>"));
		}
		
		v.put("account_from", record.getFlag());
		
		v.put("login_time", record.getId());
		return v;
	}

	/**
	 * Upsert keyed on login_name. When no row matches, insertRecord adds one and notifies.
	 * Otherwise every row with that name is updated, and no notification is sent.
	 */
	public void saveLogin(AppBaseInfo record) {
		String where = "login_name=" + DatabaseUtils.sqlEscapeString(String.valueOf(record.getPackageName()));
		AppBaseInfo old = (AppBaseInfo) this.findFirst(where);
		if (old == null) {
			this.insertRecord(record);
		} else {
			this.updateWhere(record, where);
		}
	}

	@Override
	public int delete(String where) {
		int count = super.delete(where);
		if (count > 0 && context != null) {
			this.context.getContentResolver().notifyChange(LOGIN_HISTORY_URI,
					null);
		}
		return count;
	}

	public long insertRecord(AppBaseInfo record) {
		// -1 is the insert failure result. Observers are notified for any other id.
		long id = super.insert(record);
		if (id != -1L && this.context != null) {
			this.context.getContentResolver().notifyChange(LOGIN_HISTORY_URI,
					null);
		}
		return id;
	}
	@Override
	public List<AppBaseInfo> findAll() {
		List<AppBaseInfo> results = super.findAll();
		if (results != null) {
			Iterator<AppBaseInfo> it = results.iterator();
			while (it.hasNext()) {
				AppBaseInfo login = it.next();
				if (login != null && (login.getPackageName().endsWith("@weibo") || 
						login.getPackageName().endsWith("@qq"))) {
					it.remove();
				}
			}
			Collections.sort(results, new Comparator<Object>() {
				@Override
				public int compare(Object object1, Object object2) {
					return compareRecords((AppBaseInfo) object1,
							(AppBaseInfo) object2);
				}

				public int compareRecords(AppBaseInfo arg0, AppBaseInfo arg1) {
					if (arg0.getFlag() == arg1.getFlag()) {
						// Returns only the sign of the long difference, because the difference
						// itself may not fit in the int that compare must return.
						if ((arg1.getId() - arg0.getId()) > 0)
							return 1;
						else if ((arg1.getId() - arg0.getId()) < 0)
							return -1;
						return 0;
					} else {
						return arg0.getFlag() > arg1.getFlag() ? 1 : -1;
					}
				}
			});
		}
		return results;
	}
	/**
	 * True only when the full-table cursor has at least one row. Any Throwable gives false, and
	 * the cursor is closed in every case.
	 */
	public boolean hasRecords(){
		Cursor cursor = null;
		try {
			cursor = this.cursorAll();
			if (cursor != null){
				return cursor.getCount() > 0;
			}
			return false;
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Versions below 17 get the account_from column. Versions 13 to 16 also have the table
		// read, dropped, recreated from getColumns and refilled.
		if (oldVersion < 17) {
			try {
				db.execSQL("alter table " + this.getTableName() + " add account_from integer default " + AccountType.ACCOUNT_TYPE_OWN.getValue());
				if (oldVersion >= 13) {
					// 先把数据取出，然后删除，再重建表，然后写回各数据
					List<AppBaseInfo> oldHistory = this.findAll();
					
					db.execSQL("DROP TABLE IF EXISTS " + getTableName());
			        
			        StringBuilder sql = new StringBuilder();
			        ColumnDef[] cols = getColumns();
			        sql.append("CREATE TABLE ");
			        sql.append(getTableName());
			        sql.append(" (");
			        if (cols != null) {
			            for(ColumnDef col : cols) {
			                sql.append(col.getDefinition() + ", ");
			            }
			            // Removes the comma of the trailing ", ". For example, "a, b, " becomes
			            // "a, b " before the closing parenthesis is added.
			            sql.deleteCharAt(sql.length() - 2);
			        }
			        sql.append(")");
			        db.execSQL(sql.toString());
			        
			        insertAll(oldHistory);
			        
				}
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}
	
	@Override
	protected String getTableName() {
		return "login_history";
	}

	@Override
	public int getVersion() {
		return 12;
	}

}
