/*
 * Builds a play-time event under the gamemoneysdk_gameplaytime name. Each setter stores one field
 * and returns this so calls chain, and the caller sends the event itself.
 */
package unnamed;

public class GameTimeReport extends EventStat {
    public GameTimeReport() {
        super("gamemoneysdk_gameplaytime");
    }

    public GameTimeReport setSdkVersion(String sdkVersion) {
        putString("sdk_ver", sdkVersion);
        return this;
    }

    public GameTimeReport setGameVersion(String gameVersion) {
        putString("game_ver", gameVersion);
        return this;
    }

    public GameTimeReport setGameName(String gameName) {
        putString("game_name", gameName);
        return this;
    }

    public GameTimeReport setGameTime(int gameTime) {
        putInt("game_time", gameTime);
        return this;
    }


}
