/*
 * Shows a sign-out confirmation dialog and, on confirmation, clears the signed-in user's local
 * data and notifies the server. Both buttons return RESULT_OK with a close code and the session
 * id, so a caller tells confirm from cancel by WINDOW_CLOSE_STATE, not by result code. logout is
 * static and takes any MarketBaseActivity: it resets task state, preferences, caches and database
 * tables on the calling thread, then sends the logout request and reinitializes AppManager through
 * BackgroundExecutor.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.net.protocol.GetNumBoxProtocol;
import com.priravan.market.net.protocol.LogoutProtocol;
import com.priravan.market.persist.cache.JSONCacheFile;

import unnamed.AppPrefs;
import unnamed.AppPrefs2;
import unnamed.AppSessionState;
import unnamed.AppSettings;
import unnamed.BackgroundExecutor;
import com.priravan.market.persist.db.TableFavorites;
import com.priravan.market.persist.db.TableMyGift;
import unnamed.Logger;
import unnamed.RecentGameStore;
import unnamed.StatsReporter;
import unnamed.TaskDownsoftDao;
import com.priravan.market.control.TaskCenterManager;

public class AccountLogoutActivity extends DialogActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialog.setTitle(getThemeString(R.string.account_logout_notice));
		dialog.setPositiveButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("WINDOW_CLOSE_STATE",
						AccountTransactionsActivity.CloseCode.CLOSE_LOGOUT_SUCESS.getCode());
				// The session id is read before logout runs, so the result carries the id of the
				// account being signed out.
				data.putExtra("SESSION_ID", AppPrefs.getInstance(AccountLogoutActivity.this)
						.getSidOrDefault());
				setResult(RESULT_OK, data);
				// The result is set and finish requested before the cleanup, which then runs in
				// the same click handler with this activity as context.
				finish();
				logout(AccountLogoutActivity.this);
			}
		});
		dialog.setNegativeButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("WINDOW_CLOSE_STATE",
						AccountTransactionsActivity.CloseCode.CLOSE_LOGOUT_CANCEL.getCode());
				data.putExtra("SESSION_ID", AppPrefs.getInstance(AccountLogoutActivity.this)
						.getSidOrDefault());
				// Cancel also returns RESULT_OK; only the close code differs from the confirm
				// path.
				setResult(RESULT_OK, data);
				finish();
			}
		});
		dialog.setTextContent(getThemeString(R.string.account_logout_message));
	}

	/**
	 * The local cleanup runs synchronously on the caller's thread; the server request and the
	 * AppManager check are queued on BackgroundExecutor and may finish after this method returns.
	 */
	public static void logout(final MarketBaseActivity activity) {
		Logger.e("---------------onLogout-----------------");
		// 清理掉用户礼包列表的缓存数据
		GetNumBoxProtocol.clearCacheData(activity);

		StatsReporter.reportEvent(38797323L);

		// 清除任务管理器队列
		TaskCenterManager.getInstance(activity).setTaskInfo(null);
		// 重置忙碌状态
		TaskCenterManager.getInstance(activity).setLoginCotinued(false);

		AppPrefs pref = AppPrefs.getInstance(activity);
		// 退出时清除用户ID信息
		pref.clearAccountInfo();
		// 退出后清理钱包缓存数据。
		AppSessionState.getInstance().clearWealthHolder();

		// 安装回调信息失效。
		pref.setInviteInstallInfoTimestamp(0L);

		// 清除最近游戏数据
		RecentGameStore recentGameStore = RecentGameStore.getInstance(activity);
		recentGameStore.setCacheValid(false);
		recentGameStore.setLoaded(false);
		recentGameStore.clear();

		// The cached response stored under the GET_DATA_CNT key is deleted along with the counters
		// zeroed below.
		new JSONCacheFile(activity, "GET_DATA_CNT").delete();
		// 最近游戏数量
		pref.setRecentGameCnt(0);

		// 礼包更新数量归0
		pref.setGiftCnt(0);

		// 清除本地收藏数据
		TableFavorites favoritesDao = TableFavorites.getInstance(activity);
		// 清除自定义图标
		AppManager.getInstance(activity).clearCustomIcons();
		favoritesDao.removeAll();
		// 清掉下载管理中关注界面的UI显示数据。
		AppManager.getInstance(activity).clearFollowedDisplayData();

		AppManager.getInstance(activity).clearUserData();

		// 清空我的礼包
		TableMyGift giftDao = TableMyGift.getInstance(activity);
		giftDao.removeAll();

		TaskDownsoftDao maskDao = TaskDownsoftDao.getInstance(activity);
		// 清空下载转移
		maskDao.deleteAll();

		pref.setCooperateBrowse(0);

		// 清除任务管理器队列
		TaskCenterManager.getInstance(activity).setTaskInfo(null);
		// 清除自己的图标
		AppManager.getInstance(activity).clearCustomIcons();
		AppSettings.getInstance(activity).setFavorite(false);
		AppSettings.getInstance(activity).setFollow(false);
		AppSettings.getInstance(activity).setPushCloud(false);
		// The server is told about the logout off the calling thread; the new-follow-message
		// counter in AppPrefs2 is reset only after that request call returns.
		BackgroundExecutor.execute(new Runnable() {

			@Override
			public void run() {

				LogoutProtocol request = new LogoutProtocol(activity);
				request.setPath(StatsReporter.getPath());
				request.request();
				AppPrefs2 pref = AppPrefs2.getInstance(activity);
				pref.setFollowMsgNew(0);
			}
		});

		activity.showToast(R.string.account_logout_success_toast, Toast.LENGTH_SHORT);

		// AppManager is initialized again in the background when it reports that it is not
		// initialized.
		BackgroundExecutor.execute(new Runnable() {

			@Override
			public void run() {
				if (!AppManager.getInstance(activity).isInitialized()) {
					AppManager.getInstance(activity).initialize();
				}
			}
		});
	}

}
