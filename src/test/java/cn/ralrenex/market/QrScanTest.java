package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.zxing.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/** Unstarted screen: the camera (Robolectric's stand-in) hands the QR screen a frame of a QR image; the market link in it opens the app's details. */
@RunWith(MarketTestRunner.class)
public class QrScanTest {
    @Test
    public void aScannedMarketLinkOpensTheAppsDetails() throws Exception {
        MarketServer server = StandInServer.start();
        Activity main = AppRunner.openMain();
        // Needs at least three apps in the catalog.
        String pkg = server.catalog().apps.get(2).optString("package");
        CaptureActivity capture = (CaptureActivity) AppRunner.start(new Intent(main, CaptureActivity.class));
        capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder());

        // the image as a camera frame: its luminance plane (black modules dark), then the colour plane
        int size = 240;
        BitMatrix qr = new QRCodeWriter().encode("market://details?id=" + pkg, BarcodeFormat.QR_CODE, size, size);
        // A YUV 4:2:0 frame: 240 × 240 = 57600 luminance bytes followed by 28800 colour bytes,
        // 86400 in all.
        byte[] frame = new byte[size * size * 3 / 2];
        // 128 leaves the colour plane neutral; the luminance bytes are overwritten below.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Row-major indexing puts module (x, y) at y × 240 + x; dark modules become 0 and
                // light ones 255.
                frame[y * size + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        // Reads the camera manager's private field named "camera", so renaming that field breaks
        // this test.
        Field field = capture.getCameraManager().getClass().getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(capture.getCameraManager());
        Camera.Parameters parameters = camera.getParameters();
        // The preview size is set to 240 × 240 so the frame's bytes are read with the dimensions
        // they were written in.
        parameters.setPreviewSize(size, size);
        camera.setParameters(parameters);
        // Clears earlier starts so that the next started activity read below is the scanner's.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(camera).invokePreviewCallback(frame);
        AppRunner.idle(500);

        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("gomarket://details?id=" + pkg + "&flag=1", link.getDataString());
        assertTrue(capture.isFinishing());
        AppRunner.start(link);
        AppRunner.idle(1000);
        Intent details = null;
        // Keeps the last AppDetailsActivity start; implicit intents without a component are passed
        // over.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(AppDetailsActivity.class.getName())) {
                details = next;
            }
        }
        assertEquals(pkg, ((AppInfo) details.getParcelableExtra("EXTRA_DATA")).getPackageName());
    }
}
