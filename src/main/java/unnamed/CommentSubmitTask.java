/*
 * The network call runs on whichever thread calls run(). The app being commented on comes from the
 * activity, the protocol path from the constructor, and the result goes back to the screen as an
 * empty message.
 */
package unnamed;

import com.priravan.market.net.protocol.AppCommentOrReplyPostProtocol;
import com.priravan.market.ui.PostCommentActivity;

/**
 * Posts the new comment (type 1) with the app's id and version; the screen hears 0 when it was
 * taken, 1 when it failed.
 */
public class CommentSubmitTask implements Runnable {

    private final PostCommentActivity activity;
    private final String actionResultDesc;
    private final String content;

    public CommentSubmitTask(PostCommentActivity activity, String actionResultDesc, String content) {
        this.activity = activity;
        this.actionResultDesc = actionResultDesc;
        this.content = content;
    }

    @Override
    public void run() {
        AppItem item = PostCommentActivity.getCommentItem(activity);
        AppCommentOrReplyPostProtocol protocol = new AppCommentOrReplyPostProtocol(activity);
        protocol.setPath(actionResultDesc);
        // Only a 200 result counts as success. Any other code, other 2xx codes included, is
        // reported as 1.
        int code = protocol.setInput(content, item.getId(), item.getVersionCode(), item.getVersionName(), 1, 0, 1)
                .request();
        if (code == 200) {
            // requestBuildComment is called before message 0 is sent, so it has already run when
            // the screen handles 0.
            PostCommentActivity.requestBuildComment(activity, content);
            activity.sendEmptyMessage2(0);
        } else {
            activity.sendEmptyMessage2(1);
        }
    }
}
