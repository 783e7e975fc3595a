/*
 * Describes a launch-screen tab by id, name and type; the nested LaunchTab adds a jump type and
 * jump detail.
 */
package unnamed;

import com.priravan.market.model.LaunchBaseInfo;

/**
 * <p>
 * Launch界面Tab标签类
 * </p>
 */
public class TabInfo2 extends BaseInfo {
    /**
     * Fields are package-private, so LaunchTab and other classes in this package can read them
     * directly as well as through the accessors.
     */
    int tabId;// 标签id
    String tabName;// 标签名称
    int type;// 标签类型

    public int getTabId() {
        return tabId;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public int getType13() {
        return type;
    }

    public void setType13(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints id, name and type under the label TabInfo; LaunchTab inherits this method, so its
        // jump fields are not printed.
        StringBuilder builder = new StringBuilder();
        builder.append("TabInfo [tabId=");
        builder.append(tabId);
        builder.append(", tabName=");
        builder.append(tabName);
        builder.append(", type=");
        builder.append(type);
        builder.append("]");
        return builder.toString();
    }

    /**
     * <p>
     * Launch跳转Tab类
     * </p>
     */
    public static class LaunchTab extends TabInfo2 {
        /**
         * Also package-private; getLaunchInfo6 and setLaunchInfo4 read and write launchInfo
         * despite their differing suffixes.
         */
        int launchType;// 跳转类型
        LaunchBaseInfo launchInfo;// 详细跳转内容

        public int getLaunchType() {
            return launchType;
        }

        public void setLaunchType(int launchType1) {
            this.launchType = launchType1;
        }

        public LaunchBaseInfo getLaunchInfo6() {
            return launchInfo;
        }

        public void setLaunchInfo4(LaunchBaseInfo launchInfo2) {
            this.launchInfo = launchInfo2;
        }

    }

}
