/*
 * Sends JSON POST requests to user-center and TMS endpoints and returns the response text; it also
 * downloads images as bitmaps. Each public post method picks a base URL, either from DataPref or
 * from the given default, then calls a recursive inner method with a retry count. When a request
 * throws, the count drops by one. Once it reaches zero with the backup-domain preference on, the
 * inner method resolves backup URLs through HttpEngine.getRedirectUrl, rewrites the static
 * REQUEST_URL fields of UcenterJsonProtocolOld and TMSJSONProtocol, and sets the shared
 * isBakDomainMode flag.
 */
package com.priravan.market.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.net.AdvancedHttpClient.NetworkInfoUnavailableException;
import com.priravan.market.net.protocol.PostOnlineAnalysisProtocol;
import com.priravan.market.net.protocol.tms.TMSJSONProtocol;
import com.priravan.market.net.protocol.uc.UcenterJsonProtocolOld;
import com.priravan.market.net.protocol.uc.UcenterJsonProtocolOld.OperationCallback;
import com.priravan.market.persist.DataPref;
import com.priravan.market.util.Des3Util;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UcenterHttpEngineOld{
	private static UcenterHttpEngineOld sInstance;
	private Context mContext;
	/**
	 * Set to true by either inner method on the first backup switch and never cleared in this
	 * class. After that, a request whose retries run out returns a failure instead of switching
	 * domains again.
	 */
	private boolean isBakDomainMode = false;
	private UcenterHttpEngineOld(Context context){
		mContext = context;
	}
	/**
	 * Lazy singleton guarded by the class lock; the Context passed to later calls is ignored.
	 */
	public static synchronized UcenterHttpEngineOld getInstance(Context context){
		if(sInstance == null){
			sInstance = new UcenterHttpEngineOld(context);
		}
		return sInstance;
	}
	/**
	 * A remain of 3 gives three attempts on the main URL. Trace: exceptions take remain 3→2→1→0,
	 * and at 0 the backup switch may add one more attempt.
	 */
	public String executeApiPost(JSONObject json,String appKey,String appSecret,String defaultMainUrl,String defaultBakUrl,String neededUrl,OperationCallback callback){
		String url = DataPref.getInstance(mContext).getSDKMainUrl();
		if(StringUtils.isEmpty(url))
			url = defaultMainUrl;
		return executePostInner(json,appKey,appSecret,url,defaultBakUrl,neededUrl,callback,3);
	}
	
	/**
	 * Passing remain 0 allows exactly one attempt. On an exception remain becomes -1, which
	 * matches neither the backup branch nor the retry branch, so null is returned.
	 */
	public String executeApiPostNoRetry(JSONObject json,String appKey,String appSecret,String defaultMainUrl,String defaultBakUrl,String neededUrl,OperationCallback callback,int powerApRetry){
		String url = DataPref.getInstance(mContext).getSDKMainUrl();
		if(StringUtils.isEmpty(url))
			url = defaultMainUrl;
		return executePostInner(json,appKey,appSecret,url,defaultBakUrl,neededUrl,callback,0);
	}
	
	/**
	 * Uses the data URL preference instead of the main one. The null appKey and appSecret mean no
	 * appkey header is sent and the body is form-encoded.
	 */
	public String executeWapPost(JSONObject json,String defaultMainUrl,String defaultBakUrl,String neededUrl,OperationCallback callback){
		String url = DataPref.getInstance(mContext).getSDKDataUrl();
		if(StringUtils.isEmpty(url))
			url = defaultMainUrl;
		return executePostInner(json, null, null, url, defaultBakUrl, neededUrl, callback,3);
	}
	
	/**
	 * Returns the body only for HTTP 200. A non-200 status or a missing status line falls through
	 * to null without a retry; only thrown exceptions reach the retry logic.
	 */
	private String executePostInner(JSONObject json,String appKey,String appSecret,String defaultMainUrl,String defaultBakUrl,String neededUrl,OperationCallback callback,int remain){
		try {
			String fullUrl = defaultMainUrl + neededUrl;
			HttpPost httpPost = new HttpPost(fullUrl);
			if(!StringUtils.isEmpty(appKey))
				httpPost.addHeader("appkey", appKey);
			String jsonStr = "";
			if(json != null)
				jsonStr = json.toString();
			LogUtils.v("request =================>> " + fullUrl);
			LogUtils.v(jsonStr);
			LogUtils.v("URL=" + fullUrl);
			LogUtils.v("request <<================= " + fullUrl);
			StringEntity e1 = null;
			UrlEncodedFormEntity e2 = null;
			try {
				// With no secret, the JSON fields are sent as form parameters. With a secret, the
				// JSON text is encrypted by Des3Util with appSecret as the key and sent as a UTF-8
				// string body.
				if(StringUtils.isEmpty(appSecret))
					e2 = new UrlEncodedFormEntity(getParams(json));
				else
				{
					jsonStr = Des3Util.encrypt(jsonStr, appSecret);
					e1 = new StringEntity(jsonStr, HTTP.UTF_8);
				}
			} catch (UnsupportedEncodingException e) {
				LogUtils.e(e);
				return null;
			}
			
			if(StringUtils.isEmpty(appSecret))
				httpPost.setEntity(e2);
			else
				httpPost.setEntity(e1);
			AdvancedHttpClient client;
			try {
				client = AdvancedHttpClient.createDefaultClient(mContext);
			} catch (NetworkInfoUnavailableException e) {
				LogUtils.e(e);
				return null;
			}
			
			// Lets the caller adjust the request before it is sent; any exception the callback
			// throws is logged and the request proceeds.
			if(callback != null)
			{
				try {
					callback.prepareHttpRequest(httpPost);
				} catch (Exception e) {
					LogUtils.e(e);
				}
			}
			
			HttpResponse httpResponse = client.executeWithRetry(httpPost);
			if(httpResponse != null && httpResponse.getStatusLine() != null)
			{
				int httpCode = httpResponse.getStatusLine().getStatusCode();
				LogUtils.v("httpCode = " + httpCode + ", url = " + fullUrl);
				if(httpCode == HttpStatus.SC_OK){
					try {
						String source = EntityUtils.toString(httpResponse.getEntity());
						LogUtils.v("response =================>> " + fullUrl);
						LogUtils.v(source);
						LogUtils.v("response <<================= " + fullUrl);
						return source;
					} catch (Exception e) {
						LogUtils.e(e);
					}
				}
			    
			}
		} catch (Exception e) {
			LogUtils.e(e);
			// Called for any exception in the attempt, including one thrown while building the
			// entity.
			remain --;
			if(remain == 0 && DataPref.getInstance(mContext).userBakDomainOn() && !isBakDomainMode)
			{
				String url = HttpEngine.getInstance(mContext).getRedirectUrl(defaultBakUrl);
				if(StringUtils.isEmpty(url) || !url.startsWith("http"))
					return null;
				String otherUrl;
				// The user-center URLs are replaced only when defaultBakUrl is a prefix of
				// UcenterJsonProtocolOld.BAK_REQUEST_URL. The TMS URL below is replaced whenever
				// its redirect resolves to an http URL.
				if(UcenterJsonProtocolOld.BAK_REQUEST_URL.startsWith(defaultBakUrl)){
					UcenterJsonProtocolOld.REQUEST_URL = url;
					otherUrl = HttpEngine.getInstance(mContext).getRedirectUrl(UcenterJsonProtocolOld.BAK_REQUEST_WAP_URL);
					if(!StringUtils.isEmpty(otherUrl) && otherUrl.startsWith("http"))
						UcenterJsonProtocolOld.REQUEST_WAP_URL = otherUrl;
				}
				otherUrl = HttpEngine.getInstance(mContext).getRedirectUrl(TMSJSONProtocol.BAK_REQUEST_URL);
				if(!StringUtils.isEmpty(otherUrl) && otherUrl.startsWith("http"))
					TMSJSONProtocol.REQUEST_URL = otherUrl;
				isBakDomainMode = true;
				// Recurses with remain already 0, so the backup URL gets one attempt; a further
				// exception makes remain -1 and ends with null.
				return executePostInner(json,appKey,appSecret,url,defaultBakUrl,neededUrl,callback,remain);
			}
			else if(remain > 0)
				return executePostInner(json,appKey,appSecret,defaultMainUrl,defaultBakUrl,neededUrl,callback,remain);
		} 
		return null;
	}
	
	public Object[] executeTmsPost(String json,String defaultUrl,String neededUrl,OperationCallback callback,boolean isCom){
		String url = DataPref.getInstance(mContext).getTMSMainUrl();
		if(!StringUtils.isEmpty(url))
			TMSJSONProtocol.REQUEST_URL = url;
		// A stored TMS URL overwrites the static TMSJSONProtocol.REQUEST_URL, so it also applies
		// to every later TMS request, not just this one.
		return executeTmsPostInner(json,defaultUrl,neededUrl,callback, 3,isCom);
	}
	/**
	 * Returns {statusCode, body}. It returns {-1, null} after the retries run out, and plain null
	 * when no client can be created or the response lacks a status line. The retry and backup
	 * logic mirrors executePostInner.
	 */
	public Object[] executeTmsPostInner(String json,String defaultUrl,String neededUrl,OperationCallback callback,int remain,boolean isCom){
		try {
			String fullUrl = TMSJSONProtocol.REQUEST_URL + neededUrl;
			HttpPost httpPost = new HttpPost(fullUrl);
			StringEntity e1 = new StringEntity(json, HTTP.UTF_8);
			LogUtils.v("request =================>> " + fullUrl);
			LogUtils.v(json);
			LogUtils.v("URL=" + fullUrl);
			LogUtils.v("request <<================= " + fullUrl);
			// Asks for gzip only when isCom is set. The compressed branch below buffers the whole
			// response and decompresses it with HttpEngine.unZipData.
			if(isCom){
				httpPost.addHeader("Accept-Encoding","gzip");
			}
			httpPost.setEntity(e1);
			AdvancedHttpClient client;
			try {
				client = AdvancedHttpClient.createDefaultClient(mContext);
			} catch (NetworkInfoUnavailableException e) {
				LogUtils.e(e);
				return null;
			}
			
			if(callback != null)
			{
				try {
					callback.prepareHttpRequest(httpPost);
				} catch (Exception e) {
					LogUtils.e(e);
				}
			}
			
			HttpResponse httpResponse = client.executeWithRetry(httpPost);
			if(httpResponse != null && httpResponse.getStatusLine() != null)
			{
				int httpCode = httpResponse.getStatusLine().getStatusCode();
				LogUtils.e("httpCode = " + httpCode + ", url = " + fullUrl);
				if(httpCode == HttpStatus.SC_OK){
					try {
						String source;
						if(isCom){//压缩数据处理
							HttpEntity entity = httpResponse.getEntity();//输入流
							if(entity == null)
								return new Object[]{httpCode,null};
							
							LogUtils.v("ContentLength=" + entity.getContentLength());
							InputStream in = entity.getContent();
							if(in == null) {
								return new Object[]{httpCode,null};
							}
							// Reads the stream in 1024-byte chunks until read returns -1, growing
							// the buffer as needed.
							ByteArrayBuffer baf = new ByteArrayBuffer(1024);//读取输入流
							byte[] buf = new byte[1024];
							int current = 0;
							while((current = in.read(buf)) != -1){
								baf.append(buf, 0, current);
							}
							
							byte[] result = HttpEngine.unZipData(baf.toByteArray(), buf, baf);//解压缩
							source = new String(result, HTTP.UTF_8);
							
							// If the UTF-8 decode yields empty text from non-empty bytes, the
							// bytes are converted to chars through StringUtils.getUtf8Chars.
							if(StringUtils.isEmpty(source) && result.length > 0){
									LogUtils.e("tmp New String failed ! Convert the bytes to chars!");
									source = String.valueOf(StringUtils.getUtf8Chars(result));
							}
							
							// The data has already been decompressed at this point. A missing or
							// non-gzip Content-Encoding header is only reported as the
							// BK_TMS_GZIP_HEADER_ERROR analytics event.
							Header header = httpResponse.getFirstHeader("Content-Encoding");
							if(header == null || !"gzip".equalsIgnoreCase(header.getValue())){
								new PostOnlineAnalysisProtocol(mContext).setInput("BK_TMS_GZIP_HEADER_ERROR",1).request();
							}
						}else{
							source = EntityUtils.toString(httpResponse.getEntity());
						}
						LogUtils.v("response =================>> " + fullUrl);
						LogUtils.v(source);
						LogUtils.v("response <<================= " + fullUrl);
						return new Object[]{HttpStatus.SC_OK,source};
					} catch (Exception e) {
						LogUtils.e(e);
					}
				}
				// Reached for non-200 statuses, or when reading a 200 body threw. The actual
				// status code is returned with the body read as plain text, and no retry happens.
				return new Object[]{httpCode,EntityUtils.toString(httpResponse.getEntity())};
			}
			return null;
		} catch (Exception e) {
			LogUtils.e(e);
			remain--;
			// Unlike executePostInner, this branch always replaces TMSJSONProtocol.REQUEST_URL. It
			// also replaces both user-center URLs whenever their redirects resolve to http URLs.
			if(remain == 0 && DataPref.getInstance(mContext).userBakDomainOn() && !isBakDomainMode)
			{
				String url = HttpEngine.getInstance(mContext).getRedirectUrl(defaultUrl);
				if(StringUtils.isEmpty(url) || !url.startsWith("http"))
					return new Object[]{-1,null};
				TMSJSONProtocol.REQUEST_URL = url;
				url = HttpEngine.getInstance(mContext).getRedirectUrl(UcenterJsonProtocolOld.BAK_REQUEST_WAP_URL);
				if(!StringUtils.isEmpty(url) && url.startsWith("http"))
					UcenterJsonProtocolOld.REQUEST_WAP_URL = url;
				url = HttpEngine.getInstance(mContext).getRedirectUrl(UcenterJsonProtocolOld.BAK_REQUEST_URL);
				if(!StringUtils.isEmpty(url) && url.startsWith("http"))
					UcenterJsonProtocolOld.REQUEST_URL = url;
				isBakDomainMode = true;
				return executeTmsPostInner(json,defaultUrl,neededUrl,callback,remain,isCom);
			}
			else if(remain > 0)
				return executeTmsPostInner(json,defaultUrl,neededUrl,callback,remain,isCom);
		} 
		return new Object[]{-1,null};
	}
	/** 将JSONObject对象解析成List<NameValuePair>对象 */
	public static List<NameValuePair> getParams(JSONObject json) {
		// Each value is turned into text with String.valueOf; for example {"a":1,"b":true} becomes
		// a=1 and b=true. A null input or any JSONException returns null for the whole list.
		if (json == null)
			return null;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		@SuppressWarnings("unchecked")
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			try {
				nameValuePairs.add(new BasicNameValuePair(key, String.valueOf(json.get(key))));
			} catch (JSONException e) {
				LogUtils.e("get Params error !");
				e.printStackTrace();
				return null;
			}
		}
		return nameValuePairs;
	}
	/**
	 * Uses a new DefaultHttpClient rather than AdvancedHttpClient, with no retry and no backup
	 * domain. It returns null for an empty URL, a non-200 status or any exception, and whatever
	 * BitmapFactory.decodeStream yields otherwise.
	 */
	public Bitmap downloadImage(String url) {
		LogUtils.e("downloadImage:" + url);
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		Bitmap bitmap = null;
		// 连接远程
		HttpGet getImage = new HttpGet(url);
		HttpClient client = new DefaultHttpClient();
		
		try {
			HttpResponse response = client.execute(getImage);
			if (response != null && response.getStatusLine() != null) {
				int code = response.getStatusLine().getStatusCode();
				if (code == HttpStatus.SC_OK) {
					InputStream fixedLenghtInputStream = response.getEntity().getContent();
					Environment.getExternalStorageDirectory().getAbsolutePath();

					bitmap = BitmapFactory.decodeStream(fixedLenghtInputStream);
				}
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return bitmap;
	}
}
