package unnamed;

import android.content.Context;
import android.os.Parcel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The softs of a Go home list kept from the last visit, one file per list (its key) under the
 * cache folder; a cache is valid for a day.
 */
public class DataCache {
    private static final long MAX_AGE = 24L * 60 * 60 * 1000;
    private final File file;

    public DataCache(String key, Context context) {
        file = new File(dir(context), key);
    }

    /** The folder of the Go data caches. */
    static File dir(Context context) {
        File dir = new File(context.getCacheDir(), "go_cache");
        dir.mkdirs();
        return dir;
    }

    public boolean isValid() {
        return file.exists() && System.currentTimeMillis() - file.lastModified() < MAX_AGE;
    }

    /** The kept softs, or fallback when there are none. */
    public Object read(Object fallback) {
        if (!file.exists()) {
            return fallback;
        }
        Parcel parcel = Parcel.obtain();
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            parcel.unmarshall(bytes, 0, read);
            parcel.setDataPosition(0);
            Vector items = new Vector();
            parcel.readList(items, SoftItem.class.getClassLoader());
            return items;
        } catch (IOException e) {
            Logger.logException(e);
            return fallback;
        } finally {
            parcel.recycle();
        }
    }

    public void write(Vector items) {
        Parcel parcel = Parcel.obtain();
        try (FileOutputStream out = new FileOutputStream(file)) {
            parcel.writeList(items);
            out.write(parcel.marshall());
        } catch (IOException e) {
            Logger.logException(e);
        } finally {
            parcel.recycle();
        }
    }
}
