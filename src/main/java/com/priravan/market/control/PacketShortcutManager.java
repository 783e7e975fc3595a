/*
 * Adds a home-screen shortcut to the packet-assist screen at most once. createPacketShortcut
 * checks, in order, a persisted created flag, the packet feature switch, a server-controlled
 * creation flag and whether the launcher already lists a shortcut with the same title. Only when
 * all checks pass does it broadcast the launcher's install-shortcut intent, persist the created
 * flag and report the event on a background executor. The singleton keeps the context passed to
 * the first getInstance call.
 */
package com.priravan.market.control;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.net.protocol.PostOnlineAnalysisProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PacketAssistActivity;

public class PacketShortcutManager {
	
	private static PacketShortcutManager mInstance;
	
	private Context mContext;
	
	private PacketShortcutManager(Context context) {
		mContext = context;
	}
	
	/**
	 * Double-checked creation under the class lock; the context argument is used only on the first
	 * call and ignored afterwards.
	 */
	public static PacketShortcutManager getInstance(Context context) {
		if(mInstance == null) {
			synchronized(PacketShortcutManager.class) {
				if(mInstance == null) {
					mInstance = new PacketShortcutManager(context);
				}
			}
		}
		return mInstance;
	}
	
	public void createPacketShortcut(MarketBaseActivity activity) {
		DataPref dp = DataPref.getInstance(mContext);
		LogUtils.d("======创建抢红包快捷方式=====是否已经创建过了:" + dp.isPacketShortcutCreated() + ",抢红包功能是否可用:" + dp.isPacketOn() + ",服务端控制是否创建快捷方式:" + dp.isCreatePacketShortcut());
		if(dp.isPacketShortcutCreated()) {
			return;
		}
		if(!dp.isPacketOn()) {
			return;
		}
		
		if(!dp.isCreatePacketShortcut()) {
			return;
		}
		
		if(hasShortcut(activity)) {
			return;
		}
		
		Intent packetIntent = new Intent(Intent.ACTION_MAIN);
		packetIntent.setClass(activity, PacketAssistActivity.class);
		packetIntent.putExtra("EXTRA_BACK2PARENT", true);
		
        Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // Asks the launcher not to add a second copy if one with this name already exists.
        addShortcutIntent.putExtra("duplicate", false);// 不允许重复创建
        String shortCutName = mContext.getString(R.string.packet_assist);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortCutName);
        
        // 快捷方式的图标
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(
        		mContext, R.drawable.ic_packet_assist);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        
        // 快捷方式启动抢红包助手界面
        addShortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", packetIntent);
        mContext.sendBroadcast(addShortcutIntent);
        
        // Set as soon as the broadcast is sent, without confirming the launcher acted on it, so
        // every later call returns at the first check.
        dp.setPacketShortcutCreated(true);
        
        // Reports the creation once, with key BK_PACKET_ASSIST_SHORTCUT and value 1, off the
        // caller's thread.
        UnimportantTaskExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				PostOnlineAnalysisProtocol pp = new PostOnlineAnalysisProtocol(mContext);
        		pp.setInput("BK_PACKET_ASSIST_SHORTCUT", 1);
        		pp.request();
			}
		});
	}
	
	/**
	 * Queries the launcher content URI for rows whose title equals the packet_assist string and
	 * returns true if any row exists; a null cursor or any exception counts as not found, so
	 * creation then proceeds.
	 */
	public boolean hasShortcut(MarketBaseActivity activity) {
		try {
			String content = MarketApplication.getApplication().getShortCutContentUrl(activity);
			final Cursor c = mContext.getContentResolver().query(Uri.parse(content), 
					new String[] { "title", "iconResource" }, "title=?",
					new String[] { mContext.getString(R.string.packet_assist) }, null);
			if (c != null) {
				boolean found = c.moveToFirst();
				c.close();
				if (found) {
					return true;
				}
			}
		} catch(Exception e) {}
		return false;
	}

}
