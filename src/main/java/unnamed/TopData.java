package unnamed;

import java.util.Vector;

/** A top list of the Go home page: its softs. */
public class TopData {
    private final Vector items;

    public TopData(Vector items) {
        this.items = items;
    }

    public Vector getItems() {
        return items;
    }
}
