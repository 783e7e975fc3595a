package com.priravan.common.persist.dao;

import unnamed.ColumnDef;

/**
 * One column of an {@link AbstractTable}: its name and its definition in CREATE TABLE. The body
 * is {@link ColumnDef}, which this wraps under the names the named tables use.
 */
public class Column {

    private final ColumnDef mDef;

    private Column(ColumnDef def) {
        mDef = def;
    }

    ColumnDef getDef() {
        return mDef;
    }

    /** The column's text in CREATE TABLE, as "name TYPE ...". */
    public String getDefinition() {
        return mDef.getDefinition();
    }

    /** Whether an index is made on this column when the table is created. */
    public Column setHasIndex(boolean hasIndex) {
        mDef.setPrimary(hasIndex);
        return this;
    }

    public static Column makeInteger(String name) {
        return new Column(ColumnDef.integerColumn(name));
    }

    public static Column makeInteger(String name, boolean unique, boolean notNull) {
        return new Column(ColumnDef.integerColumn(name, unique, notNull));
    }

    public static Column makeInteger(String name, boolean unique, boolean notNull, int defaultValue) {
        return new Column(ColumnDef.integerColumn(name, unique, notNull, defaultValue));
    }

    public static Column makeIntegerPK(String name, boolean autoIncrement) {
        return new Column(ColumnDef.integerColumn(name, autoIncrement));
    }

    public static Column makeText(String name) {
        return new Column(ColumnDef.textColumn(name));
    }

    public static Column makeText(String name, boolean unique, boolean notNull) {
        return new Column(ColumnDef.textColumn(name, unique, notNull));
    }

    public static Column makeTextPK(String name) {
        return new Column(ColumnDef.textKeyColumn(name));
    }
}
