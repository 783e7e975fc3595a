/*
 * Reports one video playback event as an ONLINE_VIDEO_ANALYSIS request. Seven positional inputs
 * map, in order, to BANNERID, VIDEOID, PKG, PLAYSTATE, PLACE, AUTOPLAY and SOFTID. The response is
 * reduced to its code, and failed requests are flagged for caching.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PostOnlineVideoAnalysisProtocol extends JSONProtocol {
	public static final String KEY = "ONLINE_VIDEO_ANALYSIS";
	private static final String VIDEOID="VIDEOID";
	private static final String PKG="PKG"; 
	private static final String PLAYSTATE="PLAYSTATE"; 
	private static final String PLACE="PLACE"; 
	private static final String AUTOPLAY="AUTOPLAY";
	private static final String BANNERID="BANNERID";
	private static final String SOFTID="SOFTID";
	
	public PostOnlineVideoAnalysisProtocol(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	protected int onParseResponse(int code, JSONObject response,
			Object[] outputs) throws JSONException {
		return code;
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject request, Object[] inputs)
			throws JSONException {

		// The input order is fixed, with the banner id first, not the video id. Fewer than seven
		// inputs throws ArrayIndexOutOfBoundsException.
		request.put(BANNERID, inputs[0]);
		request.put(VIDEOID, inputs[1]);
		request.put(PKG, inputs[2]);
		request.put(PLAYSTATE, inputs[3]);
		request.put(PLACE, inputs[4]);
		request.put(AUTOPLAY, inputs[5]);
		request.put(SOFTID, inputs[6]);
		
		return request;
	}

	@Override
	protected String getRequestCacheFileNameSuffix() {
		// The cache suffix is the banner id and the video id joined by an underscore, for example
		// "12_abc". It is empty when there are fewer than two inputs.
		if(mInput.length > 1) {
			return mInput[0] + "_" + mInput[1];
		}
		return "";
	}

	@Override
	protected boolean cacheRequestOnFailed() {
		return true;
	}
	
}
