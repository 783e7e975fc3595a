/*
 * Holds an app recommended for install, with its list position, featured and highlighted marks, a
 * selection flag and a download order. The flags default to false and the numbers to zero.
 */
package com.priravan.market.model;

public class RecommendInstallInfo extends AppInfo {
    private int position; // 位置
    /**
     * isInvalidate reads this same field too, so setting it true marks the app as both featured
     * and invalidated.
     */
    private boolean featured = false;
    private boolean highlighted = false;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isFeatured() {
        return featured;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    /** Whether the app may not be picked; the same flag as featured. */
    public boolean isInvalidate() {
        return featured;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    private int downloadOrder;
    private boolean selcected;
    public int getDownloadOrder() {
        return downloadOrder;
    }
    public void setDownloadOrder(int downloadOrder) {
        this.downloadOrder = downloadOrder;
    }
    public boolean isSelcected() {
        return selcected;
    }
    public void setSelcected(boolean selcected) {
        this.selcected = selcected;
    }
}
