package unnamed;

import android.content.Context;

import com.priravan.market.net.protocol.AppCommentOrReplyPostProtocol;

/**
 * The comment/reply post (SOFT_COMMENT_REPLY_NEW) under the name its screens use: an
 * {@link AppCommentOrReplyPostProtocol} whose input and output setters, called here under other
 * names, return this task so that {@link #send()} can follow.
 */
public class SoftCommentReplyTask extends AppCommentOrReplyPostProtocol {

    public SoftCommentReplyTask(Context context) {
        super(context);
    }

    public SoftCommentReplyTask setParams(Object... input) {
        setInput(input);
        return this;
    }

    public SoftCommentReplyTask setCommentParams(Object... input) {
        setInput(input);
        return this;
    }

    @Override
    public SoftCommentReplyTask setOutput(Object... output) {
        super.setOutput(output);
        return this;
    }

    public SoftCommentReplyTask setOutputs(Object... output) {
        return setOutput(output);
    }

    public SoftCommentReplyTask request(Object... output) {
        return setOutput(output);
    }

    public SoftCommentReplyTask prepare(Object... output) {
        return setOutput(output);
    }

    public int send() {
        return request();
    }
}
