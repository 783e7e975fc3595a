package com.priravan.market.model;

public class BannerTextInfo extends BannerInfo {
}
