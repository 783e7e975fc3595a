/*
 * Adds count-up animation of banner numbers and a set of requested keys on top of
 * SectionListAdapter. bindDownloadItem binds a TopAppBanner to a CardItemView and keeps one
 * CountdownTask per banner key in tickers, so rebinding reuses the running count rather than
 * restarting it. isRequested and addRequested share requestedKeys, each locking the set while it
 * reads or adds.
 */
package unnamed;

import android.widget.AdapterView;

import java.util.HashMap;
import java.util.HashSet;

public abstract class SectionedListAdapter<Data, SectionData extends Countable<Data>> extends SectionListAdapter implements AdapterView.OnItemClickListener {
    protected HashSet<String> requestedKeys;
    protected HashMap<String, CountdownTask> tickers;
    private CountdownTask currentTicker;

    public void bindDownloadItem(CardItemView itemView, TopAppBanner pData) {
        if (pData == null)
            return;

        // The lookup, creation and put all happen under the tickers lock, so one banner key gets a
        // single task.
        synchronized (this.tickers) {
            itemView.bindData(pData);
            this.currentTicker = ((CountdownTask) this.tickers.get(pData.getKey()));

            if (this.currentTicker == null) {
                // Counts from 0 to getNum() over 2000 ms and reports each step through the
                // callback below.
                this.currentTicker = CountdownTask.create(new int[]{0, (int) pData.getNum()});
                this.currentTicker.setTarget(itemView);
                this.currentTicker.setDuration(2000L);
                this.currentTicker.setCallback(new ProgressTask.ProgressCallback() {
                    public void onProgress(ProgressTask task) {
                        if ((task instanceof CountdownTask)) {
                            CountdownTask countdown = (CountdownTask) task;
                            // Only the task stored for the key of the banner its target now shows
                            // may write; once the target is rebound to another banner, a stale
                            // task changes nothing.
                            CountdownTask last = (CountdownTask) SectionedListAdapter.this.tickers.get(((TopAppBanner) countdown.getTarget().getData3()).getKey());
                            if (last == task) {
                                String count = task.getText().toString();
                                int cl = count.length();
                                int max = String.valueOf(((TopAppBanner) last.getTarget().getData3()).getNum()).length();
                                String txt;
                                // pad the running count with leading zeros to the width of the final number
                                if (Math.min(max, 8) <= 8) {
                                    StringBuilder sb = new StringBuilder();
                                    // Example: final 5678 with current text 9 gives 3 zeros and
                                    // shows 0009; current text as long as the width or longer adds
                                    // none.
                                    int lp = Math.min(max, 8) - cl;
                                    for (int idx = 0; idx < lp; idx++) {
                                        sb.append("0");
                                    }
                                    txt = sb.append(count).toString();
                                } else {
                                    txt = "99999999";
                                }

                                // At full progress the final number itself is written, without
                                // padding.
                                if (task.getProgress() >= 1.0f) {
                                    last.getTarget().setCircleText(((TopAppBanner) last.getTarget().getData3()).getNum() + "");
                                } else {
                                    last.getTarget().setCircleText(txt);
                                }
                            }
                        }
                    }
                });
                this.tickers.put(pData.getKey(), this.currentTicker);
                this.currentTicker.start();
            } else {
                // A reused task follows the new target; a finished one writes the final number at
                // once.
                this.currentTicker.setTarget(itemView);
                if (!this.currentTicker.isRunning())
                    this.currentTicker.getTarget().setCircleText(pData.getNum() + "");
            }
        }
    }

    public boolean isRequested(String key) {
        // A null or empty key, or a null set, answers false; addRequested likewise ignores such
        // keys.
        if ((!StringUtils.isEmpty((CharSequence) key)) && (this.requestedKeys != null)) {
            boolean result = false;
            synchronized (this.requestedKeys) {
                result = this.requestedKeys.contains(key);
            }
            return result;
        }
        return false;
    }

    public void addRequested(String key) {
        if ((!StringUtils.isEmpty((CharSequence) key)) && (this.requestedKeys != null))
            synchronized (this.requestedKeys) {
                this.requestedKeys.add(key);
            }
    }

}
