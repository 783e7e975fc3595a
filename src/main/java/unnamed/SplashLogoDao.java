/*
 * Stores splash-screen entries (SplashInfo) in the splash_logo table and picks one to show. Rows
 * are read by toSplashLogo and written by buildValues; several columns land in fields with other
 * names, for example show_count in width, show_type in height and show_logo in priority.
 * deleteExcept and takeAll prune the table, updateLogo replaces a row only when the incoming
 * upload_time is newer, and getSplashLogo filters by time window, drops entries ActionDispatcher
 * says to hide, picks one at random and lowers its show_count. onUpgrade adds columns in stages
 * for older schema versions.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.persist.db.AnzhiDB;
import com.priravan.market.model.LaunchBaseInfo;

import java.util.List;
import java.util.Random;

/**
 * 开机大图
 */
public class SplashLogoDao extends BaseDao {
    private static SplashLogoDao INSTANCE;
    /**
     * logo_key is the lookup key used in every where clause below. SKIP and is_show_timer hold the
     * 1 or 0 that buildValues writes.
     */
    private ColumnDef[] columns = new ColumnDef[] {
            ColumnDef.integerColumn("id", true),
            ColumnDef.textColumn("logo_key", true, true),
            ColumnDef.integerColumn("upload_time"),
            ColumnDef.integerColumn("begin_time"),
            ColumnDef.integerColumn("end_time"),
            ColumnDef.textColumn("logo_url"),
            ColumnDef.integerColumn("logo_type"),
            ColumnDef.textColumn("launch"),
            ColumnDef.integerColumn("show_timeout"),
            ColumnDef.integerColumn("SKIP"),
            ColumnDef.integerColumn("show_count"),
            ColumnDef.integerColumn("show_type"),
            ColumnDef.textColumn("bottom_logo"),
            ColumnDef.textColumn("is_show_timer"),
            ColumnDef.textColumn("sk_di"),
            ColumnDef.textColumn("sk_do"),
            ColumnDef.textColumn("sk_cl"),
            ColumnDef.integerColumn("show_logo")
            };

    @Override
    public Object fromCursor(Cursor cursor) {
        return toSplashLogo(cursor);
    }

    @Override
    protected ContentValues toValues(Object val) {
        return buildValues((SplashInfo)val);
    }

