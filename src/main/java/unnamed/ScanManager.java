/*
 * A process-wide singleton that passes MarketCleanManager's memory-clean callbacks on to one
 * Listener. scan lists the processes on the calling thread and gives them to onResult. clean hands
 * the chosen items to USERcleanMem, and progress and size come back through the manager's
 * callbacks. Each call uses the listener unchecked, so it must be set first.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.clean.MarketCleanManager;
import com.priravan.market.model.CleanPhoneInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone-clean memory phase over {@link MarketCleanManager}: lists the background apps and
 * the memory they hold (getProc), and stops the chosen ones (USERcleanMem).
 */
public class ScanManager implements MarketCleanManager.IMemoryCleanListener {

    public interface Listener {
        void onProgress(int percent, String message);

        void onSize(long size);

        void onResult(List<CleanItem> data);
    }

    private static ScanManager instance;
    private final MarketCleanManager manager;
    private Listener listener;

    private ScanManager(Context context) {
        manager = MarketCleanManager.getInstance(context);
    }

    /**
     * The first caller's Context builds the instance; later contexts are ignored.
     */
    public static synchronized ScanManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScanManager(context);
        }
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void scan(MarketBaseActivity activity) {
        // Registering again on each scan and clean makes this instance the manager's listener even
        // if another was set in between.
        manager.setMemoryCleanListener(this);
        List<CleanItem> items = new ArrayList<CleanItem>();
        for (CleanPhoneInfo info : manager.getProc(activity)) {
            items.add(CleanItem.of(info));
        }
        listener.onResult(items);
    }

    public void clean(List<CleanItem> items) {
        manager.setMemoryCleanListener(this);
        // The copy compiles only because each CleanItem is a CleanPhoneInfo.
        manager.USERcleanMem(new ArrayList<CleanPhoneInfo>(items));
    }

    @Override
    public void OnMemoryCleanListener(int progress, String message) {
        listener.onProgress(progress, message);
    }

    /**
     * The final process list is not passed on; the listener hears only progress and size.
     */
    @Override
    public void OnStop(List<CleanPhoneInfo> procList) {
    }

    @Override
    public void OnSize(long size) {
        listener.onSize(size);
    }
}
