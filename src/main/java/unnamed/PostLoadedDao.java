/*
 * Records loaded posts in the post_loaded table and keeps an in-memory set of their real_pid
 * values. loadRealPids fills that set once, first pruning the oldest rows when more than 10000
 * rows have a real_pid. savePost checks the set: a known real_pid updates its row. Otherwise the
 * row keyed by the author string's hash is updated or left alone, or a new row is inserted, and on
 * success the real_pid is added to the set. insert is routed to savePost.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.persist.db.AnzhiDB;

import java.util.HashSet;
import java.util.List;

public class PostLoadedDao extends BaseDao {
	/**
	 * Null until loadRealPids first runs. hasRealPid calls loadRealPids, so the set is filled
	 * lazily.
	 */
	public HashSet<Long> realPids;
	
	private static PostLoadedDao instance;
	private AnzhiDB helper;
	
	@Override
    public Object fromCursor(Cursor cursor) {
		return readPost(cursor);
	}
	
	@Override
	public long insert(Object model) {
		return savePost((ZhiyooItem)model);
	}
	@Override
	protected ContentValues toValues(Object model) {
		return postValues((ZhiyooItem)model);
	}

	private PostLoadedDao(AbstractDBHelper helper) {
		super(helper);
		this.helper = (AnzhiDB) helper;
	}
	
	public synchronized static PostLoadedDao getInstance(Context context) {
		if (instance == null) {
			AnzhiDB helper = AnzhiDB. getInstance(context);
			instance = new PostLoadedDao(helper);
		}
		return instance;
	}

	/**
	 * Returns at once if the set already exists, so the table is read only on the first call.
	 */
	public void loadRealPids() {
		if(realPids != null)
			return;
		realPids = new HashSet<Long>();
		Cursor c = cursorWhere( "real_pid IS NOT NULL", null, null, "_id" );
		if(c == null)
			return;
		if(c != null && c.getCount() > 0) {
			int max = 10000;
			// Number of rows above the cap. For 10005 rows, o is 5: the cursor moves from before
			// the first row to the fifth row, and every row with an _id up to that one is deleted,
			// leaving 10000.
			int o = c.getCount() - max;
			if(o > 0) {
				c.move( o );
				delete( "_id<=" + c.getInt( c.getColumnIndex("_id") ));
				c.close();
				// Re-queries after the delete, this time with no WHERE clause. The loop below then
				// reads the rows that remain.
				c = cursorWhere( null, null, null, "_id" );
			}
			
			// When no pruning happened, the cursor is still before the first row, so moveToNext
			// visits every row.
			while (c.moveToNext()) {
				realPids.add( c.getLong( c.getColumnIndex("real_pid") ));
			}
			c.close();
		}
	}
	
	public ZhiyooItem readPost(Cursor c) {
		if(c == null)
			return null;
		
		ZhiyooItem post = new ZhiyooItem();
		post.setCommonId( c.getInt( c.getColumnIndex( "real_pid" )));
		post.setTitle( c.getString( c.getColumnIndex( "title" )));
		post.setCoverUrl( c.getString( c.getColumnIndex( "date" )));
		post.setAuthor( c.getString( c.getColumnIndex( "posturl" )));
		return post;
	}
	
	public boolean hasRealPid(long realPid) {
		loadRealPids();
		return realPids.contains(realPid);
	}
	
	/**
	 * Synchronized on the instance. result stays -1 unless an update or insert reports a positive
	 * value.
	 */
	public synchronized long savePost(ZhiyooItem post) {
		long realPid = post.getCommonId();
		long result = -1;
		if(hasRealPid(realPid)) {
			result = updateFields( "real_pid=" + realPid, 
					new String[] {
				"date", "isshow", "posturl" },
				new Object[] { 
					post.getCoverUrl(), 
					Integer.valueOf(1), 
					post.getAuthor() } );
			// A changed row reports 1. Otherwise execution falls through to the final -1.
			if(result > 0)
				return 1;
		}else {
			// The pid column holds the author string's hashCode (see postValues), so this finds a
			// row written for the same author value.
			List<ZhiyooItem> oldPosts = this.findWhere("pid=" + post.getAuthor().hashCode(), 
					(String) null, (String) null, (String) null);
			if(oldPosts != null && oldPosts.size() == 1) {
				ZhiyooItem oldPost = oldPosts.get(0);
				String key = oldPost.getAuthor();//临时id
				if(key != null && key.length() != 0) {//有真实id,不更新
					result = 0;
				}else {//临时数据，更新pid
					result = updateFields( "pid=" + post.getAuthor().hashCode(), 
							new String[] {
							"date", "isshow", "title", "posturl", "real_pid" },
							new Object[] { 
								post.getCoverUrl(), 
								Integer.valueOf(1), 
								post.getTitle(), 
								post.getAuthor(),
								post.getCommonId()} );
				}
			}else
				result = super.insert(post);
			// The kept-row path leaves result at 0, which ends as -1. A successful write returns 1
			// only if real_pid was not already in the set.
			if(result > 0) {
				return realPids.add( realPid ) ? 1 : -1;
			}
		}
		return -1;
	}
	@Override
	protected ColumnDef[] getColumns() {
		return new ColumnDef[]{
				ColumnDef.integerColumn( "pid", true, true ),
				ColumnDef.integerColumn( "_id", true ),
				ColumnDef.textColumn( "title" ),
				ColumnDef.textColumn( "date" ),
				ColumnDef.textColumn( "posturl" ),
				ColumnDef.integerColumn( "isshow" ),
				ColumnDef.integerColumn( "real_pid" )
		};
	}
	
	protected ContentValues postValues(ZhiyooItem post) {
		ContentValues values = new ContentValues();
		// The key is the author string's hashCode, matching the lookup in savePost. A null author
		// throws a NullPointerException here.
		values.put( "pid", post.getAuthor().hashCode() );
		values.put( "title", post.getTitle() );
		values.put( "date", post.getCoverUrl() );
		values.put( "posturl", post.getAuthor() );
		// The isshow column receives the post's update time value.
		values.put( "isshow", Long.valueOf( post.getUpdateTime() ) );
		values.put( "real_pid", post.getCommonId() );
		
		return values;
	}
	
	@Override
	protected String getTableName() {
		return "post_loaded";
	}
	
	@Override
	public int getVersion() {
		return 22;
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
