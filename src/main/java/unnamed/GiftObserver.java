package unnamed;

import com.priravan.market.model.GiftInfo;

/** Told when a gift list changed, a gift was added or a local gift removed. */
public interface GiftObserver {
    void onGiftListChanged(GiftEventArg e);

    void onGiftAdded(GiftInfo gift);

    void onLocalGiftRemoved(GiftInfo gift);
}
