/*
 * Drives the scan loop on its looper's thread. The constructor builds the decode hints, starts the
 * preview and requests the first frame. Each DECODE message tries one frame and either requests
 * the next frame or posts DECODE_SUCCEEDED to itself, which stops the loop and hands the Result to
 * the activity. The running flag gates decoding, so frames arriving after a success or after
 * quitSynchronously are dropped. restartPreviewAndDecode sets the flag again and asks for a new
 * frame.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.priravan.market.zxing.CaptureActivity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * The QR screen's decode loop: asks the camera for a frame, decodes it, and asks again until a code
 * is read; the result goes to the activity.
 */
public final class CaptureActivityHandler extends Handler {
    /** what of a decoded result (the activity also posts a kept result with it). */
    public static final int DECODE_SUCCEEDED = 2131230815;
    private static final int DECODE = 1;

    private final CaptureActivity activity;
    private final CameraManager cameraManager;
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean running;

    public CaptureActivityHandler(CaptureActivity activity, Collection decodeFormats, Map decodeHints,
                                  String characterSet, CameraManager cameraManager) {
        this.activity = activity;
        this.cameraManager = cameraManager;
        // The caller's hints are copied first, so a non-empty format list or a character set given
        // separately replaces the same keys.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (decodeHints != null) {
            hints.putAll(decodeHints);
        }
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == DECODE) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == DECODE_SUCCEEDED) {
            running = false;
            activity.handleResult((Result) message.obj);
        }
    }

    private void decode(byte[] data, int width, int height) {
        if (!running) {
            return;
        }
        Result result = null;
        try {
            // decodeWithState reuses the hints set once in the constructor instead of passing them
            // for each frame. The reset in finally runs after both success and ReaderException, so
            // no state carries over to the next frame.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    cameraManager.buildLuminanceSource(data, width, height))));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            reader.reset();
        }
        if (result != null) {
            obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
        } else {
            // No code found in this frame: ask for the next one. The loop therefore runs one frame
            // at a time, never queueing several.
            cameraManager.requestPreviewFrame(this, DECODE);
        }
    }

    public void restartPreviewAndDecode() {
        running = true;
        cameraManager.requestPreviewFrame(this, DECODE);
        activity.drawViewfinder();
    }

    public void quitSynchronously() {
        // Pending DECODE and DECODE_SUCCEEDED messages are removed as well, so a queued frame or
        // result is not handled after quitting.
        running = false;
        cameraManager.stopPreview();
        removeMessages(DECODE);
        removeMessages(DECODE_SUCCEEDED);
    }
}
