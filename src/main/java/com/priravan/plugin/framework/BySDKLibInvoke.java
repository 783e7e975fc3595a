package com.priravan.plugin.framework;

/**
 * Marks a member that plugin SDK code calls, so its name and parameters must stay as they are.
 */
public @interface BySDKLibInvoke {
}
