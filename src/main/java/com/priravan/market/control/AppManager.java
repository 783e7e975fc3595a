package com.priravan.market.control;

import android.content.Context;

public class AppManager {
    private static AppManager sInstance;

    public static AppManager getInstance(Context context) {
        return sInstance;
    }
}
