// Stand-in for the Sina Weibo SDK (3.x API), which no registry serves: the Weibo app counts as not installed.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
