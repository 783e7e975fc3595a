/*
 * Wraps an HTTP client for blocking and queued requests. postJson and postSync build a new
 * HttpClient on every call and block the calling thread. The queued methods use the shared default
 * client from HttpClientManager and report through Callback. appendQuery adds params as a raw
 * query string. buildHeaders derives its headers from the exact JSON body sent, for postAsync and
 * postRawAsync.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.gm.commonlib.gpvm;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
    private static final String TAG = "gamesdk_HttpUtil";
    public static final MediaType JSON_MEDIA_TYPE =
            MediaType.parse("application/json; charset=utf-8");
    public static final MediaType OCTET_STREAM_TYPE = MediaType.parse("application/octet-stream");;

    /**
     * Lombok's SneakyThrows rethrows checked exceptions, such as an IOException from execute,
     * without declaring them, so callers receive them unchecked.
     */
    @SneakyThrows
    public static String postJson(String url, Map<String, Object> params, String json) {
        // An empty url returns "" without making a request.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (params != null) {
            url = appendQuery(params, url);
        }
        GameLog.info(TAG, "post: url=" + url + " json=" + json);
        HttpClient client = new HttpClient();
        HttpRequest.RequestBuilder rBuilder = new HttpRequest.RequestBuilder();
        // No body is attached when json is empty.
        if (!TextUtils.isEmpty(json)) {
            rBuilder.post(RequestBody.create(JSON_MEDIA_TYPE, json));
        }

        HttpResponse2 response = client.newCall(rBuilder.url(url).build()).execute();
        // The HTTP status is not checked, so an error response's body is returned like a success.
        if (response.body() != null) {
            return response.body().string();
        } else {
            return "";
        }
    }

    @SneakyThrows
    public static <T> T postSync(String url, Headers headers, Map<String, Object> params, String json, Class<T> target) {
        if (TextUtils.isEmpty(url)) {
            throw new RuntimeException("postSync Url can not be null.");
        }
        if (params != null) {
            url = appendQuery(params, url);
        }
        GameLog.info(TAG, "post: url=" + url + " json=" + json);
        HttpClient client = new HttpClient();
        HttpRequest.RequestBuilder rBuilder = new HttpRequest.RequestBuilder();
        if (headers != null) {
            rBuilder.headers(headers);
        }
        if (!TextUtils.isEmpty(json)) {
            rBuilder.post(RequestBody.create(JSON_MEDIA_TYPE, json));
        }

        HttpResponse2 response = client.newCall(rBuilder.url(url).build()).execute();
        // A failed status throws a RuntimeException with the code; a success with a null or empty
        // body returns null; otherwise Gson parses the body into target.
        if (response.isSuccessful()) {
            ResponseBody hObj = response.body();
            if (hObj != null) {
                String body = hObj.string();
                GameLog.info(TAG, "postSync code:" + response.code() + "  url: " + url + " responseBody: " + body);
                if (!TextUtils.isEmpty(body)) {
                    Gson g = new Gson();
                    return g.fromJson(body, target);
                }
            }
        } else {
            throw new RuntimeException("Request post failed. Http code = " + response.code());
        }

        return null;
    }

    public static boolean postBodyAsync(String url, RequestBody body, HttpUtil.Callback callback) {
        // Sends the body with no extra headers.
        return enqueue(url, null, body, callback);
    }

    public static boolean postAsync(String url, Map<String, Object> params, HttpUtil.Callback callback) {
        // Builds an object with a "common" entry from CommonParams plus each param at the top
        // level; for example {"page":1} becomes {"common":{...},"page":1}. A param named "common"
        // replaces that entry because it is put later. params must not be null. After a
        // JSONException, whatever was put so far is still sent.
        JSONObject paramsJson = new JSONObject();
        try {
            CommonParams commonParams = new CommonParams();
            JSONObject obj = commonParams.toJson();
            paramsJson.put("common", obj);
            for (Map.Entry<String, Object> entry: params.entrySet()) {
                Log.i(TAG, "key= " + entry.getKey() + " and value= " + entry.getValue());
                paramsJson.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            Log.e("TAG", "context", e);
        }

        String json = paramsJson.toString();
        // Headers are computed from the same json string that becomes the body, so the signature
        // matches what is sent.
        return enqueue(url, buildHeaders(json), RequestBody.create(JSON_MEDIA_TYPE, json), callback);
    }

    public static boolean enqueue(String url, Headers headers, RequestBody body,
                                  final HttpUtil.Callback callback) {
        // Returns false only for an empty url; otherwise it returns true as soon as the call is
        // queued, whatever the later outcome.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        HttpRequest.RequestBuilder builder = new HttpRequest.RequestBuilder().url(url).post(body);
        if (headers != null) {
            builder.headers(headers);
        }
        HttpRequest request = builder.build();

        HttpClient client = HttpClientManager.getInstance().getDefaultClient();
        HttpCall call = client.newCall(request);
        call.enqueue(new HttpCallback() {
            @Override
            public void onFailure(HttpCall call, IOException e) {
                if (callback != null)
                    callback.onFailure(e);
            }

            @SneakyThrows
            @Override
            public void onResponse(HttpCall call, HttpResponse2 response) {
                // A failed status becomes an IOException carrying the response message.
                if (!response.isSuccessful()) {
                    if (callback != null)
                        callback.onFailure(new IOException(response.message()));
                    GameLog.warn(TAG, "failure " + response.message());
                    return;
                }
                if (callback != null) {
                    ResponseBody body = response.body();
                    // A successful response with a null body calls neither onSuccess nor
                    // onFailure.
                    if (body != null) {
                        callback.onSuccess(body.string());
                    }
                }
            }
        });

        return true;
    }

    public static boolean postRawAsync(String url, String json, HttpUtil.Callback callback) {
        RequestBody body = RequestBody.create(OCTET_STREAM_TYPE, json);
        return enqueue(url, buildHeaders(json), body, callback);
    }

    public static void getAsync(String url, Map<String, Object> params, final Callback callback) {
        // An empty url returns without calling the callback.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (params != null) {
            url = appendQuery(params, url);
        }
        GameLog.info(TAG, "get: " + url);
        HttpClient client = HttpClientManager.getInstance().getDefaultClient();
        HttpRequest.RequestBuilder builder = new HttpRequest.RequestBuilder().url(url);
        HttpRequest request = builder.get().addHeader("Content-Type", "application/json").build();

        HttpCall call = client.newCall(request);
        call.enqueue(new HttpCallback() {
            @Override
            public void onFailure(HttpCall call, IOException e) {
                if (callback != null)
                    callback.onFailure(e);
            }

            @SneakyThrows
            @Override
            public void onResponse(HttpCall call, HttpResponse2 response) {
                if (!response.isSuccessful()) {
                    if (callback != null)
                        callback.onFailure(new IOException(response.message()));
                    return;
                }
                if (callback != null) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        String json = body.string();
                        callback.onSuccess(json);
                    } else {
                        // Unlike enqueue, a null body here is reported through onFailure.
                        callback.onFailure(new RuntimeException("ResponseBody was null."));
                    }
                }
            }
        });
    }


    private static String appendQuery(Map<String, Object> params, String url) {
        // Keys and values are appended as given, without encoding, so they must already be
        // URL-safe. For example {a=1, b=x} gives url?a=1&b=x, in map iteration order. An empty map
        // or empty url returns the url unchanged.
        if (params!= null && !params.isEmpty() && !TextUtils.isEmpty(url)) {
            StringBuilder query = new StringBuilder();
            query.append(url);
            query.append("?");
            for (Iterator it =  params.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, Object> next = (Map.Entry) it.next();
                Object value = next.getValue();
                query.append(next.getKey());
                query.append("=");
                query.append(value);
                if (it.hasNext()) {
                    query.append("&");
                }
            }
            return query.toString();
        } else {
            return url;
        }
    }

    public static String commonParamsJson() {
        CommonParams params = new CommonParams();
        // Wraps the common parameters as {"common":{...}}.
        return "{\"common\":" + params.toJson().toString() + "}";
    }

    public static Headers buildHeaders(String json) {
        Headers.Builder headersBuilder = new Headers.Builder();
        // json must not be null, since its length is passed along with it to the native signing
        // call.
        String sign = gpvm.stringFromJNI(json, json.length());
        String accessKey = SdkConfig.getAppId() + ":ACCESS_KEY_PLACEHOLDER";
        headersBuilder.add("X-Md5-Secret", sign);
        headersBuilder.add("X-Access-Key", accessKey);
        headersBuilder.add("X-Ts", currentTimestamp());
        headersBuilder.add("X-Cf-Appid", SdkConfig.getAppId());
        // X-Cf-Uid is filled from SdkConfig.getTimestamp as a decimal string.
        headersBuilder.add("X-Cf-Uid", Long.toString(SdkConfig.getTimestamp()));
        headersBuilder.add("X-Cf-Device-Id", DeviceIdProvider.getDeviceId(SdkConfig.getContext()));
        headersBuilder.add("X-Cf-Platform", "android");
        headersBuilder.add("Content-Type", "application/json");
        return headersBuilder.build();
    }

    private static String currentTimestamp() {
        // Unix time in whole seconds; for example 1234567890123 ms gives "1234567890".
        return Long.toString(System.currentTimeMillis() / 1000);
    }

    public interface Callback {
        void onSuccess(String response);
        void onFailure(Throwable e);
    }
}
