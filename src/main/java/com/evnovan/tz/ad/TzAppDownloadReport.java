/*
 * Forwards each ad download lifecycle event for an AdMetaInfo to AdDownloadTracker: download
 * start, download finish with the installer file path, install, and activation. It adds no logic
 * of its own.
 */
package com.evnovan.tz.ad;

import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;

import unnamed.AdDownloadTracker;

/**
 *
 * 闪厨应用下载状态汇报
 *
 */

public class TzAppDownloadReport {

    public static void adDownloadStart(AdMetaInfo info){
        AdDownloadTracker.downloadStart(info);
    }

    public static void adDownloadFinish(AdMetaInfo info , String installFile){
        AdDownloadTracker.downloadFinish(info,installFile);
    }

    public static void adInstalled(AdMetaInfo info){
        AdDownloadTracker.installed(info);
    }

    public static void adActive(AdMetaInfo info){
        AdDownloadTracker.active(info);
    }

}
