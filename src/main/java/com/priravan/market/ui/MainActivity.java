package com.priravan.market.ui;

public class MainActivity extends MarketBaseActivity {
}
