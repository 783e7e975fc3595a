/*
 * Adds a limit condition to a promoted app task: the parent package, a limit type (opens, login or
 * amount charged), the limit value and an app name for user prompts.
 */
package com.priravan.market.model;

/**
 * 应用带限制的推广
 */
public class SoftLimitTaskInfo extends SoftTaskInfo{
    /**
     * 根据应用启动次数来限制
     */
    public static final int TYPE_OPEN_TIME = 1;
    /**
     * 根据登陆来限制
     */
    public static final int TYPE_LOGIN = 2;
    /**
     * 根据充值多少来限制
     */
    public static final int TYPE_CHARGE_MONEY = 3;
    /**
     * 应用所属的推广条目
     */
    private String parentPkg;
    /**
     * 限制类型
     */
    private int typeLimit;
    /**
     * 相对应的次数或者金额
     */
    private long limit;
    /**
     * 应用名称，提示用户
     */
    private String appName;

    public String getParentPkg() {
        return parentPkg;
    }

    public void setParentPkg(String parentPkg) {
        this.parentPkg = parentPkg;
    }

    public int getTypeLimit() {
        return typeLimit;
    }

    /**
     * Stores any int; the TYPE_ constants name the three known kinds.
     */
    public void setTypeLimit(int typeLimit) {
        this.typeLimit = typeLimit;
    }

    public long getLimit() {
        return limit;
    }

    /**
     * There is no equals override here, so the inherited one applies. Two limit tasks with the
     * same aid and pkgName are equal even when parentPkg, typeLimit or limit differ.
     */
    public void setLimit(long limit) {
        this.limit = limit;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
