/*
 * Adds a follow button to a forum row and follows or unfollows through AppManager. The following
 * flag records the state; updateFollowState, setTextColor and the AppManager callbacks keep it
 * matched to how the button looks. A click goes to an external OnActionListener when one is set.
 * Without one, the click checks the network, sends anonymous users to an account screen with
 * request code 12 and sets loginRequested, and otherwise runs the follow or unfollow flow.
 * refreshFollow reads the state again and can resume that flow.
 */
package unnamed;

import android.widget.Toast;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public class ForumFollowHolder extends ForumItemHolder implements View.OnClickListener {
    private final TextView followButton;
    private ForumInfo boundForumInfo;
    private OnActionListener actionListener;
    /**
     * Whether the bound forum is followed; it picks which branch showFollowDialog takes and is
     * shared by the UI code and the follow callbacks.
     */
    private AtomicBoolean following = new AtomicBoolean(false);
    /**
     * Set when the account screen opens; this class never clears it, so callers read and reset it
     * through isLoginRequested.
     */
    private AtomicBoolean loginRequested = new AtomicBoolean(false);

    public interface OnActionListener {
        void onAction(RecyclerView.ViewHolder holder);
    }

    public ForumFollowHolder(View itemView, MarketBaseActivity activity) {
        super(itemView, activity);
        followButton = (TextView) itemView.findViewById(2131297850);
        // Forced visible, so this row type always shows the button.
        followButton.setVisibility(View.VISIBLE);
    }

    public void setOnActionListener(OnActionListener listener) {
        actionListener = listener;
    }

    @Override
    public void bind(ForumInfo forumInfo) {
        super.bind(forumInfo);
        // A null forum keeps the previous boundForumInfo, so the button acts on the last bound forum.
        if (forumInfo != null) {
            boundForumInfo = forumInfo;
            updateFollowState(boundForumInfo.getForumId());
        }
        followButton.setOnClickListener(this);
    }

    /**
     * Reads the followed state from AppManager and sets the text, background and flag to match;
     * only the followed branch sets a text color, and the other keeps the current one.
     */
    public void updateFollowState(String forumId) {
        if (AppManager.getInstance((Context) activity).isForumFollowed(forumId)) {
            followButton.setText(activity.getThemeString(2131558977));
            followButton.setTextColor(activity.getThemeColor(2131099945));
            followButton.setBackgroundDrawable(activity.getThemeDrawable(2131231218));
            following.set(true);
            return;
        }
        followButton.setText(activity.getThemeString(2131558491));
        followButton.setBackgroundDrawable(activity.getThemeDrawable(2131231095));
        following.set(false);
    }

    /**
     * Requires a prior bind with a non-null forum, as the existing comment notes. When the forum
     * is followed, the button keeps the followed color and ignores color; otherwise it resets to
     * the follow look and takes color, like the row text.
     */
    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // Needs a prior bind with a non-null forum, or boundForumInfo is null here.
        if (AppManager.getInstance((Context) activity).isForumFollowed(boundForumInfo.getForumId())) {
            followButton.setTextColor(activity.getThemeColor(2131099945));
            following.set(true);
            return;
        }
        followButton.setText(activity.getThemeString(2131558491));
        followButton.setBackgroundDrawable(activity.getThemeDrawable(2131231095));
        following.set(false);
        followButton.setTextColor(color);
    }

    public void setButtonTextColor(int color) {
        followButton.setTextColor(color);
    }

    public void setButtonBackground(Drawable background) {
        followButton.setBackgroundDrawable(background);
    }

    /**
     * If ViewUtils reports a repeated click, the click is dropped before any other check.
     */
    @Override
    public void onClick(View v) {
        if (ViewUtils.isRepeatedClickDefault()) {
            return;
        }
        if (actionListener == null) {
            if (MarketApplication.isNetworkDisabled()) {
                activity.showToast(2131559219, Toast.LENGTH_SHORT);
            } else if (AppPrefs.getInstance(activity).isAnonymous()) {
                Intent intent = new Intent(activity, AccountTransactionsActivity.class);
                activity.startActivityForResult(intent, 12);
                loginRequested.set(true);
            } else {
                showFollowDialog();
            }
        } else {
            actionListener.onAction(this);
        }
    }

    /**
     * If following, it asks for confirmation and then unfollows; if not, it follows at once with
     * no dialog. Each path pushes a stats path before calling AppManager, and callback UI updates
     * are posted with runOnUiThread. A failure only restores the flag and leaves the button as it
     * is.
     */
    public void showFollowDialog() {
        if (following.get()) {
            activity.showAlertDialog(Integer.valueOf(2131558492), Integer.valueOf(2131558613), Integer.valueOf(2131559325), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A null forum skips the unfollow request.
                    if (boundForumInfo != null) {
                        StatsReporter.pushPath(1342373894L);
                        AppManager.getInstance((Context) activity).unfollowForum(activity, boundForumInfo, StatsReporter.getPath(), new AppManager.FollowCallback() {
                            @Override
                            public void onSuccess() {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        followButton.setText(activity.getThemeString(2131558491));
                                        followButton.setBackgroundDrawable(activity.getThemeDrawable(2131231095));
                                        followButton.setTextColor(activity.getThemeColor(2131099849));
                                        following.set(false);
                                    }
                                });
                            }

                            @Override
                            public void onFailure() {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        following.set(true);
                                    }
                                });
                            }
                        });
                    }
                }
            }, null, null);
            return;
        }
        StatsReporter.pushPath(1342373895L);
        // This path has no null check, so bind must already have received a non-null forum.
        AppManager.getInstance((Context) activity).followForum(activity, boundForumInfo, StatsReporter.getPath(), new AppManager.FollowCallback() {
            @Override
            public void onSuccess() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        followButton.setText(activity.getThemeString(2131558977));
                        followButton.setTextColor(activity.getThemeColor(2131099945));
                        followButton.setBackgroundDrawable(activity.getThemeDrawable(2131231218));
                        following.set(true);
                    }
                });
            }

            @Override
            public void onFailure() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        following.set(false);
                    }
                });
            }
        });
    }

    /**
     * Reads the followed state again first. With refresh true it only updates the button; with
     * false, a followed forum gets a toast instead of a second follow, and any other forum runs
     * showFollowDialog.
     */
    public void refreshFollow(boolean refresh) {
        updateFollowState(boundForumInfo.getForumId());
        if (!refresh) {
            if (following.get()) {
                activity.showToast((CharSequence) "已添加关注,请勿重复关注", Toast.LENGTH_SHORT);
            } else {
                showFollowDialog();
            }
        }
    }

    public AtomicBoolean isLoginRequested() {
        return loginRequested;
    }
}
