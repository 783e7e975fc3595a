package unnamed;

/** A change of the gift data that a list shows (the adapter's data-change argument). */
public class chj {
    public final int a;

    public chj(int arg) {
        this.a = arg;
    }
}
