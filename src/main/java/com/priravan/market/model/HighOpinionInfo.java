/*
 * Records a praise or approval entry: an id, a package key, one of the TYPE_ kind codes and a
 * count, plus static helpers that build the fixed package keys.
 */
package com.priravan.market.model;

public class HighOpinionInfo {

    public static final int TYPE_SUBJECT = 1;

    public static final int TYPE_COMMENT = 2;

    public static final int TYPE_SUBJECT_COMMENT = 3;

    public static final int TYPE_POST = 4;

    public static final int TYPE_SCAN_INNER= 5;

    private long hId;

    private String hPkg;

    private int hType;

    /**
     * The count is a long, and setCount stores any value, negative included.
     */
    private long hCount;

    public long getId() {
        return hId;
    }

    public String getPkg() {
        return hPkg;
    }

    public int getType() {
        return hType;
    }

    public long getCount() {
        return hCount;
    }

    public void setId(long id) {
        hId = id;
    }

    public void setPkg(String pkg) {
        hPkg = pkg;
    }

    public void setType(int type) {
        hType = type;
    }

    public void setCount(long count) {
        hCount = count;
    }


    public static String getApprovalCommentCat(long pid) {
        return pid + "@feature";
    }

    public static String getForumPostPraisePkg() {
        return "@forumPost";
    }

    public static String getScanInnerPraisePkg() {
        return "@scanInner";
    }
}
