package com.priravan.market.model;

public class BannerMultipleGameInfo extends BannerInfo {
}
