/*
 * Fetches one page of point history entries, without a total, and appends each as a
 * PointDetailInfo to the List passed as params[0]. Unlike the variant that also returns a total,
 * this response's data value is itself an array of entries.
 */
package com.priravan.market.net.protocol.tms;

import android.content.Context;

import com.priravan.market.model.PointDetailInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPointDetailProtocol extends TMSJSONProtocol {
	public static final String FIELD_POINT_DESC         = "desc";
	public static final String FIELD_POINT_TIME         = "logTime";
	public static final String FIELD_POINT_POINT        = "point";
	public static final String FIELD_PID                = "pid";
	public static final String FIELD_PAGE               = "page";
	public static final String FIELD_PAGESIZE           = "pageSize";
	public static final String FIELD_POINT_FLAG         = "flag";
	
	public static final String FIELD_STATUS             = "status";
	public GetPointDetailProtocol(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "exchangegifts/getUserPointsDetail";
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject json, Object[] params)
			throws JSONException {
		// params[0] and params[1] must be Integers for page and page size; there is no length
		// check here.
		json.put(FIELD_PAGE, (Integer)(params[0]));
		json.put(FIELD_PAGESIZE, (Integer)(params[1]));
		return json;
	}

	@Override
	protected EJSON_DATA_TYPE getJsonDataType() {
		return EJSON_DATA_TYPE.JSONARRAY;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected int onParseResponse(int statusCode, JSONObject obj,
			Object[] params) throws JSONException {
		PointDetailInfo info;
		JSONObject tmpObj;
		JSONArray  plist;
		int        ii, count;
		
		if (obj != null && params != null && params.length > 0) {
			// Unchecked cast: the caller must pass a List that accepts PointDetailInfo.
			List<PointDetailInfo> infolist = (List<PointDetailInfo>)params[0];
			plist = obj.optJSONArray("data");
			// A missing or non-array data value counts as zero entries, so the list is left as it
			// was.
			count = (plist == null) ? 0 : plist.length();
			for (ii = 0; ii < count; ii++) {
				tmpObj = plist.optJSONObject(ii);
				info = new PointDetailInfo();
				info.setPointDesc(tmpObj.optString(FIELD_POINT_DESC));
				info.setPointDoneTime(tmpObj.optString(FIELD_POINT_TIME));
				info.setPointCount(tmpObj.optInt(FIELD_POINT_POINT));
				info.setPlusFlag(tmpObj.optInt(FIELD_POINT_FLAG));
				infolist.add(info);
			}
		}
		return statusCode;
	}
}
