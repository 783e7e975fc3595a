package com.priravan.market.ui;

/**
 * Web page where the user draws the cash earned from web tasks. Opened from the page script with
 * EXTRA_URL (the cash page) and EXTRA_URL_RECORD (the page of past draws); it shows EXTRA_URL the
 * way WebPageActivity does.
 */
public class WebMasterTaskCashActivity extends WebPageActivity {
}
