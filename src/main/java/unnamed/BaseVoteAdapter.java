/*
 * Recycler adapter base that shows vote items and runs a two-sided vote on each. Binding caches
 * each item by id so later results can find it. A click on a side goes to
 * onItemActionWithCallback, which either sends the vote off the main thread and applies the result
 * through onItemAction on the activity thread, or, for an anonymous user, opens the account screen
 * and keeps the vote in static pending fields that onReset replays. onItemAction changes the
 * cached item's counts and state, floats a "+1" badge and rebinds the whole list.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.model.zhiyoo.ViewTypeInfo;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.zhiyoo.PostDetailsActivity;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BaseVoteAdapter extends BaseRecyclerListAdapter<ViewTypeInfo> implements ListItemCallback {

    /**
     * Pending vote is static, so it is shared by every adapter instance and survives this one;
     * its view is held weakly, so a closed screen is not kept in memory. onReset replays it only
     * when all three fields are set and the view is still there.
     */
    private static long pendingId = -1;
    private static int pendingPosition = -1;
    private static WeakReference<View> pendingView;
    /**
     * Items by info id, filled in bindDataViewHolder and read by findInfo, so a result for an item
     * never bound here is ignored.
     */
    private LongSparseArray<CommonInfo> infoCache = new LongSparseArray<>(10);
    private int voteType;

    @Override
    public int getDataViewType(int position) {
        return ((ViewTypeInfo) getDataList().get(position)).getViewType();
    }

    public BaseVoteAdapter(MarketBaseActivity activity, List<ViewTypeInfo> dataList) {
        super(activity, dataList);
    }

    /**
     * Every data type gets the same vote row, item_vote inflated into a padded NoPressLayout.
     */
    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout view = new NoPressLayout(context);
        int padding = activity.getDimenPixelSize(R.dimen.post_grid_padding);
        view.setPadding(padding, 0, padding, 0);
        view.setBackgroundResource(R.drawable.background_window);
        getActivity().inflateView(R.layout.item_vote, view, true);
        return new VoteHolder(view, getActivity());
    }

    /**
     * A new VoteClickListener is made on each bind, so clicks carry the item bound now and not one
     * a recycled holder showed before; the cast assumes every data item here is a CommonInfo.
     */
    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
        CommonInfo info = (CommonInfo) getDataList().get(position);
        infoCache.put(info.getInfoId(), info);
        VoteHolder voteHolder = (VoteHolder) holder;
        VoteClickListener voteClickListener = new VoteClickListener(info);
        voteHolder.bindInfo(info);
        voteHolder.setVoteClickListener(voteClickListener);
    }

    @Override
    public void onItemActionWithCallback(final long itemId, final int position, final View view, final TextPostView.VoteResultListener callback) {
        // A click that ViewUtils judges repeated, with a window of 1000, is dropped before the
        // login check.
        if (ViewUtils.isRepeatedClick(1000)) {
            return;
        }
        // checkLogin returns true when isAnonymous is false, so the vote runs
        // on that branch and the pending vote is stored on the other.
        if (checkLogin()) {
            // A vote that goes ahead clears any pending one, so onReset will not send it again.
            pendingId = -1;
            pendingPosition = -1;
            pendingView = null;
            // Reports one of three event codes for the three known vote types, and 0 for any other
            // type.
            StatsReporter.report(getVoteType() == 16748545 ? 1342373893
                    : getVoteType() == 16748546 ? 1342570497
                    : getVoteType() == 16748547 ? 1342701569 : 0);
            final LoadingDialog dialog = new LoadingDialog(activity);
            dialog.setCancelable(false);
            dialog.setMessage(R.string.dialog_vote);
            dialog.show();
            // The request blocks, so it runs on the background executor while a dialog the user
            // cannot cancel is shown.
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    VoteTask voteTask = new VoteTask(activity);
                    voteTask.setPath(StatsReporter.getPath());
                    final int result = voteTask.setParams(itemId, position).request();
                    dialog.dismissSafely();
                    // Result handling touches views and adapter data, so it is posted back to the
                    // activity. 200 passes the chosen side id on, 505 passes 0, which resets the
                    // vote state, and 506 passes -1, which marks the item voted without adding a
                    // count; any other code only logs.
                    activity.post2(new Runnable() {
                        @Override
                        public void run() {
                            if (result == 200) {
                                onItemAction(itemId, position, view);
                            } else if (result == 505) {
                                onItemAction(itemId, 0, view);
                            } else if (result == 506) {
                                onItemAction(itemId, -1, view);
                            } else {
                                Logger.e("啊，VoteAdapter -> performVote 异常了");
                            }
                        }
                    });
                }
            });
        } else {
            // Kept for onReset; the view is held weakly so it can be collected if its screen goes
            // away.
            pendingId = itemId;
            pendingPosition = position;
            pendingView = new WeakReference<View>(view);
        }
    }

    private CommonInfo findInfo(long infoId) {
        return this.infoCache.get(infoId, null);
    }

    /**
     * The replay passes the login check again, so a user who is still anonymous is sent to the
     * account screen once more.
     */
    @Override
    public void onReset() {
        View view = pendingView != null ? pendingView.get() : null;
        if (pendingId >= 0 && pendingPosition >= 0 && view != null) {
            onItemActionWithCallback(pendingId, pendingPosition, view, null);
        }
    }

    /**
     * Checks run in order, so a side id equal to 0 or -1 is treated as that side. Example: with
     * left id 3 and position 3, the state becomes 2, the left count rises by one and a
     * left-colored badge floats. The whole list is rebound because only the item id is known here,
     * not its row.
     */
    @Override
    public void onItemAction(long itemId, int position, View view) {
        Logger.d("refreshVoteData:" + itemId + "," + position);
        CommonInfo info = findInfo(itemId);
        if (info == null) {
            return;
        }
        if (position == info.getVoteLeftId()) {
            info.setVoteState(2);
            info.setVoteLeftCount(info.getVoteLeftCount() + 1);
            showScoreBadge(1, view);

        } else if (position == info.getVoteRightId()) {
            info.setVoteState(2);
            info.setVoteRightCount(info.getVoteRightCount() + 1);
            showScoreBadge(2, view);
        } else if (position == 0) {
            info.setVoteState(0);
        } else if (position == -1) {
            info.setVoteState(2);
        } else {
            Logger.e("啊，VoteAdapter refreshVoteData有问题了");
        }
        notifyDataSetChanged();
    }

    protected void openPostDetails(int requestCode, CommonInfo info) {
        Intent intent = new Intent(getActivity(), PostDetailsActivity.class);
        intent.putExtra("POST_INFO", info);
        getActivity().startActivityForResult(intent, requestCode);
    }

    /**
     * Left and right pass the item id and that side's vote id as the position; reply and any other
     * view open post details with request code 3841.
     */
    class VoteClickListener implements View.OnClickListener {

        private CommonInfo info;

        public VoteClickListener(CommonInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.left_vote:
                    onItemActionWithCallback(info.getInfoId(), info.getVoteLeftId(), v, null);
                    break;
                case R.id.right_vote:
                    onItemActionWithCallback(info.getInfoId(), info.getVoteRightId(), v, null);
                    break;
                case R.id.reply:
                    openPostDetails(3841, info);
                    if (getVoteType() == 16748545 || getVoteType() == 16748546) {
                        break;
                    }
                    getVoteType();
                    break;
                default:
                    if (getVoteType() != 16748545 && getVoteType() != 16748546) {
                        getVoteType();
                    }
                    openPostDetails(3841, info);
                    break;
            }
        }
    }

    /**
     * Anonymous users are sent to the account screen and get false; all others get true with no
     * screen change.
     */
    private boolean checkLogin() {
        if (AppPrefs.getInstance(activity).isAnonymous()) {
            Intent intent = new Intent(activity, AccountTransactionsActivity.class);
            activity.startActivity(intent);
            return false;
        } else {
            return true;
        }
    }

    public int getVoteType() {
        return voteType;
    }

    /**
     * vote's parent must be a RelativeLayout, since it is cast to one and the badge is added
     * there, aligned to the bottom of R.id.vote. voteType 1 means left and any other value right,
     * which picks the color and the x place.
     */
    private void showScoreBadge(final int voteType, View vote) {

        if (vote == null) {
            return;
        }

        final RelativeLayout container = (RelativeLayout) vote.getParent();
        Resources resources = activity.getResources();

        final TextView textView = new TextView(activity);
        textView.setText("+1");
        textView.setTextColor(resources.getColor(voteType == 1 ? R.color.vote_left_bg : R.color.vote_right_bg));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.vote);
        container.addView(textView, params);
        int contentViewWidth = container.getMeasuredWidth();
        // The x place is a share of the container's measured width: a width of 1000 puts a left
        // badge at 200 and a right one at 700. Both translationX values are the same, so x stays
        // fixed while y moves.
        final int targetTransX = voteType == 1 ? contentViewWidth * 20 / 100 : contentViewWidth * 70 / 100;

        // Over 1000 ms the badge rises 50 px and fades to 0.3 alpha.
        ObjectAnimator2 translate = ObjectAnimator2.ofFloat(textView, "translationY", new float[]{0.0F, -50.0F});
        ObjectAnimator2 translateX = ObjectAnimator2.ofFloat(textView, "translationX", new float[]{targetTransX, targetTransX});
        ObjectAnimator2 alpha = ObjectAnimator2.ofFloat(textView, "alpha", new float[]{1.0F, 0.3F});
        AnimatorSet2 set = new AnimatorSet2();
        set.add(translate).add(translateX).add(alpha);
        set.setDuration(1000L);
        set.addListener(new AnimatorListener2() {
            @Override
            public void onAnimationEnd(Animator2 animation) {
                // Hidden at once, then detached a second later; the catch covers a badge whose
                // parent is already gone.
                textView.setVisibility(View.INVISIBLE);
                activity.postDelayed2(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ((ViewGroup) textView.getParent()).removeView(textView);
                        } catch (Exception e) {
                            Logger.e("啊，VoteAdapter onAnimationEnd事件异常了");
                        }
                    }
                }, 1000L);

            }
        });
        set.start();
    }

    class NoPressLayout extends RelativeLayout {

        public NoPressLayout(Context context) {
            super(context);
        }

        // Pressed state is not passed on to the children.
        @Override
        protected void dispatchSetPressed(boolean pressed) {

        }
    }
}
