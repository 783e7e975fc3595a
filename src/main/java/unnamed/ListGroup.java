package unnamed;

import java.util.ArrayList;
import java.util.List;

/** A section of the recommended-apps list and its lines. */
public class ListGroup {
    private final List<ListItem> items = new ArrayList<ListItem>();

    public List<ListItem> getItems() {
        return items;
    }
}
