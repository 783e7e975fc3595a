package unnamed;

import com.priravan.market.net.protocol.FeedbackCommitProtocol;

import org.json.JSONException;
import org.json.JSONObject;

import cn.ralrenex.market.gui.GoSoftProblemsActivity;

/**
 * Sends a problem report (problem type, the soft's id, the text and the click path) with the
 * COMMIT_FEEDBACK request; the answer's code goes to the screen's handler.
 */
public class FeedbackSubmitThread extends Thread {
    private final GoSoftProblemsActivity activity;
    private final String path;

    public FeedbackSubmitThread(GoSoftProblemsActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void run() {
        int code;
        try {
            JSONObject content = new JSONObject();
            content.put("TYPE", GoSoftProblemsActivity.getMode(activity));
            content.put("ID", GoSoftProblemsActivity.getProblemId(activity));
            content.put("CONTENT", GoSoftProblemsActivity.getContent(activity));
            content.put("PATH", path);
            code = new FeedbackCommitProtocol(activity).setInput(new Object[]{content}).request();
        } catch (JSONException e) {
            Logger.logException(e);
            code = -1;
        }
        activity.handler.obtainMessage(FeedbackHandler.MSG_SUBMITTED, code, 0).sendToTarget();
    }
}
