/*
 * Reports installed games and a pending delta list to the server and reads back per-game info, a
 * new-gift count and a background URL. The request takes package names from RecentGameManage and
 * the delta list and timestamp from DataPrefBranch, and it stores the parameters it sent. The
 * response sorts the games by last play time and saves the count, background and new timestamp. It
 * then clears the delta list so that list is sent only once.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.control.RecentGameManage;
import com.priravan.market.model.GameBriefInfo;
import com.priravan.market.model.RecentGameInfo;
import com.priravan.market.persist.DataPrefBranch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftInstalledGameNewCntProtocol extends JSONProtocol {
	private static final String KEY = "GIFT_INSTALL_GAME_NEW_CNT";

	public static final String INSTALLED_GAME = "INSTALLED_GAME";
	public static final String DELTA_GAME = "DELTA_GAME";
	public static final String TIMESTAMP = "TIMESTAMP";

	private static final String NEW_CNT = "NEW_CNT";
	private static final String BACKGROUND_URL = "BACKGROUND_URL";

	public GiftInstalledGameNewCntProtocol(Context context) {
		super(context);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject data, Object[] inputArgs) throws JSONException {
		List<RecentGameInfo> installedGameArr =
				new ArrayList<RecentGameInfo>(RecentGameManage.getInstance(mContext).findAllRecentGameInfo());
		JSONArray ja = new JSONArray();
		DataPrefBranch dp = DataPrefBranch.getInstance(mContext);
		JSONArray hasPkgArr = new JSONArray(dp.getGiftGamePkgDelta());
		data.put(DELTA_GAME, hasPkgArr);
		data.put(TIMESTAMP, dp.getGiftGamePkgLastTimestamp());

		// packages already in the delta list are not sent again as installed
		JSONObject js2 = hasPkgArr.toJSONObject(hasPkgArr);
		for (Iterator<RecentGameInfo> iterator = installedGameArr.iterator(); iterator.hasNext(); ) {
			RecentGameInfo recentGameInfo = iterator.next();
			if ((js2 != null) && (js2.has(recentGameInfo.getPackageName()))) {
				continue;
			}

			ja.put(recentGameInfo.getPackageName());
		}

		data.put(INSTALLED_GAME, ja);

		// The same three values are also stored as one JSON string through setGiftPkgNewParams.
		JSONObject jo = new JSONObject();
		jo.put(INSTALLED_GAME, ja);
		jo.put(DELTA_GAME, hasPkgArr);
		jo.put(TIMESTAMP, dp.getGiftGamePkgLastTimestamp());

		dp.setGiftPkgNewParams(jo.toString());

		return data;
	}

	@Override
	protected int onParseResponse(int status, JSONObject obj, Object[] outputArgs) throws JSONException {
		if (obj != null) {
			if (outputArgs != null && outputArgs.length > 0) {
				List<GameBriefInfo> list = (List<GameBriefInfo>) outputArgs[0];
				JSONArray responArr = obj.optJSONArray("DATA");
				if (responArr != null) {
					RecentGameManage recentGameManage = RecentGameManage.getInstance(mContext);
					for (int i = 0; i < responArr.length(); i++) {
						GameBriefInfo gameBriefInfo =
								GameBriefInfo.parseOneGameBriefInfo(responArr.optJSONArray(i));
						// A game that is found among recent games takes its last play time from
						// there; others keep what parseOneGameBriefInfo set.
						RecentGameInfo info = recentGameManage.findGameInfoByPkg(gameBriefInfo.getGamePkgName());
						if (info != null) {
							gameBriefInfo.setLastPlayTime(info.getLastPlayTime());
						}
						list.add(gameBriefInfo);
					}
					// Sorts the whole list, including entries already in it, with the most recent
					// play first: play times 300 and 100 compare to -1, so the game at 300 comes
					// first.
					Collections.sort(list, new Comparator<GameBriefInfo>() {
						@Override
						public int compare(GameBriefInfo gameBriefInfo1, GameBriefInfo gameBriefInfo2) {
							if (gameBriefInfo1.getLastPlayTime() - gameBriefInfo2.getLastPlayTime() > 0) {
								return -1;
							} else if (gameBriefInfo1.getLastPlayTime() - gameBriefInfo2.getLastPlayTime() < 0) {
								return 1;
							} else {
								return 0;
							}
						}
					});
				}
			}
			// These preference updates run for any non-null response, whatever the status or
			// output args, and the delta key is cleared only after the new timestamp is saved.
			DataPrefBranch dp = DataPrefBranch.getInstance(mContext);
			dp.setGiftNewCnt(obj.optInt(NEW_CNT));
			dp.setGiftHomeInstalledBg(obj.optString(BACKGROUND_URL));
			dp.setGiftGamePkgLastTimestamp(obj.optLong(TIMESTAMP));
			dp.clearPrefKeyData("KEY_GIFT_GAME_PKG_DELTA");
		}

		return status;
	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	protected int getVersion() {
		return 2;
	}
}
