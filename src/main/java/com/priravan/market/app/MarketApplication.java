package com.priravan.market.app;

import android.app.Application;

public class MarketApplication extends Application {
}
