/*
 * Builds the startup params path once, when the class is initialized, from ClientInfo.getGameId().
 */
package unnamed;

public class StartupPaths {

    // Startup parameters path
    public static final String paramsPath =
            ClientInfo.getGameId() + "/xyx_sdk/config/startup/params";

}
