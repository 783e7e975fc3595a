package com.priravan.market.app;

public class MarketReceiver {
}
