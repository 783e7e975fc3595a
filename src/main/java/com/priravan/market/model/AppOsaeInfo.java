package com.priravan.market.model;

public class AppOsaeInfo {
}
