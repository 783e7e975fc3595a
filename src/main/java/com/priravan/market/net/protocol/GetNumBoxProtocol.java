/*
 * Fetches the user's gift-box list and keeps an encrypted local copy, so that later requests can
 * send the last update time and receive only changes. onMakeRequest sends the update time saved by
 * the previous response. onParseResponse keeps only entries whose end date sorts after the server
 * time, and merges in still-valid cached entries through initLocalData when the server flags
 * incremental data. It then rewrites the cache and time files and stores the result in the
 * caller's UserPrizeData and in GlobalData. It also writes gift and prize counts to a
 * UserWealthInfo argument or to GlobalData. clearCacheData deletes both files, so the next request
 * carries no saved time.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.FileUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.control.GlobalData;
import com.priravan.market.model.MyPrizeDataInfo;
import com.priravan.market.model.UserPrizeData;
import com.priravan.market.model.UserWealthInfo;
import com.priravan.market.net.protocol.tms.GetMyPrizeProtocol;
import com.priravan.market.util.Des3Util;
import com.priravan.market.util.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取游戏礼包列表
 */
public class GetNumBoxProtocol extends GetMyPrizeProtocol {

	/**
	 *  TMS版本限制、控制Key
	 */
	private static final String VR = "v63";
	
	/**
	 * Both cache files live at the cache directory plus VR plus "/", the same paths that
	 * clearCacheData spells out literally.
	 */
	private static final String FILE_CACHE_NAME = "NB.txt";
	private static final String FILE_CACHE_TIME = "NB_TIME.txt";
	
	/** 本地缓存加密用的 DES3 密钥 */
	private static final String KEY_DES3_GIFTBOX = "YOUR_DES3_KEY_24_BYTES__";
	
	/**
	 * Response flag that tells whether the server list is incremental; only when it is true are
	 * cached entries merged back in.
	 */
	public static final String FIELD_DATA_HASINCRDATA = "hasIncrData";
	
	/**
	 * Used both as the request field carrying the saved time and as the response field whose value
	 * is saved for the next request.
	 */
	private String FIELD_TIME = "updateTime";
	/**
	 * Server clock value as a string; entry end dates are compared with it as strings.
	 */
	private String FIELD_SERVICE_TIME = "serviceTime";
	
	/**
	 * Kept to resolve the cache directory for every file read and write.
	 */
	private Context mContext;

