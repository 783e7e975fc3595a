/*
 * Configures the shared comment section loader for SubjectCommentList results, with its own
 * protocol key, protocol version 1 and caching turned off.
 */
package unnamed;

import android.content.Context;

public class SubjectDetailComments extends CommentSectionLoader<SubjectCommentList> {
    public SubjectDetailComments(Context context) {
        super(context);
    }

    @Override
    public String getProtocolKey() {
        return "SUBJECT_DETAIL_COMMENTS_LIST";
    }

    @Override
    protected boolean isCacheable() {
        return false;
    }

    @Override
    protected int getVersion() {
        return 1;
    }
}
