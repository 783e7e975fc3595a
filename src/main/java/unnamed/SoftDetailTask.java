/*
 * Loads app details by app id. The id in params[0] is both the first request field and the source
 * of the cache key. The response fills the name, package, icon, download and signature fields with
 * lenient opt* calls, then AppDetailTask parses the rest. A 410 code or a null body leaves the
 * AppInfo untouched.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SoftDetailTask extends AppDetailTask
{
    public SoftDetailTask(Context context, String pushInfo)
    {
        super(context, pushInfo);
    }

    @Override
    protected String buildKey(Object... params)
    {
        return buildKey(params[0]);
    }

    /**
     * A null id gives a null key. Any other value is appended to SOFT_DETAIL_, so 42 gives
     * SOFT_DETAIL_42.
     */
    public static String buildKey(Object param1)
    {
        if (param1 == null)
        {
        	return null;
        }
        else
        {
            return "SOFT_DETAIL_" + param1;
        }
    }
    
    /**
     * params must hold at least five entries. EXTRA_ID is always sent here, unlike the
     * package-name task, which sends it only when positive.
     */
    @Override
    protected JSONObject buildRequestBody(JSONObject jsonobject, Object[] params) throws JSONException
    {
        jsonobject.put("ID", params[0]);
        jsonobject.put("REQUIRE_PERMISSION", params[1]);
        jsonobject.put("SRC_POSITION", params[2]);
        jsonobject.put("FROM", params[3]);
        jsonobject.put("EXTRA_ID", params[4]);
        // When the output slot already holds an AppInfo, its short name is passed to setExtra, and
        // any exception there is only logged.
        Object[] pOutput = getOutput();
        if ((pOutput != null) && (pOutput.length > 0) && (pOutput[0] instanceof AppInfo))
        {
            AppInfo info = (AppInfo)pOutput[0];
            {
				try 
				{
					setExtra(info.getAppShortName());
				} 
				catch (Exception e)
				{
					Logger.logError(e);
				}
            }
        }
        return jsonobject;
    }
    
    @Override
    protected int parseResponseBody(int responseCode, JSONObject responseData, Object[] pParams) throws JSONException
    {
        if ((responseData != null) && (responseCode != 410))
        {
            AppInfo info = (AppInfo)pParams[0];
            info.setSoftName(responseData.optString("SOFT_NAME"));
            // The package name comes from the response here, since this task starts from an id
            // rather than a package.
            info.setPackageName(responseData.optString("PACKAGENAME"));
            info.setAuthor(responseData.optString("DEVELOPER"));
            info.setAppStarsFromString(responseData.optString("SOFT_STAR"));
            info.setCommentsNumber(responseData.optString("COMMENT_COUNT"));
            info.setAppPay(responseData.optString("SOFT_FEES"));
            info.setAppPromulgateTime(responseData.optString("SOFT_DOWNLOAD_REGION"));
            String str = responseData.optString("ICON");
            if (!StringUtils.isBlank(str))
            {
                info.setIconUrl(str);
            }
            String str2 = responseData.optString("SOFT_ICON_GIF");
            if (!StringUtils.isBlank(str2))
            {
                info.setIconGifUrl(str2);
            }
            String str3 = responseData.optString("CORNER_ICON");
            info.setCornerIconUrl(str3);
            
            int safeState = responseData.optInt("CERTIFICATION_STATUS");
            info.setSafeState(safeState);
            
            // All spaces are stripped from the download URL before it is stored.
            String url = responseData.optString("DOWNLOAD_URL").replace(" ", "");
            info.setDownloadUrl(url);
            
            String signature = responseData.optString("SIGNATURE");
            info.setSignature(signature);
            
            // Returns whatever the base parse returns, which is responseCode.
            return super.parseResponseBody(responseCode, responseData, pParams);
        }
        else
        {
            return responseCode;
        }
    }
    
    @Override
    public String getProtocolKey() 
    {
        return "SOFT_DETAIL";
    }
}
