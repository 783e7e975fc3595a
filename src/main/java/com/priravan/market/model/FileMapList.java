/*
 * Collects one batch of changes to FileMapInfo records in three lists: records to add, integer
 * keys to delete, and records to update. The lists start empty, and the addX helpers append to
 * them while skipping null. The setters replace a whole list by reference.
 */
package com.priravan.market.model;

import java.util.ArrayList;
import java.util.List;

public class FileMapList {
    
    private List<FileMapInfo> addLists = new ArrayList<FileMapInfo>();
    private List<Integer> deleteLists = new ArrayList<Integer>();
    private List<FileMapInfo> updateLists = new ArrayList<FileMapInfo>();
    
    public List<FileMapInfo> getAddLists() {
        return addLists;
    }
    public void setAddLists(List<FileMapInfo> addLists) {
        this.addLists = addLists;
    }
    public List<Integer> getDeleteLists() {
        return deleteLists;
    }
    public void setDeleteLists(List<Integer> deleteLists) {
        this.deleteLists = deleteLists;
    }
    public List<FileMapInfo> getUpdateLists() {
        return updateLists;
    }
    public void setUpdateLists(List<FileMapInfo> updateLists) {
        this.updateLists = updateLists;
    }
    
    /**
     * After setAddLists(null), this throws NullPointerException for any non-null item; the same
     * holds for the other two helpers.
     */
    public void addAddItem(FileMapInfo addInfo) {
        if (addInfo != null) {
            addLists.add(addInfo);
        }
    }
    /**
     * The null check applies to the boxed Integer, so a null key is ignored rather than unboxed.
     */
    public void addDeleteItem(Integer delete) {
        if (delete != null) {
            deleteLists.add(delete);
        }
    }
    public void addUpdateItem(FileMapInfo updateInfo) {
        if (updateInfo != null) {
            updateLists.add(updateInfo);
        }
    }
    
}
