/*
 * Fetches pending pushes and sorts each returned row into caller-supplied lists. buildRequestBody
 * sends the level, IDs, last response time and stored subscription alarm IDs, and records each
 * alarm's position in positionById. dispatchPushes reads that map later, so on this shared
 * instance a request's body must be built before its response is parsed. In each DATA row, element
 * 1 picks the push class, and the row feeds pushes, webPushInfo, receipts or action tasks. The
 * response time is saved for the next request.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.ActionPushInfo;
import com.priravan.market.model.AppPushInfo;
import com.priravan.market.model.AppSilentDownPushInfo;
import com.priravan.market.model.BulletinPushInfo;
import com.priravan.market.model.MarketPushInfo;
import com.priravan.market.model.SubjectPushInfo;
import com.priravan.market.model.WebPushInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushRequest extends ProtocolRequest {
	/**
	 * Maps each stored alarm ID to its index in the saved alarm array. Every buildRequestBody
	 * replaces it, and dispatchPushes passes it to GamePushManager.
	 */
	Map<Integer,Integer> positionById;
	private static PushRequest instance;
	/**
	 * Creates one shared instance from the first context given; later calls return that instance
	 * whatever context they pass.
	 */
	public static PushRequest getInstance(Context context) {
		if(instance ==null) {
			instance = new PushRequest(context);
		}
		return instance;
	}
	private PushRequest(Context context) {
		super(context);
	}

	@Override
	public String getProtocolKey() {
		return "REQ_PUSH";
	}

	@Override
	protected int getVersion() {
		return 11;
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject param, Object[] args)
			throws JSONException {
		// args[0] to args[2] are required; COOPERATION is sent only when a fourth element is
		// present.
		param.put("LEVEL", args[0]);

		param.put("PIDS", args[1]);
		param.put("PUSH_ID", args[2]);

		if (args.length > 3) {
			param.put("COOPERATION", args[3]);
		}
		AppPrefs2 prefs = AppPrefs2.getInstance(context);
		
		// LAST_TMS echoes the TMS that dispatchPushes saved from the previous response.
		param.put("LAST_TMS", prefs.getReqPushLastTms());

		JSONArray lastSubcribe = new JSONArray();
		positionById = new HashMap<Integer, Integer>();
		try {
			// Each stored alarm is an array whose element 2 is its ID. For stored alarms
			// [[x,y,7],[x,y,9]] the request sends [7,9] and positionById becomes {7=0, 9=1}. If
			// parsing fails partway, the IDs read so far are still sent.
			JSONArray alarms = new JSONArray(prefs.getReqPushSubscribeAlarm());
			for (int i = 0; i < alarms.length(); i++) {
				int id = alarms.optJSONArray(i).optInt(2);
				lastSubcribe.put(id);
				positionById.put(id, i);
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		param.put("LAST_SUBCRIBE_ID", lastSubcribe);
		return param;
	}

	@Override
	protected int parseResponseBody(int rc, JSONObject data, Object[] args)
			throws JSONException {
		// args[0] and args[1] are caller lists filled in place, general pushes first and web
		// pushes second.
		List<AppSummaryInfo2> pushes = (List<AppSummaryInfo2>) args[0];
		List<AppSummaryInfo2> webPushInfo = (List<AppSummaryInfo2>) args[1];
		dispatchPushes(pushes,webPushInfo,  data);
		return rc;
	}

	private void dispatchPushes(List<AppSummaryInfo2> pushes,List<AppSummaryInfo2> webPushInfo, JSONObject json) {
		if (json != null) {
			JSONArray pushe = json.optJSONArray("DATA");

			AppPrefs2 prefs = AppPrefs2.getInstance(context);
			// The response TMS, or 0 when absent, is saved even when there is no DATA array.
			prefs.setReqPushLastTms(json.optLong("TMS", 0));
			// parse push items
			if (pushe != null) {
				AppSummaryInfo2 push = null;
				List<AppSummaryInfo2> validPushes = new ArrayList<AppSummaryInfo2>();
				List<ActionTasks.ActionInfo2> actionInfos = new ArrayList<ActionTasks.ActionInfo2>();
				JSONArray receiptInfo = new JSONArray();

				// Each DATA row is an array with the push ID at element 0 and the type at element
				// 1, which decides how the remaining elements are read.
				for (int i = 0; i < pushe.length(); i++) {
					JSONArray array = pushe.optJSONArray(i);
					if (array != null) {
						try {
							switch (array.optInt(1)) {
							case 3:
								push = new AppPushInfo(array.optLong(0),
										3,
										array.optString(2), array.optString(3),
										array.optString(4), array.optBoolean(5),
										array.optString(6), array.optLong(7),
										array.optInt(8), array.optString(9),
										array.optString(11),
										array.optJSONObject(10),
										array.optLong(12), array.optString(13),
										array.optString(14), array.optString(15),
										array.optString(16));

								break;
							case 6:
								push = new ActionPushInfo(array.optLong(0),
										6,
										array.optLong(2), array.optString(3),
										array.optString(4), array
												.optBoolean(5), array.optString(6),
										array.optString(7), array
												.optString(8), array
												.optString(9), array
												.optString(10), array
												.optString(11), array
												.optString(12), array.optString(13));
								// Types 6, 2 and 8 are added here, and the check below skips a
								// push that is already in pushes.
								pushes.add(push);
								break;
							case 2:
								push = new SubjectPushInfo(array.optLong(0),
										2,
										array.optLong(2), array.optString(3), array
												.optBoolean(4), array.optString(5),
										array.optString(6), array.optString(7),
										array.optString(8), array.optString(9),
										array.optString(10), array.optString(11), array.optString(12));
								pushes.add(push);
								break;
							case 1:
								// Types 1 and 5 use the same BulletinPushInfo layout and differ
								// only in the type passed.
								push = new BulletinPushInfo(array.optLong(0),
										1,
										array.optString(2), array
												.optString(3), array
												.optBoolean(4), array
												.optString(5), array
												.optString(6), array
												.optString(7), array
												.optInt(8), array
												.optJSONObject(9), array
												.optString(10), array
												.optString(11), array
												.optString(12), array
												.optString(13), array.optString(14));
								// bulletin push
								break;
							case 5:
								push = new BulletinPushInfo(array.optLong(0),
										5,
										array.optString(2), array
												.optString(3), array
												.optBoolean(4), array
												.optString(5), array
												.optString(6), array
												.optString(7), array
												.optInt(8), array
												.optJSONObject(9), array
												.optString(10), array
												.optString(11), array
												.optString(12), array
												.optString(13), array.optString(14));
								break;
							case 4:
								push = new PushUrlInfo(array.optLong(0),
										4,
										array.optString(2), array.optString(3));
								// A type 4 push goes into webPushInfo here and, if it passes the
								// general check below, into pushes as well.
								webPushInfo.add(push);
								break;
							case 11:
								// A receipt row is acknowledged at once and builds no push object,
								// so nothing is added to pushes for it.
								Logger.warn("TYPE_MARKET_RECEIPT pushInfo="
										+ array.toString());
								PushManager2.getInstance(context).ackPush(array.toString(), null);
								break;
							case 10:
								// Market pushes are filled through setters from elements 0 to 9.
								// Below, they are added only if their launch data is not blocked,
								// skipping the duplicate and ad checks.
								push = new MarketPushInfo();
								push.setBaseId(array.optLong(0));
								push.setType3(array.optInt(1));
								push.setPushTitle(array.optString(2));
								push.setPushContent(array.optString(3));
								push.setPushIconUrl(array.optString(4));
								push.setPushImageUrl(array.optString(5));
								push.setPushButtonText(array.optString(6));
								push.setPushLaunchData(array.optString(7));
								push.setPushExtra(array.optString(8));
								push.setPushStatData(array.optString(9));
								break;
							
							case 8:
								push = new WebPushInfo(array.optLong(0),
										8,
										array.optString(2), array.optString(3),
										array.optBoolean(4), array.optString(5),array.optString(6),
										array.optString(7), array.optInt(8),
										array.optString(9), array.optString(10),
										array.optString(11), array.optString(12), array.optString(13));
								pushes.add(push);
								break;
							case 9:
								
								// Silent-download rows are read out of order: elements 3 and 4
								// come first, element 2 follows as a long, and element 7 is not
								// read.
								push = 	new AppSilentDownPushInfo(array.optLong(0),
										9,
										array.optString(3), array.optString(4), null,
										array.optLong(2),  array.optInt(5), array.optLong(6),
										array.optString(8),  array.optJSONObject(9),  array.optInt(10));
								break;
							case 13:
								// An action with count -1 is skipped by continue and reaches
								// neither actionInfos, receiptInfo nor validPushes. Any other
								// action is kept for GamePushManager, and its raw row is added to
								// the receipts.
								ActionTasks.ActionInfo2 action = new ActionTasks.ActionInfo2(array);
								if (action.getCount() == -1) {
									continue;
								} else {
									actionInfos.add(action);
									push = new ActionTasks.ActionTask(action);
								}
								push.setBaseId(array.optLong(0));
								push.setType3(array.optInt(1));
								receiptInfo.put(array);
								break;
							}

							// Every other non-null push is added once, unless it is already
							// present or AdsLauncher hides it.
							if(array.optInt(1) == 10 && push != null && !ActionDispatcher.getInstance().isBlocked(context, push.getLaunchInfo())) {
								pushes.add(push);
							} else if(array.optInt(1) != 10 && push != null && !pushes.contains(push) && !AdsLauncher.getInstance(context).checkAdsShouldHide(push,1)){
								pushes.add(push);
							}
							// validPushes receives the result of every row that gets this far,
							// whether or not that result went into pushes.
							validPushes.add(push);
							// Resetting push keeps one row's object from being reused for the next
							// row.
							push = null;

						} catch (Exception e) {
							// A row that throws is logged and skipped, and the remaining rows are
							// still processed.
							Logger.error(e);
						}
					}
				}
				// Action infos, the alarm positions recorded when the body was built, and the
				// receipt rows go to GamePushManager together.
				GamePushManager.getInstance(context).updateSubscribeAlarms(actionInfos,
						positionById,receiptInfo);
				// push information
				putListMeta(validPushes, "DATA");
			}
		}
	}
}
