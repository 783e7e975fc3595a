/*
 * Collects ROM build properties and the stored device id into a POST_ROM_INFO request, with
 * encryption turned off for it. onMakeRequest reads six system properties through SystemUtils into
 * a nested DATA object, keyed by the property names themselves. It then adds DEVICEID from
 * DataPref, followed by optional PN and RPN values taken from the inputs. The response yields only
 * its code.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.SystemUtils;
import com.priravan.market.persist.DataPref;
import com.priravan.market.util.RSACryption;

import org.json.JSONException;
import org.json.JSONObject;

public class PostRomInfoProtocol extends JSONProtocol {

	public static final String KEY = "POST_ROM_INFO";
	public static final String DATA = "DATA";
	public static final String PN = "PN";
	public static final String RPN = "RPN";

	public PostRomInfoProtocol(Context context) {
		super(context);
	}

	public PostRomInfoProtocol(Context context, String url) {
		super(context, url);
	}

	/**
	 * Each property name doubles as the JSON key inside DATA, so the body maps, for example,
	 * "ro.build.id" to that property's value.
	 */
	public static final String BUILD_DISPLAY_ID = "ro.build.display.id";
	public static final String MOD_VERSION = "ro.modversion";

	public static final String BUILD_ID = "ro.build.id";
	public static final String PRODUCT_BOARD = "ro.product.board";
	public static final String BUILD_DESCRIPTION = "ro.build.description";
	public static final String PRODUCT_VERSION = "ro.product.version";

	@Override
	public boolean encryptEnabled() {
		return false;
	}

	public static final String DEVICE_ID = "DEVICEID";

	@Override
	protected JSONObject onMakeRequest(JSONObject request, Object[] inputs)
			throws JSONException {
		JSONObject data = new JSONObject();
		data.put(BUILD_DISPLAY_ID,
				SystemUtils.getSystemProperty(BUILD_DISPLAY_ID));
		data.put(BUILD_ID, SystemUtils.getSystemProperty(BUILD_ID));
		data.put(PRODUCT_BOARD,
				SystemUtils.getSystemProperty(PRODUCT_BOARD));
		data.put(BUILD_DESCRIPTION,
				SystemUtils.getSystemProperty(BUILD_DESCRIPTION));
		data.put(PRODUCT_VERSION,
				SystemUtils.getSystemProperty(PRODUCT_VERSION));
		data.put(MOD_VERSION, SystemUtils.getSystemProperty(MOD_VERSION));
		request.put(DATA, data);
		String deviceId = DataPref.getInstance(mContext).getDeviceID();
		request.put(DEVICE_ID, deviceId);
		// The inputs are optional: a null or empty array adds neither PN nor RPN. A second input
		// becomes RPN, after passing through RSACryption.rsaEncrypt, only when it is a String, so
		// a second input of any other type is left out.
		if (inputs != null && inputs.length > 0) {
			request.put(PN, inputs[0]);
			if (inputs.length > 1 && inputs[1] instanceof String) {
				String rpn = RSACryption.rsaEncrypt((String) inputs[1]);
				request.put(RPN, rpn);
			}
		}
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
