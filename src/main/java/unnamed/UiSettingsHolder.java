/*
 * Holds one GameUISettingInfo created at class load; getSettings returns that same object every
 * time.
 */
package unnamed;

import com.cmcm.cmgame.gamedata.bean.GameUISettingInfo;

/**
 * 游戏页面UI配置
 */
public class UiSettingsHolder {
    private static GameUISettingInfo mUiSettings = new GameUISettingInfo();

    public static GameUISettingInfo getSettings() {
        return mUiSettings;
    }
}
