/*
 * Reuses SoftCommentDetailTask's request and parsing under the USER_MESSAGE_DETAIL_LIST key, with
 * caching off.
 */
package unnamed;

import android.content.Context;

public class UserMessageDetailListRequest extends SoftCommentDetailTask{

	public UserMessageDetailListRequest(Context context) {
		super(context);
	}

	@Override
	public String getProtocolKey() {
		return "USER_MESSAGE_DETAIL_LIST";
	}
	
	@Override
	protected boolean isCacheable() {
		return false;
	}

}
