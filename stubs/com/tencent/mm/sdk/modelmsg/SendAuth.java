// Stand-in for the WeChat open SDK (old com.tencent.mm.sdk package), which no registry serves: WeChat counts as not installed.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendAuth {
    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }
}
