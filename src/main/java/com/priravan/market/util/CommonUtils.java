package com.priravan.market.util;

public class CommonUtils {
}
