/*
 * WebViewClient subclass that overrides no callbacks and so keeps the base behaviour; it only
 * stores the game activity and first-packet manager passed in.
 */
package unnamed;

import com.cmcm.cmgame.activity.BaseH5GameActivity;
import com.cmcm.cmgame.utils.FirstPacketManager;
import com.tencent.smtt.sdk.WebViewClient;

public class H5WebViewClient extends WebViewClient {
    private BaseH5GameActivity activity;
    private FirstPacketManager firstPacketManager;

    public H5WebViewClient(BaseH5GameActivity activity, FirstPacketManager firstPacketManager) {
        this.activity = activity;
        this.firstPacketManager = firstPacketManager;
    }

}
