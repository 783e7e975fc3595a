package unnamed;

import com.priravan.market.net.protocol.FeedbackCommitProtocol;

import org.json.JSONException;
import org.json.JSONObject;

import cn.ralrenex.market.gui.GoMarketFeedBack;

/**
 * Sends the feedback form (the text, the contact and the client's description) with the
 * COMMIT_FEEDBACK request; the contact is kept for the next form, and the answer's code goes to
 * the screen's handler.
 */
public class FeedbackThread extends Thread {
    private final GoMarketFeedBack activity;
    private final String clientInfo;
    private final String content;
    private final String contact;

    public FeedbackThread(GoMarketFeedBack activity, String clientInfo, String content, String contact) {
        this.activity = activity;
        this.clientInfo = clientInfo;
        this.content = content;
        this.contact = contact;
    }

    @Override
    public void run() {
        GoMarketFeedBack.getPreferences(activity).setContact(contact);
        int code;
        try {
            JSONObject body = new JSONObject();
            body.put("CONTENT", content);
            body.put("CONTACT", contact);
            body.put("CLIENT", clientInfo);
            code = new FeedbackCommitProtocol(activity).setInput(new Object[]{body}).request();
        } catch (JSONException e) {
            Logger.logException(e);
            code = -1;
        }
        GoMarketFeedBack.getHandler(activity).obtainMessage(FeedbackHandler.MSG_SUBMITTED, code, 0).sendToTarget();
    }
}
