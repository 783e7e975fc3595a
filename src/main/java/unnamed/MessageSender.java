package unnamed;

import cn.ralrenex.market.gui.GoMessageDetailActivity;

/**
 * Sends the answer typed in a message thread: it is added to the thread, then on the main thread
 * the list shows it, the input is cleared and the progress dialog goes.
 */
public class MessageSender implements Runnable {
    private final GoMessageDetailActivity activity;
    private final String referrer;
    private final String text;

    public MessageSender(GoMessageDetailActivity activity, String referrer, String text) {
        this.activity = activity;
        this.referrer = referrer;
        this.text = text;
    }

    @Override
    public void run() {
        final MessageItem reply = new PageDataSource(activity).addReply(
                GoMessageDetailActivity.getMessageItem(activity).getId(), text);
        Logger.debug("reply sent from " + referrer);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GoMessageDetailActivity.getMessages(activity).add(reply);
                GoMessageDetailActivity.getMessageAdapter(activity).notifyDataSetChanged();
                GoMessageDetailActivity.getInputView(activity).setText("");
                activity.removeDialog(BaseSearchActivity.DIALOG_PROGRESS);
            }
        });
    }
}
