/*
 * Records an app promotion task: package, id, version, the download, install and first-open times,
 * and whether the promotion is a normal or preferred one. Tasks are matched by id and package
 * name.
 */
package com.priravan.market.model;

/**
 * 启动应用时的行为模型
 */
public class SoftTaskInfo {
    /**
     * 非优选应用
     */
    public static final int TYPE_SOFT_NORMAL = 0;

    /**
     * 优选应用
     */
    public static final int TYPE_SOFT_WELL_CHOOSEN = 1;

    /**
     * 应用的包名
     */
    private String pkgName;

    /**
     * 标识应用的id
     */
    private long aid;

    /**
     * 应用的版本号
     */
    private int version;

    /**
     * 应用被下载的时间
     */
    private long downloadTime;

    /**
     * 应用被安装的时间
     */
    private long installTime;

    /**
     * 应用第一次被安装后启动的时间
     */
    private long firstOpenTime;
    /**
     * 推广类型:
     * ==0 普通推广；
     * ==1 优选推广。
     */
    private int softType = -1;

    public String getPkgName() {
        return pkgName;
    }

    public long getAid() {
        return aid;
    }

    public int getVersion() {
        return version;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public long getInstallTime() {
        return installTime;
    }

    public long getFirstOpenTime() {
        return firstOpenTime;
    }

    /**
     * Returns -1 until setSoftType is called, which matches neither TYPE_SOFT_NORMAL nor
     * TYPE_SOFT_WELL_CHOOSEN.
     */
    public int getSoftType() {
        return softType;
    }

    public void setPkgName(String name) {
        this.pkgName = name;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setDownloadTime(long time) {
        this.downloadTime = time;
    }

    public void setInstallTime(long time) {
        this.installTime = time;
    }

    public void setFirstOpenTime(long time) {
        this.firstOpenTime = time;
    }

    public void setSoftType(int type) {
        this.softType = type;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SoftTaskInfo) {
            SoftTaskInfo sti = (SoftTaskInfo) o;
            // Needs the same aid and equal package names. With a null pkgName this returns false,
            // even when an object is compared with itself.
            return sti.aid == aid && pkgName != null && pkgName.equals(sti.pkgName);
        }
        // Anything that is not a SoftTaskInfo, null included, cannot be this object, so the result
        // is false.
        return super.equals(o);
    }
}
