/*
 * Builds one list row that shows a yes/no vote for a topic item and handles voting on it. init
 * inflates the row into a RelativeLayout container, finds its child views and gives the two vote
 * buttons equal widths, so it must run before getKey or applyTheme touch any view. getKey fills
 * the row from the item's vote info, and onClick either submits a yes or no vote through the
 * callback or opens a details screen. A reply arrives through VoteResultHandler, which shows a
 * "+1" badge that animates in next to the chosen button and is removed a second later.
 */
package unnamed;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.zhiyoo.PostDetailsActivity;

public class TextPostView extends AsyncIconHolder<TopicItem> implements View.OnClickListener, PageRootView {

    /**
     * Root view handed out by getRootView; every child view is looked up inside it.
     */
    private RelativeLayout container;
    private TextView titleView;
    private TextView nameView;
    private TextView descriptionView;
    private TextView detailView;
    private TextView percentYesView;
    private TextView percentNoView;
    private TextView yesButton;
    private TextView noButton;
    private TextView skipButton;
    private ProgressBar progressBar;
    /**
     * Read only by the container's requestLayout override, where the boxed value is unboxed on
     * each call.
     */
    private Boolean votingLocked = false;

    public interface VoteResultListener {
        void onVoteResult(long postId, int noYesNo);
    }

    public TextPostView(MarketBaseActivity activity, TopicItem t, ListItemController controller) {
        super(activity, t, controller, false);
        init();
    }

    public void init() {
        // The first requestLayout call always goes through and sets the flag; after that, calls
        // are dropped whenever votingLocked is true.
        container = new RelativeLayout(getActivity()) {
            private boolean layoutRequested = false;
            @Override
            public void requestLayout() {
                // once laid out, further layout requests are ignored while voting is locked
                if (layoutRequested && votingLocked) {
                    return;
                }
                layoutRequested = true;
                super.requestLayout();
            }
        };
        // Inflating with the container as root attaches the layout to it, so the findViewById
        // calls below search inside it.
        View.inflate(getActivity(), R.layout.vote_item, container);

        titleView = (TextView) container.findViewById(R.id.title);
        nameView = (TextView) container.findViewById(R.id.name);
        descriptionView = (TextView) container.findViewById(R.id.description);
        detailView = (TextView) container.findViewById(R.id.detail);
        percentYesView = (TextView) container.findViewById(R.id.percentYes);
        percentNoView = (TextView) container.findViewById(R.id.percentNo);
        yesButton = (TextView) container.findViewById(R.id.yesView);
        noButton = (TextView) container.findViewById(R.id.noView);
        skipButton = (TextView) container.findViewById(R.id.skipView);
        progressBar = (ProgressBar) container.findViewById(R.id.votingBar);

        // Yes and no get the same computed width, so they split the row between them.
        RelativeLayout.LayoutParams yesViewLayoutParams = (RelativeLayout.LayoutParams) yesButton.getLayoutParams();
        yesViewLayoutParams.width = this.computeButtonWidth();
        yesButton.setLayoutParams(yesViewLayoutParams);

        RelativeLayout.LayoutParams noViewLayoutParams = (RelativeLayout.LayoutParams) noButton.getLayoutParams();
        noViewLayoutParams.width = this.computeButtonWidth();
        noButton.setLayoutParams(noViewLayoutParams);

        // All three buttons report to this class by default; calling setVoteClickListener again
        // replaces the listener on all three at once.
        this.setVoteClickListener(this);
    }
    
    public void setVoteClickListener(View.OnClickListener listener) {
        yesButton.setOnClickListener(listener);
        noButton.setOnClickListener(listener);
        skipButton.setOnClickListener(listener);
    }

    @Override
    public void onShow() {
    }

    @Override
    public View getRootView() {
        return container;
    }

