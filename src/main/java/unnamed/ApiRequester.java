/*
 * Sends a string body by HTTP POST to TmsProtocol.REQUEST_URL plus a service path and returns
 * {status code, response text}. The singleton keeps the Context from its first creation and a
 * retried flag shared by all calls. The short overload first lets a stored preference URL replace
 * the static REQUEST_URL, then runs the long overload with three tries. Exceptions consume a try
 * and recurse. After the last try, if a preference bit is set, redirected hosts are installed once
 * and one more attempt is made.
 */
package unnamed;

import android.content.Context;

import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;

public class ApiRequester {
    private Context context;
    /**
     * Never reset, so the redirect fallback runs at most once for the lifetime of the singleton.
     */
    private boolean retried=false;
    private static ApiRequester instance;
    private ApiRequester(Context context) {
        this.context=context;
    }
    /**
     * Only the first call creates the instance; contexts passed on later calls are ignored.
     */
    public synchronized static ApiRequester getInstance(Context context){
        if(instance==null){
            instance=new ApiRequester(context);
        }
        return instance;
    }

    public Object[] request(String body,String hostUrl,String service,AbortCallback callback,boolean gzipFlag){
        // A non-empty stored URL is written into the static REQUEST_URL, which changes the target
        // of every later request, not just this one.
        String kTrkUrl = AppPrefs.getInstance(this.context).getKeyTrkMssul();
        if (!StringUtils.isEmpty(kTrkUrl)) {
            TmsProtocol.REQUEST_URL = kTrkUrl;
        }
        return request(body,hostUrl,service,callback,3,gzipFlag);
    }
    public Object[] request(String body,String hostUrl,String service,AbortCallback callback,int tryTimes,boolean gzipFlag){
        HttpPost httpPost = null;
        HttpResponse httpResponse = null;
        try {
            // The URL is rebuilt from the static REQUEST_URL on each attempt, so a redirect
            // installed in the catch block takes effect on the recursive call.
            String url=TmsProtocol.REQUEST_URL+service;
            httpPost = new HttpPost(url);
            HttpEntity entity = null;
            entity = new StringEntity(body, "UTF-8");
            Logger.debug("request =================>> " + url);
            Logger.debug(body);
            Logger.debug("URL="+url);
            Logger.debug("request <<================= " + url);

            if(gzipFlag) {
                httpPost.addHeader("Accept-Encoding", "gzip");
            }
            httpPost.setEntity(entity);
            RetryHttpClient httpClient=null;
            try {
                // A failure to create the client returns null at once and does not use the retry
                // path.
                httpClient = RetryHttpClient.createClient(context);
            }catch (RetryHttpClient.HttpClientException e){
                Logger.logException(e);
                return null;
            }
            // The callback receives the HttpPost before it is executed. Anything it throws is
            // logged and the request still goes ahead.
            if(callback!=null){
                if(callback!=null)
                    try{
                        callback.onRequest(httpPost);
                    }catch(Exception e){
                        Logger.logException(e);
                    }
            }
            httpResponse = httpClient.executeRequest(httpPost);
            // A null response or status line returns null. This differs from the {-1, null}
            // returned after retries run out.
            if (httpResponse!=null&&httpResponse.getStatusLine()!=null){
                int status = httpResponse.getStatusLine().getStatusCode();
                Logger.error("httpCode = " + status + ", url = " + url);
                String str="";
                if(status==200){
                    // Errors while reading a 200 body are caught here and return {status, null}
                    // without any retry.
                    try {
                        {
                            if(gzipFlag) {
                                HttpEntity e = httpResponse.getEntity();
                                if(e==null)
                                    return new Object[]{status,null};
                                Logger.debug("ContentLength="+e.getContentLength());
                                InputStream input = httpResponse.getEntity().getContent();
                                if(input==null)
                                    return new Object[]{status,null};
                                // The whole body is buffered before gunzipDecrypt receives the raw
                                // bytes, along with the scratch array and buffer.
                                ByteArrayBuffer buffer = new ByteArrayBuffer(1024);
                                byte[] buf = new byte[1024];
                                int readlen = -1;
                                while ((readlen = input.read(buf)) != -1) {
                                    buffer.append(buf, 0, readlen);
                                }
                                byte[] result = buffer.toByteArray();
                                byte[] gzipResult = NetworkClient.gunzipDecrypt(result, buf, buffer);

                                str = new String(gzipResult, "UTF-8");
                                // If decoding yields an empty string even though bytes are
                                // present, the bytes are converted to characters one by one with
                                // StringUtils.toChars.
                                if (StringUtils.isEmpty(str) && gzipResult.length > 0){
                                    Logger.error("tmp New String failed ! Convert the bytes to chars!");
                                    str = String.valueOf(StringUtils.toChars(gzipResult));
                                }

                                Header gzipHeader = httpResponse.getFirstHeader("Content-Encoding");
                                // A missing or non-gzip Content-Encoding header is only reported
                                // to analytics; the body has already been decompressed by then.
                                if(gzipHeader==null||!("gzip".equalsIgnoreCase(gzipHeader.getValue()))){
                                    new OnlineAnalysis(this.context).addParam("BK_TMS_GZIP_HEADER_ERROR",1).report();
                                }
                            }
                            else {
                                str = EntityUtils.toString(httpResponse.getEntity());
                            }
                        }
                        Logger.debug( "response =================>> " + url);
                        Logger.debug( str);
                        Logger.debug( "response <<================= " + url);
                        return new Object[]{200,str};
                    } catch (Exception e) {
                        Logger.logException(e);
                        return new Object[]{status,null};
                    }
                }
                // A non-200 response ends here, and its entity is read as plain text.
                str= EntityUtils.toString(httpResponse.getEntity());
                return new Object[]{status,str};
            }
            return null;

        } catch (Exception e) {
            Logger.logException(e);
            // The counter is decremented before the test. Starting from 3, the first two failures
            // recurse with 2 and then 1. The third failure reaches 0, and the redirect is tried
            // only then. If the bit is off, the method falls through to {-1, null}.
            if(--tryTimes==0&& AppPrefs.getInstance(this.context).isOswchsBit2()){
                // last attempt failed: switch to the redirected hosts once and try again
                if(!retried){
                    // The redirect for hostUrl must start with "http"; otherwise nothing changes
                    // and {-1, null} is returned. The service host and API base redirects are then
                    // applied independently of each other.
                    String res=NetworkClient.getInstance(this.context).getRedirectUrl(hostUrl);
                    if(!StringUtils.isEmpty(res)&&res.startsWith("http")){
                        TmsProtocol.REQUEST_URL=res;
                        res=NetworkClient.getInstance(this.context).getRedirectUrl(ApiConfig.backupServiceHost);
                        if(!StringUtils.isEmpty(res)&&res.startsWith("http")){
                            ApiConfig.currentServiceHost=res;
                        }
                        res=NetworkClient.getInstance(this.context).getRedirectUrl(ApiConfig.backupApiBaseUrl);
                        if(!StringUtils.isEmpty(res)&&res.startsWith("http")){
                            ApiConfig.currentApiUrl=res;

                        }
                        retried=true;
                        // tryTimes is 0 here, so a failure on the redirected host decrements it to
                        // -1, skips both branches and returns {-1, null}.
                        return request(body,hostUrl,service,callback,tryTimes, gzipFlag);
                    }
                }
            }else if(tryTimes>0){
                return request(body,hostUrl,service,callback,tryTimes,gzipFlag);
            }
        }
        return new Object[]{-1,null};
    }
}
