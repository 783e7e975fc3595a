/*
 * Polls for game pushes. The request sends the ids in extras[0], whether any market activity
 * exists, the last user-message poll time and, when both stored times are positive, the pair from
 * getSldTimes. The second of those times is kept in lastChannelTime and passed to reduceSldTime
 * after a response that is not a server error. DATA rows are routed by type code into
 * caller-supplied lists or AppSettings flags.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.GiftPushInfo;
import com.priravan.market.model.NewServerPushInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏推送数据
 */
public class GamePushRequest extends ProtocolRequest {
	
	/**
	 * Set only in buildRequestBody and never reset, so it links the parse step to the build step
	 * on the same instance; 0 means LCH_DATA was never sent.
	 */
	private long lastChannelTime = 0l;

	public GamePushRequest(Context context) {
		super(context);
	}

	@Override
	public String getProtocolKey() {
		return "REQ_GAME_PUSH";
	}

	@Override
	protected int getVersion() {
		return 6;
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject req, Object[] extras) throws JSONException {
		// With no extras, the request carries none of these fields.
		if (extras != null && extras.length > 0) {
			List<String> newServers = (List<String>) extras[0];
			JSONArray newss = new JSONArray();

			if (newServers != null) {
				for (String newsId : newServers) {
					newss.put(newsId);
				}
			}
			req.put("NS", newss);
			// Sent as the string "true" or "false", not as a JSON boolean.
			req.put("UI_LAUNHED", MarketBaseActivity.hasActivities() + "");

			long lastPollTime = AppSettings.getInstance(context).getUserMsgTmsLast();
			req.put("LAST_TMS", lastPollTime);

			long times[] = AppSettings2.getInstance(context).getSldTimes();
			if (times.length == 2 && times[0] > 0 && times[1] > 0) {
				JSONArray datas = new JSONArray();
				lastChannelTime = times[1];
				// Both times are divided by 1000 with integer division, so 5500 becomes 5.
				datas.put(times[0] / 1000L).put(lastChannelTime / 1000L);
				req.put("LCH_DATA", datas);
				
				try {
					// Blocks the calling thread for two seconds once LCH_DATA is added. An
					// interruption is only printed, and the request goes on.
					Thread.sleep(2000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return req;
	}

	@Override
	protected int parseResponseBody(int status, JSONObject res, Object[] extras)
			throws JSONException {
		
		// This runs before the null-body check, so the reduction also happens when the response
		// has no body.
		if (!isServerError(status) && lastChannelTime > 0L) {
			AppSettings2.getInstance(context).reduceSldTime(lastChannelTime);
		}
		
		if (res == null) {
			return status;
		}

		JSONArray arr = res.optJSONArray("DATA");
		List<NewServerPushInfo> newserverPush = new ArrayList<NewServerPushInfo>();
		List<PushItem> notices = new ArrayList<PushItem>();
		// If the optional lists are missing, new-server and notice rows go into local lists and
		// are dropped.
		if (extras.length >= 2 && extras[1] instanceof List) {
			newserverPush = (List<NewServerPushInfo>) extras[1];
		}
		if (extras.length >= 3 && extras[2] instanceof List) {
			notices = (List<PushItem>) extras[2];
		}
		// extras[0] must be the gift list; if it is null, dispatchPushes returns without handling
		// any row.
		dispatchPushes((List<GiftPushInfo>) extras[0], newserverPush,
				notices, arr);
		return status;
	}
	
	/**
	 * 分发推送内容
	 */
	private void dispatchPushes(List<GiftPushInfo> receivePushs,
			List<NewServerPushInfo> newServerPushs, List<PushItem> notices,
			JSONArray arr) {
		// A single null argument skips the whole array, including the flag updates for codes 8 and
		// 3.
		if (arr == null || newServerPushs == null || receivePushs == null
				|| notices == null) {
			return;
		}
		for (int i = 0; i < arr.length(); ++i) {
			JSONArray requestArray = arr.optJSONArray(i);
			if (requestArray == null) {
				continue;
			}
			try {
				// Each row holds an id at index 0 and a type code at index 1. Code 8 sets the
				// follow count, 1 adds a gift, 2 a new server, 4 a notice, and 3 sets the
				// user-message flag. Other codes are ignored.
				switch (requestArray.optInt(1)) {
				case 8:
					AppSettings2.getInstance(context).setFollowMsgNew(requestArray.optInt(2));
					break;
				// 礼包推送
				case 1:
					receivePushs.add(new GiftPushInfo(requestArray.optLong(0),
							requestArray.optLong(2), requestArray
									.optString(3), requestArray
									.optString(4), requestArray.optString(5)));
					break;
				// 新区推送
				case 2:
					newServerPushs.add(new NewServerPushInfo(requestArray
							.optLong(0), requestArray.optString(2),
							requestArray.optString(3), requestArray
									.optString(4), requestArray.optLong(5),
							requestArray.optInt(6)));
					break;
				case 4:
					notices.add(new PushItem(requestArray.optLong(0),
							requestArray.optString(2),
							requestArray.optString(3),
							requestArray.optString(4), requestArray
									.optInt(5)));
					break;
				case 3:
					String newMsg = requestArray.optString(2);
					if (StringUtils.isEmpty((CharSequence) newMsg)) {
						AppSettings.getInstance(context).setUserMsgNew(false);
					} else {
						// "1" sets the new-message flag and any other number clears it.
						// Non-numeric text throws, and the catch below skips only that row.
						AppSettings.getInstance(context).setUserMsgNew(Integer.parseInt(newMsg) == 1);
					}
					break;
				}
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}
}
