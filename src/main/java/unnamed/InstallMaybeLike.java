/*
 * A maybe-like request with its own protocol key that sets sameUserOnly when constructed.
 */
package unnamed;

import android.content.Context;

public class InstallMaybeLike extends MaybeLikeRequest {

	public InstallMaybeLike(Context context, String keyword) {
		super(context, keyword);
		sameUserOnly = true;
	}

	@Override
	public String getProtocolKey() {
		return "INSTALL_MAYBE_LIKE";
	}

}
