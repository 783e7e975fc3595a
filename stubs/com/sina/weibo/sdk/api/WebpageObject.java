// Stand-in for the Sina Weibo SDK (3.x API), which no registry serves: the Weibo app counts as not installed.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
    public String defaultText;
}
