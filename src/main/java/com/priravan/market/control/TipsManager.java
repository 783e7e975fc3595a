/*
 * Holds loading tips as weighted slots and picks one at random in proportion to its weight.
 * initTips fills the slots from the cached server answer through addTip, then asks the server for
 * newer data. getRandomTip reads the slots. Both addTip and getRandomTip lock on the tips list, so
 * a pick never sees a half-added slot.
 */
package com.priravan.market.control;

import android.content.Context;
import android.text.TextUtils;

import com.priravan.common.util.LogUtils;
import com.priravan.market.net.protocol.TipsProtocol;
import com.priravan.market.persist.cache.JSONCacheFile;
import com.priravan.plugin.framework.BySDKLibInvoke;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SlotInfo;

/**
 * Loading tips shown while a page loads; weighted random choice (named form of unnamed.TipManager).
 */
public class TipsManager {
    private static TipsManager instance;

    public static synchronized TipsManager getInstance(Context context) {
        if (instance == null) {
            instance = new TipsManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    private Context context;
    private List<SlotInfo> tips = new ArrayList<SlotInfo>();
    private Random random = new Random();
    private int totalWeight = 0;
    /**
     * End of the last slot; the next tip starts here, so the slots tile 0 to totalWeight without
     * gaps.
     */
    private int lastEnd = 0;

    private TipsManager(Context context) {
        this.context = context;
    }

    public void addTip(int orderId, String title, int weight) {
        synchronized (tips) {
            totalWeight += weight;
            SlotInfo info = new SlotInfo();
            info.setOrderId(orderId);
            // Each tip owns the half-open range [position, count): weights 2 then 3 give [0,2) and
            // [2,5), total 5. A weight of 0 gives an empty range that is never picked.
            info.setPosition(lastEnd);
            info.setCount(info.getPosition() + weight);
            info.setTitle(title);
            tips.add(info);
            lastEnd = info.getCount();
        }
    }

    @BySDKLibInvoke
    public String getRandomTip() {
        synchronized (tips) {
            if (totalWeight == 0) {
                return null;
            }
            // With total 5, pos 3 falls in [2,5) and returns the second tip.
            int pos = random.nextInt(totalWeight);
            for (int i = 0; i < tips.size(); i++) {
                SlotInfo info = tips.get(i);
                if (pos >= info.getPosition() && pos < info.getCount()) {
                    return info.getTitle();
                }
            }
            return null;
        }
    }

    /**
     * Reads the cached tips, then asks the server for newer ones (TipsProtocol adds them).
     */
    public void initTips() {
        TipsProtocol protocol = new TipsProtocol(context);
        JSONCacheFile cache = new JSONCacheFile(context, protocol.getKey());
        long serverTime = 0L;
        if (cache.exists()) {
            String content = cache.load();
            if (!TextUtils.isEmpty(content)) {
                try {
                    JSONObject jsonObj = new JSONObject(content);
                    // Each DATA entry is an array of orderId, title and weight, in that order.
                    JSONArray tipArray = jsonObj.getJSONArray("DATA");
                    for (int j = 0; j < tipArray.length(); j++) {
                        JSONArray tip = tipArray.getJSONArray(j);
                        addTip(tip.optInt(0), tip.optString(1), tip.optInt(2));
                    }
                    // Stays 0 when there is no cache or it fails to parse, and that value is sent
                    // as the request's input.
                    serverTime = jsonObj.optLong(TipsProtocol.TIMESTAMP);
                } catch (JSONException e) {
                    LogUtils.e(e);
                }
            }
        }
        protocol.setInput(serverTime).request();
    }
}