    /**
     * Screen width minus both outer margins and the gap between the buttons, halved, with 0.5
     * added so the int cast rounds to nearest. For example, (1080 - 24*2 - 16) / 2 = 508.0, which
     * gives 508.
     */
    public int computeButtonWidth() {
        return (int) ((getActivity().getScreenWidth()
                        - getActivity().getDimensionSize(R.dimen.margin_uniform) * 2
                        - getActivity().getDimensionSize(R.dimen.vote_item_margin)
                       ) / 2.0f + 0.5f);
    }
    
    /**
     * Returns without touching any view when the item or its vote info is missing, so the row
     * keeps whatever content it showed before.
     */
    public void getKey() {
        TopicItem summ = getItem();
        
        if (summ == null || summ.getVoteInfo() == null) {
            return;
        }
        
        GiftDetail detail = summ.getVoteInfo();
        
        titleView.setText(summ.getTitle31());
        // The highlight color is used only when canVote is true and the registry reports a real
        // pid for this news id; every other case uses the second color.
        int id = this.canVote() && PostIdRegistry.getInstance(hostActivity).hasRealPid(summ
                .getNewsId()) ? R.color.gift_highlight : R.color.gift_remove_partial_truth;
        titleView.setTextColor(hostActivity.getColorValue(id));
        
        nameView.setText(detail.getName());
        descriptionView.setText(detail.getDescription());
        detailView.setText(detail.getDetail());

        int yesVoteCount = detail.getYesCount();
        int noVoteCount = detail.getNoCount();
        int totalVoteCount = yesVoteCount + noVoteCount;
        Logger.debug("VoteCount: " + detail.getYesCount() + " vs " + detail.getNoCount());
        int percentYes;
        // A total of zero or less shows a 50/50 split and avoids dividing by zero. Otherwise the
        // yes share is rounded: 1 yes and 2 no gives 33.3, which rounds to 33, so no is 67. The
        // two figures always add up to 100.
        if(totalVoteCount <= 0) {
            percentYes = 50;
        } else {
            percentYes = Math.round(yesVoteCount * 100.0f / totalVoteCount);
        }
        int percentNo = 100 - percentYes;
        progressBar.setProgress(percentYes);
        percentYesView.setText(percentYes + "%");
        percentNoView.setText(percentNo + "%");

        int voteStatus = detail.getVoteStatus();
        // Status 1 shows the yes and no buttons. Any other status shows only the skip button.
        // Statuses 0 and 2 set its label, and any other value keeps the label it already had.
        if (voteStatus == 1) {
            yesButton.setVisibility(View.VISIBLE);
            noButton.setVisibility(View.VISIBLE);
            skipButton.setVisibility(View.INVISIBLE);
        } else {
            yesButton.setVisibility(View.INVISIBLE);
            noButton.setVisibility(View.INVISIBLE);
            skipButton.setVisibility(View.VISIBLE);
            switch (voteStatus) {
                case 0:
                    skipButton.setText(R.string.vote_tardy_vote);
                    break;
                case 2:
                    skipButton.setText(R.string.vote_voted);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        TopicItem summ = getItem();

        if (summ == null || summ.getVoteInfo() == null) {
            return;
        }
        GiftDetail detail = summ.getVoteInfo();
        
        // Each vote passes the news id, the chosen option id, the clicked view and a new handler.
        // The callback must be a ListItemCallback, or the cast throws.
        switch (v.getId()) {
            case R.id.yesView:
                ((ListItemCallback) callback).submitVote(summ.getNewsId(),
                                         detail.getYesOptionId(),
                                         v,
                                         new VoteResultHandler());
                break;
            case R.id.noView:
                ((ListItemCallback) callback).submitVote(summ.getNewsId(),
                                         detail.getNoOptionId(),
                                         v,
                                         new VoteResultHandler());
                break;
            // Skip reports a stats event and then opens the details screen with a fixed request
            // code.
            case R.id.skipView:
                StatsReporter.report(25165912L);
                openPostDetails(summ, 3841);
                break;
        }
    }

    /**
     * The post is sent as a CommonInfo built from the summary under "POST_INFO"; the result
     * returns to the activity under the given request code.
     */
    public void openPostDetails(TopicItem summ, int requestCode) {
        Intent intent = new Intent(getActivity(), PostDetailsActivity.class);
        intent.putExtra("POST_INFO", CommonInfo
            .fromSummary(summ));
        getActivity().startActivityForResult(intent, requestCode);
    }

    @Override
    public void onHide() {
    }
    
    /**
     * Compares against the item bound when the reply arrives, so if the row now shows a different
     * post, no badge appears. An option id that matches neither yes nor no is ignored.
     */
    class VoteResultHandler implements VoteResultListener {

        @Override
        public void onVoteResult(long postId, int noYesNo) {
            if (postId == getItem().getNewsId()) {
                if (noYesNo == getItem().getVoteInfo().getYesOptionId()) {
                    showVoteBadge(1, yesButton);
                } else if (noYesNo == getItem().getVoteInfo().getNoOptionId()) {
                    showVoteBadge(2, noButton);
                }
            }
        }

    }

    /**
     * Mode 1 picks the yes color and animation; any other mode picks the no ones. The button's
     * parent must be a RelativeLayout, because the badge is added there beside the button.
     */
    private void showVoteBadge(int mode, View buttonIn) {
        if (buttonIn == null) {
            return;
        }

        RelativeLayout layout = (RelativeLayout) buttonIn.getParent();
        Resources res = getActivity().getResources();

        TextView badge = new TextView(getActivity());
        badge.setText("+1");
        badge.setTextColor(res.getColor(mode == 1 ? R.color.vote_item_yes_background : R.color.vote_item_no_background));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                     RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 2131298032);
        layout.addView(badge, layoutParams);

        Animation inAnim = AnimationUtils.loadAnimation(getActivity(), mode == 1 ? R.anim.vote_badge_in_yes
                                                                      : R.anim.vote_badge_in_no);
        // Starting the animation on the new badge ties its cleanup to the end of that animation.
        inAnim.setAnimationListener(new VoteAnimationListener(badge));
        badge.startAnimation(inAnim);
    }

    class VoteAnimationListener implements Animation.AnimationListener {
        private View target;

        public VoteAnimationListener(View target) {
            this.target = target;
        }

        /**
         * The badge is hidden as soon as the animation ends and detached from its parent 1000 ms
         * later. Any exception during removal is caught, for example when the badge has no parent
         * by then.
         */
        @Override
        public void onAnimationEnd(Animation arg0) {
            if (target != null) {
                target.setVisibility(View.INVISIBLE);
            }
            getActivity().postDelayed2(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((ViewGroup)target.getParent()).removeView(target);
                    } catch (Exception e) {
                    }
                }
            }, 1000L);
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationStart(Animation arg0) {
        }

    }

    /**
     * Title and body text take their colors from the theme, and the skip button's background is
     * tinted with the accent color to match its text.
     */
    @Override
    public void applyTheme(DetailThemeInfo t) {
        titleView.setTextColor(t.getTitleColor());
        nameView.setTextColor(t.getTextColor());
        descriptionView.setTextColor(t.getTextColor());
        detailView.setTextColor(t.getTextColor());
        percentYesView.setTextColor(t.getTextColor());
        percentNoView.setTextColor(t.getTextColor());

        skipButton.setBackgroundDrawable(tintedDrawable(R.drawable.skip_vote_bg_sel, t.getAccentColor()));
        skipButton.setTextColor(t.getAccentColor());
    }

    /**
     * Returns true only when the adapter is a FeatureListAdapter that reports it is refreshing. A
     * null adapter or any other adapter type gives false.
     */
    public boolean canVote() {
        if (getAdapter() == null || !(getAdapter() instanceof FeatureListAdapter)) {
            return false;
        }
        return ((FeatureListAdapter)getAdapter()).isRefreshing();
    }

}
