/*
 * Syncs custom push entries with the server. The request carries the last stored push timestamp. A
 * 200 response clears the local push table, stores each returned row as a CustomPushInfo, and
 * saves the largest timestamp seen for the next request.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.CustomPushInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.db.TableCustomPush;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**请求外链 */
public class ReqCustomPushProtocol extends JSONProtocol{
	
	public static final String KEY = "REQ_CPH_REQ";
	private DataPref dataPref;
	public ReqCustomPushProtocol(Context context) {
		super(context);
		dataPref = DataPref.getInstance(context);
	}

	/**时间戳*/
	public static final String TIMESTAMP = "TIMESTAMP";
	
	@Override
	protected int getVersion() {
		return 1;
	}
	
	/**请求数据*/
	@Override
	protected JSONObject onMakeRequest(JSONObject request, Object[] inputParams)
			throws JSONException {
		request.put(TIMESTAMP, dataPref.getExternalPushTimeStamp());
		return request;
	}

	@Override
	protected int onParseResponse(int responseCode, JSONObject response,
			Object[] outputParams) throws JSONException {
		if(200 == responseCode) {
			TableCustomPush push = TableCustomPush.getInstance(mContext);
			// The table is cleared before DATA is checked, so a 200 response without DATA leaves
			// it empty.
			push.removeAll();
			JSONArray backArray = response.optJSONArray("DATA");
			if(backArray != null){
				long timeStamp = dataPref.getExternalPushTimeStamp();
				for(int i=0; i < backArray.length(); i++){
					JSONArray jsonArray = backArray.getJSONArray(i);
					CustomPushInfo info = new CustomPushInfo();
					
					info.setId(jsonArray.optInt(0)); // 得到id
					
					info.setPackageName(jsonArray.optString(1)); //得到包名
					info.setShowTiming(jsonArray.optInt(2));
					info.setTimes(jsonArray.optInt(3));
					// Start and end times come in seconds and are stored in milliseconds; the
					// timestamp and dismiss time are kept as received.
					info.setStartTime(jsonArray.optLong(4) * 1000);
					info.setmEndTime(jsonArray.optLong(5)*1000);
					info.setmTimeStamp(jsonArray.optLong(6));
					info.setmDismissTime(jsonArray.optLong(7));	
					
					info.setGameAssistant(jsonArray.optInt(8)==2);// 类型为2时是游戏助手

					// Running maximum that starts from the stored value, so it never goes down:
					// with 100 stored and rows at 90 and 120, 120 is saved.
					if(info.getmTimeStamp() >timeStamp){
						timeStamp = info.getmTimeStamp();
					}
					 push.add(TableCustomPush.infoToString(info));
				}
				dataPref.setExternalPushTimeStamp(timeStamp);
			}

		}
		return responseCode;
	}

	@Override
	public String getKey() {
		return KEY;
	}

}
