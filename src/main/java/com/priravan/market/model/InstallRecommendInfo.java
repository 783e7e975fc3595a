package com.priravan.market.model;

/**
 * One app recommended on the download management page (an entry of DownloadRecommendInfo's list).
 */
public class InstallRecommendInfo {
}
