/*
 * Builds a search for an author's other or recommended apps from six or seven positional args and
 * relies on AppListProtocol for parsing. Caching covers only a request whose start index is 0, and
 * the cache file is named by query and package only.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Title:
 * <br/>
 * 作者模块其他/推荐应用列表
 * </p>
 */
public class AuthorOtherListProtocol extends AppListProtocol{

    /**
     * 协议ID
     */
    public static final String SEARCH_EXACT = "SEARCH_EXACT";
    
    public static final String SEARCH_QUERY = "SEARCH_QUERY";
    public static final String PACKAGE_NAME = "PACKAGE_NAME";
    private static final String ID = "ID";
    
    public static final String RESOLUTION = "RESOLUTION";
    public static final String ADAPTER = "ADAPTER";
    
    /**
     * 查询条件
     */
    public static final String QUERY_CONDITION = "QUERY_CONDITION";
    
    
    public AuthorOtherListProtocol(Context context){
        super(context);
    }

    
    
    @Override
    protected boolean isCacheEnabled() {
        // Only a request with start index args[2] equal to 0 is cached. A null or empty mInput
        // disables caching, and a non-Integer at that index defers to the parent's rule.
        try {
            return mInput != null && mInput.length > 0
                    && ((Integer) mInput[2]).intValue() == 0;
        } catch (ClassCastException e) {
            return super.isCacheEnabled();
        }
    }



    @Override
    protected String getCacheFileName(Object... args) {
        // Paging values are left out of the name, e.g. "SEARCH_EXACT_foo_com.x", which matches
        // caching only the first page.
        return getKey() + "_" + args[0] + "_" + args[1];
    }



    @Override
    protected JSONObject onMakeRequest(JSONObject srcJson, Object[] args)
            throws JSONException {
        srcJson.put(SEARCH_QUERY, (String)args[0]);
        srcJson.put(PACKAGE_NAME, args[1]);
        // The Integer and String casts make a wrongly typed arg fail here with ClassCastException.
        srcJson.put("LIST_INDEX_START", (Integer)args[2]);
        srcJson.put("LIST_INDEX_SIZE", (Integer)args[3]);
        srcJson.put(QUERY_CONDITION,(String)args[4]);
        srcJson.put(ADAPTER, (Integer)args[5]);
        // ID is sent only when exactly seven args are given.
        if(args.length==7){
            srcJson.put(ID, (Long)args[6]);
        }
        return srcJson;
    }



    @Override
    public String getKey() {
        return SEARCH_EXACT;
    }


    
    
}
