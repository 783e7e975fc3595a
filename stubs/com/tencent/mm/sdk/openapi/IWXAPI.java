// Stand-in for the WeChat open SDK (old com.tencent.mm.sdk package), which no registry serves: WeChat counts as not installed.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);
}
