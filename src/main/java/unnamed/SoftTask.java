package unnamed;

/** A row of the Go download task list: the soft id and the file it downloads to. */
public class SoftTask {
    private final int softId;
    private final String filePath;

    public SoftTask(int softId, String filePath) {
        this.softId = softId;
        this.filePath = filePath;
    }

    public int getSoftId() {
        return softId;
    }

    public String getFilePath() {
        return filePath;
    }
}
