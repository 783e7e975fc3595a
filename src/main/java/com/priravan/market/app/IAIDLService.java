/*
 * Android service whose onBind hands out a new BattlePlatformBind tied to this instance. It keeps
 * state that the binder and activities share: the static gameListener and the last created
 * instance, through which getCallback returns the callback most recently stored by a game call.
 */
package com.priravan.market.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.priravan.battleplatform.IAnzhiBattlePlatformCallback;

import unnamed.GameBinderListener;

/**
 * 对战平台调用的aidl服务
 * 
 */
public class IAIDLService extends Service {
    private BattlePlatformBind binder;
	private static IAIDLService instance;
	IAnzhiBattlePlatformCallback callback;
	static GameBinderListener gameListener=null;
	public static void setGameListener(GameBinderListener listener)
	{
		gameListener=listener;
	}
	
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
    
    /**
     * 
     * 获取游戏调用AIDL Callback方法
     */
    public static IAnzhiBattlePlatformCallback getCallback(){
    	// Throws NullPointerException if called before any onCreate has set instance.
    	return instance.callback;
    }
    
    @Override
    public IBinder onBind(Intent arg0) {
    	binder = new BattlePlatformBind(this);
        return binder;
    }
    
}
