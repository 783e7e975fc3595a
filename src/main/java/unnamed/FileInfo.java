/*
 * Plain record of a file path, name, size and modification value with no derivation between them.
 * name is not taken from path, and size and modified are longs stored exactly as set, defaulting
 * to 0.
 */
package unnamed;

/**
 * 文件信息
 */
public class FileInfo {
    private String path;

    private String name;

    private long size;

    private long modified;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

}
