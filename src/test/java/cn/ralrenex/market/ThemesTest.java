package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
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

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;

/** Job 62 (unstarted): the theme screen lists the default theme and the server's skins on the device; a tap makes one the current skin. */
@RunWith(MarketTestRunner.class)
public class ThemesTest {
    @Test
    public void themeScreenListsAndChoosesSkins() throws Exception {
        StandInServer.start();
        AppRunner.openMain();
        Application app = RuntimeEnvironment.getApplication();
        ThemeInfo emoji = AppManager.getInstance(app).getEmojiThemeInfo(); // from the skin list the start asked for
        File skin = new File(StorageUtils.getSkinDirectory(app) + emoji.getPackageName().hashCode() + ".theme");
        skin.getParentFile().mkdirs();
        skin.createNewFile(); // where the skin's download puts it

        Activity themes = AppRunner.start(new Intent(app, ThemeManagementActivity.class));
        AppRunner.idle(1500);
        View root = themes.getWindow().getDecorView();
        assertNotNull(AppRunner.find(root, app.getString(R.string.theme_default_title) + " - " + app.getString(R.string.theme_in_use)));
        View row = AppRunner.find(root, emoji.getAppName() + " - " + app.getString(R.string.theme_apply));
        ListView list = (ListView) row.getParent();
        assertEquals(2, list.getCount());
        list.performItemClick(row, list.getPositionForView(row), 0);
        assertEquals(emoji.getPackageName(), DataPref.getInstance(app).getCurrentThemeName());
        assertEquals(skin.getAbsolutePath(), DataPref.getInstance(app).getCurrentThemeApkPath());
    }
}
