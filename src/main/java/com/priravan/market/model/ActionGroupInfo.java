/*
 * Holds a named group of ActionInfo items for sectioned lists. It reports the list length through
 * both count and size, and it moves the name and the list through a Parcel. equals treats two
 * groups with equal names as the same group.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import com.priravan.market.ui.adapter.SectionDataInterface;

import unnamed.Countable;

public class ActionGroupInfo implements Countable<ActionInfo>,Parcelable, SectionDataInterface<ActionInfo> {
    private String name; //分组名称

    private List<ActionInfo> actions; //活动列表

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ActionInfo> getActions() {
        return actions;
    }

    public void setActions(List<ActionInfo> actions) {
        this.actions = actions;
    }


    /**
     * 序列化
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The name goes before the list, and createFromParcel reads them back in that order.
        dest.writeString(this.name);
        dest.writeList(this.actions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 反序列化
     */
    public static final Creator<ActionGroupInfo> CREATOR = new Creator<ActionGroupInfo>() {
        public ActionGroupInfo createFromParcel(Parcel source) {
            ActionGroupInfo info = new ActionGroupInfo();

            info.name = source.readString();

            // readList fills an existing list, so an empty ArrayList is created first. The class
            // loader comes from the anonymous creator class.
            info.actions = new ArrayList<ActionInfo>();
            source.readList(info.actions, getClass().getClassLoader());

            return info;
        }

        public ActionGroupInfo[] newArray(int size) {
            return new ActionGroupInfo[size];
        }
    };

    @Override
    public int count() {
        // Requires actions to be set, either by setActions or by unparcelling, because the field
        // has no default list.
        return actions.size();
    }

    @Override
    public int size() {
        return count();
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof ActionGroupInfo){
            ActionGroupInfo info = (ActionGroupInfo) o;
            // Equal names decide equality. When the names differ, the check falls back to
            // Object.equals, which is identity. getName() must be non-null on the receiving side.
            if(getName().equals(info.getName())){
                return true;
            }
        }

        return super.equals(o);
    }
}
