/*
 * Persists favorited apps as FavoritesInfo rows in the "app_favorites" table of the shared AnzhiDB
 * helper. toValues flattens one object into ContentValues and turns the library list and
 * third-party download data into JSON text. readCursor rebuilds the object and parses that JSON
 * back. The base class reaches both through the Object overloads at the end, which cast and
 * delegate. onUpgrade adds columns step by step for older schemas, and some steps also delete
 * rows.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.model.FavoritesInfo;
import com.priravan.market.net.protocol.AppListProtocol;
import com.priravan.market.persist.db.AnzhiDB;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FavoritesDao extends BaseDao {
    /**
     * Public shared singleton, created lazily under the class lock in getInstance. Only the first
     * caller's Context is used to get the helper.
     */
    public static FavoritesDao instance;

    /**
     * The trailing numbers on minsdk_ver, maxsdk_ver, score, type_limit and num_limit match the
     * defaults onUpgrade gives those columns when it adds them: 0, and Integer.MAX_VALUE for
     * maxsdk_ver.
     */
    private ColumnDef[] columns = new ColumnDef[]{
            ColumnDef.integerColumn("_id",           true ),
            ColumnDef.integerColumn("aid",           false, true).setPrimary(true),
            ColumnDef.textColumn("name",             false, true),
            ColumnDef.textColumn("package_name",      false, true),
            ColumnDef.textColumn("icon"),
            ColumnDef.textColumn("icon_gif"),
            ColumnDef.textColumn("author"),
            ColumnDef.textColumn("size"),
            ColumnDef.integerColumn("favorites_time",false, true),
            ColumnDef.integerColumn("version_code",  false, true),
            ColumnDef.textColumn("version_name"),
            ColumnDef.textColumn("adaptive_state"),
            ColumnDef.textColumn("favorites_req_libs"),
            ColumnDef.textColumn("signature"),
            ColumnDef.integerColumn("file_type"),
            ColumnDef.textColumn("brief_description"),
            ColumnDef.textColumn("integrate_url"),
            ColumnDef.integerColumn("minsdk_ver",    false, true, 0),
            ColumnDef.integerColumn("maxsdk_ver",    false, true, Integer.MAX_VALUE),
            ColumnDef.integerColumn("score",         false, true, 0),
            ColumnDef.integerColumn("type_limit",    false, true, 0),
            ColumnDef.integerColumn("num_limit",     false, true, 0),
            ColumnDef.textColumn("td_info"),
            ColumnDef.textColumn("extra_info")
    };



    private FavoritesDao(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    public static synchronized FavoritesDao getInstance(Context context) {
        if(instance == null) {
            AnzhiDB dbHelper = AnzhiDB.getInstance(context);
            instance = new FavoritesDao(dbHelper);
        }
        return instance;
    }

    @Override
    protected ColumnDef[] getColumns() {
        return columns;
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    protected String getTableName() {
        return "app_favorites";
    }

    /**
     * Puts every declared column except _id. favorites_req_libs and td_info are the exceptions:
     * each is put only when its condition below holds and is otherwise left out of the values.
     */
    protected ContentValues toValues(FavoritesInfo info) {
        ContentValues values = new ContentValues();
        values.put("aid", info.getAppId());
        values.put("package_name", info.getPackageName());
        values.put("name", info.getAppName());
        values.put("icon", info.getIconUrl());
        values.put("icon_gif", info.getIconGifUrl());
        values.put("author", info.getAuthor());
        values.put("size", info.getSize());
        values.put("favorites_time", info.getFavoritesTime());
        values.put("version_code", info.getVersionCode());
        values.put("version_name", info.getVersionName());
        values.put("adaptive_state", info.getAdaptiveState());
        values.put("signature", info.getSignature());
        values.put("file_type", info.getFileType());
        values.put("brief_description", info.getBriefDescription());
        List<String> libList = info.getLibs();
        // A null or empty list leaves favorites_req_libs out entirely. A list of "a" and "b" is
        // stored as the JSON text ["a","b"].
        if (libList != null && libList.size() > 0) {
            JSONArray libArray = new JSONArray();
            int size = libList.size();
            for(int index = 0; index < size; index++){
                libArray.put(libList.get(index));
            }
            values.put("favorites_req_libs", libArray.toString());
        }
        values.put("integrate_url", info.getIntegrateUrl());
        values.put("minsdk_ver", info.getMinSdkVersion());
        values.put("maxsdk_ver", info.getMaxSdk());
        values.put("score", info.getScore());
        values.put("type_limit", info.getTypeLimit());
        values.put("num_limit", info.getLimit());

        // If building the third-party download array throws, the error is logged and td_info is
        // left out, while extra_info and the fields above are still returned.
        try {
            values.put("td_info", AppListProtocol.createThirdDownloadJSONArray(info).toString());
        } catch (Exception e) {
            Logger.error(e);
        }
        values.put("extra_info", info.getExtraInfo());
        return values;
    }

    /**
     * Every column is looked up by name and skipped when the cursor lacks it (index -1), so a
     * partial projection yields a partly filled FavoritesInfo.
     */
    public FavoritesInfo readCursor(Cursor cursor) {
        FavoritesInfo info = new FavoritesInfo();
        final int aidIndex = cursor.getColumnIndex("aid");
        if(aidIndex != -1) {
            info.setAid(cursor.getLong(aidIndex));
        }
        final int nameIndex = cursor.getColumnIndex("name");
        if(nameIndex != -1) {
            info.setAppName(cursor.getString(nameIndex));
        }
        final int pkgIndex = cursor.getColumnIndex("package_name");
        if(pkgIndex != -1) {
            info.setPackageName(cursor.getString(pkgIndex));
        }
        final int imgIndex = cursor.getColumnIndex("icon");
        if(imgIndex != -1) {
            info.setIconUrl(cursor.getString(imgIndex));
        }
        final int iconIndex = cursor.getColumnIndex("icon_gif");
        if (iconIndex != -1) {
            info.setIconGifUrl(cursor.getString(iconIndex));
        }
        final int authorIndex = cursor.getColumnIndex("author");
        if(authorIndex != -1) {
            info.setAuthor(cursor.getString(authorIndex));
        }
        final int sizeIndex = cursor.getColumnIndex("size");
        if(sizeIndex != -1) {
            info.setSize(cursor.getLong(sizeIndex));
        }
        final int ftIndex = cursor.getColumnIndex("favorites_time");
        if(ftIndex != -1) {
            info.setFavoritesTime(cursor.getLong(ftIndex));
        }
        final int vcIndex = cursor.getColumnIndex("version_code");
        if(vcIndex != -1){
            info.setVersionCode(cursor.getInt(vcIndex));
        }
        final int vnIndex = cursor.getColumnIndex("version_name");
        if(vnIndex != -1){
            info.setVersionName(cursor.getString(vnIndex));
        }
        final int adIndex = cursor.getColumnIndex("adaptive_state");
        if(adIndex != -1){
            info.setAdaptiveState(cursor.getString(adIndex));
        }
        final int sigIndex = cursor.getColumnIndex("signature");
        if (sigIndex != -1) {
            info.setSignature(cursor.getString(sigIndex));
        }
        final int ftypeIndex = cursor.getColumnIndex("file_type");
        if (ftypeIndex != -1) {
            info.setFileType(cursor.getInt(ftypeIndex));
        }
        final int briefIndex = cursor.getColumnIndex("brief_description");
        if (briefIndex != -1) {
            info.setBriefDescription(cursor.getString(briefIndex));
        }
        // A null stored value is skipped. Malformed JSON is logged and leaves the libs unset
        // without stopping the rest of the read.
        try {
            final int rigsIndex = cursor.getColumnIndex("favorites_req_libs");
            if(rigsIndex != -1 && cursor.getString(rigsIndex) != null){
                JSONArray libArray = new JSONArray(cursor.getString(rigsIndex));
                info.setLibsFromJson(libArray);
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        final int integrateIndex = cursor.getColumnIndex("integrate_url");
        if (integrateIndex != -1) {
            info.setIntegrateUrl(cursor.getString(integrateIndex));
        }
        final int minIndex = cursor.getColumnIndex("minsdk_ver");
        if (minIndex != -1) {
            info.setMinSdkVersion(cursor.getInt(minIndex));
        }
        final int maxIndex = cursor.getColumnIndex("maxsdk_ver");
        if (maxIndex != -1) {
            info.setMaxSdk(cursor.getInt(maxIndex));
        }
        final int scoreIndex = cursor.getColumnIndex("score");
        if (scoreIndex != -1) {
            info.setScore(cursor.getInt(scoreIndex));
        }

        final int typeLimitIndex = cursor.getColumnIndex("type_limit");
        if(typeLimitIndex != -1) {
            info.setTypeLimit(cursor.getInt(typeLimitIndex));
        }

        final int numLimitIndex = cursor.getColumnIndex("num_limit");
        if(numLimitIndex != -1) {
            info.setLimit(cursor.getLong(numLimitIndex));
        }

        // td_info is a JSON array: type, title, subtitle, summary
        final int tdInfoIndex = cursor.getColumnIndex("td_info");
        if (tdInfoIndex != -1) {
            String tdInfo = cursor.getString(tdInfoIndex);
            if (!StringUtils.isEmpty((CharSequence) tdInfo)) {
                // Missing positions fall back to defaults. A stored [2,"Get"] gives appFrom 2 and
                // downloadTxt "Get", with wap title and url "". An empty array gives appFrom 1.
                // Any failure here is logged and extra_info is still read.
                try {
                    final JSONArray jsonArray = new JSONArray(tdInfo);
                    info.setAppFrom(jsonArray.optInt(0, 1));
                    info.setDownloadTxt(jsonArray.optString(1, ""));
                    info.setWapTitle(jsonArray.optString(2, ""));
                    info.setWapUrl(jsonArray.optString(3, ""));
                }catch (Throwable t) {
                    Logger.error(t);
                }
            }
        }

        final int extraInfoIndex = cursor.getColumnIndex("extra_info");
        if(extraInfoIndex != -1) {
            info.setExtraInfo(cursor.getString(extraInfoIndex));
        }

        return info;
    }


    /**
     * Does nothing unless newVersion is higher. The steps are separate ifs, so a schema runs, in
     * order, every step whose threshold it is below; for oldVersion 20 that is the <23, <26 and
     * <31 steps.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(newVersion <= oldVersion) {
            return;
        }
        // Only exactly version 1 gets the signature column; versions 2 and higher skip this step.
        if(oldVersion == 1) {
            try {
                db.execSQL("alter table app_favorites add signature TEXT");
            }catch (Exception ex) {
                Logger.error(ex);
            } catch (Throwable th){
                Logger.error(th);
            }
        }
        // Each block has its own try, so a failing statement is logged and the next block still
        // runs. Within a block, the statements after the failing one are skipped.
        if (oldVersion < 3){
            try {
                db.execSQL("alter table app_favorites add file_type INTEGER");
                db.execSQL("alter table app_favorites add brief_description TEXT");
            }catch (Exception ex) {
                Logger.error(ex);
            } catch (Throwable th){
                Logger.error(th);
            }
        }
        if (oldVersion < 4){
            try {
                db.execSQL("alter table app_favorites add integrate_url TEXT");
            }catch (Exception ex) {
                Logger.error(ex);
            } catch (Throwable th){
                Logger.error(th);
            }
        }
        if (oldVersion < 10){
            try {
                db.execSQL("alter table app_favorites add minsdk_ver integer not null default 0");
                db.execSQL("alter table app_favorites add maxsdk_ver ineger not null default 2147483647");
                // This step also removes favorites whose adaptive_state is the text '0'. It runs
                // only if both ALTER statements before it succeed.
                db.execSQL("delete from app_favorites where adaptive_state ='0'");
                Logger.info("delete favorites data！");
            }catch (Exception ex) {
                Logger.error(ex);
            }
        }

        // the following upgrades empty the table after adding the column
        if (oldVersion < 18) {
            try {
                db.execSQL("alter table app_favorites " +
                        "add score integer not null default 0");
                db.delete("app_favorites", null, null);
            } catch (Exception ex) {
                Logger.error(ex);
            }
        }

        if (oldVersion < 23) {
            try {
                db.execSQL("alter table app_favorites" +
                        " add icon_gif TEXT");
                db.delete("app_favorites", null, null);
            } catch (Exception ex) {
                Logger.error(ex);
            }
        }

        // Any schema older than 26 reaches this block, so its rows are cleared here if both ALTERs
        // succeed, even when an earlier clearing step failed.
        if (oldVersion < 26) {
            try {
                db.execSQL("alter table app_favorites " +
                        "add type_limit integer not null default 0");
                db.execSQL("alter table app_favorites " +
                        "add num_limit integer not null default 0");
                db.delete("app_favorites", null, null);

            } catch (Exception ex) {
                Logger.error(ex);
            }
        }

        // Unlike the steps above, this one keeps existing rows and catches only SQLException.
        if (oldVersion < 31) {
            try {
                db.execSQL("alter table app_favorites add td_info text");
                db.execSQL("alter table app_favorites add extra_info text");
            } catch (SQLException e) {
                Logger.error(e);
            }
        }

    }

    @Override
    protected ContentValues toValues(Object aObject) {
        return toValues((FavoritesInfo) aObject);
    }

    @Override
    public Object fromCursor(Cursor aCursor) {
        return readCursor(aCursor);
    }
}
