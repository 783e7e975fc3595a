/*
 * Pairs a gift page tab's category id with its display name; the TAB_PAGE_ constants give five
 * fixed positions, 0 to 4.
 */
package com.priravan.market.model;

public class GiftPageTabNameInfo {

    /**
     *  礼包各分类的预定分类id
     */
    public static final int TAB_PAGE_FIRST = 0;
    public static final int TAB_PAGE_SECOND = 1;
    public static final int TAB_PAGE_THIRD = 2;
    public static final int TAB_PAGE_FORTH = 3;
    public static final int TAB_PAGE_FIFTH = 4;

    /**
     * Set only through setCategoryId, with no check that the value lies in the TAB_PAGE_ range.
     */
    private int mCategoryId;

    private String mTabName;

    public int getCategoryId() {
        return mCategoryId;
    }

    public String getTabName() {
        return mTabName;
    }

    public void setCategoryId(int mCategoryId) {
        this.mCategoryId = mCategoryId;
    }

    public void setTabName(String mTabName) {
        this.mTabName = mTabName;
    }
}
