/*
 * Fetches shortcut-icon push data with no request fields of its own and saves the raw response
 * text and its TIMESTAMP in DataPrefBranch. A non-200 status clears the saved text. The static
 * parsePushInfo takes text shaped like that response and builds a PushShortcutIconInfo from up to
 * three sections: single app updates, an all-updates summary and a market-opened entry. Each
 * section is built from an app row by AppListProtocol.parseOneAppInfoCom and is also bound as
 * static data under this KEY and the section name.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.StringUtils;
import com.priravan.market.model.AllUpdateShortcutPushInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.PushShortcutIconInfo;
import com.priravan.market.model.SingleShortcutPushInfo;
import com.priravan.market.persist.DataPrefBranch;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReqPushShortcutIconProtocol extends AppListProtocol {
  
  /**
   * Obtained once in the constructor and used only to store the response and timestamp.
   */
  private DataPrefBranch dataPref;
  public static final String KEY = "UPDATE_CREAT_SHORTCUT_ICON";
  public static final String DATA_SINGLE_UPDATE = "DATA_SINGLE_UPDATE";
  public static final String DATA_ALL_UPDATE = "DATA_ALL_UPDATE";
  public static final String DATA_OPEN_MARKET = "DATA_OPEN_MARKET";
  public static final String TIMESTAMP = "TIMESTAMP";
  public static final String CLEAN_STATE = "CLEAN_STATE";
  
  public ReqPushShortcutIconProtocol(Context context){
    super(context);
    dataPref = DataPrefBranch.getInstance(context);
  }
  
  @Override
  public String getKey() {
    return KEY;
  }
  
  @Override
  protected JSONObject onMakeRequest(JSONObject req, Object[] data)
      throws JSONException {
    // Adds no fields; the request carries only what the base class put into req.
    return req;
  }
  
  @Override
  protected int onParseResponse(int statusCode, JSONObject response,
      Object[] data) throws JSONException {
    if(statusCode == 200){
      // optLong stores 0 when TIMESTAMP is absent.
      dataPref.setShortcutIconTimestamp(response.optLong(TIMESTAMP));
      dataPref.setShortcutIconData(response.toString());
    }else{
      // Only the data is cleared, to an empty string; the saved timestamp keeps its earlier value.
      dataPref.setShortcutIconData("");
    }
    return statusCode;
  }
  
  /**
   * 解析推送数据
   */
  public static PushShortcutIconInfo parsePushInfo(String shortcutIconData, Context context) {
    PushShortcutIconInfo shortcutIconInfo = new PushShortcutIconInfo();
    // Null input returns an empty info with no parts set. Malformed JSON is caught below, and the
    // parts set before the error are kept.
    if (shortcutIconData != null) {
      try {
        JSONObject allJson = new JSONObject(shortcutIconData);
        String singleUpdate = allJson.optString(DATA_SINGLE_UPDATE);
        //单软件升级数据
        if(!StringUtils.isEmpty(singleUpdate)){
          JSONArray jsonArray = new JSONArray(singleUpdate);
          List<SingleShortcutPushInfo> singleShortcutPushInfos = new ArrayList<SingleShortcutPushInfo>();
          for(int i=0;i<jsonArray.length();i++){
            // getJSONArray throws when an element is not an array. The catch below then ends all
            // remaining parsing, including the all-update and market sections.
            JSONArray singleJson = jsonArray.getJSONArray(i);
            JSONArray singleSoft = singleJson.optJSONArray(1);   //软件信息
            AppInfo soft = AppListProtocol.parseOneAppInfoCom(singleSoft);
            if(soft != null){
              SingleShortcutPushInfo singleShortcutPushInfo = new SingleShortcutPushInfo();
              singleShortcutPushInfo.setPkgName(singleJson.optString(0));
              singleShortcutPushInfo.setAppInfo(soft);
              singleShortcutPushInfo.setBeginTime(singleJson.optLong(2));
              singleShortcutPushInfo.setEndTime(singleJson.optLong(3));
              singleShortcutPushInfo.setCleanState(singleJson.optInt(4));
              singleShortcutPushInfos.add(singleShortcutPushInfo);
            }
          }
          // Binding happens even when every row was skipped and the list is empty.
          bindStaticDataByPath(KEY, singleShortcutPushInfos, DATA_SINGLE_UPDATE);
          shortcutIconInfo.setSingleList(singleShortcutPushInfos);
        }
        
        //全量软若升级，数据
        String allUpdate = allJson.optString(DATA_ALL_UPDATE);
        // This section is a single row: [count, app row, begin time, end time, clean state].
        if(!StringUtils.isEmpty(allUpdate)){
          JSONArray jsonArray = new JSONArray(allUpdate);
          JSONArray allSoft = jsonArray.optJSONArray(1);
          AppInfo soft = AppListProtocol.parseOneAppInfoCom(allSoft);
          if(soft != null){
            AllUpdateShortcutPushInfo allUpdateShortcutPushInfo = new AllUpdateShortcutPushInfo();
            allUpdateShortcutPushInfo.setCount(jsonArray.optInt(0));
            allUpdateShortcutPushInfo.setAppInfo(soft);
            allUpdateShortcutPushInfo.setBeginTime(jsonArray.optLong(2));
            allUpdateShortcutPushInfo.setEndTime(jsonArray.optLong(3));
            allUpdateShortcutPushInfo.setCleanState(jsonArray.optInt(4));
            shortcutIconInfo.setAllUpdateData(allUpdateShortcutPushInfo);
            
            List<AllUpdateShortcutPushInfo> allUpdateShortcutPushInfos = new ArrayList<AllUpdateShortcutPushInfo>();
            // Wrapped in a one-element list so it can be bound the same way as the single-update
            // list.
            allUpdateShortcutPushInfos.add(allUpdateShortcutPushInfo);
            bindStaticDataByPath(KEY, allUpdateShortcutPushInfos,DATA_ALL_UPDATE);
          }
        }
        
        //普通桌面推送，市场启动数据
        String marketOpened = allJson.optString(DATA_OPEN_MARKET);
        // This row has no count, so positions shift down by one: [app row, begin time, end time,
        // clean state]. It reuses AllUpdateShortcutPushInfo and leaves its count unset.
        if(!StringUtils.isEmpty(marketOpened)){
          JSONArray jsonArray = new JSONArray(marketOpened);
          JSONArray allSoft = jsonArray.optJSONArray(0);
          AppInfo soft = AppListProtocol.parseOneAppInfoCom(allSoft);
          if(soft != null){
            AllUpdateShortcutPushInfo allUpdateShortcutPushInfo = new AllUpdateShortcutPushInfo();
            allUpdateShortcutPushInfo.setAppInfo(soft);
            allUpdateShortcutPushInfo.setBeginTime(jsonArray.optLong(1));
            allUpdateShortcutPushInfo.setEndTime(jsonArray.optLong(2));
            allUpdateShortcutPushInfo.setCleanState(jsonArray.optInt(3));
            shortcutIconInfo.setMarketOpenedData(allUpdateShortcutPushInfo);
            
            List<AllUpdateShortcutPushInfo> allUpdateShortcutPushInfos = new ArrayList<AllUpdateShortcutPushInfo>();
            allUpdateShortcutPushInfos.add(allUpdateShortcutPushInfo);
            bindStaticDataByPath(KEY, allUpdateShortcutPushInfos, DATA_OPEN_MARKET);
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return shortcutIconInfo;
  }

}
