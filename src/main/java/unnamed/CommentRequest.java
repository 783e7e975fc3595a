package unnamed;

import android.content.Context;

import com.priravan.market.model.AppCommentGroupInfo;

/**
 * Loads one page of an app's comment list (SOFT_COMMENTS_LIST_NEW). Input: app id, package name,
 * start index and page size; only the first page (start index 0) is cached, one record per package.
 */
public class CommentRequest extends CommentSectionLoader<AppCommentGroupInfo> {

    public CommentRequest(Context context) {
        super(context);
    }

    @Override
    public String getProtocolKey() {
        return "SOFT_COMMENTS_LIST_NEW";
    }

    @Override
    protected boolean isCacheable() {
        return input != null && input.length > 2 && input[2] instanceof Integer && (Integer) input[2] == 0;
    }

    @Override
    protected String buildKey(Object... args) {
        return getProtocolKey() + "_" + args[1] + "_v" + getVersion();
    }

    @Override
    protected int getVersion() {
        return 2;
    }
}
