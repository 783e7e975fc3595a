/*
 * Keeps a local file-map database in step with a bundled asset and a remote service, and caches
 * its rows in memory. One shared instance comes from getInstance. initIntelligentClearDB copies
 * the bundled database into the app's databases directory when it is missing or older than the
 * stamp recorded in DataPref. updateDB runs a protocol request that fills fileMapList, then
 * applies its add, update and delete lists to TableFileMapDB. initFileMapCache loads rows once
 * into a map read through getFileMapCache.
 */
package com.priravan.market.control;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.market.model.FileMapInfo;
import com.priravan.market.model.FileMapList;
import com.priravan.market.net.protocol.FileMapDBProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.db.TableFileMapDB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileMapDBManager {	
		
	private static FileMapDBManager mInstance;
	private FileMapList fileMapList;
	private Context mContext;	
	private DataPref mDataPref;

	private AtomicBoolean mFileMapCacheInited;
	private Map<String, FileMapInfo> mFileMapCache;

	private FileMapDBManager(Context context) {
		this.mContext = context;		
		fileMapList = new FileMapList();		
		mDataPref = DataPref.getInstance(mContext);				
		initCache();
	}
	
	private void initCache() {
		mFileMapCacheInited = new AtomicBoolean(false);
		mFileMapCache = new HashMap<String, FileMapInfo>();
	}
	
	/**
	 * Creates the instance on the first call only; the context passed then is kept, and contexts
	 * passed later are ignored.
	 */
	public static synchronized FileMapDBManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new FileMapDBManager(context);
		}
		return mInstance;
	}
	private String getDatabaseFile(String filename) {
		// Resolves to the databases directory beside the app's files directory, so a files
		// directory of <app>/files gives <app>/databases/<filename>.
		return mContext.getFilesDir().getParent() + "/databases/" + filename;
	}
	
	public void request() {		
		FileMapDBProtocol protocol = new FileMapDBProtocol(mContext);
        // The last recorded update time is sent as input, and the response is written into the
        // shared fileMapList that updateDB reads afterwards.
        protocol.setInput(mDataPref.getClearDBLastUpdateTime())
        .setOutput(fileMapList);
        protocol.request();   
	}
	public void initIntelligentClearDB() {
		// The database asset name matches the version stamp in remote, which is recorded after a
		// full copy.
		String filename = "1401095385.db";
		String databaseFile = getDatabaseFile(filename);
		File database = new File(databaseFile);
		long local = DataPref.getInstance(mContext).getClearDBLastUpdateTime();
		long remote = 1401095385l;
		// An existing file is replaced only when the recorded time is below the bundled stamp;
		// when the two are equal, nothing is copied.
		if (database.exists()) {
			if (local < remote) {
				database.delete();
				// The time is stored only after a full copy, so a failed copy is retried on later
				// launches.
				if (copyAssetsToFilesystem(filename, databaseFile)) {
					mDataPref.setClearDBLastUpdateTime(remote);
				}
			}
		} else {
			if (copyAssetsToFilesystem(filename, databaseFile)) {
				mDataPref.setClearDBLastUpdateTime(remote);
			}
		}
	}
	/**
	 * 更新本地数据库
	 */
	public void updateDB() {
		DataPref dataPref = DataPref.getInstance(mContext);
		int enalble = dataPref.getPhoneClean();
		int clearLevel = dataPref.getClearLevel();
		// If either the phone-clean flag or the clear level is 0, the whole sync is skipped.
		if (enalble == 0 || clearLevel == 0) {
			return;
		}
		
		// request runs first to fill fileMapList, whose add, update and delete lists are then
		// applied in that order.
		request();
		
		// add
		TableFileMapDB.getInstance(mContext).add(fileMapList.getAddLists());
		// update
		List<FileMapInfo> updateList = fileMapList.getUpdateLists();
		for (FileMapInfo fileMapInfo : updateList) {
			TableFileMapDB.getInstance(mContext).set(fileMapInfo);
		}
		
		// delete
		TableFileMapDB.getInstance(mContext).remove(
                "_id",
                fileMapList.getDeleteLists());
		
	}
	/**
	 * Streams the asset to des in 1024-byte chunks, stopping when read returns 0 or -1. On any
	 * exception it closes whichever streams were opened and returns false; otherwise it returns
	 * true.
	 */
	public boolean copyAssetsToFilesystem(String assetsSrc, String des) {
		InputStream istream = null;
		OutputStream ostream = null;
		try {
			istream = mContext.getAssets().open(assetsSrc);
			ostream = new FileOutputStream(des);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = istream.read(buffer)) > 0) {
				ostream.write(buffer, 0, length);
			}
			istream.close();
			ostream.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (istream != null) {
					istream.close();
				}
				if(ostream != null){
					ostream.close();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return false;
		}
		return true;
	}
	
	public void initFileMapCache() {
		// Locking on the flag object means concurrent first calls load the table only once; later
		// calls see the flag set and do nothing.
		synchronized (mFileMapCacheInited) {
			if (!mFileMapCacheInited.get()) {
		    	List<FileMapInfo> mCategoryInfoList = TableFileMapDB.getInstance(mContext).find("category = ''", null, null, null);
		    	if (mCategoryInfoList != null) {
		    		for (FileMapInfo fileMapInfo : mCategoryInfoList) {
		    			LogUtils.i("==== info.getTrashFilePath():" + fileMapInfo.getTrashFilePath());
		    			// Entries are keyed by trash file path, so a later row with the same path
		    			// replaces an earlier one.
		    			mFileMapCache.put(fileMapInfo.getTrashFilePath(), fileMapInfo);
		    		}
		    	}
		    	mFileMapCacheInited.set(true);
			}
		}
	}
	
	/**
	 * Returns the live map rather than a copy; it stays empty until initFileMapCache has run.
	 */
	public Map<String, FileMapInfo> getFileMapCache() {
		return mFileMapCache;
	}
}
