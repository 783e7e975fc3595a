/*
 * Binds a two-sided vote item. The title is coloured by whether PostLoadedDao has the post,
 * followed by the description, both side labels, a split bar with percentages and the buttons for
 * the vote state. setVoteClickListener hands one listener to the two vote buttons, the status
 * button and the whole row, so the listener has to tell them apart by view.
 */
package unnamed;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;

public class VoteHolder extends BaseHolder {

	private TextView titleText;
	private TextView sourceText;
	private TextView dateText;
	private TextView upText;
	private TextView leftPercentText;
	private TextView rightPercentText;
	private TextView yesButton;
	private TextView noButton;
	private TextView skipButton;
	private ProgressBar voteProgress;
	
	public VoteHolder(View itemView, MarketBaseActivity activity) {
		super(itemView, activity);
		
		titleText = (TextView) itemView.findViewById(R.id.zy_vote_title);
		sourceText = (TextView) itemView.findViewById(R.id.zy_expand_text);
		dateText = (TextView) itemView.findViewById(R.id.zy_down_text);
		upText = (TextView) itemView.findViewById(R.id.zy_up_text);
		leftPercentText = (TextView) itemView.findViewById(R.id.zy_down_progress);
		rightPercentText = (TextView) itemView.findViewById(R.id.zy_up_progress);
		yesButton = (TextView) itemView.findViewById(R.id.zy_down);
		noButton = (TextView) itemView.findViewById(R.id.zy_up);
		skipButton = (TextView) itemView.findViewById(R.id.zy_expand);
		voteProgress = (ProgressBar) itemView.findViewById(R.id.zy_vote_progress);
	}

	@Override
	public void bind(Object data) {
		bindInfo((CommonInfo) data);
	}

	public void bindInfo(CommonInfo info) {
		super.bind(info);

		titleText.setText(info.getTitle());
		int colorRes = R.color.zy_topic_title_color;
		if (PostLoadedDao.getInstance(activity).hasRealPid(
				(int) info.getInfoId())) {
			colorRes = R.color.zy_topic_description_clicked_color;
		}
		titleText.setTextColor(activity.getThemeColor(colorRes));
		sourceText.setText(info.getVoteDesc());
		dateText.setText(info.getVoteLeftTitle());
		upText.setText(info.getVoteRightTitle());

		int sum = info.getVoteLeftCount() + info.getVoteRightCount();
		Logger.log("VoteCount: " + info.getVoteLeftCount() + " vs "
				+ info.getVoteRightCount());
		// A non-positive sum shows 50/50. Otherwise 3 vs 1 gives round(300 / 4) = 75 and 25, and 2
		// vs 1 gives round(66.67) = 67 and 33. The right side is 100 minus the left, so the two
		// always add to 100.
		int leftPercent = sum <= 0 ? 50 : Math.round(info.getVoteLeftCount()
				* 100f / sum);
		int rightPercent = 100 - leftPercent;
		voteProgress.setProgress(leftPercent);
		leftPercentText.setText(leftPercent + "%");
		rightPercentText.setText(rightPercent + "%");

		// State 1 shows both vote buttons and hides the status button with INVISIBLE, keeping its
		// space; other states swap them. States 0 and 2 set the status text, and any other state
		// leaves the text from the previous binding.
		if (info.getVoteState() == 1) {
			yesButton.setVisibility(View.VISIBLE);
			noButton.setVisibility(View.VISIBLE);
			skipButton.setVisibility(View.INVISIBLE);
		} else {
			yesButton.setVisibility(View.INVISIBLE);
			noButton.setVisibility(View.INVISIBLE);
			skipButton.setVisibility(View.VISIBLE);
			switch (info.getVoteState()) {
			case 0://已结束
				skipButton.setText(R.string.zy_finished);
				break;
			case 2:
				skipButton.setText(R.string.zy_voted);
				break;
			}
		}
	}
	
	public void setVoteClickListener(View.OnClickListener l) {
		yesButton.setOnClickListener(l);
		noButton.setOnClickListener(l);
		skipButton.setOnClickListener(l);
		itemView.setOnClickListener(l);
	}
}
