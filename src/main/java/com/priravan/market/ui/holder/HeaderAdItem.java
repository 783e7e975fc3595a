/*
 * Interface with one no-argument callback, adsDisplay, for implementers.
 */
package com.priravan.market.ui.holder;

public interface HeaderAdItem {
    public void adsDisplay();
}