	public GetNumBoxProtocol(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected String getRequestVersion() {
		return VR;
	}

	@Override
	protected boolean isGZip() {
		return true;
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject headerJson, Object[] args)
			throws JSONException {
		
		// readFile returns null when no time file exists, for example on first use or after
		// clearCacheData, so the request then carries no saved time.
		String time = readFile(StorageUtils.getCacheDirectory(mContext) + VR + "/" + FILE_CACHE_TIME);
		headerJson.put(FIELD_TIME, time);
		return headerJson;
	}
	
	/**
	 *  args[0] 礼包数据, args[1] 礼包个数数据
	 */
	@Override
	protected int onParseResponse(int statusCode, JSONObject resultObject, Object[] args) throws JSONException {
		
		// With a null result or null args nothing is parsed and GlobalData is left untouched.
		if (resultObject != null && args != null) {
			
			UserPrizeData data;
			// When given, args[0] must be a UserPrizeData; the caller then sees the parsed items
			// in its own object.
			if (args.length > 0) {
				data = (UserPrizeData) args[0];
			} else {
				data = new UserPrizeData();
			}
			
			JSONObject jData = resultObject.optJSONObject("data");
			if (jData != null) {
				data.setHasTimeoutData(jData.optBoolean("hasTimeoutData"));
				String serviceTime = jData.optString(FIELD_SERVICE_TIME);
				
				ArrayList<Long> userGiftIdList = new ArrayList<Long>();
				// 过滤礼包时间已经过期的礼包数据
				ArrayList<MyPrizeDataInfo> list = new ArrayList<MyPrizeDataInfo>();
				JSONArray ojArray = jData.optJSONArray("list");
				// A missing list is treated as empty, so only cached entries can survive when
				// incremental data is flagged.
				int length = ojArray == null ? 0 : ojArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject jObj = ojArray.optJSONObject(i);
					// The end-date check compares strings, so it orders correctly only while end
					// dates and server time share one fixed-width format.
					MyPrizeDataInfo info = parsePrizeInfo(jObj);
					// 表示在当前服务器时间之后
					if (info.getEndDate().compareTo(serviceTime) > 0) {
						// The id is recorded so that initLocalData skips cached copies of entries
						// the server already sent.
						userGiftIdList.add(info.getUserGiftId());
						list.add(info);
					}
				}
				//init local data
				try {
					// Any failure while merging is printed and ignored, so the server entries
					// collected so far are still used.
					initLocalData(list, userGiftIdList, serviceTime, jData.optBoolean(FIELD_DATA_HASINCRDATA));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The list now holds valid server entries first, followed by any merged cached
				// entries.
				data.setItems(list);

				// 添加到数据缓存当中
				writeFile(toJson(data.getItems()), StorageUtils
						.getCacheDirectory(mContext)
						+ VR
						+ "/"
						+ FILE_CACHE_NAME);
				// A response without the time field writes an empty value, which the next request
				// then sends.
				writeFile(jData.optString(FIELD_TIME),
						StorageUtils.getCacheDirectory(mContext)
								+ VR + "/" + FILE_CACHE_TIME);
				
				// 获取到更新的礼包个数和互动个数
				ArrayList<MyPrizeDataInfo> userPrizes = new ArrayList<MyPrizeDataInfo>(
						20);
				// Counts as prizes only entries from source 1 or 2 that are not type 2. Example:
				// (from 1, type 1), (from 2, type 2) and (from 3, type 1) give 3 gifts and 1
				// prize.
				for (MyPrizeDataInfo info : data.getItems()) {
					int prFrom = info.getPrFrom();
					if (prFrom == 1
							|| prFrom == 2) {
						int giftType = info.getPrType();
						if (giftType == 2) {
							continue;
						}
						else {
							userPrizes.add(info);
						}
					}
				}
				
				// When no UserWealthInfo is passed, the counts go to GlobalData instead.
				if (args.length > 1 && args[1] instanceof UserWealthInfo) {
					UserWealthInfo wealthInfo = (UserWealthInfo) args[1];
					wealthInfo.setUserGifts(data.getItems().size());
					wealthInfo.setUserPrizes(userPrizes.size());
				} else {
					GlobalData.getInstance().setUserWealthGiftNum(
							data.getItems().size(), userPrizes.size());
				}
			}
			
			// 存储到全局的数据当中
			GlobalData.getInstance().setUserPrizeData(data);
			
		}
				
		return statusCode;
	}

	/**
	 * 与磁盘中拉取的数据合并
	 */
	private void initLocalData(ArrayList<MyPrizeDataInfo> list,
			ArrayList<Long> userGiftIdList, String serviceTime, boolean hasIncrData) {

		// Without the incremental flag the cache is not read, so the server list fully replaces it
		// on the next write.
		String content = null;
		if (hasIncrData) {
			content = readFile(StorageUtils.getCacheDirectory(mContext)
					+ VR + "/" + FILE_CACHE_NAME);
		}
		
		if (!StringUtils.isEmpty(content)) {
			// decrypt data
			try {
				// Uses the same key that toJson encrypts with; a JSON error after decryption is
				// printed, and the list stays as the server sent it.
				content = Des3Util.decrypt(content, KEY_DES3_GIFTBOX);
				JSONArray ojArray = new JSONArray(content);
				
				// proccess local data
				int len = ojArray.length();
				JSONObject jObj;
				for (int i = 0; i < len; i++) {
					jObj = ojArray.optJSONObject(i);
					MyPrizeDataInfo info = parsePrizeInfo(jObj);
					
					// Server entries win over cached entries with the same id. Adding each kept id
					// also drops duplicate ids within the cache itself.
					if (!userGiftIdList.contains(info.getUserGiftId())) {
						// 表示在当前服务器时间之后
						if (info.getEndDate().compareTo(serviceTime) > 0) {
							list.add(info);
							userGiftIdList.add(info.getUserGiftId());
						}						
					}
				}				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}			
			
		}
	}

	/**
	 * Creates missing parent folders and the file before writing. An IOException is printed and
	 * the write is skipped.
	 */
	private void writeFile(String data, String fileName) {
		File file = new File(fileName);
		try {
			if (!file.exists()) {
				// really need to check if folder exists
				// seems checking just file's existence is not enough
				File fFolder = file.getAbsoluteFile().getParentFile();
				if (fFolder != null && !fFolder.exists()) {
					fFolder.mkdirs();
				}

				file.createNewFile();
			}
			FileUtils.writeFile(data, fileName, false);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns null when the file is absent rather than failing.
	 */
	private String readFile(String fileName) {
		
		File file = new File(fileName);
		String data = null;
		if (file.exists()) {
			data = FileUtils.readFile(fileName);			
		}
		
		return data;
	}
	
	/**
	 * The field names written here must stay readable by parsePrizeInfo, since initLocalData
	 * parses the decrypted cache with it. An entry whose put fails is dropped while the others are
	 * kept.
	 */
	private String toJson(List<MyPrizeDataInfo> list) {
		JSONArray array = new JSONArray();

		for (MyPrizeDataInfo info : list) {
			try {
				JSONObject jObj = new JSONObject();
				jObj.put("giftId", info.getPrId());
				jObj.put("giftType", info.getPrType());
				jObj.put("giftFrom", info.getPrFrom());
				jObj.put("giftName", info.getPrName());
				jObj.put("giftImage", info.getPrImgUrl());
				jObj.put("telephone", info.getTelephone());
				jObj.put("drawTime", info.getCreateTime());
				jObj.put("userGiftId", info.getUserGiftId());
				jObj.put("status", info.getStatus());
				jObj.put("sendStatus", info.getSendStatus());
				jObj.put("remark", info.getPrRemark());
				jObj.put("useWay", info.getUseWay());
				jObj.put("usageTime", info.getUsageTime());
				jObj.put("thirdGiftId", info.getThirdGiftId());
				jObj.put("fileName", info.getPrGifUrl());
				
				JSONObject giftObject = new JSONObject();
				giftObject.put("cardNo", info.getCardNo());
				giftObject.put("secrects", info.getSecrects());
				giftObject.put("startDate", info.getStartDate());
				giftObject.put("endDate", info.getEndDate());
				giftObject.put("softPack", info.getSoftPkgName());
				giftObject.put("cardValue", info.getCardValue());
				jObj.put("giftObject", giftObject);
				
				array.put(jObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		String jsStr = array.toString();
		
		// 加密数据
		jsStr = Des3Util.encrypt(jsStr, KEY_DES3_GIFTBOX);
		
		return jsStr;
	}	
	
	/**
	 * The literal paths repeat VR and both file names and must change together with them.
	 */
	public static void clearCacheData(Context context) {
		// clear data.
		FileUtils.deleteFile(StorageUtils.getCacheDirectory(context)
				+ "v63/NB.txt");
		FileUtils.deleteFile(StorageUtils.getCacheDirectory(context)
				+ "v63/NB_TIME.txt");
	}

	@Override
	public String getKey() {
		return "userGift/getUserGiftsList";
	}

}
