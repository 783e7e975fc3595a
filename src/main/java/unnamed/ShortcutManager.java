/*
 * Process-wide singleton that asks the launcher to pin a shortcut built from a ShortcutRequest and
 * reports the outcome to every registered ShortcutCallback. createShortcut first checks pin
 * support, then turns the request's Drawable icon into a Bitmap, builds a ShortcutInfoCompat and
 * calls requestPinShortcut; listeners are told on the calling thread. openSystemSettings stands
 * apart and opens this app's details page in system settings.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Pins game shortcuts on the home screen through the launcher, tells the listeners how it went,
 * and opens the app's system settings where the user allows shortcuts.
 */
public class ShortcutManager {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final ShortcutManager INSTANCE = new ShortcutManager();

    /**
     * Copy-on-write, so a listener may add or remove listeners from inside a callback, or from
     * another thread, without disturbing an iteration in progress.
     */
    private final List<ShortcutCallback> listeners = new CopyOnWriteArrayList<ShortcutCallback>();

    public static ShortcutManager getInstance() {
        return INSTANCE;
    }

    public void addListener(ShortcutCallback listener) {
        listeners.add(listener);
    }

    public void removeListener(ShortcutCallback listener) {
        listeners.remove(listener);
    }

    public void createShortcut(Context context, ShortcutRequest request) {
        // Without launcher support no shortcut is built and each listener gets onShortcutFailed
        // with "unsupported".
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            for (ShortcutCallback l : listeners) {
                l.onShortcutFailed("unsupported");
            }
            return;
        }
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, request.id)
                .setIcon(IconCompat.createWithBitmap(toBitmap(request.icon)))
                .setIntent(request.intent)
                .setLongLabel(request.longLabel)
                .setShortLabel(request.shortLabel)
                .build();
        // No callback intent is passed; true only says the launcher accepted the request.
        // Listeners then get the request id, the short label as text and the type "pin", otherwise
        // the reason "refused".
        boolean ok = ShortcutManagerCompat.requestPinShortcut(context, info, null);
        for (ShortcutCallback l : listeners) {
            if (ok) {
                l.onShortcutCreated(request.id, String.valueOf(request.shortLabel), "pin");
            } else {
                l.onShortcutFailed("refused");
            }
        }
    }

    public void openSystemSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // The flag is required when the context is not an activity, such as an application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static Bitmap toBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is handed over directly, with no drawing step.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Intrinsic sizes are -1 for drawables that have none, such as a plain color, and
        // createBitmap rejects non-positive sizes, so such a drawable is drawn into a 1 by 1
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
