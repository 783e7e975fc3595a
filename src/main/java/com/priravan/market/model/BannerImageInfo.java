package com.priravan.market.model;

public class BannerImageInfo extends BannerInfo {
}
