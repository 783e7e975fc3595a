package com.priravan.market.model;

public class FourColumnsBanner extends BannerInfo {
}
