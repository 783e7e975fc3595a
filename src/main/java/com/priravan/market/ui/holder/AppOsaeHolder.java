/*
 * Declares an empty holder class with no members or behaviour.
 */
package com.priravan.market.ui.holder;

public class AppOsaeHolder {
}
