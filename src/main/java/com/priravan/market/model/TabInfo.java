package com.priravan.market.model;

public class TabInfo extends BaseInfo {
}
