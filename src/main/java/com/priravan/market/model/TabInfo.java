package com.priravan.market.model;

/**
 * A tab of a page group: its id, name and type.
 */
public class TabInfo extends BaseInfo {
    private int tabId;
    private String tabName;
    private int type;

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "TabInfo [tabId=" + tabId + ", tabName=" + tabName + ", type=" + type + "]";
    }

    /**
     * A tab sent by the server: it shows what its launch opens, at position pos among the tabs.
     */
    public static class DynamicTabInfo extends TabInfo {
        private LaunchBaseInfo launchBaseInfo;
        private int pos;

        public LaunchBaseInfo getLaunchBaseInfo() {
            return launchBaseInfo;
        }

        public void setLaunchBaseInfo(LaunchBaseInfo launchBaseInfo) {
            this.launchBaseInfo = launchBaseInfo;
        }

        public int getPos() {
            return pos;
        }

        public void setPos(int pos) {
            this.pos = pos;
        }
    }
}
