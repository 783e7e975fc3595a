package unnamed;

/** Told when the gift data under a gift list changed. */
public interface GiftDataListener {
    void onGiftDataChanged(GiftDataChange event);
}
