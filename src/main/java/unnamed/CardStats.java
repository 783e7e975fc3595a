package unnamed;

/**
 * Extra user data of the SDK's start-up config; it is not read from the config JSON and nothing
 * in the tree fills or reads its contents.
 */
public class CardStats {
}
