package com.priravan.common.net;

/**
 * The network the device is on: its kind, the APN name of a mobile network, and the HTTP proxy
 * requests must go through (null and -1 when there is none).
 */
public class ApnInfo {

    private Connectivity.NetType mNetType;

    private String mApn;

    private String mProxy;

    private int mPort;

    public ApnInfo(Connectivity.NetType netType, String apn, String proxy, int port) {
        mNetType = netType;
        mApn = apn;
        mProxy = proxy;
        mPort = port;
    }

    public Connectivity.NetType getNetType() {
        return mNetType;
    }

    public String getApn() {
        return mApn;
    }

    public String getProxy() {
        return mProxy;
    }

    public int getPort() {
        return mPort;
    }

    @Override
    public String toString() {
        return mNetType + (mApn == null ? "" : "/" + mApn) + (mProxy == null ? "" : " proxy " + mProxy + ":" + mPort);
    }
}
