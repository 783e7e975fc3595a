package unnamed;

/**
 * The session a screen works in. UserRecentGamesActivity declares a public field of this type and
 * reads no member of it, so the class has none.
 */
public class SessionInfo {
}
