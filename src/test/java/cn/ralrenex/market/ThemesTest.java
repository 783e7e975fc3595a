/*
 * Checks that a skin already downloaded to the device can be listed, chosen and used. It creates
 * an empty skin file and registers a package for it with Robolectric's package manager. Its
 * resources are backed by SkinResources. Then it opens the theme screen, taps the skin's row and
 * checks the saved theme name and path. Last, it opens the personal centre to confirm a screen
 * opened afterwards shows the skin's text. The file, package and resources must all be in place
 * before the theme screen starts, since the screen reads them as it loads.
 */
package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.view.View;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.ThemeInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.ThemeManagementActivity;
import com.priravan.market.util.StorageUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;

/**
 * Unstarted: the theme screen lists the default theme and the server's skins on the device; a tap makes one
 * the current skin, and the screens opened then take their resources from the skin (ThemeBasedActivity).
 */
@RunWith(MarketTestRunner.class)
public class ThemesTest {
    /** What the downloaded skin file holds (no skin package can be built here): the personal centre's title. */
    static final class SkinResources extends Resources {
        /**
         * Looked up once in the constructor; getIdentifier answers only for this name.
         */
        private final String titleName;

        SkinResources(Resources app) {
            // Shares the app's assets, metrics and configuration, so any id other than the skin's
            // own falls through to the app's resources.
            super(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration());
            titleName = app.getResourceEntryName(0x7f0d03b1);
        }

        @Override
        public int getIdentifier(String name, String type, String pkg) {
            // Only a "string" lookup with exactly that name resolves; everything else returns 0,
            // which Resources callers treat as not found.
            return "string".equals(type) && titleName.equals(name) ? 0x7f990001 : 0;
        }

        @Override
        public String getString(int id) {
            // The id handed out by getIdentifier maps to the skin's text; all other ids go to the
            // app's own strings.
            return id == 0x7f990001 ? "Emoji centre" : super.getString(id);
        }
    }

    @Test
    public void themeScreenListsAndChoosesSkins() throws Exception {
        StandInServer.start();
        Activity main = AppRunner.openMain();
        Application app = RuntimeEnvironment.getApplication();
        ThemeInfo emoji = AppManager.getInstance(app).getEmojiThemeInfo(); // from the skin list the start asked for
        // The saved apk path is compared with this path after the tap, so it must match the name
        // the app builds: skin directory, package-name hash, ".theme".
        File skin = new File(StorageUtils.getSkinDirectory(app) + emoji.getPackageName().hashCode() + ".theme");
        skin.getParentFile().mkdirs();
        skin.createNewFile(); // where the skin's download puts it
        PackageInfo skinPackage = new PackageInfo(); // what the device's package manager reads from the file
        skinPackage.packageName = emoji.getPackageName();
        skinPackage.applicationInfo = new ApplicationInfo();
        skinPackage.applicationInfo.packageName = emoji.getPackageName();
        Shadows.shadowOf(app.getPackageManager()).setPackageArchiveInfo(skin.getAbsolutePath(), skinPackage);
        // The archive info lets the file be read as this package; installing it lets the package
        // manager find it by name.
        Shadows.shadowOf(app.getPackageManager()).installPackage(skinPackage);
        ShadowPackageManager.resources.put(emoji.getPackageName(), new SkinResources(app.getResources()));

        Activity themes = AppRunner.start(new Intent(app, ThemeManagementActivity.class));
        AppRunner.idle(1500);
        View root = themes.getWindow().getDecorView();
        // Each row is found by its combined text: title, " - ", state.
        assertNotNull(AppRunner.find(root, app.getString(R.string.theme_default_title) + " - " + app.getString(R.string.theme_in_use)));
        View row = AppRunner.find(root, emoji.getAppName() + " - " + app.getString(R.string.theme_apply));
        ListView list = (ListView) row.getParent();
        // One row for the default theme plus one for the single skin.
        assertEquals(2, list.getCount());
        list.performItemClick(row, list.getPositionForView(row), 0);
        assertEquals(emoji.getPackageName(), DataPref.getInstance(app).getCurrentThemeName());
        assertEquals(skin.getAbsolutePath(), DataPref.getInstance(app).getCurrentThemeApkPath());

        // The avatar opens a new screen, which should read the current skin's resources.
        main.findViewById(R.id.action_left_icon_lay).performClick();
        AppRunner.idle(1000);
        Activity personal = AppRunner.top(main);
        assertNotNull(AppRunner.dumpViews(personal), AppRunner.find(personal.getWindow().getDecorView(), "Emoji centre"));
    }
}
