/*
 * Plain holder for a status code, a message and an enabled flag, which default to 0, null and
 * false.
 */
package unnamed;

public class ItemStatus {

    private int code;
    private String message;
    private boolean enabled;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setMessage(String m) {
        this.message = m;
    }

    public void setEnabled(boolean e) {
        this.enabled = e;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
