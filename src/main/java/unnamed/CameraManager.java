/*
 * Owns one android.hardware.Camera for the scan screen. openDriver opens it and binds it to the
 * preview surface, and startPreview and stopPreview switch the preview on and off.
 * requestPreviewFrame delivers exactly one frame to a Handler, so a decoder must ask again for
 * each frame. The camera, the previewing flag and the cached framing square are shared state,
 * guarded by synchronizing all methods but buildLuminanceSource, and closeDriver resets all three.
 * Calls need the order openDriver, startPreview, then frame requests; a frame request is ignored
 * while the camera is closed or not previewing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * The camera of the QR screen: opens the back camera on the preview surface and hands single
 * preview frames (YUV, luminance plane first) to the decoder.
 */
public final class CameraManager {
    private final Context context;
    private Camera camera;
    private boolean previewing;
    private Rect framingRect;

    public CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Opens the default camera only on the first call; later calls keep the open camera and just
     * rebind it to the given surface. A null from Camera.open becomes an IOException, so callers
     * see a failure instead of a null camera.
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("No camera");
            }
        }
        camera.setPreviewDisplay(holder);
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /**
     * Also clears previewing and the cached framing square, so a later openDriver and startPreview
     * start fresh and getFramingRect computes the square again.
     */
    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
            framingRect = null;
        }
    }

    public synchronized void startPreview() {
        // The previewing flag makes repeated calls no-ops instead of restarting or stopping the
        // camera twice.
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    public synchronized void setTorch(boolean on) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    /** The next preview frame goes to the handler as message what (obj: the frame, arg1/arg2: its size). */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            // A one-shot callback delivers only the next frame. The preview size is read when the
            // frame arrives, so arg1 and arg2 describe that buffer.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera theCamera) {
                    Camera.Size size = theCamera.getParameters().getPreviewSize();
                    handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
                }
            });
        }
    }

    /** The square the viewfinder draws: five eighths of the screen's shorter side, centred. */
    public synchronized Rect getFramingRect() {
        // Stays null while no camera is open. Example: on a 1080x1920 screen the side is 1080*5/8
        // = 675, left is (1080-675)/2 = 202 and top is (1920-675)/2 = 622.
        if (framingRect == null && camera != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
            int left = (metrics.widthPixels - side) / 2;
            int top = (metrics.heightPixels - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // Uses the whole frame as the crop (offset 0,0, full width and height), not the framing
        // square, and does not mirror it horizontally.
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }
}
