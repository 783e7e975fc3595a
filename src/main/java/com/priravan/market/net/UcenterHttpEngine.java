/*
 * Sends JSON requests to user-center endpoints over HTTP POST and returns the UTF-8 response text,
 * or null on any failure. The response text comes either from the primary URL or, after repeated
 * read failures, from a backup domain resolved at run time. When that switch happens, the static
 * request URLs of two protocol classes are rewritten, so later requests elsewhere use the backup
 * too. Helpers also fetch images through a hash-named cache file on external storage, read that
 * cache alone, and open raw GET download streams once a network check passes.
 */
package com.priravan.market.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Environment;
import android.text.TextUtils;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.net.protocol.tms.TMSJSONProtocol;
import com.priravan.market.net.protocol.uc.UcenterJsonProtocol;
import com.priravan.market.net.protocol.uc.UcenterJsonProtocolOld;
import com.priravan.market.persist.DataPref;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

public class UcenterHttpEngine {
	
	public static final String MAIN_URL = "";  // main
	public static final String ALIPAY_URL = "";
	
	
	public int codeSC;
	public String codeDesc;
	
	private Context mContext;
	private HttpPost httpPost;
	/**
	 * Set once the backup domain has been adopted and never cleared, so a given engine instance
	 * switches domains at most once.
	 */
	private boolean isBakDomainMode = false;
	private static final int TIMEOUT = 20;

	
	public UcenterHttpEngine(Context context) {
		mContext = context;
	}
	
	/**
	 * Convenience entry that starts the retry budget at 3 and sends the raw JSON body rather than
	 * form fields.
	 */
	public String executePost(String rmsg, String packName, String sign, String requestUrl, String bakRequestUrl,
			UcenterJsonProtocol.OperationCallback callbackInterface) {
		
		return executePost(rmsg, packName, sign, requestUrl,bakRequestUrl,callbackInterface ,3 , false);
	}

