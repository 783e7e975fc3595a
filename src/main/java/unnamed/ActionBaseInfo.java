package unnamed;

/**
 * Another name of the banner base {@link AppBaseInfo2}, kept for the action banners built on it.
 */
public class ActionBaseInfo extends AppBaseInfo2 {
}
