/*
 * Maps an installed package to its metadata and to a path for leftover files. The metadata covers
 * a numeric id, a category, a vendor, and the software name in Chinese and English. It is a plain
 * data holder: each setter stores its value as given and each getter returns it, with no checks.
 */
package com.priravan.market.model;

public class FileMapInfo {
    
    /**
     * Integer id; FileMapList's delete list holds Integer values rather than whole records.
     */
    private int mId;    
    private String mCategory;
    private String mVendor;
    private String mPackageName;//软件包名
    private String mSoftChinesename;
    private String mSoftEnglishname;
    
    /**
     * Path of leftover files linked to this package, stored as a plain string.
     */
    private String mTrashFilePath;

    public int getId() {
        return mId;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getVendor() {
        return mVendor;
    }

    public String getSoftChinesename() {
        return mSoftChinesename;
    }

    public String getSoftEnglishname() {
        return mSoftEnglishname;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getTrashFilePath() {
        return mTrashFilePath;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public void setVendor(String vendor) {
        mVendor = vendor;
    }

    public void setSoftChinesename(String softChinesename) {
        mSoftChinesename = softChinesename;
    }

    public void setSoftEnglishname(String softEnglishname) {
        mSoftEnglishname = softEnglishname;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public void setTrashFilePath(String trashFilePath) {
        mTrashFilePath = trashFilePath;
    }



}
