/*
 * Holds one related-search suggestion: the keyword, plus an exec flag telling whether picking it
 * runs a query or opens an app's detail, for which package and app name are kept.
 */
package com.priravan.market.model;

public class RelatedKeywordInfo extends BaseInfo {
    
    public static final int FLAG_QUERY = 0;
    public static final int FLAG_APP_DETAIL = 1;

    private String mKeyword;
    private int mExecFlag;
    private String mPkgName;
    private String mAppName;
    
    public void setKeyword(String keyword) {
        this.mKeyword = keyword;
    }
    
    /**
     * Stores any int; FLAG_QUERY and FLAG_APP_DETAIL are the values the constants name.
     */
    public void setExecFlag(int flag) {
        this.mExecFlag = flag;
    }
    
    public void setPackageName(String pkg) {
        this.mPkgName = pkg;
    }
    
    public void setAppName(String name) {
        this.mAppName = name;
    }
    
    public String getKeyword() {
        return mKeyword;
    }
    
    public int getExecFlag() {
        return mExecFlag;
    }
    
    public String getPackageName() {
        return mPkgName;
    }
    
    public String getAppName() {
        return mAppName;
    }
}
