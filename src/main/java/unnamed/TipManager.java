/*
 * Holds weighted text tips and picks one at random with probability proportional to its weight.
 * addTip appends each tip as a slot covering the half-open range from the running end to that end
 * plus the weight, so the slots tile 0 to totalWeight without gaps. getRandomTip draws a number in
 * that range and returns the title of the slot that holds it. loadTips fills the slots from a
 * cached JSON response, then sends a request carrying the cached timestamp.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.priravan.market.persist.cache.JSONCacheFile;
import com.priravan.plugin.framework.BySDKLibInvoke;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipManager {
	private static TipManager instance;

	public static synchronized TipManager getInstance(Context context) {
		if (instance == null) {
			instance = new TipManager(context);
		}
		return instance;
	}

	private Context context;
	private List<SlotInfo> tips = new ArrayList<SlotInfo>();
	private Random random = new Random();
	private int totalWeight = 0;
	/**
	 * The end of the last slot. It grows by the same weight as totalWeight, so the two stay equal.
	 */
	private int lastEnd = 0;

	private TipManager(Context context) {
		this.context = context;
	}

	/**
	 * 添加
	 * 
	 * @param title
	 * @param weight
	 */
	public void addTip(int orderId, String title, int weight) {
		synchronized (tips) {
			// Example: weights 3 and 5 give slots [0,3) and [3,8), with totalWeight 8.
			totalWeight += weight;
			SlotInfo info = new SlotInfo();
			info.setOrderId(orderId);
			info.setPosition(lastEnd);
			info.setCount(info.getPosition() + weight);
			info.setTitle(title);
			tips.add(info);
			lastEnd = info.getCount();
		}
	}

	/**
	 * 获取随机
	 */
	@BySDKLibInvoke
	public String getRandomTip() {
		String tip = null;
		do {
			// With no weight the method returns null; nextInt would throw for a bound of 0.
			if (totalWeight == 0)
				break;
			// pos lies in [0, totalWeight). Example: with slots [0,3) and [3,8), pos 4 selects the
			// second tip.
			int pos = random.nextInt(totalWeight);
			for (int i = 0; i < tips.size(); i++) {
				SlotInfo info = tips.get(i);
				// The test includes pos equal to the start and excludes the end, matching the
				// slot [position, position+weight).
				if (pos >= info.getPosition() && pos < info.getCount()) {
					tip = info.getTitle();
					break;
				}
			}
		} while (false);
		return tip;
	}

	public void loadTips() {
		// 读取本地缓存的提示
		TipsRequest request = new TipsRequest(context);
		JSONCacheFile cache = new JSONCacheFile(context, request.getProtocolKey());
		// Stays 0 when there is no cache or parsing fails before TIMESTAMP is read.
		long serverTime = 0l;
		if (cache.exists()) {
			String content = cache.load();
			if (!TextUtils.isEmpty(content)) {
				try {
					JSONObject jsonObj = new JSONObject(content);
					JSONArray tipArray = jsonObj.getJSONArray("DATA");
					for (int j = 0; j < tipArray.length(); j++) {
						// Each DATA element is an array [orderId, title, weight]. A missing number
						// reads as 0, which gives a tip an empty slot that is never picked.
						JSONArray tipsJsonObj = tipArray.getJSONArray(j);
						int orderId = tipsJsonObj.optInt(0);
						String title = tipsJsonObj.optString(1);
						int weight = tipsJsonObj.optInt(2);
						addTip(orderId, title, weight);
					}
					serverTime = jsonObj.optLong("TIMESTAMP");
				} catch (JSONException e) {
					Logger2.logError(e);
				}

			}
		}
		// The request is sent even without a cache, in that case with timestamp 0.
		request.setInput(new Object[] { serverTime });
		request.send();
	}

}
