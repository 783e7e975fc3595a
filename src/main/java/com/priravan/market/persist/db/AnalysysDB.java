/*
 * Provides one shared SQLite helper for the database file behavior_new.db at schema version 4. It
 * hands the base helper seven table singletons through getTables, and its upgrade hooks do
 * nothing.
 */
package com.priravan.market.persist.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.market.analysis.phoneinfo.TableLaunchAnalysis;
import com.priravan.market.analysis.phoneinfo.TablePhoneInfoAnalysis;
import com.priravan.market.analysis.phoneinfo.TableTrafficAnalysis;

public class AnalysysDB extends AbstractDBHelper {
	private static final String DB_NAME = "behavior_new.db";
	private static final int DB_VERSION = 4;
	private static AnalysysDB sInstance;
	private Context mContext;

	/**
	 * The lock makes concurrent first calls build a single instance; the context from the first
	 * call is the one kept, and later contexts are ignored.
	 */
	synchronized public static AnalysysDB getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AnalysysDB(context);
		}
		return sInstance;
	}

	private AnalysysDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	@Override
	protected AbstractTable<?>[] getTables() {
		return new AbstractTable[] {
				TableAnalysis.getInstance(mContext),
				TableConnFailure.getInstance(mContext),
				TableLaunchAnalysis.getInstance(mContext),
				TablePhoneInfoAnalysis.getInstance(mContext),
				TableTrafficAnalysis.getInstance(mContext),
				TableLaunchRecord.getInstance(mContext),
				TableHookFrom.getInstance(mContext)
		};
	}

	@Override
	protected void onPreUpgrade(SQLiteDatabase db, int oldVer, int newVer) {

	}

	@Override
	protected void onPostUpgrade(SQLiteDatabase db, int oldVer, int newVer) {

	}
}
