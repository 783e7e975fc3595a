package unnamed;

/**
 * The older screen layer's base under the name some screens import: the market's base activity
 * with {@link BaseActivity}'s content view under a title bar, its exit hook and its messages.
 */
public abstract class MarketBaseActivity extends BaseActivity {
}
