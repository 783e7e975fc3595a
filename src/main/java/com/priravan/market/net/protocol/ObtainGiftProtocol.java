/*
 * Claims a gift, writes the outcome into a caller's GiftInfo and can fill a TaskResultInfo from
 * pass-through data. onMakeRequest stores the first-request flag in a field that onParseResponse
 * reads later. The same instance must therefore build the request before it parses the response.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.StringUtils;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.model.TaskResultInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 领取礼包
 * 
 */
public class ObtainGiftProtocol extends JSONProtocol
{

    public static final String KEY = "GET_GIFT";

    /**
     * Set from input[1] in onMakeRequest; 1 marks a first request and lets REQUEST_COUNT be copied
     * from the response.
     */
    private int isFirst;

    /*******************************
     * 请求字段 *
     *******************************/
    public static final String GIFT_FROM = "GIFT_FROM";

    /** 判断是否赠送成功(1表示成功 0表示失败) */
    public static final String IS_SUCESSFUL = "IS_SUCESSFUL";

    /** 判断是否已经获取礼包 (0未获取 1已获取 2正在获取) */
    public static final String IS_OBTAIN = "IS_OBTAIN";

    /** 获取的礼包口令 */
    public static final String GAME_KEY = "GAME_KEY";

    /** 礼包赠送状态（文字） */
    public static final String STATE = "STATE";

    /** 提醒消息 */
    public static final String MSG = "MESSAGE";

    /** 索要次数 */
    public static final String REQUEST_COUNT = "REQUEST_COUNT";

    /** 获取礼包信息的礼包id */
    public static final String FIELD_GIFT_ID = "GIFT_ID";

    /** 领取时间 */
    public static final String OBTAIN_TIME = "OBTAIN_TIME";

    /** 间隔时间 */
    public static final String REQUEST_INTERVAL = "REQUEST_INTERVAL";

    /** 礼包剩余量 */
    public static final String SURPLUS = "SURPLUS";

    /** 是否首次请求 */
    public static final String IS_FIRST_REQUEST = "IS_FIRST_REQUEST";

    public static final String FIELD_TASKID = "taskId";

    public static final String FIELD_PID = "pid";

    public static final String FIELD_PASSTHROUGH = "PASSTHROUGH";

    public static final String FIELD_DATA_PASSTHROUGH = "DATA_PASSTHROUGH";

    public ObtainGiftProtocol(Context context)
    {
        super(context);
    }

    @Override
    public String getKey()
    {
        return KEY;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject requestData, Object[] input)
            throws JSONException
    {
        // Input order is gift ID, first-request flag as an Integer, pass-through JSONObject, then
        // gift source; a non-Integer in input[1] fails the cast.
        requestData.put(FIELD_GIFT_ID, input[0]);
        JSONObject passthrough;
        isFirst = (Integer) input[1];
        requestData.put(IS_FIRST_REQUEST, input[1]);
        passthrough = (JSONObject) input[2];
        requestData.put(FIELD_PASSTHROUGH, passthrough);
        requestData.put(GIFT_FROM, input[3]);
        return requestData;
    }

    @Override
    protected int onParseResponse(int statusCode, JSONObject jsonData,
            Object[] output) throws JSONException
    {
        // output[0] must be a GiftInfo or null; null skips all updates.
        if ((jsonData != null) && (output != null) && output.length >= 1)
        {
            GiftInfo giftInfoItem = (GiftInfo) output[0];
            if (giftInfoItem != null)
            {
                giftInfoItem.setGiftObtainState(jsonData
                        .optInt(IS_SUCESSFUL));
                // IS_SUCESSFUL 1 maps to obtained state 1, 0 maps to 0 and anything else maps to
                // 2; the IS_OBTAIN value applied further down is set afterwards.
                if (giftInfoItem.getGiftObtainState() == 1)
                {
                    giftInfoItem
                            .setIsObtain(1);
                    JSONObject jObj = jsonData
                            .optJSONObject(FIELD_DATA_PASSTHROUGH);
                    // The task result is filled only on success, when DATA_PASSTHROUGH is an
                    // object and slot 1 of output holds a TaskResultInfo.
                    if (output.length > 1 && jObj != null
                            && output[1] instanceof TaskResultInfo)
                    {
                        TaskResultInfo taskResultInfo = (TaskResultInfo) output[1];
                        taskResultInfo.getTaskResultInfo(jObj);
                    }
                }
                else if (giftInfoItem.getGiftObtainState() == 0)
                {
                    giftInfoItem.setIsObtain(0);
                }
                else
                {
                    giftInfoItem.setIsObtain(2);
                }

                /**
                 * 记录获取口令的时间,服务端返回值大于0才不为空
                 */
                long obtain_time = jsonData.optLong(OBTAIN_TIME);
                // OBTAIN_TIME values of 0 or less are stored as they are; a positive value is
                // replaced by the device's current time.
                if (obtain_time <= 0)
                {
                    giftInfoItem.setObtainTime(obtain_time);
                }
                else
                {
                    giftInfoItem.setObtainTime(System.currentTimeMillis());
                }

                giftInfoItem.setKey(jsonData.optString(GAME_KEY));
                String stateStr = jsonData.optString(STATE);
                // An empty STATE keeps the gift's existing state text.
                if (!StringUtils.isEmpty(stateStr))
                {
                    giftInfoItem.setState(jsonData.optString(STATE));
                }
                // The request count is updated only for first requests; later requests keep the
                // stored count.
                if (isFirst == 1)
                {
                    giftInfoItem
                            .setRequestCount(jsonData.optInt(REQUEST_COUNT));
                }

                /** 间隔时间 */
                giftInfoItem.setInterval(jsonData
                        .optInt(REQUEST_INTERVAL));

                /**
                 * 是否领取
                 */
                giftInfoItem.setIsObtain(jsonData.optInt(IS_OBTAIN));

                /**
                 * 礼包剩余量
                 */
                giftInfoItem.setSurplus(jsonData.optString(SURPLUS));

                giftInfoItem.setMsg(jsonData.optString(MSG));

            }
        }
        return statusCode;
    }

    @Override
    protected int getVersion()
    {
        return 6;
    }

}
