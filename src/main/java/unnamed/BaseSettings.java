/*
 * Holds an integer type fixed at construction, plus an app name, an index and a limit. Only the
 * name and the index have setters, and the limit stays at 100.
 */
package unnamed;

public class BaseSettings {

    private int type;

    protected String appName = "星云";

    protected int index ;
    protected int limit = 100;

    public BaseSettings() {
    }

    public BaseSettings(int t) {
        this();
        this.type = t;
    }

    public int getType() {
        return type;
    }

    public String getAppName() {
        return appName;
    }

    public int getLimit() {
        return limit;
    }

    public int getIndex() {
        return index;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
