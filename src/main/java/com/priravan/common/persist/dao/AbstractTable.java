package com.priravan.common.persist.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.List;

import unnamed.BaseDao;
import unnamed.ColumnDef;

/**
 * One table of an {@link AbstractDBHelper} database, holding entities of type T; subclasses give
 * the name, columns, row mapping and upgrade steps. The body is {@link BaseDao}: each table runs
 * on one, whose hooks call this table's.
 */
public abstract class AbstractTable<T> {

    private final BaseDao<T> mDao;

    protected abstract String getTableName();

    protected abstract Column[] getColumns();

    /** The database version the table first appeared in. */
    protected abstract int getCreateVersion();

    protected abstract ContentValues getContentValues(T entity);

    public abstract T getData(Cursor cursor);

    protected abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /** Runs after the table and its indexes are created; does nothing by default. */
    protected void onCreateTrigger(SQLiteDatabase db) {
    }

    public AbstractTable(AbstractDBHelper db) {
        mDao = new BaseDao<T>(db) {
            @Override
            protected String getTableName() {
                return AbstractTable.this.getTableName();
            }

            @Override
            protected ColumnDef[] getColumns() {
                Column[] columns = AbstractTable.this.getColumns();
                if (columns == null) {
                    return null;
                }
                ColumnDef[] defs = new ColumnDef[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    defs[i] = columns[i].getDef();
                }
                return defs;
            }

            @Override
            protected ContentValues toValues(T entity) {
                return getContentValues(entity);
            }

            @Override
            public T fromCursor(Cursor cursor) {
                return getData(cursor);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                AbstractTable.this.onUpgrade(db, oldVersion, newVersion);
            }

            @Override
            public int getVersion() {
                return getCreateVersion();
            }

            @Override
            protected void onTableCreated(SQLiteDatabase db) {
                onCreateTrigger(db);
            }
        };
    }

    public BaseDao<T> getDao() {
        return mDao;
    }

    public void createTable(SQLiteDatabase db) {
        mDao.createTable(db);
    }

    /** "field=value" for one value, "field IN(...)" for several or for an array. */
    public static String getBatchWhereClause(String field, Object... values) {
        return BaseDao.buildCondition(field, values);
    }

    /** The row id, -1 when the row was refused, -2 on an error. */
    public long add(T entity) {
        return mDao.insert(entity);
    }

    public int add(List<T> entities) {
        return mDao.insertAll(entities);
    }

    /** The number of rows added, -2 on an error. */
    public long add(T[] entities) {
        return entities == null ? 0 : mDao.insertAll(Arrays.asList(entities));
    }

    public List<T> findAll() {
        return mDao.findAll();
    }

    public List<T> find(String where, String groupBy, String having, String orderBy) {
        return mDao.findWhere(where, groupBy, having, orderBy);
    }

    public List<T> find(String where, String groupBy, String having, String orderBy, int limit) {
        return mDao.findLimit(where, groupBy, having, orderBy, limit);
    }

    public List<T> find(String where, String groupBy, String having, String orderBy, int limit, int offset) {
        return mDao.findRange(where, groupBy, having, orderBy, limit, offset);
    }

    public List<T> find(String[] columns, String where, String groupBy, String having, String orderBy) {
        return mDao.findColumns(columns, where, groupBy, having, orderBy);
    }

    public T findOne(String where) {
        return mDao.findFirst(where);
    }

    public T findOne(String[] columns, String where, String orderBy) {
        return mDao.findFirstOrdered(columns, where, orderBy);
    }

    /** The caller closes the cursor; null on an error. */
    public Cursor query(String where, String groupBy, String having, String orderBy) {
        return mDao.cursorWhere(where, groupBy, having, orderBy);
    }

    public Cursor query(String[] columns, String where, String groupBy, String having, String orderBy) {
        return mDao.cursorColumns(columns, where, groupBy, having, orderBy);
    }

    public Cursor queryAll() {
        return mDao.cursorAll();
    }

    /** Rows updated, -2 on an error. */
    public int set(T entity) {
        return mDao.update(entity);
    }

    public int set(T entity, String where) {
        return mDao.updateWhere(entity, where);
    }

    public int set(String where, String[] fields, Object... values) {
        return mDao.updateFields(where, fields, values);
    }

    public int set(String field, String value, String where) {
        return mDao.updateField(field, value, where);
    }

    /** Sets field to value in the rows whose whereField has one of the values. */
    public int set(String field, String value, String whereField, Object... values) {
        return mDao.updateFieldArgs(field, value, whereField, values);
    }

    public int set(String field, int value, String where) {
        return mDao.updateIntField(field, value, where);
    }

    public int set(String field, int value, String whereField, Object... values) {
        return mDao.updateIntFieldArgs(field, value, whereField, values);
    }

    public int set(String field, long value, String where) {
        return mDao.updateLongField(field, value, where);
    }

    /** Rows deleted, -2 on an error; a null where deletes all. */
    public int remove(String where) {
        return mDao.delete(where);
    }

    /** Deletes the rows whose field has one of the values. */
    public int remove(String field, Object... values) {
        return mDao.deleteWhere(field, values);
    }

    public int remove(String field, List<?> values) {
        return mDao.deleteWhere(field, values == null ? null : values.toArray());
    }

    public int removeAll() {
        return mDao.deleteAll();
    }

    /** The caller closes the cursor; null on an error. */
    public Cursor exeRawSqlQuery(String sql) {
        return mDao.rawQuery(sql);
    }

    public boolean exeRawSqlTransaction(String sql) {
        return mDao.execSql(sql);
    }
}
