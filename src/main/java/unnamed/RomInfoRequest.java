/*
 * Reports the firmware build properties and the device id to the server under key POST_ROM_INFO.
 * It can add a package name and an RSA-encrypted second value. shouldCache returns false, and the
 * parser passes the result code back unchanged.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.util.RSACryption;

import org.json.JSONException;
import org.json.JSONObject;

public class RomInfoRequest extends ProtocolRequest {

	public RomInfoRequest(Context context) {
		super(context);
	}

	public RomInfoRequest(Context context, String url) {
		super(context, url);
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject root, Object[] args) throws JSONException {
		// Holds the system properties keyed by property name, each read through
		// StorageUtil.getSystemProperty.
		JSONObject location = new JSONObject();
		location.put("ro.build.display.id", StorageUtil
				.getSystemProperty("ro.build.display.id"));
		location.put("ro.build.id", StorageUtil.getSystemProperty("ro.build.id"));
		location.put("ro.product.board", StorageUtil.getSystemProperty("ro.product.board"));
		location.put("ro.build.description", StorageUtil
				.getSystemProperty("ro.build.description"));
		location.put("ro.product.version", StorageUtil.getSystemProperty("ro.product.version"));
		location.put("ro.modversion", StorageUtil
				.getSystemProperty("ro.modversion"));
		root.put("DATA", location);
		root.put("DEVICEID", AppPrefs.getInstance(context).getImeiNonNull());
		// With no arguments, only DATA and DEVICEID are sent.
		if (args == null || args.length < 1) {
			return root;
		}
		root.put("PN", args[0]);
		// RPN is added only when the second argument is a String, and it goes out encrypted by
		// RSACryption.rsaEncrypt; any other type is dropped.
		if (args.length > 1 && args[1] instanceof String) {
			String rpn = RSACryption.rsaEncrypt((String) args[1]);
			root.put("RPN", rpn);
		}
		return root;
	}

	/**
	 * 解析response返回的json数据
	 */
	@Override
	protected int parseResponseBody(int resultCode, JSONObject root, Object[] outInput) throws JSONException {
		return resultCode;
	}

	@Override
	public String getProtocolKey() {
		return "POST_ROM_INFO";
	}

	@Override
	public boolean shouldCache() {
		return false;
	}
}
