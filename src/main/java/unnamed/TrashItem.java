package unnamed;

import java.io.File;

/** A leftover file or folder of an app, with its size; delete() removes it with all it holds. */
public class TrashItem {

    private final String packageName;
    private final File file;

    public TrashItem(String packageName, File file) {
        this.packageName = packageName;
        this.file = file;
    }

    public String getPackageName() {
        return packageName;
    }

    public File getFile() {
        return file;
    }

    public long getSize() {
        return sizeOf(file);
    }

    public boolean delete() {
        return delete(file);
    }

    private static long sizeOf(File f) {
        if (f.isDirectory()) {
            long size = 0;
            File[] children = f.listFiles();
            if (children != null) {
                for (File child : children) {
                    size += sizeOf(child);
                }
            }
            return size;
        }
        return f.length();
    }

    private static boolean delete(File f) {
        File[] children = f.isDirectory() ? f.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return f.delete();
    }

    @Override
    public String toString() {
        return packageName + ":" + file.getAbsolutePath();
    }
}