	/**
	 * count is the remaining retry budget; it is decremented only when reading a 200 response
	 * throws. For example, 3 becomes 2 and 1 with a retry on the same URL each time, then 0
	 * triggers the backup-domain attempt. A failure there takes it to -1, which matches neither
	 * branch and yields null. Build errors, a missing response or status line, and non-200 codes
	 * return null without retrying.
	 */
	public String executePost(String rmsg, String packName, String sign, String requestUrl, String bakRequestUrl,
			UcenterJsonProtocol.OperationCallback callbackInterface, int count, boolean isWap) {
		
		try {
			// The request is held in a field, so each call on this instance replaces the previous
			// one before the callback sees it.
			httpPost = new HttpPost(requestUrl);
			httpPost.addHeader("appkey", packName);
			
			LogUtils.v("request ==================>> " + requestUrl);
			LogUtils.v(rmsg);
			LogUtils.v("appkey: " + packName);
			LogUtils.v("request <<===================");
			
			HttpEntity entity = null;
			
			// Form mode reparses rmsg as a JSON object and posts each top-level key as a form
			// field; invalid JSON lands in the catch below and returns null.
			if (isWap) {
				entity = new UrlEncodedFormEntity(getParams(new JSONObject(rmsg)));
			} else {
				entity = new StringEntity(rmsg, HTTP.UTF_8);
			}
			
			httpPost.setEntity(entity);
		} catch (Exception e) {
			LogUtils.e(e);
			return null;
		}
		
		HttpResponse httpResp = null;
		try {
			AdvancedHttpClient httpClient;
			if (requestUrl.startsWith("https://")) {
				httpClient = AdvancedHttpClient.createSSLHttpClient(mContext);
			} else {
				httpClient = AdvancedHttpClient.createDefaultClient(mContext);
			}
			
			// Callback failures are logged and ignored so the request still goes out.
			if (callbackInterface != null) {
				try {
					callbackInterface.prepareHttpRequest(httpPost);
				} catch (Exception e) {
					LogUtils.e(e);
				}
			}
			
			httpResp = httpClient.executeWithRetry(httpPost, 3, null, true);
		} catch (Exception e) {
			LogUtils.e(e);
		}

		if (httpResp == null || httpResp.getStatusLine() == null) {
			return null;
		}
		
		try {
			int status = httpResp.getStatusLine().getStatusCode();
			LogUtils.v(" ");
			LogUtils.v("httpCode = " + status + ", url = " + requestUrl);
			if (status == HttpStatus.SC_OK) {
				// Get result.
				InputStream in = httpResp.getEntity().getContent();
				// The body is copied in 1024-byte chunks into a growable buffer and decoded as
				// UTF-8 only after it is fully read, so multi-byte characters are never split
				// across chunks.
				ByteArrayBuffer baf = new ByteArrayBuffer(1024);
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = in.read(buffer)) != -1) {
					baf.append(buffer, 0, len);
				}
				byte[] bs = baf.toByteArray();
				
				String result = new String(bs, "utf-8");
				
				LogUtils.v("response =================>> " + requestUrl);
				LogUtils.v(result);
				LogUtils.v("response <<================= " + requestUrl);
				
				return result;
			}
		} catch (Exception e) {
			LogUtils.e(e);
		
			count --;
			
			if (count == 0) {
				// Retries exhausted: switch to the backup domain once, if enabled
				if (DataPref.getInstance(mContext).userBakDomainOn() && !isBakDomainMode) {
					String url = HttpEngine.getInstance(mContext).getRedirectUrl(bakRequestUrl);
			
					// A resolved URL that is empty or lacks an http prefix aborts with null,
					// leaving every static URL untouched.
					if (!StringUtils.isEmpty(url) && url.startsWith("http")) {
						// The legacy protocol URLs are rewritten only when the backup URL passed
						// in is a prefix of that protocol's own backup URL. The TMS URL below is
						// updated whenever its own redirect resolves.
						if (UcenterJsonProtocolOld.BAK_REQUEST_URL.startsWith(bakRequestUrl)) {
							UcenterJsonProtocolOld.REQUEST_URL = url;
							
							String wap = HttpEngine.getInstance(mContext).getRedirectUrl(UcenterJsonProtocolOld.BAK_REQUEST_WAP_URL);
							if (!StringUtils.isEmpty(wap) && wap.startsWith("http")) {
								UcenterJsonProtocolOld.REQUEST_WAP_URL = wap;
							}
						}	
					
						String tmsUrl = HttpEngine.getInstance(mContext).getRedirectUrl(TMSJSONProtocol.BAK_REQUEST_URL);
						if (!StringUtils.isEmpty(tmsUrl) && tmsUrl.startsWith("http")) {
							TMSJSONProtocol.REQUEST_URL = tmsUrl;
						}
					} else {
						return null;
					}
					
					isBakDomainMode = true;
					
					// Recurses with count still at 0, so this is the single attempt on the backup
					// domain.
					return executePost(rmsg, packName, sign, url, bakRequestUrl, callbackInterface, count, isWap);
				} else {
					return null;
				}
			} else if (count > 0) {
				return executePost(rmsg, packName, sign, requestUrl, bakRequestUrl, callbackInterface, count, isWap);
			}
		}
		
		return null;
	}
	
	
	/**
	 * A stored SDK data URL, when present, overrides requestUrl; the message is posted as form
	 * fields.
	 */
	public String executeWapPost(JSONObject rmsg, String packName, String sign, String requestUrl, String bakRequestUrl,
			UcenterJsonProtocol.OperationCallback callbackInterface) {
		
		String rurl = DataPref.getInstance(mContext).getSDKDataUrl();
		
		if (StringUtils.isEmpty(rurl)) {
			rurl = requestUrl;
		}
		
		return executePost(rmsg.toString(), packName, sign, rurl, bakRequestUrl,callbackInterface ,3 , true);
	}
	
	/**
	 * Returns null for null input or if any key fails to read, never a partial list. Values pass
	 * through String.valueOf, so {"a":1,"b":{"c":2}} yields a=1 and b={"c":2}.
	 */
	public static List<NameValuePair> getParams(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		
		List<NameValuePair> aList = new ArrayList<NameValuePair>();
		Iterator<?> it = jsonObject.keys();
		while (it.hasNext()) {
			String key = (String) it.next();
			try {
				aList.add(new BasicNameValuePair(key, String.valueOf(jsonObject.get(key))));
			} catch (JSONException e) {
				LogUtils.e("get Params error !");
				e.printStackTrace();
				return null;
			}
		}
		
		return aList;
	}

	/**
	 * Adds the system default proxy to params only on an available mobile connection whose default
	 * proxy host is non-null; on other networks params are left unchanged.
	 */
	private void detectProxy(HttpParams params) {
		boolean flag = true;

		ConnectivityManager connectivitymanager = (ConnectivityManager) mContext
				.getSystemService("connectivity");
		NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
		if (networkinfo == null || !networkinfo.isAvailable())
			flag = false;
		else
			flag = true;
		if (flag && networkinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			String s = Proxy.getDefaultHost();
			int i = Proxy.getDefaultPort();
			if (s != null) {
				flag = true;
			} else {
				flag = false;
			}
			if (flag) {
				params.setParameter("http.route.default-proxy", new HttpHost(s,
						i));
				LogUtils.e((new StringBuilder()).append("Use proxy host= ")
						.append(s).append(" port= ").append(i).toString());
			}
		}
	}


	/**
	 * Returns null for an empty URI, a failed request, or a non-200 status.
	 */
	public Bitmap downloadImage(String uri) {
		Bitmap resultImage = null;
		LogUtils.e("downloadImage:" + uri);
		if (TextUtils.isEmpty(uri))
			return null;
		HttpGet httpRequest = new HttpGet(uri);
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse != null
					&& httpResponse.getStatusLine() != null
					&& httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity = httpResponse.getEntity();
				InputStream inputStream = httpEntity.getContent();// 获取图片流
				File directory = new File(Environment
						.getExternalStorageDirectory(), "anzhiusercenter_cache");
				if (!directory.exists()) {// 若文件夹不存在则创建之
					directory.mkdir();
				}
				// The cache file is named by the URI's hashCode, so getLocalImage, which uses the
				// same rule, can find it later.
				String fileName = String.valueOf(uri.hashCode());
				String filePath = directory + "/" + fileName;
				File imageFile = new File(filePath);// 文件名根据URL地址产生以便二次利用
				// On a cache miss the bitmap is decoded from the response stream, and the file is
				// written from a second fetch of the same URL. A write error deletes the partial
				// file, and the outer catch still returns the decoded bitmap.
				if (!imageFile.exists()) {// 若图片不存在或者被清理
					LogUtils.i("加载从网络中....");
					resultImage = BitmapFactory.decodeStream(inputStream);
					InputStream inputStream2 = (InputStream) new URL(uri)
							.getContent();
					FileOutputStream fos = new FileOutputStream(imageFile); // 然后写入到SD卡中
					byte[] buf = new byte[1024];
					int len = -1;
					try {
						while ((len = inputStream2.read(buf)) != -1) {
							fos.write(buf, 0, len);
						}
					} catch (IOException e) {
						imageFile.delete();
						fos.close();
						throw e;
					}
					if (inputStream2 != null) {
						inputStream2.close();
					}
					fos.close();
				} else {
					LogUtils.i("加载从SD卡中....");
					resultImage = BitmapFactory.decodeFile(filePath);
				}
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return resultImage;
	}

	/**
	 * Reads only the cache written by downloadImage and never touches the network. It returns null
	 * when the file is absent or cannot be decoded.
	 */
	public static Bitmap getLocalImage(String uri) {
		Bitmap resultImage = null;
		LogUtils.i("downloadImage:" + uri);
		if (TextUtils.isEmpty(uri))
			return null;

		String cacheDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/anzhiusercenter_cache/";
		String fileName = String.valueOf(uri.hashCode());
		String filePath = cacheDir + fileName;
		File imageFile = new File(filePath);// 文件名根据URL地址产生以便二次利用
		if (imageFile.exists()) {
			FileInputStream fis = null;
			try {
				LogUtils.i("downloadImage from local:" + uri);
				fis = new FileInputStream(imageFile);
				resultImage = BitmapFactory.decodeStream(fis);
			} catch (FileNotFoundException e) {
				LogUtils.e(e);
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						LogUtils.e(e);
					}
				}
			}
		}
		return resultImage;
	}

	/**
	 * Returns the open response stream and its declared length as a Long, or null when there is no
	 * network or the status is not 200. The length is negative when the server does not declare
	 * one. The caller owns the stream and must close it, and protocol and I/O errors propagate.
	 */
	public static Object[] downloadGet(Context ctx, String url)
			throws ClientProtocolException, IOException {
		LogUtils.e("market downloadGet url:" + url);
		if(!hasNetwork(ctx)){
			LogUtils.e("market downloadGet net is unavailable!");
			return null;
		}
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		// Sets 60-second connect and read timeouts on this request only.
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
		HttpConnectionParams.setSoTimeout(httpParams, 60000);
		httpGet.setParams(httpParams);
		HttpResponse response = client.execute(httpGet);
		if (response.getStatusLine().getStatusCode() == 200) {
			InputStream inputStream = response.getEntity().getContent();
			long len = response.getEntity().getContentLength();
			
			LogUtils.e("marketdownloadGet -->response  len:"+len);
			return new Object[] { inputStream, len };
		} else {
			LogUtils.e("market downloadGet -->response  code"+ response.getStatusLine().getStatusCode() );
		}
		return null;
	}
	/**
	 * True only when an active network exists and reports itself available.
	 */
	public static boolean hasNetwork(Context context) {
	    ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo net = conn.getActiveNetworkInfo();

	    if (net != null && net.isAvailable()) {
	    	LogUtils.e(" market hasNetwork 网络良好");
	        return true;
	    } else {
	    	LogUtils.e(" market hasNetwork 网络异常");
	        return false;
	    }
	}

	/**
	 * Stored for callers; set through setCallback.
	 */
	public UploadCallback uploadCallback;
	public void setCallback(UploadCallback cb) {
		uploadCallback = cb;
	}

	public interface UploadCallback {
		public void uploadSuccess();
	}
}
