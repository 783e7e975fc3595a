package com.priravan.market.ui;

/**
 * Web page screen for launch entries opened in mode 3 (EXTRA_URL, EXTRA_TITLE and the cooperation
 * extras); it shows the page the way WebPageActivity does, without the H5 or share options.
 */
public class AndroidActivity extends WebPageActivity {
}
