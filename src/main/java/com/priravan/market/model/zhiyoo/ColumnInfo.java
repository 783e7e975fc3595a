package com.priravan.market.model.zhiyoo;

/**
 * A column of the forum channel bar: its id, name and whether the user may move it.
 */
public class ColumnInfo {
    private int columnId;

    private String columnName;

    private boolean editable;

    public void setColumnId(int columnId) {
        this.columnId = columnId;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
