/*
 * Gives each table-backed DAO shared SQLite operations: a subclass names its table, declares its
 * columns and converts entities to ContentValues and back from a cursor row. createTable builds
 * the CREATE statement and primary-column indexes from getColumns; the find methods all go through
 * queryInternal, which maps each row through fromCursor. Failures are caught and logged or
 * swallowed: queries return null, writes return -2 and execSql returns false. Only
 * updateLongFieldArgs passes selection arguments, so where clauses elsewhere carry their values
 * inline, typically built by buildCondition.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDao<T> {

  /**
   * Supplies the readable and writable database for every operation; set once by the constructor.
   */
  private AbstractDBHelper dbHelper;

  protected abstract String getTableName();

  protected abstract ColumnDef[] getColumns();

  protected abstract ContentValues toValues(T entity);

  /**
   * Must build one entity from the cursor's current row without moving it, because queryInternal
   * advances the cursor after each call.
   */
  public abstract T fromCursor(Cursor cursor);

  public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

  public abstract int getVersion();

  /**
   * Runs after the table and its indexes exist; the default does nothing.
   */
  protected void onTableCreated(SQLiteDatabase db){};
  
  public BaseDao(AbstractDBHelper runtimeExceptionDbHelper){
	this.dbHelper = runtimeExceptionDbHelper;
  }
  
  public void createTable(SQLiteDatabase db){
		StringBuilder builder = new StringBuilder();
		ColumnDef[] mColumnDefs = getColumns();
		builder.append("CREATE TABLE IF NOT EXISTS ").append(getTableName()).append(" (");
		if (mColumnDefs != null) {
			for (ColumnDef def : mColumnDefs)
				builder.append(def.getDefinition() + ", ");
			// drop the trailing comma
			builder.deleteCharAt(builder.length() - 2);
		}
		// With columns "id INTEGER" and "name TEXT" on table apps the statement becomes "CREATE
		// TABLE IF NOT EXISTS apps (id INTEGER, name TEXT )".
		builder.append(")");
		db.execSQL(builder.toString());
		// Indexes are created after the table they refer to, and onTableCreated runs last so it
		// sees both.
		createIndexes(db);
		onTableCreated(db);
  }
  
  /**
   * Adds one index per column flagged primary, named table_column_index; e.g. table apps and
   * column id give "CREATE INDEX IF NOT EXISTS apps_id_index ON apps(id)", and IF NOT EXISTS lets
   * this run again harmlessly.
   */
  protected void createIndexes(SQLiteDatabase db) {
	ColumnDef[] mColumnDefs = getColumns();
	if (mColumnDefs != null) {
		ColumnDef[] mColumnDefs1 = mColumnDefs;
		int mColumnDefs1Size = mColumnDefs1.length;
		for (int i = 0; i < mColumnDefs1Size; i++) {
			ColumnDef def = mColumnDefs1[i];
			if (def.isPrimary()) {
				String indexSql = (new StringBuilder()).append("CREATE INDEX IF NOT EXISTS ").append(getTableName()).append("_").append(def.getName()).append(
					"_index ON ").append(getTableName()).append("(").append(def.getName()).append(")").toString();
				db.execSQL(indexSql);
			}
		}
	}
  }
  
	public List<T> findAll() {
		return queryInternal(null, null, null, null, null, null, null);
	}

	public List<T> findLimit(String where, String groupBy, String having, String orderBy, int limit) {
		// Offset 0 turns the LIMIT into "0,limit"; limit -1 still means unbounded and any other
		// negative limit returns null.
		return findRange(where, groupBy, having, orderBy, limit, 0);
	}

	public List<T> findWhere(String where, String groupBy, String having, String orderBy) {
		return queryInternal(null, where, groupBy, having, orderBy, null, null);
	}

	public List<T> findRange(String where, String groupBy, String having, String orderBy, int limit, int offset) {
		// -1 means no limit; any other negative limit returns null without querying. Offset -1
		// sends the limit alone, other negative offsets return null, and otherwise SQLite's
		// "offset,limit" form is used, e.g. limit 20 with offset 40 gives "40,20".
		if (-1 == limit) {
			return queryInternal(null, where, groupBy, having, orderBy, null, null);
		}
		if (limit < 0) {
			return null;
		} else {
			if (-1 == offset) {
				return queryInternal(null, where, groupBy, having, orderBy, (new StringBuilder()).append("").append(limit).toString(), null);
			}
			if (offset < 0) {
				return null;
			} else {
				return queryInternal(null, where, groupBy, having, orderBy, (new StringBuilder()).append(offset).append(",").append(limit).toString(), null);
			}
		}
	}

	public List<T> findColumns(String[] columns, String where, String groupBy, String having, String orderBy) {
		return queryInternal(columns, where, groupBy, having, orderBy, null, null);
	}

	public T findFirst(String where) {
		// The "1" limit fetches at most one row; null comes back both when nothing matches and
		// when the query fails.
		List<T> list = queryInternal(null, where, null, null, null, "1", null);
		if (list != null && list.size() > 0)
			return (T) list.get(0);
		else
			return null;
	}

	public T findFirstColumns(String[] columns, String where) {
		List<T> list = queryInternal(columns, where, null, null, null, "1", null);
		if (list != null && list.size() > 0)
			return (T) list.get(0);
		else
			return null;
	}

	public T findFirstOrdered(String[] columns, String where, String orderBy) {
		List<T> list = queryInternal(columns, where, null, null, orderBy, "1", null);
		if (list != null && list.size() > 0)
			return (T) list.get(0);
		else
			return null;
	}

	/**
	 * Moves to the first row and steps getCount() times, handing each position to fromCursor. No
	 * matching rows gives an empty list; any Throwable, including one thrown by fromCursor,
	 * returns null, so callers must tell null from empty. The cursor is closed on both paths.
	 */
	private List<T> queryInternal(String[] columns, String where, String groupBy, String having, String orderBy, String limit, String[] selectionArgs) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.query(false, getTableName(), columns, where, selectionArgs, groupBy, having, orderBy, limit);
			if (cursor != null) {
				int nums = cursor.getCount();
				cursor.moveToFirst();
				for (int i = 0; i < nums; i++) {
					list.add(fromCursor(cursor));
					cursor.moveToNext();
				}

			}
		} catch (Throwable throwable) {
			if (cursor != null)
				cursor.close();
			return null;
		}
		if (cursor != null)
			cursor.close();
		return list;
	}

	/**
	 * The cursor is returned open and the caller must close it; null means the query threw.
	 */
	public Cursor cursorWhere(String where, String groupBy, String having, String orderBy) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.query(getTableName(), null, where, null, groupBy, having, orderBy);
		} catch (Throwable throwable) {
			return null;
		}
		return cursor;
	}

	/**
	 * Same ownership as cursorWhere, limited to the given columns; null columns selects all of
	 * them.
	 */
	public Cursor cursorColumns(String[] columns, String where, String groupBy, String having, String orderBy) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.query(getTableName(), columns, where, null, groupBy, having, orderBy);
		} catch (Throwable throwable) {
			return null;
		}
		return cursor;
	}

	/**
	 * Every row and column; the caller closes the returned cursor.
	 */
	public Cursor cursorAll() {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.query(getTableName(), null, null, null, null, null, null);
		} catch (Throwable throwable) {
			return null;
		}
		return cursor;
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, which gives -1 when the database rejects
	 * the row; -2 means an exception was logged.
	 */
	public long insert(T entity) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = toValues(entity);
			return db.insert(getTableName(), null, values);
		} catch (Throwable throwable) {
			Logger.error(throwable);
			return -2L;
		}
	}

	public int insertAll(List<T> entityList) {
		// Runs without a transaction, so each row is written on its own.
		return insertBatch(entityList, false);
	}

	// returns the number of inserted rows, or -2 on error
	public int insertBatch(List<T> entityList, boolean transaction) {
		// Recording the error instead of returning in the catch lets endTransaction still run
		// before -2 is returned.
		boolean catchError = false;
		SQLiteDatabase db = null;
		int suc = 0;
		try {
			db = dbHelper.getWritableDatabase();
			if (transaction)
				db.beginTransaction();
			// A null list throws here and ends as -2.
			int size = entityList.size();
			for (int i = 0; i < size; i++) {
				T entity = (T) entityList.get(i);
				ContentValues values = toValues(entity);
				// A row rejected with -1 is skipped without stopping the loop and is not counted;
				// e.g. five entities with one rejected return 4.
				if (db.insert(getTableName(), null, values) != -1L)
					suc++;
			}
			if (transaction)
				db.setTransactionSuccessful();
		} catch (Throwable throwable) {
			Logger.error(throwable);
			catchError = true;
		}
		// With transaction true, an exception skips setTransactionSuccessful, so endTransaction
		// rolls back the whole batch; without it, rows written before the exception stay even
		// though -2 is returned.
		if (transaction && db != null)
			db.endTransaction();
		if (catchError)
			return -2;
		return suc;
	}

	public int update(T entity) {
		// A null where clause writes the entity's values into every row of the table.
		return updateWhere(entity, null);
	}

	public int updateWhere(T entity, String where) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = toValues(entity);
			// Returns the number of rows changed.
			int ret = db.update(getTableName(), values, where, null);
			return ret;
		} catch (Throwable throwable) {
			Logger.error(throwable);
			return -2;
		}
	}

	public int updateWhereArgs(T entity, String where, Object... args) {
		// An empty args array returns 0 without writing, but null args make buildCondition return
		// null, which reaches updateWhere as no where clause and updates every row.
		if (args != null && args.length == 0)
			return 0;
		String condition = buildCondition(where, args);
		return updateWhere(entity, condition);
	}

	public int updateFields(String where, String[] fields, Object... values) {
		// An empty values array returns 0 at once.
		if (values != null && values.length == 0)
			return 0;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues cvalues = new ContentValues();
			// values is read at the same index as fields, so a shorter values array throws and
			// returns -2. Each value uses the ContentValues overload for its boxed type; a null
			// value falls through to the String cast and stores NULL, while any other type fails
			// that cast and yields -2.
			for (int i = 0; i < fields.length; i++)
				if (values[i] instanceof Integer)
					cvalues.put(fields[i], (Integer) values[i]);
				else if (values[i] instanceof Byte)
					cvalues.put(fields[i], (Byte) values[i]);
				else if (values[i] instanceof Long)
					cvalues.put(fields[i], (Long) values[i]);
				else if (values[i] instanceof Double)
					cvalues.put(fields[i], (Double) values[i]);
				else if (values[i] instanceof Float)
					cvalues.put(fields[i], (Float) values[i]);
				else if (values[i] instanceof Boolean)
					cvalues.put(fields[i], (Boolean) values[i]);
				else if (values[i] instanceof byte[])
					cvalues.put(fields[i], (byte[]) values[i]);
				else
					cvalues.put(fields[i], (String) values[i]);

			int ret = db.update(getTableName(), cvalues, where, null);
			return ret;
		} catch (Throwable throwable) {
			Logger.error(throwable);
		}
		return -2;
	}

	public int updateField(String field, String value, String where) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(field, value);
			// A null where changes the column in every row; the value is stored as text.
			int ret = db.update(getTableName(), values, where, null);
			return ret;
		} catch (Throwable throwable) {
			Logger.error(throwable);
		}
		return -2;
	}

	public int updateFieldArgs(String field, String value, String where, Object... args) {
		// As in updateWhereArgs, empty args return 0 and null args update every row.
		if (args != null && args.length == 0)
			return 0;
		String condition = buildCondition(where, args);
		return updateField(field, value, condition);
	}

	public int updateIntField(String field, int value, String where) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(field, value);
			int ret = db.update(getTableName(), values, where, null);
			return ret;
		} catch (Throwable throwable) {
			Logger.error(throwable);
		}
		return -2;
	}

	public int updateIntFieldArgs(String field, int value, String where, Object... args) {
		// Same argument rules as updateFieldArgs.
		if (args != null && args.length == 0)
			return 0;
		String condition = buildCondition(where, args);
		return updateIntField(field, value, condition);
	}

	public int updateLongField(String field, long value, String where) {
		// Passes no selection arguments, so where must hold its values literally.
		return updateLongFieldArgs(field, value, where, null);
	}

	/**
	 * The only update that forwards selectionArgs, so where may use ? placeholders bound in order
	 * from that array.
	 */
	public int updateLongFieldArgs(String field, long value, String where, String[] selectionArgs) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(field, value);
			int ret = db.update(getTableName(), values, where, selectionArgs);
			return ret;
		} catch (Throwable throwable) {
			Logger.error(throwable);
		}
		return -2;
	}

	/**
	 * A null where deletes every row; returns the number removed, or -2 after logging an
	 * exception.
	 */
	public int delete(String where) {
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			int ret = db.delete(getTableName(), where, null);
			return ret;
		} catch (Throwable throwable) {
			Logger.error(throwable);
		}
		return -2;
	}

	public int deleteWhere(String where, Object... args) {
		// Unlike the update variants, null args also return 0, so this path never becomes a delete
		// of all rows.
		if (args == null || args.length == 0)
			return 0;
		String condition = buildCondition(where, args);
		return delete(condition);
	}

	public int deleteAll() {
		return delete(null);
	}

	/**
	 * The cursor is returned open for the caller to close; null means the query threw and was
	 * logged.
	 */
	public Cursor rawQuery(String sql) {
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql, null);
			return cursor;
		} catch (Throwable throwable) {
			Logger.error(throwable);
		}
		return null;
	}

	public boolean execSql(String sql) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// The single statement runs in its own transaction; endTransaction runs even on an
			// exception.
			db.beginTransaction();
			try {
				db.execSQL(sql);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Throwable throwable) {
			Logger.error(throwable);
			// The transaction has already been ended without being marked successful, so the
			// statement's changes are not kept.
			return false;
		}
		return true;
	}

	/**
	 * Boxing lets buildCondition hand primitive arrays to appendValues as Object arrays; a null
	 * array stays null.
	 */
	private static Integer[] boxInts(int[] ints) {
		if (ints == null)
			return null;
		Integer array[] = new Integer[ints.length];
		for (int i = 0; i < ints.length; i++)
			array[i] = Integer.valueOf(ints[i]);

		return array;
	}

	private static Long[] boxLongs(long[] longs) {
		if (longs == null)
			return null;
		Long array[] = new Long[longs.length];
		for (int i = 0; i < longs.length; i++)
			array[i] = Long.valueOf(longs[i]);

		return array;
	}

	private static Float[] boxFloats(float[] floats) {
		if (floats == null)
			return null;
		Float array[] = new Float[floats.length];
		for (int i = 0; i < floats.length; i++)
			array[i] = floats[i];

		return array;
	}

	private static Double[] boxDoubles(double[] doubles) {
		if (doubles == null)
			return null;
		Double array[] = new Double[doubles.length];
		for (int i = 0; i < doubles.length; i++)
			array[i] = doubles[i];

		return array;
	}

	// builds "field=value" for a single value, or "field IN(...)" for arrays and several values
	public static String buildCondition(String field, Object... values) {
		// For example ("id", 5) gives "id=5", ("name", "O'Neil") gives "name='O''Neil'", and both
		// ("id", new int[]{1, 2}) and ("id", 1, 2) give "id IN(1,2)"; an empty varargs array gives
		// "id IN()".
		if (values == null)
			return null;
		StringBuilder builder = new StringBuilder();
		// A primitive array passed alone arrives as the single element and must be unpacked here,
		// while an object array passed alone becomes the varargs array itself and is handled by
		// the else branch.
		if (values.length == 1) {
			Object value1 = values[0];
			if (value1 instanceof int[]) {
				Integer boxed[] = boxInts((int[]) (int[]) value1);
				builder.append(field).append(" IN(");
				appendValues(builder, boxed);
				builder.append(')');
			} else if (value1 instanceof long[]) {
				Long boxed[] = boxLongs((long[]) (long[]) value1);
				builder.append(field).append(" IN(");
				appendValues(builder, boxed);
				builder.append(')');
			} else if (value1 instanceof double[]) {
				Double boxed[] = boxDoubles((double[]) (double[]) value1);
				builder.append(field).append(" IN(");
				appendValues(builder, boxed);
				builder.append(')');
			} else if (value1 instanceof float[]) {
				Float boxed[] = boxFloats((float[]) (float[]) value1);
				builder.append(field).append(" IN(");
				appendValues(builder, boxed);
				builder.append(')');
			} else {
				builder.append(field).append('=');
				appendValue(builder, value1);
			}
		} else {
			builder.append(field).append(" IN(");
			appendValues(builder, values);
			builder.append(')');
		}
		return builder.toString();
	}

	/**
	 * Null entries are dropped together with their comma, e.g. {1, null, 3} gives "1,3".
	 */
	private static void appendValues(StringBuilder builder, Object values[]) {
		if (values == null)
			return;
		boolean first = true;
		Object items[] = values;
		int count = items.length;
		for (int index = 0; index < count; index++) {
			Object value = items[index];
			if (value != null) {
				if (first)
					first = false;
				else
					builder.append(',');
				appendValue(builder, value);
			}
		}

	}

	/**
	 * Numbers and booleans are appended bare (a Boolean as true or false); Strings, Characters and
	 * any other object's toString are wrapped in single quotes with each inner quote doubled, as
	 * SQL string literals require, and a nested Object array is expanded in place.
	 */
	private static void appendValue(StringBuilder builder, Object value) {
		if (value == null)
			return;
		if (value instanceof Integer)
			builder.append(((Integer) value).intValue());
		else if (value instanceof String) {
			builder.append("'");
			builder.append(((String) value).replace("'", "''"));
			builder.append("'");
		} else if (value instanceof Long)
			builder.append(((Long) value).longValue());
		else if (value instanceof Float)
			builder.append(((Float) value).floatValue());
		else if (value instanceof Double)
			builder.append(((Double) value).doubleValue());
		else if (value instanceof Byte)
			builder.append(((Byte) value).byteValue());
		else if (value instanceof Boolean)
			builder.append(((Boolean) value).booleanValue());
		else if (value instanceof Character) {
			builder.append("'");
			builder.append(value.toString().replace("'", "''"));
			builder.append("'");
		} else if (value instanceof Object[])
			appendValues(builder, (Object[]) value);
		else {
			builder.append("'");
			builder.append(value.toString().replace("'", "''"));
			builder.append("'");
		}
	}

}
