/*
 * Describes one push entry for a package: id, package name, type, begin, end and dismiss times,
 * and a state. Equality and hashing both use id and package name, so hash-based sets and maps
 * group pushes by that pair.
 */
package unnamed;

public class PushInfo {
    private long id;
    private String pkgName;
    private int type;
    private long beginTime;
    private long endTime;
    private long dismissTime;
    /**
     * Starts at -1, so an entry whose state was never set reads -1 rather than 0.
     */
    private int state = -1;

    public String getPkgName() {
        return pkgName;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getDismissTime() {
        return dismissTime;
    }

    public int getState() {
        return state;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setDismissTime(long dismissTime) {
        this.dismissTime = dismissTime;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PushInfo) {
            PushInfo pushInfo = (PushInfo) o;
            // A null package name makes the result false even when the ids match, including when
            // the argument is this same object.
            return this.id == pushInfo.id && pkgName != null && pkgName.equals(pushInfo.pkgName);
        }
        // Any other type falls back to identity. hashCode follows id and package.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its halves, then mixes in the package hash
        // with a multiplier of 31; a null package contributes 0.
        int result = (int) (id ^ (id >>> 32));
        return 31 * result + (pkgName != null ? pkgName.hashCode() : 0);
    }
}
