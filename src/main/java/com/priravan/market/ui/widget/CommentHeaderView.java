/*
 * Shows a rating header for an app's comments: the count of users who rated, a star bar with a
 * text label for its band, and a send button that switches between modify and commit. setData
 * fills it from a CommentHeaderInfo, and refreshMarkGradeTxt uses the shared isPost flag to decide
 * whether the bar is editable. A click on the button either unlocks the bar or posts the score on
 * a background task. A 200 response updates headerInfo, refreshes the header on the UI thread and
 * saves the comment cache.
 */
package com.priravan.market.ui.widget;

import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.CommentHeaderInfo;
import com.priravan.market.net.protocol.AppCommentSoftMarkGradeProtocol;
import com.priravan.market.ui.DetailCommentView;
import com.priravan.market.ui.MarketBaseActivity;

public class CommentHeaderView extends RelativeLayout implements View.OnClickListener {

	private DetailCommentView commentView;
	private AppInfo mAppInfo;
	private MarketBaseActivity mActivity;

	private TextView mTopTitleNum;
	private RatingBar mTopRating;
	private TextView mTopRatingScore;
	private TextView mTopRatingSend;
	/**
	 * True in commit mode, where the bar is editable and a click posts the score; false in modify
	 * mode, where a click only unlocks the bar.
	 */
	private boolean isPost = false;

	private CommentHeaderInfo headerInfo;

