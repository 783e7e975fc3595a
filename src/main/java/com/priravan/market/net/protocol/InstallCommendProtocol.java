/*
 * Reuses UserDownloadOtherProtocol's request and parsing under the key "INSTALL_MAYBE_LIKE", with
 * the inherited filterVersion flag turned on.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

public class InstallCommendProtocol extends UserDownloadOtherProtocol {

    public InstallCommendProtocol(Context context, String rps) {
        super(context, rps);
        filterVersion = true;
    }

    @Override
    public String getKey() {
        return "INSTALL_MAYBE_LIKE";
    }

}
