package cn.ralrenex.market.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as Android would (the launcher intent, then each activity it starts), and looks at its window. */
public final class AppRunner {
    /** The positive button of the first-run privacy disclaimer (LogoView). */
    public static final String PRIVACY_ACCEPT = "\u540c\u610f";

    private AppRunner() {
    }

    /** Sends the launcher intent of the manifest and follows the activities it starts; returns the last one. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return top(start(launcher));
    }

    /**
     * Starts the app as a user does on a first run (permissions granted, privacy disclaimer accepted); returns the main
     * screen once it shows the home list's rows (or the screen that opened over it), however busy the machine.
     */
    public static Activity openMain() throws Exception {
        grantPermissions();
        // A new process keeps no pop banner: AppManager (one a JVM) still holds the one that an earlier test fetched,
        // which would open over this start's main screen, at once or after this returned.
        com.priravan.market.control.AppManager manager = org.robolectric.util.ReflectionHelpers.getStaticField(
                com.priravan.market.control.AppManager.class, "sInstance");
        if (manager != null) {
            manager.getPopBanners().forEach(manager::removePopBanner);
            ((java.util.Set<?>) org.robolectric.util.ReflectionHelpers.getField(manager, "mShownPopBanners")).clear();
        }
        Activity earlier = com.priravan.market.ui.MainActivity.getInstance(); // an earlier test's, never destroyed
        Activity activity = launch();
        idle(500);
        clickInDialog(PRIVACY_ACCEPT);
        idleUntil(() -> mainShown(earlier), 30000);
        return top(activity);
    }

    /** Whether this start's main screen shows: its splash has closed and its home list, laid out, has the server's rows. */
    private static boolean mainShown(Activity earlier) {
        com.priravan.market.ui.MainActivity main = com.priravan.market.ui.MainActivity.getInstance();
        android.widget.ListView list = main == null || main == earlier ? null
                : (android.widget.ListView) main.findViewById(cn.ralrenex.market.R.id.id_stickynavlayout_contentview);
        return main != null && main.isLogoClose() && list != null && list.getHeight() > 0 && list.getChildCount() > 0
                && list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
    }

    /**
     * Opens the main screen as openMain does; a pop banner that shows over it at once is closed first, as the back key
     * closes it. Returns the main screen.
     */
    public static Activity openMainScreen() throws Exception {
        Activity main = openMain();
        if (main instanceof com.priravan.market.ui.PopBannerActivity) {
            main.onBackPressed();
            idle(500);
            main = com.priravan.market.ui.MainActivity.getInstance();
        }
        return main;
    }

    /** Starts each activity that has been asked for since, as the system would; returns the newest one. */
    public static Activity top(Activity current) {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 10; i++) {
            idle(50);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                break;
            }
            if (next.getComponent() == null
                    && next.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()) == null) {
                // An intent that no activity of this app answers (system settings, another app): nothing opens.
                System.out.println("not opened (no activity here): " + next);
                continue;
            }
            current = start(next);
        }
        return current;
    }

    /** Creates, starts and resumes the activity that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            if (intent.getComponent() == null) {
                intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
            }
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final java.util.Map<String, android.app.Service> services = new java.util.HashMap<>();
    private static Application servicesOf;

    /** Delivers each service start asked for since, as the system would: one instance per service, created once. */
    @SuppressWarnings("unchecked")
    public static void runServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        if (servicesOf != app) {
            services.clear();
            servicesOf = app;
        }
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (next.getComponent() == null) {
                continue;
            }
            android.app.Service service = services.get(next.getComponent().getClassName());
            if (service == null) {
                service = Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(
                        next.getComponent().getClassName()), next).create().get();
                services.put(next.getComponent().getClassName(), service);
            }
            service.onStartCommand(next, 0, services.size());
        }
    }

    /** Lets the main looper run for the given time, while background threads work in real time. */
    public static void idle(long millis) {
        long step = 20;
        for (long t = 0; t < millis; t += step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            try {
                Thread.sleep(step);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main looper run (as idle does) until the condition holds, for at most the given time; whether it holds.
     * A test waits so for what a background thread brings, however busy the machine.
     */
    public static boolean idleUntil(java.util.function.BooleanSupplier condition, long millis) {
        for (long t = 0; !condition.getAsBoolean(); t += 100) {
            if (t >= millis) {
                return false;
            }
            idle(100);
        }
        return true;
    }

    /** Grants the permissions the manifest asks for, as the user does when the system asks. */
    public static void grantPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (asked != null) {
            shadowOf(app).grantPermissions(asked);
        }
    }

    /**
     * Installs a package as the system does: the package manager then knows it, and PACKAGE_ADDED goes to the
     * manifest's receivers (see systemBroadcast).
     */
    public static void installPackage(String packageName, String label, int versionCode) {
        installPackage(packageName, label, versionCode, 0);
    }

    /** As above, the package targeting the given SDK (0: unknown). */
    public static void installPackage(String packageName, String label, int versionCode, int targetSdk) {
        Application app = RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.versionName = String.valueOf(versionCode);
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.targetSdkVersion = targetSdk;
        info.applicationInfo.sourceDir = new File(app.getCacheDir(), packageName + ".apk").getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        systemBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.fromParts("package", packageName, null)));
        idle(300);
    }

    /**
     * Delivers a system broadcast to the receivers that the manifest declares for it (Robolectric's sendBroadcast
     * does not match their data schemes) and to those the app registered in code, then runs each service they start,
     * as the system would.
     */
    public static void systemBroadcast(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        int before = shadowOf(app).getAllStartedServices().size();
        for (android.content.pm.ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                ((android.content.BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor()
                        .newInstance()).onReceive(app, intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        app.sendBroadcast(intent);
        idle(50);
        java.util.List<Intent> started = shadowOf(app).getAllStartedServices();
        for (Intent service : new java.util.ArrayList<>(started.subList(before, started.size()))) {
            runService(service);
        }
    }

    /** Creates the service that an intent names and hands it the intent, as the system would. */
    @SuppressWarnings("unchecked")
    public static void runService(Intent intent) {
        try {
            Class<? extends android.app.Service> type =
                    (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clicks the first shown view whose text is the given one, in the newest dialog; false when there is none. */
    public static boolean clickInDialog(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return false;
        }
        View view = find(dialog.getWindow().getDecorView(), text);
        if (view == null) {
            return false;
        }
        view.performClick();
        idle(100);
        return true;
    }

    /**
     * Taps a view as a user does: a touch down and up at its centre, sent to its window, so that only a control
     * that is shown on the screen with a size, and not covered by another, gets the click.
     */
    public static void tap(View view) {
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0
                || x < 0 || y < 0 || x >= root.getWidth() || y >= root.getHeight()) {
            throw new AssertionError("not on the screen: " + view + " at " + x + "," + y);
        }
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        idle(100);
    }

    /** The first shown view under root whose text is the given one. */
    public static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 720;
        int height = root.getHeight() > 0 ? root.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The visible views of the window, one a line: depth, class, id name, text. */
    public static String dumpViews(Activity activity) {
        StringBuilder out = new StringBuilder();
        dump(activity.getWindow().getDecorView(), 0, out);
        return out.toString();
    }

    public static void writeViews(Activity activity, File file) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), dumpViews(activity).getBytes(StandardCharsets.UTF_8));
    }

    private static void dump(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append("  ".repeat(depth)).append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                out.append(" #0x").append(Integer.toHexString(view.getId()));
            }
        }
        if (view instanceof TextView) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1, out);
            }
        }
    }
}