    private SplashLogoDao(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * Synchronized lazy creation; ctx is used only by the call that builds the instance.
     */
    public synchronized static SplashLogoDao getInstance(Context ctx) {
        if (INSTANCE == null) {
            AnzhiDB dbHelper = AnzhiDB.getInstance(ctx);
            INSTANCE = new SplashLogoDao(dbHelper);
        }
        return INSTANCE;
    }

    /**
     * Each column is read only when the cursor has it (index not -1), so a partial projection
     * leaves the missing fields at their defaults.
     */
    public SplashInfo toSplashLogo(Cursor cursor) {
        SplashInfo logo = new SplashInfo();
        int columnIndex = cursor.getColumnIndex("logo_key");
        if (columnIndex != -1) {
            logo.setKey(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex("upload_time");
        if (columnIndex != -1) {
            logo.setUploadTime(cursor.getLong(columnIndex));
        }

        columnIndex = cursor.getColumnIndex("begin_time");
        if (columnIndex != -1) {
            logo.setBeginTime(cursor.getLong(columnIndex));
        }

        columnIndex = cursor.getColumnIndex("end_time");
        if (columnIndex != -1) {
            logo.setEndTime(cursor.getLong(columnIndex));
        }

        columnIndex = cursor.getColumnIndex("logo_url");
        if (columnIndex != -1) {
            logo.setLogoUrl(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex("logo_type");
        if (columnIndex != -1) {
            logo.setType12(cursor.getInt(columnIndex));
        }

        columnIndex = cursor.getColumnIndex("show_timeout");
        if (columnIndex != -1) {
            logo.setTimeout(cursor.getInt(columnIndex));
        }

        columnIndex = cursor.getColumnIndex("launch");
        if (columnIndex != -1) {
            logo.setLaunchUrl(cursor.getString(columnIndex));
        }

        // Only a stored 1 reads as true; 0 or any other number reads as false.
        columnIndex = cursor.getColumnIndex("SKIP");
        if (columnIndex != -1) {
            logo.setSkip(cursor.getInt(columnIndex) == 1 ? true
                    : false);
        }

        // show_count is held in the width field and show_type in height; getSplashLogo treats
        // width as the remaining show count.
        columnIndex = cursor.getColumnIndex("show_count");
        if (columnIndex != -1) {
            logo.setWidth(cursor.getInt(columnIndex));
        }

        columnIndex = cursor.getColumnIndex("show_type");
        if (columnIndex != -1) {
            logo.setHeight(cursor.getInt(columnIndex));
        }

        columnIndex = cursor.getColumnIndex("bottom_logo");
        if (columnIndex != -1) {
            logo.setLabel(cursor.getString(columnIndex));
        }

        // is_show_timer is declared text, but buildValues stores 1 or 0, and only 1 reads as true.
        columnIndex = cursor.getColumnIndex("is_show_timer");
        if (columnIndex != -1) {
            logo.setAnimated(cursor.getInt(columnIndex) == 1 ? true : false);
        }

        columnIndex = cursor.getColumnIndex("show_logo");
        if (columnIndex != -1) {
            logo.setPriority(cursor.getInt(columnIndex));
        }
        // The three sk_ columns are gathered first and passed together to init rather than set one
        // by one; each stays null when its column is absent.
        String skip_di = null;
        columnIndex = cursor.getColumnIndex("sk_di");
        if (columnIndex != -1) {
            skip_di = cursor.getString(columnIndex);
        }

        String skip_do = null;
        columnIndex = cursor.getColumnIndex("sk_do");
        if (columnIndex != -1) {
            skip_do = cursor.getString(columnIndex);
        }

        String skip_cl = null;
        columnIndex = cursor.getColumnIndex("sk_cl");
        if (columnIndex != -1) {
            skip_cl = cursor.getString(columnIndex);
        }
        // Argument order is di, cl, do, which differs from the column order; keep it if
        // init changes.
        logo.init(skip_di, skip_cl, skip_do);
        return logo;
    }

    /**
     * Inverse of toSplashLogo. Booleans are written as 1 or 0 so they come back through the
     * equals-1 checks. sk_di comes from getPackageName, sk_do from getUrl and sk_cl from getTitle,
     * so a saved row reads back the same only if init sets those three from its di, cl and do
     * arguments.
     */
    protected ContentValues buildValues(SplashInfo splash) {
        ContentValues values = new ContentValues();
        values.put("logo_key", splash.getKey());
        values.put("upload_time", splash.getUploadTime());
        values.put("begin_time", splash.getBeginTime());
        values.put("end_time", splash.getEndTime());
        values.put("logo_url", splash.getLogoUrl());
        values.put("logo_type", splash.getType12());
        values.put("show_timeout", splash.getTimeout());
        values.put("launch", splash.getLaunchUrl());

        values.put("SKIP", splash.isSkip() ? 1 : 0);
        values.put("show_count", splash.getWidth());
        values.put("show_type", splash.getHeight());
        values.put("bottom_logo", splash.getLabel());
        values.put("is_show_timer", splash.isAnimated() ? 1 : 0);
        values.put("show_logo", splash.getPriority());
        values.put("sk_di", splash.getPackageName());
        values.put("sk_do", splash.getUrl());
        values.put("sk_cl", splash.getTitle());

        return values;
    }

    @Override
    protected ColumnDef[] getColumns() {
        return columns;
    }

    /**
     * 删除不在entries中的logo，并返回被删除的logo
     */
    public List<SplashInfo> deleteExcept(List<SplashInfo> entries) {
        // Builds an SQL list of escaped keys: keys a and b give ('a','b'), and an empty list gives
        // (). SQLite accepts "not in ()" and it matches every row, so an empty entries list
        // selects and deletes the whole table. String.valueOf turns a null key into the text null.
        StringBuilder uidSb = new StringBuilder(entries.isEmpty() ? "()" : "(");
        for (int i = 0; i < entries.size(); i++) {
            SplashInfo entity = entries.get(i);
            if (i == entries.size() - 1) {
                uidSb.append(DatabaseUtils.sqlEscapeString(String.valueOf(entity.getKey()))).append(")");
            }
            else {
                uidSb.append(DatabaseUtils.sqlEscapeString(String.valueOf(entity.getKey()))).append(",");
            }
        }

        // Rows are read before the delete so the caller gets back the removed entries; both calls
        // use the same clause.
        List<SplashInfo> notBanners = findWhere("logo_key not in " + uidSb.toString(),
                (String)null, (String)null, (String)null);

        delete("logo_key not in " + uidSb.toString());

        return notBanners;
    }

    /**
     * Returns the rows found by findAll, then clears the table.
     */
    public List<SplashInfo> takeAll() {
        List<SplashInfo> entries = findAll();
        deleteAll();
        return entries;
    }

    /**
     * Two-stage selection. First it looks for rows whose window contains time, whose show_count is
     * above 0 and whose logo_type is 2. Only if none match does it look for logo_type 1 rows in
     * the window, with no count check. Both ends are inclusive: time 100 matches begin 100 and end
     * 100.
     */
    public SplashInfo getSplashLogo(Context context, long time) {
        String where = time + " >= begin_time and " + time + " <= end_time and show_count > 0  and logo_type = 2";
        AppLog.logDebug("getSplashLogo ads where " + where);
        List<SplashInfo> logos = findWhere(where, (String)null, (String)null,
                (String)null);
        if (logos == null || logos.size() == 0) {
            where = time + " >= begin_time and " + time + " <= end_time and logo_type = 1";
            logos = findWhere(where, (String)null, (String)null,
                    (String)null);
            AppLog.logDebug("getSplashLogo common where " + where);
        }

        if (logos != null && logos.size() > 0) {
            // An entry is removed when its launch URL resolves to launch info that
            // ActionDispatcher says to hide. After a removal, i-- keeps the index on the element
            // that shifted into the freed slot.
            for (int i = 0; i < logos.size(); i++) {
                SplashInfo splash = logos.get(i);
                AppLog.logDebug("getSplashLogo for  i=" + i + " get " + splash);
                LaunchBaseInfo aui = ActionDispatcher.getInstance().getLaunchInfo(splash.getLaunchUrl());
                if (aui != null && ActionDispatcher.getInstance().shouldHideBanner(context, aui)) {
                    logos.remove(i);
                    AppLog.logDebug("getSplashLogo for  i=" + i + " remove it by checkBannerShouldHiden! ");
                    i--;
                }
            }

            if (logos.size() > 0) {
                // Uniform random pick among the entries that remain.
                int index = new Random().nextInt(logos.size());
                SplashInfo retSpl = logos.get(index);

                // Lowers the chosen row's show_count in the table without going below 0: width 3
                // writes 2, and width 1 or 0 writes 0. The returned object keeps its old width,
                // and logo_type 1 picks are decremented too.
                int newCount = retSpl.getWidth() - 1 > 0 ? retSpl.getWidth() - 1 : 0;
                updateIntField("show_count", newCount,
                        "logo_key=" + DatabaseUtils.sqlEscapeString(String.valueOf(retSpl.getKey())));
                AppLog.logDebug("getSplashLogo random get " + retSpl);
                return retSpl;
            }
        }
        return null;
    }

    /**
     * 逻辑：如果有新的logo，更新它
     */
    public boolean updateLogo(SplashInfo entity) {
        // The clause matches only a stored row with the same key and an older upload_time. With
        // stored 100, incoming 150 updates the row, while incoming 100 or less leaves it alone and
        // returns false. The result reports that the row was found, not how many rows changed.
        String keyLiteral = DatabaseUtils.sqlEscapeString(String.valueOf(entity.getKey()));
        String where = "logo_key = " + keyLiteral + " and " + entity.getUploadTime()
                + " > upload_time";
        boolean updated = false;
        if (findFirst(where) != null) {
            updated = true;
            int row = updateWhere(entity, "logo_key = " + keyLiteral);
            AppLog.logDebug("update splash logo row=" + row);
        }
        return updated;
    }

    /**
     * 数据库升级时添加新列
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each block runs for every stage newer than oldVersion, in order, so upgrading from 5
        // runs all four blocks. A failing statement logs the error and skips the rest of its own
        // block only. The first block also deletes all rows.
        if (newVersion > oldVersion) {
            if (oldVersion < 7) {
                try {
                    db.execSQL("alter table splash_logo add logo_type integer not null default 0");
                    db.execSQL("alter table splash_logo add launch text");
                    db.execSQL("alter table splash_logo add show_timeout integer not null default 0");
                    db.execSQL("alter table splash_logo add SKIP integer not null default 0");
                    db.execSQL("delete from splash_logo");
                }
                catch (SQLException e) {
                    Logger.logError(e);
                }
            }
            if (oldVersion < 10) {
                try {
                    db.execSQL("alter table splash_logo add show_count integer not null default 0");
                    db.execSQL("alter table splash_logo add show_type integer not null default 0");
                    db.execSQL("alter table splash_logo add bottom_logo text");
                    db.execSQL("alter table splash_logo add is_show_timer text");
                }catch (SQLException e) {
                    Logger.logError(e);
                }
            }
            if (oldVersion < 27) {
                try {
                    db.execSQL("alter table splash_logo add sk_di text");
                    db.execSQL("alter table splash_logo add sk_do text");
                    db.execSQL("alter table splash_logo add sk_cl text");
                }catch (SQLException e) {
                    Logger.logError(e);
                }
            }
            if (oldVersion < 35) {
                try {
                    db.execSQL("alter table splash_logo add show_logo integer not null default 0");
                }catch (SQLException e) {
                    Logger.logError(e);
                }
            }
        }
    }

    @Override
    protected String getTableName() {
        return "splash_logo";
    }

    @Override
    public int getVersion() {
        return 1;
    }
}
