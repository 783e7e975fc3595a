/*
 * POSTs a body with an appkey header and returns a 200 response as UTF-8 text, or null in every
 * other case. send builds either a raw text entity or, when json is true, form fields from
 * toNameValuePairs. sendJson lets a stored SDK URL replace the target and always uses form mode.
 * Only exceptions while reading a 200 body consume outer tries. On the last one, with a preference
 * bit set, redirected hosts are installed once per instance and one more attempt is made.
 */
package unnamed;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpPoster {
    private HttpPost post;
    public HttpPoster(Context context) {
        this.context = context;
    }

    /**
     * Never reset, so the redirect fallback runs at most once per instance.
     */
    private boolean retried = false;
    private Context context;
    public String send(String body,String appkey,String uri,String url,String backupUrl,AbortHandler handler){
        return send(body,appkey,uri,url,backupUrl,handler,3,false);
    }
    public String send(String body,String appkey,String uri,String url,String backupUrl,AbortHandler handler,int tryTimes,boolean json){
        try{
            // The post field is replaced on every call, including each recursive retry.
            this.post=new HttpPost(url);
            post.addHeader("appkey", appkey);
            Logger.debug("request ==================>> " + url);
            Logger.debug(body);
            Logger.debug("appkey: ***");
            Logger.debug("request <<===================");
            HttpEntity entity = null;
            // In json mode each top-level key of the body becomes a form field. A body that is not
            // a JSON object throws here and returns null.
            if (json) {
                JSONObject bodyJson = new JSONObject(body);
                List<NameValuePair> param = toNameValuePairs(bodyJson);
                entity = new UrlEncodedFormEntity(param);
            } else {
                entity = new StringEntity(body, "UTF-8");
            }
            post.setEntity(entity);
        }catch(Exception e){
            Logger.logException(e);
            return null;
        }
        HttpResponse response=null;
        try{
            RetryHttpClient httpClient;
            // https URLs get the SSL client; all other URLs get the plain client.
            if (url.startsWith("https://")) {
                httpClient = RetryHttpClient.createSslClient(this.context);
            } else {
                httpClient = RetryHttpClient.createClient(this.context);
            }
            if (handler != null) {
                try{
                    handler.onRequest(post);
                }catch(Exception e){
                    Logger.logException(e);
                }
            }
            // The client retries up to 3 times itself. Exceptions here are only logged and leave
            // response null, so the method returns null without using the outer retry.
            response = httpClient.executeWithRetry(this.post,3,null, true);
        }catch(Exception e){
            Logger.logException(e);
        }
        if(response==null||response.getStatusLine()==null)return null;
        try{
            int status=response.getStatusLine().getStatusCode();
            Logger.debug(" ");
            Logger.debug("httpCode = " + status + ", url = " + url);
            // Non-200 statuses return null without reading the body or retrying.
            if(status==200){
                InputStream input = response.getEntity().getContent();
                ByteArrayBuffer buffer = new ByteArrayBuffer(1024);
                byte[] buf = new byte[1024];
                int readlen = -1;
                while ((readlen = input.read(buf)) != -1) {
                    buffer.append(buf, 0, readlen);
                }

                byte[] result=buffer.toByteArray();
                String str=new String(result, "utf-8");
                Logger.debug("response =================>> " + url);
                Logger.debug(str);
                Logger.debug("response <<================= " + url);
                return str;
            }
        }catch(Exception e){
            Logger.logException(e);
            // Starting from 3, the first two read failures recurse with 2 and then 1; the third
            // reaches 0 and may take the redirect path.
            if(--tryTimes==0&& AppPrefs.getInstance(this.context).isOswchsBit2()){
                // last attempt failed: switch to the redirected hosts once and try again
                if(!retried){
                    // The redirect for backupUrl must start with "http" and becomes the new target
                    // URL. API and service hosts change only when backupApiBaseUrl starts with
                    // backupUrl. The TMS request URL is updated from its own backup regardless.
                    String res=NetworkClient.getInstance(this.context).getRedirectUrl(backupUrl);
                    if(!StringUtils.isEmpty(res)&&res.startsWith("http")){
                        if(ApiConfig.backupApiBaseUrl.startsWith(backupUrl)) {
                            ApiConfig.currentApiUrl = res;
                            String serviceRes = NetworkClient.getInstance(this.context).getRedirectUrl(ApiConfig.backupServiceHost);
                            if(!StringUtils.isEmpty(serviceRes)&&serviceRes.startsWith("http")){
                                ApiConfig.currentServiceHost=serviceRes;
                            }
                        }
                        String tmsRes=NetworkClient.getInstance(this.context).getRedirectUrl(TmsProtocol.BAK_REQUEST_URL);
                        if(!StringUtils.isEmpty(tmsRes)&&tmsRes.startsWith("http")){
                            TmsProtocol.REQUEST_URL=tmsRes;
                        }
                        retried=true;
                        // tryTimes is 0 here, so a failure on the redirected URL decrements to -1
                        // and returns null.
                        return send(body,appkey,uri,res,backupUrl,handler,tryTimes,json);
                    }
                }
            }else if(tryTimes>0){
                return send(body,appkey,uri,url,backupUrl,handler,tryTimes,json);
            }
        }
        return null;
    }

    /**
     * 转化成NamValuePair列表
     * @param theResJson 待转化json
     * @return List<NameValuePair> 结果列表
     */
    public static List<NameValuePair> toNameValuePairs(JSONObject theResJson) {
        // Values go through String.valueOf, so nested objects become JSON text and JSONObject.NULL
        // becomes "null". A null input or any read error yields null rather than a partial list.
        if (null == theResJson)
            return null;

        List<NameValuePair> values = new ArrayList<NameValuePair>();
        Iterator<String> iter1 = theResJson.keys();
        while (iter1.hasNext()) {
            String key = iter1.next();
            String value;
            try {
                value = String.valueOf(theResJson.get(key));
                values.add(new BasicNameValuePair(key, value));

            } catch (JSONException jsonErr) {
                Logger.error("get Params error !");
                jsonErr.printStackTrace();
                return null;
            }

        }

        return values;
    }

    /**
     * json must be non-null since toString is called on it. A non-empty stored SDK URL replaces
     * url, but the redirect fallback still uses backupUrl.
     */
    public String sendJson(JSONObject json,String appkey,String uri,String url,String backupUrl,AbortHandler handler){
        AppPrefs appPrefs = AppPrefs.getInstance(this.context);
        String sdkUrl = appPrefs.getSdkDataUrl();
        if (!StringUtils.isEmpty(sdkUrl)) {
            url = sdkUrl;
        }
        return send(json.toString(),appkey,uri,url,backupUrl,handler,3, true);
    }
}
