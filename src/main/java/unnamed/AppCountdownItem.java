/*
 * List row for an app whose description line shows a live countdown to the app's end time,
 * refreshed once a second. initState cancels any running timer, measures the time left against the
 * server-adjusted clock and starts a new CountdownTimer only while time remains. Each tick renders
 * the remaining time into the description through setDescription. When the timer finishes, the
 * registered ItemSelectListener is handed the row's AppInfo. createBottomView must run before
 * setText, which writes to descriptionView without a null check.
 */
package unnamed;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.priravan.market.R;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;

public class AppCountdownItem extends AppDownloadItem {

    private CountdownTimer countdown;
    private ItemSelectListener itemSelectListener;
    public TextView descriptionView;

    /**
     * Bridges timer events to the row: ticks update the description, finishing notifies the select
     * listener when one is set, and cancellation does nothing.
     */
    private CountdownTimer.Listener countdownListener = new CountdownTimer.Listener() {
        @Override
        public void onTick(CharSequence timeText, int remaining) {
            setDescription(timeText);
        }

        @Override
        public void onFinish() {
            if (itemSelectListener != null) {
                itemSelectListener.onItemSelected3((AppInfo) getData3());
            }
        }

        @Override
        public void onCancel() {
        }
    };

    public interface ItemSelectListener {
        public void onItemSelected3(AppInfo app);
    }

    public AppCountdownItem(MarketBaseActivity activity, ListItemController controller,
            AppInfo data) {
        super(activity, controller, data);
    }

    protected void setDescription(CharSequence buffer) {
        showDrawable(buffer, null);
    }

    /**
     * Stores the listener that onFinish notifies; with null, the end of the countdown goes
     * unreported.
     */
    public void setExpandListener(ItemSelectListener listener) {
        this.itemSelectListener = listener;
    }

    public void setText(CharSequence text) {
        if (text != null) {
            descriptionView.setText(text);
        }
    }

    /**
     * Null-checked, so it can be called before createBottomView has found the description view.
     */
    public void setVisibility2(int visibility) {
        if (descriptionView != null) {
            descriptionView.setVisibility(visibility);
        }
    }

    /**
     * Cancelling first keeps a single timer per row when initState is called again on rebind.
     * Example: end time 90000 and elapsed 30000 give 60000 ms remaining, so a timer starts. At 0
     * or below no timer is created, and countdown stays null from the stop call.
     */
    public void initState() {
        stopCountdown();
        long elapsed = ProtocolRequest.getElapsedSinceServer();
        long remaining = ((AppInfo) getData3()).getEndTime() - elapsed;

        if (remaining > 0) {
            // The 1000L argument sets a one-second tick.
            countdown = new CountdownTimer(getActivity6(), countdownListener, -1,
                    remaining, 1000L, 2131558587) {

                // Shows only the largest non-zero unit. Two days and three hours shows the day
                // count, zero days and four hours shows hours, and seconds appear only when days,
                // hours and minutes are all 0. spanStart, spanEnd, the labels and the colours are
                // inherited from the timer. The colour span covers just the digits; for example,
                // 45 seconds colours spanStart to spanStart + 2.
                @Override
                protected void onCountdownTick(long day, long hour, long minute,
                        long second, SpannableStringBuilder bld) {
                    if (day == 0 && hour == 0 && minute == 0) {
                        bld.append("" + second).append(" ")
                                .append(secondsLabel);
                        spanEnd = spanStart + String.valueOf(second).length();
                        bld.setSpan(new ForegroundColorSpan(secondsColor),
                                spanStart, spanEnd,
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    } else if (day == 0 && hour == 0) {
                        bld.append("" + minute).append(" ")
                                .append(minutesLabel);
                        spanEnd = spanStart + String.valueOf(minute).length();
                        bld.setSpan(new ForegroundColorSpan(minutesColor),
                                spanStart, spanEnd,
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                    } else if (day == 0) {
                        bld.append("" + hour).append(" ").append(hoursLabel);
                        spanEnd = spanStart + String.valueOf(hour).length();
                        bld.setSpan(new ForegroundColorSpan(hoursColor),
                                spanStart, spanEnd,
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                    } else {
                        bld.append("" + day).append(" ").append(daysLabel);
                        spanEnd = spanStart + String.valueOf(day).length();
                        bld.setSpan(new ForegroundColorSpan(daysColor),
                                spanStart, spanEnd,
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }

            };

            // All four unit colours get the same resource, so days, hours, minutes and seconds are
            // coloured alike.
            countdown.setColors(2131099863, 2131099863,
                    2131099863, 2131099863);

            countdown.setRemaining(remaining);
            countdown.start();
        }
    }

    public void stopCountdown() {
        if (countdown != null) {
            countdown.cancel();
            countdown = null;
        }
    }

    /**
     * Reuses the inflated bottom view, hides its badges and keeps the description to one line so
     * the countdown text does not wrap.
     */
    @Override
    public View createBottomView() {
        View bottomView = findViewById2(2131427650);
        View badgeLayout = bottomView.findViewById(R.id.badges);
        if (bottomView != null) {
            descriptionView = (TextView) bottomView
                    .findViewById(R.id.description);
            badgeLayout.setVisibility(View.GONE);
            descriptionView.setSingleLine();
        }
        return bottomView;
    }

    /**
     * Action column width is taken from a theme dimension.
     */
    @Override
    public int getActionWidth() {
        return getActivity6().getThemeDimenPixelSize(
                2131165746);
    }

    /**
     * Returning false keeps the bottom area, where the countdown is drawn, in use.
     */
    @Override
    protected boolean isBottomGone() {
        return false;
    }
}
