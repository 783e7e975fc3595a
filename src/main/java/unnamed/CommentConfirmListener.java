/*
 * Only OK reaches this listener. It reads the comment text from the activity's content field at
 * click time, not when the dialog was built, and passes it with the stored result path to
 * requestSubmitComment.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.priravan.market.ui.PostCommentActivity;

/**
 * The comment confirmation's OK: a ticked box stops the question for later comments, then the
 * comment is sent.
 */
public class CommentConfirmListener implements DialogInterface.OnClickListener {

    private final PostCommentActivity activity;
    private final CheckBox confirmCheckBox;
    private final String actionResultDesc;

    public CommentConfirmListener(PostCommentActivity activity, CheckBox confirmCheckBox,
            String actionResultDesc) {
        this.activity = activity;
        this.confirmCheckBox = confirmCheckBox;
        this.actionResultDesc = actionResultDesc;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only a ticked box writes the setting. An unticked box leaves the stored choice as it
        // was, and the comment is sent either way.
        if (confirmCheckBox.isChecked()) {
            SessionManager.getInstance(activity).setConfirmComment(false);
        }
        PostCommentActivity.requestSubmitComment(activity,
                PostCommentActivity.getContentEditText(activity).getText().toString(), actionResultDesc);
    }
}
