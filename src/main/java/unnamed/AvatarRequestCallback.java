package unnamed;

import org.apache.http.client.methods.HttpRequestBase;

import com.priravan.market.ui.UserCenterActivity;

/** The avatar upload's cancel: aborts the upload and forgets it on the user centre. */
public class AvatarRequestCallback implements RequestCanceller {

    private final UserCenterActivity activity;

    public AvatarRequestCallback(UserCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void cancel(HttpRequestBase request) {
        request.abort();
        UserCenterActivity.setRequest(activity, null);
    }
}
