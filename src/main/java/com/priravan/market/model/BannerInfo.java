package com.priravan.market.model;

public class BannerInfo extends BaseInfo {
}