	public CommentHeaderView(DetailCommentView commentView, AppInfo appInfo) {
		super(commentView.getMarketActivity());
		this.commentView = commentView;
		mAppInfo = appInfo;
		mActivity = commentView.getMarketActivity();
		setClickable(false);
		View container = mActivity.inflate(R.layout.comment_header);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mTopTitleNum = (TextView) container.findViewById(R.id.top_title_num);
		mTopRating = (RatingBar) container.findViewById(R.id.top_rating);
		mTopRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar rb, float rating, boolean fromUser) {
				// Picks under one star are raised to 1, because refreshMarkGradeTxt treats 0 as
				// "not rated yet".
				if (rating < 1f) {
					rating = 1f;
				}
				refreshMarkGradeTxt(rating, 2);
			}
		});
		mTopRatingScore = (TextView) container.findViewById(R.id.top_rating_score);
		mTopRatingSend = (TextView) container.findViewById(R.id.top_rating_send);
		refreshSendButton();
		mTopRatingSend.setClickable(true);
		mTopRatingSend.setOnClickListener(this);
		addView(container, params);
	}

	/**
	 * @param rating
	 * @param type
	 *            0 第一次加载数据 1, 提交评分 2, 修改评分或点击评分
	 */
	private void refreshMarkGradeTxt(float rating, int type) {
		// A rating of 0 still shows the five-star label, and on load or after posting it sets the
		// button to commit. Any other rating shows the label for its whole-star band, so 3.5 gives
		// comment_star_3. For types 0 and 1 it also sets modify mode. Type 2 leaves isPost
		// unchanged, so a user change follows the current mode.
		if (rating == 0f) {
			mTopRatingScore.setText(mActivity.getString(R.string.comment_star_5));
			if (type == 1 || type == 0) {
				mTopRatingSend.setText(mActivity.getString(R.string.commit));
				isPost = true;
			}
		} else if (rating > 0f && rating < 1) {
			mTopRatingScore.setText(mActivity.getString(R.string.comment_star_1));
			if (type != 2) {
				mTopRatingSend.setText(mActivity.getString(R.string.modify));
				isPost = false;
			}
		} else if (rating >= 1f && rating < 2) {
			mTopRatingScore.setText(mActivity.getString(R.string.comment_star_1));
			if (type != 2) {
				mTopRatingSend.setText(mActivity.getString(R.string.modify));
				isPost = false;
			}
		} else if (rating >= 2f && rating < 3) {
			mTopRatingScore.setText(mActivity.getString(R.string.comment_star_2));
			if (type != 2) {
				mTopRatingSend.setText(mActivity.getString(R.string.modify));
				isPost = false;
			}
		} else if (rating >= 3f && rating < 4) {
			mTopRatingScore.setText(mActivity.getString(R.string.comment_star_3));
			if (type != 2) {
				mTopRatingSend.setText(mActivity.getString(R.string.modify));
				isPost = false;
			}
		} else if (rating >= 4f && rating < 5) {
			mTopRatingScore.setText(mActivity.getString(R.string.comment_star_4));
			if (type != 2) {
				mTopRatingSend.setText(mActivity.getString(R.string.modify));
				isPost = false;
			}
		} else {
			mTopRatingScore.setText(mActivity.getString(R.string.comment_star_5));
			if (type != 2) {
				mTopRatingSend.setText(mActivity.getString(R.string.modify));
				isPost = false;
			}
		}
		// On load the bar is editable only in commit mode, and a zero score is not written to the
		// bar, so setData can preset it to five stars.
		if (type == 0) {
			// 第一次加载数据 仅在可提交时允许评分
			mTopRating.setEnabled(isPost);
			if (rating == 0f) {
				return;
			}
		} else {
			// In modify mode the bar is locked and keeps its stars; in commit mode it stays
			// enabled and takes the new rating.
			if (!isPost) {
				mTopRating.setEnabled(false);
				return;
			}
			mTopRating.setEnabled(true);
		}
		mTopRating.setRating(rating);
	}

	public void setData(CommentHeaderInfo info) {
		if (info == null) {
			return;
		}
		headerInfo = info;
		mTopTitleNum.setText(mActivity.getString(R.string.comment_user_num, info.getMarkUserNum()));
		refreshMarkGradeTxt(info.getMarkScore(), 0);
		// An unrated app starts with a full five-star bar, since refreshMarkGradeTxt skipped
		// setRating for the zero score.
		if (info.getMarkScore() == 0f) {
			mTopRating.setRating(5f);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_rating_send:
			// Both modify and commit need the app installed; otherwise only a toast appears and
			// the mode is unchanged.
			if (!AppManager.getInstance(mActivity).isInstalled(mAppInfo.getPackageName())) {
				mActivity.showToastSafe(mActivity.getString(R.string.comment_post_star_uninstalled), Toast.LENGTH_SHORT);
				return;
			}
			// 点击提交评分或者修改
			if (!isPost) {
				// 点击修改
				isPost = true;
				// Switching to commit mode sends nothing; the next click posts the bar's current
				// value.
				mTopRating.setEnabled(true);
				mTopRatingSend.setText(mActivity.getString(R.string.commit));
			} else {
				// 点击提交评分
				CommonTaskExecutor.execute(new Runnable() {
					@Override
					public void run() {
						// Runs off the UI thread, so the view updates below go through
						// mActivity.post. A null installed version code is sent as 0.
						final AppCommentSoftMarkGradeProtocol protocol = new AppCommentSoftMarkGradeProtocol(
								mActivity);
						final AppManager mAm = AppManager.getInstance(mActivity);
						Integer ass = mAm.getInstalledVersion(mAppInfo.getPackageName());

						if (ass == null) {
							ass = 0;
						}
						String vc = mAm.getInstalledVersionName(mAppInfo.getPackageName());
						final float score = mTopRating.getRating();
						protocol.setInput(score, mAppInfo.getAid(), ass, vc);
						int response = protocol.request();
						// Any response other than 200 changes nothing and shows no message.
						if (response == 200) {
							// A stored score of 0 marks a first rating, so the rater count grows
							// by one, e.g. 120 becomes 121; changing an earlier rating keeps the
							// count.
							if (headerInfo.getMarkScore() == 0f) {
								headerInfo.setMarkUserNum(headerInfo.getMarkUserNum() + 1);
								mActivity.post(new Runnable() {
									@Override
									public void run() {
										mTopTitleNum.setText(mActivity.getString(R.string.comment_user_num, headerInfo
												.getMarkUserNum()));
									}
								});
							}
							headerInfo.setMarkScore(score);
							mActivity.post(new Runnable() {
								@Override
								public void run() {
									refreshMarkGradeTxt(score, 1);
								}
							});
							mActivity.showToastSafe(mActivity.getString(R.string.post_ok), Toast.LENGTH_SHORT);
							CommonTaskExecutor.execute(new Runnable() {
								@Override
								public void run() {
									if (commentView != null) {
										commentView.saveCache();
									}
								}

							});
						}
						return;
					}
				});
			}
			break;

		default:
			break;
		}
	}

	public void refreshSendButton() {
		if (mTopRatingSend == null) {
			return;
		}
		// Uninstalled apps get the disabled look, but clicks still reach onClick, which answers
		// with a toast.
		if (AppManager.getInstance(mActivity).isInstalled(mAppInfo.getPackageName())) {
			mTopRatingSend.setBackgroundDrawable(mActivity.getResDrawable(R.drawable.feautred_btn_new));
			mTopRatingSend.setTextColor(mActivity.getThemeColorStateList(R.color.featured_btn_txt_new));
		} else {
			mTopRatingSend.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.btn_featured_disable_new));
			mTopRatingSend.setTextColor(mActivity.getThemeColorStateList(R.color.white));
		}
		// Padding is set after the background because a new background drawable can replace the
		// view's padding; this gives 4 dp top and bottom and 12 dp left and right.
		int px1 = mActivity.dip2px(4);
		int px2 = mActivity.dip2px(12);
		mTopRatingSend.setPadding(px2, px1, px2, px1);
	}
}
