package unnamed;

/** Where an installed package came from: the market's soft id it is recorded under. */
public class ErrorEvent {
    private final int softId;

    public ErrorEvent(int softId) {
        this.softId = softId;
    }

    public int getSoftId() {
        return softId;
    }
}
