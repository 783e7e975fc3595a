/*
 * Gathers the fields of one connection-failure report: the address, the device and network
 * details, and how many failures came before it. It is a plain holder whose setters store values
 * unchanged.
 */
package com.priravan.market.model;

/**
 * 连接失败上报信息
 */
public class ConnFailureInfo {

	private String ip;				//登陆的IP地址
	private String deviceId;		//DeviceID属性	
	private String imsi;			//IMSI属性
	private String netType;			//网络类型
	private String extraNetInfo;	//附加的网络信息	
	private int times;				//本次上传前，连接失败次数
	
	public String getIp(){
		return ip;
	}
	public String getDeviceId(){
		return deviceId;
	}
	/**
	 * The accessor names use IMSI in capitals while the field is lower case, and getIMSI and
	 * setIMSI are the only way to reach it.
	 */
	public String getIMSI(){
		return imsi;
	}
	public String getNetType(){
		return netType;
	}
	public String getExtraNetInfo(){
		return extraNetInfo;
	}
	public int getTimes(){
		return times;
	}
	public void setIp(String ip){
		this.ip = ip;
	}
	public void setDeviceId(String deviceId){
		this.deviceId = deviceId;
	}
	public void setIMSI(String imsi){
		this.imsi = imsi;
	}
	public void setNetType(String netType){
		this.netType = netType;
	}
	public void setExtraNetInfo(String extraNetInfo){
		this.extraNetInfo = extraNetInfo;
	}
	public void setTimes(int times){
		this.times = times;
	}
}
