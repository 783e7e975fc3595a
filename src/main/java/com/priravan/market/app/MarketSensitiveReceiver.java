package com.priravan.market.app;

public class MarketSensitiveReceiver {
}
