package com.priravan.market.ui;

/**
 * Search opened from the main screen, with no delay before searching.
 */
public class SearchActivityFromMain extends SearchActivity {

    @Override
    protected long getSearchDelay() {
        return 0;
    }
}
