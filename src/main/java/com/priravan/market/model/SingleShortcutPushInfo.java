package com.priravan.market.model;

public class SingleShortcutPushInfo extends BaseInfo {
}
