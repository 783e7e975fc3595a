/*
 * Provides one shared helper for anzhi_new.db at version 51, registering twenty-four table
 * singletons through getTables. The upgrade hooks only log. dropAll empties a subset of those
 * tables, and the rest keep their data.
 */
package com.priravan.market.persist.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.util.LogUtils;
import com.priravan.market.persist.db.zhiyoo.TableColumn;
import com.priravan.market.persist.db.zhiyoo.TableHistoryForum;
import com.priravan.market.persist.db.zhiyoo.TablePostLoaded;

public class AnzhiDB extends AbstractDBHelper {
	private static final String DB_NAME = "anzhi_new.db";
	private static final int DB_VERSION = 51;
	private static AnzhiDB sInstance;
	private Context mContext;

	/**
	 * Lazily creates the instance on first call and keeps the first context it receives.
	 */
	public static AnzhiDB getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AnzhiDB(context);
		}
		return sInstance;
	}

	private AnzhiDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	@Override
	protected AbstractTable<?>[] getTables() {
		return new AbstractTable[] {
				TableDownload.getInstance(this),
				TableFavorites.getInstance(mContext),
				TableFollows.getInstance(mContext),
				TablePackageToAid.getInstance(mContext),
				TableFollowForums.getInstance(mContext),
				TableUpdateSetting.getInstance(mContext),
				TableAppManage.getInstance(mContext),
				TableSplash.getInstance(mContext),
				TableSilentDownload.getInstance(mContext),
				TableMyBookshelf.getInstance(mContext),
				TablePopAds.getInstance(mContext),
				TableDeleteBanner.getInstance(mContext),
				TableMyGift.getInstance(mContext),
				TableRecentGame.getInstance(mContext),
				TableLoginHistory.getInstance(mContext),
				TableTaskDownSoft.getInstance(mContext),
				TableSoftTask.getInstance(mContext),
				TableHighOpinion.getInstance(mContext),
				TableHistoryForum.getInstance(mContext),
				TablePostLoaded.getInstance(mContext),
				TableLaunchPageChangeRecord.getInstance(mContext),
				TableWellChoosenSubLimit.getInstance(mContext),
				TableColumn.getInstance(mContext),
				com.priravan.market.persist.db.zhiyoo.TableAnalysis.getInstance()
		};
	}

	@Override
	protected void onPreUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		LogUtils.i("onPreUpgrade");
	}

	@Override
	protected void onPostUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		LogUtils.i("onPostUpgrade");
	}

	@Override
	public void dropAll() {
		// Ten of the twenty-four registered tables are cleared here; tables such as silent
		// download, bookshelf, recent games, login history and the forum tables are left intact.
		TableDownload.getInstance(this).removeAll();
		TableFavorites.getInstance(mContext).removeAll();
		TableFollows.getInstance(mContext).removeAll();
		TableFollowForums.getInstance(mContext).removeAll();
		TablePackageToAid.getInstance(mContext).removeAll();
		TableUpdateSetting.getInstance(mContext).removeAll();
		TableAppManage.getInstance(mContext).removeAll();
		TableSplash.getInstance(mContext).removeAll();
		TableDeleteBanner.getInstance(mContext).removeAll();
		TableMyGift.getInstance(mContext).removeAll();
	}
}
