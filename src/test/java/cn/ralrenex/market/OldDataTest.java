package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.priravan.market.control.CopyDBToNew;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.persist.db.OldRalreNexAssetDB;
import com.priravan.market.persist.db.TableDownload;
import com.priravan.market.ui.widget.MarketMultipleThemeProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;

/**
 * The old download provider answers inserts and queries; the old tables move into the new database, and the
 * download manager lists the moved downloads.
 */
@RunWith(MarketTestRunner.class)
public class OldDataTest {
    @Test
    public void oldDownloadsMoveIntoTheNewDatabase() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // the older version's data: a download row through its provider, and its task in the old asset database
        Uri downloads = Uri.parse("content://cn.ralrenex.market.download.provider.DownloadProvider/downloads");
        ContentValues row = new ContentValues();
        row.put("soft_id", 1002);
        row.put("package_name", "org.example.torch");
        row.put("apk_path", "/sdcard/gomarket/torch.apk");
        row.put("current_bytes", 300);
        row.put("version_code", 30);
        Uri inserted = app.getContentResolver().insert(downloads, row);
        try (Cursor c = app.getContentResolver().query(inserted, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1002, c.getLong(c.getColumnIndex("soft_id")));
        }
        ContentValues task = new ContentValues();
        task.put("aid", "1002");
        task.put("name", "Bright Torch");
        task.put("package_name", "org.example.torch");
        task.put("version_name", "3.0");
        task.put("version_code", 30);
        task.put("size", 1200);
        task.put("download_state", CopyDBToNew.DOWNLOAD_STATE_DOWNLOADING_PAUSE);
        OldRalreNexAssetDB.getInstance(app).getWritableDatabase().insert("task_list", null, task);

        Activity main = AppRunner.openMain();
        // the start moves the old tables before the download manager reads its list; the network-change path of
        // MarketService, which suspends the downloads, moves any left first as well
        DownloadManager.getInstance(app).suspendAllDownloads(true, null);
        AppRunner.idle(2000);
        List<DownloadInfo> moved = TableDownload.getInstance(app).findAll();
        assertEquals(1, moved.size());
        assertEquals(1002L, moved.get(0).getAid());
        assertEquals(3, moved.get(0).getDownloadState());
        assertEquals("/sdcard/anzhi/torch.apk", moved.get(0).getApkPath());
        assertEquals(300L, moved.get(0).getCurrentBytes());
        try (Cursor c = app.getContentResolver().query(downloads, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        // the download manager lists the moved download, its bar at the bytes it had (300 of 1200)
        View listed = DownloadTest.row(DownloadTest.openDownloads(main), 1002L);
        assertEquals(0.25f, DownloadTest.find(listed, MarketMultipleThemeProgressBar.class).getProgress(), 0.001f);
    }
}
