package unnamed;

/** A line of a recommended-apps section; type 1 is an app. */
public class ListItem {
    public int type;
    public AppItem app;
}
