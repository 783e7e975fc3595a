package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;

import com.priravan.market.ui.LocalPackageActivity;
import com.priravan.market.ui.holder.LocalPackageHolder;
import com.priravan.market.util.StorageUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/**
 * The APK files screen finds the APK files in the download folder, lists them under their apps' names and
 * versions, and deletes the one chosen; a row's options install or delete its file.
 */
@RunWith(MarketTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class LocalApksTest {
    @Test
    public void apkScreenListsTheDownloadedApksAndDeletesTheChosenOne() throws Exception {
        MarketServer server = StandInServer.start();
        File dir = downloadFolder();
        TreeSet<String> names = new TreeSet<>();
        TreeSet<String> versions = new TreeSet<>();
        for (JSONObject app : server.catalog().apps.subList(0, 2)) {
            Files.write(new File(dir, app.optString("package") + ".apk").toPath(), server.catalog().apk(app));
            names.add(app.optString("name"));
            versions.add(RuntimeEnvironment.getApplication().getString(R.string.version) + app.optString("versionName"));
        }

        Activity screen = openApkScreen();
        // Each file is listed under its app's name and version, as its manifest gives them.
        List<String> shown = InstalledAppsTest.texts(screen, R.id.txt_title);
        assertEquals(names, new TreeSet<>(shown));
        assertEquals(versions, new TreeSet<>(InstalledAppsTest.texts(screen, R.id.txt_center_info)));

        selectView(screen.getWindow().getDecorView()).performClick();
        AppRunner.idle(300);
        screen.findViewById(R.id.delete).performClick();
        AppRunner.idle(300);
        assertTrue(AppRunner.clickInDialog(screen.getString(R.string.confirm)));
        AppRunner.idle(2000);
        // One file is gone from the folder, and the list shows what is left.
        TreeSet<String> left = new TreeSet<>();
        for (String file : dir.list()) {
            left.add(server.catalog().appByPackage(file.replace(".apk", "")).optString("name"));
        }
        assertEquals(names.size() - 1, left.size());
        assertTrue(names.containsAll(left));
        assertEquals(left, new TreeSet<>(InstalledAppsTest.texts(screen, R.id.txt_title)));
    }

    /** A tap on a row opens its options: Install hands the file to the system's installer, Delete removes it. */
    @Test
    public void rowOptionsInstallAndDeleteTheApk() throws Exception {
        MarketServer server = StandInServer.start();
        File dir = downloadFolder();
        JSONObject app = server.catalog().apps.get(0);
        File apk = new File(dir, app.optString("package") + ".apk");
        Files.write(apk.toPath(), server.catalog().apk(app));

        Activity screen = openApkScreen();
        AppRunner.tap(AppRunner.find(screen.getWindow().getDecorView(), app.optString("name")));
        AppRunner.idle(500);
        AppRunner.tap(AppRunner.find(screen.getWindow().getDecorView(), screen.getString(R.string.dialog_install)));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());

        // the row's panel entry (the screen's own batch button reads Delete too)
        AppRunner.tap(AppRunner.find(screen.findViewById(R.id.lay_delete), screen.getString(R.string.app_delete)));
        assertTrue(AppRunner.clickInDialog(screen.getString(R.string.ok)));
        DownloadTest.waitFor(() -> !apk.exists(), 5000);
    }

    /**
     * With no APK files the screen shows its one message and the button back home with its word, apart
     * from each other and from the Scan button (the message lay over Scan, the button had no word).
     */
    @Test
    public void noApksShowOneMessageAndTheButtonWordApart() throws Exception {
        StandInServer.start();
        downloadFolder();
        Activity screen = openApkScreen();
        android.widget.TextView home = screen.findViewById(R.id.go_main);
        assertEquals(screen.getString(R.string.back_to_main_tips), home.getText().toString());
        // top to bottom: Scan, the message, the button, each wholly below the one before
        android.graphics.Rect[] rows = {bounds(screen.findViewById(R.id.re)), bounds(screen.findViewById(R.id.content_tip_text)), bounds(home)};
        for (int i = 1; i < rows.length; i++) {
            assertTrue(rows[i - 1] + " / " + rows[i], rows[i].top >= rows[i - 1].bottom);
        }
    }

    private static android.graphics.Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        assertTrue(view.isShown());
        return new android.graphics.Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** The phone's storage, mounted with one built-in volume; its download folder, where the APK files lie. */
    static File downloadFolder() throws ReflectiveOperationException {
        freshProcess();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("internal", Environment.getExternalStorageDirectory(),
                "Phone storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        File dir = new File(StorageUtils.getDownloadDirectory(RuntimeEnvironment.getApplication()));
        dir.mkdirs();
        return dir;
    }

    /** The APK files screen from the manage tab, after its scan. */
    static Activity openApkScreen() throws Exception {
        Activity main = AppRunner.openMain();
        InstalledAppsTest.click(main, main.getString(R.string.main_tab_manage));
        InstalledAppsTest.click(main, main.getString(R.string.manage_row_apk));
        Activity screen = AppRunner.top(main);
        assertEquals(LocalPackageActivity.class, screen.getClass());
        // The screen scans as it opens; then its Scan button shows.
        DownloadTest.waitFor(() -> AppRunner.find(screen.getWindow().getDecorView(), screen.getString(R.string.local_apk_scan)) != null, 10000);
        InstalledAppsTest.click(screen, screen.getString(R.string.local_apk_scan));
        AppRunner.idle(2000);
        return screen;
    }

    /**
     * The tests share one JVM, so the APK manager made by an earlier test would still scan that test's storage
     * folder; a started app has none yet (its process is new).
     */
    private static void freshProcess() throws ReflectiveOperationException {
        java.lang.reflect.Field instance = com.priravan.market.control.LocalPackageManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * A row's choose box and the select-all box show not chosen and chosen as two plainly different marks
     * (an empty box, a ticked box); they were two shades of purple and one square.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void chosenAndNotChosenBoxesDiffer() throws Exception {
        MarketServer server = StandInServer.start();
        File dir = downloadFolder();
        for (JSONObject app : server.catalog().apps.subList(0, 2)) {
            Files.write(new File(dir, app.optString("package") + ".apk").toPath(), server.catalog().apk(app));
        }
        Activity screen = openApkScreen();
        ViewGroup box = (ViewGroup) selectView(screen.getWindow().getDecorView());
        android.graphics.Bitmap notChosen = AppDetailsTest.marked(box.getChildAt(0).getBackground());
        box.performClick();
        AppRunner.idle(300);
        assertTrue(!notChosen.sameAs(AppDetailsTest.marked(box.getChildAt(0).getBackground())));
        android.widget.CheckBox all = screen.findViewById(R.id.checkbox);
        android.graphics.Bitmap allOff = AppDetailsTest.marked(all.getButtonDrawable());
        all.performClick();
        AppRunner.idle(300);
        assertTrue(all.isChecked());
        assertTrue(!allOff.sameAs(AppDetailsTest.marked(all.getButtonDrawable())));
    }

    /** The choose box of an APK row (the row's operation view). */
    private static View selectView(View view) {
        if (view.getClass().getEnclosingClass() == LocalPackageHolder.class && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = selectView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
