package unnamed;

import com.priravan.market.model.GiftInfo;

/** Told when a gift list changed (a(GiftEventArg)), a gift was added (a) or a local gift removed (b). */
public interface GiftObserver {
    void a(GiftEventArg e);

    void a(GiftInfo gift);

    void b(GiftInfo gift);
}
