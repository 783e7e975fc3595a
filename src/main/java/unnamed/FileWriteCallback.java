/*
 * Notified with a written file, its link and a position.
 */
package unnamed;

import java.io.File;

public interface FileWriteCallback {
    void onFileWritten(File file, String link, int position);
}
