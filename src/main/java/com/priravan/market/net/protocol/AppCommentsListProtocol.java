/*
 * Fetches an app's comment list under key SOFT_COMMENTS_LIST_NEW, version 2. Request building and
 * parsing come from AbstractCommentProtocol; this class adds only the cache rules.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.AppCommentGroupInfo;

/**
 * 获取应用评论列表的接口
 * 
 */
public class AppCommentsListProtocol extends AbstractCommentProtocol<AppCommentGroupInfo> {
    public static final String SOFT_COMMENTS_LIST = "SOFT_COMMENTS_LIST_NEW";

    public AppCommentsListProtocol(Context context) {
        super(context);
    }
    
    @Override
    protected boolean isCacheEnabled() {
    	// Only type 0 in mInput[2] is cached. Other types, or fewer than three inputs, disable
    	// caching, while a non-Integer type falls back to the base class.
    	try {
	    	if(mInput != null && mInput.length > 2) {
	        	int type = (Integer)mInput[2];
	        	if(type == 0) {
	        		return true;
	        	}
	    	}
	    	return false;
    	} catch (ClassCastException e) {
    		return super.isCacheEnabled();
    	}
    }
    
    @Override
    protected String getCacheFileName(Object... input) {
    	// Sets the inherited aId and aPkg as a side effect. The file name is keyed by package
    	// alone, for example SOFT_COMMENTS_LIST_NEW_com.a, so there is one cache file per package.
    	aId = Long.parseLong(input[0].toString());
    	aPkg = input[1].toString();
        return getKey() + '_' + input[1];
    }

    @Override
    public String getKey() {
        return SOFT_COMMENTS_LIST;
    }
    
    @Override
    protected int getVersion() {
    	return 2;
	}

}
