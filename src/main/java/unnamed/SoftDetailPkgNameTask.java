/*
 * Loads app details by package name. The app id from the reply is remembered per package through
 * AppManager, so later tasks can build a cache key from it. isCacheable looks up that id from
 * input[0] and has to run before buildKey, which reads it. Caching is refused for push-started
 * tasks and for packages with no stored id. parseResponseBody fills the name, developer, icon,
 * download and signature fields with strict getString calls, then passes the same response to
 * AppDetailTask for the rest.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SoftDetailPkgNameTask extends AppDetailTask
{
    /**
     * Null until isCacheable finds a stored id or a parsed response supplies one. buildKey
     * dereferences it, so it must be set before buildKey runs.
     */
    private Long appId = null;

    public SoftDetailPkgNameTask(Context context) 
    {
        super(context);
    }
    
    public SoftDetailPkgNameTask(Context context, String key)
    {
        super(context, key);
    }
    
    @Override
    protected String buildKey(Object... params)
    {
        // Ignores params; the key comes from the stored app id, so 1234 gives
        // SOFT_DETAIL_PKGNAME_1234.
        return buildKey(this.appId.longValue());
    }
    
    public static String buildKey(long param1)
    {
        return "SOFT_DETAIL_PKGNAME_" + param1;
    }
    
    /**
     * The checks run in order: needRequest first, then push info, and only then the id lookup.
     * That lookup also sets appId for buildKey.
     */
    @Override
    protected boolean isCacheable() 
    {
        if (!super.isCacheable())
        {
            return false;
        }
        else
        {
            String pushInfo = getPushInfo();
            if (!StringUtils.isBlank(pushInfo))
            {
                return false;
            }
            else
            {
                AppManager appManager = AppManager.getInstance(context);
                // input[0] must be the package name string.
                String pkgName = (String)input[0];
                appId = appManager.getAidByPackage(pkgName);
                
                if(this.appId == null)
                {
                	return false;	
                }
                else
                {
                	return super.isCacheable();
                }
            }
        }
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject pJSONObject, Object[] pParams) throws JSONException 
    {
        // Params are [packageName, requirePermission, srcPosition, from, optional extraId,
        // optional id]. Both optional values must be Longs, and each is sent only when positive.
        pJSONObject.put("PACKAGE_NAME", pParams[0]);
        pJSONObject.put("REQUIRE_PERMISSION", pParams[1]);
        pJSONObject.put("SRC_POSITION", pParams[2]);
        pJSONObject.put("FROM", pParams[3]);
        if ((pParams.length >= 5) && ((Long)pParams[4]) > 0)
        {
            pJSONObject.put("EXTRA_ID", pParams[4]);
        }
        // ID is only considered when exactly six params are given; with more, it is left out.
        if ((pParams.length == 6) && ((Long)pParams[5]) > 0)
        { 
            pJSONObject.put("ID", pParams[5]);
        }
        
		// When the output slot already holds an AppInfo, its short name is passed to setExtra. Any
		// exception there is logged, and the body is still returned.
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
        
        return pJSONObject;
    }
    
    @Override
    protected int parseResponseBody(int responseCode, JSONObject responseData, Object[] params) throws JSONException
    {
        // A 410 code or a null body returns at once without touching info. Unlike SoftDetailTask,
        // these keys are read with getString and getLong, so a missing key throws JSONException
        // before the base parse runs.
        if ((responseData != null) && (responseCode != 410))
        {
            AppInfo info = (AppInfo)params[0];
            info.setSoftName(responseData.getString("SOFT_NAME"));
            info.setAuthor(responseData.getString("DEVELOPER"));
            info.setAppStarsFromString(responseData.getString("SOFT_STAR"));
            info.setAppPay(responseData.getString("SOFT_FEES"));
            info.setAppPromulgateTime(responseData.getString("SOFT_DOWNLOAD_REGION"));
            info.setHistoryCount(responseData.getString("SOFT_HISTORY_COUNT"));
            
            String str = responseData.getString("ICON");
            if (!StringUtils.isBlank(str))
            {
                info.setIconUrl(str);
            }
            
            String str2 = responseData.optString("SOFT_ICON_GIF");
            if (!StringUtils.isBlank(str2))
            {
                info.setIconGifUrl(str2);
            }
            
            info.setSafeState(responseData.optInt("CERTIFICATION_STATUS"));
            
            // All spaces are stripped from the download URL, so "a b.apk" becomes "ab.apk".
            String downloadUrl = responseData.getString("DOWNLOAD_URL").replace(" ", "");
            info.setDownloadUrl(downloadUrl);
            
            info.setSignature(responseData.getString("SIGNATURE"));
            
            // The id is saved to AppManager only when it is new or differs from the one looked up,
            // so the next isCacheable call for this package finds it.
            if ((this.appId == null) || (this.appId.longValue() != responseData.getLong("ID")))
            {
                this.appId = responseData.getLong("ID");
                AppManager appManager = AppManager.getInstance(context);
                String packageName = (String)input[0];
                appManager.saveAid(packageName, this.appId.longValue());
            }
            
            // The base parse's return value is discarded, and responseCode is returned either way.
            super.parseResponseBody(responseCode, responseData, params);
            return responseCode;
        }
        else
        {
            return responseCode;
        }
    }

    @Override
    public String getProtocolKey() 
    {
        return "SOFT_DETAIL_PKGNAME";
    }
}
