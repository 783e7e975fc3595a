/*
 * Keeps a short history of visited forums in the historyforum table. insert is routed to
 * upsertForum. If a row with the same forum id exists, upsertForum refreshes it; otherwise it
 * first trims the table and then inserts a new row stamped with the current time. findAll reads
 * rows in newest-access-first order through findRange. A shared static lock serialises findAll and
 * upsertForum, so the lookup, trim and insert steps of different threads do not interleave.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.persist.db.AnzhiDB;
import com.priravan.market.model.zhiyoo.ForumInfo;

import java.util.List;

public class HistoryForumDao extends BaseDao {
	private static HistoryForumDao instance;
	private static final Object lock = new Object();
	
	/**
	 * Threshold that trimHistory checks before each new insert. Once the table holds this many
	 * rows, the three least recently accessed rows are deleted.
	 */
	public static final int MAX_SAVE_COUNT = 15;
	
	private ColumnDef[] columns = {
			ColumnDef.integerColumn( "_id", true ),
			ColumnDef.textColumn( "forum_id" ),
			ColumnDef.textColumn( "icon_url" ),
			ColumnDef.textColumn( "title" ),
			ColumnDef.textColumn( "theme_count" ),
			ColumnDef.textColumn( "post_count" ),
			ColumnDef.integerColumn( "last_access_time" ),
		};
	
	@Override
    public Object fromCursor(Cursor cursor) {
		return readForum(cursor);
	}
	
	@Override
	public long insert(Object model) {
		return upsertForum( (ForumInfo)model );
	}
	@Override
	protected ContentValues toValues(Object model) {
		return forumValues((ForumInfo)model);
	}

	public HistoryForumDao(AbstractDBHelper helper) {
		super(helper);
	}
	
	public synchronized static HistoryForumDao getInstance(Context context) {
		if (instance == null) {
			AnzhiDB helper = AnzhiDB.getInstance(context);
			instance = new HistoryForumDao(helper);
		}
		
		return instance;
	}

	public ForumInfo readForum(Cursor c) {
		ForumInfo forum = new ForumInfo();
		forum.setForumId( c.getString( c.getColumnIndexOrThrow( "forum_id" )));
		forum.setImgUrl( c.getString( c.getColumnIndexOrThrow( "icon_url" )));
		forum.setTitle( c.getString( c.getColumnIndexOrThrow( "title" )));
		forum.setSubNum( c.getString( c.getColumnIndexOrThrow( "theme_count" )));
		forum.setPostNum( c.getString( c.getColumnIndexOrThrow( "post_count" )));
		// Every forum read back from the history is marked as selected.
		forum.setSelected( true );
		return forum;
	}
	
	protected ContentValues forumValues(ForumInfo forumInfo) {
		// The capacity hint is one less than the column count because _id is the one column not
		// put here.
		ContentValues values = new ContentValues( columns.length - 1 );
		values.put( "forum_id", forumInfo.getForumId() );
		values.put( "icon_url", forumInfo.getImgUrl() );
		values.put( "title", forumInfo.getTitle() );
		values.put( "theme_count", forumInfo.getSubNum() );
		values.put( "post_count", forumInfo.getPostNum() );
		values.put( "last_access_time", System.currentTimeMillis() );
		
		return values;
	}

	@Override
	protected String getTableName() {
		return "historyforum";
	}
	
	@Override
	public int getVersion() {
		return 22;
	}

	@Override
	protected ColumnDef[] getColumns() {
		return columns;
	}
	
	@Override
	public List<ForumInfo> findAll() {
		// Rows are ordered newest access first. The last two arguments to findRange are passed as
		// 4 and 0.
		synchronized( lock ) {
			return findRange( 
					null, 
					null, 
					null, 
					"last_access_time DESC",
					4,
					0 );
		}
	}
	
	public long upsertForum(ForumInfo forum) {
		synchronized( lock ) {	
			String oldForumID = forum.getForumId();
			// DatabaseUtils.sqlEscapeString quotes the id, so an id of 42 gives forum_id = '42'.
			// The same clause is reused for the update below.
			String sql = "forum_id = " + (oldForumID == null ? null : DatabaseUtils.sqlEscapeString( oldForumID ));
			List<ForumInfo> olds = findWhere( sql, null, null, null );
			// An existing row only has its fields and access time refreshed, so the table does not
			// grow for repeat visits.
			if( olds.size() > 0 ) {
				return updateFields( sql, new String[]{ 
						"icon_url", 
						"title", 
						"theme_count", 
						"post_count", 
						"last_access_time" },
						new Object[] {
							forum.getImgUrl(), 
							forum.getTitle(), 
							forum.getSubNum(), 
							forum.getPostNum(), 
							System.currentTimeMillis() } );
			} else {
				// Trimming runs before the insert. With 15 rows, the table drops to 12 and holds
				// 13 after the new row is added.
				trimHistory();
				return super.insert( forum );
			}			
		}
	}
	
	private void trimHistory() {
		// Counts rows with a Count(*) projection. The single result row is read at index 0.
		Cursor c = cursorColumns( new String[] { "Count(*)" }, null, null, null, null );
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		
		if( count >= MAX_SAVE_COUNT ) {
			// 删除最早访问的三个
			String sql = "_id IN (SELECT _id FROM historyforum ORDER BY last_access_time LIMIT 3)";
			delete( sql );
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
