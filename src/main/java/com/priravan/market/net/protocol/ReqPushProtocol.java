/*
 * Polls the server for pushes through one shared instance, sending the last stored server
 * timestamp and the IDs of locally stored subscription alarms. Each row of the response DATA array
 * is turned into a typed PushInfo chosen by the type code at index 1. Displayable items go to the
 * caller's first list and commands to the second. onMakeRequest fills the subcribeId map, and
 * parsing later hands that map, together with newly received alarms, to GamePushManager, so a
 * response should be parsed by the instance that built its request. The rows are also collected
 * into a list bound under the DATA path.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.market.control.AdsManager;
import com.priravan.market.control.GamePushManager;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.control.PushManager;
import com.priravan.market.model.ActionPushInfo;
import com.priravan.market.model.AppPushInfo;
import com.priravan.market.model.AppSilentDownPushInfo;
import com.priravan.market.model.BulletinPushInfo;
import com.priravan.market.model.CommandPushInfo;
import com.priravan.market.model.MarketPushInfo;
import com.priravan.market.model.PushInfo;
import com.priravan.market.model.SubjectPushInfo;
import com.priravan.market.model.WebPushInfo;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.holder.SubscribeActionAppHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReqPushProtocol extends JSONProtocol {

    public static final String FIELD_LEVEL = "LEVEL";
    public static final String FIELD_PIDS = "PIDS";
    public static final String FIELD_PUSH_ID = "PUSH_ID";

    public static final String KEY = "REQ_PUSH";
    public static final String FIELD_LAST_TMS = "LAST_TMS";
    public static final String FIELD_LAST_SUBCRIBE_ID = "LAST_SUBCRIBE_ID";

    /**
     * Created on the first getInstance call with the context given then. Later calls return the
     * same object and ignore their context argument.
     */
    private static ReqPushProtocol sInstance = null;

    private ReqPushProtocol(Context context) {
        super(context);
    }

    public static ReqPushProtocol getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ReqPushProtocol(context);
        }
        return sInstance;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject req, Object[] data) throws JSONException {
        // data needs at least three elements: level, PIDS and push ID. COOPERATION is added only
        // when a fourth element is present.
        req.put(FIELD_LEVEL, data[0]);
        req.put(FIELD_PIDS, data[1]);
        req.put(FIELD_PUSH_ID, data[2]);
        if (data.length > 3) {
            req.put("COOPERATION",data[3]);
        }
        DataPrefBranch dataPref = DataPrefBranch.getInstance(mContext);
        // LAST_TMS is the TMS value that parsePushStr stored from the previous response, or
        // whatever DataPrefBranch returns before any response has been stored.
        req.put(FIELD_LAST_TMS, dataPref.getReqPushLastTms());
        
        JSONArray ids = new JSONArray();
        // A new map is built for each request. It maps each stored alarm's ID (index 2 of the
        // alarm row) to that row's position in the stored array. For example, stored rows [a,b,7]
        // and [c,d,9] send ids [7,9] and give the map {7:0, 9:1}.
        subcribeId = new HashMap<Integer, Integer>();
        try{
          JSONArray subcribeAlarms = new JSONArray(dataPref.getReqPushSubcribeAlarm()); 
          for(int i=0; i<subcribeAlarms.length(); i++){
            JSONArray alarm = subcribeAlarms.optJSONArray(i);
            int id = alarm.optInt(2);
            ids.put(id);
            subcribeId.put(id, i);
          }
        }catch(Exception e){
          LogUtils.e(e);
        }
        
        req.put(FIELD_LAST_SUBCRIBE_ID, ids);
        

        return req;
    }
    
    /**
     * Written by onMakeRequest and read during parsing. It is null until the first request has
     * been built.
     */
    Map<Integer,Integer> subcribeId;

    @Override
    protected int onParseResponse(int statusCode, JSONObject response, Object[] data) throws
            JSONException {
        // data[0] and data[1] must be mutable List<PushInfo> instances. Parsing runs whatever the
        // status code is, so a non-200 response that carries DATA is parsed as well.
        parsePushStr((List<PushInfo>) data[0], (List<PushInfo>) data[1], response);
        return statusCode;
    }

    private void parsePushStr(List<PushInfo> dataL1, List<PushInfo> dataL2, JSONObject response) {
        // A null response stores nothing and leaves both lists unchanged.
        if (response != null) {
            JSONArray ja = response.optJSONArray("DATA");
            // TMS is stored even when DATA is missing. If TMS is absent, 0 is stored and the next
            // request sends it as LAST_TMS.
            DataPrefBranch.getInstance(mContext).setReqPushLastTms(response.optLong("TMS", 0));
            // Without a DATA array, the GamePushManager update and the DATA binding are skipped
            // too.
            if (ja != null) {
                
                List<SubscribeActionAppHolder.SubcribeAlarmInfo> newSubcribeInfos = new ArrayList<SubscribeActionAppHolder.SubcribeAlarmInfo>();
                List<PushInfo> local = new ArrayList<PushInfo>();
                JSONArray newSubcribeAlarms = new JSONArray();
                // Declared outside the loop and reset after each row. A row of type 11, or of a
                // type with no case such as 7, leaves it null, so nothing is added to the first
                // list.
                PushInfo pushInfo = null;
                
                for (int i = 0; i < ja.length(); i++) {
                    JSONArray jPush = ja.optJSONArray(i);
                    if(jPush != null){
                        try{
                            // Field positions after index 1 differ by type, so each case reads its
                            // own layout. The type value passed to each constructor matches its
                            // case label.
                            switch (jPush.optInt(1)) {
                                case 1:
                                    // Types 1 and 5 share this layout and constructor and differ
                                    // only in the type value passed.
                                    pushInfo = new BulletinPushInfo(jPush.optLong(0),
                                            1,
                                            jPush.optString(2), jPush.optString(3),
                                            jPush.optBoolean(4), jPush.optString(5),
                                            jPush.optString(6), jPush.optString(7),
                                            jPush.optInt(8), jPush.optJSONObject(9), jPush.optString(10), jPush.optString(11), jPush.optString(12), jPush.optString(13), jPush.optString(14));
                                    break;
        
                                case 2:
                                    pushInfo = new SubjectPushInfo(jPush.optLong(0),
                                            2,
                                            jPush.optLong(2), jPush.optString(3),
                                            jPush.optBoolean(4), jPush.optString(5),
                                            jPush.optString(6), jPush.optString(7),
                                            jPush.optString(8), jPush.optString(9),
                                            jPush.optString(10), jPush.optString(11),
                                            jPush.optString(12));
                                    // Types 2, 6 and 8 are added to the first list here and are
                                    // excluded from the hide check below, so no ads check filters
                                    // them.
                                    dataL1.add(pushInfo);
                                    break;
                                case 3:
                                    // Index 11 is read before index 10 because the argument order
                                    // follows the constructor, not the row order.
                                    pushInfo = new AppPushInfo(jPush.optLong(0),
                                            3,
                                            jPush.optString(2), jPush.optString(3),
                                            jPush.optString(4), jPush.optBoolean(5),
                                            jPush.optString(6), jPush.optLong(7),
                                            jPush.optInt(8), jPush.optString(9),
                                            jPush.optString(11), jPush.optJSONObject(10),
                                            jPush.optLong(12), jPush.optString(13),
                                            jPush.optString(14),jPush.optString(15), jPush.optString(16));
                                    break;
        
                                case 4:
                                    pushInfo = new CommandPushInfo(jPush.optLong(0),
                                            4, jPush.optString(2),
                                            jPush.optString(3));
                                    // Commands go only to the second list; the hide check below
                                    // excludes type 4 from the first list.
                                    dataL2.add(pushInfo);
                                    break;
                                
                                case 5:
                                    pushInfo = new BulletinPushInfo(jPush.optLong(0),
                                            5,
                                            jPush.optString(2), jPush.optString(3),
                                            jPush.optBoolean(4), jPush.optString(5),
                                            jPush.optString(6), jPush.optString(7),
                                            jPush.optInt(8), jPush.optJSONObject(9), jPush.optString(10), jPush.optString(11), jPush.optString(12), jPush.optString(13), jPush.optString(14));
                                    break;
                                
                                case 6:
                                    pushInfo = new ActionPushInfo(jPush.optLong(0),
                                            6,
                                            jPush.optLong(2), jPush.optString(3),
                                            jPush.optString(4), jPush.optBoolean(5),
                                            jPush.optString(6), jPush.optString(7),
                                            jPush.optString(8), jPush.optString(9),
                                            jPush.optString(10),jPush.optString(11),
                                            jPush.optString(12),jPush.optString(13));
                                    dataL1.add(pushInfo);
                                    break;
                                    
                                case 8:
                                    pushInfo = new WebPushInfo(jPush.optLong(0),
                                            8,
                                            jPush.optString(2), jPush.optString(3),
                                            jPush.optBoolean(4), jPush.optString(5),
                                            jPush.optString(6), jPush.optString(7),
                                            jPush.optInt(8), jPush.optString(9),
                                            jPush.optString(10), jPush.optString(11),
                                            jPush.optString(12), jPush.optString(13));
                                    dataL1.add(pushInfo);
                                    break;
                                
                                case 9:
                                    // This layout reads indices out of order, skips index 7 and
                                    // passes null for one constructor argument.
                                    pushInfo = new AppSilentDownPushInfo(jPush.optLong(0), 9, 
                                            jPush.optString(3), jPush.optString(4), null, jPush.optLong(2), jPush.optInt(5), 
                                            jPush.optLong(6), jPush.optString(8), jPush.optJSONObject(9), jPush.optInt(10));
                                    break;
                                
                                case 10:
                                    // Filled through setters instead of a constructor. Whether it
                                    // is shown is decided below by LaunchManager from its launch
                                    // info.
                                    pushInfo = new MarketPushInfo();
                                    pushInfo.setPushId(jPush.optLong(0));
                                    pushInfo.setType(jPush.optInt(1));
                                    pushInfo.setTitle(jPush.optString(2));
                                    pushInfo.setDescription(jPush.optString(3));
                                    pushInfo.setLaunchInfoStr(jPush.optString(4));
                                    pushInfo.setBigImageWifiUrl(jPush.optString(5));
                                    pushInfo.setBigImage3gUrl(jPush.optString(6));
                                    pushInfo.setSmallImageWifiUrl(jPush.optString(7));
                                    pushInfo.setSmallImage3gUrl(jPush.optString(8));
                                    pushInfo.setIconUrl(jPush.optString(9));
                                    break;
                                    
                                case 11:
                                    // Receipt rows create no PushInfo. The raw row text is posted
                                    // through PushManager with a null second argument.
                                    LogUtils.e("TYPE_MARKET_RECEIPT pushInfo="+jPush.toString());
                                    PushManager.getInstance(mContext).postReceipt(jPush.toString(),null);
                                    break;
                                case 13:
                                    // A row whose parsed alarm ID is -1 is skipped through
                                    // continue, so it reaches neither the lists nor
                                    // newSubcribeAlarms.
                                    SubscribeActionAppHolder.SubcribeAlarmInfo newSubcribeInfo = new SubscribeActionAppHolder.SubcribeAlarmInfo(jPush);
                                    if(newSubcribeInfo.getId()==-1){
                                      continue;
                                    }
                                    newSubcribeInfos.add(newSubcribeInfo);
                                    
                                    pushInfo = new SubscribeActionAppHolder.SubcribeAlarmPushInfo(newSubcribeInfo);
                                    pushInfo.setPushId(jPush.optLong(0));
                                    pushInfo.setType(jPush.optInt(1));
                                    // The raw row is kept beside the parsed alarm so
                                    // GamePushManager receives both forms.
                                    newSubcribeAlarms.put(jPush);
                                    break;
                            }
                       
                        // Type 10 joins the first list unless LaunchManager hides its banner.
                        // Every other type except 2, 4, 6 and 8 joins unless AdsManager hides it
                        // with argument 1. Types 2, 6 and 8 were already added in the switch, and
                        // type 4 went to the second list.
                        try {
                            // 未被隐藏的推送加入第一个列表
                            if (jPush.optInt(1) == 10 && pushInfo != null && !LaunchManager.getInstance().checkBannerShouldHiden(mContext, pushInfo.getLaunchInfo())) {
                                dataL1.add(pushInfo);
                            } else if(jPush.optInt(1) != 10 && jPush.optInt(1) != 2 && jPush.optInt(1) != 4 && jPush.optInt(1) != 6 && jPush.optInt(1) != 8 && pushInfo != null && !AdsManager.getInstance(mContext).checkAdsShouldHiden(pushInfo, 1)) {
                                dataL1.add(pushInfo);
                            }
                            // The local list gets the item whether or not it was shown, including
                            // null for a row that produced no item.
                            local.add(pushInfo);
                            // Resetting here stops one row's item from being reused by a following
                            // row that does not assign pushInfo.
                            pushInfo = null;
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            }
        }
        // Called once after all rows, with the map built when the request was made. The call is
        // made even when no new alarms arrived.
        GamePushManager.getInstance(mContext).updateSubcribeAlarmInfo(newSubcribeInfos,subcribeId,newSubcribeAlarms);
        bindDataByPath(local, "DATA");
        
      }
      }
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected int getVersion() {
        return 11;
    }

}
