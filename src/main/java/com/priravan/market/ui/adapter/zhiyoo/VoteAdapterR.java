/*
 * Shows two-choice vote cards in a RecyclerView and sends votes to the server. Binding a row
 * records its CommonInfo by id in mVoteData, which refreshVoteData later uses to update counts and
 * state once a vote reply arrives on the UI thread. A vote from a signed-out user opens the
 * account screen and is parked in static fields, and continueVote replays it on return. A counted
 * vote also floats a fading "+1" over the chosen side.
 */
package com.priravan.market.ui.adapter.zhiyoo;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.ralrenex.market.R;

import com.priravan.common.util.CommonUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.model.zhiyoo.ViewTypeInfo;
import com.priravan.market.net.protocol.zhiyoo.VoteProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.BannerTopicVoteHolder;
import com.priravan.market.ui.holder.zhiyoo.VoteHolder;
import com.priravan.market.ui.widget.MarketProgressDialog;
import com.priravan.market.ui.widget.recycler.MarketRecyclerViewAdapter;
import com.priravan.market.ui.zhiyoo.PostDetailsActivity;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class VoteAdapterR extends MarketRecyclerViewAdapter<ViewTypeInfo> implements IScenario, IVoteAdapter {


    /**
     * Vote states written into CommonInfo by refreshVoteData: expired after a 505 reply, done
     * after a counted or repeated vote.
     */
    public static final int VOTE_STATE_EXPIRATED = 0;
    public static final int VOTE_STATE_ENABLE = 1;
    public static final int VOTE_STATE_DID = 2;

    public static final int VIEW_TYPE_VOTE = 3;
    public static final int VIEW_TYPE_NORMAL = 4;
    /**
     * Selects which path id performVote appends; it is 0 until setScenario is called, and an
     * unmatched value appends path 0.
     */
    private int mScenarioType;
    /**
     * These are static, so a pending vote is shared across instances; its View is held weakly,
     * so a closed screen is not kept in memory.
     */
    private static long sTid = -1;
    private static int sChoiceId = -1;
    private static WeakReference<View> sClickedView = null;

    /**
     * Rows seen by bindItemHolder, keyed by post id; only rows bound at least once can be updated
     * by refreshVoteData. The capacity of 10 is only the starting size.
     */
    private LongSparseArray<CommonInfo> mVoteData;

    public VoteAdapterR(MarketBaseActivity activity, List<ViewTypeInfo> data) {
        super(activity, data);
        mVoteData = new LongSparseArray<CommonInfo>(10);
    }

    @Override
    public int getItemType(int location) {
        // Takes the view type from the data item itself.
        ViewTypeInfo typeInfo = getData()
                .get(location);
        return typeInfo.getViewType();
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Every row is built as a vote row, whatever viewType is passed; the custom layout keeps a
        // press on the row from showing the child buttons as pressed.
        RelativeLayout voteView = new NoAffectDrawableStateToChildRelativeLayout(mContext);
        int leftPadding = mActivity
                .getDimensionPixel(R.dimen.recommend_margin_left);
        voteView.setPadding(leftPadding,0,leftPadding,0);
        voteView.setBackgroundResource(R.drawable.bg_sel_list_item);
        getActivity().inflate(R.layout.item_vote, voteView, true);
        return new VoteHolder(voteView, getActivity());
    }

    @Override
    protected void bindItemHolder(RecyclerView.ViewHolder holder, int position, int itemType) {
        // Expects every data item to be a CommonInfo; the cast fails otherwise.
        CommonInfo data = (CommonInfo) getData().get(position);

        // Recorded on each bind so a later vote reply can find this row by id; rebinding the same
        // id replaces the entry.
        mVoteData.put(data.getId(), data);

        VoteHolder voteHolder = (VoteHolder) holder;
        // A new listener per bind captures this row's data, so a recycled holder never votes for
        // the row it showed before.
        VoteOnClickListener listener = new VoteOnClickListener(data);

        voteHolder.setData(data);

        voteHolder.setVoteOnClickListener(listener);
    }

    /*
     * 提交投票
     */
    public void performVote(final long tid, final int choiceId, final View v,
                            final BannerTopicVoteHolder.IVoteCallback callback) {
        // Taps within 1000 ms of the previous one are dropped before any login check.
        if (CommonUtils.isDoubleClick(1000)) {
            return;
        }
        if (checkLogin()) {
            // A signed-in vote clears any parked vote, so continueVote cannot replay it a second
            // time.
            sTid = -1;
            sChoiceId = -1;
            sClickedView = null;
            int path = 0;
            if (getScenario() == 16748545) {
                path = 1342373893;
            } else if (getScenario() == 16748546) {
                path = 1342570497;
            } else if (getScenario() == 16748547) {
                path = 1342701569;
            }

            PathAnalysis.append(path);
            // The non-cancelable dialog blocks further taps until the request ends.
            final MarketProgressDialog porcessDialog = new MarketProgressDialog(
                    mActivity);
            porcessDialog.setCancelable(false);
            porcessDialog.setText(R.string.comment_sending);
            porcessDialog.show();

            CommonTaskExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    VoteProtocol protocol = new VoteProtocol(mActivity);
                    protocol.setPath(PathAnalysis.getPath());
                    // Runs on the executor's thread; the reply is handled through mActivity.post
                    // because refreshVoteData touches views.
                    final int code = protocol.setInput(tid, choiceId).request();

                    porcessDialog.dismissSafe();

                    mActivity.post(new Runnable() {

                        @Override
                        public void run() {
                            // Reply codes map to refreshVoteData choices: 200 applies the chosen
                            // side, 505 passes 0 to mark the vote expired, and 506 passes -1 to
                            // mark it already done; any other code is only logged.
                            if (code == 200) {

                                refreshVoteData(tid, choiceId, v);

                            } else if (code == 505) {

                                refreshVoteData(tid, 0, v);

                            } else if (code == 506) {

                                refreshVoteData(tid, -1, v);

                            } else {
                                LogUtils.e("\u554a\uff0cVoteAdapter -> performVote \u5f02\u5e38\u4e86");
                            }
                        }
                    });

                }
            });
        } else {
            // 如果没登陆，记录下投票的参数
            sTid = tid;
            // checkLogin has already opened the account screen; these values let continueVote
            // resend the same vote on return.
            sChoiceId = choiceId;
            sClickedView = new WeakReference<View>(v);
        }
    }

    private CommonInfo findDataById(long tid) {
        // Returns null when the post was never bound.
        CommonInfo value = mVoteData.get(tid, null);
        return value;
    }

    /*
     * 跳转回来之后继续投票
     */
    public void continueVote() {
        // The vote is replayed only if a valid pending id, choice and view were saved and the view
        // is still there. The callback is always null.
        View view = sClickedView != null ? sClickedView.get() : null;
        if (sTid >= 0 && sChoiceId >= 0 && view != null) {
            performVote(sTid, sChoiceId, view, null);
        }
    }

    /**
     * 刷新投票的View
     *
     * @param choiceId
     * @param view
     */
    public void refreshVoteData(long tid, int choiceId, View view) {
        LogUtils.d("refreshVoteData:" + tid + "," + choiceId);
        // Unknown ids are ignored and nothing is refreshed.
        CommonInfo data = findDataById(tid);
        if (data == null) {
            return;
        }

        // Left and right ids are tested before the special values 0 and -1. Example: a 200 reply
        // for the left choice sets the state to done, raises the left count from 12 to 13 and
        // floats "+1" over the left side.
        if (choiceId == data.getVoteLeftId()) {

            // 如果是左边投票就刷新左边的票数
            data.setVoteState(VOTE_STATE_DID);
            data.setVoteLeftCount(data.getVoteLeftCount() + 1);
            startVoteAnimation(1, view);
        } else if (choiceId == data.getVoteRightId()) {

            // 右边投票就刷新右边的票数
            data.setVoteState(VOTE_STATE_DID);
            data.setVoteRightCount(data.getVoteRightCount() + 1);
            startVoteAnimation(2, view);
        } else if (choiceId == 0) {
            data.setVoteState(VOTE_STATE_EXPIRATED);
        } else if (choiceId == -1) {
            // 重复投票
            data.setVoteState(VOTE_STATE_DID);
        } else {
            LogUtils.e("\u554a\uff0cVoteAdapter refreshVoteData\u6709\u95ee\u9898\u4e86");
        }

        // Rebinds all rows so the holders show the new counts and state.
        notifyDataSetChanged();

    }

    private class VoteOnClickListener implements View.OnClickListener {
        private CommonInfo data;

        public VoteOnClickListener(CommonInfo data) {
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            // The left and right buttons vote for their side; the expired button and any other
            // clicked view open the post details for a result with request code 3841.
            switch (v.getId()) {
                case R.id.vote_left_btn:
                    performVote(data.getId(), data.getVoteLeftId(), v, null);
                    break;

                case R.id.vote_right_btn:
                    performVote(data.getId(), data.getVoteRightId(), v, null);
                    break;

                case R.id.vote_expirated_btn:

                    // 结束的投票相当于进入详情页查看投票结果
                    startActivityForResult(3841, data);
                    break;

                default:
                    startActivityForResult(3841, data);
                    break;
            }

        }
    }

    /**
     * Opens PostDetailsActivity for a result, passing the post as the POST_INFO extra.
     */
    protected void startActivityForResult(int request_code, CommonInfo data) {
        Intent intent = new Intent(getActivity(),
                PostDetailsActivity.class);
        intent.putExtra("POST_INFO", (CommonInfo) data);
        getActivity().startActivityForResult(intent, request_code);
    }

    private boolean checkLogin() {

        // An empty user name counts as signed out: the account screen is started, and false tells
        // performVote to park the vote.
        if (DataPref.getInstance(mActivity).userNameIsEmpty()) {
            Intent intent = new Intent(mActivity,
                    AccountTransactionsActivity.class);
            mActivity.startActivity(intent);

            return false;

        } else {
            return true;
        }
    }

    @Override
    public void setScenario(int scenario) {
        mScenarioType = scenario;

    }

    @Override
    public int getScenario() {
        return mScenarioType;
    }

    /**
     * 启动数字跳动的动画
     *
     * @param clickView
     */
    private void startVoteAnimation(int side, View clickView) {

        // With no view passed in, the counts still change but nothing animates.
        if (clickView == null) {
            return;
        }
        // The clicked button's parent must be a RelativeLayout, since the "+1" is placed with
        // RelativeLayout rules aligned to vote_names.
        RelativeLayout parentView = (RelativeLayout) clickView.getParent();

        Resources res = mActivity.getResources();
        // create number, this makes the animation graphic
        final TextView tv = new TextView(mActivity);
        tv.setText("+1");
        tv.setTextColor(res
                .getColor(side == 1 ? R.color.vote_left_color : R.color.vote_right_color));
        RelativeLayout.LayoutParams animLayoutParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        animLayoutParam.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.vote_names);

        // add number-text to parent, we need it for animation
        parentView.addView(tv, animLayoutParam);

        // 按父布局宽度的比例计算数字的横向位置
        int number_x =  parentView.getMeasuredWidth()*(side==1?20:70)/100;
        // Worked example: a parent measured at 1000 px puts the label at x = 200 for the left side
        // or 700 for the right; it then rises 50 px and fades from full to 0.3 opacity over one
        // second.
        ObjectAnimator transAnimY = ObjectAnimator.ofFloat(tv, "translationY",
                0, -50);
        ObjectAnimator transAnimX = ObjectAnimator.ofFloat(tv, "translationX",
                number_x, number_x);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(tv, "alpha", 1f,
                0.3f);
        AnimatorSet set = new AnimatorSet();
        set.play(transAnimY).with(transAnimX).with(alphaAnim);
        set.setDuration(1 * 1000);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden at once, then removed a second later; the removal is wrapped because the
                // label may have lost its parent by then.
                tv.setVisibility(View.INVISIBLE);
                mActivity.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ((ViewGroup) tv.getParent()).removeView(tv);
                        } catch (Exception e) {
                            LogUtils.e("\u554a\uff0cVoteAdapter onAnimationEnd\u4e8b\u4ef6\u5f02\u5e38\u4e86");
                        }
                    }
                }, 1 * 1000);

            }

        });
        set.start();
    }

    private class NoAffectDrawableStateToChildRelativeLayout extends
            RelativeLayout {

        public NoAffectDrawableStateToChildRelativeLayout(Context context) {
            super(context);
        }

        /**
         * Ignoring the pressed state keeps the vote buttons from lighting up when the whole row is
         * pressed, while the row's own background still shows it.
         */
        @Override
        protected void dispatchSetPressed(boolean pressed) {
            // Do nothing.
        }
    }
}
