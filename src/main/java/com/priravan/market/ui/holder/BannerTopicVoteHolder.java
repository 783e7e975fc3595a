/*
 * Shows a topic's two-sided vote as a banner: the title, the description, the two option names,
 * each side's percentage (the left share also drives a progress bar), and either two vote buttons
 * or one status button, depending on the vote state. initView builds and caches the views.
 * setupHolder, changeUITheme and onClick all use those cached views. A vote click hands the topic
 * id and option id to the adapter with a VoteCallBack. On success, that callback floats a coloured
 * "+1" beside the chosen button, hides it when the animation ends and removes it a second later.
 * The status button opens PostDetailsActivity for a result instead.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.LogUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.model.TopicInfo;
import com.priravan.market.model.VoteInfo;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.persist.db.zhiyoo.TablePostLoaded;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.adapter.zhiyoo.IVoteAdapter;
import com.priravan.market.ui.adapter.zhiyoo.VoteAdapterF;
import com.priravan.market.ui.zhiyoo.PostDetailsActivity;

public class BannerTopicVoteHolder extends
		BannerBaseHolder<TopicInfo> implements ImageItem, View.OnClickListener {

	private RelativeLayout mRootView;
	
	private TextView mTvTitle,mTvContent,mTvLeftName,mTvRightName,
		mTvExpired, mTvLeftVote, mTvRightVote, mTvLeftScore,mTvRightScore;
	private ProgressBar mPbScore;
	
	/**
	 * Controls the root's layout requests after its first one: while false, every request goes
	 * through; while true, only the first ever request does.
	 */
	private Boolean mBlockLayout = false;

	public BannerTopicVoteHolder(MarketBaseActivity activity, TopicInfo data, ImageListAdapter adapter) {
		super(activity, data, adapter, false);
		initView();
	}

	public void initView() {
		mRootView = new RelativeLayout(getActivity()) {
			private boolean mLayouted = false;
			@Override
			public void requestLayout() {
				// The first request always passes and sets mLayouted. Later requests pass only
				// while mBlockLayout is false.
				if (!mLayouted || !mBlockLayout) {
					mLayouted = true;
					super.requestLayout();
				}
			}
			
		};
		// The layout is inflated straight into the anonymous root, so every view found below is a
		// descendant of it. setupHolder, changeUITheme and onClick all need these fields to be set
		// here first.
		View.inflate(getActivity(),R.layout.new_style_topic_vote,mRootView);
		mTvTitle = (TextView) mRootView.findViewById(R.id.vote_title);
		mTvContent = (TextView) mRootView.findViewById(R.id.vote_content);
		mTvLeftName = (TextView) mRootView.findViewById(R.id.vote_left_name);
		mTvRightName = (TextView) mRootView.findViewById(R.id.vote_right_name);
		mTvLeftScore = (TextView) mRootView.findViewById(R.id.vote_left_score);
		mTvRightScore = (TextView) mRootView.findViewById(R.id.vote_right_score);
		mTvLeftVote = (TextView) mRootView.findViewById(R.id.vote_left_btn);
		mTvRightVote = (TextView) mRootView.findViewById(R.id.vote_right_btn);
		mTvExpired = (TextView) mRootView.findViewById(R.id.vote_expirated_btn);
		mPbScore = (ProgressBar) mRootView.findViewById(R.id.vote_score_progress);
		
		// Both vote buttons get the same computed width, overriding the layout's value. Their
		// layout params must be RelativeLayout params, or the cast throws.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTvLeftVote.getLayoutParams();
		lp.width = getVoteBtnWidth();
		mTvLeftVote.setLayoutParams(lp);
		lp = (RelativeLayout.LayoutParams) mTvRightVote.getLayoutParams();
		lp.width = getVoteBtnWidth();
		mTvRightVote.setLayoutParams(lp);
		// The holder handles clicks on all three buttons. Passing another listener to
		// setVoteOnClickListener replaces it on all three at once.
		setVoteOnClickListener(this);
	}

	public void setVoteOnClickListener(View.OnClickListener l) {
		mTvLeftVote.setOnClickListener(l);
		mTvRightVote.setOnClickListener(l);
		mTvExpired.setOnClickListener(l);
	}
	@Override
	public View getRootView() {
		return mRootView;
	}
	
	/**
	 * The width is half of what is left of the screen after the banner padding on both sides and
	 * one margin between the buttons, rounded half up. Example: 1080 − 2×24 − 19 = 1013, and
	 * 1013/2 + 0.5 = 507.
	 */
	public int getVoteBtnWidth(){
		int width = getActivity().getScreenWidth()-
				getActivity().getThemeDimensionPixel(R.dimen.forum_scanner_inner_banner_padding)*2
				-getActivity().getThemeDimensionPixel(R.dimen.banner_topic_vote_btn_margin);

		width = (int) (width/2f+0.5f);
		return width;
	}
	
	public void setupHolder() {
		TopicInfo data = getData();
		// If the data or its vote info is null, nothing is updated and the views keep whatever
		// they showed before.
		if(data!=null&&data.getVoteInfo()!=null){
			final VoteInfo voteData = data.getVoteInfo();
			mTvTitle.setText(data.getTitle());
			// The title is dimmed to item_content only when the adapter is a VoteAdapterF that
			// distinguishes read state and the post-loaded table holds this topic's id. Otherwise
			// it uses the normal title colour.
			if (isDistingishReadState() 
					&& TablePostLoaded.getInstance(mActivity).contains(data.getId())) {
				mTvTitle.setTextColor(mActivity.getThemeColor(R.color.item_content));
			} else {
				mTvTitle.setTextColor(mActivity.getThemeColor(R.color.title_text_color));
			}
			mTvContent.setText(voteData.getDescription());
			mTvLeftName.setText(voteData.getLeftTitle());
			mTvRightName.setText(voteData.getRightTitle());
			
			//获取投票总数
			int totalVote = voteData.getVoteLeftCnt()+voteData.getVoteRightCnt();
			LogUtils.d("VoteCount: "+voteData.getVoteLeftCnt()+" vs "+voteData.getVoteRightCnt());
			// The left share is a rounded percentage, and the right side gets the remainder, so
			// the two always sum to 100. Example: 3 vs 5 gives 300/8 = 37.5, which rounds to 38,
			// leaving 62. With no votes at all, both sides show 50.
			int leftScore = totalVote>0?
					Math.round(voteData.getVoteLeftCnt()*100f/totalVote):50;
			int rightScore = 100-leftScore;
			
			mPbScore.setProgress(leftScore);
			mTvLeftScore.setText(leftScore+"%");
			mTvRightScore.setText(rightScore+"%");
			//显示的状态
			if(voteData.getVoteState()==1){
				// State 1 shows both vote buttons and hides the status button, and any other state
				// does the reverse. INVISIBLE keeps the hidden buttons' space in the layout. State
				// 0 sets the expired text and state 2 the already-voted text; any other value
				// leaves the button's previous text.
				mTvLeftVote.setVisibility(View.VISIBLE);
				mTvRightVote.setVisibility(View.VISIBLE);
				mTvExpired.setVisibility(View.INVISIBLE);
			} else {
				mTvLeftVote.setVisibility(View.INVISIBLE);
				mTvRightVote.setVisibility(View.INVISIBLE);
				mTvExpired.setVisibility(View.VISIBLE);
				switch(voteData.getVoteState()){
				case 0:
					mTvExpired.setText(R.string.vote_expirated);
					break;
				case 2:
					mTvExpired.setText(R.string.vote_been_voted);
					break;
				}
			}
		}
	}
	@Override
	public void changeUITheme(DetailThemeInfo themeInfo) {
		// Only the texts and the status button are re-themed. Its hollow background is tinted with
		// the theme's button colour through getUIThemeDrawable, and its text gets the same colour.
		// The two vote buttons are left untouched.
		mTvTitle.setTextColor(themeInfo.getTitleColor());
		mTvContent.setTextColor(themeInfo.getDesColor());
		mTvLeftName.setTextColor(themeInfo.getDesColor());
		mTvRightName.setTextColor(themeInfo.getDesColor());
		mTvLeftScore.setTextColor(themeInfo.getDesColor());
		mTvRightScore.setTextColor(themeInfo.getDesColor());
		mTvExpired.setBackgroundDrawable(getUIThemeDrawable(R.drawable.btn_hollow_download_bg, themeInfo.getButtonColor()));
		mTvExpired.setTextColor(themeInfo.getButtonColor());
	}
	/**
	 * Only a VoteAdapterF can turn read-state dimming on; a null or any other adapter yields
	 * false.
	 */
	public boolean isDistingishReadState() {
		if (getAdapter() != null 
				&& getAdapter() instanceof VoteAdapterF) {
			return ((VoteAdapterF)getAdapter()).isDistingishReadState();
		} else {
			return false;
		}
	}
	
	@Override
	public void loadImages() {
		
	}
	@Override
	public void cancelLoadImages() {
		
	}

	@Override
	public void onClick(View v) {
		TopicInfo data = getData();
		if(data!=null&&data.getVoteInfo()!=null){
			final VoteInfo voteData = data.getVoteInfo();
			switch(v.getId()){
			// A vote click passes the topic id, the option id, the clicked view and a fresh
			// callback to the adapter. The adapter must implement IVoteAdapter, or the cast throws
			// ClassCastException.
			case R.id.vote_left_btn:
				((IVoteAdapter)mAdapter).performVote(data.getId(),voteData.getLeftId(),v, new VoteCallBack());
				break;
			case R.id.vote_right_btn:
				((IVoteAdapter)mAdapter).performVote(data.getId(),voteData.getRightId(),v, new VoteCallBack());
				break;
			case R.id.vote_expirated_btn:
				// The status button records a path-analysis entry before opening the post details.
				PathAnalysis.append(25165912L);
				startActivityForResult(data, 3841);
				break;
			}
			
		}
	}
	
	/**
	 * The topic is converted by CommonInfo.toCommonInfo and put under "POST_INFO". The resultCode
	 * argument is what the activity's startActivityForResult receives as its request code.
	 */
	public void startActivityForResult(TopicInfo info, int resultCode) {
		Intent postDetailINtent = new Intent(getActivity(), PostDetailsActivity.class);
		postDetailINtent.putExtra(
				"POST_INFO",
				CommonInfo.toCommonInfo(info));
		getActivity().startActivityForResult(postDetailINtent,
				resultCode);
	}
	
	/**
	 * The vote adapter calls this after a vote succeeds, passing the topic and the option that
	 * were voted for.
	 */
	public interface IVoteCallback{
		void onVoteSuccess(long topicId, int optionId);
	}
	
	class VoteCallBack implements IVoteCallback{
		@Override
		public void onVoteSuccess(long topicId, int optionId) {
			// The check is against the holder's current data. A success for a topic this holder no
			// longer shows, or for an option matching neither side, plays no animation.
			if (topicId == getData().getId()) {
				if (optionId == getData().getVoteInfo().getLeftId()) {
					startVoteAnimation(1, mTvLeftVote);
				} else if (optionId == getData().getVoteInfo().getRightId()) {
					startVoteAnimation(2, mTvRightVote);
				}
			}
			
		}
	}
	
	/**
	 * The "+1" is added to the button's parent, which must be a RelativeLayout, and is
	 * bottom-aligned with the vote_names view. Type 1 uses the left colour and animation; any
	 * other value uses the right ones. A null view does nothing.
	 */
	private void startVoteAnimation(int type, View view) {
		if (view == null) {
			return;
		}
		RelativeLayout parent = (RelativeLayout) view.getParent();
		Resources res = getActivity().getResources();
		
		TextView v = new TextView(getActivity());
		v.setText("+1");
		v.setTextColor(res.getColor(type == 1? R.color.vote_left_color : R.color.vote_right_color));
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.vote_names);
		parent.addView(v, rlp);
		
		Animation aa = AnimationUtils.loadAnimation(getActivity(), 
				type == 1 ? R.anim.vote_success_left : R.anim.vote_success_right);
		// The listener keeps the "+1" view so it can hide and detach it once the animation
		// finishes.
		VoteAnimationListener listener = new VoteAnimationListener(v);
		aa.setAnimationListener(listener);
		v.startAnimation(aa);
		
	}

	private class VoteAnimationListener implements Animation.AnimationListener {

		private View v;
		public VoteAnimationListener(View v) {
			this.v = v;
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// The view is hidden as soon as the animation ends, and its removal from the parent is
			// posted to run 1000 ms later. If it has no parent by then, the exception is caught
			// and ignored.
			if (v != null) {
				v.setVisibility(View.INVISIBLE);
			}
			getActivity().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					try {
						((ViewGroup) v.getParent()).removeView(v);
					} catch (Exception e) {
						
					}
				}
			}, 1000);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
	}
}
