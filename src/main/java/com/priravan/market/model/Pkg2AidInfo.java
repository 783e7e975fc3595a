/*
 * Pairs a package name with an app id. Until set, the name is null and the id is -1, so an unset
 * id reads as -1 rather than 0.
 */
package com.priravan.market.model;

public class Pkg2AidInfo {
    private String pkgName = null;
    private long aid = -1L;

    /**
     * 设置aid
     * 
     * @param aid
     *            aid
     */
    public void setAid(long aid) {
        this.aid = aid;
    }

    /**
     * 设置pakagename
     * 
     * @param pkgname
     *            pakagename
     */
    public void setPkgName(String pkgname) {
        this.pkgName = pkgname;
    }

    /**
     * 得到包名
     */
    public String getPkgName() {
        return pkgName;
    }

    /**
     * 得到Aid
     */
    public long getAid() {
        return aid;
    }
}
