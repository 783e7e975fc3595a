/*
 * Launch uploader subclass whose event type is "ANALYSIS_TRAFFIC".
 */
package unnamed;

import android.content.Context;

public class TrafficAnalysis extends LaunchUploader {

    public TrafficAnalysis(Context context) {
        super(context);
    }

    @Override
    public String getEventType() {
        return "ANALYSIS_TRAFFIC";
    }
}
