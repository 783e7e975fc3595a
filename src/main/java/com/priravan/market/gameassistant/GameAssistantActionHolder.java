/*
 * Builds one list row for an ActionInfo: a title of up to two lines above a smaller bottom line.
 * The bottom line shows a live countdown to the action's start, then to its end, then a finished
 * message once the end time has passed. setupCountDown compares the item's begin and end times
 * with the server clock from JSONProtocol and starts one CountDown. Each CountDown's onFinish
 * calls setupCountDown again, which moves the row on to the next phase. An attach listener cancels
 * the timers when the row leaves the window and rebuilds them when it comes back. setData must be
 * called before setupCountDown, because setupCountDown reads getData().
 */
package com.priravan.market.gameassistant;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.LogUtils;
import com.priravan.market.model.ActionInfo;
import com.priravan.market.net.protocol.JSONProtocol;

public class GameAssistantActionHolder extends
		GameAssistantBaseHolder<ActionInfo> implements ImageItem {

	private RelativeLayout mRootView;

	private TextView mTxtTitle;

	private TextView mTxtBottom;

	/**
	 * Timer that runs while the action has not begun. Each branch of setupCountDown clears both
	 * timers before it creates one, so at most one of this and mCountDownEnd is non-null.
	 */
	private CountDown mCountDownBgein;

	private CountDown mCountDownEnd;

	/**
	 * True only when a detach cancelled a running timer. On re-attach the countdown is then
	 * rebuilt from the current server time instead of being resumed.
	 */
	private boolean mCountDownDetached;

	public GameAssistantActionHolder(Context context) {
		super(context);
		mRootView = new RelativeLayout(context);
		mRootView.setBackgroundResource(R.drawable.bg_list_item);

		mTxtTitle = new TextView(context);
		mTxtTitle.setMaxLines(2);
		// Fixed id so that the bottom text's BELOW rule can refer to the title.
		mTxtTitle.setId(1);
		mTxtTitle.setPadding(dip2px(5), dip2px(10), dip2px(5), 0);
		mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(14));
		mTxtTitle.setTextColor(context.getResources().getColor(
				R.color.item_title));
		mRootView.addView(mTxtTitle, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		mTxtBottom = new TextView(context);
		mTxtBottom.setPadding(dip2px(5), 0, dip2px(5), dip2px(10));
		mTxtBottom.setTextColor(0xff8a8a8a);
		mTxtBottom.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(11));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW, mTxtTitle.getId());
		layoutParams.topMargin = dip2px(10);
		mRootView.addView(mTxtBottom, layoutParams);
		mRootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewDetachedFromWindow(View v) {
				// Only rows with a running timer are flagged for a restart. Rows that already show
				// the finished text stay as they are.
				if (mCountDownBgein != null || mCountDownEnd != null) {
					clearCountDown();
					mCountDownDetached = true;
				}
			}

			@Override
			public void onViewAttachedToWindow(View v) {
				if (mCountDownDetached) {
					mCountDownDetached = false;
					setupCountDown();
				}
			}
		});
	}

	@Override
	public void loadImages() {

	}

	@Override
	public void cancelLoadImages() {

	}

	@Override
	public View getRootView() {
		return mRootView;
	}

	public void setTitle(CharSequence title) {
		mTxtTitle.setText(title);
	}

	public void setBottom(CharSequence txt) {
		mTxtBottom.setText(txt);
	}

	public void setBottomColor(int color) {
		mTxtBottom.setTextColor(color);
	}

	public void setupCountDown() {
		long currntTms = JSONProtocol.currentServerTMS();
		LogUtils.e(getData().getActionName() + ",currentTms=" + currntTms
				+ ",DEnd-value="
				+ Math.abs((getData().getEndTime() - currntTms))
				+ ",DStart-value="
				+ Math.abs((getData().getBeginTime() - currntTms)));
		// The begin check comes first, so an action that has not started counts down to its start
		// even though its end time also lies ahead. Example: if begin is 10,000 ms after the
		// server time, a 10,000 ms timer with 1 s ticks is started.
		if (getData().getBeginTime() > currntTms) {
			clearCountDown();
			long time = (getData().getBeginTime() - currntTms);
			mCountDownBgein = new CountDown(time, 1000,
					R.string.banner_action_begin);
			mCountDownBgein.start();
		} else if (getData().getEndTime() > currntTms) {
			clearCountDown();
			long time = (getData().getEndTime() - currntTms);
			mCountDownEnd = new CountDown(time, 1000, R.string.banner_action_end);
			mCountDownEnd.start();
		} else if (currntTms >= getData().getEndTime()) {
			// This branch draws the finished text once, in the end color, and starts no timer.
			clearCountDown();
			setBottomColor(mContext.getResources().getColor(
					R.color.action_end_txt));
			setBottom(mContext.getResources().getString(
					R.string.banner_action_over));
		}

	}

	/**
	 * Both fields are nulled as well as cancelled, so the detach listener's null check sees that
	 * no timer is running.
	 */
	private void clearCountDown() {
		if (mCountDownBgein != null) {
			mCountDownBgein.cancel();
			mCountDownBgein = null;
		}
		if (mCountDownEnd != null) {
			mCountDownEnd.cancel();
			mCountDownEnd = null;
		}
	}

	private class CountDown extends CountDownTimer {

		/**
		 * String resource placed before the time, either the begin label or the end label.
		 */
		private int mStringId;
		/**
		 * Last formatted text. Spans are rebuilt and setBottom is called only when the text
		 * changes.
		 */
		private String mLastTime;

		public CountDown(long millisInFuture, long countDownInterval,
				int stringId) {
			super(millisInFuture, countDownInterval);
			mStringId = stringId;
		}

		@Override
		public void onFinish() {
			// Re-runs setupCountDown with fresh server time. After the begin timer ends this
			// starts the end timer, and after the end timer ends it shows the finished text.
			setupCountDown();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Works in whole seconds. Example: 90,061 s gives days=1, hours=1, mins=1, secs=1.
			millisUntilFinished /= 1000;
			long days = millisUntilFinished / (24 * 60 * 60);
			long hours = (millisUntilFinished % (24 * 60 * 60)) / (60 * 60);
			long mins = (millisUntilFinished % (60 * 60)) / 60;
			long secs = millisUntilFinished % 60;
			StringBuilder builder = new StringBuilder();
			String pre = mContext.getResources().getString(mStringId);
			builder.append(pre).append(" ");
			if (days == 0 && hours == 0 && mins == 0) {
				builder.append(mContext.getResources().getString(
						R.string.date_second, secs));
			} else if (days == 0 && hours == 0) {
				builder.append(mContext.getResources().getString(
						R.string.date_minute, mins));
				builder.append(" ");
				builder.append(mContext.getResources().getString(
						R.string.date_second, secs));
			} else if (days == 0) {
				builder.append(mContext.getResources().getString(
						R.string.date_hour, hours));
				builder.append(" ");
				builder.append(mContext.getResources().getString(
						R.string.date_minute, mins));
				builder.append(" ");
				builder.append(mContext.getResources().getString(
						R.string.date_second, secs));
			} else {
				// Days are folded into hours and never shown on their own. For example, 1 day and
				// 1 hour displays as 25 hours.
				hours = hours + 24 * days;
				builder.append(mContext.getResources().getString(
						R.string.date_hour, hours));
				builder.append(" ");
				builder.append(mContext.getResources().getString(
						R.string.date_minute, mins));
				builder.append(" ");
				builder.append(mContext.getResources().getString(
						R.string.date_second, secs));
			}
			String time = builder.toString();
			if (!time.equals(mLastTime)) {
				mLastTime = time;
				SpannableStringBuilder spanString = new SpannableStringBuilder(
						time);
				int keyTextColoe = mContext.getResources().getColor(
						R.color.banner_action_desc_text);
				int numColor = mContext.getResources().getColor(
						R.color.action_item_bottom_name);
				// The prefix takes numColor, the same color the unit text gets from spanText.
				spanString.setSpan(new ForegroundColorSpan(numColor), 0,
						pre.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				// The +1 skips the space appended after the prefix.
				int start = pre.length() + 1;
				// Follows the formatting branches. Seconds-only text gets only the seconds span.
				// Minutes-and-seconds text adds a minutes span. Any text with hours (days folded
				// in) adds hours, minutes and seconds spans, each one starting where the last
				// ended.
				if (days != 0 || hours != 0 || mins != 0) {
					if (days == 0 && hours == 0) {
						start = spanText(mins, start, spanString, keyTextColoe,
								numColor, time, 3);
					} else {
						start = spanText(hours, start, spanString, keyTextColoe,
								numColor, time, 4);
						start = spanText(mins, start, spanString, keyTextColoe,
								numColor, time, 3);
					}

				}
				spanText(secs, start, spanString, keyTextColoe,
						numColor, time, 2);
				setBottom(spanString);

			}

		}

	}

	// Colors the number digits and the following unit text; returns the index after the unit.
	private int spanText(long value, int start,
			SpannableStringBuilder spanString, int keyTextColoe, int numColor,
			String time, int length) {
		// Example: value 25, start 5, length 4 colors the digits over 5–7 and the next 4
		// characters over 7–11, then returns 11.
		int end = ("" + value).length() + start;
		spanString.setSpan(new ForegroundColorSpan(keyTextColoe), start, end,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		start = end;
		end += length;
		// Clamps the end to the text length so the last span cannot run past the string, which
		// setSpan would reject.
		end = end > time.length() ? time.length() : end;
		spanString.setSpan(new ForegroundColorSpan(numColor), start, end,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		start = end;
		return start;
	}

}
