package com.priravan.market.model;

public class ActionBarADInfo extends BaseInfo {
}
