package unnamed;

import android.content.Context;
import android.os.Handler;

import com.priravan.market.app.CutSMSObserver;

/**
 * Other name of {@link CutSMSObserver}: watches incoming SMS for a verification code and hands the
 * code to the listener.
 */
public class SmsCodeObserver extends CutSMSObserver {

    public interface SmsCodeListener {
        void onCodeFound(String code);
    }

    public SmsCodeObserver(Handler handler, Context context) {
        super(handler, context);
    }

    public void setListener(final SmsCodeListener listener) {
        setCutVeriCodeListener(listener == null ? null : new OnCutVeriCodeListener() {
            @Override
            public void onCutResult(String code) {
                listener.onCodeFound(code);
            }
        });
    }

    public void register() {
        registerContentObserver();
    }

    public void unregister() {
        unregisterContentObserver();
    }
}
