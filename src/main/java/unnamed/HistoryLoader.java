package unnamed;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The browsing history of the older Go screens: the packages last viewed, one a line in a file
 * of the app's files folder; load() reads it into memory.
 */
public class HistoryLoader {
    private static final List<String> HISTORY = new ArrayList<String>();
    private final File file;

    public HistoryLoader(Context context) {
        file = new File(context.getFilesDir(), "go_history");
    }

    public void load() {
        synchronized (HISTORY) {
            HISTORY.clear();
            if (!file.exists()) {
                return;
            }
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.length() > 0) {
                        HISTORY.add(line);
                    }
                }
            } catch (IOException e) {
                Logger.logException(e);
            }
        }
    }
}
