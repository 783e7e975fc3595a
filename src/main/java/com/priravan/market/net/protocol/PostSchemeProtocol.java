/*
 * Records a scheme URI hit as a POST_SCHEME request. onMakeRequest takes four positional inputs:
 * the URI string, its from value, a cooperation value and an install flag. It also lifts the s1 to
 * s5 query parameters out of the URI into S1 to S5.
 */
package com.priravan.market.net.protocol;

import android.content.Context;
import android.net.Uri;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scheme 统计
 */
public class PostSchemeProtocol extends JSONProtocol {

	private static final String KEY = "POST_SCHEME";

    private static final String FROM = "from";

    private static final String S1 = "S1";
    private static final String S2 = "S2";
    private static final String S3 = "S3";
    private static final String S4 = "S4";
    private static final String S5 = "S5";

    private static final String URI = "URI";

    private static final String FIELD_IS_INIT_INSTALL = "IS_INIT_INSTALL_MARKET";


    public PostSchemeProtocol(Context context) {
		super(context);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject request, Object[] inputs)
			throws JSONException {
        // inputs[0] must be a String or null; any other type throws ClassCastException.
        String uri = (String) inputs[0];
        request.put(URI, uri);
        request.put(FROM, inputs[1]);
        request.put("COOPERATION", inputs[2]);
        if (!StringUtils.isEmpty(uri)){
            try {
                Uri u = Uri.parse(uri);
                request.put(S1, u.getQueryParameter("s1"));
                request.put(S2, u.getQueryParameter("s2"));
                request.put(S3, u.getQueryParameter("s3"));
                request.put(S4, u.getQueryParameter("s4"));
                request.put(S5, u.getQueryParameter("s5"));
            } catch (Exception e){
                LogUtils.e(e);
            }
        }
        // This is written after parsing, so a parse failure never drops it. Four inputs are
        // required.
        request.put(FIELD_IS_INIT_INSTALL,inputs[3]);
		return request;
	}

	@Override
	protected int onParseResponse(int code, JSONObject response,
                                  Object[] outputs) throws JSONException {
		return code;
	}

	@Override
	public String getKey() {
		return KEY;
	}

}
