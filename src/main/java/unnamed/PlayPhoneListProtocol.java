/*
 * Reuses the thread-list request and parsing inherited from ThreadListTask under the
 * PLAY_PHONE_LIST key, adding extra fields to each parsed post.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.zhiyoo.CommonInfo;

import org.json.JSONArray;

/**
 * 描述：获取玩机的帖子列表
 */
public class PlayPhoneListProtocol extends ThreadListTask {

    public PlayPhoneListProtocol(Context context) {
        super(context);
    }

    @Override
    protected CommonInfo parseCommonInfo(JSONArray in) {
        // The base class parses each post first, then fillFlaggedInfo adds fields read from the
        // same raw array, with 11 as its third argument.
        CommonInfo commonInfo = super.parseCommonInfo(in);
        fillFlaggedInfo(commonInfo, in, 11);
        return commonInfo;
    }

    @Override
    public String buildKey(Object... params) {
        return super.buildKey(params);
    }

    @Override
    public String getProtocolKey() {
        return "PLAY_PHONE_LIST";
    }

}
