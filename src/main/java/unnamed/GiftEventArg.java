package unnamed;

/** A change of the gift lists: the gift type whose list changed. */
public class GiftEventArg {
    public final int type;

    public GiftEventArg(int type) {
        this.type = type;
    }
}
