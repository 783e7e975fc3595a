// Stand-in for the WeChat open SDK (old com.tencent.mm.sdk package), which no registry serves: WeChat counts as not installed.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
