/*
 * Changes the account password through the alterpwd endpoint, sending newpwd and oldpwd fields.
 * The class returns true from isCheckSid and isCancelable to the base class. executePost wraps the
 * parent's post and, on a 200 result, queues a background task on CommonTaskExecutor that only
 * logs. onResponse always returns null, so success is read from the code alone.
 */
package com.priravan.market.net.protocol.uc;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.model.CPInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UcenterChangePwdProtocol extends UcenterJsonProtocol<String> {

	private static final String URL = "alterpwd";

	private static final String NEWPWD = "newpwd";
	private static final String OLDPWD = "oldpwd";
	private static final String SESSIONTOKEN = "sessiontoken";

	private String mNewPwd, mOldPwd;

	public UcenterChangePwdProtocol(Context context, CPInfo cpInfo, String password,
			String passwordConfirm) {
		super(context);
		mNewPwd = password;
		mOldPwd = passwordConfirm;
	}

	@Override
	public void creatDataJson(JSONObject data){
		try {
			data.put(NEWPWD, mNewPwd);
			data.put(OLDPWD, mOldPwd);
		} catch (JSONException e) {
			LogUtils.e(e);
		}
	}

	@Override
	protected int executePost(JSONObject data) throws Exception {
		// The parent's result code is returned unchanged, whatever the queued task later does.
		int result = super.executePost(data);
		if (result == 200) {
			CommonTaskExecutor.execute(new Runnable() {
				
				@Override
				public void run() {
					LogUtils.e("清空用户伪密码");
				}
			});
		}
		return result;
	}

	@Override
	public String onResponse(int code, JSONObject data) {
		return null;
	}

	@Override
	public String getUrlToken() {
		return URL;
	}

	@Override
	protected boolean isCheckSid() {
		return true;
	}

	@Override
	protected boolean isCancelable() {
		return true;
	}

}
