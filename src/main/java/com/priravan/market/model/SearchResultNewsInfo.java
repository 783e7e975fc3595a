/*
 * Adds a list of news items to the shared media search result fields.
 */
package com.priravan.market.model;

import java.util.List;

public class SearchResultNewsInfo extends MediaSearchBaseInfo{

    /**
     * 新闻列表
     */
    private List<NewsItemInfo> mNewsList;

    public List<NewsItemInfo> getNewsList() {
        return mNewsList;
    }

    public void setNewsList(List<NewsItemInfo> list) {
        this.mNewsList = list;
    }

}
