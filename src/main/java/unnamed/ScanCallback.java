package unnamed;

import java.util.List;

/** What {@link TrashScanner#scan} reports while it walks the storage. */
public interface ScanCallback {
    void onStart();

    void onProgress(int stage, String message);

    void onTrashFound(TrashItem trash);

    void onFinish(List<TrashItem> data);
}
