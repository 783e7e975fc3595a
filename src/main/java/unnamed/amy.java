package unnamed;

/** Told when the gift data under a gift list changed. */
public interface amy {
    void a(GiftDataChange event);
}
