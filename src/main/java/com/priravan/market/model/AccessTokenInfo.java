/*
 * Holds an access token, its refresh token and their expiry and refresh times, with a second set
 * of accessor names (token, expiresTime) that read and write the same two fields. It moves between
 * Android components as a Parcelable. Only the four token fields are flattened, so timeStamp and
 * openId come back at their defaults after a round trip.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AccessTokenInfo implements Parcelable {
	private String accessToken;
	private long expireTime;
	private long refreshTime;
	private String refreshToken;
	public String getAccessToken() {
		return accessToken;
	}
	public long getExpireTime() {
		return expireTime;
	}
	public long getRefreshTime() {
		return refreshTime;
	}
	public String getRefreshToken() {
		return refreshToken;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}
	public void setRefreshTime(long refreshTime) {
		this.refreshTime = refreshTime;
	}
	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}
	
	private long timeStamp;
	private String openId;
	// Token and expiry under the names the share and login code use.
	public String getToken() {
		return accessToken;
	}
	public void setToken(String token) {
		this.accessToken = token;
	}
	public long getExpiresTime() {
		return expireTime;
	}
	public void setExpiresTime(long expiresTime) {
		this.expireTime = expiresTime;
	}
	public long getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
	public String getOpenId() {
		return openId;
	}
	public void setOpenId(String openId) {
		this.openId = openId;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes: string, long, long, string. Changing one
	 * side without the other shifts every later read.
	 */
	private AccessTokenInfo(Parcel in) {
		this.accessToken = in.readString();
		this.expireTime = in.readLong();
		this.refreshTime = in.readLong();
		this.refreshToken = in.readString();
	}
	
	
	/**
	 * Empty instance for callers that fill it through the setters; fields start as null and 0.
	 */
	public AccessTokenInfo(){
		
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(accessToken);
		dest.writeLong(expireTime);
		dest.writeLong(refreshTime);
		dest.writeString(refreshToken);
	}

	public static final Parcelable.Creator<AccessTokenInfo> CREATOR =
		new Parcelable.Creator<AccessTokenInfo>() {
    		public AccessTokenInfo createFromParcel(Parcel in) {
        		return new AccessTokenInfo(in);
    		}
	    	
    		public AccessTokenInfo[] newArray(int size) {
        		return new AccessTokenInfo[size];
    		}
	};
}
