/*
 * Holds the cube key, tab id and source that list cards share, and can make a shallow copy of
 * itself.
 */
package unnamed;

import android.util.Log;

/**
 * cube context data set
 */
public class CubeContext implements Cloneable {

    private String cubeKey;
    private String tabId = "";
    private String source = "";

    @Override
    public Object clone() {
        return copy();
    }

    public CubeContext(String cubeKey) {
        this.cubeKey = cubeKey;
    }

    public String getCubeKey() {
        return cubeKey;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTabId() {
        return tabId;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    /**
     * Makes a field-by-field copy through Object.clone; if cloning throws, it logs and returns
     * this same instance instead of a copy.
     */
    public CubeContext copy() {
        try {
            return (CubeContext) super.clone();
        } catch (Exception e) {
            Log.e("CubeContext", "context clone", e);
            return this;
        }
    }
}
