package com.priravan.market.model;

/**
 * One item of a phone-cleaning group, and the bytes it frees.
 */
public class CleanPhoneInfoChild {
    private long size;

    public long getSize() {
        return size;
    }
}
