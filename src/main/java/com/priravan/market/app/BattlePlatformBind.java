/*
 * Receives requests from a game over AIDL and routes them to the battle platform. Each call first
 * stores the game's callback on the owning IAIDLService. It then forwards the request to the
 * static gameListener when one is registered. With no listener, a request whose what equals 1 is
 * answered directly with an empty JSON array, and any other request is dropped.
 */
package com.priravan.market.app;

import android.os.RemoteException;

import com.priravan.battleplatform.IAnzhiBattlePlatformCallback;
import com.priravan.battleplatform.IAnzhiBattlePlatformService;

import org.json.JSONArray;

/**
 * 游戏调用接口，实现类
 * 
 */
class BattlePlatformBind extends IAnzhiBattlePlatformService.Stub {
	
	IAIDLService outer = null;
	
	BattlePlatformBind(IAIDLService s){
		outer = s;
	}

    /**
     * 发送数据给对战平台
     * 
     * @param what
     *        消息id
     * @param game
     *        游戏包名
     * @param msg
     *        消息内容
     * @param callback
     *        返回游戏给对战平台的callback
     */
	@Override
	public void sendDataToBattlePlatform(int what, String game, String msg,
			IAnzhiBattlePlatformCallback callback) {
		/**
		 * 保存游戏的callback
		 */
		outer.callback = callback;
		if (null != IAIDLService.gameListener) {
			IAIDLService.gameListener.onGameBinder(what, game, msg, callback);
		} else if (what == 1) {
			// 返回空数据给游戏
			JSONArray jsonArray = new JSONArray();
			if(callback!=null) {
				try {
					callback.initAllPlayers(jsonArray.toString());
				} catch (RemoteException e) {
				}
			}
		}
	}

}
