/*
 * Registers an authority and a base content URI but holds no data: every query, type lookup and
 * insert answers null, and every delete and update reports zero rows.
 */
package com.priravan.market.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The provider of the market account's sync authority: MarketSyncService notifies its URI on each sync.
 * It holds no rows.
 */
public class MarketAccountProvider extends ContentProvider {

	public static final String AUTHORITY = "cn.ralrenex.market.provider";

	/**
	 * Built from AUTHORITY, so changing the authority changes the URI with it.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	@Override
	public boolean onCreate() {
		// Returning true tells the platform the provider loaded; there is nothing to open.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
