package com.priravan.market.model;

/**
 * Loader信息实体类
 */

public class LoaderInfo {

    private int key;

    private String oldKey;

    public int getKey() {
        return key;
    }

    public String getOldKey() {
        return oldKey;
    }

    public void setOldKey(String oldKey) {
        this.oldKey = oldKey;
    }

    public void setKey(int key) {
        this.key = key;
    }

    /**
     * Matches if either key matches. A null oldKey never matches by oldKey. hashCode is
     * not overridden to match.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof LoaderInfo) {
            LoaderInfo info = (LoaderInfo)o;
            return (this.key == info.getKey()) || (this.oldKey != null && this.oldKey.equals(info.getOldKey()));
        }
        return false;
    }
}
