package unnamed;

import java.io.File;

/**
 * A leftover file or folder of an app, with its size; delete() removes it with all it holds. The
 * phone-clean scan ({@link TrashScanner}) also gives it its kind, its title and its label.
 */
public class TrashItem {

    private final String packageName;
    private final File file;
    public TrashType type;
    public long size;
    public String title;
    public String label;

    public TrashItem(String packageName, File file) {
        this.packageName = packageName;
        this.file = file;
        this.size = sizeOf(file);
    }

    public TrashItem(TrashType type, String packageName, File file, String label) {
        this(packageName, file);
        this.type = type;
        this.title = file.getName();
        this.label = label;
    }

    /** The path of the file or folder. */
    public String getDescription() {
        return file.getAbsolutePath();
    }

    /** The kind of trash and its size, e.g. "日志文件 12.0K". */
    public String getSummary() {
        return label + " " + SizeFormatter.format(size);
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
