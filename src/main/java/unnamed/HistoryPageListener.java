package unnamed;

/** A Go list page that loads the data of a request (off the main thread); answers its result. */
public interface HistoryPageListener {
    int handleRequest(HistoryRequest request);
}
