/*
 * Reports an activity analysis event by handing TaskExecutor2 a task that builds an
 * OnlineMultipleAnalysis with the fixed report key, the boxed flag and the content, then sends it.
 */
package unnamed;

import android.content.Context;

public class ActivityReporter {
    public static void reportActivityAnalysis(final Context context, final int flag, final String content) {
        TaskExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                OnlineMultipleAnalysis onlineAnalysis = new OnlineMultipleAnalysis(context);
                onlineAnalysis.withParams("BK_ACTIVITY_REPORT_ANALYSIS",
                        Integer.valueOf(flag), content)
                        .send();
            }
        });
    }
}
