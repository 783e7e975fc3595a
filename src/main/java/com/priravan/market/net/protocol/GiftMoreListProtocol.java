/*
 * Pages through all gifts of one game package and appends a GiftInfo for each DATA row to the
 * caller's list, using the shared GiftListProtocol parser.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.GiftInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个游戏所有礼包列表
 *
 */
public class GiftMoreListProtocol extends JSONProtocol {

    public static final String KEY = "GIFTS_MORE";
    public static final String PACKAGE_NAME = "PACKAGE_NAME";
    public static final String LIST_INDEX_START = "LIST_INDEX_START";
    public static final String LIST_INDEX_SIZE = "LIST_INDEX_SIZE";


    public GiftMoreListProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject data, Object[] inputArgs) throws JSONException {
        // inputArgs order: package name, start index, page size.
        data.put(PACKAGE_NAME, inputArgs[0]);
        data.put(LIST_INDEX_START, inputArgs[1]);
        data.put(LIST_INDEX_SIZE, inputArgs[2]);
        return data;
    }

    @Override
    protected int onParseResponse(int status, JSONObject response, Object[] outputArgs) throws JSONException 
    {
    	if (response == null) {
			  return status;
		  }
	  
		  //用来存放普通的礼包
		  List<GiftInfo> list = (List<GiftInfo>) outputArgs[0];
		  // The list is never cleared, so each page adds to earlier ones; the status is not
		  // checked, and a missing DATA throws JSONException.
		  JSONArray responArr = response.getJSONArray("DATA");
	      int length = responArr.length();

		  for (int i = 0;i<length; i++) 
		  {
			  JSONArray safe = responArr.getJSONArray(i);
			  GiftInfo info = new GiftInfo();
			  // Passes no timestamp and the default adapter position 0, so the gift type comes
			  // from position 19.
			  GiftListProtocol.parseGiftInfoFromData(safe, info, null);
			  list.add(info);
		  }
    	 
    	 return status;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected int getVersion() {
        // Shares GiftListProtocol's version, so both always send the same one.
        return GiftListProtocol.GIFT_VR;
    }

}
