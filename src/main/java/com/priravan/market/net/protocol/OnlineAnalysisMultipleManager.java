/*
 * Posts an activity analytics report on a low-priority background executor, tagged with one of the
 * two flags and a package name.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.async.UnimportantTaskExecutor;

public class OnlineAnalysisMultipleManager {
	/**
	 * 活动评论
	 */
    public static final int FLAG_ACTIVITY_COMMENT = 1;

    /**
     * 装机必备跳转下载
     */
    public static final int FLAG_ACTIVITY_INSTALL_COMMEND = 2;
	
	public static void reportActivityReport(final Context mContext , final int flag , final String pkgName) {
        UnimportantTaskExecutor.execute(new Runnable() {

	    @Override
	    public void run() {
	    	// Each call builds a new protocol instance carrying the report name, the flag and the
	    	// package name.
	    	new PostOnlineAnalysisMultiProtocol(mContext)
            .setInput("BK_ACTIVITY_REPORT_ANALYSIS", flag, pkgName)
            .request();
	    }
	});
    }
}
