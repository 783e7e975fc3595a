/*
 * Opens the membership center for any URI, passing the page_id and source query values as int
 * extras that default to 0.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cmcm.cmgame.membership.MembershipCenterActivity;

public class MembershipUriHandler implements UriRouteHandler {
    @Override
    public void openTarget(Context context, Uri uri) {
        String pageIdStr = uri.getQueryParameter("page_id");
        String source = uri.getQueryParameter("source");
        int pageId = 0;
        int src = 0;
        // One try covers both parses: page_id=3&source=x gives 3 and 0, while page_id=x stops
        // before source is read, leaving both at 0.
        try {
            if (!TextUtils.isEmpty(pageIdStr)) {
                pageId = Integer.parseInt(pageIdStr);
            }
            if (!TextUtils.isEmpty(source)) {
                src = Integer.parseInt(source);
            }
        } catch (Exception e) {
        }

        Intent intent = new Intent();
        intent.setClass(context, MembershipCenterActivity.class);
        intent.putExtra("pageId", pageId);
        intent.putExtra("source", src);
        context.startActivity(intent);
    }

    @Override
    public boolean canHandle(Uri uri) {
        return true;
    }
}
