package com.priravan.market.model.zhiyoo;

public class ColumnInfo {
}
