/*
 * Builds a one-row header card for a subject with three side-by-side sections: a topic icon with
 * the title, a comment section and a like section with a count. A hidden red "+1" floats over the
 * top-right corner. bindSubject fills the texts and the like icon from the card's subject. The
 * setters skip null views and empty text, so they do nothing before inflateCardView has built the
 * row. A click on the comment section scrolls to the comments or opens the comments list. A click
 * on the like section marks the subject liked locally, raises the count, plays the +1 and sends
 * the like request on a background thread.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.model.SubjectInfoNew;
import com.priravan.market.ui.CommentsListActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SpecialSubDetailNewActivity;
import com.priravan.market.ui.SpecialSubDetailNewWapActivity;

public class SubjectHeaderView extends CardHolder<SubjectCommentList> implements
        View.OnClickListener {

	private TextView titleView;
	private TextView descriptionView;
	private TextView countView;
	private ImageView likeIcon;
	private TextView plusOneView;

	public SubjectHeaderView(MarketBaseActivity activity,
			SubjectCommentList comment) {
		super(activity, comment, null);
	}

	/**
	 * Null or empty text keeps the previous title instead of clearing it.
	 */
	public void setTitle(String title) {
		if (titleView == null || StringUtils.isEmpty((CharSequence) title)) {
			return;
		}
		titleView.setText(title);
	}

	public void setDescription(String description) {
		if (descriptionView == null || StringUtils.isEmpty((CharSequence) description)) {
			return;
		}
		descriptionView.setText(description);
	}

	/**
	 * Null or empty text keeps the previous count.
	 */
	public void setCount(String count) {
		if (descriptionView == null || StringUtils.isEmpty((CharSequence) count)) {
			return;
		}
		countView.setText(count);
	}

	/**
	 * The not-liked drawable is also the icon's starting background from inflateCardView.
	 */
	public void setLikedState(boolean isLiked) {
		if (likeIcon == null) {
			return;
		}
		Drawable drawable;
		if (isLiked) {
			drawable = getActivity6().getThemeDrawable(2131231479);
		} else {
			drawable = getActivity6().getThemeDrawable(2131231480);
		}
		likeIcon.setBackgroundDrawable(drawable);
	}

	/**
	 * The card data must be non-null. The description shows the formatted getCount value, and the
	 * count view shows the formatted getEndTime value, which the like click increments. Nothing is
	 * bound when the subject is null.
	 */
	public void bindSubject() {
		SubjectCommentList subjectList = getData3();
		SubjectInfoNew subject = subjectList.getSubjectInfo();
		if (subject != null) {
			setTitle(subject.getDetailUrl());
			setDescription(getActivity6().getThemeString(
					2131559514,
					SubjectBannerHolder.formatCount(subject.getCount())));
			setCount(getActivity6().getThemeString(
					2131559513,
					SubjectBannerHolder.formatCount(subject.getEndTime())));
			setLikedState(subject.isFeatured());
		}
	}

	public void onSelectionChanged(boolean isSelected) {

	}

	/**
	 * When the data is null, an empty frame is returned and every view field stays null, which the
	 * setters guard against.
	 */
	@Override
	protected View inflateCardView() {

		RelativeLayout frameRootLayout = new RelativeLayout(getActivity6());
		SubjectCommentList subject = getData3();
		if (subject != null) {
			RelativeLayout rootLayout = new RelativeLayout(getActivity6());
			rootLayout.setBackgroundColor(Color.WHITE);

			AppSessionState.getInstance();
			// Used as the side length of every icon, not as padding.
			int iconPadding = getActivity6().dpToPx(15.0F);
			// Width of the title and comment sections: a third of the screen's short side minus
			// one icon. For example, a 1080 px short side and a 45 px icon give 315 px.
			int section3Width = AppSessionState.screenShortSide / 3 - iconPadding;
			int section1Id = 100;// 随便定义一个id
			ImageView topicIcon = new ImageView(getActivity6());
			topicIcon.setId(section1Id);
			Drawable drawable = getActivity6().getThemeDrawable(
					2131231336);
			topicIcon.setBackgroundDrawable(drawable);
			RelativeLayout.LayoutParams topicLp = new RelativeLayout.LayoutParams(
					iconPadding, iconPadding);
			topicLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			topicLp.addRule(RelativeLayout.CENTER_VERTICAL);
			rootLayout.addView(topicIcon, topicLp);

			titleView = new TextView(getActivity6());
			titleView.setId(R.id.first_comment);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getActivity6().getDimenPixelSize(2131165313));
			int color1 = getActivity6().getThemeColor(2131099715);
			titleView.setTextColor(color1);
			titleView.setSingleLine();
			titleView.setEllipsize(TextUtils.TruncateAt.END);
			titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams section1LvParams = new RelativeLayout.LayoutParams(
					section3Width, RelativeLayout.LayoutParams.MATCH_PARENT);
			section1LvParams.addRule(RelativeLayout.RIGHT_OF, topicIcon.getId());
			section1LvParams.addRule(RelativeLayout.CENTER_VERTICAL);
			section1LvParams.leftMargin = getActivity6().dpToPx(4.0F);
			rootLayout.addView(titleView, section1LvParams);

			RelativeLayout section2Layout = new RelativeLayout(getActivity6());
			section2Layout.setId(R.id.second_comment);
			// The whole comment section is the click target; onClick identifies it by
			// R.id.second_comment.
			section2Layout.setOnClickListener(this);
			// Ids 101, 103 and 1 need only be unique among siblings, since RIGHT_OF and LEFT_OF
			// rules resolve within one RelativeLayout.
			int section2Id = 101;
			ImageView commentIcon = new ImageView(getActivity6());
			commentIcon.setId(section2Id);
			drawable = getActivity6().getThemeDrawable(2131231355);
			commentIcon.setBackgroundDrawable(drawable);
			RelativeLayout.LayoutParams section2LvParams = new RelativeLayout.LayoutParams(
					iconPadding, iconPadding);
			section2LvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			section2LvParams.addRule(RelativeLayout.CENTER_VERTICAL);
			section2Layout.addView(commentIcon, section2LvParams);

			descriptionView = new TextView(getActivity6());
			descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getActivity6().getDimenPixelSize(2131165313));
			descriptionView.setTextColor(getActivity6().getThemeColor(2131099715));
			descriptionView.setSingleLine();
			descriptionView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			descriptionView.setEllipsize(TextUtils.TruncateAt.END);
			RelativeLayout.LayoutParams section2TvParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			section2TvParams.addRule(RelativeLayout.RIGHT_OF, section2Id);
			section2TvParams.addRule(RelativeLayout.CENTER_VERTICAL);
			section2TvParams.leftMargin = getActivity6().dpToPx(4.0F);
			section2Layout.addView(descriptionView, section2TvParams);

			RelativeLayout.LayoutParams section2Params = new RelativeLayout.LayoutParams(
					section3Width, RelativeLayout.LayoutParams.MATCH_PARENT);
			section2Params.addRule(RelativeLayout.RIGHT_OF, R.id.first_comment);
			section2Params.addRule(RelativeLayout.CENTER_VERTICAL);
			rootLayout.addView(section2Layout, section2Params);

			RelativeLayout section3Layout = new RelativeLayout(getActivity6());
			section3Layout.setId(R.id.third_comment);
			section3Layout.setOnClickListener(this);

			countView = new TextView(getActivity6());
			countView.setId(1);
			countView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getActivity6().getDimenPixelSize(2131165313));
			countView.setTextColor(getActivity6().getThemeColor(2131099715));
			countView.setSingleLine();
			countView.setEllipsize(TextUtils.TruncateAt.END);
			RelativeLayout.LayoutParams section3TvLp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			section3TvLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			section3TvLp.addRule(RelativeLayout.CENTER_VERTICAL);
			section3TvLp.leftMargin = getActivity6().dpToPx(4.0F);
			section3Layout.addView(countView, section3TvLp);

			likeIcon = new ImageView(getActivity6());
			likeIcon.setId(103);
			drawable = getActivity6().getThemeDrawable(2131231480);
			likeIcon.setBackgroundDrawable(drawable);
			RelativeLayout.LayoutParams section3IconLp = new RelativeLayout.LayoutParams(
					iconPadding, iconPadding);
			// The count sits at the right edge with the like icon just left of it, both inside
			// section 3's right padding.
			section3IconLp.addRule(RelativeLayout.LEFT_OF, countView.getId());
			section3IconLp.addRule(RelativeLayout.CENTER_VERTICAL);
			section3Layout.addView(likeIcon, section3IconLp);
			int padding = getActivity6().getDimenPixelSize(2131165337);
			section3Layout.setPadding(0, 0, padding, 0);

			RelativeLayout.LayoutParams section3Params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			section3Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			section3Params.addRule(RelativeLayout.CENTER_VERTICAL);
			// Constrained on both sides, section 3 spans from the comment section to the right
			// edge.
			section3Params.addRule(RelativeLayout.RIGHT_OF, R.id.second_comment);
			rootLayout.addView(section3Layout, section3Params);
			// The row's left padding matches section 3's right padding, so the content is inset
			// equally on both ends.
			rootLayout.setPadding(padding, 0, 0, 0);
			frameRootLayout.addView(rootLayout);

			plusOneView = new TextView(getActivity6());
			plusOneView.setText("+1");
			plusOneView.setTextColor(Color.RED);
			plusOneView.setVisibility(View.GONE);
			// The +1 uses the same right padding, which places it above the count.
			plusOneView.setPadding(0, 0, padding, 0);
			RelativeLayout.LayoutParams paraseParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			paraseParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			paraseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			paraseParams.topMargin = getActivity6().dpToPx(5.0F);
			frameRootLayout.addView(plusOneView, paraseParams);

		}

		rootView = frameRootLayout;
		return rootView;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.second_comment: {
				// On the native detail screen this scrolls to the comment header. On the web
				// detail screen it opens CommentsListActivity with the subject, unless the subject
				// is missing or its getCount is zero or less. In any other activity the click does
				// nothing.
				if (getActivity6() instanceof SpecialSubDetailNewActivity) {
					((SpecialSubDetailNewActivity) getActivity6())
							.scrollToCommentHeader();
				} else {
					if (getActivity6() instanceof SpecialSubDetailNewWapActivity) {
						SubjectInfoNew subject = getData3().getSubjectInfo();
						if (subject == null || subject.getCount() <= 0) {
							return;
						}
						PreviewCommentManager instance = PreviewCommentManager
								.getInstance((Context) getActivity6());
						instance.setDetailActivity(getActivity6());
						Intent intent = new Intent(getActivity6(), CommentsListActivity.class);
						intent.putExtra("EXTRA_SUBJECT_INFO", subject);
						getActivity6().startActivity(intent);
					}
				}
				break;
			}
			// A like counts only once: if the subject is already featured, the click just shows a
			// toast.
			case R.id.third_comment: {
				final SubjectInfoNew subject = getData3().getSubjectInfo();
				if (subject == null) {
					return;
				}
				// Inside the branch this is always true, so updateRecord always receives true.
				final boolean isFeatured = !subject.isFeatured();
				if (isFeatured) {
					// 防止重复点赞
					subject.setFeatured(true);
					setLikedState(subject.isFeatured());
					// 点赞数+1
					subject.setEndTime(subject.getEndTime() + 1L);
					// For example, an end time of 41 becomes 42, and the count text is rebuilt
					// from the new value.
					setCount(getActivity6().getThemeString(
							2131559513,
							SubjectBannerHolder.formatCount(subject.getEndTime())));
					// Records the like locally with the subject id, the subject type as a string
					// in the package-name field, type 1 and the new count.
					FeedKeyInfo keyInfo = new FeedKeyInfo();
					keyInfo.setAppId(subject.getId());
					keyInfo.setPkgName("" + subject.getType7());
					keyInfo.setType(1);
					keyInfo.setTime(subject.getEndTime());
					PreviewCommentManager.getInstance((Context) getActivity6()).updateRecord(
							keyInfo, isFeatured);
					Animation plusOneAnimation = AnimationUtils.loadAnimation(
							getActivity6(), 2130771991);
					plusOneView.setVisibility(View.VISIBLE);
					plusOneView.startAnimation(plusOneAnimation);
					// The +1 is hidden after 1000 ms, whatever the length of its animation.
					getActivity6().postDelayed2(new Runnable() {
						@Override
						public void run() {
							plusOneView.setVisibility(View.GONE);
						}
					}, 1000L);

					if (getActivity6() instanceof SpecialSubDetailNewActivity) {
						((SpecialSubDetailNewActivity) getActivity6()).setHighOpinion(true);
					}

					// The network request runs off the UI thread, after the flag and count have
					// already been updated locally.
					BackgroundExecutor.execute(new Runnable() {
						@Override
						public void run() {
							// Skips the request if the holder no longer has an activity when the
							// task runs.
							if (getActivity6() == null) {
								return;
							}
							GiveHighOpinionRequest template = new GiveHighOpinionRequest(getActivity6());
							template.setPath(StatsReporter.getPath());
							template.withParams(Long.valueOf(subject.getId()), Integer.valueOf(1), Integer.valueOf(subject.getType7())).send();
						}
					});
				} else {
					getActivity6().showToast(2131558744,
							Toast.LENGTH_SHORT);
				}

				break;
			}
		}
	}
}
