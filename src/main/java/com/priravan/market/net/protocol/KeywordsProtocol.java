/*
 * Base for keyword-list requests that save the last reply to disk and send its TIMESTAMP with the
 * next request. onMakeRequest loads the file named key + "_vr" + version and keeps it in mCache.
 * onParseResponse deletes that file and writes the new reply to key + "_v" + version, the file
 * that parseCache reads. Subclasses turn DATA into SearchKeywordsInfo items in doParseData, and
 * the result is passed to SearchManager.updateNotify.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.StringUtils;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.SearchManager;
import com.priravan.market.model.SearchKeywordsInfo;
import com.priravan.market.persist.cache.JSONCacheFile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class KeywordsProtocol extends JSONProtocol {
    public static final String TIMESTAMP = "TIMESTAMP";

    public static final String DATA = "DATA";
    private CacheFile mCache;

    public KeywordsProtocol(Context context) {
        super(context);
    }

    /**
     * Replays the saved reply through parseResponse as if it had arrived with status 200.
     */
    public int parseCache() {
        JSONCacheFile cacheFile =
                new JSONCacheFile(mContext, getKey() + "_v" + getVersion());
        String cache = cacheFile.load();
        return parseResponse(200, cache);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject request, Object[] params) throws JSONException {

        // onParseResponse writes a cache only if this field was set here first, so a parse without
        // a prior onMakeRequest on the same instance saves nothing.
        mCache =
                new JSONCacheFile(mContext, getKey() + "_vr" + getVersion());
        String cache = mCache.load();

        JSONObject jsonCache = null;
        if (cache != null) {
            jsonCache = new JSONObject(cache);
        }

        // Without a cached reply the timestamp is 0; a cached reply that lacks TIMESTAMP sends an
        // empty string.
        if (jsonCache == null) {
            request.put(TIMESTAMP, 0);
        } else {
            String timeStamp = jsonCache.optString(TIMESTAMP);
            request.put(TIMESTAMP, timeStamp);
        }
        return request;
    }

    @Override
    protected int onParseResponse(int resCode, JSONObject response, Object[] out)
            throws JSONException {
        // Declared final so the deferred Runnable below can capture it.
        final List<SearchKeywordsInfo> keywordsInfoList = new ArrayList<SearchKeywordsInfo>();

        // Any status other than 200 skips parsing, notification and the cache write.
        if (200 == resCode) {
            String data = response.optString(DATA);
            if (!StringUtils.isEmpty(data)) {
                doParseData(data, keywordsInfoList);
                bindDataByPath(keywordsInfoList, DATA);
                if (SearchManager.sInstance != null) {
                    SearchManager.getInstance(mContext).updateNotify(getKey(), keywordsInfoList);
                } else {
                    // SearchManager 尚未创建时，交给低优先级任务异步通知
                    UnimportantTaskExecutor.execute(new Runnable() {

                        @Override
                        public void run() {
                            SearchManager.getInstance(mContext).updateNotify(getKey(),
                                    keywordsInfoList);
                        }
                    });
                }
            }

            // 写缓存
            if (mCache != null) {
                // The loaded file is deleted before the new one is written, and the reply is saved
                // even when DATA was empty. It is stamped with the current time.
                mCache.delete();
                mCache = null;
                mCache =
                        new JSONCacheFile(mContext, getKey() + "_v" + getVersion());
                long timestamp = System.currentTimeMillis();
                mCache.save(timestamp, 0, response.toString());
            }

        }

        return resCode;
    }

    protected abstract void doParseData(String data, List<SearchKeywordsInfo> keywordsInfoList)
            throws JSONException;
}
