/*
 * Bundles one instant-search result: matched apps, keyword suggestions, the query text and two
 * colour strings. The setters store the lists by reference, so changes the caller makes afterwards
 * show through the getters.
 */
package com.priravan.market.model;

import java.util.List;

/**
 * 即时搜索数据
 */

public class InstantSearchInfo {

    private List<AppInfo> hitItems;

    private List<SearchKeywordsInfo> mSearchResult;

    private String searchString;

    /**
     * Both colours are kept as raw strings; nothing here parses or validates them.
     */
    private String suggestColor;

    private String describeColor;

    public List<AppInfo> getHitItems() {
        return hitItems;
    }

    public void setHitItems(List<AppInfo> hitItems) {
        this.hitItems = hitItems;
    }

    public List<SearchKeywordsInfo> getSearchResult() {
        return mSearchResult;
    }

    public void setSearchResult(List<SearchKeywordsInfo> searchResult) {
        mSearchResult = searchResult;
    }

    public String getSearchString() {
        return searchString;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public String getSuggestColor() {
        return suggestColor;
    }

    public void setSuggestColor(String suggestColor) {
        this.suggestColor = suggestColor;
    }

    public String getDescribeColor() {
        return describeColor;
    }

    public void setDescribeColor(String describeColor) {
        this.describeColor = describeColor;
    }

    @Override
    public String toString() {
        // Prints each list through its own toString, and any unset field appears as "null".
        return "InstantSearchInfo [hitItems=" + hitItems + ", mSearchResult="
                + mSearchResult + ", searchString=" + searchString
                + ", suggestColor=" + suggestColor + ", describeColor="
                + describeColor + "]";
    }
}
