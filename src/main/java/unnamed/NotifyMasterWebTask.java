/*
 * Sends the ID, package name and task time given in params[0] to params[2] under the
 * NOTIFY_MASTER_WEB_TASK key. It ignores the reply and always returns 0, whatever the response
 * code.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyMasterWebTask extends ProtocolRequest 
{
    public NotifyMasterWebTask(Context context)
    {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject pJSONObject, Object[] pParams) throws JSONException 
    {
        pJSONObject.put("ID", pParams[0]);
        pJSONObject.put("PKG", pParams[1]);
        pJSONObject.put("TASK_TIME", pParams[2]);
        return pJSONObject;
    }

    @Override
    protected int parseResponseBody(int responseCode, JSONObject responseData, Object[] pParams) throws JSONException
    {
        return 0;
    }
    
    @Override
    public String getProtocolKey() 
    {
        return "NOTIFY_MASTER_WEB_TASK";
    }

}
