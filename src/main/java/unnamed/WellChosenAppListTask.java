/*
 * Loads a page of hand-picked apps through the banner list parser and drops entries the user
 * should not be offered; results are never cached.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WellChosenAppListTask extends BannerListRequest
{

    public WellChosenAppListTask(final Context context)
    {
        super(context);
    }

    @Override
    public String getProtocolKey()
    {
        return "WELL_CHOSEN_APP_LIST";
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject jo, Object[] args)
            throws JSONException
    {
        jo.put("LIST_INDEX_START", args[0]);	// 开始
        jo.put("LIST_INDEX_SIZE", args[1]);		// 条数
        return jo;
    }

	@Override
	protected AppInfo parseAppInfoItem(JSONArray ja) throws JSONException
	{
		AppInfo ai = super.parseAppInfoItem(ja);

		// 已被任务占用或本地已安装更高版本的应用不返回
		AppManager mAppManager = AppManager.getInstance(context);
		Integer ins = mAppManager.getInstalledVersionCode(ai.getPackageName());
		TaskManager tm = TaskManager.getInstance(context);
		// Example: an installed version 12 with an offered version 10 drops the app. Equal
		// versions, or an app that is not installed, keep it unless the task manager already holds
		// it.
		if(tm.containsInstalledApp(ai)
				|| ( ins != null  && ai.getVersionCode() < ins))
			ai = null;

		return ai;
	}

    @Override
    protected boolean isCacheable()
    {
        return false;
    }
}
