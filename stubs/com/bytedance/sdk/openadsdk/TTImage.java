// Stand-in for the Pangle (bytedance openadsdk) ad SDK, which no registry serves: it loads no ad.
package com.bytedance.sdk.openadsdk;

public class TTImage {
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
