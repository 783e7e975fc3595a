/*
 * Mirrors one app's download in a progress bar and three text lines, acting as a DownloadManager
 * observer. Progress callbacks for the matching download id post work through the activity. That
 * work refreshes the size text and starts a once-a-second poll, which keeps updating speed and
 * progress while the download reports state 1. State changes for the same id go to the
 * ActionListener: state 5 as onCancel, and state 4 as onInstall after the text lines are reset.
 * Every callback first checks activity and appInfo, so nothing happens until both are set.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.control.DownloadManager;

public class AppDownloadPresenter implements DownloadManager.DownloadObserver {

    private MarketBaseActivity activity;
    private AppInfo appInfo;

    private TextView progressTextView;
    
    private MarketProgressBar progressBar;

    private TextView messageView;
    private TextView summaryView;
    private TextView detailView;

    /**
     * Callbacks run from the activity-posted runnable for download states 5 (onCancel) and 4
     * (onInstall).
     */
    public interface ActionListener {
        void onInstall();

        void onCancel();
    }

    private ActionListener listener;

    /**
     * The bar never animates backward. With 55 shown, a call with 40 forces animate to false and
     * jumps straight down, while a call with 70 keeps the caller's choice.
     */
    public void setProgress(int progress, boolean animate) {
        if (this.progressBar != null) {
            float currentProgress = this.progressBar.getProgress();
            if (progress < currentProgress)
                animate = false;
            this.progressBar.setScaledProgress(progress, animate);
        }
    }

    /**
     * An empty string hides the view; any other value, including null, shows it. setSummary and
     * setDetail follow the same rule.
     */
    public void setMessage(CharSequence message) {
        if (this.messageView != null) {
            this.messageView.setText(message);

            if ("".equals(message)) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setSummary(CharSequence summary) {
        if (this.summaryView != null) {
            this.summaryView.setText(summary);

            if ("".equals(summary)) {
                summaryView.setVisibility(View.GONE);
            } else {
                summaryView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setDetail(CharSequence detail) {
        if (this.detailView != null) {
            this.detailView.setText(detail);

            if ("".equals(detail)) {
                detailView.setVisibility(View.GONE);
            } else {
                detailView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Polls once a second for as long as the info reports download state 1 and the activity is
     * alive. On any other outcome speed tracking stops and the loop ends.
     */
    private void scheduleRefresh(final DownloadInfo info) {
        if (info != null && activity != null) {
            activity.postDelayed2(new Runnable() {
                public void run() {
                    // Re-checked on every tick, so the loop ends as soon as the state leaves 1 or
                    // the activity starts finishing.
                    if (info.getDownloadState() == 1 && activity != null && !activity.isFinishing()) {
                        String speed = info.getSpeed();
                        progressTextView.setText(speed);
                        // The manager's value is scaled by 100 and truncated, so 0.375 becomes 37.
                        int progress = (int) (100 * DownloadManager
                                .getInstance(activity)
                                .getDownloadProgress(info.getAid()));

                        setProgress(progress, false);

                        // Re-posting the same info is what keeps the poll running each second.
                        scheduleRefresh(info);
                    } else {
                        info.stopSpeedTracking();
                    }
                }
            }, 1000L);
        }
    }

    @Override
    public void onDownloadDeleted(long[] ids) {
    }

    @Override
    public void onDownloadStateChanged(final long[] ids, final int state2, final int oldState) {
        // Only the first id in the batch is compared with the app's id; a batch led by any other
        // id is ignored.
        if (activity != null && appInfo != null && ids.length > 0
                && ids[0] == appInfo.getAid()) {
            activity.post2(new Runnable() {
                @Override
                public void run() {
                    // Other states pass through the switch with no effect. For state 4 the text
                    // lines are reset only when a listener is present, so without one the views
                    // keep their old text.
                    switch (state2) {
                        case 5:
                            if (listener != null) {
                                listener.onCancel();
                            }
                            break;
                        case 4:
                            if (listener != null) {
                                setMessage("");
                                setSummary(activity.getString(2131558924));
                                setDetail("");
                                listener.onInstall();
                            }
                            break;
                    }


                }
            });
        }
    }

    @Override
    public void onDownloadCreated(DownloadInfo info) {
    }

    @Override
    public void onDownloadProgressed(final long id, final long total,
            final long soFar) {
        // Runs only for the watched app's id. The text is rebuilt from the manager's stored info
        // and progress, not from the callback's arguments.
        if (activity != null && appInfo != null && id == appInfo.getAid()) {
            activity.post2(new Runnable() {
                @Override
                public void run() {
                    DownloadInfo info = DownloadManager
                            .getInstance(activity)
                            .getDownloadInfo(id);

                    if (info != null) {
                        scheduleRefresh(info);

                        // Example: app size 2,000,000 and progress 0.5 give a current value of
                        // 1,000,000 after the int cast. The message then reads the formatted
                        // current size, a slash, and the formatted total.
                        String strSize = FormatUtils.formatSize(info.getAppSize());

                        String strCurrent = FormatUtils.formatSize((int) (DownloadManager
                                .getInstance(activity)
                                .getDownloadProgress(info.getAid()) * info.getAppSize()), true);

                        setMessage(strCurrent + "/" + strSize);
                    }
                }
            });
        }
    }
}
