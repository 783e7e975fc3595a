/*
 * Adds a follow button to the forum row, and both its look and the isFollow flag follow whether
 * AppManager reports the forum as followed. setData binds the forum and styles the button. A click
 * goes to an external OnOperationClickListener when one is set. With no listener, the click first
 * checks the network and the login, then calls performFollowClick. That method either confirms and
 * removes the follow or adds one directly, then updates the button on the UI thread from
 * AppManager's callbacks. When the user must log in first, the click sets isClick so the owner can
 * later resume through setIsFlow.
 */
package com.priravan.market.ui.holder.zhiyoo;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import cn.ralrenex.market.R;

import com.priravan.common.util.CommonUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public class GameForumHoder2 extends GameForumHolder implements View.OnClickListener {
    private final TextView mTxtFollow;
    private GameForumHoder2.OnOperationClickListener mOnOperationClickListener;
    private ForumInfo mInfo;
    /**
     * Cached follow state that chooses the branch in performFollowClick: true means remove after
     * confirming, false means add. It is rewritten by setmTxtFollow, setTextColor and the follow
     * callbacks.
     */
    private AtomicBoolean isFollow = new AtomicBoolean(false);
    /**
     * Set to true when a click sends the user to log in. It is only set here, and getIsClick hands
     * out the same object, so callers can read or reset it.
     */
    private AtomicBoolean isClick = new AtomicBoolean(false);

    public GameForumHoder2(View itemView, MarketBaseActivity activity) {
        super(itemView, activity);
        mTxtFollow = (TextView) itemView.findViewById(R.id.tv_follow);
        mTxtFollow.setVisibility(View.VISIBLE);
    }

    public void setOnOperationClickListener(GameForumHoder2.OnOperationClickListener listener) {
        mOnOperationClickListener = listener;
    }

    @Override
    public void setData(ForumInfo data) {
        super.setData(data);
        if (data != null) {
            // mInfo is replaced only for non-null data, so later calls that read mInfo.getId()
            // need a non-null bind to have happened first.
            mInfo = data;
            setmTxtFollow(data.getId());
        }
        // The listener is set again on every bind; it is always this holder.
        mTxtFollow.setOnClickListener(this);
    }

    /**
     * Asks AppManager whether the forum with this id is followed. If so, the button gets the
     * followed text, the open colour and the open drawable. If not, it gets the follow text and
     * the red background but keeps its current text colour.
     */
    public void setmTxtFollow(String id) {
        AppManager mManager = AppManager.getInstance(mActivity);
        if (mManager.isForums(id)) {
            mTxtFollow.setText(mActivity.getThemeString(R.string.followed_txt));
            mTxtFollow.setTextColor(mActivity.getThemeColor(R.color.open_btn_txt));
            mTxtFollow.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.feautred_btn_open));
            isFollow.set(true);
        } else {
            mTxtFollow.setText(mActivity.getThemeString(R.string.app_follow));
            mTxtFollow.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.clean_red_button));
            isFollow.set(false);
        }

    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);

        // Reads mInfo, so it must run after a non-null setData. A followed forum keeps the open
        // colour and ignores the given colour; an unfollowed one is reset to the follow text and
        // background and gets the given colour.
        if (AppManager.getInstance(mActivity).isForums(mInfo.getId())) {
            mTxtFollow.setTextColor(mActivity.getThemeColor(R.color.open_btn_txt));
            isFollow.set(true);
        } else {
            mTxtFollow.setText(mActivity.getThemeString(R.string.app_follow));
            mTxtFollow.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.clean_red_button));
            isFollow.set(false);
            mTxtFollow.setTextColor(color);
        }
    }

    public void setTxtFollowColor(int color) {
        mTxtFollow.setTextColor(color);
    }

    public void setTxtFollowBackground(Drawable drawable) {
        mTxtFollow.setBackgroundDrawable(drawable);
    }

    public void setFollowText(String str) {
        mTxtFollow.setText(str);
    }

    @Override
    public void onClick(View view) {
        // Ignores the tap when CommonUtils.isDoubleClick reports a repeated tap.
        if (CommonUtils.isDoubleClick()) {
            return;
        }
        // When a listener is registered, it takes over the whole click, and none of the network or
        // login checks below run.
        if (mOnOperationClickListener == null) {
            if (MarketApplication.isNetworkDisabled()) {
                mActivity.showToastSafe(R.string.network_inavailable, Toast.LENGTH_SHORT);
                return;
            }
            // With no user name stored, the click opens AccountTransactionsActivity with request
            // code 12 and marks isClick instead of following.
            if (DataPref.getInstance(mActivity).userNameIsEmpty()) {
                Intent intent = new Intent(mActivity, AccountTransactionsActivity.class);
                mActivity.startActivityForResult(intent, 12);
                isClick.set(true);
                return;
            }
            this.performFollowClick();
        } else {
            mOnOperationClickListener.onOperationClick(this);
        }
    }

    /**
     * 模拟点击关注
     */
    public void performFollowClick() {
        // An existing follow is removed only after the confirm dialog; a new follow is added
        // straight away with no dialog.
        if (isFollow.get()) {
            mActivity.showCommonConfirmDialog(
                    R.string.app_follow_cancel,
                    R.string.cancel_follow_forum_msg,
                    R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // If mInfo is null, confirming does nothing.
                            if (mInfo != null) {
                                // The id is appended before the call so that
                                // PathAnalysis.getPath() passed along already includes it.
                                PathAnalysis.append(1342373894L);
                                AppManager.getInstance(mActivity).removeFollowsForum(mActivity, mInfo, PathAnalysis.getPath(), new AppManager.FollowOperateCallBack() {
                                    @Override
                                    public void followSuccessCallBack() {
                                        // The view and the flag change inside runOnUiThread, so
                                        // the callback's own thread does not matter.
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mTxtFollow.setText(mActivity.getThemeString(R.string.app_follow));
                                                mTxtFollow.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.clean_red_button));
                                                mTxtFollow.setTextColor(mActivity.getThemeColor(R.color.featured_btn_txt_new));
                                                isFollow.set(false);
                                            }
                                        });

                                    }

                                    @Override
                                    public void followFailedCallBack() {
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // If removal fails, the flag goes back to followed
                                                // and the button is left as it was.
                                                isFollow.set(true);
                                            }
                                        });

                                    }
                                });
                            }
                        }
                    },
                    null, null);
        } else {
            // Adding uses its own path id and passes mInfo as it is.
            PathAnalysis.append(1342373895L);
            AppManager.getInstance(mActivity).addFollowForums(mActivity, mInfo, PathAnalysis.getPath(), new AppManager.FollowOperateCallBack() {
                @Override
                public void followSuccessCallBack() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTxtFollow.setText(mActivity.getThemeString(R.string.followed_txt));
                            mTxtFollow.setTextColor(mActivity.getThemeColor(R.color.open_btn_txt));
                            mTxtFollow.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.feautred_btn_open));
                            isFollow.set(true);
                        }
                    });

                }

                @Override
                public void followFailedCallBack() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If adding fails, the flag stays unfollowed and the button is
                            // unchanged.
                            isFollow.set(false);
                        }
                    });

                }
            });
        }
    }

    /**
     * Refreshes the button from AppManager first. Only when isLogin is false does it go on: if the
     * forum is already followed it shows a toast, otherwise performFollowClick takes the add
     * branch because isFollow is false. It needs mInfo to be non-null.
     */
    public void setIsFlow(boolean isLogin) {
        this.setmTxtFollow(mInfo.getId());
        if (!isLogin) {
            if (isFollow.get()) {
                mActivity.showToastSafe("已添加关注,请勿重复关注", Toast.LENGTH_SHORT);
            } else {
                performFollowClick();
            }
        }
    }

    public AtomicBoolean getIsClick() {
        return isClick;
    }


    /**
     * Once registered, this receives the holder itself on every tap that is not a double click.
     */
    public interface OnOperationClickListener {
        void onOperationClick(RecyclerView.ViewHolder holder);
    }

}
