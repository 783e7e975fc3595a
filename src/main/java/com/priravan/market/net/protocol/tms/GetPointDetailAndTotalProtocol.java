/*
 * Fetches one page of the user's point history together with the current point total. The total is
 * written both to the PointDetailData passed as params[0] and to GlobalData. Each history entry
 * becomes a PointDetailInfo appended to that object's detail list.
 */
package com.priravan.market.net.protocol.tms;

import android.content.Context;

import com.priravan.market.control.GlobalData;
import com.priravan.market.model.PointDetailData;
import com.priravan.market.model.PointDetailInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPointDetailAndTotalProtocol extends TMSJSONProtocol {
	public static final String FIELD_POINT_DESC         = "desc";
	public static final String FIELD_POINT_TIME         = "logTime";
	public static final String FIELD_POINT_POINT        = "point";
	public static final String FIELD_PID                = "pid";
	public static final String FIELD_PAGE               = "page";
	public static final String FIELD_PAGESIZE           = "pageSize";
	public static final String FIELD_POINT_FLAG         = "flag";
	public static final String FIELD_POINT_LIST         = "list";
	public static final String FIELD_POINT_TOTAL        = "points";
	public static final String FIELD_STATUS             = "status";
	public GetPointDetailAndTotalProtocol(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "exchangegifts/getPointsDetailAndSum";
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
	protected String getRequestVersion() {
		return "v6";
	}

	@Override
	protected int onParseResponse(int statusCode, JSONObject obj,
			Object[] params) throws JSONException {
		PointDetailInfo info;
		JSONObject data, tmpObj;
		JSONArray  plist;
		int        ii, count;
		PointDetailData allData;
		
		if (obj != null && params != null && params.length > 0) {
			allData = (PointDetailData)params[0];
			data = obj.optJSONObject("data");
			// With no data object, neither the total nor the global value is touched.
			if (data == null) {
				return statusCode;
			}
			// The total is also stored globally, as the user's wealth
			// point count.
			allData.setPoints(data.optLong(FIELD_POINT_TOTAL));
			GlobalData.getInstance().setUserWealthPointNum(data.optLong(FIELD_POINT_TOTAL));
			plist = data.optJSONArray(FIELD_POINT_LIST);
			// Entries are added to the object's own list, so earlier pages stay and new entries
			// follow them.
			List<PointDetailInfo> pointDetailList = allData.getDetailInfos();
			count = (plist == null) ? 0 : plist.length();
			for (ii = 0; ii < count; ii++) {
				tmpObj = plist.optJSONObject(ii);
				info = new PointDetailInfo();
				info.setPointDesc(tmpObj.optString(FIELD_POINT_DESC));
				info.setPointDoneTime(tmpObj.optString(FIELD_POINT_TIME));
				info.setPointCount(tmpObj.optInt(FIELD_POINT_POINT));
				// flag is copied unchanged into plusFlag, defaulting to 0 when absent.
				info.setPlusFlag(tmpObj.optInt(FIELD_POINT_FLAG));
				pointDetailList.add(info);
			}
		}
		return statusCode;
	}
}
