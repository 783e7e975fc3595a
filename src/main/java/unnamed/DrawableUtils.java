/*
 * Gives other names to helpers inherited from CommonUtils and to GraphicUtils helpers, and adds
 * two with logic of their own: onServiceStart and toMarginPixels. Each alias passes its arguments
 * straight to one method and returns the result unchanged, so names share behaviour. Four list
 * checks share isLessOneScreenEnough, four drawable names share createRoundConerImage, and four
 * more share GraphicUtils.getRepeatDrawble. No state is kept apart from two constants used by
 * onServiceStart.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.priravan.common.util.GraphicUtils;
import com.priravan.market.util.CommonUtils;

/**
 * Other name of {@link CommonUtils} (view, time and service helpers); the drawable copies
 * delegate to {@link GraphicUtils}.
 */
public class DrawableUtils extends CommonUtils {

    /**
     * The channel id and its visible name are both this string; the channel is created on the
     * first start and found again on later ones.
     */
    private static final String SERVICE_CHANNEL = "service";

    /**
     * A fixed id for the notification handed to startForeground; stopForeground(true) removes that
     * notification again at once.
     */
    private static final int SERVICE_NOTIFICATION_ID = 0x5e7;

    /**
     * Passes the intent and context in the same order to the inherited startService.
     */
    public static void startServiceIntent(Intent intent, Context context) {
        startService(intent, context);
    }

    /**
     * Called first in onStartCommand. From Android 8 on, a service the system started as a
     * foreground service must enter the foreground at once, so it does, and leaves it again.
     */
    public static void onServiceStart(Service service, Intent intent, int startId) {
        // Notification channels and the start-in-foreground rule only exist from API 26, so older
        // devices return at once; a null service returns too.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || service == null) {
            return;
        }
        // Any exception while building or posting the notification is logged and dropped, so the
        // caller's onStartCommand carries on.
        try {
            NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is only created when it is missing; when nm is null this step is skipped
            // but the notification is still built.
            if (nm != null && nm.getNotificationChannel(SERVICE_CHANNEL) == null) {
                nm.createNotificationChannel(new NotificationChannel(SERVICE_CHANNEL, SERVICE_CHANNEL,
                        NotificationManager.IMPORTANCE_MIN));
            }
            // The small icon is the app's own icon, read from its application info.
            Notification notification = new Notification.Builder(service, SERVICE_CHANNEL)
                    .setSmallIcon(service.getApplicationInfo().icon)
                    .build();
            // Entering and then leaving the foreground at once meets the rule; passing true also
            // takes the notification down again.
            service.startForeground(SERVICE_NOTIFICATION_ID, notification);
            service.stopForeground(true);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Same as onServiceStart under another name; neither method reads intent or startId.
     */
    public static void startServiceSafely(Service service, Intent intent, int startId) {
        onServiceStart(service, intent, startId);
    }

    /**
     * Both this and getViewOffset return the inherited getStartYOnScreen value unchanged.
     */
    public static int getScreenTop(View view) {
        return getStartYOnScreen(view);
    }

    public static int getViewOffset(View view) {
        return getStartYOnScreen(view);
    }

    /** A position in pixels as a layout margin, which cannot be negative. */
    public static int toMarginPixels(int px) {
        // Clamps at zero: -12 becomes 0, while 30 stays 30.
        return Math.max(px, 0);
    }

    /**
     * Returns the inherited isTouchInView result.
     */
    public static boolean isTouchInside(MotionEvent ev, View view) {
        return isTouchInView(ev, view);
    }

    /**
     * Returns the inherited isSameDayOfMillis result for the two times.
     */
    public static boolean isWithinPeriod(long millis1, long millis2) {
        return isSameDayOfMillis(millis1, millis2);
    }

    /**
     * This and the three list checks below it all return the same inherited isLessOneScreenEnough
     * result.
     */
    public static boolean isListReady(AbsListView listView) {
        return isLessOneScreenEnough(listView);
    }

    public static boolean isAllVisible(AbsListView listView) {
        return isLessOneScreenEnough(listView);
    }

    public static boolean isViewFilled(AbsListView listView) {
        return isLessOneScreenEnough(listView);
    }

    public static boolean isListShort(AbsListView listView) {
        return isLessOneScreenEnough(listView);
    }

    /**
     * This and the next three drawable names all return createRoundConerImage of the drawable.
     */
    public static Drawable createAvatarDrawable(Drawable drawable) {
        return createRoundConerImage(drawable);
    }

    public static Drawable toRoundDrawable(Drawable drawable) {
        return createRoundConerImage(drawable);
    }

    public static Drawable roundCorners(Drawable drawable) {
        return createRoundConerImage(drawable);
    }

    public static Drawable createWebAppIcon(Drawable drawable) {
        return createRoundConerImage(drawable);
    }

    /**
     * This and the next three call GraphicUtils.getRepeatDrawble by class name and return its
     * drawable.
     */
    public static Drawable wrap(Drawable drawable) {
        return GraphicUtils.getRepeatDrawble(drawable);
    }

    public static Drawable wrapDrawable(Drawable drawable) {
        return GraphicUtils.getRepeatDrawble(drawable);
    }

    public static Drawable copy(Drawable drawable) {
        return GraphicUtils.getRepeatDrawble(drawable);
    }

    public static Drawable tint(Drawable drawable) {
        return GraphicUtils.getRepeatDrawble(drawable);
    }
}
