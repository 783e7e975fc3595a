/*
 * Keeps per-id counter arrays for one key. setFiled creates an array of mFiledCount ints with the
 * id in slot 0 and increments one slot. createJson exports an id's array, and resetMemData
 * replaces every count with a single array read from JSON.
 */
package com.priravan.market.analysis.behavior;

import com.priravan.common.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class AnalysisItem {
	// id -> 各统计项计数，数组第0位存放id
	protected Map<Integer, int[]> map = new HashMap<Integer, int[]>();
	private String mKey;
	private int mFiledCount;

	public AnalysisItem(String key, int filedCount) {
		mKey = key;
		mFiledCount = filedCount;
	}

	public String getKey() {
		return mKey;
	}

	public int getFiledCount() {
		return mFiledCount;
	}

	public void setFiled(int id, int index) {
		int[] filed = null;
		if (map.containsKey(id)) {
			filed = map.get(id);
		} else {
			filed = new int[mFiledCount];
			filed[0] = id;
			map.put(id, filed);
		}
		// Index 0 and indexes at or past mFiledCount are ignored, but the array is still created.
		if (index > 0 && index < mFiledCount) {
			filed[index]++;
		}
	}

	public JSONArray createJson(int id) {
		JSONArray jsonArray = new JSONArray();
		int[] filed = map.get(id);
		if (filed != null) {
			for (int value : filed) {
				jsonArray.put(value);
			}
		}
		return jsonArray;
	}

	public void resetMemData(JSONArray array) {
		try {
			map.clear();
			if (array.length() == 0) {
				return ;
			}
			int count = array.length();
			int[] filed = new int[count];
			for (int i = 0; i < count; i++) {
				int j = array.optInt(i);
				filed[i] = j;
			}
			// Slot 0 of the restored array becomes its map key, so a reset leaves one id.
			map.put(filed[0], filed);
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

}
