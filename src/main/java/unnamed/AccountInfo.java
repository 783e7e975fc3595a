package unnamed;

/**
 * The signed-in user of the older Go screens, as GoMarketApplication keeps it (setAccount /
 * getAccount); those screens read nothing of it yet.
 */
public class AccountInfo {
}
