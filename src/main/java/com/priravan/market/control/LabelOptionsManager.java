/*
 * Gives one process-wide access point to per-page label data. Each page's hash and JSON text are
 * read and written through DataPrefBranch, and one ILabelDataSource can be registered for other
 * code to fetch.
 */
package com.priravan.market.control;

import android.content.Context;

import com.priravan.market.model.LabelItemInfo;
import com.priravan.market.persist.DataPrefBranch;

import java.util.List;
import java.util.Map;

public class LabelOptionsManager {
    
    /**
     * volatile lets the double-checked getInstance publish the fully built instance to other
     * threads.
     */
    private static volatile LabelOptionsManager mInstance = null;
    
    private DataPrefBranch mDataPref;
    
    private ILabelDataSource mDataSource;
    
    /**
     * Contract for a label provider: return label lists grouped by key, save labels for a page,
     * and report a hash. This class only stores the implementation.
     */
    public static interface ILabelDataSource{
        public Map<String,List<LabelItemInfo>> getLabelData();
        void saveLabelData(String page, Map<String, List<LabelItemInfo>> labels);
        String getHash();
    }
    
    private LabelOptionsManager(Context context) {
        // DataPrefBranch is obtained from the application context rather than from the caller's
        // context.
        mDataPref = DataPrefBranch.getInstance(context.getApplicationContext());
    }
    
    public static LabelOptionsManager getInstance(Context context) {
        if(mInstance == null) {
            synchronized (LabelOptionsManager.class) {
                if(mInstance == null) {
                    mInstance = new LabelOptionsManager(context);
                }
            }
        }
        return mInstance;
    }
    
    /**
     * Replaces any earlier source; passing null clears it.
     */
    public void setILableDataSource(ILabelDataSource dataSource){
        this.mDataSource = dataSource;
    }
    
    public ILabelDataSource getDataSource(){
        return this.mDataSource;
    }
    
    public String getHashByPage(String page) {
        return mDataPref.getLabelHashByPage(page);
    }
    
    public void putHashByPage(String page, String hash) {
        mDataPref.putLabelHashByPage(page, hash);
    }
    
    public String getJsonByPage(String page) {
        return mDataPref.getLabelJsonByPage(page);
    }
    
    public void putJsonByPage(String page, String json) {
        mDataPref.putLabelJsonByPage(page, json);
    }
}
