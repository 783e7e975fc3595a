/*
 * Serves the "downloads" table of the download database as a content provider, choosing each
 * operation's behaviour by which URI pattern the request matches. The whole table is at
 * "downloads", one row is at "downloads/<number>", and any other single segment is a grouping or
 * first-row view that only query accepts. Every operation uses the database helper that onCreate
 * stores. Delete, insert and update notify observers through the content resolver, so cursors that
 * query has tagged with a notification URI can re-query.
 */
package cn.ralrenex.market.download.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.priravan.market.persist.db.OldRalreNexDownloadDB;
import unnamed.Downloads;
import unnamed.LogUtil;

public class DownloadProvider extends ContentProvider {
	/**
	 * Filled once in the static block at the end of the class and read by every operation.
	 */
	private static final UriMatcher sUriMatcher;

	private OldRalreNexDownloadDB mDbHelper;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		int result;

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		switch (sUriMatcher.match(uri)) {
			case DOWNLOADS:
				count = db.delete("downloads", selection, selectionArgs);
				break;

			case DOWNLOADS_ID:
				// Segment 1 is the part after "downloads"; the "#" pattern guarantees it is all
				// digits.
				String segment = (String) uri.getPathSegments().get(1);
				// The caller's selection is wrapped in parentheses so an OR inside it cannot widen
				// the match past the id: "status=1 OR status=2" on downloads/5 becomes "_id=5 AND
				// (status=1 OR status=2)".
				String where = "_id=" + segment
						+ (!TextUtils.isEmpty(selection) ? (" AND (" + selection + ")") : "");
				count = db.delete("downloads", where, selectionArgs);
				break;

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		result = count;
		// Notifies the URI the caller passed, even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return result;
	}

	@Override
	public String getType(Uri uri) {
		String result;

		switch (sUriMatcher.match(uri)) {
			case DOWNLOADS:
				// The dir type covers the whole table and the item type covers a single row; the
				// group URI has no type and falls to the exception.
				result = "vnd.android.cursor.dir/vnd.ralrenex.download";
				break;

			case DOWNLOADS_ID:
				result = "vnd.android.cursor.item/vnd.ralrenex.download";
				break;

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return result;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri result;

		// Only the whole-table URI accepts inserts; row and group URIs throw.
		if (sUriMatcher.match(uri) != DOWNLOADS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		// SQLiteDatabase.insert returns -1 on failure, which the check below turns into a
		// SQLException.
		long rowId = db.insert("downloads", "", values);
		if (rowId > 0L) {
			// The new row's URI is built from Downloads.CONTENT_URI and not from the incoming URI.
			Uri retUri = ContentUris.withAppendedId(Downloads.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(retUri, null);
			result = retUri;
		} else {
			throw new SQLException("Failed to insert row into " + uri);
		}

		return result;
	}

	@Override
	public boolean onCreate() {
		mDbHelper = OldRalreNexDownloadDB.getInstance(getContext());
		LogUtil.debug("Download Provider onCreate");

		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String limit = null;

		String groupby = null;
		String segment;
		
		switch (sUriMatcher.match(uri)) {
			case DOWNLOADS:
				qb.setTables("downloads");
				groupby = null;
				limit = null;
				break;

			case DOWNLOADS_ID:
				qb.setTables("downloads");
				segment = (String) uri.getPathSegments().get(1);
				// SQLiteQueryBuilder ANDs this clause with the caller's selection.
				qb.appendWhere("_id=" + segment);
				groupby = null;
				limit = null;
				break;

			// Any non-numeric segment under downloads lands here, because the "#" pattern is
			// registered before "*".
			case DOWNLOADS_GROUP:
				qb.setTables("downloads");
				segment = (String) uri.getPathSegments().get(1);
				// "G" groups the rows by soft_id, "T" returns only the first row
				if ("G".equals(segment)) {
					groupby = "soft_id";
					limit = null;
				} else if ("T".equals(segment)) {
					limit = "1";
					groupby = null;
				}else{
					groupby = null;
					limit = null;
				}
				break;

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Without a sort order rows come back by ascending _id, so "T" with limit 1 returns the
		// row with the lowest _id.
		String orderBy = TextUtils.isEmpty(sortOrder) ? "_id ASC" : sortOrder;

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, groupby, null, orderBy, limit);

		// Ties the cursor to the requested URI so notifyChange calls from the write methods can
		// reach it.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = 0;

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		switch (sUriMatcher.match(uri)) {
			case DOWNLOADS:
				count = db.update("downloads", values, selection, selectionArgs);
				break;

			case DOWNLOADS_ID:
				String segment = (String) uri.getPathSegments().get(1);
				String where = "_id=" + segment
						+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
				count = db.update("downloads", values, where, selectionArgs);
				break;

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Unlike delete, update always notifies the table URI, whichever URI was updated.
		getContext().getContentResolver().notifyChange(Downloads.CONTENT_URI, null);
		return count;
	}

	private static final int DOWNLOADS = 1;
	private static final int DOWNLOADS_ID = 2;
	private static final int DOWNLOADS_GROUP = 3;

	static {
		// -1 is UriMatcher.NO_MATCH; unmatched URIs return it and reach the default branches,
		// which throw.
		sUriMatcher = new UriMatcher(-1);

		sUriMatcher.addURI("cn.ralrenex.market.download.provider.DownloadProvider", "downloads", DOWNLOADS);
		sUriMatcher.addURI("cn.ralrenex.market.download.provider.DownloadProvider", "downloads/#", DOWNLOADS_ID);
		sUriMatcher.addURI("cn.ralrenex.market.download.provider.DownloadProvider", "downloads/*", DOWNLOADS_GROUP);
	}
}
