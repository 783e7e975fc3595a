/*
 * LaunchUploader that reports under the event name "ANALYSIS_PHONEINFO", with everything else
 * inherited.
 */
package unnamed;

import android.content.Context;

public class SignalUploader extends LaunchUploader {
    public SignalUploader(Context context) {
        super(context);
    }

    @Override
    public String getEventName() {
        return "ANALYSIS_PHONEINFO";
    }
}
