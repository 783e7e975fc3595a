/*
 * Shows a list row with a title and a subtitle that counts down to an action's start or end,
 * driven by the bound ActionInfo and the server-relative clock. updateCountdown picks the phase
 * and starts one ActionCountdownTimer. That timer's onTick rebuilds a colored subtitle, and its
 * onFinish calls updateCountdown again, so the start countdown hands over to the end countdown and
 * then to the time-out text. Timers are dropped when the row leaves the window and rebuilt from
 * the clock when it returns.
 */
package unnamed;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.ActionInfo;

public class ActionCountdownView extends BaseItemView<ActionInfo> implements
        ItemView {

    private RelativeLayout rootLayout;
    private TextView titleView;
    private TextView subtitleView;

    /**
     * Only one of these is non-null at a time, because every branch of updateCountdown calls
     * cancelTimers before creating a timer.
     */
    private ActionCountdownTimer startTimer;
    private ActionCountdownTimer endTimer;

    public ActionCountdownView(Context context) {
        super(context);
        rootLayout = new RelativeLayout(context);
        rootLayout.setBackgroundResource(R.drawable.item_selector);
        // Stopping the timers on detach keeps rows that are off screen from ticking. On re-attach
        // the countdown is recomputed from the clock rather than resumed, and the null check
        // covers a row attached before setData.
        rootLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (getData() != null) {
                    updateCountdown();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                cancelTimers();
            }
        });

        titleView = new TextView(context);
        titleView.setMaxLines(2);
        // The id lets the subtitle's BELOW rule place it under the title.
        titleView.setId(1);
        titleView.setPadding(dpToPx(5), dpToPx(10), dpToPx(5), 0);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(14));
        titleView.setTextColor(context.getResources().getColor(
                R.color.choiceness_text));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rootLayout.addView(titleView, params);

        subtitleView = new TextView(context);
        subtitleView.setPadding(dpToPx(5), 0, dpToPx(5), dpToPx(10));
        subtitleView.setTextColor(0xFF8A8A8A);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(11));
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, titleView.getId());
        params.topMargin = dpToPx(10);
        rootLayout.addView(subtitleView, params);
    }

    @Override
    public void initViews() {

    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    @Override
    public void onShow() {

    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setSubtitle(CharSequence subtitle) {
        subtitleView.setText(subtitle);
    }

    public void setSubtitleColor(int color) {
        subtitleView.setTextColor(color);
    }

    /**
     * Requires bound data, since the log line and each branch dereference getData(). Begin and end
     * times are compared against ProtocolRequest.getElapsedSinceServer(), and the difference is
     * handed to the timer as milliseconds.
     */
    public void updateCountdown() {
        long currentTms = ProtocolRequest.getElapsedSinceServer();
        Logger.e(getData().getActionId() + ",currentTms=" + currentTms
                + ",DEnd-value="
                + Math.abs(getData().getEndTime() - currentTms)
                + ",DStart-value="
                + Math.abs(getData().getBeginTime() - currentTms));
        if (getData().getBeginTime() > currentTms) {
            cancelTimers();
            long remainTime = getData().getBeginTime() - currentTms;
            // Ticks every 1000 ms; for example, a begin time 90,500 ms ahead first shows 1 minute
            // and 30 seconds (90 s, with the partial second dropped).
            startTimer = new ActionCountdownTimer(remainTime, 1000,
                    R.string.action_start_remaining_time);
            startTimer.start();
        } else if (getData().getEndTime() > currentTms) {
            cancelTimers();
            long remainTime = getData().getEndTime() - currentTms;
            endTimer = new ActionCountdownTimer(remainTime, 1000,
                    R.string.action_end_remaining_time);
            endTimer.start();
        } else if (currentTms >= getData().getEndTime()) {
            cancelTimers();
            setSubtitleColor(context.getResources().getColor(
                    R.color.info_text_important));
            setSubtitle(context.getResources().getString(
                    R.string.time_out));
        }
    }

    /**
     * Cancelling before nulling stops any pending tick or onFinish from an old timer, which
     * matters when a recycled row is rebound to another action.
     */
    private void cancelTimers() {
        if (startTimer != null) {
            startTimer.cancel();
            startTimer = null;
        }
        if (endTimer != null) {
            endTimer.cancel();
            endTimer = null;
        }
    }

    // Colors the number starting at startAt and the unit text after it; returns where the next part starts.
    private int applySpan(long value, int startAt, SpannableStringBuilder span,
                          int valueColor, int textColor, String text, int unitLength) {
        // The number's length comes from its decimal string, so 26 takes two characters. The unit
        // span is clamped to the text length, so a unit count that runs past the end cannot make
        // setSpan throw.
        String strValue = value + "";
        int valueEnd = startAt + strValue.length();
        span.setSpan(new ForegroundColorSpan(valueColor), startAt, valueEnd,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        int end = valueEnd + unitLength;
        if (end > text.length())
            end = text.length();
        span.setSpan(new ForegroundColorSpan(textColor),
                valueEnd, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return end;
    }

    class ActionCountdownTimer extends CountDownTimer {
        private int labelResId;
        /**
         * Remembers the last string shown, so an unchanged result is not re-spanned and set again
         * on the next tick.
         */
        private String lastText;

        public ActionCountdownTimer(long millisInFuture,
                                    long countDownInterval, int labelResId) {
            super(millisInFuture, countDownInterval);
            this.labelResId = labelResId;
        }

        @Override
        public void onFinish() {
            updateCountdown();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Seconds are split into days, hours, minutes and seconds: 93,784,000 ms gives 93,784
            // s, which is 1 day, 2 hours, 3 minutes and 4 seconds.
            long seconds = millisUntilFinished / 1000;
            long day = seconds / (24 * 3600);
            long hours = seconds % (24 * 3600) / 3600;
            long minutes = (seconds % 3600) / 60;
            long second = seconds % 60;
            StringBuilder builder = new StringBuilder();
            String label = context.getResources().getString(labelResId);
            builder.append(label).append(" ");
            // Under an hour only minutes are shown; at an hour or more, hours and minutes are
            // shown. Seconds are always shown, and zero minutes with nonzero hours still prints
            // the minute part.
            if (day != 0 || hours != 0 || minutes != 0) {
                if (day == 0 && hours == 0) {
                    builder.append(context.getResources().getString(
                            R.string.action_remaining_minute, minutes));
                    builder.append(" ");
                } else {
                    // Days are folded into hours, so the example above displays 26 hours, 3
                    // minutes and 4 seconds.
                    if (day != 0) {
                        hours = day * 24 + hours;
                    }
                    builder.append(context.getResources().getString(
                            R.string.action_remaining_hour, hours));
                    builder.append(" ");
                    builder.append(context.getResources().getString(
                            R.string.action_remaining_minute, minutes));
                    builder.append(" ");
                }
            }
            builder.append(context.getResources().getString(
                    R.string.action_remaining_second, second));
            String text = builder.toString();
            if (!text.equals(lastText)) {
                lastText = text;
                SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                int valueColor = context.getResources().getColor(
                        R.color.choiceness_counter_text);
                int textColor = context.getResources().getColor(
                        R.color.info_text);
                ssb.setSpan(new ForegroundColorSpan(textColor), 0,
                        label.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // Coloring walks the text in the order it was built, starting one past the space
                // after the label. It relies on each formatted part starting with its number,
                // followed by exactly the given count of characters to color as text: 4 after
                // hours, 3 after minutes and 2 after seconds.
                int startAt = label.length() + 1;
                if (day != 0 || hours != 0 || minutes != 0) {
                    if (day == 0 && hours == 0) {
                        startAt = applySpan(minutes, startAt, ssb, valueColor,
                                textColor, text, 3);
                    } else {
                        startAt = applySpan(hours, startAt, ssb, valueColor,
                                textColor, text, 4);
                        startAt = applySpan(minutes, startAt, ssb, valueColor,
                                textColor, text, 3);
                    }
                }
                applySpan(second, startAt, ssb, valueColor,
                        textColor, text, 2);
                setSubtitle(ssb);
            }
        }

    }
}
