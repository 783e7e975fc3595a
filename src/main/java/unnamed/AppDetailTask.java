/*
 * Fills an AppInfo and an AppDetailExtraInfo, passed as params[0] and params[1], from an
 * app-detail JSON response. The two subclasses shown fill their own top-level fields and then call
 * parseResponseBody here. Most scalar keys are read with opt* calls, so a missing key gives the
 * JSON library default (0, false or an empty string) instead of throwing. Nested arrays are turned
 * into lists of model objects. Permission names are resolved through the PackageManager and
 * related keywords are saved through KeywordManager. Task listeners are notified at the end unless
 * a valid, unexpired cache record matches. The needRequest flag is cleared when the app reports
 * banners, and from then on isCacheable returns false for this task.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.util.SparseArray;

import com.priravan.market.model.ActionInfo;
import com.priravan.market.model.AppDetailExtraInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppOsaeInfo;
import com.priravan.market.model.AppPermissionInfo;
import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.model.TagInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AppDetailTask extends ProtocolRequest
{
    /**
     * Value returned by isCacheable. It starts true and is only set to false in parseResponseBody,
     * when the app has at least one banner. Nothing sets it back to true.
     */
    private boolean needRequest = true;

    public AppDetailTask(Context context) 
    {
        super(context);

    }

    /**
     * The pushInfo string is handed to ProtocolRequest. SoftDetailPkgNameTask reads it back
     * through getPushInfo and refuses caching when it is not blank.
     */
    public AppDetailTask(Context context, String pushInfo)
    {
        super(context, pushInfo);
    }

    /**
     * Subclasses build on this value. Once needRequest has been cleared, this returns false for
     * the rest of the task's life.
     */
    @Override
    protected boolean isCacheable()
    {
        return this.needRequest;
    }

    /**
     * Expects params[0] to be an AppInfo and params[1] an AppDetailExtraInfo; both are changed in
     * place, and the method returns the responseCode it was given. The getJSONArray calls on the
     * activity, raider, news, tag and gift arrays throw JSONException when an entry is not an
     * array. That stops the parse partway, with every field before it already written.
     */
    @Override
    protected int parseResponseBody(int responseCode, JSONObject responseData, Object[] params) throws JSONException
    {
        AppInfo info = (AppInfo)params[0];
        AppDetailExtraInfo extraInfo = (AppDetailExtraInfo)params[1];
        
        // An ID of 0, or a missing ID, leaves the aid already on info untouched.
        long id = responseData.optLong("ID", 0);
        if (id != 0)
        {
            info.setAid(id);
        }
        
        // The request-app-info value is reset to 0 on every parse.
        int tempReqAppInfo = 0;
        info.setReqAppInfo(tempReqAppInfo);
        
        String temp = responseData.optString("ANXIAOZHI_DES");
        info.setAnxiaozhiDes(temp);
        
        int temp2 = responseData.optInt("ANXIAOZHI_TYPE");
        info.setAnxiaozhiType(temp2);
        
        String temp3 = responseData.optString("ANXIAOZHI_TITLE");
        info.setAnxiaozhiTitle(temp3);
        
        long temp4 = responseData.optLong("ANXIAOZHI_DEADLINE");
        // The value is multiplied by 1000 before storing, so a response value of 3600 is stored as
        // 3600000. A missing key stays 0.
        info.setAnxiaozhiDeadline(temp4 * 1000);
        
        String temp5 = responseData.optString("SOFT_PROMULGATE_TIME");
        // The promulgate-time string is stored as the favorites time text.
        info.setFavoritesTimeText(temp5);
        
        String temp6 = responseData.optString("SOFT_VERSION");
        info.setSoftVersion(temp6);
        
        String temp7 = responseData.optString("SOFT_RUN_SYSTEM");
        // The run-system and run-language strings are stored in notes and notesTwo, so trace these
        // values by key rather than by field name.
        info.setNotes(temp7);
        
        String temp8 = responseData.optString("SOFT_RUN_LANGUAGE");
        info.setNotesTwo(temp8);
        
        String temp9 = responseData.optString("SOFT_ARTICLE_FROM");
        info.setArticleFrom(temp9);
        
        long temp10 = responseData.optLong("SOFT_SIZE");
        info.setSoftSize(temp10);
        
        String temp11 = responseData.optString("SOFT_DESCRIBE");
        info.setAppDescription(temp11);
        
        String temp12 = responseData.optString("SOFT_ICON_URL");
        info.setIconRawUrl(temp12);
        
        // Each screenshot list is only replaced when its key holds an array. A missing key keeps
        // whatever list info already had, while an empty array sets an empty list. Entries that
        // are not strings are stored as their text form.
        JSONArray jsonArraySoftScreenshotUrl = responseData.optJSONArray("SOFT_SCREENSHOT_URL");
        if (jsonArraySoftScreenshotUrl != null)
        {
        	int lengthSoftScreenshotUrl = jsonArraySoftScreenshotUrl.length();
            List<String> listArraySoftScreenshotUrl = new ArrayList<String>();
			for (int i = 0; i < lengthSoftScreenshotUrl; i++) 
			{
				listArraySoftScreenshotUrl.add(jsonArraySoftScreenshotUrl.optString(i));
			}
			info.setScreenshots(listArraySoftScreenshotUrl);
      	}
        
        // Same pattern as the screenshot list above, for the wifi variant.
        JSONArray jsonArraySoftScreenshotWifiUrl = responseData.optJSONArray("SOFT_SCREENSHOT_WIFI_URL");
        if (jsonArraySoftScreenshotWifiUrl != null)
        {
        	int lengthSoftScreenshotWifiUrl = jsonArraySoftScreenshotWifiUrl.length();
        	List<String> listArraySoftScreenshotWifiUrl = new ArrayList<String>();
        	for (int i = 0; i < lengthSoftScreenshotWifiUrl; i++) 
			{
        		listArraySoftScreenshotWifiUrl.add(jsonArraySoftScreenshotWifiUrl.optString(i));
			}
			info.setThumbnailsWifiList(listArraySoftScreenshotWifiUrl);
      	}
        
        // Each entry is a positional array [url, regex, level, hint]. For example, ["u", "r", 2,
        // "h"] gives value "u", key "r", level 2 and hint "h"; note that url goes to value and
        // regex goes to key.
        JSONArray jsonArraySoftScreenshotThumbnailFormat = responseData.optJSONArray("SOFT_SCREENSHOT_THUMBNAIL_FORMAT");
        if (jsonArraySoftScreenshotThumbnailFormat != null)
        {
        	int lengthKeyValueItem = jsonArraySoftScreenshotThumbnailFormat.length();
        	List<KeyValueItem> listKeyValueItem = new ArrayList<KeyValueItem>();
        	for (int i = 0; i < lengthKeyValueItem; i++)
        	{
        		// Entries that are not arrays are skipped, so the stored list can be shorter than
        		// the response array.
        		JSONArray jSONArraytemp = jsonArraySoftScreenshotThumbnailFormat.optJSONArray(i);
        		if (jSONArraytemp != null)
        		{
        			KeyValueItem temp15 = new KeyValueItem();
        			String url = jSONArraytemp.optString(0);
        			temp15.setValue(url);
        			String regex = jSONArraytemp.optString(1);
        			temp15.setKey(regex);
        			int level = jSONArraytemp.optInt(2);
        			temp15.setLevel(level);
        			String hint = jSONArraytemp.optString(3);
        			temp15.setHint(hint);
        			listKeyValueItem.add(temp15);
        		}
        	}
        	info.setScreenshotThumbnailInfos(listKeyValueItem);
      	}
       
        // Thumbnail URL lists follow the same replace-only-when-present rule as the screenshot
        // lists.
        JSONArray jsonArraySoftScreenshotThumbnailUrl = responseData.optJSONArray("SOFT_SCREENSHOT_THUMBNAIL_URL");
        if (jsonArraySoftScreenshotThumbnailUrl != null)
        {
        	int lengthSoftScreenshotThumbnailUrl = jsonArraySoftScreenshotThumbnailUrl.length();
        	List<String> listSoftScreenshotThumbnailUrl = new ArrayList<String>();
  
			for (int i = 0; i < lengthSoftScreenshotThumbnailUrl; i++) 
			{
				listSoftScreenshotThumbnailUrl.add(jsonArraySoftScreenshotThumbnailUrl.optString(i));
			}
			info.setThumbnails(listSoftScreenshotThumbnailUrl);
      	}
        
        JSONArray jsonArraySoftScreenshotThumbnailWifiUrl = responseData.optJSONArray("SOFT_SCREENSHOT_THUMBNAIL_WIFI_URL");
        if (jsonArraySoftScreenshotThumbnailWifiUrl != null)
        {
        	int lengthSoftScreenshotThumbnailWifiUrl = jsonArraySoftScreenshotThumbnailWifiUrl.length();
        	List<String> listSoftScreenshotThumbnailWifiUrl = new ArrayList<String>();
  
			for (int i = 0; i < lengthSoftScreenshotThumbnailWifiUrl; i++) 
			{
				listSoftScreenshotThumbnailWifiUrl.add(jsonArraySoftScreenshotThumbnailWifiUrl.optString(i));
			}
			info.setThumbnailsWifi(listSoftScreenshotThumbnailWifiUrl);
      	}
        
        // The comment count is kept as the raw string, not parsed to a number.
        String temp13 = responseData.optString("COMMENT_COUNT");
        info.setCommentsNumber(temp13);
        
        int temp14 = responseData.optInt("SOFT_VERSION_CODE");
        info.setVersionCode(temp14);
        
        // PRODUCT_STATUS is stored as the product type.
        int temp16 = responseData.optInt("PRODUCT_STATUS");
        info.setProductType(temp16);
        
        String temp17 = responseData.optString("CORNER_ICON");
        info.setCornerIconUrl(temp17);
        
        // The two ad settings go to extraInfo, the second parameter, not to info.
        boolean temp18 = responseData.optBoolean("IS_DISPLAY_AD");
        extraInfo.setDisplayAd(temp18);
        
        int temp19 = responseData.optInt("DISPLAY_AD_LOCATION");
        extraInfo.setDisplayAdLocation(temp19);
        
        // Only built when PERMISSION_LIST is present. A permission this device's PackageManager
        // does not know is logged and left out, so the list can be shorter than the response
        // array.
        JSONArray temp20 = responseData.optJSONArray("PERMISSION_LIST");
        if (temp20 != null)
        {
        	PackageManager pm = context.getPackageManager();
            List<AppPermissionInfo> list = new ArrayList<AppPermissionInfo>();
            // Holds names already handled, at the same index as in the input. A skipped duplicate
            // leaves a null slot there, and containsValue skips null slots.
            String[] perminssions = new String[temp20.length()];
            
            for (int i = 0; i < temp20.length(); i++)
            {
                // Example: for [A, B, A], A is stored at slot 0 and B at slot 1. The second A
                // matches slot 0 and is skipped, giving two permissions.
                String perminssion = temp20.optString(i);
                // skip permissions already listed
                if (containsValue(perminssions, perminssion))
                {
                    continue;
                }
                perminssions[i] = perminssion;
                
                try 
                {
                    PermissionInfo permInfo = pm.getPermissionInfo(perminssion, 0);
                    // The group lookup can also throw NameNotFoundException, and that drops the
                    // whole permission, not just its group label.
                    PermissionGroupInfo permGroup = pm.getPermissionGroupInfo(permInfo.group, 0);
                    int iconId = 0;
                    // Any protection level above 0 (for example dangerous, which is 1) picks the
                    // first icon resource id. A normal permission, level 0, picks the second.
                    if (permInfo.protectionLevel > 0)
                    {
                        iconId = 2131231422;
                    }
                    else
                    {
                        iconId = 2131231420;
                    }
                    
                    AppPermissionInfo permissionInfo = new AppPermissionInfo();
                    permissionInfo.setPermissionName(permInfo.name);
                    permissionInfo.setIconRes(iconId);
                    permissionInfo.setGroupLabel(permGroup.loadLabel(pm).toString());
                    permissionInfo.setLabel(permInfo.loadLabel(pm).toString());
                    permissionInfo.setProtectionLevel(permInfo.protectionLevel);
                    list.add(permissionInfo);
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    Logger.logException(e);
                }
            }
            
            // The permission list is set even when every lookup failed and it is empty.
            info.setPermissions(list);
        }
        // The REQ_LIB array, which is null when the key is absent, is passed as is for AppInfo to
        // parse.
        info.setLibsFromJson(responseData.optJSONArray("REQ_LIB"));
        
        int temp21 = responseData.optInt("OTHER_APP_COUNT");
        info.setOtherAppCount(temp21);
        
        String temp22 = responseData.optString("UPDATE_DES");
        info.setUpdateDes(temp22);

        int temp23 = responseData.optInt("OFFICIAL_STATUS", 0);
        // Only exactly 1 marks the app official. A value of 0 or 2, or a missing key, all give
        // false.
        info.setOfficial(temp23 == 1);

        int temp24 = responseData.optInt("APP_TYPE");
        // normalizeAppType maps every value outside 1 to 3, including the 0 from a missing key, to
        // 1.
        info.setAppType(normalizeAppType(temp24));
        
        String temp25 = responseData.optString("BRIEF_DESCRIPTION", "");
        info.setBriefDescription(temp25);
        
        String temp26 = responseData.optString("SOFT_ONE_DESCRIBE", "");
        info.setOneDescription(temp26);
        
        String temp27 = responseData.optString("EBOOK_CATEGORY_NAME");
        info.setEbookCategoryName(temp27);
        
        int temp28 = responseData.optInt("EBOOK_CHARGE");
        info.setEbookCharge(temp28);
        
        String temp29 = responseData.optString("EBOOK_CHARGE_TEXT");
        info.setEbookChargeText(temp29);
        
        // Each entry is [name, value, desc, type, link]. An entry is kept only when link names a
        // key in AppOsaeInfo.typeCodes, and the mapped code becomes its level. Blank or unknown
        // links, and entries that are not arrays, are dropped.
        JSONArray jSONArrayOsae = responseData.optJSONArray("OSAE_INFO");
        if (jSONArrayOsae != null)
        {
        	List<AppOsaeInfo> listAppOsaeInfo = new ArrayList<AppOsaeInfo>();
        	int lengthjSONArrayOsae = jSONArrayOsae.length();
        	
            for (int i = 0; i < lengthjSONArrayOsae; i++)
            {
                JSONArray temp31 = jSONArrayOsae.optJSONArray(i);
                if (temp31 != null)
                {
                    AppOsaeInfo appOsae = new AppOsaeInfo();
                    String osaeName = temp31.optString(0);
                    appOsae.setOsaeName(osaeName);
                    
                    String osaeValue = temp31.optString(1);
                    appOsae.setOsaeValue(osaeValue);
                    
                    String osaeDesc = temp31.optString(2);
                    appOsae.setOsaeDesc(osaeDesc);

                    int osaeTYPE = temp31.optInt(3);
                    appOsae.setOsaeType(osaeTYPE);
                    
                    String link = temp31.optString(4);
                    if(StringUtils.isBlank(link) == false)
                    {
                        Integer typeCodes = AppOsaeInfo.typeCodes.get(link);
                        if (typeCodes != null)
                        {
                            appOsae.setOsaeLevel(typeCodes.intValue());
                            listAppOsaeInfo.add(appOsae);
                        }
                    }
                }
            }
            info.setOsaeInfos(listAppOsaeInfo);
        }

        // The gift time stamp is stored as received, without the seconds-to-milliseconds scaling
        // used for the deadline above.
        long temp32 = responseData.optLong("GIFT_TIME_STAMP");
        info.setGiftTimeStamp(temp32);
        
        String temp33 = responseData.optString("APP_NEW_DESCRIPTION");
        info.setAppNewDescription(temp33);
        
        // Every entry must be an array, or getJSONArray throws and stops the parse.
        JSONArray jSONArrayActivityInfo = responseData.optJSONArray("ACTIVITY_INFO");
        if (jSONArrayActivityInfo != null)
        {
            ArrayList<ActionInfo> arrayListActionInfo = new ArrayList<ActionInfo>();
            
            for (int i = 0; i < jSONArrayActivityInfo.length(); i++)
            {
                JSONArray jSONArrayActivity = jSONArrayActivityInfo.getJSONArray(i);
                ActionInfo actionInfo = new ActionInfo();
                ActionListLoader.fillActionInfo(jSONArrayActivity, actionInfo);
                // After fillActionInfo, type2 is increased by one, so a filled value of 0 is
                // stored as 1 and 1 becomes 2.
                actionInfo.setType2(actionInfo.getType2() + 1);
                arrayListActionInfo.add(actionInfo);
            }
            info.setActions(arrayListActionInfo);
        }
        
        String temp36 = responseData.optString("LATEST_TEST_BETA");
        info.setLatestTestBeta(temp36);
        
        String temp37 = responseData.optString("LATEST_SERVER_INFO");
        info.setLatestServerInfo(temp37);
        
        int temp38 = responseData.optInt("APP_FOLLOW");
        info.setAppFollow(temp38);
        
        String temp39 = responseData.optString("CUSTOMER_CONTACT");
        info.setCustomerContact(temp39);
        
        // Raider entries are [remark, aname, url, summary, publishTime, readCounts], with remark
        // trimmed to empty. type4 is 1 here and 2 for NEWS_INFO items below, which is the only
        // difference between the two layouts.
        JSONArray jSONArrayRaiderInfo = responseData.optJSONArray("Raider_INFO");
        if (jSONArrayRaiderInfo != null)
        {
        	ArrayList<AreaItemInfo> listAreaItemInfo = new ArrayList<AreaItemInfo>();
        	for (int i = 0; i < jSONArrayRaiderInfo.length(); i++)
        	{
        		JSONArray temp42 = jSONArrayRaiderInfo.getJSONArray(i);
        		
        		AreaItemInfo areaItemInfo = new AreaItemInfo();
        		
        		String remark = temp42.optString(0);
        		// trimToEmpty strips surrounding whitespace from the remark.
        		remark = StringUtils.trimToEmpty(remark);
        		areaItemInfo.setRemark(remark);

        		String aname = temp42.optString(1);
                areaItemInfo.setAname(aname);
               
                String url = temp42.optString(2);
                areaItemInfo.setUrl(url);
                
                String summary = temp42.optString(3);
                areaItemInfo.setSummary(summary);

                String publishTime = temp42.optString(4);
                areaItemInfo.setPublishTime(publishTime);
                
                String readCounts = temp42.optString(5);
                areaItemInfo.setReadCounts(readCounts);
                
                areaItemInfo.setType4(1);
                
                listAreaItemInfo.add(areaItemInfo);
        	}
        	info.setRaiderItems(listAreaItemInfo);
        }

        // Same layout as the raider list, with type4 set to 2. Every entry must be an array, or
        // getJSONArray throws.
        JSONArray jSONArrayNewsInfo = responseData.optJSONArray("NEWS_INFO");
        if (jSONArrayNewsInfo != null)
        {
        	ArrayList<AreaItemInfo> listAreaItemInfo = new ArrayList<AreaItemInfo>();
        	for (int i = 0; i < jSONArrayNewsInfo.length(); i++)
        	{
        		JSONArray temp43 = jSONArrayNewsInfo.getJSONArray(i);
        		AreaItemInfo areaItemInfo = new AreaItemInfo();
        	    
        		String remark = (String)temp43.optString(0);
        		remark = StringUtils.trimToEmpty(remark);
                areaItemInfo.setRemark(remark);
                
                String aname = (String)temp43.optString(1);
                areaItemInfo.setAname(aname);
                
                String url = (String)temp43.optString(2);
                areaItemInfo.setUrl(url);

                String summary = (String)temp43.optString(3);
                areaItemInfo.setSummary(summary);

                String publishTime = (String)temp43.optString(4);
                areaItemInfo.setPublishTime(publishTime);
                
                String readCounts = (String)temp43.optString(5);
                areaItemInfo.setReadCounts(readCounts);
                
                areaItemInfo.setType4(2);
                listAreaItemInfo.add(areaItemInfo);
        	}  	   
        	info.setNewsItems(listAreaItemInfo);
        }
        
        // Unlike the raider and news blocks, an empty array leaves any earlier forum list in
        // place, and empty or non-array entries are skipped. The layout is [remark, aname, url,
        // markText, markColor, summary, nick, replyTime, readCounts].
        JSONArray jSONArrayForumlist = responseData.optJSONArray("FORUM_INFO_LIST");
        if ((jSONArrayForumlist != null) && (jSONArrayForumlist.length() > 0))
        {
        	ArrayList<AreaItemInfo> listAreaItemInfo = new ArrayList<AreaItemInfo>();
        	for (int i = 0; i < jSONArrayForumlist.length(); i++)
        	{
        		JSONArray temp44 = jSONArrayForumlist.optJSONArray(i);
        		if ((temp44 != null) && (temp44.length() > 0))
        		{
        			AreaItemInfo areaItemInfo = new AreaItemInfo();
                    
        			String remark = (String)temp44.optString(0);
                	remark = StringUtils.trimToEmpty(remark);
                    areaItemInfo.setRemark(remark);
                    
                    String aname = (String)temp44.optString(1);
                    areaItemInfo.setAname(aname);
                    
                    String url = (String)temp44.optString(2);
                    areaItemInfo.setUrl(url);
                    
                    String markText = (String)temp44.optString(3);
                    areaItemInfo.setMarkText(markText);

                    String markColor = (String)temp44.optString(4);
                    areaItemInfo.setMarkColor(markColor);

                    String summary = (String)temp44.optString(5);
                    areaItemInfo.setSummary(summary);
                    
                    String nick = (String)temp44.optString(6);
                    areaItemInfo.setAuthorNick(nick);
                    
                    String replyTime = (String)temp44.optString(7);
                    areaItemInfo.setReplyTime(replyTime);
                    
                    String readCounts = (String)temp44.optString(8);
                    areaItemInfo.setReadCounts(readCounts);
                    
                    listAreaItemInfo.add(areaItemInfo);
        		}
        	}
        	info.setForumList(listAreaItemInfo);
        }

        // Only the second element of FORUM_INFO is used, as the forum title. A one-element array
        // gives an empty title.
        JSONArray jsonArrayForumInfoList = responseData.optJSONArray("FORUM_INFO");
        if ((jsonArrayForumInfoList != null) && (jsonArrayForumInfoList.length() > 0))
        {
        	String temp45 = jsonArrayForumInfoList.optString(1);
        	info.setForumTitle(temp45);
      	}

        // Each tag is [id, name] and gets tag type 5. A missing TAGS_INFO sets an empty list
        // instead of keeping the old one.
        JSONArray jsonArrayTags = responseData.optJSONArray("TAGS_INFO");
        if (jsonArrayTags != null)
        {
        	ArrayList<TagInfo> listTagInfo = new ArrayList<TagInfo>();
        	for (int i = 0; i < jsonArrayTags.length(); i++) 
        	{
        		JSONArray temp46 = jsonArrayTags.getJSONArray(i);
        		TagInfo tagInfo = new TagInfo();
        		
                String tagId = temp46.optString(0);
                tagInfo.setTagId(tagId);
                
                String tagName = temp46.optString(1);
                tagInfo.setTagName(tagName);
                
                tagInfo.setTagType(5);
                listTagInfo.add(tagInfo);
        	}
        	info.setTagList(listTagInfo);
      	}
      	else
      	{
      		info.setTagList(new ArrayList<TagInfo>());
      	}

        // SUBNAME is a single [id, name, request] array, not a list. It gets tag type 4, where
        // TAGS_INFO items get 5.
        JSONArray jsonArraySubName = responseData.optJSONArray("SUBNAME");
        if (jsonArraySubName != null)
        {
        	TagInfo tagInfo = new TagInfo();
        	
            String tagId = jsonArraySubName.optString(0);
            tagInfo.setTagId(tagId);
            
            String tagName = jsonArraySubName.optString(1);
            tagInfo.setTagName(tagName);
            
            tagInfo.setTagType(4);
            
            int tagRequest = jsonArraySubName.optInt(2);
            tagInfo.setTagRequest(tagRequest);
            
            info.setSubName(tagInfo);
      	}

        // BannerListRequest parses SUP_SDK into fields on info. An absent key passes an empty
        // string.
        String supSdk = responseData.optString("SUP_SDK");
    	BannerListRequest.parseCountRange(supSdk, info);
    	
    	String weixinShareIconUrl = responseData.optString("WEIXIN_SHARE_ICON_URL");
        info.setWeixinShareIconUrl(weixinShareIconUrl);
        
        int temp49 = responseData.optInt("SOFT_SCORE");
        info.setSoftScore(temp49);

        // Title through share URL come from the entry. The remaining gift fields are copied from
        // info as it stands at this point, so values parsed later in this method are not included.
        // Every entry must be an array, or getJSONArray throws.
        JSONArray jsonArrayGiftInfo = responseData.optJSONArray("GIFT_INFO");
        if (jsonArrayGiftInfo != null)
        {
        	ArrayList<GiftInfo> listGiftInfo = new ArrayList<GiftInfo>();
      	  
        	for (int i = 0; i < jsonArrayGiftInfo.length(); i++)
        	{
        		JSONArray temp50 = jsonArrayGiftInfo.getJSONArray(i);
              
        		GiftInfo giftInfo = new GiftInfo();
        		String title = temp50.optString(0);
        		giftInfo.setTitle(title);
        		
        		String startDate = temp50.optString(1);
        		giftInfo.setStartDate(startDate);
        		
        		int remaining = temp50.optInt(2);
        		giftInfo.setRemaining(remaining);
        		
        		String detailUrl = temp50.optString(3);
        		giftInfo.setDetailUrl(detailUrl);
        		
        		String iconUrl = temp50.optString(4);
        		giftInfo.setIconUrl(iconUrl);
        		
        		String shareText = temp50.optString(5);
        		giftInfo.setShareText(shareText);
        		
        		String shareUrl = temp50.optString(6);
        		giftInfo.setShareUrl(shareUrl);
        		
        		giftInfo.setNote(info.getOfficialIconUrl());
        		giftInfo.setPackageName(info.getPackageName());
        		giftInfo.setTags(info.getLibs());
        		
        		giftInfo.setLinkUrlValue(info.getTopVideoUrl());
        		giftInfo.setAppCount(info.getAppCount());
        		giftInfo.setRuleText(info.getDescription());
        		// The banner flag is turned into text and parsed back to an int, so it must print
        		// as a plain integer or parseInt throws NumberFormatException.
        		giftInfo.setBannerFlag(Integer.parseInt("" + info.getBannerFlag()));
        		giftInfo.setReceived(info.isInstalled());
        		giftInfo.setAuthor(info.getIconUrl());
        		giftInfo.setDownloadIntroducer(info.getDownloadIntroducerTxt());
        		giftInfo.setRankingText(info.getTagColor());
        		giftInfo.setDetailTheme(info.getDetailTheme());
        		
        		listGiftInfo.add(giftInfo);
        	}
        	info.setGiftList(listGiftInfo);
      	}
        
        int temp56 = responseData.optInt("SKP_RED", 0);
        info.setSkpRed(temp56);
        
        // The key starts with a digit and is read by its literal name, then stored as the md5.
        String temp57 = responseData.optString("256_MD5");
        info.setMd5(temp57);
        
        long temp58 = responseData.optLong("FORUM_ID");
        info.setForumId(temp58);
        
        String temp59 = responseData.optString("FORUM_NAME");
        info.setForumName(temp59);
        
        int temp60 = responseData.optInt("GRAB_STATE");
        info.setGrabState(temp60);
        
        int temp61 = responseData.optInt("TOTAL_ACTIVATE_CODE");
        info.setTotalActivateCode(temp61);
        
        int temp62 = responseData.optInt("SURPLUS_ACTIVATE_CODE");
        info.setSurplusActivateCode(temp62);
        
        String temp63 = responseData.optString("SERVER_ID");
        info.setServerId(temp63);
        
        int temp64 = responseData.optInt("SERVER_STATE");
        info.setServerState(temp64);
        
        String temp65 = responseData.optString("ACTIVATE_CODE");
        info.setActivateCode(temp65);
        
        String temp66 = responseData.optString("PARENT_PKG_NAME");
        info.setParentPkgName(temp66);
        
        int temp67 = responseData.optInt("SOFT_TYPE_LIMIT");
        info.setSoftTypeLimit(temp67);
        
        long temp68 = responseData.optLong("SOFT_LIMIT");
        info.setSoftLimit(temp68);
        
        long temp69 = responseData.optLong("DOWNLOAD_TID");
        info.setDownloadTid(temp69);
        
        // EXTRA_INFO falls back to the app's short name when the key is missing.
        String temp70 = responseData.optString("EXTRA_INFO", info.getAppShortName());
        info.setExtraInfo(temp70);
        
        // The first element, when it equals 1, enables scanning. The second element is a list of
        // [aname, url, imgUrl, wifiImgUrl, remark]. Scan items are only replaced when that list is
        // non-empty, and entries that are not arrays are skipped.
        JSONArray jsonArrayAppScanContent = responseData.optJSONArray("APP_SCAN_CONTENT");
        if ((jsonArrayAppScanContent != null) && (jsonArrayAppScanContent.length() > 0))
        {
        	boolean temp71 = jsonArrayAppScanContent.optInt(0) == 1;
        	info.setScanEnabled(temp71);
            
            JSONArray jsonArrayValue = jsonArrayAppScanContent.optJSONArray(1);
            if ((jsonArrayValue != null) && (jsonArrayValue.length() > 0))
            {
            	ArrayList<AreaItemInfo> listAreaItemInfo = new ArrayList<AreaItemInfo>();
            	for (int i = 0; i < jsonArrayValue.length(); i++)
            	{
            		AreaItemInfo areaItemInfo = new AreaItemInfo();
                    JSONArray jsonArrayTemp = jsonArrayValue.optJSONArray(i);
                    if (jsonArrayTemp != null)
                    {
                    	String aname = jsonArrayTemp.optString(0);
                    	areaItemInfo.setAname(aname);
                    	String url = jsonArrayTemp.optString(1);
                    	areaItemInfo.setUrl(url);
                    	String imgUrl = jsonArrayTemp.optString(2);
                    	areaItemInfo.setImgUrl(imgUrl);
                    	String wifiImgUrl = jsonArrayTemp.optString(3);
                    	areaItemInfo.setWifiImgUrl(wifiImgUrl);
                    	String remark = jsonArrayTemp.optString(4);
                    	areaItemInfo.setRemark(remark);
                    	listAreaItemInfo.add(areaItemInfo);
                    } 
            	}
            	info.setScanItems(listAreaItemInfo);
          	}
       	}
        
        // The layout is [videoUrl, wifi image, 3G image, videoId, guide array], and the style is
        // fixed at 2. A missing or empty TOP_VIDEO sets the video info to null instead of keeping
        // an earlier one.
        JSONArray jsonArrayTopVideo = responseData.optJSONArray("TOP_VIDEO");
        if ((jsonArrayTopVideo != null) && (jsonArrayTopVideo.length() > 0))
        {
        	BannerVideoInfo bannerVideoInfo = new BannerVideoInfo();
        	
        	String str = jsonArrayTopVideo.optString(0);
          	bannerVideoInfo.setVideoUrl(str);
          	
          	str = jsonArrayTopVideo.optString(1);
          	bannerVideoInfo.setImageWifiUrl(str);
          	
          	str = jsonArrayTopVideo.optString(2);
          	bannerVideoInfo.setImage3GUrl(str);
          	
          	str = jsonArrayTopVideo.optString(3);
          	bannerVideoInfo.setVideoId(str);

          	bannerVideoInfo.setStyle(2);
          	
          	bannerVideoInfo.setGuideDownloadInfo(BannerListRequest.parseVideoGuide(context, jsonArrayTopVideo.optJSONArray(4), info));
          	
          	info.setTopVideoInfo(bannerVideoInfo);
      	}
        else
        {
        	info.setTopVideoInfo(null);
      	}
        
        // Once the app has banners, isCacheable returns false for this task and any cache record
        // built from input is deleted. createCache can return null here, which is why it is
        // checked.
        if (info.getBannerCount() > 0)
      	{
        	needRequest = false;
        	CacheRecord cache = createCache(input);
        	if (cache != null)
        	{
        		cache.delete();
        	}
      	}
        
        // Each related keyword gets score 1. The list is saved under this task's protocol key, and
        // nothing is saved when the array is missing or empty.
        List<SearchKeywordsInfo> arrayListSearchKeywordsInfo = new ArrayList<SearchKeywordsInfo>();
        JSONArray relatedKeyWords = responseData.optJSONArray("RELATED_KEYWORDS");
        if ((relatedKeyWords != null) && (relatedKeyWords.length() > 0))
        {
      	  
        	for (int i = 0; i < relatedKeyWords.length(); i++)
        	{
        		SearchKeywordsInfo keywordsInfo = new SearchKeywordsInfo();
        		String keywords = relatedKeyWords.optString(i);
        		keywordsInfo.setKeywords(keywords);
        		keywordsInfo.setScore(1);
        		arrayListSearchKeywordsInfo.add(keywordsInfo);
        	}
        	
        	if (arrayListSearchKeywordsInfo.size() > 0)
        	{
        		KeywordManager.getInstance(context).saveKeywords(getProtocolKey(), arrayListSearchKeywordsInfo);
        	}
      	}
        
        int tabPriority = responseData.optInt("TAB_PRIORITY", 0);
        info.setTabPriority(tabPriority);
        // server-configured button text and images, keyed by tag id
        SparseArray<AppTag> arrayListGift = new SparseArray<AppTag>();
        // An entry that is not an array, or has fewer than three elements, still puts an empty
        // AppTag, under whatever id a new AppTag reports. Entries with the same tag id overwrite
        // earlier ones, so the last one wins.
        JSONArray btnTxtImgJSONArray = responseData.optJSONArray("BTN_TXT_IMG");
        if((btnTxtImgJSONArray != null) && (btnTxtImgJSONArray.length() > 0))
        {
        	for (int i = 0; i < btnTxtImgJSONArray.length(); i++)
        	{
        		AppTag tag = new AppTag();
        		JSONArray btnTxtImgItem = (JSONArray)btnTxtImgJSONArray.optJSONArray(i);
        		if ((btnTxtImgItem != null) && (btnTxtImgItem.length() >= 3))
        		{
        			int tagId = btnTxtImgItem.optInt(0);
        			tag.setTagId(tagId);
        			
        			String tagText = btnTxtImgItem.optString(1);
        			tag.setTagText(tagText);
        			
        			String tagIcon = btnTxtImgItem.optString(2);
        			tag.setTagIcon(tagIcon);
        		}
        		arrayListGift.put(tag.getTagId(), tag);
        	}
        }
        // The sparse array is always set, even when it is empty.
        info.setGifts(arrayListGift);
        
        // The parsed theme is set and then read back from info. If it is null, a new
        // DetailThemeInfo is used so the head block names have a place to go, and info ends with a
        // non-null theme.
        DetailThemeInfo detailThemeInfo = BannerListRequest.parseDetailTheme(responseData.optJSONArray("DETAIL_THEME"));
        info.setDetailThemeInfo(detailThemeInfo);
        
        detailThemeInfo = info.getDetailThemeInfo();
        if(detailThemeInfo == null)
        {
        	detailThemeInfo = new DetailThemeInfo();
        }
        JSONArray headBlockNames = responseData.optJSONArray("HEAD_BLOCK_NAME");
        // At least five names are needed, and only the first five are kept. Fewer than five leaves
        // the theme's names as the parser set them.
        if ((headBlockNames != null) && (headBlockNames.length() > 4))
        {
        	List<String> tempArrayList = new ArrayList<String>(5);
        	tempArrayList.add(0, headBlockNames.optString(0));
        	tempArrayList.add(1, headBlockNames.optString(1));
        	tempArrayList.add(2, headBlockNames.optString(2));
        	tempArrayList.add(3, headBlockNames.optString(3));
        	tempArrayList.add(4, headBlockNames.optString(4));
        	detailThemeInfo.setHeadBlockNames(tempArrayList);
        }
       
        info.setDetailThemeInfo(detailThemeInfo);

        // Needs at least two elements, [videoFirst flag, top image url]. A shorter array leaves
        // both fields unchanged.
        JSONArray detailTopCtl = responseData.optJSONArray("DETAIL_TOP_CTL");
        if ((detailTopCtl != null) && (detailTopCtl.length() >= 2))
        {
	      int i = detailTopCtl.optInt(0);
	      info.setIsVideoFirst(i);
	     
	      String str = detailTopCtl.optString(1);
	      info.setTopImgUrl(str);
      }
        
        // When caching is allowed, the cache record for input is valid and isCacheExpiredRes
        // reports the response as not expired, listeners are not notified. Otherwise they get
        // SOFT_DETAIL_ACT_MASTER_TIME, or -1 when the key is absent.
        if (isCacheable() && createCache(input).isValid() && !isCacheExpiredRes(responseData))
      	{
      		return responseCode;
      	}
        
        TaskManager.getInstance(context).notifyTaskListeners(responseData.optInt("SOFT_DETAIL_ACT_MASTER_TIME", -1));
        
        return responseCode;
    }

    /**
     * Linear search that skips null slots and returns false for an empty array.
     */
    private boolean containsValue(String[] pStringArr, String pString)
    {
        for (int i = 0; i < pStringArr.length; i++)
        {
            String currentSring = pStringArr[i];
            
            if ((currentSring != null) && (currentSring.equals(pString)))
            {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Keeps 1, 2 and 3 as they are and maps every other value, including 0 from a missing
     * APP_TYPE, to 1.
     */
    protected int normalizeAppType(int appType)
    {
        switch(appType)
        {
            case 1:
                appType = 1;
                break;
            case 2:
                appType = 2;
                break;
            case 3:
                appType = 3;
                break;
            default:
                appType = 1;
        }
        return appType;
    }
    
    /**
     * Returns 31 for every detail task, since neither subclass shown overrides it.
     */
    @Override
    protected int getVersion() 
    {
        return 31;
    }
    
    /**
     * Returns true for both subclasses shown, since neither overrides it.
     */
    @Override
    protected boolean shouldResend() 
    {
        return true;
    }
}
