// Stand-in for the Tencent Shanhu ad SDK's download report (imported under this name), which no
// registry serves: no ad is ever delivered, so there is nothing to report.
package unnamed;

import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;

public class AdDownloadTracker {

    public static void downloadStart(AdMetaInfo info) {
    }

    public static void downloadFinish(AdMetaInfo info, String installFile) {
    }

    public static void installed(AdMetaInfo info) {
    }

    public static void active(AdMetaInfo info) {
    }
}
