package com.priravan.market.ui;

/**
 * Search opened from the main screen, with no delay before closing.
 */
public class SearchActivityFromMain extends SearchActivity {

    @Override
    protected long getCloseDelay() {
        return 0;
    }
}
