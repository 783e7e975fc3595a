// Stand-in for the mini-game SDK (com.cmcm.cmgame; these of its classes are imported under these names), which no registry serves: it has no games and no signed-in user.
package unnamed;

public class TokenManager {
    private static final TokenManager INSTANCE = new TokenManager();

    public static TokenManager getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return "";
    }
}
