package com.priravan.market.model;

/**
 * One permission an app asks for, with its group, level and explanation.
 */
public class AppPermissionInfo {
    private String description;

    private String group;

    private int iconId;

    private int level;

    private String name;

    public String getDescription() {
        return description;
    }

    public String getGroup() {
        return group;
    }

    public int getIconId() {
        return iconId;
    }

    public int getLevel() {
        return level;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }
}
