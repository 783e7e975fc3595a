package unnamed;

import android.content.Context;

import com.priravan.market.net.protocol.ActionLoadCompleteProtocol;

/** Tells the server an event page was loaded: its id, address, result and where it was opened from. */
public class ActionReporter {

    private final Context context;
    private Object[] input;
    private String trackId;

    public ActionReporter(Context context) {
        this.context = context.getApplicationContext();
    }

    public ActionReporter prepare(Long actionId, String url, Integer state, Integer from, String trackId) {
        this.input = new Object[] { actionId, url, state, from };
        this.trackId = trackId;
        return this;
    }

    /** Sends the report in the background. */
    public void send() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ActionLoadCompleteProtocol protocol = new ActionLoadCompleteProtocol(context);
                protocol.setPath(trackId);
                protocol.setInput(input).request();
            }
        });
    }
}
