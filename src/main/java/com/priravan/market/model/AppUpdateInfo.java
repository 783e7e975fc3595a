/*
 * Models one entry of the app update list on top of AppInfo, adding change logs, a force-update
 * flag, timing, notes, flags and download data. Sorting goes through compareTo, which hands off to
 * compareUpdate: newer update times come first, and equal times fall back to the numeric version
 * name. Equality depends on the package name alone. Parceling writes only the change logs and the
 * force-update flag, so a copy rebuilt by CREATOR has every other field at its default.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AppUpdateInfo extends AppInfo implements Parcelable , Comparable{

	@Override
	public int compareTo(Object another) {
		// The cast means comparing with anything other than an AppUpdateInfo throws
		// ClassCastException.
		return compareUpdate((AppUpdateInfo) another);
	}
	
	public static final Parcelable.Creator<AppUpdateInfo> CREATOR = new Parcelable.Creator<AppUpdateInfo>() {  
        public AppUpdateInfo readFromParcel(Parcel src)
        {  
        	// Reads exactly what writeToParcel writes, in the same order: a row count, each row as
        	// a string array, then one byte for forceUpdate.
        	AppUpdateInfo app = new AppUpdateInfo();
        	int len = src.readInt();
        	String [][] s = null;
        	// A count of -1 marks a null change-log array, so null and an empty array (count 0)
        	// come back as different values.
        	if( len >=0 )
        	{
        		s = new String[len][];
        		for( int i=0; i< len; i++)
        		{
        			s[i] = src.createStringArray();
        		}
        	}
        	
        	app.setChangeLogs(s);
        	// Any byte other than 1 reads as false.
        	app.setForceUpdate(src.readByte() == 1);
            return app;  
         }  
  
        public AppUpdateInfo[] newArrayOf(int size) {
            return new AppUpdateInfo[size];  
        }

		@Override
		public AppUpdateInfo createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		@Override
		public AppUpdateInfo[] newArray(int size) {
			return newArrayOf(size);
		}  
    };  
    
    public String [][] getChangeLogs() {
		return changeLogs;
	}
    public void setChangeLogs(String[][] changeLog)
    {
    	this.changeLogs = changeLog;
    }
	
	private String changeLogs[][];
	
	/**
	 * 强制更新标记
	 */
	private boolean forceUpdate = false;
	private int rank ;
	private long updateTime;
	private String updateNote;
	private UpdateFlag updateFlag = UpdateFlag.NONE;
	
	
	public void setUpdateFlag(UpdateFlag flag)
	{
		this.updateFlag = flag;
	}
	public UpdateFlag getUpdateFlag()
	{
		return this.updateFlag;
	}
	public void setForceUpdate(boolean force)
	{
		this.forceUpdate = force;
	}
	public boolean isForceUpdate()
	{
		return this.forceUpdate ;
	}
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public long getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	
	
	public String getUpdateNote() {
		return updateNote;
	}
	public void setUpdateNote(String updateNote) {
		this.updateNote = updateNote;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Example: a two-row log writes 2 and then the two string arrays; a null log writes only
		// -1 before the force byte.
		if(changeLogs == null)
		{
			dest.writeInt(-1);
		}else
		{
			dest.writeInt(changeLogs.length);
			for(int i=0; i< changeLogs.length ; i++)
			{
				dest.writeStringArray(changeLogs[i]);
			}
		}
		dest.writeByte((byte) (forceUpdate ? 1 : 0));
	}
	
	
	@Override
	public boolean equals(Object obj) {
		if( obj instanceof AppUpdateInfo )
		{
			AppUpdateInfo temp = (AppUpdateInfo)obj;
			// Only package names are compared, so two entries for one package with different
			// versions or update times are equal.
			if( temp.getPackageName().equals(this.packageName))
			{
				return true;
			}
		}
		return false;
	}
	public int compareUpdate(AppUpdateInfo info)
	{
		// Newer update time sorts first: with this at 200 and the other at 100 the difference is
		// positive, so -1 is returned.
		if(this.updateTime - info.getUpdateTime() !=0 )
		{
			return this.updateTime - info.getUpdateTime() > 0 ? -1 : 1;
		}else
		{
			// unparsable versions count as 0
			int version = 0;
			try {
				version = Integer.valueOf(this.getVersionName());
			} catch (Exception e) {
			}
			int otherVersion = 0;
			try {
				otherVersion = Integer.valueOf(info.getVersionName());
			} catch (Exception e) {
			}
			// Equal times order by version, higher first: versions 5 and 3 give -(5-3) = -2.
			return -(version - otherVersion);
		}
		
	}

	public enum UpdateFlag
	{
		/**
		 * 无
		 */
	    NONE,
	    /**
	     * 服务控制
	     */
	    FLAG_SERVER_CONTROL,
	    /**
	     * 强制升级
	     */
	    FLAG_FORCE_SURRORT,
	    /**
	     * 用户控制
	     */
	    FLAG_USER_CONTROL
	}

	private String silentDownloadUrl;
	public String getSilentDownloadUrl() {
		return silentDownloadUrl;
	}
	public void setSilentDownloadUrl(String silentDownloadUrl) {
		this.silentDownloadUrl = silentDownloadUrl;
	}

	private String[][] deltaCandidates;
	private boolean updateType;
	public String[][] getDeltaCandidates() {
		return deltaCandidates;
	}
	public void setDeltaCandidates(String[][] deltaCandidates) {
		this.deltaCandidates = deltaCandidates;
	}
	public boolean isUpdateType() {
		return updateType;
	}
	public void setUpdateType(boolean updateType) {
		this.updateType = updateType;
	}
	/**
	 * This pair reads and writes the same updateFlag field as getUpdateFlag and setUpdateFlag.
	 */
	public UpdateFlag getSupportZeroUpdateFlag() {
		return updateFlag;
	}
	public void setSupportZeroUpdate(UpdateFlag supportZeroUpdate) {
		this.updateFlag = supportZeroUpdate;
	}
	// Set while the user has chosen to ignore this update; the update list and the ignore list read it.
	private boolean ignore;
	public boolean isIgnore() {
		return ignore;
	}
	public void setIgnore(boolean ignore) {
		this.ignore = ignore;
	}
	// 7 marks an update that comes from a web app (app-from 2).
	private int type;
	public void setType(int type) {
		this.type = type;
	}
}
