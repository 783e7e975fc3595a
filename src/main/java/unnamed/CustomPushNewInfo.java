/*
 * Holds a push entry with tips, text, icon URL, button text, timeout and flag as plain properties,
 * plus a jump JSON. setGeneralJump parses the JSON through ActionDispatcher and stores the result
 * through the inherited setLaunchInfo. The inherited getLaunchInfo and getLaunchBaseInfo from
 * BaseInfo then both return it.
 */
package unnamed;

import org.json.JSONObject;

public class CustomPushNewInfo extends PositionInfo2 {

    private String tips;

    private String text;

    private String iconUrl;

    private String btnText;

    private JSONObject generalJump;

    private int timeout;

    private int flag;

    public CustomPushNewInfo() {
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Each call replaces the inherited launch info, including any value set earlier directly
     * through setLaunchInfo.
     */
    public void setGeneralJump(JSONObject generalJump) {
        this.generalJump = generalJump;
        setLaunchInfo(ActionDispatcher.getInstance().parseLaunchInfo(generalJump));
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getBtnText() {
        return btnText;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CustomPushNewInfo [");
        sb.append("mTips=");
        sb.append(tips);
        sb.append(", mText=");
        sb.append(text);
        sb.append(", mIconUrl=");
        sb.append(iconUrl);
        sb.append(", mBtnText=");
        sb.append(btnText);
        sb.append(", mGeneralJump=");
        sb.append(generalJump);
        sb.append(", mTimeout=");
        sb.append(timeout);
        sb.append("]");
        return sb.toString();
    }

}
