package unnamed;

/** A change of the gift data that a list shows (the adapter's data-change argument, the gift type). */
public class GiftDataChange {
    public final int giftType;

    public GiftDataChange(int giftType) {
        this.giftType = giftType;
    }
}
